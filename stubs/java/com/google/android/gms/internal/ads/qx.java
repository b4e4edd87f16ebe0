// Part of the Google Mobile Ads stand-in (not served here): the loaded result that
// app.ads.RewardedAdLoader wraps; a() is its response id.
package com.google.android.gms.internal.ads;

public class qx {
    private final String responseId;

    public qx(String responseId) {
        this.responseId = responseId;
    }

    public String a() {
        return responseId;
    }
}
