/*
 * Renders a video wallpaper scene in which a MediaPlayer decodes into a StreamingTexture on a
 * video plane, optionally above a static background image plane, while a small animated loading
 * plane shows until playback is prepared. The constructor builds the player. initScene creates the
 * planes, starts the asynchronous Glide loads for the alpha mask and background image, attaches
 * the video texture and calls loadVideoUrl, after which preparedListener scales and reveals the
 * video. onRender advances the textures and counts frames, while the completion and error
 * listeners restart playback until a frame or error limit is reached. The listeners, the loader
 * and the render loop give up by calling releasePlayer, which reports the item position to a
 * static listener shared by all instances.
 */
package live.wallpaper.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.cameras.Camera2D;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.AlphaMapTexture;
import org.rajawali3d.materials.textures.AnimatedGIFTexture;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.scene.Scene;

import app.wallpaper.AdUtils;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * 视频播放壁纸渲染器。
 *
 * <ul>
 *   <li>使用 MediaPlayer + StreamingTexture 播放视频；</li>
 *   <li>视频平面仅负责播放视频，静态图平面作为背景（vidbg* 等）；</li>
 *   <li>alphaMap 贴图同时加到视频平面和静态图平面上；</li>
 *   <li>loading 动效在 transPlane 中以 AnimatedGIFTexture 展示，仅在 transPlane 可见时刷新；</li>
 * </ul>
 */
public class ListUtils extends Renderer {

    /**
     * Told when a renderer gives up playback; it receives the item position given to the
     * constructor.
     */
    public interface ErrorListener {
        void onPlaybackStopped(int position);
    }

    /**
     * Static, so one listener serves all instances, and each setPlaybackStopListener call replaces
     * it for every renderer.
     */
    private static ErrorListener sharedErrorListener;

    private MediaPlayer mediaPlayer;
    /**
     * True from a successful prepare until the next reset; it gates pause/start calls and freezes
     * videoAspect.
     */
    private boolean isPrepared;
    /**
     * Recorded even before the player is prepared, so preparedListener can tell whether to start
     * playback.
     */
    private boolean isPaused;

    private Plane videoPlane;
    private Plane imagePlane;
    private Plane transPlane;
    private StreamingTexture videoTexture;
    private Texture imageTexture;
    private AnimatedGIFTexture loadingTexture;

    private final HttpProxyCacheServer proxyServer;
    private String sourceUrl;
    private final boolean useImagePlane;
    /**
     * Set while a Glide background request runs, so loadBackgroundImage ignores calls until it
     * finishes or fails.
     */
    private boolean isLoadingImage;
    /**
     * Last requested background URL, set before its load completes, so a URL that failed still
     * counts as current on a repeat call.
     */
    private String currentUrl;
    private final double screenAspect;
    private Scene scene;
    /**
     * Video width over height, taken from size events before preparation; applyScale reads it.
     */
    private double videoAspect;
    /**
     * Errors since the last successful prepare; see mediaErrorListener.
     */
    private int retryCount;
    /**
     * Frames rendered while not paused, compared with the play limit in completionListener.
     */
    private int frameCount;

    /**
     * Each internal give-up path passes this value to releasePlayer; only the surface-destroyed
     * path passes -1 directly.
     */
    private int itemPosition;
    /**
     * Scene background used only without an image plane, and only until applyScale replaces it
     * with the fixed light colour.
     */
    private final int backgroundColor;

    /**
     * The media player is created here so that initScene can wrap it in a StreamingTexture. The
     * item's position is reported once when playback is given up.
     */
    public ListUtils(Context context, String videoUrl, boolean useImagePlane,
                    double mediaRatio, int position, int backgroundColor) {
        super(context);
        this.proxyServer = MyApplication.getProxy();
        this.sourceUrl = videoUrl;
        this.useImagePlane = useImagePlane;
        this.screenAspect = mediaRatio;
        this.itemPosition = position;
        this.backgroundColor = backgroundColor;
        setupMediaPlayer();
    }

    public static void setPlaybackStopListener(ErrorListener listener) {
        sharedErrorListener = listener;
    }

    // ==================== MediaPlayer 管理 ====================

