// Part of the Google Mobile Ads stand-in (not served here): hands ad results to the main looper
// and plays a full-screen ad's events in order.
package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;

public final class AdDispatch {
    private AdDispatch() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Shown, impression, reward (when given), then dismissed in a later turn, as a user closes the ad. */
    public static void show(FullScreenContentCallback callback, Runnable reward) {
        post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (reward != null) {
                reward.run();
            }
            if (callback != null) {
                post(callback::onAdDismissedFullScreenContent);
            }
        });
    }
}
