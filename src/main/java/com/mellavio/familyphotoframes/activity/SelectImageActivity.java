/*
 * Lets the user pick the photo to frame, either by taking a picture with the camera or by choosing
 * one in the system document picker. Each button first runs a permission check whose rules depend
 * on the Android version. If access is missing, the check asks the system or shows a rationale
 * snackbar and stops. onRequestPermissionsResult then resumes the same action once access is
 * granted, or points the user to the app settings when access is refused for good. The picture
 * comes back in onActivityResult, and its URI and a camera flag are handed to MainActivity before
 * this activity finishes.
 */
package com.mellavio.familyphotoframes.activity;

import static com.mellavio.familyphotoframes.MyConstants.REQUEST_CAMERA;
import static com.mellavio.familyphotoframes.MyConstants.REQUEST_GALLERY;
import static com.mellavio.familyphotoframes.MyConstants.SELECTED_IMAGE_FROM_CAMERA_KEY;
import static com.mellavio.familyphotoframes.MyConstants.SELECTED_IMAGE_URI_KEY;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mellavio.familyphotoframes.R;
import com.mellavio.familyphotoframes.utils.MyTools;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectImageActivity extends AppCompatActivity{

    /**
     * Set by createTempImageFile before the camera starts and read back in onActivityResult for
     * REQUEST_CAMERA. It is kept in the saved state, so it outlives the process.
     */
    static String currentTempPhotoPath;
    private static final String TEMP_PHOTO_PATH_KEY = "TEMP_PHOTO_PATH_KEY";
    /**
     * Request codes: 102 asks for camera plus storage, 100 for storage alone, and 200 marks the
     * trip to the app settings screen, whose result onActivityResult ignores.
     */
    public static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 102;
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 100;
    private static final int REQUEST_PERMISSION_SETTING =     200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_image);
        // On a fresh start the static path keeps whatever value it already held in this process.
        if (savedInstanceState != null) {
            currentTempPhotoPath = savedInstanceState.getString(TEMP_PHOTO_PATH_KEY);
        }

        findViewById(R.id.cameraLayout).setOnTouchListener(MyTools.buttonTouchListener);
        findViewById(R.id.galleryLayout).setOnTouchListener(MyTools.buttonTouchListener);
    }

    public void onCameraSelected(View view) {
        if (hasCameraAndStoragePermissions())
            takeImageFromCamera();
    }

    private void takeImageFromCamera() {
        // Checks for any camera, front or external included, before building the capture intent.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File tempPhotoFile = null;
            // If the file cannot be made, only a toast is shown and the camera is not launched,
            // since it would have nowhere to write.
            try {
                tempPhotoFile = createTempImageFile();
            } catch (IOException ex) {
                Toast.makeText(SelectImageActivity.this,
                        "Error while creating a temporary file for captured image",
                        Toast.LENGTH_SHORT).show();
            }

            if (tempPhotoFile != null) {
                // The camera app gets a content URI from the FileProvider, not the raw path. The
                // authority string must match a provider declared in the manifest whose paths
                // cover this directory, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(SelectImageActivity.this,
                        "com.mellavio.familyphotoframes.fileprovider",
                        tempPhotoFile);
                // With EXTRA_OUTPUT the camera writes the full-size image straight into the temp
                // file.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            }
        } else {
            Toast.makeText(this, getString(R.string.camera_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    public void onGallerySelected(View view) {
        if (hasExternalStoragePermission())
            getImageFromGallery();
    }

    public void getImageFromGallery() {
        // The picked document's URI comes back as the result intent's data under REQUEST_GALLERY.
        Intent photoPickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, REQUEST_GALLERY);
    }

    private File createTempImageFile() throws IOException {
        // The name is "JPEG_" plus a yyyyMMdd_HHmmss stamp plus "_". createTempFile adds its own
        // unique digits before ".jpg", so two shots in the same second still get separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir =
                getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentTempPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Three cases. Below Android 6 it returns true, since permissions are granted at install. From
     * 6 up to 12 it needs both camera and storage write access, and from 13 only the camera. A
     * false return means a request or rationale is now on screen, and the caller must not start
     * the camera.
     */
    private boolean hasCameraAndStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int permissionCheckForCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int permissionCheckForStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
            // are granted. One denial gives -1 and two give -2.
            if ((permissionCheckForCamera + permissionCheckForStorage) != PackageManager.PERMISSION_GRANTED) {
                // A rationale is shown if either permission calls for one. Otherwise both are
                // requested together in camera-then-storage order, which
                // onRequestPermissionsResult relies on.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showRationalForRequest(MULTIPLE_PERMISSIONS_REQUEST_CODE);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MULTIPLE_PERMISSIONS_REQUEST_CODE);
                }
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // For Android 13+, only check for camera permission
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors hasCameraAndStoragePermissions for the gallery. It returns true below Android 6,
     * needs storage write access from 6 to 12 and image read access from 13, and a false return
     * means a request or rationale is pending.
     */
    public Boolean hasExternalStoragePermission() {
        Boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showRationalForRequest(EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                }
                hasPermission = false;
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // For Android 13+, only check for the read media images permission
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 0);
                return false;
            }
        }
        return hasPermission;
    }

    /**
     * Maps a request code to its message and permission list and shows them in a snackbar that
     * stays until acted on. Tapping Grant re-requests with the same code, so the answer lands in
     * the matching case of onRequestPermissionsResult. Any other code gets an empty message and a
     * null list.
     */
    public void showRationalForRequest(final int req) {

        String snackBarString = "";
        final String[] permissions;

        if (req == EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            snackBarString = getString(R.string.external_storage_permission_request_string);
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else if (req == MULTIPLE_PERMISSIONS_REQUEST_CODE) {
            snackBarString = getString(R.string.camera_permission_request_string);
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            permissions = null;
        }

        Snackbar.make(findViewById(android.R.id.content), snackBarString, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.grant, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermissions(permissions, req);
                    }
                }).show();
    }

    /**
     * Used when a denied permission has no rationale left to show, so asking again would not bring
     * up the dialog. The action opens this app's details page in system settings, identified by a
     * package URI.
     */
    public void showSettings() {
        Snackbar.make(findViewById(android.R.id.content), R.string.app_settings_message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.goto_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                }).show();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(TEMP_PHOTO_PATH_KEY, currentTempPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted;
        boolean refusedForGood = false;

        switch (requestCode) {
            case EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                // Only the first result is read, since this code requests a single permission; an
                // empty result array counts as denied.
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    getImageFromGallery();
                } else {
                    // Stops at the first permission with no rationale, such as after the user
                    // chose not to be asked again.
                    for (String permission : permissions) {

                        refusedForGood = !shouldShowRequestPermissionRationale(permission);

                        if (refusedForGood) {
                            break;
                        }
                    }
                    if (refusedForGood) {
                        showSettings();
                    } else {
                        showRationalForRequest(EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                    }
                }
            break;
            case MULTIPLE_PERMISSIONS_REQUEST_CODE:
                // Indexes 0 and 1 follow the camera-then-storage order of the request arrays.
                // Fewer than two results count as both denied.
                boolean cameraGranted = grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean storageGranted = grantResults.length >= 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (cameraGranted && storageGranted) {
                    takeImageFromCamera();
                } else {

                    // Example: camera granted and storage denied with no rationale. The camera
                    // entry is skipped as granted, the storage entry sets refusedForGood, and the
                    // settings snackbar appears.
                    for (String permission : permissions) {

                        // A granted permission has no rationale to show, so only denied ones count.
                        refusedForGood = checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                                && !shouldShowRequestPermissionRationale(permission);
                        if (refusedForGood) {
                            break;
                        }
                    }
                    if (refusedForGood) {
                        showSettings();
                    } else {
                        showRationalForRequest(MULTIPLE_PERMISSIONS_REQUEST_CODE);
                    }
                }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean imageFromCamera = false;
        Uri returnedUri = null;
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    returnedUri = data.getData();
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera returns no URI when EXTRA_OUTPUT is set, so a file URI is built
                    // from the path recorded before launch.
                    returnedUri = Uri.fromFile(new File(currentTempPhotoPath));
                    imageFromCamera = true;
                }
                break;
        }
        if (returnedUri != null) {
            // MainActivity gets the URI and the camera flag, and this activity finishes so Back
            // does not return to the chooser.
            Intent intent = new Intent(SelectImageActivity.this, MainActivity.class);
            intent.putExtra(SELECTED_IMAGE_URI_KEY, returnedUri);
            intent.putExtra(SELECTED_IMAGE_FROM_CAMERA_KEY, imageFromCamera);
            startActivity(intent);
            finish();
        }
    }
}
