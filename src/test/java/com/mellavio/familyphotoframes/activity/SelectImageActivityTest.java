/*
 * Tests SelectImageActivity under Robolectric: tapping the camera or gallery tile with given
 * permissions, then feeding back activity results and permission answers. Each test builds a fresh
 * activity through tap, which grants permissions before setup, so the permission check sees them
 * on the click. The shadow's started-activity queue is read in order, first for the camera or
 * picker intent and then for the MainActivity intent that assertEditorOpened checks. The camera
 * test also saves and restores instance state, because the captured file must be found again after
 * the screen is recreated.
 */
package com.mellavio.familyphotoframes.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.google.android.material.R.id.snackbar_action;
import static com.google.android.material.R.id.snackbar_text;
import static com.mellavio.familyphotoframes.MyConstants.REQUEST_CAMERA;
import static com.mellavio.familyphotoframes.MyConstants.SELECTED_IMAGE_FROM_CAMERA_KEY;
import static com.mellavio.familyphotoframes.MyConstants.SELECTED_IMAGE_URI_KEY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.mellavio.familyphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SelectImageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SelectImageActivity activity;

    /**
     * Grants the permissions on the application shadow before the activity exists, builds it
     * through setup, clicks the view and returns the first intent it started, or null when it
     * started none; the built activity is kept in the field for later asserts.
     */
    private Intent tap(int id, String... granted) {
        shadowOf(app).grantPermissions(granted);
        activity = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertEditorOpened(Uri uri, boolean camera) {
        // Reads the next queued started intent, so any intent returned earlier by tap has already
        // been taken off the queue.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(uri, editor.getParcelableExtra(SELECTED_IMAGE_URI_KEY));
        // The default is the opposite of the expected flag, so the assert also fails when the
        // extra is missing rather than passing on the default.
        assertEquals(camera, editor.getBooleanExtra(SELECTED_IMAGE_FROM_CAMERA_KEY, !camera));
        assertTrue(activity.isFinishing());
    }

    /** Camera writes to a new FileProvider .jpg; RESULT_OK opens the editor with that file. */
    @Test
    public void cameraCaptureOpensEditorWithTheFile() throws Exception {
        // Robolectric reports no camera feature unless it is set here; noCameraShowsToast relies
        // on that default.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Intent capture = tap(R.id.cameraLayout, CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.mellavio.familyphotoframes.fileprovider", out.getAuthority());
        // Rebuilds the real file path from the URI's last segment under the app's external
        // Pictures directory, which shows the activity created the empty .jpg before launching the
        // camera.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                out.getLastPathSegment());
        assertTrue(file.getName().endsWith(".jpg") && file.exists());
        // Writes a real 4x4 JPEG so the file holds image data, as a camera would leave it.
        try (FileOutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The process dies while the camera is in front; the screen comes back from its saved state.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        // Clearing the static path means the restored activity can only find the photo through the
        // saved Bundle; without this the test would pass on the static value alone.
        SelectImageActivity.currentTempPhotoPath = null;
        activity = Robolectric.buildActivity(SelectImageActivity.class).setup(state).get();
        // The result carries no intent data, as with a camera writing to EXTRA_OUTPUT, so the URI
        // must come from the remembered path.
        shadowOf(activity).callOnActivityResult(REQUEST_CAMERA, Activity.RESULT_OK, null);
        assertEditorOpened(Uri.fromFile(file), true);
    }

    /** Without a camera only a toast appears. */
    @Test
    public void noCameraShowsToast() {
        // CAMERA is granted but the feature is absent, so tap returns null because nothing was
        // started.
        assertNull(tap(R.id.cameraLayout, CAMERA));
        assertEquals(app.getString(R.string.camera_not_available),
                ShadowToast.getTextOfLatestToast());
    }

    /** Gallery opens the document picker; its RESULT_OK opens the editor with the picked URI. */
    @Test
    public void galleryPickOpensEditor() {
        Intent picker = tap(R.id.galleryLayout, READ_MEDIA_IMAGES);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri picked = Uri.parse("content://media/7");
        // receiveResult matches the picker intent to its request code, so the activity sees the
        // code it used when it launched the picker.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEditorOpened(picked, false);
    }

    /** A cancelled pick or an unknown request code keeps the screen and starts nothing. */
    @Test
    public void cancelledOrUnknownResultKeepsScreen() {
        Intent picker = tap(R.id.galleryLayout, READ_MEDIA_IMAGES);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        Intent some = new Intent().setData(Uri.EMPTY);
        // A request code that the activity does not handle, sent with RESULT_OK and data, must
        // still be ignored.
        shadowOf(activity).callOnActivityResult(9, Activity.RESULT_OK, some);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** Missing permissions start the system request. */
    @Test
    public void missingPermissionsAreRequested() {
        // No permissions are granted, so each click should ask only for its own permission: CAMERA
        // for the camera tile and READ_MEDIA_IMAGES for the gallery tile.
        tap(R.id.cameraLayout);
        assertArrayEquals(new String[]{CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.findViewById(R.id.galleryLayout).performClick();
        assertArrayEquals(new String[]{READ_MEDIA_IMAGES},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /** Denied: Grant snackbar that asks again; refused for good: settings snackbar. */
    @Test
    public void deniedShowsGrantOrSettingsSnackbar() {
        for (String p : new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}) {
            // With rationale allowed for both permissions, a denial counts as a plain refusal, and
            // the snackbar offers Grant.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        deny(R.string.camera_permission_request_string);
        assertTrue(text(snackbar_action).equalsIgnoreCase(app.getString(R.string.grant)));
        activity.findViewById(snackbar_action).performClick();
        // The Grant action asks again for both permissions, in the same order as the denied
        // request.
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once CAMERA may no longer show a rationale, the denial is treated as final, and the
        // snackbar message changes to the app settings one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        deny(R.string.app_settings_message);
        activity.findViewById(snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this package through a package: URI.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
    }

    private void deny(int message) {
        tap(R.id.cameraLayout);
        int no = PackageManager.PERMISSION_DENIED;
        // Calls the result callback directly with both permissions denied, in place of the system
        // dialog.
        activity.onRequestPermissionsResult(SelectImageActivity.MULTIPLE_PERMISSIONS_REQUEST_CODE,
                new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, new int[]{no, no});
        // The snackbar is shown through the main looper, so it must be idled before the text can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(message), text(snackbar_text));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
