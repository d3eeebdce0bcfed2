// Stand-in for the Google Mobile Ads SDK's AdView: no network, no real ad; after loadAd it is a
// plain grey placeholder of its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The stand-in serves no ads, so the unit id is not kept.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Shows the placeholder: a grey background at least as large as the AdSize, in pixels.
     */
    public void loadAd(AdRequest adRequest) {
        // The SDK throws if the ad size or unit id is unset, but this never throws.
        setBackgroundColor(Color.LTGRAY);
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth(Math.round(adSize.getWidth() * density));
            setMinimumHeight(Math.round(adSize.getHeight() * density));
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
