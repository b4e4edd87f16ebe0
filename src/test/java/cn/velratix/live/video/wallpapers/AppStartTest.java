package cn.velratix.live.video.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertNotNull(MyApplication.firestoreRef.get());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, MyApplication.screenWidth);
        assertEquals(0, MyApplication.cache.getInt("coins", -1));
        assertEquals(36, MyApplication.androidId.length());
    }

    @Test
    public void launchSignsInLoadsWallpapersAndOpensMain() {
        MyApplication.homeImages = null;
        Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(MyApplication.homeImages.isEmpty());
        // The wallpaper query sets screenHeight to randomInt(5) + 5.
        assertTrue(MyApplication.screenHeight >= 5 && MyApplication.screenHeight < 10);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
