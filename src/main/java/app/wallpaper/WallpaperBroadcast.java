/*
 * Sends settings changes as broadcasts with one shared action string. The action extra carries the
 * key, and the value goes under an extra named for its type: string, boolean or int. A receiver
 * must read the extra that matches the sender it expects. The class also holds the shared page
 * size and a load-state enum.
 */
package app.wallpaper;

import android.content.Intent;

import cn.velratix.live.video.wallpapers.MyApplication;

public class WallpaperBroadcast {

    public static void broadcastString(String key, String value) {
        Intent intent = new Intent("cn.velratix.live.video.wallpapers_refresh");
        // Lets receivers in packages that are still in the stopped state get the broadcast too.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("action", key);
        intent.putExtra("string", value);
        MyApplication.appContext.sendBroadcast(intent);
    }

    public static void broadcastStringBool(String key, String value, boolean flag) {
        Intent intent = new Intent("cn.velratix.live.video.wallpapers_refresh");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("action", key);
        intent.putExtra("string", value);
        intent.putExtra("boolean", flag);
        MyApplication.appContext.sendBroadcast(intent);
    }

    public static void broadcastBool(String key, boolean value) {
        Intent intent = new Intent("cn.velratix.live.video.wallpapers_refresh");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("action", key);
        intent.putExtra("boolean", value);
        MyApplication.appContext.sendBroadcast(intent);
    }

    public static void broadcastInt(String key, int value) {
        Intent intent = new Intent("cn.velratix.live.video.wallpapers_refresh");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("action", key);
        intent.putExtra("int", value);
        MyApplication.appContext.sendBroadcast(intent);
    }

    /**
     * The page size of every search request; shared mutable static, default 80, so every reader sees changes from any writer.
     */
    public static int pageSize = 80;

    /**
     * This only enumerates four states; no method here uses it.
     */
    public enum LoadState {
        LOADING, LOADED, FAILED, EMPTY
    }
}
