/*
 * Runs a live wallpaper as a Rajawali renderer that stacks flat planes in a 2D scene: a back layer
 * that is either a looping video or a still image, an optional front video overlay, two shadow
 * planes, a blurred copy of the back content behind it, and a loading spinner. Media players feed
 * streaming textures, and each player's first video-size callback sets the layout for its plane.
 * Broadcasts, touch gestures over MyApplication.videoList and public setters change the sources,
 * and every step reads and writes the shared MyApplication.wallpaperBean. initScene builds the
 * planes, and most other methods need them to exist, which is why the receiver and gesture paths
 * return early while frontVideoPlane is null. In non-preview mode onRender also pans wide content
 * using the motion sensor.
 */
package live.wallpaper.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;
import cn.velratix.live.video.wallpapers.models.WallpaperBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.AnimatedGIFTexture;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera2D;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.scene.Scene;

import jp.wasabeef.glide.transformations.BlurTransformation;

import gesture.GestureHandler;
import gesture.MotionSensor;

import java.io.File;


import app.wallpaper.ImageUtils;
import app.wallpaper.WallpaperActions;
import app.wallpaper.WallpaperBroadcast;


/**
 * Each layer pairs a plane with the texture that feeds it. A null texture field means nothing is
 * bound to that plane, so the release methods null the field and the next start or load builds and
 * binds a new texture.
 */
public class VideoWallpaperEngine extends Renderer {

    private Scene scene;
    private Plane backImagePlane;
    private Plane frontVideoPlane;
    private Plane backVideoPlane;
    private Plane imagePlane;
    private Plane shadowPlane;
    private Plane shadowTopPlane;
    private Plane transPlane;
    /**
     * Plane that onRender pans. It is set only in the branches that also give scrollLimit a value
     * above zero, so panning never reaches it while it is unset.
     */
    private Plane activePlane;
    private StreamingTexture backVideoTexture;
    private Texture backImageTexture;
    private StreamingTexture frontVideoTexture;
    private Texture imageTexture;
    private AnimatedGIFTexture loadingTexture;
    private Texture shadowTopTexture;
    private MediaPlayer backPlayer;
    private MediaPlayer frontPlayer;
    /**
     * The prepared flags become true in onPrepared and false when the player is released;
     * setMutePlay uses backPrepared to avoid touching a released player.
     */
    private boolean frontPrepared;
    private boolean backPrepared;
    /**
     * The needs-start flags are set before each new data source and cleared by the first size
     * callback, so the layout runs once per source and not on later size changes.
     */
    private boolean frontNeedsStart = true;
    private boolean backNeedsStart = true;
    /**
     * True while scrollPosition moves toward -scrollLimit, false while it moves toward
     * +scrollLimit.
     */
    private boolean scrollDirection;
    private boolean previewMode = true;
    private MotionSensor motionSensor;
    /**
     * Position in MyApplication.videoList of the item last chosen by a gesture. It wraps at both
     * ends.
     */
    private int currentIndex;
    /** Items of category 10 to 19 passed over in a row by showItem. */
    private int skipped;
    /**
     * Errors counted since the last successful prepare. onPrepared resets each counter to zero.
     */
    private int frontRetryCount;
    private int backRetryCount;
    /**
     * Divisor applied to the sensor delta on each frame, set to (3 - scrollLimit) * 100. A limit
     * of 0.4 gives 260, so wider content pans in larger steps.
     */
    private int scrollStep;
    /**
     * Static, so every engine instance shares it. It is notified after each layout, and gesture
     * types 13 and 14 act only while it is set.
     */
    private static RefreshListener sCallback;
    private GestureHandler gestureHandler;
    /**
     * Frames left before the front plane is shown again. layoutFrontVideo sets it to 15, and
     * onRender shows the plane when the count reaches 1, 14 frames later.
     */
    private int frontDelayFrames;
    /**
     * Width over height of the front video, taken from its size callback.
     */
    private double videoAspect;
    private double imageOffsetY;
    /**
     * Viewport width over height, for example 1080 / 1920 = 0.5625.
     */
    private double screenRatio;
    /**
     * Status bar height as a fraction of the viewport height. Framed layouts subtract 1.4 times
     * this value to move their plane down.
     */
    private double statusBarOffset;
    /**
     * Half of the amount by which the panned plane is wider than the screen: a width of 1.8 gives
     * 0.4. Framed layouts set it to 0, which stops panning.
     */
    private double scrollLimit;
    private double scrollPosition;
    /**
     * Kept apart from transPlane so that a request made before initScene creates the spinner still
     * applies. It also decides whether the GIF frames advance.
     */
    private boolean loadingVisible = true;
    private boolean paused;

    public VideoWallpaperEngine(Context context) {
        super(context);
    }

    /**
     * The back plane currently in use: type 1 is an image, any other type is the video plane.
     * Shadows and the in-picture front video size and place themselves against it.
     */
    private Plane pickPlane() {
        return MyApplication.wallpaperBean.wallpaperType == 1 ? imagePlane : backVideoPlane;
    }

    /**
     * A failure during setup passes the path, and a local file under 1024 bytes is then deleted,
     * but only while the wallpaper comes from a list item. Error callbacks pass null, so they
     * delete nothing. A failing front player only removes the overlay. A failing back player turns
     * the wallpaper into the default image.
     */
    private void handlePlayerFailure(MediaPlayer player, String path) {
        if (path != null && MyApplication.wallpaperBean.videoAndImage != null) {
            File file = new File(path);
            if (file.length() < 1024) {
                Log.e("LWP-DDD", "delete file:" + file.delete() + "::" + path);
            }
        }
        if (player == frontPlayer) {
            setAttached(false);
        } else {
            switchBackVideo(false);
            MyApplication.wallpaperBean.wallpaperType = 1;
            useDefaultImage();
        }
    }

