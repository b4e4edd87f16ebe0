package live.wallpaper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;
import cn.velratix.live.video.wallpapers.models.WallpaperBean;
import cn.velratix.live.video.wallpapers.ui.setting.WallpaperSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.rajawali3d.materials.textures.ASingleTexture;
import org.rajawali3d.materials.textures.ATexture;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import storage.Prefs;

/** Drives the renderer as Rajawali's surface would: created, sized (scene set-up), frames. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {VideoWallpaperEngineTest.Gl.class, VideoWallpaperEngineTest.GifMovie.class})
public class VideoWallpaperEngineTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private VideoWallpaperEngine engine;

    @Before
    public void setUp() {
        MyApplication.appContext = app;
        MyApplication.cache = new Prefs(app);
        MyApplication.wallpaperBean = new WallpaperBean();
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        engine = new VideoWallpaperEngine(app);
        engine.initialize(false, new WallpaperConfig(null));
    }

    @Test
    public void savedImageIsShownAndBroadcastsSwitchIt() throws Exception {
        MyApplication.wallpaperBean.imagePath = image("wide.png", 200, 100);
        start();
        awaitAspect(2.0);
        engine.onRenderFrame(null);
        assertEquals(200, shownBitmap().getWidth());
        assertTrue(MyApplication.wallpaperBean.enableHydrogen);
        assertEquals(WallpaperSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        String tall = image("tall.png", 100, 200);
        app.sendBroadcast(refresh("imageUrl", tall));
        awaitAspect(0.5);
        assertEquals(tall, MyApplication.wallpaperBean.imagePath);
        assertFalse(MyApplication.wallpaperBean.enableHydrogen);

        // an unplayable back video: file deleted, bundled 64x64 image shown
        File broken = new File(app.getCacheDir(), "broken.mp4");
        new FileOutputStream(broken).write(new byte[10]);
        MyApplication.wallpaperBean.videoAndImage = new VideoAndImage();
        app.sendBroadcast(refresh("videoBackUrl", broken.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(broken.exists());
        assertEquals(1, MyApplication.wallpaperBean.wallpaperType);
        assertNull(MyApplication.wallpaperBean.videoAndImage);
        assertEquals(64, shownBitmap().getWidth());
    }

    @Test
    public void swipesWalkTheSavedListWrappingAndSkippingTransparents() {
        MyApplication.videoList = Arrays.asList(item("a", 1), item("t", 15), item("b", 2));
        MyApplication.wallpaperBean.wallpaperType = 2;
        start();

        swipe(800, 200, 1);
        assertNull(MyApplication.wallpaperBean.backVideoPath);
        swipe(800, 200, 2);
        assertTrue(path().endsWith("/b"));
        swipe(800, 200, 2);
        assertTrue(path().endsWith("/a"));
        swipe(200, 800, 2);
        assertTrue(path().endsWith("/b"));
        swipe(200, 800, 2);
        assertTrue(path().endsWith("/a"));
    }

    private void start() {
        engine.onRenderSurfaceCreated(null, null, 1080, 1920);
        engine.onRenderSurfaceSizeChanged(null, 1080, 1920);
    }

    private static String path() {
        return MyApplication.wallpaperBean.backVideoPath;
    }

    private void swipe(float fromX, float toX, int pointers) {
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, 1));
        if (pointers == 2) {
            engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), fromX, 2));
            engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), toX, 2));
        }
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, toX, 1));
    }

    private static MotionEvent touch(int action, float x, int pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + i * 50;
        }
        return MotionEvent.obtain(0, 100, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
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
                return ((ASingleTexture) textures.get(textures.size() - 1)).getBitmap();
            }
        }
        throw new AssertionError("no image plane");
    }

    private String image(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void awaitAspect(double aspect) throws InterruptedException {
        for (int i = 0; i < 200 && MyApplication.wallpaperBean.aspect != aspect; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(aspect, MyApplication.wallpaperBean.aspect, 0.001);
    }

    /** No GL here: what Rajawali reads of the GL version, extensions and limits. */
    @Implements(GLES20.class)
    public static class Gl {
        @Implementation
        protected static String glGetString(int name) {
            return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
        }

        @Implementation
        protected static void glGetIntegerv(int name, int[] params, int offset) { params[offset] = 16; }
    }

    /** The loading GIF as a 64x64 movie. */
    @Implements(Movie.class)
    public static class GifMovie {
        @Implementation
        protected static Movie decodeStream(InputStream in) {
            return ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
        }

        @Implementation
        protected int width() { return 64; }

        @Implementation
        protected int height() { return 64; }
    }
}
