// Stand-in for the User Messaging Platform's ConsentForm: a plain dialog whose one button
// records that the form was answered and dismisses it.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class ConsentForm {

    ConsentForm() {
    }

    /**
     * The OK button dismisses the dialog and reports to the listener with a null error.
     */
    public void show(final Activity activity, final OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("This app shows ads.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any tap on OK counts as answered; the SDK records the user's actual
                        // choice in the form.
                        ConsentInformation.markAnswered(activity);
                        if (listener != null) {
                            listener.onConsentFormDismissed(null);
                        }
                    }
                })
                .show();
    }

    public interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError formError);
    }
}