    /**
     * Changes visibility only. The shared shadow texture stays bound for the next show.
     */
    private void hideShadows() {
        shadowTopPlane.setVisible(false);
        shadowPlane.setVisible(false);
    }

    /**
     * The front player is always silent. The completion listener restarts it when it ends, so it
     * loops through that listener and not through setLooping.
     */
    private void createFrontPlayer() {
        releaseFrontPlayer();
        frontPlayer = new MediaPlayer();
        frontPlayer.setLooping(false);
        frontPlayer.setVolume(0, 0);
        frontPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        frontPlayer.setOnPreparedListener(preparedListener);
        frontPlayer.setOnErrorListener(errorListener);
        frontPlayer.setOnCompletionListener(completionListener);
    }

    /**
     * The volume comes from mutePlay when the player is created. Later changes go through
     * setMutePlay once the player is prepared.
     */
    private void createBackPlayer() {
        releaseBackPlayer();
        backPlayer = new MediaPlayer();
        backPlayer.setLooping(false);
        float volume = MyApplication.wallpaperBean.mutePlay ? 0 : 1;
        backPlayer.setVolume(volume, volume);
        backPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        backPlayer.setOnPreparedListener(preparedListener);
        backPlayer.setOnErrorListener(errorListener);
        backPlayer.setOnCompletionListener(completionListener);
    }

    /**
     * Steps back and wraps: from index 0 in a list of 5 it goes to 4. An empty or missing list
     * does nothing.
     */
    private void showPreviousItem() {
        if (MyApplication.videoList == null || MyApplication.videoList.isEmpty()) {
            return;
        }
        int index = currentIndex;
        if (index <= 0) {
            index = MyApplication.videoList.size();
        }
        currentIndex = index - 1;
        showItem(currentIndex, true);
    }

