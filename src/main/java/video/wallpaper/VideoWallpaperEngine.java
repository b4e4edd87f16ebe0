/*
 * Plays a muted video as a live wallpaper by drawing a MediaPlayer's frames onto a plane in a
 * Rajawali scene through a StreamingTexture. initScene builds the plane and calls startPlayback,
 * which attaches a texture and hands the cached path to loadVideo; the prepared callback then
 * starts playback, lays out the plane and schedules it to appear a few frames later, while
 * onRender pushes each new frame into the texture. A broadcast receiver registered in the
 * constructor switches videos, steps through the playlist and opens a floating settings panel
 * whose seek bars move and zoom the plane. Any fatal failure goes through handleError, which tears
 * down the texture and player, so the next control message rebuilds them through startPlayback.
 */
package video.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.wallpaper.ImageUtils;
import app.wallpaper.WallpaperActions;
import app.wallpaper.WallpaperBroadcast;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.desktop.DesktopService;

import com.hjq.xtoast.XToast;

import org.rajawali3d.materials.textures.StreamingTexture;

import java.io.File;
import java.util.List;

import org.rajawali3d.renderer.Renderer;

import org.rajawali3d.scene.Scene;

import live.wallpaper.video.GeometryUtil;

import org.rajawali3d.primitives.Plane;

import com.danikula.videocache.HttpProxyCacheServer;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.cameras.Camera2D;

/**
 * 视频壁纸引擎
 */
public class VideoWallpaperEngine extends Renderer {
    /**
     * Used both as the Context for the renderer and as the service whose foreground notification
     * is replaced at every play or pause change.
     */
    private final DesktopService service;
    private final WallpaperNotifier notifier;

    /**
     * Horizontal seek-bar progress, persisted as "xValue"; it is always applied as xOffset + 50 so
     * that progress 50 centres the plane.
     */
    private int xOffset;
    private int zoomLevel;
    /**
     * Null means no playback is attached, either before the first start or after a fatal error;
     * the receiver, playPrevious and playNext test it to choose between a full startPlayback and a
     * plain loadVideo.
     */
    private StreamingTexture videoTexture;
    private MediaPlayer mediaPlayer;
    private Plane videoPlane;

    /**
     * Filled once in initScene; playlistIndex starts from the cached "video_id" and wraps in both
     * directions.
     */
    private List<String> playlist;
    private int playlistIndex;
    /**
     * The source actually given to MediaPlayer, which for proxied http videos is the proxy address
     * rather than the requested URL; it also selects the notification's large icon.
     */
    private String currentUrl;


    /**
     * Width over height of the video, from the size callback, and of the viewport, from initScene;
     * both feed GeometryUtil.computeScale.
     */
    private double videoAspect;
    private double screenAspect;
    /**
     * Two-element x and y base scale; it stays null until the first prepare, and applyZoom does
     * nothing while it is null.
     */
    private double[] videoScale;

    /**
     * 是否准备完成
     */
    private boolean prepared;
    /**
     * 媒体播放错误次数
     */
    private int errorCount;

    /**
     * 显示视频平面前等待的帧数
     */
    private int frameCountdown;
    /**
     * At most one panel exists: each close path cancels it and clears this field so that
     * dismissSettings does not cancel it a second time.
     */
    private XToast settingsToast;

    private final HttpProxyCacheServer videoProxy;

