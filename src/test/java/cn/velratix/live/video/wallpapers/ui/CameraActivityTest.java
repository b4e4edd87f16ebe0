/*
 * Drives the camera screen under Robolectric. Each test grants or withholds permissions, registers
 * a front camera and transparent videos, sets the start URL, blocks the EGL probe and builds
 * CameraActivity. The engine's renderer is reached through the surface view's delegate and fed
 * surface and frame callbacks by hand, and touch input is synthesized as MotionEvents passed to
 * the activity. Results are read from binding views, shadow camera and player states, and private
 * fields of the activity and engine. One test walks preview, drag, pinch, photo, share, recording
 * across a lifecycle restart, next, pause and lock; the others cover denied and late-granted
 * permissions.
 */
package cn.velratix.live.video.wallpapers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.desktop.DesktopServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.renderer.ISurfaceRenderer;
import org.rajawali3d.util.OnObjectPickedListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.databinding.CameraActivityBinding;
import app.wallpaper.ImageUtils;
import video.VideoWallpaperEngine;

/** The camera screen as the app opens it; its surface is driven as Rajawali's view would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DesktopServiceTest.Gl.class)
public class CameraActivityTest {

    /** FileProvider keeps its roots for the process's life; a test's process starts without them. */
    @Before
    public void freshFileProviderRoots() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void previewsOverlayTakesPhotoRecordsSwitchesAndShares() throws Exception {
        // All three permissions are granted before setup, so no request interrupts the screen
        // starting.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is reported as front-facing, so the camera helper has a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        String a = video("a.mp4");
        video("b.mp4");
        MyApplication.cache.putString("videoFrontUrl", a);
        DesktopServiceTest.noEgl();
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = screen.get();
        // The renderer field holds the engine; it stays null without the camera permission, as the
        // other tests check.
        VideoWallpaperEngine engine = ReflectionHelpers.getField(activity, "renderer");
        ISurfaceRenderer view = surface(activity);
        // The surface is 540 by 960, so touch x values below are in that width.
        view.onRenderSurfaceCreated(null, null, 540, 960);
        view.onRenderSurfaceSizeChanged(null, 540, 960);
        // Runs the work posted from the surface callbacks, including starting the preview and
        // playback, before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        video.CameraHelper camera = ReflectionHelpers.getField(engine, "cameraHelper");
        assertTrue(shadowOf(camera.getCamera()).isPreviewing());
        MediaPlayer player = ReflectionHelpers.getField(engine, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Reports a video of 540 by 960, the same as the surface, as the player would once it
        // knows the size.
        ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(engine, "videoSizeListener")
                .onVideoSizeChanged(player, 540, 960);
        Plane plane = ReflectionHelpers.getField(engine, "videoPlane");

        // drag: the picker (GL) reports the video plane under the finger
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 405));
        // The picker is answered by hand after the down event; with move and up at the same x of
        // 405, the plane is expected at x 0.25.
        ReflectionHelpers.<OnObjectPickedListener>getField(
                ReflectionHelpers.getField(engine, "touchController"), "mObjectPickedListener")
                .onObjectPicked(plane);
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 405));
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 405));
        assertEquals(0.25, plane.getX(), 1e-6);
        // The scale before the pinch, so growth can be checked after it.
        double width = plane.getScaleX();
        // The fingers start 400 px apart (70 and 470) and end 750 px apart (-105 and 645); the
        // width scale is expected to grow about 1.5 times, within 0.05.
        pinch(activity);
        assertEquals(width * 1.5, plane.getScaleX(), 0.05);

        // photo: the next frame is read back, saved under DCIM and shown; then shared
        views(activity).photoButton.performClick();
        // One frame is rendered after the click; the photo is read back from it.
        view.onRenderFrame(null);
        String photo = null;
        // Idles the main looper and sleeps 10 ms up to 300 times, about 3 seconds, until
        // lastFilePath is set; a null here fails on the next line.
        for (int i = 0; i < 300 && photo == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            photo = ReflectionHelpers.getField(activity, "lastFilePath");
            Thread.sleep(10);
        }
        // The path doubles as the failure message, so a wrong location shows in the report.
        assertTrue(photo, photo.contains("/DCIM/Camera/") && new File(photo).exists());
        views(activity).pictureView.performClick();
        // Clicking the thumbnail starts a share intent typed image/jpeg.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/jpeg", shared.getType());

        // record, leave the screen (which stops it), come back, record again, then stop
        View record = views(activity).videoView;
        record.performClick();
        // ic_video_record shows that recording is in progress; ic_movie shows that it is idle.
        assertEquals(R.drawable.ic_video_record, drawableOf(record));
        // A full pause-to-resume cycle must end the recording, so the icon returns to ic_movie and
        // a second recording can start and stop.
        screen.pause().stop().restart().start().resume();
        assertEquals(R.drawable.ic_movie, drawableOf(record));
        record.performClick();
        assertEquals(R.drawable.ic_video_record, drawableOf(record));
        record.performClick();
        assertEquals(R.drawable.ic_movie, drawableOf(record));

        views(activity).nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // next moves the engine to the second listed file.
        assertEquals(ImageUtils.listTransparentImages(app).get(1), ReflectionHelpers.getField(engine, "videoUrl"));
        views(activity).playButton.performClick();
        // The player read earlier is still the one in use, now paused.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        views(activity).lockButton.performClick();
        assertFalse(ReflectionHelpers.<Boolean>getField(engine, "touchEnabled"));
    }

    @Test
    public void refusedPermissionsFinishOnlyForTheCamera() {
        // Nothing is granted, and the storage rationale flag is set.
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity refused = c.get();
        // Without camera permission no renderer is made, and camera is requested first, alone.
        assertNull(ReflectionHelpers.getField(refused, "renderer"));
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1001 carries the camera; denying it finishes the screen.
        deny(refused, 1001, Manifest.permission.CAMERA);
        assertTrue(refused.isFinishing());

        // With camera granted but not storage, the photo button asks for storage under code 1002;
        // denying that keeps the screen open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DesktopServiceTest.noEgl();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        views(activity).photoButton.performClick();
        deny(activity, 1002, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraAllowedWithTheScreenOpenShowsThePreview() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertNull(ReflectionHelpers.getField(activity, "renderer"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DesktopServiceTest.noEgl();
        // The grant arrives while the screen is open; the renderer must be built then, with the
        // root still attached to the window.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(ReflectionHelpers.getField(activity, "renderer"));
        assertTrue(views(activity).getRoot().isAttachedToWindow());
    }

    private static void deny(CameraActivity activity, int code, String permission) {
        activity.onRequestPermissionsResult(code, new String[]{permission},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static CameraActivityBinding views(CameraActivity activity) {
        return ReflectionHelpers.getField(activity, "binding");
    }

    private static ISurfaceRenderer surface(CameraActivity activity) {
        // The surface view's renderer delegate keeps the renderer in mRenderer; this is what the
        // GL thread would call.
        Object delegate = ReflectionHelpers.getField(views(activity).surfaceView, "mRendererDelegate");
        return ReflectionHelpers.getField(delegate, "mRenderer");
    }

    private static int drawableOf(View view) {
        // Icons are compared by the resource id each drawable was created from.
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static void pinch(CameraActivity activity) {
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 70));
        // OR-ing in 1 << 8 puts pointer index 1 into the action's index bits
        // (ACTION_POINTER_INDEX_SHIFT is 8), so this adds the second finger.
        activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 70, 470));
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 520));
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -105, 645));
        activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), -105, 645));
        // Only the first finger is left for the final up.
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, -105));
    }

    private static MotionEvent touch(int action, float... xs) {
        // Builds one pointer for each x, with ids 0, 1 and so on, and a y of 240 for each.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 240;
        }
        // The arguments are down time 0, event time 100, the action and pointer count, then meta
        // state 0, button state 0, x and y precision 1, device 0, edge flags 0, source 0 and flags
        // 0.
        return MotionEvent.obtain(0, 100, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private String video(String name) throws Exception {
        File file = new File(ImageUtils.getExternalDir(app, "transparent"), name);
        file.createNewFile();
        // A one-second clip with no preparation delay, so playback starts as soon as the looper
        // runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file.getPath();
    }
}
