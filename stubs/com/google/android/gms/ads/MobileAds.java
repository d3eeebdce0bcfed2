// Stand-in for the Google Mobile Ads SDK's MobileAds: no network, nothing is initialised.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /**
     * The listener hears on the main thread, once the calls queued before it have run, that
     * initialisation is complete.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        // A null listener means nothing happens here; the SDK still starts initialising.
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    /**
     * Nothing is configured: the stand-in serves no ads to configure.
     */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
