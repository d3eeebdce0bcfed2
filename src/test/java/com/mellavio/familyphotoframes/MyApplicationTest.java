/*
 * Checks the three outcomes of hasWriteExternalStoragePermission on one SelectImageActivity, in
 * order: with no grant and no rationale it requests the permission, with a rationale it shows a
 * snackbar with a Grant action, and after the grant it returns true. The later steps depend on the
 * earlier ones sharing the same activity and shadow state.
 */
package com.mellavio.familyphotoframes;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.mellavio.familyphotoframes.activity.SelectImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /** Not granted: false and a 2002 request, or the Grant snackbar; granted: true. */
    @Test
    public void writePermissionIsRequestedExplainedOrGranted() {
        Application app = RuntimeEnvironment.getApplication();
        SelectImageActivity activity =
                Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        assertFalse(MyApplication.hasWriteExternalStoragePermission(activity));
        // The request code and the single requested permission are read from the shadow's record
        // of the last request.
        assertEquals(2002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Turning on the rationale flag makes the next call explain with a snackbar instead of
        // requesting again.
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        assertFalse(MyApplication.hasWriteExternalStoragePermission(activity));
        // The snackbar is shown through the main looper, so it must be idled before its text views
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.external_storage_permission_request_string),
                ((TextView) activity.findViewById(
                        com.google.android.material.R.id.snackbar_text)).getText().toString());
        TextView grant = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertTrue(grant.getText().toString().equalsIgnoreCase(app.getString(R.string.grant)));

        // Granting through the shadow application makes the same call return true.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(MyApplication.hasWriteExternalStoragePermission(activity));
    }
}
