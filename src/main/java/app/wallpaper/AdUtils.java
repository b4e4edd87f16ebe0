package app.wallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;

import java.util.List;
import java.util.Random;

/**
 * Random numbers, running-service checks and small device and resource helpers shared by the
 * screens, the wallpaper engine and the wallpaper worker.
 */
public class AdUtils {

    private static final Random RANDOM = new Random();

    /** A uniformly random int from 0 to bound - 1; used for list indexes and coin rewards. */
    public static int randomInt(int bound) {
        // Throws IllegalArgumentException when bound is 0 or less. One Random is shared by every
        // caller.
        return RANDOM.nextInt(bound);
    }

    /**
     * True while this app's live wallpaper service runs; new paths then go to it by broadcast
     * instead of through the wallpaper picker.
     */
    public static boolean isWallpaperServiceRunning(Context context) {
        return isServiceRunning(context, "lwp.WallpaperService");
    }

    /**
     * True when a service of this app whose class is named, fully or by its last package
     * segments (as "desktop.DesktopService"), is running.
     */
    public static boolean isServiceRunning(Context context, String name) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions this lists only the caller's own services. That is all the
        // name check needs.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            String className = info.service.getClassName();
            // The "." keeps partial names apart. "my.lwp.WallpaperService" matches
            // "lwp.WallpaperService", but "mylwp.WallpaperService" does not.
            if (className.equals(name) || className.endsWith("." + name)) {
                return true;
            }
        }
        return false;
    }

    /** The installed version code, compared with the published one; 0 when the package cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The installed version name, or null when the package cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The background image shown when a downloaded one cannot be had. */
    public static int getDefaultImage() {
        return R.drawable.bg;
    }

    public static Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(MyApplication.appContext.getResources(), resId);
    }

    /** A soft color of random hue, shown while an item without an average color loads. */
    public static Drawable getPlaceholder() {
        // Hue runs from 0 to 359, with saturation 0.25 and value 0.85, so every placeholder is
        // pale and light. Hue 200, for example, gives a light blue.
        return new ColorDrawable(Color.HSVToColor(new float[]{randomInt(360), 0.25f, 0.85f}));
    }
}
