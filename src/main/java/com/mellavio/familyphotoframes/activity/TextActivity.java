/*
 * Lets the user type text, style it and return it as an image. The text is shown as styled HTML in
 * a transparent WebView, and the result is PNG bytes of the rendered view. The text and several
 * CSS fragment fields are shared state: the edit dialog, size slider, color picker and style
 * buttons each change one or more of them and then call loadHTMLIntoWebview, which rebuilds the
 * whole page from the current values. A banner ad is loaded into its container once the container
 * is laid out, but only when consent allows ad requests. OK returns the preview as the activity
 * result; Cancel closes without a result.
 */
package com.mellavio.familyphotoframes.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.mellavio.familyphotoframes.MyConstants;
import com.mellavio.familyphotoframes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.UserMessagingPlatform;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class TextActivity extends AppCompatActivity {
    public static boolean isAdReadyForUse = false;
    /**
     * Holds HTML, not plain text: newlines from the dialog are stored as <br> tags and the value
     * is inserted into the page unescaped.
     */
    private String text = "";
    HorizontalScrollView stylesScrollView;
    private String textSizeCSSString = " font-size: 40px;"; //would 1 em take into account density?
    /**
     * A packed ARGB int; getColorRGBAString turns it into a CSS rgba() value on each reload.
     */
    private int textColor = Color.BLACK;
    private final String textAlignmentCSSString = " text-align:center; ";

    /**
     * These three fragments belong to the chosen preset; setStyle empties all of them before
     * filling in the ones its case uses.
     */
    private String textShadowString = "";
    private String fontCSSString = "";
    private String otherCSS = "";

    private FrameLayout adContainerView;
    private AdView adView;

    private WebView webView;

    private ImageButton editButton;

    Animation leftAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        leftAnim = AnimationUtils.loadAnimation(this, R.anim.left_animation);

        this.webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT); //Make webview transparent.
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);  //Zoom out so the content fits the screen width.
        settings.setUseWideViewPort(true); //When enabled, the viewport is a zoomable HTML document that is typically larger than the size of the device's visible display. When disabled, the viewport is exactly equal to the size of the visible display and the HTML document is laid out to fit within that space.

        // The preview starts with the app name until the user enters their own text.
        text = this.getString(R.string.app_name);


        editButton = findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showInputDialog();
            }
        });

        stylesScrollView = findViewById(R.id.stylesScrollView);

        SeekBar seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the slider linearly to pixels: progress 0 gives 6px, progress 10 gives
                // 26px, and progress 17 gives the starting 40px.
                int size = progress * 2 + 6;
                textSizeCSSString = " font-size: " + size + "px;";
                loadHTMLIntoWebview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Draws the first preview so the screen isn't blank before any control is touched.
        loadHTMLIntoWebview();

        // Like the editor, the ads SDK is started and the banner requested only once consent allows.
        if (!UserMessagingPlatform.getConsentInformation(this).canRequestAds()) {
            // When returning here, adContainerView and adView stay null, which is why the
            // lifecycle methods below check adView before using it.
            return;
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);


        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView = findViewById(R.id.ad_view_container);
        // The Runnable runs after the pending layout pass, so getAdSize can read the container's
        // real width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });


    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground; adView is null when
        // consent stopped the ad setup.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources before the activity goes away.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void loadBanner() {

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_adaptive_banner_id_2));
        // Clearing the container first means a repeated call replaces the banner instead of adding
        // a second one.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // The size has to be set on the AdView before loadAd is called.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest =
                new AdRequest.Builder().build();

        adView.loadAd(adRequest);

    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // The width is 0 if the container has not been measured yet, so the full screen width in
        // pixels is used instead.
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Converts pixels to density-independent units, the unit the adaptive size call expects.
        // For example, 1080 pixels at density 2.75 gives 392 after truncation.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void showInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.input_string);

        final EditText input = new EditText(this);
        // The multi-line flag together with setSingleLine(false) lets the user type line breaks,
        // which are kept as <br> below.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setSingleLine(false);
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                text = input.getText().toString();
                // HTML collapses raw newlines into spaces, so each one becomes a <br> to keep the
                // user's line breaks in the preview.
                text = text.replace("\n", "<br>");
                loadHTMLIntoWebview();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves text unchanged and the preview as it was.
                dialog.cancel();
            }
        });

        builder.show();

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The 100 ms delay gives the dialog time to appear before the field takes focus and the
        // soft keyboard is requested for it.
        input.postDelayed(new Runnable() {
            @Override
            public void run() {

                input.requestFocus();
                imm.showSoftInput(input, 0);
            }
        }, 100);
    }

    public void cancelButtonTapped(View v) {
        // No result is set, so the caller receives RESULT_CANCELED.
        finish();
    }

    public void okButtonTapped(View v) {
        // Captures the WebView's current pixels, which makes the image the last rendered preview,
        // including its transparent background.
        webView.buildDrawingCache(true);
        // The copy is mutable and uses ARGB_4444, keeping the alpha channel at 4 bits per channel.
        // It must be made before destroyDrawingCache releases the cached bitmap.
        Bitmap bm = webView.getDrawingCache(true).copy(Bitmap.Config.ARGB_4444, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 60 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 60, stream);
        byte[] byteArray = stream.toByteArray();

        webView.destroyDrawingCache();

        // create a new Intent to send the data as the result:
        Intent intent = new Intent();
        // The caller reads the PNG bytes under this key from the result Intent.
        intent.putExtra(MyConstants.TEXT_BITMAP_KEY, byteArray);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Resizes a bitmap to a target height given in dp and keeps its aspect ratio.
     */
    public static Bitmap scaleDownBitmap(Bitmap photo, int newHeightInDp,
                                         Context context) {


        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        int newHeight = (int) (newHeightInDp * densityMultiplier);
        // The width is scaled by the same ratio as the height. For example, a 400x200 photo, 50 dp
        // and density 2 give a height of 100 and a width of 100 * 400 / 200 = 200.
        int newWidth = (int) ((double) (newHeight * photo.getWidth()) / photo.getHeight());


        return Bitmap.createScaledBitmap(photo, newWidth, newHeight, true);
    }

    public void styleButtonTapped(View v) {
        // The button's tag must be a string holding an integer, or parseInt throws. Numbers
        // outside 1 to 9 clear the preset CSS and keep the current color.
        int styleNumber = Integer.parseInt((String) v.getTag());
        setStyle(styleNumber);
        loadHTMLIntoWebview();
        // Scrolls the strip so the tapped button sits about a third of the way in from the left
        // edge. A button at x = 900 in a strip 600 wide scrolls to 700.
        stylesScrollView.smoothScrollTo((int) v.getX() - stylesScrollView.getWidth() / 3, (int) v.getY());
    }

    public void colorButtonTapped(View v) {

        ColorPickerDialogBuilder

                .with(this)

                .setTitle(getString(R.string.choose_color))

                .initialColor(textColor)

                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)

                .density(12)

                .setOnColorSelectedListener(new OnColorSelectedListener() {

                    @Override

                    public void onColorSelected(int selectedColor) {

                        // Updates the preview live while the user moves around the wheel. Because
                        // of this, Cancel keeps the last color touched rather than restoring the
                        // earlier one.
                        textColor = selectedColor;
                        loadHTMLIntoWebview();

                    }

                })

                .setPositiveButton(R.string.ok, new ColorPickerClickListener() {

                    @Override

                    public void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors) {
                        // OK applies the final selected color and redraws.
                        textColor = lastSelectedColor;
                        loadHTMLIntoWebview();

                    }

                })

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {

                    }

                })

                .build()

                .show();

    }

    public void loadHTMLIntoWebview() {

        // Built fresh on every call, so any change to textColor, including one made by setStyle,
        // shows up on the next reload.
        String colorCSSString = " color: " + getColorRGBAString() + "; ";

        // The order of these parts matters because later CSS declarations win. textSizeCSSString
        // comes after the preset's font shorthand, so the slider size overrides the size written
        // inside that shorthand. otherCSS comes last, so a color set there overrides
        // colorCSSString.
        String textCSS = " word-wrap:break-word; " +
                " display:inline-block; " +
                fontCSSString +
                textSizeCSSString +
                textAlignmentCSSString +
                colorCSSString +
                textShadowString +
                otherCSS;  //Look into line-height.


        // The style attribute is wrapped in single quotes, so the CSS fragments use double quotes.
        // The text goes in as raw HTML, so any markup the user types is rendered.
        String webPage = "<div style= '" + textCSS + "' > " + text + " </div>";

        // Base64 keeps '#' and '%' in the CSS and text from being read as parts of the data URL.
        webView.loadData(Base64.encodeToString(webPage.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                "text/html; charset=UTF-8", "base64");

        // Replays the entry animation on every reload, so each change of text or style animates
        // the preview again.
        webView.startAnimation(leftAnim);
    }

    public String getColorRGBAString() {
        // Only returned for a fully transparent color, which is the integer 0.
        String rgbaString = "rgba(0,0,0,0)";


        // The value is padded to 8 digits, so alpha, red, green and blue are always two digits
        // each. For example, Color.rgb(93, 206, 5) is "ff5dce05", which becomes rgba(93,206,5,1.0).
        String hexValue = String.format("%08x", textColor);

        if (textColor == Color.TRANSPARENT) {
            return rgbaString;
        }

        float alpha = 1.0F;
        int hexIndex = 0;


        // An 8-digit hex value carries the alpha channel in its first two digits.
        if (hexValue.length() == 8) {

            String alphaString = hexValue.substring(0, 2);
            // Scales the alpha byte to CSS's 0 to 1 range: ff gives 1.0 and 80 gives about 0.502.
            alpha = Integer.valueOf(alphaString, 16) / 255.0F;
            hexIndex = 2;
        }

        String rString = hexValue.substring(hexIndex, hexIndex + 2);
        int r = Integer.valueOf(rString, 16);
        hexIndex += 2;

        String gString = hexValue.substring(hexIndex, hexIndex + 2);
        int g = Integer.valueOf(gString, 16);
        hexIndex += 2;

        String bString = hexValue.substring(hexIndex, hexIndex + 2);
        int b = Integer.valueOf(bString, 16);


        // Color.rgb(32, 44, 45), for example, becomes rgba(32,44,45,1.0).
        rgbaString = "rgba(" + r + "," + g + "," + b + "," + alpha + ")";


        return rgbaString;
    }

    public void setStyle(int styleNumber) {
        // Resetting first keeps one preset's shadow or extra CSS from carrying over into another.
        textShadowString = "";
        fontCSSString = "";
        otherCSS = "";

        switch (styleNumber) {
            case 1:
                // Each case also sets textColor. This overwrites any color chosen in the picker,
                // and the picker can change the color again afterwards.
                textColor = Color.rgb(93, 206, 5);
                fontCSSString = " font: sans-serif;";
                textShadowString = (" text-shadow:0px 5px 10px #fdff00;");

                break;

            case 2:
                textColor = Color.rgb(255, 255, 255);
                // The 72px inside this shorthand is replaced by the slider size, because the
                // font-size fragment comes later in the style.
                fontCSSString =
                        " font: normal 72px/normal \\\"Passero One\\\", Helvetica, sans-serif;";
                textShadowString =
                        " text-shadow: 0 1px 0 rgb(204,204,204) , 0 2px 0 rgb(201,201,201) , 0 3px 0 rgb(187,187,187) , 0 4px 0 rgb(185,185,185) , 0 5px 0 rgb(170,170,170) , 0 6px 1px rgba(0,0,0,0.0980392) , 0 0 5px rgba(0,0,0,0.0980392) , 0 1px 3px rgba(0,0,0,0.298039) , 0 3px 5px rgba(0,0,0,0.2) , 0 5px 10px rgba(0,0,0,0.247059) , 0 10px 10px rgba(0,0,0,0.2) , 0 20px 20px rgba(0,0,0,0.14902);";
                // The transitions in this and the following cases only have an effect if a
                // property changes on a live element; each reload replaces the whole page.
                otherCSS = " transition: all 300ms cubic-bezier(0.42, 0, 0.58, 1); ";
                break;

            case 3:
                textColor = Color.rgb(255, 255, 255);
                fontCSSString = " font: normal normal bold 80px/normal Helvetica, sans-serif; ";
                textShadowString =
                        " text-shadow: 1px 1px 0 #2ecc71 , -1px -1px 0 #2ecc71 , 1px -1px 0 #2ecc71 , -1px 1px 0 #2ecc71 ; ";
                otherCSS = " transition: text-shadow 500ms cubic-bezier(0.42, 0, 0.58, 1); ";
                break;

            case 4:
                textColor = Color.rgb(255, 255, 255);
                fontCSSString = " font: normal 48px/normal \"Warnes\", Helvetica, sans-serif; ";
                textShadowString =
                        " text-shadow: 0 0 10px rgba(255,255,255,1) , 0 0 20px rgba(255,255,255,1) , 0 0 30px rgba(255,255,255,1) , 0 0 40px #ff00de , 0 0 70px #ff00de , 0 0 80px #ff00de , 0 0 100px #ff00de ; ";
                // white-space: pre keeps the user's runs of spaces instead of collapsing them.
                otherCSS =
                        "  white-space: pre; transition: all 200ms cubic-bezier(0.42, 0, 0.58, 1); ";
                break;

            case 5:

                textColor = Color.rgb(200, 200, 200);
                fontCSSString = " font: normal 70px/1 \"Aladin\", Helvetica, sans-serif; ";
                textShadowString =
                        " text-shadow: 1px 1px 0 rgba(40,40,40,0.6) , -1px -1px 1px rgba(0,0,0,0.67) ; ";
                otherCSS = " text-transform: normal; text-overflow: clip; white-space: pre; ";
                break;

            case 6:

                // This relies on getColorRGBAString returning rgba(0,0,0,0) for transparent.
                textColor = Color.TRANSPARENT;
                fontCSSString = " font: normal 48px/normal \"Warnes\", Helvetica, sans-serif; ";
                textShadowString = "  ";
                // The gradient is clipped to the glyph shapes, and the text fill is transparent,
                // so the gradient shows through the letters.
                otherCSS =
                        " -webkit-background-clip: text; background-clip: text; color: transparent; background-image: radial-gradient(circle farthest-corner at top center, #ff0000 10%, rgb(255, 181, 0) 20%, rgb(245, 255, 0) 30%, rgb(100, 255, 0) 40%, rgb(0, 255, 201) 50%, rgb(0, 177, 255) 60%, #0000ff 70%, rgb(209, 0, 255) 80%, rgb(255, 0, 157) 90%); ";
                break;

            case 7:

                textColor = Color.rgb(32, 44, 45);
                fontCSSString = " font: normal 48px/normal \"Warnes\", Helvetica, sans-serif; ";
                textShadowString = " text-shadow: 0 1px 0 rgb(128,141,147) , -1px 0 0 rgb(205,210,213) , -1px 2px 0 rgb(128,141,147) , -2px 1px 0 rgb(205,210,213) , -2px 3px 0 rgb(128,141,147) , -3px 2px 0 rgb(205,210,213) , -3px 4px 0 rgb(128,141,147) , -4px 3px 0 rgb(205,210,213) , -4px 5px 0 rgb(128,141,147) , -5px 4px 0 rgb(205,210,213) , -5px 6px 0 rgb(128,141,147) , -6px 5px 0 rgb(205,210,213) , -6px 7px 0 rgb(128,141,147) , -7px 6px 0 rgb(205,210,213) , -7px 8px 0 rgb(128,141,147) , -8px 7px 0 rgb(205,210,213) ; ";
                otherCSS = "  ";
                break;

            case 8:

                textColor = Color.rgb(255, 255, 255);
                fontCSSString =
                        " font: Comic Sans MS; ";
                textShadowString = " text-shadow: 6px 0 6px #99f, 5px 5px 5px #66f, 0 6px 6px #33f; ";
                // The padding gives the skewed and scaled text room inside the div, and the stroke
                // outlines each glyph in blue.
                otherCSS = " padding: 100px; -webkit-transform: skew(60deg, -30deg) scaleY(0.66); -webkit-text-stroke: 2px #00f; ";
                break;

            case 9:

                textColor = Color.rgb(241, 235, 229);
                fontCSSString = " font: normal 48px/normal \"Warnes\", Helvetica, sans-serif; ";
                // Two shadows are stacked: a blurred one below the text and a sharp white one just
                // above it.
                textShadowString = " text-shadow: 0 13.36px 8.896px #c4b59d,0 -2px 1px #fff; ";
                otherCSS = "  ";
                break;
        }

    }

}
