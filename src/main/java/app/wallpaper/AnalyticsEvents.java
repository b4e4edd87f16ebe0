/*
 * Wraps the application's shared analytics object in three static helpers: logUser and logViewItem
 * pack their arguments into a Bundle under fixed keys before logging, and logEvent logs a bare
 * event name with no parameters.
 */
package app.wallpaper;

import android.os.Bundle;

import cn.velratix.live.video.wallpapers.MyApplication;

public class AnalyticsEvents {
    public static void logUser(String user) {
        Bundle userBundle = new Bundle();
        userBundle.putString("item_id", user);
        MyApplication.analytics.logEvent("user", userBundle);
    }

    public static void logViewItem(String id, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", id);
        bundle.putString("content_type", type);
        MyApplication.analytics.logEvent("view_item", bundle);
    }

    public static void logEvent(String event){
        MyApplication.analytics.logEvent(event, null);
    }

}
