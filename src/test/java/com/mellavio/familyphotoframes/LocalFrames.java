/*
 * Lets tests run frame downloads offline: install swaps Picasso's shared instance for one built on
 * this downloader, every requested address is recorded in requested, and each answer is the same
 * 30 x 40 blue bitmap. await then pumps the main looper until a test condition holds.
 */
package com.mellavio.familyphotoframes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The frames server's part: Picasso gets a downloader that serves a local blue image for any address. */
public class LocalFrames implements Downloader {
    /**
     * A copy-on-write list, since Picasso calls load from its own threads while the test reads the
     * list.
     */
    public final List<String> requested = new CopyOnWriteArrayList<>();

    public static LocalFrames install(Context context) throws Exception {
        LocalFrames frames = new LocalFrames();
        // Setting the private static field by reflection makes later Picasso.with calls return
        // this instance; code that already holds the earlier instance keeps it.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(context).downloader(frames).build());
        return frames;
    }

    /** Runs the main looper until the condition holds, while Picasso's threads work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each advancing the looper 50 ms and sleeping 10 ms so background
        // threads can post their results; if the condition still fails, the assertion below fails
        // the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public Response load(Uri uri, int networkPolicy) {
        requested.add(uri.toString());
        Bitmap frame = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        return new Response(frame, false, 0);
    }

    @Override
    public void shutdown() {
    }
}