    private void setupMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // Looping is off so each playthrough ends in completionListener, which decides whether to
        // restart or stop.
        mediaPlayer.setLooping(false);
        mediaPlayer.setVolume(1.0F, 1.0F);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnErrorListener(mediaErrorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    private final MediaPlayer.OnVideoSizeChangedListener videoSizeListener =
            (mediaPlayer, width, height) -> {
                if (!isPrepared) {
                    // The double cast keeps the ratio fractional, so 1080x1920 gives 0.5625 rather
                    // than 0; size events after preparation are ignored.
                    videoAspect = (double) width / height;
                }
            };

    private final MediaPlayer.OnPreparedListener preparedListener =
            (mediaPlayer) -> {
                // A player paused while it prepared starts only when resumed.
                if (!isPaused) {
                    mediaPlayer.start();
                }
                // A successful prepare resets the error budget, so the error limit counts afresh
                // from each preparation.
                retryCount = 0;
                isPrepared = true;
                applyScale();
            };

    private final MediaPlayer.OnErrorListener mediaErrorListener =
            (mediaPlayer, what, extra) -> {
                // Errors raise the count up to 8; the ninth error since the last prepare finds
                // retryCount already at 8, resets it and gives up through releasePlayer.
                if (retryCount < 8) {
                    retryCount++;
                } else {
                    retryCount = 0;
                    releasePlayer(itemPosition);
                }
                // Returning false tells MediaPlayer the error was unhandled, so it goes on to call
                // completionListener.
                return false;
            };

    private final MediaPlayer.OnCompletionListener completionListener =
            (mediaPlayer) -> {
                // Restarts the clip until 4320 unpaused frames have rendered, about three minutes
                // at the 24 fps set in initScene; the check runs only when a clip ends, so the
                // last loop plays out in full before the player is released.
                if (frameCount < 4320) {
                    mediaPlayer.start();
                } else {
                    frameCount = 0;
                    releasePlayer(itemPosition);
                }
            };

    private void loadVideoUrl(String videoUrl) {
        // A missing URL gives up at once and reports the position.
        if (videoUrl == null) {
            releasePlayer(itemPosition);
            return;
        }

        // Kept hidden until applyScale reveals it; loadBackgroundImage reads this visibility to
        // tell whether the video is already showing.
        videoPlane.setVisible(false);

        // Only http sources that are not HLS playlists go through the caching proxy; others play
        // from the URL as given.
        if (videoUrl.startsWith("http") && !videoUrl.contains(".m3u8")) {
            try {
                sourceUrl = proxyServer.getProxyUrl(videoUrl);
                sourceUrl = sourceUrl.replace("file:///", "/");
            } catch (Exception e) {
                releasePlayer(itemPosition);
                return;
            }

            // A proxied URL containing a newline is dropped in favour of the original URL.
            if (sourceUrl.contains("\n")) {
                sourceUrl = videoUrl;
            }
        }

        // setDataSource needs an idle player, so a player left prepared by an earlier load is
        // reset first.
        if (isPrepared) {
            mediaPlayer.reset();
            isPrepared = false;
        }

        try {
            mediaPlayer.setDataSource(mContext, Uri.parse(sourceUrl));
            // prepareAsync returns at once and preparedListener does the rest; an exception from
            // either call releases the player and reports the position.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            releasePlayer(itemPosition);
        }
    }

    private void applyScale() {
        // 拉伸视频以填充屏幕
        if (useImagePlane) {
            // With an image plane the video is scaled against a ratio of 1.0, its two scale
            // results are applied swapped (x takes index 1, y takes index 0), and both are
            // enlarged by 1.6.
            double[] scales = GeometryUtil.computeScale(videoAspect, 1.0, true);
            videoPlane.setScale(scales[1] * 1.6f, scales[0] * 1.6f, 1.0);
            // Shifts the enlarged plane by half its extra height: with scaleY 1.6, a source URL
            // containing "_top_" gets y = -0.3 and any other gets y = 0.3; the test reads
            // sourceUrl, which may be the proxied form.
            if (sourceUrl.contains("_top_")) {
                videoPlane.setY((1.0 - videoPlane.getScaleY()) / 2.0);
            } else {
                videoPlane.setY((videoPlane.getScaleY() - 1.0) / 2.0);
            }
        } else {
            // Without an image plane the video is scaled against the screen ratio passed to the
            // constructor.
            double[] scales = GeometryUtil.computeScale(videoAspect, screenAspect, true);
            videoPlane.setScale(scales[0], scales[1], 1.0);
        }
        videoPlane.setVisible(true);

        // 隐藏loading面板
        transPlane.setVisible(false);

        // Applies in both modes, so the constructor's backgroundColor shows only until the video
        // appears.
        scene.setBackgroundColor(0xFFFBFBFB);
    }

    private void setPaused(boolean paused) {
        // A released player, or one still preparing, gets no pause or start call; only the flag
        // changes.
        isPaused = paused;
        if (mediaPlayer == null) {
            return;
        }
        if (!isPrepared) {
            return;
        }
        if (paused) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }


    // ==================== Bitmap 管理 ====================

    private void applyImageBitmap(Bitmap bitmap) {
        // Null when the renderer has no image plane.
        if (imagePlane == null) {
            return;
        }

        // Hidden first, so a null or recycled bitmap, or a texture that fails to attach, leaves
        // the plane invisible.
        imagePlane.setVisible(false);

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // The previous texture is detached before a new one is made, so at most one image texture
        // stays attached.
        if (imageTexture != null) {
            imagePlane.getMaterial().removeTexture(imageTexture);
            imageTexture = null;
        }

        imageTexture = new Texture("imageTexture", bitmap);
        try {
            imagePlane.getMaterial().addTexture(imageTexture);
        } catch (Exception e) {
            return;
        }

        imagePlane.setVisible(true);
    }

    public void loadBackgroundImage(int imageCount) {
        // Skipped without an image plane, and while a request is running, so two requests never
        // overlap.
        if (!useImagePlane || isLoadingImage) {
            return;
        }

        String rawUrl = MyApplication.imageUrls.get(AdUtils.randomInt(imageCount));
        String resolvedUrl;
        // Full http URLs get their size placeholder replaced with 350x350; any other entry is a
        // suffix appended to a fixed storage base path.
        if (rawUrl.startsWith("http")) {
            resolvedUrl = rawUrl.replace("t_s##SIZE##c5", "t_s350x350c5");
        } else {
            resolvedUrl = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/bgImage%2Fvidbg" + rawUrl;
        }

        // Picking the last requested URL again skips the request and just re-shows the plane.
        if (resolvedUrl.equals(currentUrl)) {
            imagePlane.setVisible(true);
            return;
        }

        currentUrl = resolvedUrl;
        isLoadingImage = true;

        // The loading plane is shown for the image only if the video is already visible; otherwise
        // it is already showing for the video. The callbacks hide it under the same test, so they
        // never hide it while the video is still loading.
        if (videoPlane.isVisible()) {
            transPlane.setVisible(true);
        }

        Glide.with(mContext).asBitmap().load(resolvedUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Bitmap> target, boolean isFirstResource) {
                        // On failure the fallback image is applied; returning false lets Glide go
                        // on to notify the target as well.
                        applyFallbackImage();
                        isLoadingImage = false;
                        if (videoPlane.isVisible()) {
                            transPlane.setVisible(false);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model,
                                                   Target<Bitmap> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Cleared here and in onLoadFailed, so a finished request, good or bad,
                        // unblocks the next call; returning true marks the result as consumed.
                        isLoadingImage = false;
                        if (videoPlane.isVisible()) {
                            transPlane.setVisible(false);
                        }
                        if (bitmap != null) {
                            applyImageBitmap(bitmap);
                        } else {
                            applyFallbackImage();
                        }
                        return true;
                    }
                }).submit();
    }

