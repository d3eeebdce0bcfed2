/*
 * Drives MainActivity end to end in Robolectric. Each test first calls open, which writes a red
 * JPEG into the app's files folder, starts the editor with the same extras SelectImageActivity
 * sends, and stores the controller, the activity and its imageLayout in fields the helpers read.
 * Layers are checked through their image matrices: map and centre project image points to layout
 * coordinates, and touch dispatches hand-built MotionEvents to the layout so it picks the target
 * layer itself. Static state such as MyConstants.locations and MainActivity.counterForInterstitial
 * outlives a test, so a test that changes it sets or restores it.
 */
package com.mellavio.familyphotoframes.activity;

import static com.mellavio.familyphotoframes.MyConstants.SELECTED_IMAGE_FROM_CAMERA_KEY;
import static com.mellavio.familyphotoframes.MyConstants.SELECTED_IMAGE_URI_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import com.mellavio.familyphotoframes.MyApplication;
import com.mellavio.familyphotoframes.MyConstants;
import com.mellavio.familyphotoframes.R;
import com.mellavio.familyphotoframes.utils.ImageRotator;
import com.mellavio.familyphotoframes.utils.MyTools;
import com.mellavio.familyphotoframes.utils.MyZoomableRotatableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity editor;
    private ViewGroup layout;

    /** A JPEG of the given size, with an EXIF orientation unless it is 0. */
    private Uri photo(String name, int width, int height, int orientation) throws IOException {
        // Uri.fromFile gives a file URI, which both the camera branch, read by its path, and the
        // ContentResolver branch can open.
        File file = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An orientation of 0 writes no tag at all, so getRotation falls back to its default of 0.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return Uri.fromFile(file);
    }

    /** Opens the editor as SelectImageActivity does. */
    private void open(Uri uri, boolean fromCamera) {
        Intent intent = new Intent(app, MainActivity.class).putExtra(SELECTED_IMAGE_URI_KEY, uri)
                .putExtra(SELECTED_IMAGE_FROM_CAMERA_KEY, fromCamera);
        // setup runs create, start, resume and a first layout, so the photo and frame are in place
        // once it returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        editor = controller.get();
        layout = editor.findViewById(R.id.imageLayout);
    }

    private void open() throws IOException {
        open(photo("photo.jpg", 600, 400, 0), false);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        // Click handlers may post work to the main looper; idling runs it before the test checks
        // the result.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap bitmap(View view) {
        // Throws ClassCastException for a layer whose drawable is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private View top() {
        // The last child is drawn on top and is offered touches first.
        return layout.getChildAt(layout.getChildCount() - 1);
    }

    private Intent resultFor(Intent started, Intent data) {
        // Delivers the result as if the started activity had finished with RESULT_OK, running the
        // editor's onActivityResult.
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    /** Where the layer's matrix puts the point (x, y) of its image. */
    private static float[] map(View layer, float x, float y) {
        float[] point = {x, y};
        ((ImageView) layer).getImageMatrix().mapPoints(point);
        return point;
    }

    private static float[] centre(View layer) {
        Bitmap bitmap = bitmap(layer);
        return map(layer, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
    }

    private static void touch(View target, int action, float... xy) {
        // Coordinates come in x, y pairs, one per pointer, with pointer ids 0, 1 and so on in that
        // order; an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Built with the full pointer arrays so multi-touch actions carry every finger; precision
        // is 1 and the other fields 0. It is sent to the parent, not a layer, so the layout's own
        // dispatch decides which layer gets it.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The photo is decoded sampled, turned by its EXIF orientation and placed beneath the frame. */
    @Test
    public void editorOpensThePhotoBeneathTheFrame() throws IOException {
        // The 550 x 1050 result shows the decode halved 2100 x 1100 to 1050 x 550 and the 90
        // degree EXIF turn then swapped the sides.
        open(photo("camera.jpg", 2100, 1100, ExifInterface.ORIENTATION_ROTATE_90), true);
        assertEquals(2, layout.getChildCount());
        // Child 0 is the photo and child 1 the frame, so the frame is drawn over the photo.
        assertSame(editor.findViewById(R.id.frameImageView), layout.getChildAt(1));
        assertEquals(550, bitmap(layout.getChildAt(0)).getWidth());
        assertEquals(1050, bitmap(layout.getChildAt(0)).getHeight());
        // An identity matrix would mean the photo had not been moved into the frame's slot.
        assertNotEquals(new Matrix(), ((ImageView) layout.getChildAt(0)).getImageMatrix());
    }

    /** Sampling keeps both sides at least the minimum; orientations map to degrees; a missing photo ends the editor. */
    @Test
    public void decodeAndRotationRules() throws IOException {
        // 1024 halves once to 512, which still meets 512; 1023 cannot halve, as 511 is too small.
        assertEquals(512, MyTools.decodeSampledBitmapFromUri(app, photo("a.jpg", 1024, 1024, 0), 512, 512).getWidth());
        assertEquals(1023, MyTools.decodeSampledBitmapFromUri(app, photo("b.jpg", 1023, 4000, 0), 512, 512).getWidth());
        assertEquals(180, ImageRotator.getRotation(app, photo("c.jpg", 8, 8, ExifInterface.ORIENTATION_ROTATE_180), false));
        // true takes the path-based branch, false the ContentResolver branch.
        assertEquals(270, ImageRotator.getRotation(app, photo("d.jpg", 8, 8, ExifInterface.ORIENTATION_ROTATE_270), true));
        assertEquals(0, ImageRotator.getRotation(app, photo("e.jpg", 8, 8, 0), false));
        Bitmap square = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        assertSame(square, ImageRotator.rotate(square, 0));

        open(Uri.fromFile(new File(app.getFilesDir(), "missing.jpg")), false);
        // A photo that cannot be opened finishes the editor.
        assertTrue(editor.isFinishing());
    }

    /** The photo's box: columns of a third of the width left of the toolbar, rows of half the height. */
    @Test
    public void photoIsPlacedInTheFrameSlot() throws IOException {
        // column comes from int division, rounded down before it becomes a float, so a 1000 px
        // wide area gives column 333 and boxWidth 333 + 222 = 555.
        int width = app.getResources().getDisplayMetrics().widthPixels - (int) app.getResources().getDimension(R.dimen.toolbarWidth);
        int height = app.getResources().getDisplayMetrics().heightPixels;
        float column = width / 3, row = height / 2f;
        float boxWidth = column + column / 1.5f, boxHeight = row + row / 2;
        float[][] expectedCentres = {
                {boxWidth / 2, boxHeight / 2}, {1.5f * column, boxHeight / 2}, {3 * column - boxWidth / 2, boxHeight / 2},
                {1.5f * column, height - boxHeight / 2}};
        // Slots 0, 1 and 2 sit along the top at the left, middle and right, slot 4 at the bottom
        // middle; each run sets frame 0's location to the slot before opening.
        int[] slots = {0, 1, 2, 4};
        int saved = MyConstants.locations[0];
        // locations is static and shared with every later test, so the finally restores frame 0's
        // slot even when an assertion fails.
        try {
            for (int i = 0; i < slots.length; i++) {
                MyConstants.locations[0] = slots[i];
                open();
                float[] centre = centre(layout.getChildAt(0));
                // A tolerance of 1 px covers rounding in the placement.
                assertEquals(expectedCentres[i][0], centre[0], 1);
                assertEquals(expectedCentres[i][1], centre[1], 1);
            }
        } finally {
            MyConstants.locations[0] = saved;
        }
    }

    private static void drag(View layout, float x, float y, float dx, float dy) {
        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        touch(layout, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(layout, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void longPress(View layout, float[] point) {
        touch(layout, MotionEvent.ACTION_DOWN, point[0], point[1]);
        // Two seconds of looper time exceed the long-press timeout, so the GestureDetector's
        // delayed long-press message runs while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(layout, MotionEvent.ACTION_UP, point[0], point[1]);
    }

    /** A touch moves the layer it lands on, two fingers pinch and turn it, and a long press removes an added layer. */
    @Test
    public void layersFollowTouchesAndCanBeRemoved() throws IOException {
        open();
        click(R.id.stickersButtonLayout);
        ((ViewGroup) editor.findViewById(R.id.stickersLinearLayout)).getChildAt(0).performClick();
        idle();
        View photo = layout.getChildAt(0), sticker = top();
        float[] photoCentre = centre(photo), stickerCentre = centre(sticker);
        // The sticker is the top child and the touch lands on it, so it alone moves 10 px.
        drag(layout, stickerCentre[0], stickerCentre[1], 10, 0);
        assertEquals(stickerCentre[0] + 10, centre(sticker)[0], 0.01);
        assertEquals(photoCentre[0], centre(photo)[0], 0.01);

        // A point 20 px in from the photo's left edge at mid height, taken through the photo's
        // matrix so it lies on the photo; the test counts on it lying outside the centred sticker,
        // so the sticker refuses the touch and it falls through to the photo.
        float[] offSticker = map(photo, 20, bitmap(photo).getHeight() / 2f);
        drag(layout, offSticker[0], offSticker[1], 30, 20);
        assertEquals(photoCentre[0] + 30, centre(photo)[0], 0.01);
        assertEquals(photoCentre[1] + 20, centre(photo)[1], 0.01);
        assertEquals(stickerCentre[0] + 10, centre(sticker)[0], 0.01);

        Dialog consent = ShadowDialog.getLatestDialog();
        float[] onPhoto = map(photo, 20, bitmap(photo).getHeight() / 2f);
        longPress(layout, onPhoto);
        // The main photo is not an added layer, so its long press opens no dialog and the latest
        // one is still the consent form from start-up.
        assertSame(consent, ShadowDialog.getLatestDialog());

        float x = onPhoto[0], y = onPhoto[1];
        float[] origin = map(photo, 0, 0), axis = map(photo, 1, 0);
        // The on-screen length of the image's unit x vector gives the photo's current scale.
        float scale = (float) Math.hypot(axis[0] - origin[0], axis[1] - origin[1]);
        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        // The second finger lands 40 px to the right: start distance 40, angle 0.
        touch(layout, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 40, y);
        // Now 80 px apart, one above the other: scale 2 and a turn of 90 degrees.
        touch(layout, MotionEvent.ACTION_MOVE, x + 20, y - 40, x + 20, y + 40);
        origin = map(photo, 0, 0);
        axis = map(photo, 1, 0);
        assertEquals(0, axis[0] - origin[0], 0.01);
        // After the turn the image's x axis points straight down and is twice as long as before.
        assertEquals(2 * scale, axis[1] - origin[1], 0.01);
        touch(layout, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 20, y - 40, x + 20, y + 40);
        touch(layout, MotionEvent.ACTION_UP, x + 20, y - 40);

        longPress(layout, centre(sticker));
        // Long-pressing the sticker's centre opens the removal dialog; its positive button removes
        // the layer.
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(-1, layout.indexOfChild(sticker));
        // The photo stays child 0.
        assertEquals(0, layout.indexOfChild(photo));
    }

    /** The frames button opens the picker; the picked frame is stored, shown, and the photo re-placed. */
    @Test
    public void framesButtonChangesTheFrame() throws IOException {
        open();
        float[] before = centre(layout.getChildAt(0));
        click(R.id.framesButtonLayout);
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(FramesPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picked frame number comes back under FRAME_NUMBER_KEY, as FramesPickerActivity
        // returns it.
        resultFor(picker, new Intent().putExtra(MyConstants.FRAME_NUMBER_KEY, 2));
        assertEquals(2, app.currentFrame());
        Bitmap frame = BitmapFactory.decodeResource(app.getResources(), app.currentFrameResourceID());
        // The frame view's pixel matches the resource for frame 2, so the new frame is shown, not
        // only stored.
        assertEquals(frame.getPixel(1, 1), bitmap(editor.findViewById(R.id.frameImageView)).getPixel(1, 1));
        // Frame 2's slot puts the photo further right than frame 0's did.
        assertTrue(centre(layout.getChildAt(0))[0] > before[0]);
    }

    /** The photos button's picked image becomes a new top layer. */
    @Test
    public void photosButtonAddsAPhotoLayer() throws IOException {
        open();
        click(R.id.photosButtonLayout);
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        resultFor(picker, new Intent().setData(photo("extra.jpg", 300, 200, 0)));
        assertEquals(3, layout.getChildCount());
        assertTrue(top() instanceof MyZoomableRotatableImageView);
        // A 300 px wide image is kept at full width.
        assertEquals(300, bitmap(top()).getWidth());

        click(R.id.photosButtonLayout);
        // A missing added photo is skipped: unlike a missing main photo, the editor stays open and
        // no layer is added.
        resultFor(shadowOf(editor).getNextStartedActivityForResult().intent,
                new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "missing.jpg"))));
        assertFalse(editor.isFinishing());
        assertEquals(3, layout.getChildCount());
    }

    /** The stickers strip toggles with 140 thumbnails; tapping thumbnail n adds sticker n on top. */
    @Test
    public void stickersStripAddsStickers() throws IOException {
        open();
        View strip = editor.findViewById(R.id.stickersScrollView);
        ViewGroup thumbs = editor.findViewById(R.id.stickersLinearLayout);
        click(R.id.stickersButtonLayout);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // One thumbnail per sticker, 140 in all.
        assertEquals(140, thumbs.getChildCount());
        thumbs.getChildAt(17).performClick();
        // sameAs compares pixels, so the top layer is exactly sticker 17's resource.
        assertTrue(bitmap(top()).sameAs(BitmapFactory.decodeResource(app.getResources(), app.stickerResourceID(17))));
        click(R.id.stickersButtonLayout);
        assertEquals(View.GONE, strip.getVisibility());
    }

    /** The on/off button hides the right toolbar and shows it again. */
    @Test
    public void onOffButtonTogglesTheToolbar() throws IOException {
        open();
        click(R.id.onOffButtonLayout);
        assertEquals(View.GONE, editor.findViewById(R.id.rightToolbar).getVisibility());
        click(R.id.onOffButtonLayout);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rightToolbar).getVisibility());
    }

    /** The text button opens TextActivity, whose PNG becomes a text layer. */
    @Test
    public void textButtonAddsATextLayer() throws IOException {
        open();
        click(R.id.textButtonLayout);
        Intent text = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The text arrives as PNG bytes under TEXT_BITMAP_KEY and becomes a layer as wide as the
        // bitmap, 40 px.
        resultFor(text, new Intent().putExtra(MyConstants.TEXT_BITMAP_KEY, png.toByteArray()));
        assertEquals(40, bitmap(top()).getWidth());
    }

    /** MediaStore's part: the first inserted images get a stream to be written to. */
    private ByteArrayOutputStream acceptImages(int count) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int id = 1; id <= count; id++) {
            // Each URI from EXTERNAL_CONTENT_URI/1 to /count is wired to the same stream, so the
            // bytes of whichever of those rows an insert returns end up in out.
            shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), out);
        }
        return out;
    }

    /** Save puts the composition into the gallery under Pictures/<app name> and says so. */
    @Test
    public void saveButtonSavesToTheGallery() throws IOException {
        open();
        ByteArrayOutputStream jpeg = acceptImages(1);
        click(R.id.saveButtonLayout);
        // Gives delayed main-thread work 200 ms of looper time before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(app.getString(R.string.image_Saved_to_Gallery), ShadowToast.getTextOfLatestToast());
        android.content.ContentValues saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/" + app.getString(R.string.app_name), saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // A name of JPEG_, eight digits, an underscore, six digits, an underscore and .jpg.
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("JPEG_\\d{8}_\\d{6}_\\.jpg"));
        // Every JPEG starts with the bytes FF D8, so these show that compressed JPEG data reached
        // the stream.
        assertEquals((byte) 0xFF, jpeg.toByteArray()[0]);
        assertEquals((byte) 0xD8, jpeg.toByteArray()[1]);
    }

    /** Share and set-as put the composition into MediaStore and offer it to a chooser. */
    @Test
    public void shareAndSetAsOfferTheComposition() throws IOException {
        open();
        acceptImages(2);
        click(R.id.shareButtonLayout);
        // The started intent is a chooser; the action it offers is wrapped in EXTRA_INTENT.
        Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        click(R.id.setasButtonLayout);
        Intent setAs = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // One MediaStore insert per action, share and set-as each.
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());

        // A zero-size layout leaves nothing to capture, so both actions fail: no activity starts,
        // and their two error toasts are the only toasts this test sees.
        layout.layout(0, 0, 0, 0);
        click(R.id.shareButtonLayout);
        click(R.id.setasButtonLayout);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.error_Saving_Image), ShadowToast.getTextOfLatestToast());
    }

    /** The privacy policy dialog shows the policy's HTML and closes. */
    @Test
    public void privacyPolicyDialog() throws IOException {
        open();
        click(R.id.privacypolicyLayout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // find searches the dialog's view tree for the first WebView.
        WebView policy = TextActivityTest.find(dialog.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(policy).getLastLoadData().data.contains("<p>" + app.getString(R.string.privacy_g) + "</p>"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private boolean adsInitialised() throws Exception {
        // Reads MainActivity's private isMobileAdsInitializeCalled flag by reflection.
        Field field = MainActivity.class.getDeclaredField("isMobileAdsInitializeCalled");
        field.setAccessible(true);
        return ((AtomicBoolean) field.get(editor)).get();
    }

    /** The consent form shows at start, ads initialise once it is answered, and the consent button shows it again. */
    @Test
    public void consentFormGatesTheAds() throws Exception {
        open();
        // The consent form is a platform android.app.AlertDialog, not the androidx one used for
        // removal.
        android.app.AlertDialog form = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertFalse(adsInitialised());
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(adsInitialised());
        // The consent button shows a new form instance.
        click(R.id.consentFormLayout);
        assertTrue(ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog().isShowing());
    }

    /** No ad loads before consent; once one is loaded, the third resume shows it and the count starts again. */
    @Test
    public void interstitialShowsOnTheThirdResume() throws IOException {
        // Static, so it starts from a known 1; each resume before consent adds one, open's resume
        // taking it to 2 and the next to 3.
        MainActivity.counterForInterstitial = 1;
        open();
        idle();
        controller.pause().resume();
        idle();
        assertEquals(3, MainActivity.counterForInterstitial);
        controller.pause().resume();
        assertEquals(4, MainActivity.counterForInterstitial);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the consent answer lets an ad load, two more resumes bring the counter back to 0.
        controller.pause().resume();
        idle();
        controller.pause().resume();
        assertEquals(0, MainActivity.counterForInterstitial);
    }
}
