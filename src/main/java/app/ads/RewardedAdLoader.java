/*
 * Wraps a delegate given at construction and reads a response id from it. The static load method
 * does not create a loader itself: it builds a new helper from the context, the format and the
 * request data, then hands it the callback.
 */
package app.ads;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.internal.ads.hf0;
import com.google.android.gms.internal.ads.qx;

public class RewardedAdLoader {
    private final qx delegate;

    public RewardedAdLoader(qx loader) {
        this.delegate = loader;
    }

    /**
     * A null request is passed on as null request data rather than being converted.
     */
    public static void load(@RecentlyNonNull Context context, @RecentlyNonNull AdFormat format, AdRequest request, @RecentlyNonNull LoadCallback loadCallback) {
        new hf0(
            context, format, request == null ? null : request.toRequestData()
        ).b(loadCallback);
    }

    @RecentlyNonNull
    public String getResponseId() {
        // Each call asks the delegate again; nothing is cached here.
        return delegate.a();
    }
}
