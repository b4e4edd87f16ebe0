/*
 * Robolectric tests that give a VideoWallpaperEngine images, refresh broadcasts, touch gestures
 * and accelerometer readings, then read its scene planes and the shared
 * MyApplication.wallpaperBean to see what it shows. Work done on Glide's thread is waited for by
 * await and awaitAspect, which poll a condition while idling the main looper. Besides
 * DesktopServiceTest.Gl, two shadows of this file are installed: a Movie decoder that takes only
 * GIF data and a WallpaperManager that counts clears. setUp resets the shared state, makes sure
 * WorkManager exists and registers an accelerometer, then builds a fresh engine.
 */
package live.wallpaper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.lwp.WallpaperService;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;
import cn.velratix.live.video.wallpapers.models.WallpaperBean;
import cn.velratix.live.video.wallpapers.ui.setting.WallpaperSettingActivity;

import com.android.internal.os.HandlerCaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.rajawali3d.materials.textures.ASingleTexture;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.util.Capabilities;

import cn.velratix.live.video.wallpapers.desktop.DesktopServiceTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import storage.Prefs;

/** Drives the renderer as Rajawali's surface would: created, sized (scene set-up), frames. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {DesktopServiceTest.Gl.class, VideoWallpaperEngineTest.GifMovie.class,
        VideoWallpaperEngineTest.Clear.class})
public class VideoWallpaperEngineTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Rebuilt in setUp for each test; the service test swaps in the engine that the service
    // creates.
    private VideoWallpaperEngine engine;

    @Before
    public void setUp() {
        // These are static fields, so they are reset here to keep one test's saved image or bean
        // from reaching the next.
        MyApplication.appContext = app;
        MyApplication.cache = new Prefs(app);
        MyApplication.wallpaperBean = new WallpaperBean();
        // The callback is static too, so one set in an earlier test would otherwise stay.
        VideoWallpaperEngine.setCallback(null);
        // WorkManager.getInstance throws IllegalStateException until WorkManager has been
        // initialized, and only in that case is it set up with a default configuration.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // Without this sensor, getDefaultSensor in shake finds no accelerometer.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        engine = new VideoWallpaperEngine(app);
        engine.initialize(false, new WallpaperConfig(null));
    }

    @Test
    public void savedImageIsShownAndBroadcastsSwitchIt() throws Exception {
        // The path is set before start, so the engine loads this image as it sets up its scene.
        MyApplication.wallpaperBean.imagePath = image("wide.png", 200, 100);
        start();
        // 200 / 100 gives the aspect 2.0.
        awaitAspect(engine, 2.0);
        engine.onRenderFrame(null);
        assertEquals(200, shownBitmap().getWidth());
        // A wide image takes the enableHydrogen path, which a tall one turns off again below.
        assertTrue(MyApplication.wallpaperBean.enableHydrogen);
        // Bringing the engine up with this saved image also started WallpaperSettingActivity.
        assertEquals(WallpaperSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        String tall = image("tall.png", 100, 200);
        app.sendBroadcast(refresh("imageUrl", tall));
        // The 100x200 image sent by broadcast gives the aspect 0.5, and the bean takes its path.
        awaitAspect(engine, 0.5);
        assertEquals(tall, MyApplication.wallpaperBean.imagePath);
        assertFalse(MyApplication.wallpaperBean.enableHydrogen);

        // an unplayable back video: file deleted, bundled 64x64 image shown
        File broken = new File(app.getCacheDir(), "broken.mp4");
        // Ten zero bytes cannot be played as a video.
        new FileOutputStream(broken).write(new byte[10]);
        // A non-null item, so the fallback can be seen clearing it.
        MyApplication.wallpaperBean.videoAndImage = new VideoAndImage();
        app.sendBroadcast(refresh("videoBackUrl", broken.getPath()));
        // Idling runs the broadcast and the player's failure handling posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(broken.exists());
        assertEquals(1, MyApplication.wallpaperBean.wallpaperType);
        assertNull(MyApplication.wallpaperBean.videoAndImage);
        assertEquals(64, shownBitmap().getWidth());
    }

    @Test
    public void swipesWalkTheSavedListWrappingAndSkippingTransparents() {
        // Cats 1 and 2 are videos to show; cat 15 is the kind the name of this test says is
        // skipped.
        MyApplication.videoList = Arrays.asList(item("a", 1), item("t", 15), item("b", 2));
        MyApplication.wallpaperBean.wallpaperType = 2;
        start();

        // A one-finger swipe changes nothing: no back video is chosen.
        swipe(800, 200, 1);
        assertNull(MyApplication.wallpaperBean.backVideoPath);
        // Moving forward from a, the cat 15 item t is skipped, giving b; the next forward swipe
        // wraps past the end to a.
        swipe(800, 200, 2);
        assertTrue(path().endsWith("/b"));
        swipe(800, 200, 2);
        assertTrue(path().endsWith("/a"));
        // Swiping the other way from a wraps back to b, and from b skips t to reach a.
        swipe(200, 800, 2);
        assertTrue(path().endsWith("/b"));
        swipe(200, 800, 2);
        assertTrue(path().endsWith("/a"));
    }

    @Test
    public void swipesOverOnlyTransparentsKeepTheShownImage() throws Exception {
        MyApplication.wallpaperBean.imagePath = image("wide.png", 200, 100);
        start();
        awaitAspect(engine, 2.0);
        // The list now holds only cats 15 and 16, so neither swipe finds anything to show.
        MyApplication.videoList = Arrays.asList(item("t", 15), item("u", 16));
        swipe(800, 200, 2);
        swipe(200, 800, 2);
        engine.onRenderFrame(null);
        assertEquals(200, shownBitmap().getWidth());
    }

    @Test
    public void serviceHostsTheEngineWhoseLongPressesOpenSettingsOrClear() throws Exception {
        // what the system's attach gives the engine (not a preview), and no EGL here to ask for the GL version
        WallpaperService.Engine host = Robolectric.setupService(WallpaperService.class).onCreateEngine();
        // Unsafe.allocateInstance gives the host a non-null mIWallpaperEngine without running the
        // wrapper's constructor.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        ReflectionHelpers.setField(host, "mIWallpaperEngine", ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")));
        // A HandlerCaller on the main looper whose callback does nothing.
        ReflectionHelpers.setField(host, "mCaller", new HandlerCaller(app, Looper.getMainLooper(), message -> { }, true));
        // Marking the GL check done with major version 2 keeps Rajawali's Capabilities from asking
        // EGL.
        ReflectionHelpers.setStaticField(Capabilities.class, "sGLChecked", true);
        ReflectionHelpers.setStaticField(Capabilities.class, "mGLESMajorVersion", 2);
        // The host's onCreate puts its own new engine into MyApplication.wallpaperEngine, which
        // the test takes over.
        host.onCreate(host.getSurfaceHolder());
        assertNotSame(engine, MyApplication.wallpaperEngine);
        engine = MyApplication.wallpaperEngine;
        // The count is static, so it is reset before the gestures are counted.
        Clear.count = 0;
        start();
        // Drains the activities started so far, so the check below sees only the one the long
        // press starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }

        // One finger held from 0 to 700 ms opens the settings screen.
        host.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 1, 0));
        host.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 1, 700));
        assertEquals(WallpaperSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        host.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 1, 0));
        host.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 2, 0));
        // A second finger going down does not clear anything yet.
        assertEquals(0, Clear.count);
        host.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 100, 2, 700));
        host.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 1, 700));
        // Two fingers held for 700 ms clear the wallpaper once, after the last finger lifts, and
        // open no activity.
        assertEquals(1, Clear.count);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wideIsFramedOnBlurTallFillsAndPansUntilPausedFailedFileFallsBack() throws Exception {
        MyApplication.wallpaperBean.imagePath = image("wide.png", 200, 100);
        start();
        engine.onRenderFrame(null);
        Object3D back = plane("imagePlaneBack");
        // setBackImageBitmap, on Glide's thread, shows the back plane last
        await(() -> back.isVisible() && !back.getMaterial().getTextureList().isEmpty());
        // A wide image is framed: the blurred back and both shadow planes show.
        assertTrue(back.isVisible() && plane("shadowPlane").isVisible() && plane("shadowTopPlane").isVisible());
        assertEquals(0.95, plane("imagePlane").getScaleX(), 0.001);

        // shadows turned off stay off for the next framed image
        engine.setShowShadow(false);
        app.sendBroadcast(refresh("imageUrl", image("wider.png", 300, 100)));
        // 300 / 100 gives the aspect 3.0; the shadows stay hidden because setShowShadow(false)
        // held.
        awaitAspect(engine, 3.0);
        assertFalse(plane("shadowPlane").isVisible() || plane("shadowTopPlane").isVisible());

        app.sendBroadcast(refresh("imageUrl", image("pan.png", 190, 200)));
        // 190 / 200 gives 0.95, an image that fills the height (scale 1 on Y) with no back or
        // shadow.
        awaitAspect(engine, 0.95);
        Object3D image = plane("imagePlane");
        assertFalse(plane("shadowPlane").isVisible() || back.isVisible());
        assertEquals(1.0, image.getScaleY(), 0.001);
        engine.onResume();
        // A reading of 0 and then 5 on X moves the image while the engine is resumed, does nothing
        // while it is paused, and moves it further after the next resume.
        shake();
        assertTrue(image.getX() > 0);
        engine.onPause();
        double x = image.getX();
        shake();
        assertEquals(x, image.getX(), 0);
        engine.onResume();
        shake();
        assertTrue(image.getX() > x);

        // an image file that fails to load: the bundled 64x64 image is shown
        MyApplication.wallpaperBean.videoAndImage = new VideoAndImage();
        // This file was never written, so the load fails.
        app.sendBroadcast(refresh("imageUrl", new File(app.getCacheDir(), "gone.png").getPath()));
        // useDefaultImage clears the item last
        await(() -> MyApplication.wallpaperBean.videoAndImage == null);
        assertEquals(64, shownBitmap().getWidth());
    }

    @Test
    public void aBackVideoAskedForWhileAStreamPreparesPlays() throws Exception {
        MyApplication.wallpaperBean.imagePath = image("wide.png", 200, 100);
        start();
        awaitAspect(engine, 2.0);
        // A 60-second preparation keeps this stream preparing when the local video is asked for.
        app.sendBroadcast(refresh("videoBackUrl", video("http://media.invalid/back.mp4", 60000)));
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer back = ReflectionHelpers.getField(engine, "backPlayer");
        shadowOf(back).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
        String local = video(new File(app.getCacheDir(), "back.mp4").getPath(), 0);
        app.sendBroadcast(refresh("videoBackUrl", local));
        shadowOf(Looper.getMainLooper()).idle();
        // The local request won: the type is 0 and the player's source is the local file.
        assertEquals(0, MyApplication.wallpaperBean.wallpaperType);
        assertEquals(DataSource.toDataSource(app, Uri.parse(local)), shadowOf(back).getDataSource());

    }

    /** A video the player can open, prepared after the given delay (ms). */
    private String video(String path, int preparation) {
        // MediaInfo takes the duration (1000 ms) and the delay before preparation completes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(1000, preparation));
        return path;
    }

    // Two readings, 0 then 5, so the listener sees a change; a frame is then rendered to apply it.
    private void shake() {
        Sensor sensor = app.getSystemService(SensorManager.class).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float value : new float[] {0, 5}) {
            shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(sensor, new float[] {value, 0, 0}).build());
        }
        engine.onRenderFrame(null);
    }

    private Object3D plane(String name) {
        for (Object3D child : engine.getCurrentScene().getChildrenCopy()) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        // A missing plane fails the test with its name rather than a NullPointerException.
        throw new AssertionError("no " + name);
    }

    // Calls Rajawali's order, creation then size, on a 1080x1920 portrait surface.
    private void start() {
        engine.onRenderSurfaceCreated(null, null, 1080, 1920);
        engine.onRenderSurfaceSizeChanged(null, 1080, 1920);
    }

    private static String path() {
        return MyApplication.wallpaperBean.backVideoPath;
    }

    // The second finger goes down at fromX and lifts at toX, 50 px right of the first, as touch
    // places each pointer 50 px apart.
    private void swipe(float fromX, float toX, int pointers) {
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, 1));
        if (pointers == 2) {
            engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), fromX, 2));
            engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), toX, 2));
        }
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, toX, 1));
    }

    private static MotionEvent touch(int action, float x, int pointers) {
        // An event time of 100 ms keeps swipes short, unlike the 700 ms long presses.
        return touch(action, x, pointers, 100);
    }

    private static MotionEvent touch(int action, float x, int pointers, long time) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + i * 50;
        }
        // Only the event time, action and X positions vary; the down time is 0, Y is 0, and the
        // precisions are 1.
        return MotionEvent.obtain(0, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static VideoAndImage item(String iid, int cat) {
        VideoAndImage item = new VideoAndImage();
        item.iid = iid; item.cat = cat;
        return item;
    }

    private static Intent refresh(String action, String value) {
        return new Intent("cn.velratix.live.video.wallpapers_refresh").putExtra("action", action)
                .putExtra("string", value);
    }

    private Bitmap shownBitmap() {
        for (Object3D child : engine.getCurrentScene().getChildrenCopy()) {
            if ("imagePlane".equals(child.getName())) {
                assertTrue(child.isVisible());
                List<ATexture> textures = child.getMaterial().getTextureList();
                // The last texture in the list is the bitmap the plane shows now.
                return ((ASingleTexture) textures.get(textures.size() - 1)).getBitmap();
            }
        }
        throw new AssertionError("no image plane");
    }

    // Writes a blank ARGB PNG of the given size to the cache directory, replacing any file of that
    // name.
    private String image(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Waits for Glide's thread to lay out the image of this aspect: setImageBitmap sets the aspect
     * first and hides the loading plane after the layout; a framed image's path ends when its blurred
     * back shows.
     */
    public static void awaitAspect(VideoWallpaperEngine engine, double aspect) throws InterruptedException {
        await(() -> {
            Object3D back = ReflectionHelpers.getField(engine, "backImagePlane");
            // Polls for an exact match; the assertion after it reports the aspect if the wait ran
            // out.
            return MyApplication.wallpaperBean.aspect == aspect
                    && !ReflectionHelpers.<Object3D>getField(engine, "transPlane").isVisible()
                    && (!MyApplication.wallpaperBean.enableHydrogen
                            || back.isVisible() && !back.getMaterial().getTextureList().isEmpty());
        });
        assertEquals(aspect, MyApplication.wallpaperBean.aspect, 0.001);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, after which it returns without failing, so
        // callers assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Counts the wallpaper clears (the service behind WallpaperManager is absent here). */
    @Implements(WallpaperManager.class)
    public static class Clear extends ShadowWallpaperManager {
        static int count;

        @Implementation
        protected void clearWallpaper() { count++; }
    }

    /** Movie's native decoder, as strict as a device's: GIF data only, sized by its header. */
    @Implements(Movie.class)
    public static class GifMovie {
        private int width, height;

        /**
         * Reads the ten-byte GIF header: the GIF8 signature, then width in bytes 6 and 7 and
         * height in bytes 8 and 9, low byte first, so 0x40 0x01 gives 320.
         */
        @Implementation
        protected static Movie decodeStream(InputStream in) {
            byte[] head;
            try {
                // readNBytes gives fewer bytes at end of stream, which the length check then
                // refuses.
                head = in.readNBytes(10);
            } catch (java.io.IOException e) {
                return null;
            }
            if (head.length < 10 || !new String(head, 0, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("GIF8")) {
                return null;
            }
            // Builds a Movie through its constructor taking a long, passing 1, then stores the
            // header's size in its shadow.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
            GifMovie shadow = org.robolectric.shadow.api.Shadow.extract(movie);
            shadow.width = (head[6] & 0xff) | (head[7] & 0xff) << 8;
            shadow.height = (head[8] & 0xff) | (head[9] & 0xff) << 8;
            return movie;
        }

        @Implementation
        protected int width() { return width; }

        @Implementation
        protected int height() { return height; }
    }
}
