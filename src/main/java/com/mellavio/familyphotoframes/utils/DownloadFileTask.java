/*
 * Fetches each remote frame image into Picasso's cache on a background thread without displaying
 * it.
 */
package com.mellavio.familyphotoframes.utils;

import android.os.AsyncTask;

import com.mellavio.familyphotoframes.MyApplication;
import com.mellavio.familyphotoframes.MyConstants;
import com.squareup.picasso.Picasso;

/**
 * Fetches the frames that are not bundled into Picasso's cache, so that a picked remote frame
 * shows at once.
 */
public class DownloadFileTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        Picasso picasso = Picasso.with(MyApplication.getInstance());
        // Frame numbers below TOTAL_FRAME_IN_DRAWABLE are skipped; each later n is fetched from
        // FRAME_ADDRESS + n + ".png".
        for (int n = MyConstants.TOTAL_FRAME_IN_DRAWABLE; n < MyConstants.locations.length; n++) {
            picasso.load(MyConstants.FRAME_ADDRESS + n + ".png").fetch();
        }
        return null;
    }
}
