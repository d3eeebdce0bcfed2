/*
 * Application subclass that sets up process-wide state once at start and hands it to activities
 * through the static getInstance. onCreate records the instance, starts a DownloadFileTask, opens
 * the default SharedPreferences, seeds the selected frame, replaces the StrictMode VM policy and
 * starts the Mobile Ads SDK. The frame and sticker lookups build drawable resource names from
 * numbers and resolve them at run time. The two static helpers drive the runtime request for
 * external storage write access from any activity.
 */
package com.mellavio.familyphotoframes;

import static com.mellavio.familyphotoframes.MyConstants.REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write;
import static com.mellavio.familyphotoframes.MyConstants.SELECTED_FRAME_KEY;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mellavio.familyphotoframes.utils.DownloadFileTask;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    /**
     * Default shared preferences, assigned in onCreate. The frame getters below read the selected
     * frame through it, and SplashActivity writes the picked frame through it.
     */
    public SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance returns this field, so it stays null until the application's onCreate has
        // run. DownloadFileTask reads it, so the task starts only after it is set.
        mInstance = this;
        new DownloadFileTask().execute();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Seeds frame 0 only on first run, when the key is absent. An existing choice, including
        // 0, is left alone.
        if (sharedPreferences.getInt(SELECTED_FRAME_KEY, -1) == -1) {

            sharedPreferences.edit().putInt(SELECTED_FRAME_KEY, 0).apply();
        }

        // A policy built from an empty builder turns on no detections, and it replaces whatever VM
        // policy was set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The completion listener is empty, so nothing here waits for the ads SDK to finish
        // starting.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Below Android 6 it returns true at once, since the permission is granted at install.
     * Otherwise, when the permission is missing, it shows the rationale snackbar or asks the
     * system directly and returns false. The answer arrives later in the activity's
     * onRequestPermissionsResult under REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write,
     * so the caller must act again from there.
     */
    public static Boolean hasWriteExternalStoragePermission(AppCompatActivity activityContext) {
        Boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activityContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (activityContext.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showRationalForRequest(activityContext, REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write);
                }
                else {
                    activityContext.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write);
                }
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * Shows a snackbar that stays until acted on. Its Grant action re-requests with the same code.
     * Only the storage write code gets a message and a permission list; any other code leaves the
     * text empty and the array null.
     */
    public static void showRationalForRequest(final AppCompatActivity activityContext, final int req) {

        String snackBarString = "";
        final String[] permissions;

         if(req == REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write) {
            snackBarString = activityContext.getString(R.string.external_storage_permission_request_string);
            permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        } else {
            permissions = null;
        }

        Snackbar.make(activityContext.findViewById(android.R.id.content), snackBarString, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.grant, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activityContext.requestPermissions(permissions, req);
                    }
                }).show();
    }

    public int currentFrame() {
        return sharedPreferences.getInt(SELECTED_FRAME_KEY, 0);
    }

    /**
     * getIdentifier returns 0 when no drawable has the name. For example, selected frame 8 gives
     * "frame_8", and without a bundled frame_8 drawable the result is 0, which SplashActivity
     * takes as the cue to load the frame from FRAME_ADDRESS.
     */
    public int currentFrameResourceID() {
        String resourceName = "frame_" + sharedPreferences.getInt(SELECTED_FRAME_KEY, 0);
        return getResources().getIdentifier(resourceName, "drawable", getPackageName());
    }

    /**
     * Same lookup for a thumbnail: frame 3 maps to "frame_3_thumb", and 0 means no such drawable.
     */
    public int frameThumbResourceID(int frameNumber) {
        String resourceName = "frame_" + frameNumber + "_thumb";
        return getResources().getIdentifier(resourceName, "drawable", getPackageName());
    }

    /**
     * Sticker 12 maps to "sticker_12"; the thumb variant below adds "_thumb", and either returns 0
     * when the drawable is absent.
     */
    public int stickerResourceID(int stickerNumber) {
        String resourceName = "sticker_" + stickerNumber;
        return getResources().getIdentifier(resourceName, "drawable", getPackageName());
    }

    public int stickerThumbResourceID(int stickerNumber) {
        String resourceName = "sticker_" + stickerNumber + "_thumb";
        return getResources().getIdentifier(resourceName, "drawable", getPackageName());
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

}
