/*
 * Decides on each launch whether to show a rating prompt, keeping its state in the default
 * SharedPreferences. app_launched, called once per launch, adds one to the stored count, records
 * the first-seen time once, and shows the dialog only when both thresholds are met. The rate and
 * no-thanks buttons set a flag that makes every later call return at once, while remind-me-later
 * stores nothing, so the next launch that still meets both thresholds asks again.
 */
package com.mellavio.familyphotoframes.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.mellavio.familyphotoframes.MyConstants;
import com.mellavio.familyphotoframes.R;

/**
 * Counts launches and, after LAUNCHES_UNTIL_PROMPT launches and DAYS_UNTIL_PROMPT days since the
 * first, asks the user to rate the app.
 */
public class AppRater {
    private static final String LAUNCH_COUNT_KEY = "APP_RATER_LAUNCH_COUNT";
    private static final String FIRST_LAUNCH_KEY = "APP_RATER_FIRST_LAUNCH";
    private static final String DONT_SHOW_AGAIN_KEY = "APP_RATER_DONT_SHOW_AGAIN";

    public static void app_launched(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(DONT_SHOW_AGAIN_KEY, false)) {
            return;
        }
        long launchCount = prefs.getLong(LAUNCH_COUNT_KEY, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH_KEY, 0);
        // A stored 0 means no launch has been recorded yet, so the current time becomes the start
        // of the waiting period and stays fixed from then on.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong(LAUNCH_COUNT_KEY, launchCount).putLong(FIRST_LAUNCH_KEY, firstLaunch).apply();

        // The 24L makes the whole product a long, so the millisecond count does not wrap as an int
        // would; 3 days, for example, is 259,200,000 ms.
        long daysInMillis = MyConstants.DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000;
        if (launchCount >= MyConstants.LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + daysInMillis) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN_KEY, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.remind_me_later, null)
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN_KEY, true).apply();
                    }
                })
                .show();
    }
}
