package sdk;

import android.content.Context;

import cn.velratix.live.video.wallpapers.MyApplication;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ad SDK at application start; its completion goes to MyApplication.onAdEvent.
 */
public class SdkInitializer {

    public static void init(Context context) {
        // The listener runs when initialization finishes, not when initialize returns.
        MobileAds.initialize(context, MyApplication::onAdEvent);
    }
}
