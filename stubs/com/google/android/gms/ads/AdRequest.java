// Stand-in for the Google Mobile Ads SDK's AdRequest: carries nothing, since no ad is requested.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
