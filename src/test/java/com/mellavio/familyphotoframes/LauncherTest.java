/*
 * Resolves the launcher activity from the package manager rather than naming it, starts it in
 * Robolectric with the launch intent, prints the visible view tree and then checks that the stored
 * selected frame is 0. print walks the tree depth first, adding two spaces of indent per level.
 */
package com.mellavio.familyphotoframes;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does, and prints what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityShowsTheSelectedFrame() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the test follows whatever
        // activity is declared there.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup moves the activity through create, start and resume, so its views are inflated and
        // laid out.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(activity.findViewById(android.R.id.content), "  ");
        // The -1 default makes a missing key fail too, not only a different frame.
        assertEquals(0, app.sharedPreferences.getInt(MyConstants.SELECTED_FRAME_KEY, -1));
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String what = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            what += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            what += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            what += " showing " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight() + " image";
        }
        System.out.println(indent + what);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
