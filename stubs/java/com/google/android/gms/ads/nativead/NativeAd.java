// Stand-in for Google Mobile Ads' NativeAd (not served here): a loaded ad with a headline.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private String headline;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    /** Null once destroyed. */
    public String getHeadline() {
        return headline;
    }

    public void destroy() {
        headline = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
