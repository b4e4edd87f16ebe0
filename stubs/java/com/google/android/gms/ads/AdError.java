// Stand-in for Google Mobile Ads' AdError (not served here); the stand-in loads never fail.
package com.google.android.gms.ads;

/**
 * Empty here; the real AdError carries a code, message and domain.
 */
public class AdError {
}
