/*
 * Tests TextActivity, which renders the user's styled text as HTML in a WebView and returns it as
 * a PNG. Every check reads back the last page loaded into the WebView, base64-decoded, so each
 * control is judged by the HTML it produces. Dialogs from the edit and colour buttons are reached
 * through the Robolectric dialog shadows and searched with find. Other tests cover the OK and
 * Cancel results, the consent-gated ad banner, bitmap scaling by density, and colour strings
 * through a private field set by reflection.
 */
package com.mellavio.familyphotoframes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.gms.ads.AdView;
import com.mellavio.familyphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /** The edit dialog's multi-line text reaches the HTML with its line breaks as br. */
    @Test
    public void editDialogPutsTextWithBreaksIntoHtml() {
        TextActivity activity = start();
        activity.findViewById(R.id.editButton).performClick();
        // The dialog is shown through the main looper, so it must be idled before ShadowDialog can
        // return it.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Hello\nWorld");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The newline is turned into br, and the text sits between spaces in the HTML.
        assertTrue(html(activity).contains(" Hello<br>World "));
    }

    /** The seek bar, a style button and the colour picker each change the HTML. */
    @Test
    public void seekBarStyleAndColourPickerChangeHtml() {
        TextActivity activity = start();
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(10);
        // A seek bar progress of 10 must give a 26px font size.
        assertTrue(html(activity).contains("font-size: 26px;"));

        // Style buttons are found by view tag, here the one tagged "1", which must set both a text
        // shadow and a text colour.
        activity.findViewById(android.R.id.content).findViewWithTag("1").performClick();
        assertTrue(html(activity).contains("text-shadow:0px 5px 10px #fdff00;"));
        assertTrue(html(activity).contains("color: rgba(93,206,5,1.0);"));

        activity.findViewById(R.id.colorButton).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView view = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // Clicks the fifth child of the picker view, which the later assert expects to pick pure
        // green.
        view.getChildAt(4).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(html(activity).contains("color: rgba(0,255,0,1.0);"));
    }

    /** OK returns the rendered text as PNG bytes under TEXT_BITMAP_KEY. */
    @Test
    public void okReturnsPng() {
        TextActivity activity = start();
        WebView web = activity.findViewById(R.id.webView);
        // WebView.setFrame goes to the provider, a no-op under Robolectric: set the frame here.
        web.setRight(web.getMeasuredWidth());
        web.setBottom(web.getMeasuredHeight());
        activity.findViewById(R.id.okButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] png = shadowOf(activity).getResultIntent().getByteArrayExtra("TEXT_BITMAP_KEY");
        // Checks the PNG signature: byte 0x89 followed by the ASCII letters PNG.
        assertEquals((byte) 0x89, png[0]);
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Compares sizes as one string, so a failure shows both dimensions together.
        assertEquals(web.getWidth() + "x" + web.getHeight(),
                bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** Cancel finishes without a result. */
    @Test
    public void cancelFinishesWithoutResult() {
        TextActivity activity = start();
        activity.findViewById(R.id.cancelButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel must leave no result intent at all, not an empty one.
        assertNull(shadowOf(activity).getResultIntent());
    }

    /** No banner before consent; once it allows ads, the posted loadBanner puts one AdView into the banner container. */
    @Test
    public void bannerIsLoadedOnceConsentAllows() {
        TextActivity activity = start();
        idle();
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.ad_view_container)).getChildCount());
        // commit writes synchronously, so the activity built next sees consent as answered.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("consent_answered", true).commit();
        activity = start();
        // loadBanner is posted, so the looper must be idled before the container is checked for
        // the AdView.
        idle();
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    /** scaleDownBitmap keeps the aspect ratio at the density's pixel height. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void scaleDownBitmapKeepsAspectRatio() {
        // Under xhdpi the density is 2, so a height of 100 becomes 200 pixels, and a 300x150
        // bitmap keeps its 2:1 ratio as 400x200.
        Bitmap scaled = TextActivity.scaleDownBitmap(
                Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888), 100,
                RuntimeEnvironment.getApplication());
        assertEquals(400, scaled.getWidth());
        assertEquals(200, scaled.getHeight());
    }

    /** Colour strings for opaque, zero and translucent colours; an unknown style clears all but the colour. */
    @Test
    public void colourStringsAndStyleReset() throws Exception {
        TextActivity activity = start();
        // textColor is private, so it is set by reflection to test a colour with zero alpha.
        Field textColor = TextActivity.class.getDeclaredField("textColor");
        textColor.setAccessible(true);
        textColor.setInt(activity, 0x00FF0000);
        // An alpha of zero is written as 0.0, while the RGB parts are kept.
        assertEquals("rgba(255,0,0,0.0)", activity.getColorRGBAString());
        activity.setStyle(7);
        assertEquals("rgba(32,44,45,1.0)", activity.getColorRGBAString());
        activity.setStyle(6);
        // Style 6 gives a colour string with a bare 0 alpha, unlike the 0.0 form used above.
        assertEquals("rgba(0,0,0,0)", activity.getColorRGBAString());

        // Style 2 first sets shadow and font rules, so that style 0 has something to clear.
        activity.setStyle(2);
        activity.setStyle(0);
        // Reloads the page so the HTML read next reflects the styles just set.
        activity.loadHTMLIntoWebview();
        String html = html(activity);
        assertTrue(html.contains("color: rgba(255,255,255,1.0);"));
        assertFalse(html.contains("text-shadow"));
        assertFalse(html.contains("font:"));
        assertFalse(html.contains("transition"));
    }

    private static TextActivity start() {
        return Robolectric.buildActivity(TextActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String html(Activity activity) {
        // Takes the last page loaded into the WebView; the activity loads it base64-encoded, so
        // the data is decoded as UTF-8.
        ShadowWebView.LoadData page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadData();
        assertEquals("base64", page.encoding);
        return new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** The first view of the given type in the tree. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