    /**
     * Steps forward and wraps from the last index to 0.
     */
    private void showNextItem() {
        if (MyApplication.videoList == null || MyApplication.videoList.isEmpty()) {
            return;
        }
        if (currentIndex < MyApplication.videoList.size() - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
        showItem(currentIndex, false);
    }

    /**
     * Every new source goes through here. A null URL is treated as a failure right away. http URLs
     * are prepared asynchronously; any other path is prepared on the calling thread, and an
     * exception there is passed to the failure handler together with the path.
     */
    private void startPlayback(MediaPlayer player, String url) {
        if (url == null) {
            handlePlayerFailure(player, null);
            return;
        }
        try {
            if (player == frontPlayer) {
                frontNeedsStart = true;
                // reset brings the player back to idle from any state: prepared, still preparing
                // an earlier source, or failed. A fresh player is already idle.
                player.reset();
            } else {
                backNeedsStart = true;
                player.reset();
            }
            // The needs-start flag set just above lets the coming size callback lay out the plane
            // for this source.
            player.setDataSource(mContext, Uri.parse(url));
            if (url.startsWith("http")) {
                player.prepareAsync();
            } else {
                player.prepare();
            }
        } catch (Exception e) {
            handlePlayerFailure(player, url);
        }
        // The front URL is cached so that initScene can restore the front path when the bean has
        // none.
        if (player == frontPlayer) {
            MyApplication.cache.putString("videoFrontUrl", url);
        }
    }

    /**
     * Clearing frontPrepared alongside the reference keeps state checks from seeing a released
     * player as ready.
     */
    private void releaseFrontPlayer() {
        if (frontPlayer != null) {
            frontPlayer.release();
            frontPlayer = null;
            frontPrepared = false;
        }
    }

    private void releaseBackPlayer() {
        if (backPlayer != null) {
            backPlayer.release();
            backPlayer = null;
            backPrepared = false;
        }
    }

    /**
     * Textures are unbound only when one was bound. Nulling the field makes setImageBitmap create
     * and bind a fresh texture the next time.
     */
    private void releaseImagePlane() {
        imagePlane.setVisible(false);
        if (imageTexture != null) {
            imagePlane.getMaterial().unbindTextures();
        }
        imageTexture = null;
    }

    private void releaseBackImagePlane() {
        backImagePlane.setVisible(false);
        if (backImageTexture != null) {
            backImagePlane.getMaterial().unbindTextures();
        }
        backImageTexture = null;
    }

    /**
     * Both shadow planes use the single shadowTopTexture, so both materials are unbound together.
     */
    private void releaseShadows() {
        hideShadows();
        if (shadowTopTexture != null) {
            shadowPlane.getMaterial().unbindTextures();
            shadowTopPlane.getMaterial().unbindTextures();
        }
        shadowTopTexture = null;
    }

    /**
     * The player is released only together with a bound texture, because startFrontVideo creates
     * the two as a pair.
     */
    private void releaseFrontVideo() {
        frontVideoPlane.setVisible(false);
        if (frontVideoTexture != null) {
            releaseFrontPlayer();
            frontVideoPlane.getMaterial().unbindTextures();
        }
        frontVideoTexture = null;
    }

    /**
     * Shows the spinner, then decodes through Glide. A null path or an android.resource path goes
     * straight to the bundled default image. Returning true from both callbacks tells Glide the
     * result has been handled.
     */
    private void loadImage(String path) {
        setLoadingVisible(true);
        if (path == null || path.contains("android.resource")) {
            useDefaultImage();
        } else {
            Glide.with(mContext)
                    .asBitmap()
                    .load(path)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (MyApplication.wallpaperBean.videoAndImage != null) {
                                File file = new File(path);
                                if (file.length() < 1024) {
                                    Log.e("LWP-DDD", "delete image:" + file.delete() + ":" + path);
                                }
                            }
                            useDefaultImage();
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                                         boolean isFirstResource) {
                            if (resource != null) {
                                setImageBitmap(resource, false);
                            }
                            return true;
                        }
                    })
                    .submit();
        }
    }

    /**
     * Same pairing as releaseFrontVideo, for the back player and texture.
     */
    private void releaseBackVideo() {
        backVideoPlane.setVisible(false);
        if (backVideoTexture != null) {
            releaseBackPlayer();
            backVideoPlane.getMaterial().unbindTextures();
        }
        backVideoTexture = null;
    }

    /**
     * The plane stays hidden either way. When showing, layoutBackVideo makes it visible once the
     * first size callback arrives.
     */
    private void switchBackVideo(boolean show) {
        backVideoPlane.setVisible(false);
        if (show) {
            startBackVideo();
        } else {
            releaseBackVideo();
        }
    }

    /**
     * Sets a new back video. With openSetting true the blurred backdrop plane is kept for now.
     * When the back is already a video, the existing player just takes the new source; otherwise
     * the type changes to video and a new player and texture are built.
     */
    private void onBackVideoUrl(String backVideoPath, boolean openSetting) {
        WallpaperBean wallpaper = MyApplication.wallpaperBean;
        wallpaper.openSetting = openSetting;
        wallpaper.backVideoPath = backVideoPath;
        hideShadows();
        releaseImagePlane();
        if (!openSetting) {
            releaseBackImagePlane();
        }
        WallpaperBean current = MyApplication.wallpaperBean;
        if (current.wallpaperType == 0) {
            startPlayback(backPlayer, backVideoPath);
        } else {
            current.wallpaperType = 0;
            switchBackVideo(true);
        }
    }

    /**
     * Replaces the shared listener. Passing null turns off refresh calls and the callback-gated
     * gestures.
     */
    public static void setCallback(RefreshListener listener) {
        sCallback = listener;
    }

    /**
     * Only stores the path unless the overlay is already attached. In that case it restarts the
     * overlay and flags openSetting, so the settings screen opens after the next front layout.
     */
    private void onFrontVideoUrl(String frontVideoPath) {
        WallpaperBean wallpaper = MyApplication.wallpaperBean;
        wallpaper.frontVideoPath = frontVideoPath;
        if (wallpaper.attach) {
            wallpaper.openSetting = true;
            setAttached(true);
        }
    }

    /**
     * An index the list cannot serve, or a missing list, is ignored through the caught exception.
     */
    private void showItem(int index, boolean previous) {
        VideoAndImage item;
        try {
            item = MyApplication.videoList.get(index);
        } catch (Exception e) {
            return;
        }

        // The category number decides the path: below 10 is a video and 20 or above is an image.
        // Items from 10 to 19 are skipped in the direction of travel, for one round of the list
        // at most; when every item is in that range, the wallpaper stays as it is.
        if (item.cat >= 10 && item.cat < 20) {
            // Each call in a skip chain sets skipped back to 0 on return, so the count always
            // starts from zero at the next gesture.
            if (++skipped < MyApplication.videoList.size()) {
                if (previous) {
                    showPreviousItem();
                } else {
                    showNextItem();
                }
            }
            skipped = 0;
            return;
        }
        // A new item starts with no image planes, no overlay and no spread, so its own aspect
        // decides between the framed and full-screen layout.
        releaseImagePlane();
        releaseBackImagePlane();
        MyApplication.wallpaperBean.attach = false;
        MyApplication.wallpaperBean.spread = false;
        String localPath = ImageUtils.getLocalPath(mContext, item);
        if (item.cat < 10) {
            MyApplication.wallpaperBean.videoAndImage = item;
            onBackVideoUrl(localPath, false);
        } else {
            MyApplication.wallpaperBean.videoAndImage = item;
            onImageUrl(localPath, false);
        }
    }

    /**
     * The aspect is stored in the bean, and enableHydrogen turns on for any aspect above 0.99. A
     * 1080x1920 bitmap gives 0.5625 and a full-screen panning layout; a 1920x1080 bitmap gives
     * about 1.78 and a framed layout. clear is true only for the default image, so its failure
     * clears the wallpaper instead of loading the default again.
     */
    private void setImageBitmap(Bitmap bitmap, boolean clear) {
        if (bitmap == null || bitmap.isRecycled()) {
            fallbackToDefault(clear);
            return;
        }
        MyApplication.wallpaperBean.aspect = (double) bitmap.getWidth() / bitmap.getHeight();
        WallpaperBean wallpaper = MyApplication.wallpaperBean;
        wallpaper.enableHydrogen = wallpaper.aspect > 0.99;
        // The texture is built once and bound once. Later bitmaps are swapped in with setBitmap.
        if (imageTexture == null) {
            imageTexture = new Texture("imageTexture", bitmap);
            try {
                imagePlane.getMaterial().addTexture(imageTexture);
            } catch (Exception e) {
                fallbackToDefault(clear);
                return;
            }
        } else {
            imageTexture.setBitmap(bitmap);
        }
        layoutImage(bitmap);
    }

    /**
     * Shows the blurred copy behind a framed back layer. It is sized from the bean's aspect with
     * the same non-framed computeScale call that full-screen layouts use, and a bind failure
     * removes the plane.
     */
    private void setBackImageBitmap(Bitmap bitmap) {
        backImagePlane.setVisible(false);
        if (backImageTexture == null) {
            backImageTexture = new Texture("imageTextureBack", bitmap);
            try {
                backImagePlane.getMaterial().addTexture(backImageTexture);
            } catch (Exception e) {
                releaseBackImagePlane();
                return;
            }
        } else {
            backImageTexture.setBitmap(bitmap);
        }

        double[] size = GeometryUtil.computeScale(MyApplication.wallpaperBean.aspect, screenRatio, false);
        backImagePlane.setScale(size[0], size[1], 1);
        backImagePlane.setVisible(true);
    }

    /**
     * Switches to an image: sets type 1, stops the back video and loads the path. openSetting true
     * keeps the current backdrop plane until a new one arrives.
     */
    private void onImageUrl(String imagePath, boolean openSetting) {
        WallpaperBean wallpaper = MyApplication.wallpaperBean;
        wallpaper.openSetting = openSetting;
        wallpaper.imagePath = imagePath;
        wallpaper.wallpaperType = 1;
        if (!openSetting) {
            releaseBackImagePlane();
        }
        hideShadows();
        switchBackVideo(false);
        loadImage(imagePath);
    }

    /**
     * The lower shadow is 5% wider than the active back plane and sits below its centre by 0.135
     * of its height; a height of 0.8 puts it 0.108 lower. The top shadow keeps the fixed place set
     * in initScene.
     */
    private void showShadowPlanes() {
        if (shadowTopTexture == null) {
            createShadowTexture();
        }

        Object3D activePlane = pickPlane();
        shadowPlane.setScale(1.05f * activePlane.getScaleX(), activePlane.getScaleY(), 1);
        shadowPlane.setY(activePlane.getY() - (activePlane.getScaleY() * 0.135));
        shadowPlane.setVisible(true);
        shadowTopPlane.setVisible(true);
    }

    /**
     * A framed image is 95% of its fit size and aligned toward the top. For a height of 0.5 and a
     * status bar offset of 0.03, Y = 0.25 - 0.042 = 0.208. A full-screen image fills the screen
     * and pans: a width of 1.8 gives a scrollLimit of 0.4 and a scrollStep of 260.
     */
    private void layoutImage(Bitmap bitmap) {
        WallpaperBean wallpaper = MyApplication.wallpaperBean;
        boolean framed = wallpaper.enableHydrogen && !wallpaper.spread;

        if (framed) {
            scrollLimit = 0;
            double[] size = GeometryUtil.computeScale(wallpaper.aspect, screenRatio, true);
            imagePlane.setScale(0.95f * size[0], 0.95f * size[1], 1);
            imageOffsetY = (1 - imagePlane.getScaleY()) / 2 - statusBarOffset * 1.4;
            imagePlane.setY(imageOffsetY);
            updateBackgroundColor();
        } else {
            double[] size = GeometryUtil.computeScale(wallpaper.aspect, screenRatio, false);
            imagePlane.setScale(size[0], size[1], 1);
            imagePlane.setY(0);
            scrollLimit = (size[0] - 1d) / 2d;
            activePlane = imagePlane;
            scrollStep = (int) ((3 - scrollLimit) * 100);
        }

        imagePlane.setX(0d);
        // initScene sets openSetting to true, so outside preview the settings screen opens once,
        // after the first completed layout.
        if (!previewMode && MyApplication.wallpaperBean.openSetting) {
            WallpaperActions.openSettings(mContext);
            MyApplication.wallpaperBean.openSetting = false;
        }

        setLoadingVisible(false);
        imagePlane.setVisible(true);

        if (sCallback != null) {
            sCallback.onRefresh();
        }

        // Only framed content gets shadows, the front overlay and a blurred backdrop made from the
        // same file. Full-screen content hides the shadows and detaches the overlay.
        if (framed) {
            if (MyApplication.wallpaperBean.showShadow) {
                showShadowPlanes();
            }
            if (!previewMode) {
                setAttached(MyApplication.wallpaperBean.attach);
            }
            loadBlurredBackground(MyApplication.wallpaperBean.imagePath);
        } else {
            hideShadows();
            setAttached(false);
        }
    }

    /**
     * In picture mode over a framed back, the front plane takes the back plane's height and its
     * own width from the video aspect. Because the heights match, the subtracted difference is
     * zero and the plane is top-aligned like the framed back. Otherwise the plane is 1.8 times its
     * fit size, with Y = (1.8 * height - 1) / 2, which is 0.4 for a fit height of 1.
     */
    private void layoutFrontVideo() {
        WallpaperBroadcast.broadcastInt("playerControl", 2);
        double[] size = GeometryUtil.computeScale(videoAspect, screenRatio, true);
        WallpaperBean wallpaper = MyApplication.wallpaperBean;

        if (wallpaper.inPicture && wallpaper.enableHydrogen && !wallpaper.spread) {
            Object3D plane = pickPlane();
            frontVideoPlane.setScale(plane.getScaleY() * size[0] / size[1], plane.getScaleY(), 1);
            double offset = (1 - frontVideoPlane.getScaleY()) / 2 - statusBarOffset * 1.4;
            frontVideoPlane.setY(offset - (plane.getScaleY() - frontVideoPlane.getScaleY()));
        } else {
            frontVideoPlane.setScale(1.8f * size[0], 1.8f * size[1], 1);
            frontVideoPlane.setY((size[1] * 1.8f - 1) / 2);
        }
        frontVideoPlane.setX(0);
        // The plane was hidden in setAttached. onRender shows it again after this many frames have
        // passed.
        frontDelayFrames = 15;
        if (!previewMode && MyApplication.wallpaperBean.openSetting) {
            MyApplication.wallpaperBean.openSetting = false;
            WallpaperActions.openSettings(mContext);
        }
        if (sCallback != null) {
            sCallback.onRefresh();
        }
        setLoadingVisible(false);
    }

    /**
     * refreshBackLayout reaches this method directly. With reset true the video is rotated 90
     * degrees around Z and sized against the inverted screen ratio, and the overlay and shadows
     * are removed. It pans using the scroll limit of that rotated size.
     */
    private void layoutBackVideo(boolean reset) {
        WallpaperBean wallpaper = MyApplication.wallpaperBean;
        wallpaper.enableHydrogen = wallpaper.aspect > 0.99;
        backVideoPlane.setRotation(Vector3.Axis.Z, 0);
        if (reset) {
            MyApplication.wallpaperBean.attach = false;
            setAttached(false);
            double[] size = GeometryUtil.computeScale(MyApplication.wallpaperBean.aspect, 1d / screenRatio, false);
            backVideoPlane.setScale(size[0], size[1], 1d);
            hideShadows();
            backVideoPlane.setRotation(Vector3.Axis.Z, 90f);
            backVideoPlane.setX(0d);
            backVideoPlane.setY(0d);
            scrollLimit = (size[0] - 1d) / 2d;
            scrollStep = (int) ((3 - scrollLimit) * 100);
            activePlane = backVideoPlane;
        } else {
            // Same framed and full-screen rule and the same numbers as layoutImage, applied to the
            // video plane.
            boolean framed = wallpaper.enableHydrogen && !wallpaper.spread;

            if (framed) {
                scrollLimit = 0;
                double[] size = GeometryUtil.computeScale(wallpaper.aspect, screenRatio, true);
                backVideoPlane.setScale(0.95f * size[0], 0.95f * size[1], 1d);
                imageOffsetY = (1 - size[1] * 0.95f) / 2 - statusBarOffset * 1.4;
                backVideoPlane.setY(imageOffsetY);
                updateBackgroundColor();
            } else {
                double[] size = GeometryUtil.computeScale(wallpaper.aspect, screenRatio, false);
                backVideoPlane.setScale(size[0], size[1], 1d);
                backVideoPlane.setY(0d);
                scrollLimit = (size[0] - 1d) / 2d;
                scrollStep = (int) ((3 - scrollLimit) * 100);
                activePlane = backVideoPlane;
            }

            backVideoPlane.setX(0d);
            backVideoPlane.setVisible(true);
            if (!previewMode && MyApplication.wallpaperBean.openSetting) {
                WallpaperActions.openSettings(mContext);
                MyApplication.wallpaperBean.openSetting = false;
            }

            setLoadingVisible(false);
            if (sCallback != null) {
                sCallback.onRefresh();
            }
            if (framed) {
                if (MyApplication.wallpaperBean.showShadow) {
                    showShadowPlanes();
                }
                if (!previewMode) {
                    setAttached(MyApplication.wallpaperBean.attach);
                }
                loadBlurredBackground(MyApplication.wallpaperBean.backVideoPath);
            } else {
                hideShadows();
                setAttached(false);
            }
        }
    }

    /**
     * Hides the blurred backdrop and uses a plain color instead: the item's avgColor when it
     * parses, otherwise the stored bgColor. The scene changes only when a parsed color differs
     * from bgColor, and that color is then saved as the new bgColor.
     */
    private void updateBackgroundColor() {
        backImagePlane.setVisible(false);
        WallpaperBean wallpaper = MyApplication.wallpaperBean;
        VideoAndImage item = wallpaper.videoAndImage;
        if (item == null || item.avgColor == null) {
            scene.setBackgroundColor(wallpaper.bgColor);
            return;
        }
        try {
            int color = Color.parseColor(item.avgColor);
            if (color != MyApplication.wallpaperBean.bgColor) {
                MyApplication.wallpaperBean.bgColor = color;
                scene.setBackgroundColor(color);
            }
        } catch (Exception e) {
            scene.setBackgroundColor(MyApplication.wallpaperBean.bgColor);
        }
    }

    /**
     * One texture made from the shadow drawable serves both shadow planes. If binding fails, both
     * are released.
     */
    private void createShadowTexture() {
        shadowTopTexture = new Texture("shadowTopTexture", R.drawable.shadow);
        try {
            shadowTopPlane.getMaterial().addTexture(shadowTopTexture);
            shadowPlane.getMaterial().addTexture(shadowTopTexture);
        } catch (Exception e) {
            releaseShadows();
        }
    }

    /**
     * The player and texture are built only when no texture exists. Later calls reuse the player
     * and load the bean's current front path into it.
     */
    private void startFrontVideo() {
        if (frontVideoTexture == null) {
            frontPrepared = false;
            frontNeedsStart = true;
            createFrontPlayer();
            frontVideoTexture = new StreamingTexture("uTransV", frontPlayer);
            try {
                frontVideoPlane.getMaterial().addTexture(frontVideoTexture);
            } catch (Exception e) {
                releaseFrontVideo();
            }
        }
        startPlayback(frontPlayer, MyApplication.wallpaperBean.frontVideoPath);
    }

    /**
     * If the back texture cannot be bound, the wallpaper switches to the default image instead of
     * playing.
     */
    private void startBackVideo() {
        if (backVideoTexture == null) {
            backPrepared = false;
            backNeedsStart = true;
            createBackPlayer();
            backVideoTexture = new StreamingTexture("mVideoTextureBack", backPlayer);
            try {
                backVideoPlane.getMaterial().addTexture(backVideoTexture);
            } catch (Exception e) {
                releaseBackVideo();
                MyApplication.wallpaperBean.wallpaperType = 1;
                useDefaultImage();
                return;
            }
        }
        startPlayback(backPlayer, MyApplication.wallpaperBean.backVideoPath);
    }

    /**
     * Clearing videoAndImage stops later failures from deleting files and makes the background
     * fall back to bgColor.
     */
    private void useDefaultImage() {
        releaseImagePlane();
        setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg), true);
        MyApplication.wallpaperBean.videoAndImage = null;
    }

    /**
     * Types 13 and 14 act only while sCallback is set; when it is, they fall through to 23 and 24,
     * the next and previous steps. A long press with one pointer opens settings, and with two
     * pointers clears the wallpaper.
     */
    private void handleGesture(GestureHandler.GestureEvent event) {
        int pointerCount = gestureHandler.getPointerCount();
        if (frontVideoPlane == null) {
            return;
        }
        switch (event.getType()) {
            case 13:
                if (sCallback == null) {
                    return;
                }
            case 23:
                showNextItem();
                break;
            case 14:
                if (sCallback == null) {
                    return;
                }
            case 24:
                showPreviousItem();
                break;
            case GestureHandler.LONG_PRESS:
                if (pointerCount == 1) {
                    WallpaperActions.openSettings(mContext);
                } else if (pointerCount == 2) {
                    WallpaperActions.clearWallpaper(mContext);
                }
        }
    }

    // Falls back to clearing the wallpaper when even the default image cannot be shown.
    private void fallbackToDefault(boolean clear) {
        if (clear) {
            WallpaperActions.clearWallpaper(mContext);
        } else {
            useDefaultImage();
        }
    }

    /**
     * Home-screen page offsets are ignored. Horizontal panning comes only from the motion sensor
     * in onRender.
     */
    public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
    }

    /**
     * Down and pointer-down events are tracked. Up and pointer-up events finish a gesture and
     * reset the handler. All other actions, including moves, are ignored.
     */
    public void onTouchEvent(MotionEvent event) {
        if (previewMode) {
            return;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                handleGesture(gestureHandler.detect(event));
                gestureHandler.reset();
                return;
            }
            if (action != MotionEvent.ACTION_POINTER_DOWN) {
                if (action != MotionEvent.ACTION_POINTER_UP) {
                    return;
                }
                handleGesture(gestureHandler.detect(event));
                gestureHandler.reset();
                return;
            }
        }
        gestureHandler.track(event);
    }


    /**
     * Layouts run from here because the plane size needs the real video dimensions. The back
     * video's aspect goes into the bean and the front video's into videoAspect. The bean's
     * videoRotation is applied as the first of the three rotation angles before the back layout.
     */
    private final MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
            if (player == backPlayer) {
                MyApplication.wallpaperBean.aspect = width / (double) height;
                if (backNeedsStart) {
                    backNeedsStart = false;
                    backVideoPlane.setRotation(MyApplication.wallpaperBean.videoRotation, 0d, 0d);
                    layoutBackVideo(false);
                }
            }
            if (player == frontPlayer) {
                videoAspect = width / (double) height;
                if (frontNeedsStart) {
                    frontNeedsStart = false;
                    layoutFrontVideo();
                }
            }
        }
    };

    /**
     * Playback starts as soon as a player is prepared, and its error count is reset.
     */
    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            player.start();
            if (player == backPlayer) {
                backRetryCount = 0;
                backPrepared = true;
            }
            if (player == frontPlayer) {
                frontRetryCount = 0;
                frontPrepared = true;
            }
        }
    };

    /**
     * Up to 10 errors per player are only counted. The 11th hands the player to the failure
     * handler and resets the count. Returning false makes Android call the completion listener,
     * whose start call serves as the retry.
     */
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            if (player == frontPlayer) {
                if (frontRetryCount < 10) {
                    frontRetryCount++;
                } else {
                    frontRetryCount = 0;
                    handlePlayerFailure(frontPlayer, null);
                }
            }
            if (player == backPlayer) {
                if (backRetryCount < 10) {
                    backRetryCount++;
                } else {
                    backRetryCount = 0;
                    handlePlayerFailure(backPlayer, null);
                }
            }
            return false;
        }
    };

    /**
     * Restarts the player whenever playback ends, which gives the loop, and also after each error
     * the error listener leaves unhandled.
     */
    private final MediaPlayer.OnCompletionListener completionListener = MediaPlayer::start;

    /**
     * Takes commands from the refresh broadcast. The value of the "action" extra picks a handler,
     * with its arguments read from the "string" and "boolean" extras. Broadcasts are ignored until
     * initScene has built the planes.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (frontVideoPlane == null) {
                return;
            }
            Bundle extras = intent.getExtras();
            String action = extras.getString("action");
            switch (action) {
                case "videoFrontUrl":
                    onFrontVideoUrl(extras.getString("string"));
                    break;
                case "imageUrl":
                    onImageUrl(extras.getString("string"), extras.getBoolean("boolean"));
                    break;
                case "videoBackUrl":
                    onBackVideoUrl(extras.getString("string"), extras.getBoolean("boolean"));
                    break;
                case "require_overlays":
                    // The settings screen's paid options show their coin dialog over other apps.
                    mContext.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mContext.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
            }
        }
    };


    /**
     * The plane is hidden first in both cases. When attaching, onRender shows it again after the
     * frame delay that layoutFrontVideo sets.
     */
    public void setAttached(boolean attach) {
        MyApplication.wallpaperBean.attach = attach;
        frontVideoPlane.setVisible(false);
        if (attach) {
            startFrontVideo();
        } else {
            releaseFrontVideo();
        }
    }

    /**
     * Lays the overlay out again only when a front player exists. Otherwise the flag applies at
     * the next front layout.
     */
    public void setInPicture(boolean inPicture) {
        MyApplication.wallpaperBean.inPicture = inPicture;
        if (frontPlayer != null) {
            layoutFrontVideo();
        }
    }

    /**
     * Preview mode skips the gesture handler, the motion sensor and the receiver. Those fields
     * stay null, which is why touch input, setPaused and the panning in onRender all return early
     * in preview. If registration throws, the receiver is unregistered and registered once more.
     */
    public void initialize(boolean preview, WallpaperConfig config) {
        previewMode = preview;
        if (!previewMode) {
            MyApplication.setWallpaperEngine(this);
            gestureHandler = new GestureHandler();
            motionSensor = new MotionSensor(mContext);
            try {
                registerActionReceiver();
            } catch (Exception e) {
                mContext.unregisterReceiver(actionReceiver);
                registerActionReceiver();
            }
            WallpaperActions.cancelWallpaperWork(mContext);
        }
    }

    /**
     * From API 33 the receiver is registered as not exported, so only this app's own broadcasts
     * reach it.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter("cn.velratix.live.video.wallpapers_refresh");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(actionReceiver, filter);
        }
    }

    /**
     * Hiding the spinner also moves it to X = 5, off the visible area.
     */
    public void setLoadingVisible(boolean visible) {
        loadingVisible = visible;
        if (transPlane == null) {
            return;
        }
        transPlane.setX(visible ? 0d : 5d);
        transPlane.setVisible(visible);
    }

    /**
     * The player's volume changes only once it is prepared. Otherwise createBackPlayer picks up
     * the stored value.
     */
    public void setMutePlay(boolean muted) {
        MyApplication.wallpaperBean.mutePlay = muted;
        if (backPrepared) {
            float volume = muted ? 0.0f : 1.0f;
            backPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Pausing stops both players and the sensor. Resuming restarts any existing player and shows
     * its plane.
     */
    public void setPaused(boolean pause) {
        if (previewMode) {
            return;
        }
        paused = pause;
        if (pause) {
            if (backPlayer != null) {
                backPlayer.pause();
            }
            if (frontPlayer != null) {
                frontPlayer.pause();
            }
            motionSensor.pause();
        } else {
            if (backPlayer != null) {
                backPlayer.start();
                backVideoPlane.setVisible(true);
            }
            if (frontPlayer != null) {
                frontPlayer.start();
                frontVideoPlane.setVisible(true);
            }
            motionSensor.resume();
        }
    }

    /**
     * isRotate selects the rotated reset layout in layoutBackVideo.
     */
    public void refreshBackLayout(boolean isRotate) {
        layoutBackVideo(isRotate);
    }

    /**
     * Players are released before the superclass tears down the surface. Outside preview the
     * engine then unregisters itself and its receiver (ignoring an error if the receiver is
     * already gone), schedules the wallpaper work and clears the wallpaper.
     */
    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture texture) {
        releaseFrontPlayer();
        releaseBackPlayer();
        super.onRenderSurfaceDestroyed(texture);

        if (previewMode) {
            return;
        }
        MyApplication.setWallpaperEngine(null);
        try {
            mContext.unregisterReceiver(actionReceiver);
        } catch (Exception e) {
        }

        WallpaperActions.scheduleWallpaperWork(mContext);
        WallpaperActions.clearWallpaper(mContext);
    }

    /**
     * Showing rebuilds the shared shadow texture before placing the planes against the active back
     * plane.
     */
    public void setShowShadow(boolean show) {
        MyApplication.wallpaperBean.showShadow = show;
        if (show) {
            releaseShadows();
            showShadowPlanes();
        } else {
            hideShadows();
        }
    }

    /**
     * Lays out the current back type again, since spread decides between the framed and
     * full-screen layout.
     */
    public void setSpread(boolean spread) {
        MyApplication.wallpaperBean.spread = spread;
        if (MyApplication.wallpaperBean.wallpaperType == 0) {
            layoutBackVideo(false);
        } else {
            layoutImage(null);
        }
    }

    @Override
    public void onPause() {
        setPaused(true);
        super.onPause();
    }

    @Override
    public void onResume() {
        setPaused(false);
        super.onResume();
    }

    /**
     * Exceptions from the superclass and from texture updates are swallowed so the frame loop
     * keeps running. The front-plane countdown runs even while paused, but video frames and
     * panning do not.
     */
    @Override
    public void onRender(long elapsedTime, double deltaTime) {
        try {
            super.onRender(elapsedTime, deltaTime);
        } catch (Exception e) {
        }

        if (loadingVisible && loadingTexture != null) {
            try {
                loadingTexture.update();
            } catch (Exception e) {
            }
        }

        if (frontDelayFrames > 0) {
            frontDelayFrames--;
            if (frontDelayFrames == 1 && frontVideoTexture != null) {
                frontVideoPlane.setVisible(true);
            }
        }

        if (paused) {
            return;
        }
        if (frontVideoTexture != null) {
            try {
                frontVideoTexture.update();
            } catch (Exception e) {
            }
        }
        if (backVideoTexture != null) {
            try {
                backVideoTexture.update();
            } catch (Exception e) {
            }
        }
        if (previewMode) {
            return;
        }
        // Pans the wide plane back and forth, driven by the motion sensor.
        double delta = motionSensor.delta;
        // Panning is skipped when the sensor reports no motion or the limit is 0.3 or less; a
        // plane 1.6 wide gives exactly 0.3 and stays still.
        if (delta == 0d || scrollLimit <= 0.3d) {
            return;
        }

        // Ping-pongs between the limits. Moving left, the position drops by step until it passes
        // -scrollLimit, then restarts at step - scrollLimit and turns right. Moving right, it
        // rises until it reaches +scrollLimit, then restarts at scrollLimit - step and turns left.
        // With a limit of 0.4 and a step of 0.05, -0.38 goes to -0.43, and the next frame sets it
        // to -0.35 and reverses.
        double step = delta / scrollStep;
        if (scrollPosition > -scrollLimit && scrollDirection) {
            scrollPosition -= step;
        } else if (scrollPosition >= scrollLimit || scrollDirection) {
            scrollPosition = scrollDirection ? step - scrollLimit : scrollLimit - step;
            scrollDirection = !scrollDirection;
        } else {
            scrollPosition += step;
        }

        // Clamping keeps a large step from pushing the plane past either edge.
        if (scrollPosition > scrollLimit) {
            scrollPosition = scrollLimit;
        } else if (scrollPosition < -scrollLimit) {
            scrollPosition = -scrollLimit;
        }

        // The front overlay moves the opposite way from the back plane.
        activePlane.setX(scrollPosition);
        frontVideoPlane.setX(-scrollPosition);
    }

    /**
     * Renders at 24 frames per second through a 2D camera. It builds every plane, restores the
     * front path from the cache, then starts the saved back type.
     */
    @Override
    protected void initScene() {
        setFrameRate(24);
        Camera2D camera2D = new Camera2D();
        scene = getCurrentScene();

        scene.replaceAndSwitchCamera(getCurrentCamera(), camera2D);
        scene.setBackgroundColor(MyApplication.wallpaperBean.bgColor);

        int screenWidth = getViewportWidth();
        double screenHeight = getViewportHeight();
        this.screenRatio = screenWidth / screenHeight;

        Resources res = mContext.getResources();
        // The status bar height is turned into a fraction of the screen height. If the system
        // dimension is missing, 72 px is used.
        int statusBarHeightId = res.getIdentifier("status_bar_height", "dimen", "android");
        // For example, 72 px on a 1920 px viewport gives 0.0375.
        this.statusBarOffset = (statusBarHeightId > 0 ? res.getDimensionPixelSize(statusBarHeightId) : 72) / screenHeight;

        if (MyApplication.wallpaperBean.frontVideoPath == null) {
            MyApplication.wallpaperBean.frontVideoPath = MyApplication.cache.getString("videoFrontUrl", null);
        }

        this.backImagePlane = GeometryUtil.createPlane(scene, "imagePlaneBack", true);
        this.shadowTopPlane = GeometryUtil.createPlane(scene, "shadowTopPlane", true);
        // The top shadow is a wide, short strip placed near the top, shifted down by the status
        // bar.
        this.shadowTopPlane.setScale(1.05f, 0.3f, 1.0);
        this.shadowTopPlane.setY(0.605 - statusBarOffset);

        this.shadowPlane = GeometryUtil.createPlane(scene, "shadowPlane", true);
        this.imagePlane = GeometryUtil.createPlane(scene, "imagePlane", true);
        this.backVideoPlane = GeometryUtil.createPlane(scene, "videoPlaneBack", true);
        this.frontVideoPlane = GeometryUtil.createPlane(scene, "videoPlane", false);

        // Each scene starts without an overlay and with openSetting set, so the first layout
        // outside preview opens settings.
        MyApplication.wallpaperBean.attach = false;
        MyApplication.wallpaperBean.openSetting = true;

        // Type 0 starts the back video and type 1 loads the saved image; any other value leaves
        // the back empty.
        int type = MyApplication.wallpaperBean.wallpaperType;
        if (type == 0) {
            switchBackVideo(true);
        } else if (type == 1) {
            loadImage(MyApplication.wallpaperBean.imagePath);
        }

        if (previewMode) {
            return;
        }
        // The loading spinner exists only outside preview. While transPlane is null,
        // setLoadingVisible only records the wish, which the new plane then takes.
        this.transPlane = GeometryUtil.createPlane(scene, "mTransPlane", true);
        this.transPlane.setScale(0.06f, screenRatio * 0.06f, 1.0);
        // The spinner GIF advances in onRender only while loadingVisible is true.
        this.loadingTexture = new AnimatedGIFTexture("loading", R.drawable.progress, 64);
        try {
            transPlane.getMaterial().addTexture(loadingTexture);
        } catch (ATexture.TextureException e) {
        }
        setLoadingVisible(loadingVisible);
    }

    /**
     * Decodes the file at a 533 px override with a blur of radius 25 and sampling 5, then shows it
     * on the backdrop plane. If loading fails, the plain background color is used instead.
     */
    private void loadBlurredBackground(String filePath) {
        Glide.with(mContext)
                .asBitmap()
                .override(533)
                .transform(new BlurTransformation(25, 5))
                .load(filePath)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        updateBackgroundColor();
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                                     boolean isFirstResource) {
                        if (resource != null) {
                            setBackImageBitmap(resource);
                        }
                        return true;
                    }
                })
                .submit();
    }

    /**
     * Told after each completed back or front layout. Setting a listener also enables gesture
     * types 13 and 14.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