    private void applyFallbackImage() {
        // If no default bitmap is produced nothing changes, and the plane keeps its earlier state.
        Bitmap fallback = AdUtils.loadBitmap(AdUtils.getDefaultImage());
        if (fallback != null) {
            applyImageBitmap(fallback);
        }
    }

    private void applyDefaultAlphaMap() {
        // One texture instance goes to both planes; an add that throws is ignored, leaving that
        // plane without an alpha map.
        AlphaMapTexture defaultAlpha = new AlphaMapTexture("alphaMap",
                R.drawable.alpha);
        try {
            videoPlane.getMaterial().addTexture(defaultAlpha);
        } catch (Exception ignored) {
        }
        if (useImagePlane) {
            try {
                imagePlane.getMaterial().addTexture(defaultAlpha);
            } catch (Exception ignored) {
            }
        }
    }

    private void loadAlphaMap() {
        // Requests a 533 px wide mask at the screen's ratio: a screenAspect of 0.5625 gives a
        // height of (int) 947.56 = 947, and Glide rounds the corners by 40 px.
        int maxWidth = 533;
        int maxHeight = (int) (533.0 / screenAspect);
        Glide.with(mContext)
                .asBitmap()
                .transform(new RoundedCorners(40))
                .load(R.drawable.sample)
                .override(maxWidth, maxHeight)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Bitmap> target, boolean isFirstResource) {
                        applyDefaultAlphaMap();
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model,
                                                   Target<Bitmap> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Both planes share the loaded mask; a null bitmap or a failed load falls
                        // back to the bundled alpha drawable.
                        if (bitmap != null) {
                            AlphaMapTexture alphaMap = new AlphaMapTexture("alphaMap", bitmap);
                            try {
                                videoPlane.getMaterial().addTexture(alphaMap);
                            } catch (Exception ignored) {
                            }
                            if (useImagePlane) {
                                try {
                                    imagePlane.getMaterial().addTexture(alphaMap);
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            applyDefaultAlphaMap();
                        }
                        return true;
                    }
                }).submit();
    }

    // ==================== Renderer 生命周期 ====================

    @Override
    protected void initScene() {
        // Also sets how fast frameCount grows, since onRender runs once per frame.
        setFrameRate(24);
        Camera camera = getCurrentCamera();

        Camera2D camera2D = new Camera2D();
        scene = getCurrentScene();
        scene.setBackgroundColor(useImagePlane ? 0xFFFBFBFB : backgroundColor);
        scene.replaceAndSwitchCamera(camera, camera2D);

        // imagePlane is created before videoPlane, so both exist by the time the asynchronous
        // alpha-map callback adds the mask to them.
        if (useImagePlane) {
            imagePlane = GeometryUtil.createPlane(scene, "imagePlane", true);
        }

        videoPlane = GeometryUtil.createPlane(scene, "videoPlane", true);
        loadAlphaMap();

        transPlane = GeometryUtil.createPlane(scene, "mTransPlane", true);
        // The loading plane takes the fitted scale for a ratio of 1.0 and shrinks it to 12%.
        double[] transScales = GeometryUtil.computeScale(1.0, screenAspect, true);
        float loadingScale = 0.12f;
        transPlane.setScale(loadingScale * transScales[0], loadingScale * transScales[1], 1.0);

        loadingTexture = new AnimatedGIFTexture("loading",
                R.drawable.progress, 128);
        try {
            transPlane.getMaterial().addTexture(loadingTexture);
        } catch (ATexture.TextureException e) {
        }
        // Shown from the start; applyScale hides it once the video is prepared.
        transPlane.setVisible(true);

        if (useImagePlane) {
            int imageCount = MyApplication.imageUrls.size();
            loadBackgroundImage(imageCount);
        }

        String textureName = useImagePlane ? "uTransV" : "mVideo";
        videoTexture = new StreamingTexture(textureName, mediaPlayer);
        try {
            videoPlane.getMaterial().addTexture(videoTexture);
        } catch (Exception e) {
            // If the video texture cannot be attached, the loading plane is hidden and the video
            // is never loaded; no position is reported.
            transPlane.setVisible(false);
            return;
        }

        // Runs last, after the streaming texture wraps the player, so preparation and playback
        // feed that texture.
        loadVideoUrl(sourceUrl);
    }

    @Override
    public void onRender(long timeNs, double deltaSeconds) {
        super.onRender(timeNs, deltaSeconds);
        // While paused neither texture advances and frameCount stops, so paused time does not
        // count toward the play limit.
        if (isPaused) {
            return;
        }

        if (loadingTexture != null && transPlane.isVisible()) {
            try {
                loadingTexture.update();
            } catch (Exception ignored) {
            }
        }

        if (videoTexture != null) {
            try {
                videoTexture.update();
            } catch (Exception e) {
                // A failed video texture update gives up and reports the position; releasePlayer
                // then nulls videoTexture, so later frames skip this block.
                releasePlayer(itemPosition);
            }
        }

        frameCount++;
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
    }

    @Override
    public void onPause() {
        super.onPause();
        setPaused(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setPaused(false);
    }

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        // Passes -1 so a destroyed surface releases the player without telling the listener.
        releasePlayer(-1);
        super.onRenderSurfaceDestroyed(surfaceTexture);
    }

    /**
     * Safe to call repeatedly, since the player is released only once. The listener fires for any
     * position other than -1. Setting itemPosition to -1 makes later internal calls silent.
     */
    public void releasePlayer(int position) {
        // The player is released and nulled once, so a second call skips this block; the video
        // material's textures are unbound and the streaming texture is removed from the renderer.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            if (videoPlane != null) {
                videoPlane.getMaterial().unbindTextures();
            }
            if (videoTexture != null) {
                try {
                    removeTexture(videoTexture);
                } catch (Exception ignored) {
                }
                videoTexture = null;
            }
        }

        // This check does not depend on the player, so an outside call with a position other than
        // -1 reaches the listener even after release.
        if (sharedErrorListener != null && position != -1) {
            itemPosition = -1;
            sharedErrorListener.onPlaybackStopped(position);
        }
    }
}
