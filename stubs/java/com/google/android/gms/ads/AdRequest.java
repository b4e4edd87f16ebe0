// Stand-in for Google Mobile Ads' AdRequest (not served here): a request with no targeting.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private final Bundle extras = new Bundle();

    /** The request as the loader reads it. */
    public Bundle toRequestData() {
        return new Bundle(extras);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
