/*
 * Static shortcuts that clear the wallpaper, open the home screen, the live-wallpaper chooser and
 * the app's activities, start the desktop service, and schedule or cancel periodic wallpaper work
 * through WorkManager. The activity launches and the clear swallow every exception, so a failure
 * has no visible effect; startDesktopService does not catch.
 */
package app.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.velratix.live.video.wallpapers.MainActivity;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.WallpaperWork;
import cn.velratix.live.video.wallpapers.desktop.DesktopService;
import cn.velratix.live.video.wallpapers.lwp.WallpaperService;
import cn.velratix.live.video.wallpapers.ui.setting.WallpaperSettingActivity;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.WorkManager;

public class WallpaperActions {

    public static void clearWallpaper(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            // clearWallpaper() is used from API 28 on and clear() below it; any exception is
            // discarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                wallpaperManager.clearWallpaper();
            }else {
                wallpaperManager.clear();
            }
        } catch (Exception e) {
        }
    }

    public static void goHome(Context context){
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK lets a non-Activity context, such as a service or receiver, start the
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
        }catch (Exception e){
        }
    }

    public static void setLiveWallpaper(Context context, boolean needClear) {
        // The optional clear runs first. The system chooser then opens with this app's
        // WallpaperService preselected, and the user still applies it.
        if(needClear) clearWallpaper(context);
        try {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(context,
                            WallpaperService.class));
            context.startActivity(intent);
        }catch (Exception e){
        }
    }

    public static void openMainActivity(Context context) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
        }
    }

    public static void openSettings(Context context) {
        try {
            Intent intent = new Intent(context, WallpaperSettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
        }
    }

    public static void startDesktopService(Context context) {
        Intent intent = new Intent(context, DesktopService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 the service must be started as a foreground service, and it then has
            // to call startForeground within the system time limit.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }

    public static void scheduleWallpaperWork(Context context) {
        // Interval in minutes, default 0 (off); periodic work has a system floor of 15 minutes, so
        // smaller values run at that floor.
        int interval = MyApplication.cache.getInt("auto_wallpaper_interval", 0);
        // Cancelling before the interval check means 0 or less turns automatic changes off, and a
        // new schedule never runs alongside an old one.
        cancelWallpaperWork(context);
        if (interval <= 0) return;

        // Work runs only while battery and storage are not low, and the first run waits one
        // minute.
        Constraints constraints = new Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiresStorageNotLow(true)
                .build();
        androidx.work.WorkRequest workRequest =
                new androidx.work.PeriodicWorkRequest.Builder(WallpaperWork.class, interval, TimeUnit.MINUTES)
                        .addTag("videoWallpaper")
                        .setConstraints(constraints)
                        .setInitialDelay(1, TimeUnit.MINUTES)
                        .build();
        WorkManager.getInstance(context).enqueue(workRequest);
    }

    public static void cancelWallpaperWork(Context context) {
        // Cancels all of the app's WorkManager work, not only requests tagged videoWallpaper.
        WorkManager.getInstance(context).cancelAllWork();
    }
}
