// Stand-in for Google Mobile Ads' MobileAds (not served here): initialization reports at once, no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.internal.ads.AdDispatch;

public class MobileAds {
    private static float appVolume = 1f;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdDispatch.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static void setAppVolume(float volume) {
        // Only stored here; the real MobileAds applies it to ad audio.
        appVolume = volume;
    }
}
