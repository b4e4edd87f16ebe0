/*
 * Runs the desktop overlay while the service lives. onCreate goes foreground with a notification
 * built from the cached videoFrontUrl, attaches a full-screen overlay window holding the
 * engine-rendered TextureView, and registers a receiver on the refresh broadcast; onDestroy undoes
 * these steps. The receiver only maps playerControl codes to resuming or pausing the view's
 * rendering.
 */
package cn.velratix.live.video.wallpapers.desktop;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import org.rajawali3d.view.TextureView;

import cn.velratix.live.video.wallpapers.MyApplication;
import video.wallpaper.VideoWallpaperEngine;
import video.wallpaper.WallpaperNotifier;

/**
 * The desktop overlay: a foreground service that floats a transparent, untouchable Rajawali view
 * over the whole screen and plays the front video in it (video.wallpaper.VideoWallpaperEngine).
 * playerControl 1 and 6 play, 2 pauses; the engine itself takes 3, 4 and 5 and the videoFrontUrl
 * broadcast.
 */
public class DesktopService extends Service {
    private WindowManager windowManager;
    private TextureView textureView;
    private VideoWallpaperEngine engine;

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. A missing int extra reads as 0, which matches no case.
            if (!"playerControl".equals(intent.getStringExtra("action"))) return;
            switch (intent.getIntExtra("int", 0)) {
                case 1:
                case 6:
                    textureView.onResume();
                    break;
                case 2:
                    textureView.onPause();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification id 1; the cached front video URL may be null when none is stored.
        startForeground(1, new WallpaperNotifier(this)
                .getNotification(true, MyApplication.cache.getString("videoFrontUrl", null)));
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        engine = new VideoWallpaperEngine(this);
        textureView = new TextureView(this);
        textureView.setOpaque(false);
        textureView.setSurfaceRenderer(engine);

        // TYPE_APPLICATION_OVERLAY from Android O, TYPE_PHONE before. NOT_FOCUSABLE and
        // NOT_TOUCHABLE pass keys and touches to the windows below, so the overlay never blocks
        // the desktop under it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(textureView, params);

        IntentFilter filter = new IntentFilter("cn.velratix.live.video.wallpapers_refresh");
        // From Android 13 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the process, the service is not recreated; all setup sits in
        // onCreate.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops a late broadcast from touching a view that is being removed.
        unregisterReceiver(controlReceiver);
        // Removing the view destroys its surface, which releases the engine's player.
        windowManager.removeViewImmediate(textureView);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
