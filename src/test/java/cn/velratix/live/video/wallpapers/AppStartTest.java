/*
 * Robolectric tests of app start-up: the application's shared static state, the launch screen's
 * sign-in, its wallpaper load and hand-off to MainActivity, what happens when sign-in fails with
 * no network, and how shared images and videos are handled. Each test drives LaunchActivity
 * through Robolectric's activity controller, then idles the main looper so queued callbacks run
 * before the assertions. The tests share MyApplication's static fields, so tests that check
 * homeImages first reset it to null, and the sign-in failure test sets the FirebaseAuth user back
 * at its end.
 */
package cn.velratix.live.video.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import cn.velratix.live.video.wallpapers.lwp.WallpaperService;

import org.robolectric.RuntimeEnvironment;

import cn.velratix.live.video.wallpapers.ui.LaunchActivity;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithSharedState() {
        // Robolectric creates the application class named in the manifest, so the instanceof check
        // proves MyApplication is the one registered.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertNotNull(MyApplication.firestoreRef.get());
        assertEquals(29, MyApplication.versionCode); // the manifest's versionCode
        // The -1 default makes this fail if start-up never wrote the coins key; a fresh start
        // stores 0.
        assertEquals(0, MyApplication.cache.getInt("coins", -1));
        assertEquals(36, MyApplication.androidId.length());
    }

    @Test
    public void launchSignsInLoadsWallpapersAndOpensMain() {
        // Cleared so that the later non-empty check proves this launch loaded the images, not an
        // earlier test.
        MyApplication.homeImages = null;
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Sign-in and the wallpaper query finish in main-looper callbacks; idling runs them before
        // any assertion reads their results.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(MyApplication.homeImages.isEmpty());
        // The wallpaper query sets adSlot to randomInt(5) + 5.
        assertTrue(MyApplication.adSlot >= 5 && MyApplication.adSlot < 10);
        // The application's shadow records activities started anywhere in the process, so the
        // MainActivity intent is found here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        String version = ((android.widget.TextView) launch.findViewById(R.id.ld_version)).getText().toString();
        // Two spaces follow "Version", then dotted digit groups: "Version  1.2.10" matches, while
        // "Version 1.2" (one space) and "Version  1." do not.
        assertTrue(version, version.matches("Version  \\d+(\\.\\d+)*"));
        // The launch screen finishes once the main screen returns.
        assertFalse(launch.isFinishing());
        // Delivering RESULT_CANCELED for the started intent mimics the main screen returning,
        // which is when the launch screen finishes.
        shadowOf(launch).receiveResult(started, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void failedSignInShowsNetworkErrorAndStillOpensMain() throws Exception {
        // Reflection clears FirebaseAuth's private currentUser field so the launch sees no
        // signed-in user; the old value is kept so it can be set back at the end.
        java.lang.reflect.Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        Object signedIn = user.get(FirebaseAuth.getInstance());
        user.set(FirebaseAuth.getInstance(), null);
        MyApplication.homeImages = null;
        Application app = RuntimeEnvironment.getApplication();
        // With no active network info, the launch has no connection to sign in over.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Network Error!", ShadowToast.getTextOfLatestToast());
        // homeImages stays null because no wallpaper query ran, yet the main screen still opens.
        assertEquals(null, MyApplication.homeImages);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Restores the signed-in user so later tests in this process find one.
        user.set(FirebaseAuth.getInstance(), signedIn);
    }

    @Test
    public void sharedImageOrVideoBecomesTheWallpaper() {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        // create() alone is enough: the share is handled and the activity is already finishing
        // once onCreate returns.
        assertTrue(Robolectric.buildActivity(LaunchActivity.class, share).create().get().isFinishing());
        assertEquals(uri.toString(), MyApplication.wallpaperBean.imagePath);
        // An image/jpeg share records wallpaperType 1.
        assertEquals(1, MyApplication.wallpaperBean.wallpaperType);
        Intent picker = shadowOf(app).getNextStartedActivity();
        // With no wallpaper service running, the share opens the system's live wallpaper picker.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());

        // With the wallpaper running, a shared video is sent to it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, WallpaperService.class);
        // Listing WallpaperService among running services sends the next share to the running
        // wallpaper as a broadcast.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        share.setType("video/mp4");
        Robolectric.buildActivity(LaunchActivity.class, share).create();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The latest broadcast is the one this second share sent.
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals("videoBackUrl", refresh.getStringExtra("action"));
        assertEquals(uri.toString(), refresh.getStringExtra("string"));
        // The picker intent from the first share was already taken above, so null shows this share
        // started no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // A share without a stream closes the screen too.
        share.removeExtra(Intent.EXTRA_STREAM);
        assertTrue(Robolectric.buildActivity(LaunchActivity.class, share).create().get().isFinishing());
    }
}
