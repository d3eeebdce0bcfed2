// Stand-in for the User Messaging Platform's UserMessagingPlatform: no consent service; the form
// is the stand-in ConsentForm's plain dialog.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Shows the form until it has been answered. After that the listener hears a null error at
     * once.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        // Only the stored flag decides; the SDK shows the form only if its fetched consent status
        // requires it.
        if (ConsentInformation.isAnswered(activity)) {
            if (listener != null) {
                listener.onConsentFormDismissed(null);
            }
            return;
        }
        new ConsentForm().show(activity, listener);
    }

    /**
     * Hands the success listener a form on the main thread, once the calls queued before it have
     * run. Loading never fails.
     */
    public static void loadConsentForm(Context context,
                                       final OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        // The SDK fetches the form remotely and may report failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                successListener.onConsentFormLoadSuccess(new ConsentForm());
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {

        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {

        void onConsentFormLoadFailure(FormError formError);
    }
}
