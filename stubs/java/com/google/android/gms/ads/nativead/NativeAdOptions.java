// Stand-in for Google Mobile Ads' NativeAdOptions (not served here); the stand-in ad has no media,
// so the options are accepted and not read.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public static final class Builder {
        public Builder setMediaAspectRatio(int ratio) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
