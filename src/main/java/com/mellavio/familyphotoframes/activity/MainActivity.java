/*
 * Builds a framed photo composition on one screen and exports it as an image. The photo passed in
 * the launching intent is decoded, rotated and placed as the bottom layer of imageLayout. It is
 * scaled into the screen slot that MyConstants.locations gives for the current frame. Toolbar
 * buttons open the frame picker, the gallery, the text editor and a sticker strip; their results
 * are added as further layers in onActivityResult, keyed by request code. Save, share and set-as
 * all read imageLayout's drawing cache and write that bitmap to storage or MediaStore. Ad consent
 * is requested in onCreate, the Mobile Ads SDK is initialised once consent allows ads, and each
 * onResume may load or show an interstitial.
 */
package com.mellavio.familyphotoframes.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mellavio.familyphotoframes.MyApplication;
import com.mellavio.familyphotoframes.MyConstants;
import com.mellavio.familyphotoframes.R;
import com.mellavio.familyphotoframes.utils.ImageRotator;
import com.mellavio.familyphotoframes.utils.MyBounceInterpolator;
import com.mellavio.familyphotoframes.utils.MyRelativeLayout;
import com.mellavio.familyphotoframes.utils.MyTools;
import com.mellavio.familyphotoframes.utils.MyZoomableRotatableImageView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity whose imageLayout children are the layers of the picture; each result, sticker tap or
 * text returned from TextActivity adds one more layer on top.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Holds every photo layer: the main photo at index 0 and later layers appended above it in the
     * order they were added. Its drawing cache is the bitmap that save, share and set-as export.
     */
    private MyRelativeLayout imageLayout;
    /**
     * Stays null until the stickers button is first pressed, when createStickersToolbar looks it
     * up and fills it.
     */
    private HorizontalScrollView stickersScrollView = null;
    private ScrollView rightToolbar;
    private LinearLayout framesButtonLayout, photosButtonLayout, stickersButtonLayout, onOffButtonLayout,
            textButtonLayout, saveButtonLayout, shareButtonLayout, consentFormLayout, setasButtonLayout,
            privacyPolicyLayout;
    private ImageView frameImageView;
    private MyZoomableRotatableImageView myZoomableRotatableImageView;
    private LinearLayout stickersLinearLayout;
    /**
     * Pixel value passed straight to setMargins on both the left and right of each sticker thumb.
     */
    private final int stickerThumbHorizontalMargin = 8;
    public static MainActivity mainActivity;
    /**
     * Width and height passed to MyTools.decodeSampledBitmapFromUri for the main photo; added
     * gallery photos use the smaller 256 pair below.
     */
    private static final int minWidthQuality = 512;
    private static final int minHeightQuality = 512;
    public static int minWidthQualityForSecondaryImage = 256;
    public static int minHeightQualityForSecondaryImage = 256;

    public static synchronized AppCompatActivity getInstance() {
        return mainActivity;
    }
    /**
     * Only restored from the saved-state bundle in onCreate and written back in
     * onSaveInstanceState, so the path survives activity recreation.
     */
    private File savedImageFile = null;
    Animation leftAnim;
    Animation topAnim;
    Animation bottomAnim;
    Animation bottomAnimation;
    Animation hyperspaceOutAnimation;
    Animation animTranslate;
    Animation animAlpha;
    Animation animBounce;
    Animation animRotate;
    Animation animShrinkToMiddle;
    Animation animGrowFromMiddle;
    /**
     * Holds a loaded interstitial until it is shown, dismissed or fails to show. Null means no ad
     * is ready, and showInterstitialIfNecessary then starts a new load.
     */
    private InterstitialAd mInterstitialAd;
    private TextView privacyTextView;

    private static final String SAVED_IMAGE_FILE_KEY = "SAVED_IMAGE_FILE_KEY";


    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * Guards MobileAds.initialize, because both the consent-form callback and the direct check at
     * the end of onCreate can reach initializeMobileAdsSdk. It also gates interstitial loading.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    /**
     * Loads asynchronously. mInterstitialAd is set only in onAdLoaded, so a caller that checks it
     * right after this call still sees null.
     */
    public void createAndLoadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;

                // Every outcome of showing clears the field, so an ad is used once and the next
                // showInterstitialIfNecessary call requests a fresh one.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        mInterstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves no ad; the next showInterstitialIfNecessary call retries
                // the load if the SDK is initialised.
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Static, so the count survives activity recreation within the same process.
     */
    public static int counterForInterstitial  =   1;
    public final int interstitialShouldShowAfterCount = 3;
    /**
     * Logic to show interstitial
     */
    public void showInterstitialIfNecessary() {

        // The counter starts at 1, so once an ad is loaded the third call shows it. Showing resets
        // the counter to 0 and returns before the increment, so the next showing comes on the
        // fourth call after. While no ad is held, every call after the ads SDK was initialised
        // (which waits for consent) starts a new load and the counter keeps climbing past 3, so
        // the ad shows on the first call after a load completes.
        if(counterForInterstitial >= interstitialShouldShowAfterCount && mInterstitialAd != null) {
            mInterstitialAd.show(this);
            counterForInterstitial = 0;
            return;
        } else if(mInterstitialAd == null && isMobileAdsInitializeCalled.get()){
            createAndLoadInterstitial();
        }

        counterForInterstitial++;
    }

    public static boolean isAdReadyForUse = false;

    @Override
    public void onResume(){
        super.onResume();
        // Each resume counts one step toward the interstitial. On first launch this runs right
        // after onCreate, usually before consent has let the SDK initialise, so then it only
        // raises the counter.
        showInterstitialIfNecessary();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Stores the frame currentFrame() reports under SELECTED_FRAME_KEY, the same key
        // onActivityResult writes when the user picks a new frame.
        int  currentFrame = MyApplication.getInstance().currentFrame();

        MyApplication.getInstance().sharedPreferences.
                edit().
                putInt(MyConstants.SELECTED_FRAME_KEY, currentFrame).
                apply();


        imageLayout = findViewById(R.id.imageLayout);
        frameImageView = findViewById(R.id.frameImageView);

        topAnim = AnimationUtils.loadAnimation(this, R.anim.top_animation);
        bottomAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_animation);
        leftAnim = AnimationUtils.loadAnimation(this, R.anim.left_animation);
        rightToolbar = findViewById(R.id.rightToolbar);



        // A nonzero ID means the frame is a bundled drawable. Zero falls back to fetching
        // FRAME_ADDRESS plus the frame number plus ".png" with Picasso, which fills frameImageView
        // asynchronously.
        int frameResourceID = MyApplication.getInstance().currentFrameResourceID();
        if(frameResourceID!= 0){
            frameImageView.setImageDrawable(ContextCompat.getDrawable(this,
                    frameResourceID));
        } else {
            String imageURL = MyConstants.FRAME_ADDRESS + currentFrame + ".png";
            Picasso.with(MyApplication.getInstance()).
                    load(imageURL).
                    into(frameImageView);
        }


        // Amplitude and frequency for the bounce interpolator applied to animBounce, the animation
        // the frames, photos, privacy and consent buttons play.
        final double amplitude = 0.2;
        final double frequency = 20;
        MyBounceInterpolator interpolator = new MyBounceInterpolator(amplitude, frequency);

        animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
        animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        animBounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animBounce.setInterpolator(interpolator);
        animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        animShrinkToMiddle = AnimationUtils.loadAnimation(this, R.anim.shrink_to_middle);
        animGrowFromMiddle = AnimationUtils.loadAnimation(this, R.anim.grow_from_middle);
        bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_animation);
        hyperspaceOutAnimation = AnimationUtils.loadAnimation(this, R.anim.hyperspace_out);



        initToolbar();

        Intent intent = getIntent();
        // Both extras are read without a check, so the launching intent must carry them. The URI
        // is the photo to frame, and the camera flag is passed on to ImageRotator.getRotation.
        Uri imageURI = intent.getExtras().getParcelable(MyConstants.SELECTED_IMAGE_URI_KEY);
        boolean isImageSelectedFromCamera = intent.getExtras().getBoolean(MyConstants.SELECTED_IMAGE_FROM_CAMERA_KEY);

        // The main photo is built with false; every layer added later (gallery photo, text,
        // sticker) is built with true.
        myZoomableRotatableImageView = new MyZoomableRotatableImageView(this, false);

        Bitmap bitmap = null;
        try {
            // Decode first, then rotate by the angle ImageRotator reports. An IOException finishes
            // the activity and returns, so nothing is added to imageLayout without a photo.
            bitmap = MyTools.decodeSampledBitmapFromUri(MyApplication.getInstance(), imageURI, minWidthQuality, minHeightQuality);
            int rotation = ImageRotator.getRotation(MyApplication.getInstance(), imageURI, isImageSelectedFromCamera);
            bitmap = ImageRotator.rotate(bitmap, rotation);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }

        myZoomableRotatableImageView.setImageBitmap(bitmap);
        // Index 0 keeps the main photo beneath any layers added later, which addView appends on
        // top.
        imageLayout.addView(myZoomableRotatableImageView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Must follow setImageBitmap, because the placement reads the drawable's intrinsic size.
        translateToProperLocationWithScale();

        // A null bundle means a fresh start; a bundle without the key leaves savedImageFile null.
        if(savedInstanceState != null) {
            String imagePath = savedInstanceState.getString(SAVED_IMAGE_FILE_KEY);
            if(imagePath != null) {
                savedImageFile = new File(imagePath);
            }
        }

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Runs asynchronously. On success the form is shown only if required, then ads are
        // initialised when canRequestAds allows. Errors in either step are only logged.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this,
                        formError -> {
                            if (formError != null) {
                                // Consent gathering failed.
                                Log.w("ContentValues", String.format("%s: %s",
                                        formError.getErrorCode(),
                                        formError.getMessage()));
                            }

                            // Consent has been gathered.
                            if (consentInformation.canRequestAds()) {
                                initializeMobileAdsSdk();
                            }
                        }
                ),
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("ContentValues", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });


        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so the first caller sees false and initialises the
        // SDK; every later caller sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this);
    }

     /**
      * Needs consentForm already set by a successful loadForm. Dismissing the form calls loadForm,
      * which shows the form again whenever one is available.
      */
     public void presentForm() {
        consentForm.show(MainActivity.this,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        // Handle dismissal by reloading form.
                        loadForm();
                    }
                });
     }

    /**
     * Stores the loaded form for presentForm and shows it at once when isConsentFormAvailable is
     * true. Dismissal and load failure are both ignored. Each tap of the consent button calls this
     * again.
     */
    public void loadForm() {
        // Loads a consent form. Must be called on the main thread.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        MainActivity.this.consentForm = consentForm;

                        if(consentInformation.isConsentFormAvailable()) {
                            consentForm.show(MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {

                                        }
                                    });
                        }

                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // The key is written only when a file exists; onCreate treats a missing key as no saved
        // file.
        if (savedImageFile != null) {
            state.putString(SAVED_IMAGE_FILE_KEY, savedImageFile.getAbsolutePath());
        }
        super.onSaveInstanceState(state);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Frame result: persist the choice, swap the frame image, then place the main photo again
        // for the new frame's slot.
        if(requestCode == MyConstants.FRAME_PICKER_REQUEST_CODE){
            if(resultCode == RESULT_OK) {//frame selected
                // A missing extra gives frame 0, which is then stored like any other choice.
                int selectedFrame = intent.getIntExtra(MyConstants.FRAME_NUMBER_KEY, 0);
                MyApplication.getInstance().sharedPreferences.edit().putInt(MyConstants.SELECTED_FRAME_KEY, selectedFrame).apply();

                int frameResourceID = MyApplication.getInstance().currentFrameResourceID();
                if(frameResourceID!= 0){
                    frameImageView.setImageDrawable(ContextCompat.getDrawable(this,
                            frameResourceID));
                    // Placement depends on the current frame's location, so the main photo is
                    // moved after the new frame is set.
                    translateToProperLocationWithScale();
                }
                else {
                    String imageURL = MyConstants.FRAME_ADDRESS + selectedFrame + ".png";
                    Picasso.with(MyApplication.getInstance()).
                            load(imageURL).
                            into(frameImageView);

                    // The same re-placement as the drawable branch; it does not wait for Picasso
                    // to finish loading the frame.
                    translateToProperLocationWithScale();
                }
            }
        }
        else if(requestCode == MyConstants.REQUEST_GALLERY){
            if(resultCode == RESULT_OK) {
                // The picked photo is decoded with the 256 targets and rotated with the camera
                // flag false.
                Uri imageUri = intent.getData();
                MyZoomableRotatableImageView secondaryImageView = new MyZoomableRotatableImageView(this, true);
                secondaryImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                Bitmap bitmap = null;
                try {
                    bitmap = MyTools.decodeSampledBitmapFromUri(this, imageUri, minWidthQualityForSecondaryImage, minHeightQualityForSecondaryImage);
                    int rotation = ImageRotator.getRotation(this, imageUri, false);
                    bitmap = ImageRotator.rotate(bitmap, rotation);
                } catch (IOException e) {
                    e.printStackTrace();
                    // If decoding fails, the new layer is dropped without a message and nothing is
                    // added.
                    return;
                }

                secondaryImageView.setImageBitmap(bitmap);
                // Added without an index, so the photo goes on top of all existing layers.
                imageLayout.addView(secondaryImageView);
            }
        }
        else if(requestCode == MyConstants.REQUEST_TEXT){
            if(resultCode == RESULT_OK) {
                MyZoomableRotatableImageView secondaryImageView = new MyZoomableRotatableImageView(this, true);
                secondaryImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // TextActivity returns its rendered text as encoded bitmap bytes under
                // TEXT_BITMAP_KEY; they are decoded here into a new top layer.
                byte[] byteArray = intent.getByteArrayExtra(MyConstants.TEXT_BITMAP_KEY);
                secondaryImageView.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));

                imageLayout.addView(secondaryImageView);
            }
        }
    }

    /**
     * Wires every toolbar button. Each button gets MyTools.buttonTouchListener for touch feedback
     * and its own click action.
     */
    public void initToolbar() {
        framesButtonLayout = findViewById(R.id.framesButtonLayout);
        framesButtonLayout.setOnTouchListener(MyTools.buttonTouchListener);
        framesButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animBounce);
                showFramePicker();
            }
        });

        photosButtonLayout = findViewById(R.id.photosButtonLayout);
        photosButtonLayout.setOnTouchListener(MyTools.buttonTouchListener);
        photosButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animBounce);

                // Opens the document picker with the MediaStore images URI as data; the picked URI
                // comes back under REQUEST_GALLERY.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, MyConstants.REQUEST_GALLERY);
            }
        });


        stickersButtonLayout = findViewById(R.id.stickersButtonLayout);
        stickersButtonLayout.setOnTouchListener(MyTools.buttonTouchListener);
        stickersButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animRotate);
                showHideStickers();
            }
        });


        onOffButtonLayout = findViewById(R.id.onOffButtonLayout);
        onOffButtonLayout.setOnTouchListener(MyTools.buttonTouchListener);
        onOffButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animRotate);
                rightToolbarVisibility();
            }
        });



        textButtonLayout = findViewById(R.id.textButtonLayout);
        textButtonLayout.setOnTouchListener(MyTools.buttonTouchListener);
        textButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animAlpha);
                Intent intent = new Intent(MainActivity.this, TextActivity.class);
                startActivityForResult(intent, MyConstants.REQUEST_TEXT);
            }
        });

        saveButtonLayout = findViewById(R.id.saveButtonLayout);
        saveButtonLayout.setOnTouchListener(MyTools.buttonTouchListener);
        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animRotate);

                // The cache is built at once, and saveImageLayout runs 100 ms later on this
                // thread's looper. saveImageLayout rebuilds the cache itself if it is missing by
                // then.
                Handler handler = new Handler();
                imageLayout.buildDrawingCache(true);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        saveImageLayout();
                    }
                }, 100);
            }
        });

        shareButtonLayout = findViewById(R.id.shareButtonLayout);
        shareButtonLayout.setOnTouchListener(MyTools.buttonTouchListener);
        shareButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setAnimation(animAlpha);
                imageLayout.buildDrawingCache(true);

                // getCurrentImageUri reads the cache built just above. Null means no bitmap was
                // available, so an error toast is shown and nothing is shared.
                Uri imageUri = getCurrentImageUri();
                if (imageUri == null) {
                    Toast.makeText(MainActivity.this, getString(R.string.error_Saving_Image), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(intent, getString(R.string.share_image_using)));

                // Released after the chooser starts; the image already written to MediaStore stays
                // there.
                imageLayout.destroyDrawingCache();
            }
        });

        setasButtonLayout = findViewById(R.id.setasButtonLayout);
        setasButtonLayout.setOnTouchListener(MyTools.buttonTouchListener);
        setasButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setAnimation(animAlpha);

                imageLayout.buildDrawingCache(true);

                // The cache was built just above. A null cache means there is nothing to export,
                // so the button shows the error toast and stops.
                Bitmap drawingCache = imageLayout.getDrawingCache(true);
                if (drawingCache == null) {
                    Toast.makeText(MainActivity.this, getString(R.string.error_Saving_Image), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The mutable RGB_565 copy drops alpha and uses 2 bytes per pixel instead of the 4
                // of ARGB_8888.
                Bitmap bm = drawingCache.copy(Bitmap.Config.RGB_565, true);

                // insertImage writes the bitmap as a new MediaStore entry and returns its URI as a
                // string. ACTION_ATTACH_DATA then lets the chosen app use that image.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bm, getString(R.string.app_name), getString(R.string.beautiful_Frames));
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(Uri.parse(path), "image/*");
                intent.putExtra("jpg", "image/*");
                startActivity(Intent.createChooser(intent, getString(R.string.set_Image_As)));

                imageLayout.destroyDrawingCache();
            }
        });


        privacyPolicyLayout = findViewById(R.id.privacypolicyLayout);
        privacyPolicyLayout.setOnTouchListener(MyTools.buttonTouchListener);
        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animBounce);
                showPrivacyPolicy();
            }
        });


        consentFormLayout = findViewById(R.id.consentFormLayout);
        consentFormLayout.setOnTouchListener(MyTools.buttonTouchListener);
        consentFormLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animBounce);
                // Loads the consent form anew on every tap; loadForm shows it only when one is
                // available.
                loadForm();
            }
        });
    }


    /**
     * Writes the current composition into MediaStore and returns its URI, or null when the
     * drawing cache cannot be built. The cache must already be built, as the share button does
     * first.
     */
    public Uri getCurrentImageUri() {
        // Called by the share button after it builds the cache. A null cache returns null before
        // anything is written.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap drawingCache = imageLayout.getDrawingCache(true);
        if (drawingCache == null) {
            return null;
        }
        // Exported in RGB_565 like set-as, so any transparency in the layers becomes opaque in the
        // saved entry.
        Bitmap bm = drawingCache.copy(Bitmap.Config.RGB_565, true);

        bm.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
        // Each call inserts a new MediaStore entry, so sharing twice stores two images.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bm, getString(R.string.app_name), getString(R.string.beautiful_Frames));
        return Uri.parse(path);
    }

    /**
     * Builds the sticker strip on first use. Showing it plays the slide-in animation; hiding it is
     * immediate.
     */
    private void showHideStickers(){
        if(stickersScrollView == null){
            createStickersToolbar();
        }

        if(stickersScrollView.getVisibility() == View.GONE) {
            stickersScrollView.startAnimation(bottomAnim);
            stickersScrollView.setVisibility(View.VISIBLE);
        } else {
            stickersScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one thumbnail per index from 0 to TOTAL_STICKERS minus 1. The index is stored as the
     * view's tag so the click handler can find the full sticker.
     */
    private void createStickersToolbar(){
        stickersScrollView = findViewById(R.id.stickersScrollView);
        stickersLinearLayout = findViewById(R.id.stickersLinearLayout);

        for (int i = 0; i < MyConstants.TOTAL_STICKERS; ++i) {
            ImageView imageView = new ImageView(this);
            imageView.setTag(i);

            // Dimension in pixels, used for both width and height, so each thumb is square.
            int wh = (int) getResources().getDimension(R.dimen.stickButtonWH);
            LinearLayout.LayoutParams stickerThumbLayoutParams = new LinearLayout.LayoutParams(wh, wh);
            stickerThumbLayoutParams.setMargins(stickerThumbHorizontalMargin, 2, stickerThumbHorizontalMargin, 2);
            imageView.setLayoutParams(stickerThumbLayoutParams);

            int sticker = MyApplication.getInstance().stickerThumbResourceID(i);
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), sticker));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setClickable(true);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scrolls so the tapped thumb's left edge lands mid-strip. For example, a
                    // thumb at x = 900 in a 600-pixel-wide strip scrolls to 600, leaving it at
                    // 300, the centre.
                    stickersScrollView.smoothScrollTo((int) view.getX() - stickersScrollView.getWidth() / 2, (int) view.getY());
                    int selectedSticker = (Integer) view.getTag();
                    MyZoomableRotatableImageView secondaryImageView = new MyZoomableRotatableImageView(MainActivity.this, true);
                    secondaryImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // The layer uses stickerResourceID, a separate resource from the thumbnail's
                    // stickerThumbResourceID.
                    secondaryImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), MyApplication.getInstance().stickerResourceID(selectedSticker)));
                    imageLayout.addView(secondaryImageView);
                    secondaryImageView.startAnimation(bottomAnim);
                }
            });
            stickersLinearLayout.addView(imageView);
        }
    }



    /**
     * The chosen frame comes back in onActivityResult under FRAME_PICKER_REQUEST_CODE.
     */
    private void showFramePicker(){
        Intent intent = new Intent(MainActivity.this, FramesPickerActivity.class);
        startActivityForResult(intent, MyConstants.FRAME_PICKER_REQUEST_CODE);
    }

    /**
     * Uses the existing cache, or destroys and rebuilds it once when it is missing. If it is still
     * null, a toast is shown and the method returns. The file name is "JPEG_" plus a
     * yyyyMMdd_HHmmss timestamp plus "_". Any exception becomes the error toast.
     */
    public void saveImageLayout(){
        try {
            Bitmap viewCache = imageLayout.getDrawingCache(true);
            if(viewCache == null){
                imageLayout.destroyDrawingCache();
                imageLayout.buildDrawingCache(true);
                viewCache = imageLayout.getDrawingCache(true);
                if(viewCache == null) {
                    Toast.makeText(this, "Unable to create bitmap from the layout: sorry", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            MyTools.saveImage(MainActivity.this, viewCache, getString(R.string.app_name), imageFileName);
            Toast.makeText(MainActivity.this, getString(R.string.image_Saved_to_Gallery), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, getString(R.string.error_Saving_Image), Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on every path, including the early return, so the cache always exists again
            // after a save attempt.
            imageLayout.destroyDrawingCache();
            imageLayout.buildDrawingCache(true);
        }
    }



    /**
     * Splits the screen width minus the toolbar into 3 columns and the height into 2 rows. The
     * photo is fit into a box one column plus dx wide and one row plus dy high, then shifted
     * toward its slot. For example, with width 1080, toolbar 180 and height 1920: columnWidth 300,
     * rowHeight 960, dx 200, dy 480, so the box is 500 by 1440. Slot 4 (column 1, row 1) gives tx
     * 200 and ty 480. That centres the box horizontally, at 450 of 900, and bottom-aligns it,
     * since 480 plus 1440 is 1920.
     */
    public void translateToProperLocationWithScale() {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int toolBarWidth = (int) getResources().getDimension(R.dimen.toolbarWidth);
        int screenWidth = displaymetrics.widthPixels;
        int screenWidthMinusToolbarWidth = screenWidth - toolBarWidth;

        // Integer division, so any remainder pixels are dropped from the column width and row
        // height.
        int columnWidth = screenWidthMinusToolbarWidth/3;
        int rowHeight = displaymetrics.heightPixels/2;

        int currentFrame = MyApplication.getInstance().currentFrame();
        // The slot index is read directly by frame number and decoded as column = slot % 3 and row
        // = slot / 3. Slots 0 to 5 cover the 3-by-2 grid.
        int locationOfFrame = MyConstants.locations[currentFrame];

        int column = locationOfFrame % 3;
        int row = locationOfFrame /3;


        float dx = columnWidth/1.5f, dy = rowHeight/2.0f;


        Matrix matrix = new Matrix();

        // The drawable must already be set, which onCreate ensures by calling this only after
        // setImageBitmap.
        Drawable drawable = myZoomableRotatableImageView.getDrawable();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        // CENTER scales uniformly so the whole photo fits the box and centres it, keeping the
        // aspect ratio.
        matrix.setRectToRect(new RectF(0f, 0f, intrinsicWidth, intrinsicHeight),
                new RectF(0, 0, columnWidth+dx, rowHeight+dy), Matrix.ScaleToFit.CENTER);


        float tx = column * columnWidth;
        float ty = row * rowHeight;

        // Column 0 is pinned to the left edge. Column 2 shifts left by dx so the box's right edge
        // meets the toolbar: 600 minus 200 plus 500 equals 900 in the example. Column 1 shifts by
        // half of dx to stay centred.
        if(column == 2) {
            tx = tx - dx;
        }
        else if(column == 0)
            tx = 0f;
        else tx = tx - dx/2f;

        // Row 0 is pinned to the top. Row 1 shifts up by dy so the box ends at the screen bottom.
        // Any higher row shifts by half of dy.
        if(row == 1)
            ty = ty - dy;
        else if(row == 0)
            ty = 0f;
        else ty = ty - dy/2;

        matrix.postTranslate(tx, ty);
        // The matrix goes to the view as its starting transform. It is recomputed whenever the
        // frame changes.
        myZoomableRotatableImageView.setStartingMatrix(matrix);
    }


    /**
     * Toggles the right toolbar. Hiding sets GONE before starting the hyperspace-out animation;
     * showing makes it visible and then slides it in.
     */
    public void rightToolbarVisibility() {
        if(rightToolbar.getVisibility()==View.VISIBLE) {
            rightToolbar.setVisibility(View.GONE);
            rightToolbar.startAnimation(hyperspaceOutAnimation);
        }
        else {
            rightToolbar.setVisibility(View.VISIBLE);
            rightToolbar.startAnimation(bottomAnimation);
        }
    }


    /**
     * Shows the privacy text as HTML in a WebView inside a dialog with a close button.
     */
    public void showPrivacyPolicy() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
        alertDialog.setTitle(getString(R.string.privcy_policy));

        WebView wv = new WebView(this);

        String a = getString(R.string.privacy_a);
        String b = getString(R.string.privacy_b);
        String c = getString(R.string.privacy_c);
        // d opens a paragraph that f closes, so d, e and f share one paragraph. a, b and c go in
        // with no tags added, and g to l are each wrapped in their own paragraph.
        String d = "<p>" + getString(R.string.privacy_d);
        String e = getString(R.string.privacy_e);
        String f = getString(R.string.privacy_f) + "</p>";
        String g = "<p>" + getString(R.string.privacy_g) + "</p>";
        String h = "<p>" + getString(R.string.privacy_h) + "</p>";
        String i = "<p>" + getString(R.string.privacy_i) + "</p>";
        String j = "<p>" + getString(R.string.privacy_j) + "</p>";
        String k = "<p>" + getString(R.string.privacy_k) + "</p>";
        String l = "<p>" + getString(R.string.privacy_l) + "</p>";

        // The parts are joined in the order a to i, then l, then j and k.
        String dataStr = a + b + c + d + e + f + g + h + i + l +j + k;

        // The joined resources are rendered as HTML, so any markup inside the string resources is
        // interpreted.
        wv.loadData(dataStr, "text/html", "utf-8");

        alertDialog.setView(wv);

        alertDialog.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }
}
