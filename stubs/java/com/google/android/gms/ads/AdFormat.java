// Stand-in for Google Mobile Ads' AdFormat (not served here).
package com.google.android.gms.ads;

public enum AdFormat {
    BANNER, INTERSTITIAL, REWARDED, REWARDED_INTERSTITIAL, NATIVE
}
