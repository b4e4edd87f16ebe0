/*
 * Tests the settings screen that a running live wallpaper opens, acting on that engine. Before
 * each test it clears static state left from earlier tests, makes sure WorkManager is initialized,
 * and creates two transparent videos. open() writes a wide image, starts an engine on it and waits
 * for the settings activity it launches. Coins are pushed through Firestore, and the coin dialog
 * is found among the window manager's views. The tests check which options show, how clicks change
 * MyApplication.wallpaperBean against coin thresholds and overlay permission, static wallpaper
 * setting, back handling, and state restored after the app restarts.
 */
package cn.velratix.live.video.wallpapers.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import app.databinding.WallpaperSettingBinding;
import app.wallpaper.ImageUtils;

import cn.velratix.live.video.wallpapers.MainActivity;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;

import com.google.firebase.firestore.SetOptions;

import live.wallpaper.video.VideoWallpaperEngine;
import live.wallpaper.video.VideoWallpaperEngineTest;
import live.wallpaper.video.WallpaperConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/** The screen the running live wallpaper opens, acting on that engine (driven as in VideoWallpaperEngineTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {cn.velratix.live.video.wallpapers.desktop.DesktopServiceTest.Gl.class, VideoWallpaperEngineTest.GifMovie.class})
public class WallpaperSettingActivityTest {

    /** The banner is kept for the process's life; a test's process starts without one. */
    @Before
    public void noBannerYet() {
        // An earlier test's banner would otherwise already be there for the coin dialog.
        cn.velratix.live.video.wallpapers.MainActivity.bannerAd = null;
    }

    /** FileProvider keeps its roots for the process's life; a test's process starts without them. */
    @Before
    public void freshFileProviderRoots() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // Set by open(), and replaced when the screen is opened again.
    private ActivityController<WallpaperSettingActivity> controller;
    private WallpaperSettingBinding views;

    @Before
    public void downloadedTransparentVideos() throws Exception {
        try { // what the manifest's start-up provider does when the app's process starts
            // getInstance throws IllegalStateException until WorkManager is initialized; the catch
            // runs the androidx startup provider under the app's authority, as process start
            // would.
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(InitializationProvider.class, "cn.velratix.live.video.wallpapers.androidx-startup");
        }
        // Two files, a and b, are registered as one-second clips that prepare at once, so next
        // alternates between them.
        for (String name : new String[] {"a.mp4", "b.mp4"}) {
            File video = new File(ImageUtils.getExternalDir(app, "transparent"), name);
            video.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @Test
    public void showsTheWallpaperActsOnItSetsStaticAndSavesOnClose() throws Exception {
        List<String> videos = ImageUtils.listTransparentImages(app);
        MyApplication.cache.putString("videoFrontUrl", videos.get(0)); // the front video the engine played last
        open();
        // VISIBLE is 0, so this OR is VISIBLE only if all three layouts are visible.
        assertEquals(View.VISIBLE, views.spreadLayout.getVisibility() | views.shadowLayout.getVisibility()
                | views.attachLayout.getVisibility());
        // GONE is 8 and INVISIBLE is 4, so this AND is GONE only when both layouts are GONE.
        assertEquals(View.GONE, views.muteLayout.getVisibility() & views.inPictureLayout.getVisibility());
        assertTrue(views.shadowCheck.isChecked() && !views.spreadCheck.isChecked() && !views.attachCheck.isChecked());

        views.attachCheck.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.wallpaperBean.attach);
        // Turning attach on should show the picture-in-picture option and the next button.
        assertEquals(View.VISIBLE, views.inPictureLayout.getVisibility() | views.nextButton.getVisibility());
        views.inPictureCheck.performClick();
        assertTrue(MyApplication.wallpaperBean.inPicture);
        // With only two files, two presses of next go a to b and back to a.
        views.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(videos.get(1), MyApplication.wallpaperBean.frontVideoPath);
        views.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(videos.get(0), MyApplication.wallpaperBean.frontVideoPath);

        // the menu sets the image as a static wallpaper; that replaces the live one, and on return
        // the screen reports it and goes to the main screen
        views.menuButton.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach intent's data ends with the image file's name, so it points at the saved
        // image.
        assertEquals(new File(MyApplication.wallpaperBean.imagePath).getName(), attach.getData().getLastPathSegment());
        MyApplication.setWallpaperEngine(null); // as the engine does when its surface goes (EGL, absent here)
        // The pause and resume stand for returning from the chooser; with the engine gone, the
        // screen reports success and opens MainActivity.
        controller.pause().resume();
        assertEquals(app.getString(R.string.set_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Destroying the screen saves the state, and rerunning app.onCreate reloads it, so attach,
        // inPicture and the front video must come back.
        controller.pause().stop().destroy();
        app.onCreate();
        assertTrue(MyApplication.wallpaperBean.attach && MyApplication.wallpaperBean.inPicture);
        assertEquals(videos.get(0), MyApplication.wallpaperBean.frontVideoPath);
    }

    @Test
    public void optionsAboveTheirCoinCountsActBelowShowTheCoinDialogOrAskForOverlays() throws Exception {
        open();
        // With 99 coins and no overlay permission, spread stays off and, once the looper runs, the
        // overlay settings screen for this package is requested.
        MyApplication.subscribeUser();
        coins(99);
        views.spreadCheck.performClick();
        assertFalse(MyApplication.wallpaperBean.spread);
        shadowOf(Looper.getMainLooper()).idle(); // the running live wallpaper asks for the permission
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        views.spreadCheck.performClick();

        // With overlays allowed, the thresholds are 10 for mute, 50 for shadow and 100 for spread.
        // One coin short shows the dialog's "needs more than" message and leaves the checkbox and
        // bean unchanged.
        ShadowSettings.setCanDrawOverlays(true);
        coins(9);
        views.muteCheck.performClick();
        assertTrue(dialog().contains("needs more than 10") && views.muteCheck.isChecked() && MyApplication.wallpaperBean.mutePlay);
        coins(10);
        views.muteCheck.performClick();
        assertFalse(MyApplication.wallpaperBean.mutePlay);
        coins(49);
        views.shadowCheck.performClick();
        assertTrue(dialog().contains("needs more than 50") && views.shadowCheck.isChecked());
        coins(50);
        views.shadowCheck.performClick();
        assertFalse(MyApplication.wallpaperBean.showShadow);
        coins(99);
        // A banner now exists; the dialog shown next displays it, and the reopened screen's dialog
        // must still find it.
        MainActivity.bannerAd = new com.google.android.gms.ads.AdView(app);
        views.spreadCheck.performClick();
        assertTrue(dialog().contains("You have 99 coins") && !views.spreadCheck.isChecked() && !MyApplication.wallpaperBean.spread);

        // back first closes the dialog, then returns to the main screen
        controller.get().onBackPressed();
        assertNull(dialog());
        assertFalse(controller.get().isFinishing());
        coins(100);
        views.spreadCheck.performClick();
        assertTrue(MyApplication.wallpaperBean.spread);
        // Turning spread on hides the shadow and attach layouts (GONE & GONE is GONE).
        assertEquals(View.GONE, views.shadowLayout.getVisibility() & views.attachLayout.getVisibility());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();

        // opened again, its coin dialog shows the banner that the closed dialog had
        controller = Robolectric.buildActivity(WallpaperSettingActivity.class, controller.getIntent()).setup();
        // The binding is taken from the first child of the content view, which is the screen's
        // layout root.
        views = WallpaperSettingBinding.bind(((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
        // The first click is made at 100 coins and the second at 99, where the coin dialog
        // appears.
        views.spreadCheck.performClick();
        coins(99);
        views.spreadCheck.performClick();
        assertTrue(dialog().contains("You have 99 coins"));
        controller.pause().stop().destroy();
        // Clears the engine held by MyApplication, which open() started.
        MyApplication.setWallpaperEngine(null);
    }

    /** A wide saved image in the running live wallpaper, whose first layout opens this screen. */
    private void open() throws Exception {
        // 200 by 100 px, wider than it is tall.
        File image = new File(ImageUtils.getExternalDir(app, "image"), "wide.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MyApplication.wallpaperBean.imagePath = image.getPath();
        VideoWallpaperEngine engine = new VideoWallpaperEngine(app);
        // The engine's first layout, driven by the surface callbacks below, starts the settings
        // activity.
        engine.initialize(false, new WallpaperConfig(null));
        engine.onRenderSurfaceCreated(null, null, 1080, 1920);
        engine.onRenderSurfaceSizeChanged(null, 1080, 1920);
        Intent settings = null;
        // Idles the main looper and waits 20 ms up to 200 times, about 4 seconds, until an
        // activity start appears.
        for (int i = 0; i < 200 && settings == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            settings = shadowOf(app).getNextStartedActivity();
        }
        controller = Robolectric.buildActivity(WallpaperSettingActivity.class, settings).setup();
        views = WallpaperSettingBinding.bind(((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
    }

    /** The user's coins as the server sends them. */
    private static void coins(int coins) {
        // Merges the count into the users document named by androidId; idling delivers the update,
        // and the assert confirms MyApplication.user saw it.
        MyApplication.firestoreRef.get().collection("users").document(MyApplication.androidId)
                .set(Collections.singletonMap("coins", coins), SetOptions.merge());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(coins, MyApplication.user.coins);
    }

    /** The message of the coin dialog shown over the app, or null. */
    private String dialog() {
        // The coin dialog is added through the window manager rather than the activity, so it is
        // found by scanning those views for ld_message.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            TextView message = view.findViewById(R.id.ld_message);
            if (message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }
}
