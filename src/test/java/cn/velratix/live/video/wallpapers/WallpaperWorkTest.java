/*
 * Robolectric tests of the automatic wallpaper change. They cover how the saved list's dialog and
 * WallpaperActions schedule or cancel the periodic work, and how a WallpaperWork run picks a
 * favorite and applies it. Each run constructs WallpaperWork directly and calls doWork. Results
 * are read from the shadow WallpaperManager's home and lock bitmaps and from the cached
 * auto_wallpaper_interval, _index, _rnd and _type values. Favorites are PNG files written at each
 * item's local path, sized so that the bitmap that was set shows which favorite was picked.
 */
package cn.velratix.live.video.wallpapers;

import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.wallpaper.ImageUtils;
import app.wallpaper.WallpaperActions;
import app.wallpaper.ui.WallpaperListFragment;
import app.wallpaper.ui.WallpaperViewModel;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import cn.velratix.live.video.wallpapers.desktop.DesktopServiceTest;

import com.hjq.xtoast.XToast;

import live.wallpaper.video.VideoWallpaperEngine;
import live.wallpaper.video.VideoWallpaperEngineTest;
import live.wallpaper.video.WallpaperConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Automatic change: the saved list's interval dialog schedules WallpaperWork, which sets a favorite. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperWorkTest {

    /** The banner and the database outlive a test; a test's process starts without them. */
    @Before
    public void freshProcessState() {
        MainActivity.bannerAd = null;
        org.robolectric.util.ReflectionHelpers.setStaticField(
                cn.velratix.live.video.wallpapers.database.DownloadDatabase.class, "instance", null);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dialogSchedulesTheWorkWhichSetsAFavorite() throws Exception {
        // The dialog schedules through WorkManager, which must be initialised first.
        startWorkManager();
        WallpaperListFragment saved = new WallpaperListFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, saved).commitNow();
        WallpaperViewModel model = new ViewModelProvider(activity).get(WallpaperViewModel.class);
        VideoAndImage a = image("a", 300, 200), b = image("b", 300, 200);
        a.isFavorite = b.isFavorite = true;
        model.saveFavorite(a).subscribe();
        model.saveFavorite(b).subscribe();
        View fab = saved.requireView().findViewById(R.id.fab);
        // Saving favorites completes off the main thread; the fab shows once the list has items,
        // so this polls up to 300 rounds.
        for (int i = 0; i < 300 && fab.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        View dialog = dialog(saved);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(118); // (118 - 86) / 4 = 8 hours
        dialog.findViewById(R.id.ld_btn_yes).performClick();

        // The cache stores minutes: 8 hours is 480.
        assertEquals(480, MyApplication.cache.getInt("auto_wallpaper_interval", -1));
        List<WorkInfo> work = pending();
        assertEquals(1, work.size());
        // The pending request is tagged with the worker's class name.
        assertTrue(work.get(0).getTags().contains(WallpaperWork.class.getName()));

        // The work runs in a fresh process: the favorites come from what the list stored.
        MyApplication.favoriteList = new ArrayList<>();
        // Both screens get the 300-pixel-wide favorite read back from storage.
        assertEquals(Result.success(), work().doWork());
        assertEquals(300, wallpaper(FLAG_SYSTEM).getWidth());
        assertEquals(300, wallpaper(FLAG_LOCK).getWidth());

        // The dialog's Off button stores 0 and cancels the work.
        fab.performClick();
        dialog(saved).findViewById(R.id.ld_btn_neutral).performClick();
        assertEquals(0, MyApplication.cache.getInt("auto_wallpaper_interval", -1));
        // Cancelled work counts as finished, so nothing is pending.
        assertTrue(pending().isEmpty());
    }

    @Test
    public void schedulingReplacesTheWorkAndZeroCancelsIt() throws Exception {
        startWorkManager();
        MyApplication.cache.putInt("auto_wallpaper_interval", 30);
        WallpaperActions.scheduleWallpaperWork(app);
        // Scheduling twice leaves one pending request: the second replaces the first.
        WallpaperActions.scheduleWallpaperWork(app);
        assertEquals(1, pending().size());
        MyApplication.cache.putInt("auto_wallpaper_interval", 0);
        // An interval of 0 cancels the scheduled work.
        WallpaperActions.scheduleWallpaperWork(app);
        assertTrue(pending().isEmpty());
    }

    @Test
    public void picksAtRandomOrWalksTheListBackwards() throws Exception {
        MyApplication.favoriteList = Arrays.asList(image("a", 301, 100), image("b", 302, 100), image("c", 303, 100));
        MyApplication.cache.putBoolean("auto_wallpaper_rnd", false);
        // With three items and random picking off, the runs give a, c, b, a: the first run uses
        // index 0 and each later run steps back one, wrapping from 0 to the last item. After the
        // fourth run the stored index is 0 again.
        for (String expected : new String[]{"a", "c", "b", "a"}) {
            assertEquals(Result.success(), work().doWork());
            assertEquals(expected, lastPicked());
        }
        assertEquals(0, MyApplication.cache.getInt("auto_wallpaper_index", -1));
        // An index past the end fails once and starts over at the first item.
        MyApplication.cache.putInt("auto_wallpaper_index", 7);
        assertEquals(Result.failure(), work().doWork());
        // After the failed run the stored index has been reset, so this run picks the first item.
        assertEquals(Result.success(), work().doWork());
        assertEquals("a", lastPicked());

        MyApplication.cache.putBoolean("auto_wallpaper_rnd", true);
        Set<String> picked = new HashSet<>();
        // Thirty random runs over three items; more than one distinct pick shows the choice
        // varies, and the stored index stays at 0.
        for (int i = 0; i < 30; i++) {
            work().doWork();
            picked.add(lastPicked());
        }
        assertTrue(picked.size() > 1);
        assertEquals(0, MyApplication.cache.getInt("auto_wallpaper_index", -1));
    }

    @Test
    public void setsHomeLockOrBothAndSquaresPortraitsForHome() throws Exception {
        MyApplication.favoriteList = Collections.singletonList(image("p", 100, 400));
        MyApplication.cache.putInt("auto_wallpaper_type", 1);
        // Type 1 sets only the home screen, and the 100x400 portrait becomes square there.
        assertEquals(Result.success(), work().doWork());
        Bitmap home = wallpaper(FLAG_SYSTEM);
        assertEquals(home.getWidth(), home.getHeight());
        assertNull(wallpaper(FLAG_LOCK));

        MyApplication.cache.putInt("auto_wallpaper_type", 2);
        assertEquals(Result.success(), work().doWork());
        // Type 2 sets only the lock screen at full height and leaves the home bitmap as it was.
        assertEquals(400, wallpaper(FLAG_LOCK).getHeight());
        assertEquals(home, wallpaper(FLAG_SYSTEM));

        MyApplication.favoriteList = Collections.singletonList(image("l", 400, 100));
        MyApplication.cache.putInt("auto_wallpaper_type", 3);
        // Type 3 sets a landscape favorite on both screens at its 400-pixel width.
        assertEquals(Result.success(), work().doWork());
        assertEquals(400, wallpaper(FLAG_SYSTEM).getWidth());
        assertEquals(400, wallpaper(FLAG_LOCK).getWidth());
    }

    @Test
    public void leavingTheAppSchedulesNothingUntilAnIntervalIsChosen() throws Exception {
        startWorkManager();
        // Starting and destroying the main screen must not schedule work while no interval is
        // stored.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(pending().isEmpty());
    }

    @Test
    public void videosAndTransparentsFailWithoutTheLiveWallpaper() {
        // Without the live wallpaper: no favorites, a video or a transparent fail.
        MyApplication.favoriteList = new ArrayList<>();
        assertEquals(Result.failure(), work().doWork());
        // An item with cat 5 and one with cat 15, each alone in the list, must both fail.
        for (VideoAndImage item : Arrays.asList(item("v", 5), item("t", 15))) {
            MyApplication.favoriteList = Collections.singletonList(item);
            assertEquals(Result.failure(), work().doWork());
        }
        assertNull(wallpaper(FLAG_SYSTEM));
    }

    @Test
    @Config(shadows = {DesktopServiceTest.Gl.class, VideoWallpaperEngineTest.GifMovie.class})
    public void whileTheLiveWallpaperRunsTheFavoriteIsSentToIt() throws Exception {
        startWorkManager();
        // The engine is initialised with a 1080x1920 surface; the GL and GIF shadows borrowed from
        // other tests let it run under Robolectric.
        VideoWallpaperEngine engine = new VideoWallpaperEngine(app);
        engine.initialize(false, new WallpaperConfig(null));
        engine.onRenderSurfaceCreated(null, null, 1080, 1920);
        engine.onRenderSurfaceSizeChanged(null, 1080, 1920);
        // With the service listed as running, the work hands the favorite to the live wallpaper
        // instead of setting a bitmap.
        liveWallpaperRuns();
        VideoAndImage favorite = image("i", 300, 200);
        MyApplication.favoriteList = Collections.singletonList(favorite);
        assertEquals(Result.success(), work().doWork());
        // 1.5 is the favorite's 300/200 aspect ratio, which the engine reaches once it has loaded
        // the image.
        VideoWallpaperEngineTest.awaitAspect(engine, 1.5);
        assertEquals(ImageUtils.getLocalPath(app, favorite), MyApplication.wallpaperBean.imagePath);
        // The static home wallpaper is untouched.
        assertNull(wallpaper(FLAG_SYSTEM));
    }

    /** What the manifest's start-up provider does when the app's process starts. */
    private static void startWorkManager() {
        try {
            // getInstance throws IllegalStateException until WorkManager has been initialised;
            // only then is the provider set up, so a second call in the same test does not
            // initialise it twice.
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(InitializationProvider.class, "cn.velratix.live.video.wallpapers.androidx-startup");
        }
    }

    private WallpaperWork work() {
        // Gets a fresh id and empty input for each run. The Runnable::run executor runs anything
        // the worker posts on the test thread, so doWork can be called directly.
        return new WallpaperWork(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run,
                null, null, null, null));
    }

    private List<WorkInfo> pending() throws Exception {
        List<WorkInfo> out = new ArrayList<>();
        // Periodic work stays enqueued between runs while cancelled work reaches a finished state,
        // so filtering by isFinished leaves only live schedules.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag("videoWallpaper").get()) {
            if (!info.getState().isFinished()) out.add(info);
        }
        return out;
    }

    private static View dialog(WallpaperListFragment fragment) throws Exception {
        // The interval dialog is shown through the fragment's private XToast field, whose view
        // holds its controls.
        java.lang.reflect.Field f = WallpaperListFragment.class.getDeclaredField("toast");
        f.setAccessible(true);
        return ((XToast<?>) f.get(fragment)).getView();
    }

    private static VideoAndImage item(String iid, int cat) {
        VideoAndImage v = new VideoAndImage();
        // id and iid get the same value.
        v.id = v.iid = iid;
        v.cat = cat;
        return v;
    }

    /** An image favorite whose downloaded file is a width x height PNG. */
    private VideoAndImage image(String iid, int width, int height) throws Exception {
        VideoAndImage v = item(iid, 25);
        // The PNG is written at the path the worker reads for this item.
        try (FileOutputStream out = new FileOutputStream(ImageUtils.getLocalPath(app, v))) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return v;
    }

    private Bitmap wallpaper(int which) {
        // Null while that screen's wallpaper has not been set.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(which);
    }

    private void liveWallpaperRuns() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, "cn.velratix.live.video.wallpapers.lwp.WallpaperService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /** The favorite last set: a, b and c are told apart by their widths. */
    private String lastPicked() {
        // Widths 301, 302 and 303 map to indexes 0, 1 and 2; for example, width 302 gives "b".
        return String.valueOf("abc".charAt(wallpaper(FLAG_SYSTEM).getWidth() - 301));
    }
}
