/*
 * Tests the launch path: MyApplication storing the selected frame, SplashActivity showing it and
 * handing off to SelectImageActivity or FramesPickerActivity, and the AppRater prompt. Frames are
 * compared by sampling one pixel of each BitmapDrawable, so bundled drawables and Picasso-loaded
 * remote frames can be checked the same way. LocalFrames.install serves remote frame addresses
 * locally and records each address requested. The rate tests rely on shared preferences persisting
 * across activity builds within a test, with launch counts and the stored first-launch time.
 */
package com.mellavio.familyphotoframes.activity;

import static com.mellavio.familyphotoframes.MyConstants.FRAME_ADDRESS;
import static com.mellavio.familyphotoframes.MyConstants.FRAME_NUMBER_KEY;
import static com.mellavio.familyphotoframes.MyConstants.FRAME_PICKER_REQUEST_CODE;
import static com.mellavio.familyphotoframes.MyConstants.SELECTED_FRAME_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.mellavio.familyphotoframes.LocalFrames;
import com.mellavio.familyphotoframes.MyApplication;
import com.mellavio.familyphotoframes.MyConstants;
import com.mellavio.familyphotoframes.R;
import com.mellavio.familyphotoframes.utils.AppRater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * Samples pixel (2,2) only, so two frames count as equal when that pixel matches; it throws if
     * the drawable is not a BitmapDrawable.
     */
    private static int pixel(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(2, 2);
    }

    private int bundledFramePixel(int frame) {
        // Looks the bundled frame up by resource name frame_N, for example frame_5 for frame 5.
        return pixel(app.getDrawable(app.getResources().getIdentifier("frame_" + frame, "drawable", app.getPackageName())));
    }

    /** Frame 0 is stored on first launch only, and the remote frames are fetched. */
    @Test
    public void applicationStoresFrameZeroOnceAndFetchesRemoteFrames() throws Exception {
        // The default is -1, so reading 0 proves the application stored frame 0 at startup.
        assertEquals(0, app.sharedPreferences.getInt(SELECTED_FRAME_KEY, -1));
        LocalFrames frames = LocalFrames.install(app);
        app.sharedPreferences.edit().putInt(SELECTED_FRAME_KEY, 4).apply();
        // Runs onCreate again after storing 4; currentFrame must stay 4, which shows frame 0 is
        // written only when no frame is stored yet.
        app.onCreate();
        assertEquals(4, app.currentFrame());
        Set<String> remoteFrames = new HashSet<>();
        // Remote frames are the indices from TOTAL_FRAME_IN_DRAWABLE up to locations.length - 1,
        // each fetched as FRAME_ADDRESS plus the number plus .png.
        for (int n = MyConstants.TOTAL_FRAME_IN_DRAWABLE; n < MyConstants.locations.length; n++) {
            remoteFrames.add(FRAME_ADDRESS + n + ".png");
        }
        // Compares sets, so every remote address must be requested and no other address may
        // appear.
        LocalFrames.await(() -> new HashSet<>(frames.requested).equals(remoteFrames));
    }

    /** A bundled frame is shown from the app; a remote one through Picasso from FRAME_ADDRESS. */
    @Test
    public void splashShowsBundledAndRemoteFrames() throws Exception {
        app.sharedPreferences.edit().putInt(SELECTED_FRAME_KEY, 5).apply();
        ImageView frame = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.frameImageView);
        assertEquals(bundledFramePixel(5), pixel(frame.getDrawable()));

        LocalFrames frames = LocalFrames.install(app);
        app.sharedPreferences.edit().putInt(SELECTED_FRAME_KEY, 7).apply();
        ImageView remote = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.frameImageView);
        // The remote frame arrives asynchronously, so the test waits until the ImageView has a
        // drawable before checking which address was requested.
        LocalFrames.await(() -> remote.getDrawable() != null);
        assertTrue(frames.requested.contains(FRAME_ADDRESS + "7.png"));
    }

    /** The picker shows every thumbnail and returns the tapped frame, which the splash stores and shows. */
    @Test
    public void pickedFrameIsStoredAndShown() {
        FramesPickerActivity picker = Robolectric.buildActivity(FramesPickerActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.framesGridView);
        // The adapter must hold one thumbnail for each entry in locations, bundled and remote
        // alike.
        assertEquals(MyConstants.locations.length, grid.getAdapter().getCount());
        ImageView thumb = (ImageView) grid.getAdapter().getView(9, null, grid);
        // The thumbnail at position 9 must show the drawable from frameThumbResourceID(9),
        // compared by the sampled pixel.
        assertEquals(pixel(app.getDrawable(app.frameThumbResourceID(9))), pixel(thumb.getDrawable()));
        grid.performItemClick(thumb, 9, 9);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result intent is kept here and checked only at the end, after the splash
        // part of the test.
        Intent result = shadowOf(picker).getResultIntent();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.frameImageView).performClick();
        Intent started = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(FramesPickerActivity.class.getName(), started.getComponent().getClassName());
        // Feeds frame 3 back as the picker's result; the splash must store it and redraw the
        // bundled frame_3.
        shadowOf(splash).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(FRAME_NUMBER_KEY, 3));
        assertEquals(3, app.currentFrame());
        assertEquals(bundledFramePixel(3), pixel(((ImageView) splash.findViewById(R.id.frameImageView)).getDrawable()));
        assertEquals(9, result.getIntExtra(FRAME_NUMBER_KEY, -1));
    }

    /** The start button opens SelectImageActivity. */
    @Test
    public void startButtonOpensImageSelection() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.startButton).performClick();
        assertEquals(SelectImageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Moves the first launch that AppRater stored the given number of days back. */
    private void backdateFirstLaunch(int days) {
        // Reads the first-launch time that AppRater stored, or 0 when none exists, and moves it
        // back by whole days in milliseconds.
        long firstLaunch = app.sharedPreferences.getLong("APP_RATER_FIRST_LAUNCH", 0);
        app.sharedPreferences.edit().putLong("APP_RATER_FIRST_LAUNCH", firstLaunch - Duration.ofDays(days).toMillis()).apply();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so the button's click handler and any intent it starts take effect
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog launch() {
        // Each build runs the splash, and AppRater counts that as one launch; idling lets any
        // prompt appear.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** No prompt before two days have passed; then the rate button opens the store and ends the prompts. */
    @Test
    public void ratePromptAfterSevenLaunchesAndTwoDays() {
        // Seven launches within the same moment: the launch count is reached but less than two
        // days have passed, so no dialog shows.
        for (int i = 0; i < 7; i++) {
            assertNull(launch());
        }
        backdateFirstLaunch(2);
        // The eighth launch, now two days after the first, shows the prompt.
        AlertDialog dialog = launch();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The store intent is started from the application context, so the application shadow is
        // read.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        // After rating, a further launch shows no new dialog, so the latest dialog is still the
        // old one.
        assertSame(dialog, launch());
    }

    /** No prompt before seven launches; remind me later asks again on the next launch, no thanks never. */
    @Test
    public void ratePromptNeedsSevenLaunchesAndHonoursTheAnswer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        backdateFirstLaunch(3);
        // The setup above counts as launch 1, so calls for 2 through 6 make five more launches,
        // still below seven, even with the first launch three days back.
        for (int i = 2; i < 7; i++) {
            AppRater.app_launched(splash);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // The seventh launch shows the prompt.
        AppRater.app_launched(splash);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // Remind me later resets the prompt, so the very next launch shows a new dialog.
        click(first, DialogInterface.BUTTON_NEUTRAL);
        AppRater.app_launched(splash);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        click(second, DialogInterface.BUTTON_NEGATIVE);
        AppRater.app_launched(splash);
        // After no thanks, a further launch creates no dialog, so the latest stays the second one.
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
