/*
 * Checks how AdUtils decides, from the activity manager's list of running services, whether a
 * service runs. Each test fills that list through runService with one entry and then asks AdUtils
 * about it. A name matches when it is the full class name, or a trailing part of it that starts
 * right after a package dot. The wallpaper check only answers true for the wallpaper service.
 */
package app.wallpaper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void runService(String className) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, className);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // setServices replaces the shadow's list, so calling runService again drops the service
        // registered before instead of adding to it.
        shadowOf(manager).setServices(Collections.singletonList(info));
    }

    @Test
    public void serviceMatchesByFullOrTrailingClassName() {
        assertFalse(AdUtils.isServiceRunning(context, "desktop.DesktopService"));
        runService("cn.velratix.live.video.wallpapers.desktop.DesktopService");
        assertTrue(AdUtils.isServiceRunning(context, "desktop.DesktopService"));
        assertTrue(AdUtils.isServiceRunning(context, "cn.velratix.live.video.wallpapers.desktop.DesktopService"));
        // The registered name does end with this text, but not right after a dot, so it must not
        // match.
        assertFalse(AdUtils.isServiceRunning(context, "op.DesktopService"));
        // The desktop overlay is not the live wallpaper.
        assertFalse(AdUtils.isWallpaperServiceRunning(context));
    }

    @Test
    public void wallpaperRunsWhileItsServiceRuns() {
        runService("cn.velratix.live.video.wallpapers.lwp.WallpaperService");
        assertTrue(AdUtils.isWallpaperServiceRunning(context));
    }
}
