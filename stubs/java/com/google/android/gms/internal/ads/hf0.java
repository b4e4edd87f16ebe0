// Part of the Google Mobile Ads stand-in (not served here): the loader behind
// app.ads.RewardedAdLoader.load. A load always succeeds; its response id names the ad format and
// a fresh id, and it reaches the callback on the main looper.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdFormat;

import java.util.UUID;

import app.ads.LoadCallback;
import app.ads.RewardedAdLoader;

public class hf0 {
    private final AdFormat format;

    public hf0(Context context, AdFormat format, Bundle requestData) {
        this.format = format;
    }

    public void b(LoadCallback callback) {
        String responseId = format.name().toLowerCase() + "-" + UUID.randomUUID();
        AdDispatch.post(() -> callback.onLoaded(new RewardedAdLoader(new qx(responseId))));
    }
}