    public VideoWallpaperEngine(DesktopService service) {
        super(service);
        this.service = service;
        this.notifier = new WallpaperNotifier(service);
        this.videoProxy = MyApplication.getProxy();

        // Progress values default to 50, the centre of each bar; the cached URL can be null, in
        // which case the first loadVideo fails fatally.
        xOffset = MyApplication.cache.getInt("xValue", 50);
        zoomLevel = MyApplication.cache.getInt("zoomValue", 50);
        playlistIndex = MyApplication.cache.getInt("video_id", 0);
        currentUrl = MyApplication.cache.getString("videoFrontUrl", null);

        // 注册广播接收器，接收播放控制消息
        IntentFilter filter = new IntentFilter("cn.velratix.live.video.wallpapers_refresh");
        // From Android 13 a runtime receiver must declare whether it is exported; the
        // notification's PendingIntents are sent as this app, so they still arrive at a receiver
        // that is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(controlReceiver, filter);
        }
    }

    /**
     * Once a video is prepared, later size reports are ignored until loadVideo clears prepared, so
     * the layout keeps the aspect it was computed from.
     */
    private final MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (prepared) return;
            videoAspect = (double) width / height;
        }
    };
    /**
     * loadVideo hides the plane before switching sources, so a hidden plane here means a new
     * video; the countdown of 15 makes onRender show it when the count reaches 1, after 14 frames,
     * which is about 0.6 s at 24 fps.
     */
    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            errorCount = 0;
            prepared = true;
            refreshLayout();
            service.startForeground(1, notifier.getNotification(true, currentUrl));
            if (!videoPlane.isVisible()) frameCountdown = 15;
        }
    };
    /**
     * The count goes from 0 up to 8 with no other action, so the ninth error since the last
     * successful prepare is the one that calls handleError; returning false makes MediaPlayer go
     * on to call the completion listener.
     */
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (errorCount < 8) errorCount++;
            else {
                errorCount = 0;
                handleError(true);
            }
            return false;
        }
    };
    /**
     * Restarting on completion gives looping even though setLooping(false) is set; the same path
     * also runs after an error that was not handled.
     */
    private final MediaPlayer.OnCompletionListener completionListener =
            MediaPlayer::start;
    /**
     * Handles the app's refresh broadcast: "videoFrontUrl" replaces the wallpaper and
     * "playerControl" carries the codes used by the notification, where this receiver acts on 3, 4
     * and 5 and ignores the rest.
     */
    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        private void dismiss(XToast toast, View v) {
            toast.cancel();
            settingsToast = null;
        }

        private void openMain(XToast toast, View v) {
            toast.cancel();
            settingsToast = null;
            WallpaperActions.openMainActivity(mContext);
        }

        // Cancels the notifications and stops the service before killing its own process, since
        // nothing after killProcess can be relied on to run.
        private void exit(XToast toast, View v) {
            toast.cancel();
            settingsToast = null;
            notifier.cancelNotifications();
            mContext.stopService(new Intent(mContext, DesktopService.class));
            Process.killProcess(Process.myPid());
            System.exit(0);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Messages that arrive before initScene has created the plane are dropped.
            if (videoPlane == null) return;
            Bundle bundle = intent.getExtras();
            String action = bundle.getString("action");
            switch (action) {
                case "videoFrontUrl":
                    // 更新壁纸路径
                    String videoUrl = bundle.getString("string");
                    // The test is against currentUrl, so when the previous source went through the
                    // proxy the same http URL does not match and the video is loaded again.
                    if (!videoUrl.equalsIgnoreCase(currentUrl)) {
                        // With no texture the whole chain is rebuilt from currentUrl; otherwise
                        // only the player's source is swapped.
                        if (videoTexture == null) {
                            currentUrl = videoUrl;
                            startPlayback();
                        } else {
                            loadVideo(videoUrl);
                        }
                    }
                    break;
                case "playerControl":
                    switch (bundle.getInt("int")) {
                        case 3:
                            playPrevious();
                            break;
                        case 4:
                            playNext();
                            break;
                        case 5:
                            // The coin balance is read once when the panel opens: vertical moves
                            // need more than 49 and zoom above 50 needs more than 99.
                            int coins = MyApplication.cache.getInt("coins", 0);
                            WallpaperActions.goHome(mContext);
                            // Any panel that is already open is closed first, so only one is ever
                            // on screen.
                            dismissSettings();
                            // The panel is 60 dp narrower than the screen: for example 1080 px at
                            // density 3 gives 1080 - 180 = 900 px.
                            settingsToast = new XToast<>(MyApplication.getInstance())
                                    .setWidth(MyApplication.displayMetrics.widthPixels - (int) (60 *
                                            MyApplication.displayMetrics.density))
                                    .setView(R.layout.dialog_setting)
                                    .setYOffset(-240)
                                    .setDraggable()
                                    .setOutsideTouchable(false)
                                    .setOnClickListener(R.id.back, this::dismiss)
                                    .setOnClickListener(R.id.main, this::openMain)
                                    .setOnClickListener(R.id.exit, this::exit);
                            View view = settingsToast.getView();
                            view.findViewById(R.id.setting_title).getBackground().setAlpha(200);
                            view.findViewById(R.id.setting_desk).getBackground().setAlpha(80);
                            final View settingMessage = view.findViewById(R.id.setting_message);
                            settingMessage.getBackground().setAlpha(80);
                            settingMessage.setVisibility(View.GONE);
                            final TextView tipText = view.findViewById(R.id.ld_message);

                            // Unlike the other two bars, this one is not restored from the cache
                            // and its value is not stored.
                            final SeekBar yBar = view.findViewById(R.id.seekBarY);
                            yBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                                    // Progress 0 to 100 becomes a shift value of 50 to 150.
                                    // Without enough coins the bar snaps back to 50; that nested
                                    // callback takes the same branch, and its own setProgress(50)
                                    // changes nothing, so the chain ends there.
                                    if (coins > 49) {
                                        // 设置值
                                        setVerticalShift(progress + 50);
                                    } else {
                                        settingMessage.setVisibility(View.VISIBLE);
                                        tipText.setText(mContext.getString(R.string.notCoinsTipA, "50"));
                                        yBar.setProgress(50);
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });
                            final SeekBar zoomBar = view.findViewById(R.id.seekBarZoom);
                            // Users below the zoom threshold always see the neutral value 50,
                            // whatever was cached.
                            zoomBar.setProgress(coins > 99
                                    ? MyApplication.cache.getInt("zoomValue", 50) : 50);
                            zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // Values up to 50 are open to everyone; a successful change is
                                    // stored, applied and recentres the vertical bar, although
                                    // applyZoom itself also sets the plane's y.
                                    if (coins > 99 || progress < 51) {
                                        settingMessage.setVisibility(View.GONE);
                                        // 设置值
                                        MyApplication.cache.putInt("zoomValue", progress);
                                        zoomLevel = progress;
                                        applyZoom(zoomLevel);
                                        yBar.setProgress(50);
                                    } else {
                                        settingMessage.setVisibility(View.VISIBLE);
                                        tipText.setText(mContext.getString(R.string.notCoinsTipA, "100"));
                                        MyApplication.cache.putInt("zoomValue", 50);
                                        zoomLevel = 50;
                                        // The bar is parked at 51 while 50 is stored without
                                        // rescaling the plane; the callback this triggers takes
                                        // the same branch, and its setProgress(51) no longer
                                        // changes anything.
                                        zoomBar.setProgress(51);
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });
                            // Horizontal movement has no coin check; it is restored from and
                            // written back to "xValue" on every change.
                            final SeekBar xBar = view.findViewById(R.id.seekBarX);
                            xBar.setProgress(MyApplication.cache.getInt("xValue", 50));
                            xBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                                    settingMessage.setVisibility(View.GONE);
                                    // 设置值
                                    MyApplication.cache.putInt("xValue", progress);
                                    xOffset = progress;
                                    setHorizontalShift(xOffset + 50);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });
                            settingsToast.show();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Hides the plane, resolves the address to play, moves the player through reset, setDataSource
     * and prepare, and records local paths so that the next start resumes them; every failure goes
     * to handleError(true).
     */
    private void loadVideo(String videoUrl) {
        if (videoUrl == null) {
            handleError(true);
            return;
        }
        videoPlane.setVisible(false);
        // Plain http videos go through the caching proxy; HLS playlists and local paths are used
        // as they are.
        if (videoUrl.startsWith("http") && !videoUrl.contains(".m3u8")) {
            try {
                currentUrl = videoProxy.getProxyUrl(videoUrl);
                currentUrl = currentUrl.replace("file:///", "/");
                // An address containing a newline is dropped and the original URL is used instead.
                if (currentUrl.contains("\n")) {
                    currentUrl = videoUrl;
                }
            } catch (Exception e) {
                handleError(true);
                return;
            }
        } else {
            currentUrl = videoUrl;
        }
        try {
            // From any state (prepared, preparing or failed) the player goes back to idle first.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mContext, Uri.parse(currentUrl));
            // A stream is prepared in the background, off the thread that asked for it.
            if (currentUrl.startsWith("http")) mediaPlayer.prepareAsync();
            else mediaPlayer.prepare();
            // prepared is cleared only after the prepare call has been issued without throwing.
            prepared = false;
        } catch (Exception e) {
            if (currentUrl.startsWith("http")) {
                handleError(true);
                return;
            } else {
                // A local file that fails and is under 1 KB, such as an interrupted download, is
                // deleted before the fatal error is reported.
                File f = new File(videoUrl);
                if (f.length() < 1024) {
                    Log.e("LWP-DDD", "delete file:" + f.delete());
                }
                handleError(true);
                return;
            }
        }
        // Only local paths outside a "/cache/" folder are stored under "videoFrontUrl", the key
        // the constructor reads as the starting source.
        if (!currentUrl.contains("/cache/") && !currentUrl.startsWith("http"))
            MyApplication.cache.putString("videoFrontUrl", videoUrl);
    }

    /**
     * 播放上一项
     */
    private void playPrevious() {
        // With an empty playlist the request is ignored; with no texture it restarts the current
        // video instead of stepping back.
        if (playlist.isEmpty()) return;

        if (videoTexture == null) {
            startPlayback();
        } else {
            int playListSize = playlist.size();
            // Steps back with wraparound: for 3 items, index 0 becomes 3 and then 2. A cached
            // index beyond the list makes get throw, and the catch turns that into a fatal error.
            if (playlistIndex <= 0) playlistIndex = playListSize;
            playlistIndex = playlistIndex - 1;
            try {
                String name = playlist.get(playlistIndex);
                loadVideo(name);
            } catch (Exception e) {
                handleError(true);
            }
        }
    }

    /**
     * 释放媒体播放器
     */
    private void releasePlayer() {
        // Safe to call repeatedly; prepared is cleared so that onPause and onResume do not touch a
        // released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    private void dismissSettings() {
        if (settingsToast != null) {
            settingsToast.cancel();
            settingsToast = null;
        }
    }

    /**
     * 释放渲染器
     */
    private void releaseRenderer() {
        // Detaching the texture and nulling the field leaves the engine in the state that makes
        // the next control message go through startPlayback.
        videoPlane.setVisible(false);
        if (videoTexture != null) {
            videoPlane.getMaterial().removeTexture(videoTexture);
        }
        videoTexture = null;
        releasePlayer();
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // A new texture is bound to the current player on every call, then currentUrl is loaded;
        // if attaching it fails, the error is fatal and nothing is loaded.
        if (mediaPlayer == null) createMediaPlayer();
        videoTexture = new StreamingTexture("uTransV", mediaPlayer);

        try {
            videoPlane.getMaterial().addTexture(videoTexture);
        } catch (Exception e) {
            handleError(true);
            return;
        }

        loadVideo(currentUrl);
    }

    /**
     * 水平平移
     */
    private void setHorizontalShift(int value) {
        if (videoPlane == null) {
            return;
        }
        // Both branches reduce to (value - 100) / 100: 50 gives -0.5, 100 gives 0 and 150 gives
        // 0.5.
        float translation = value < 100 ? value / 100.0f - 1.0f : (value - 100) / 100.0f;
        videoPlane.setX(translation);
    }

    /**
     * 垂直平移
     */
    private void setVerticalShift(int value) {
        if (videoPlane == null) {
            return;
        }
        float translation = value < 100 ? value / 100.0f - 1.0f : (value - 100) / 100.0f;
        videoPlane.setY(translation);
    }

    /**
     * 缩放比例
     */
    private void applyZoom(int value) {
        // The scale comes from the video's size, known once one has been prepared.
        if (videoPlane == null || videoScale == null) {
            return;
        }
        float scale;
        if (!currentUrl.contains("/cache/") && !currentUrl.startsWith("http")) {
            scale = value / 33.0f + 0.34f;
        } else {
            scale = value / 75.0f + 0.2f;
        }

        videoPlane.setScale(videoScale[0] * scale, videoScale[1] * scale, 1.0d);
        // The y position is derived from the new height and overrides any vertical shift: with
        // scaleY 1.5, "_top_" sources get (1 - 1.5) / 2 = -0.25 and others get 0.25.
        if (currentUrl.contains("_top_")) {
            videoPlane.setY((1.0d - videoPlane.getScaleY()) / 2.0d);
        } else {
            videoPlane.setY((videoPlane.getScaleY() - 1.0d) / 2.0d);
        }
    }

    /**
     * 刷新视频平面的位置与缩放
     */
    private void refreshLayout() {
        // Runs after each prepare: it recomputes the base scale from the current aspects and
        // reapplies the stored horizontal shift and zoom.
        if (videoPlane == null) {
            return;
        }
        // 壁纸加载完成后，关闭前景视频
        WallpaperBroadcast.broadcastBool("close_front_video", true);

        videoScale = GeometryUtil.computeScale(videoAspect, screenAspect, true);
        setHorizontalShift(xOffset + 50);
        applyZoom(zoomLevel);
    }

    /**
     * 销毁 Surface
     */
    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surface) {
        // Undoes the constructor's receiver registration and frees the player and the panel; the
        // scene objects are left as they are.
        super.onRenderSurfaceDestroyed(surface);
        releasePlayer();
        dismissSettings();
        mContext.unregisterReceiver(controlReceiver);
    }

    /**
     * 初始化场景
     */
    @Override
    protected void initScene() {
        // Replaces the default camera with a 2D one and reads the screen aspect before the plane
        // is built and playback starts. With no cached URL, startPlayback ends in a fatal error
        // that leaves the texture null until a broadcast supplies a source.
        setFrameRate(24);

        Camera camera = getCurrentCamera();
        Camera2D camera2D = new Camera2D();
        Scene scene = getCurrentScene();
        scene.setBackgroundColor(0);
        scene.replaceAndSwitchCamera(camera, camera2D);

        // 屏幕比例
        screenAspect = (double) getViewportWidth() / getViewportHeight();

        videoPlane = GeometryUtil.createPlane(scene, "videoPlane", true);
        startPlayback();

        if (playlist == null) playlist = ImageUtils.listTransparentImages(mContext);
    }

    /**
     * Frees any earlier player first; the new one is muted and shares the listeners that drive
     * preparation, errors and restarts.
     */
    private void createMediaPlayer() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);
        mediaPlayer.setVolume(0, 0);

        // 通用监听器
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }


    private void playNext() {
        if (playlist.isEmpty()) return;

        if (videoTexture == null) {
            startPlayback();
        } else {
            // Steps forward with wraparound: the last index goes back to 0.
            playlistIndex = (playlistIndex < playlist.size() - 1) ? playlistIndex + 1 : 0;
            try {
                String name = playlist.get(playlistIndex);
                loadVideo(name);
            } catch (Exception e) {
                handleError(true);
            }
        }
    }


    /**
     * 渲染帧
     */
    @Override
    protected void onRender(long elapsedTime, double deltaTime) {
        // An exception from the scene render counts as fatal and skips the texture update for this
        // frame.
        try {
            super.onRender(elapsedTime, deltaTime);
        } catch (Exception e) {
            handleError(true);
            return;
        }

        if (frameCountdown > 0) {
            frameCountdown--;
            if (frameCountdown == 1) {
                videoPlane.setVisible(true);
            }
        }

        // Pulls the latest decoded video frame into the texture, but only while both the texture
        // and the player exist.
        if (videoTexture != null && mediaPlayer != null) {
            try {
                videoTexture.update();
            } catch (Exception e) {
                handleError(true);
            }
        }
    }

    /**
     * 暂停：停止渲染并暂停播放（playerControl 2，由 DesktopService 转来）
     */
    @Override
    public void onPause() {
        super.onPause();
        // The player is paused only once prepared, because pausing an idle or preparing
        // MediaPlayer puts it into its error state.
        if (prepared) mediaPlayer.pause();
        service.startForeground(1, notifier.getNotification(false, currentUrl));
    }

    /**
     * 继续：恢复渲染与播放（playerControl 1 与 6）
     */
    @Override
    public void onResume() {
        super.onResume();
        if (prepared) mediaPlayer.start();
        service.startForeground(1, notifier.getNotification(true, currentUrl));
    }

    /**
     * Scrolling between home-screen pages does not move the video; the parameter only shadows the
     * field of the same name.
     */
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
    }

    /**
     * 处理错误
     *
     * @param fatal 是否严重错误
     */
    public void handleError(boolean fatal) {
        // Does nothing before the plane exists. A fatal error tears playback down and shows the
        // paused notification; otherwise the notification shows playing and playback is rebuilt
        // from currentUrl.
        if (videoPlane == null) {
            return;
        }
        if (fatal) {
            releaseRenderer();
            service.startForeground(1, notifier.getNotification(false, currentUrl));
        } else {
            service.startForeground(1, notifier.getNotification(true, currentUrl));
            startPlayback();
        }
    }
}
