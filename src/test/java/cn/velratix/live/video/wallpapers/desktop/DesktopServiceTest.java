/*
 * Runs the overlay service end to end under Robolectric with no real GL context. Each test creates
 * video files or slow streams with ShadowMediaPlayer timings, sets the start URL in
 * MyApplication.cache, and blocks the EGL probe with noEgl. It then builds DesktopService and
 * calls its engine's surface callbacks directly, as a GL view would. Notification actions and
 * refresh broadcasts then act on the running player. Results are read back from the cache, the
 * player's shadow state and the engine's plane, while the Gl shadow answers the GL queries
 * Rajawali makes.
 */
package cn.velratix.live.video.wallpapers.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.hjq.xtoast.XToast;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.ui.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.Capabilities;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.wallpaper.ImageUtils;
import video.wallpaper.VideoWallpaperEngine;

/** The overlay as the app starts it; its surface is driven as Rajawali's view would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DesktopServiceTest.Gl.class)
public class DesktopServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void runsInForegroundAndTheControlsActOnIt() throws Exception {
        // Empty files are enough, because each one is registered with ShadowMediaPlayer as a
        // one-second clip that prepares at once.
        video("a.mp4"); video("b.mp4"); video("c.mp4");
        // the playlist is the folder in the order the file system lists it; video_id 0 starts it
        List<String> list = ImageUtils.listTransparentImages(app);
        // a and b are the first two entries, so "next" from a must land on b and "previous" must
        // come back to a.
        String a = list.get(0), b = list.get(1);
        // This is written before the service is created so that the engine starts on a.
        MyApplication.cache.putString("videoFrontUrl", a);
        noEgl();
        DesktopService service = Robolectric.buildService(DesktopService.class).create().get();
        Notification started = shadowOf(service).getLastForegroundNotification();
        // Four actions, used below by index: 0 is previous, 1 is play or pause, 2 is next and 3 is
        // close.
        assertEquals(4, started.actions.length);
        // Android 14 starts it in the foreground only with a declared type whose permission the app asks for
        ServiceInfo info = app.getPackageManager().getServiceInfo(new ComponentName(app, DesktopService.class), 0);
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, info.getForegroundServiceType());
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK));

        // The engine is reached by reflection, and its surface callbacks are called at 1080 by
        // 1920 in place of the GL view's surface appearing.
        VideoWallpaperEngine engine = ReflectionHelpers.getField(service, "engine");
        engine.onRenderSurfaceCreated(null, null, 1080, 1920);
        engine.onRenderSurfaceSizeChanged(null, 1080, 1920);
        assertEquals(a, MyApplication.cache.getString("videoFrontUrl", null));

        // send() only queues the broadcast; idle() runs the main looper so the receiver has acted
        // before the assertion.
        started.actions[2].actionIntent.send();   // next
        idle();
        assertEquals(b, MyApplication.cache.getString("videoFrontUrl", null));
        started.actions[0].actionIntent.send();   // previous
        idle();
        assertEquals(a, MyApplication.cache.getString("videoFrontUrl", null));

        // a stream is prepared in the background; the next file plays even before it is ready
        app.sendBroadcast(new Intent("cn.velratix.live.video.wallpapers_refresh")
                .putExtra("action", "videoFrontUrl").putExtra("string", stream("s.mp4")));
        idle();
        // The player is read after the stream was set, so it is the one preparing the stream.
        MediaPlayer player = ReflectionHelpers.getField(engine, "mediaPlayer");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
        // The stream's 60000 ms preparation delay keeps it in PREPARING, because idling the looper
        // does not advance the clock.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        started.actions[2].actionIntent.send();   // next
        idle();
        assertEquals(b, MyApplication.cache.getString("videoFrontUrl", null));
        // Switching to a file while the stream is still preparing must leave the same player
        // STARTED on b.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // Control code 2 pauses, which relabels the notification's second action to play; code 1
        // resumes and brings back the pause label.
        control(2);
        assertEquals(app.getString(R.string.label_play), secondAction(service));
        control(1);
        assertEquals(app.getString(R.string.label_pause), secondAction(service));
        // The close action should lead to CameraActivity being started, which is read from the
        // application's queue of started activities.
        started.actions[3].actionIntent.send();   // close: opens the camera screen
        assertEquals(CameraActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsDialogMovesAndZoomsOnlyWithEnoughCoins() throws Exception {
        MyApplication.cache.putString("videoFrontUrl", video("a.mp4"));
        noEgl();
        DesktopService service = Robolectric.buildService(DesktopService.class).create().get();
        VideoWallpaperEngine engine = ReflectionHelpers.getField(service, "engine");
        engine.onRenderSurfaceCreated(null, null, 1080, 1920);
        engine.onRenderSurfaceSizeChanged(null, 1080, 1920);
        // This plane is the one the X and Y seek bars move, so its position is checked after each
        // seek.
        Plane plane = ReflectionHelpers.getField(engine, "videoPlane");

        // With 40 coins, X is applied freely, zoom 80 is stored as 50 with the setting message
        // shown, and Y stays at 50. With 100 coins, both zoom and Y take the requested value.
        MyApplication.cache.putInt("coins", 40);
        View dialog = settings(engine);
        seek(dialog, R.id.seekBarX, 70);
        assertEquals(70, MyApplication.cache.getInt("xValue", 0));
        // X progress 70 is expected to place the plane at x 0.2.
        assertEquals(0.2, plane.getX(), 1e-6);
        seek(dialog, R.id.seekBarZoom, 80);
        assertEquals(50, MyApplication.cache.getInt("zoomValue", 0));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.setting_message).getVisibility());
        seek(dialog, R.id.seekBarY, 80);
        assertEquals(50, ((SeekBar) dialog.findViewById(R.id.seekBarY)).getProgress());

        MyApplication.cache.putInt("coins", 100);
        // A fresh dialog is fetched after the coin change.
        dialog = settings(engine);
        seek(dialog, R.id.seekBarZoom, 80);
        assertEquals(80, MyApplication.cache.getInt("zoomValue", 0));
        seek(dialog, R.id.seekBarY, 80);
        // Y progress 80 is expected to place the plane at y 0.3.
        assertEquals(0.3, plane.getY(), 1e-6);
    }

    @Test
    public void zoomBeforeTheFirstVideoIsPreparedIsKeptForIt() throws Exception {
        // A stream with a one-minute preparation, so the first video is still preparing when the
        // zoom changes.
        MyApplication.cache.putString("videoFrontUrl", stream("z.mp4"));
        noEgl();
        DesktopService service = Robolectric.buildService(DesktopService.class).create().get();
        VideoWallpaperEngine engine = ReflectionHelpers.getField(service, "engine");
        engine.onRenderSurfaceCreated(null, null, 1080, 1920);
        engine.onRenderSurfaceSizeChanged(null, 1080, 1920);
        MyApplication.cache.putInt("coins", 100);
        seek(settings(engine), R.id.seekBarZoom, 80);
        assertEquals(80, MyApplication.cache.getInt("zoomValue", 0));
    }

    /**
     * Control code 5 opens the settings window, which the engine keeps as an XToast in
     * settingsToast; its content view holds the seek bars.
     */
    private View settings(VideoWallpaperEngine engine) {
        control(5);
        XToast<?> toast = ReflectionHelpers.getField(engine, "settingsToast");
        return toast.getView();
    }

    private static void seek(View dialog, int id, int progress) {
        ((SeekBar) dialog.findViewById(id)).setProgress(progress);
    }

    /** No EGL here: the GL version Rajawali's view asks for. */
    public static void noEgl() {
        // Marks GL ES major version 2 as already checked, so Rajawali's Capabilities does not
        // query EGL, which Robolectric lacks.
        ReflectionHelpers.setStaticField(Capabilities.class, "mGLESMajorVersion", 2);
        ReflectionHelpers.setStaticField(Capabilities.class, "sGLChecked", true);
    }

    private static CharSequence secondAction(DesktopService service) {
        // The service reposts its foreground notification when play state changes, so the latest
        // one carries the current play or pause label.
        return shadowOf(service).getLastForegroundNotification().actions[1].title;
    }

    private void control(int value) {
        // Sends the same refresh broadcast the app uses, with action "playerControl" and an int
        // code, and idles so it is handled before returning.
        app.sendBroadcast(new Intent("cn.velratix.live.video.wallpapers_refresh")
                .putExtra("action", "playerControl").putExtra("int", value));
        idle();
    }

    private static void idle() {
        // Runs the tasks due on the main looper without moving time forward, so delayed work such
        // as a 60-second preparation stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stream that the proxy hands on as it is, and that takes a minute to prepare. */
    private String stream(String name) {
        String url = "http://media.invalid/" + name;
        // MediaInfo(1000, 60000) is a one-second clip whose preparation takes 60000 ms; the URL is
        // never fetched, because the shadow answers from this entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(1000, 60000));
        return url;
    }

    private String video(String name) throws Exception {
        // Files go into the transparent folder that listTransparentImages reads, so they form the
        // playlist.
        File file = new File(ImageUtils.getExternalDir(app, "transparent"), name);
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file.getPath();
    }

    /** No GL here: what Rajawali reads of the GL version and limits. */
    @Implements(GLES20.class)
    public static class Gl {
        @Implementation
        protected static String glGetString(int name) {
            // Only GL_VERSION gets an answer; every other string query returns empty.
            return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
        }

        @Implementation
        protected static void glGetIntegerv(int name, int[] params, int offset) {
            // Every integer query, whatever its name, reports 16, written only into the slot at
            // offset.
            params[offset] = 16;
        }
    }
}
