// Stand-in for Google Mobile Ads' LoadAdError (not served here); the stand-in loads never fail.
package com.google.android.gms.ads;

/**
 * Empty here; the real LoadAdError also gives response info.
 */
public class LoadAdError extends AdError {
}
