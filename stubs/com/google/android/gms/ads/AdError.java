// Stand-in for the Google Mobile Ads SDK's AdError: the stand-in's ads never fail to show.
package com.google.android.gms.ads;

/**
 * The SDK's AdError has a code, a message and a domain; this class has none of them.
 */
public class AdError {
}
