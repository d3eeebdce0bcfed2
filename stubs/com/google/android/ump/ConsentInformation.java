// Stand-in for the User Messaging Platform's ConsentInformation: no consent service. The update
// always succeeds, a form is always available, and ads may be requested once the form has been
// answered (a flag kept in the app's default SharedPreferences).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public final class ConsentInformation {

    static final String CONSENT_ANSWERED_KEY = "consent_answered";

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Calls the success listener on the main thread, once the calls queued before it have run.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // Always succeeds and ignores the failure listener; the SDK asks a server and may fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                successListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    public boolean canRequestAds() {
        // False until the stub form is answered, even where the SDK would return true because
        // consent is not required.
        return isAnswered(context);
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    static boolean isAnswered(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(CONSENT_ANSWERED_KEY, false);
    }

    static void markAnswered(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(CONSENT_ANSWERED_KEY, true)
                .apply();
    }

    public interface OnConsentInfoUpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {

        void onConsentInfoUpdateFailure(FormError formError);
    }
}
