/*
 * Plays a muted video and a live camera preview as two textured planes in a 2D Rajawali scene,
 * with wallpaper callbacks. The MediaPlayer and the camera each feed a StreamingTexture that
 * onRender updates every frame. The player's listeners size the video plane, restart playback on
 * completion and recreate the player after a run of errors. Each camera frame checks the rotation
 * and re-rotates and rescales both planes when it changes. Touches pick the video plane by colour,
 * drag it and pinch-scale it, subject to three lock flags. Setup waits for initScene, and fatal
 * failures or a destroyed surface end the process.
 */
package video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import cn.velratix.live.video.wallpapers.MyApplication;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera2D;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.scene.Scene;
import org.rajawali3d.util.ObjectColorPicker;
import org.rajawali3d.util.OnObjectPickedListener;

import live.wallpaper.video.GeometryUtil;

import java.io.File;

public class VideoWallpaperEngine extends Renderer {

    /**
     * Viewport size in pixels, captured in initScene and used to map touch points to scene units.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private double screenAspect;

    private Object3D touchTarget;
    private Plane videoPlane;
    private Plane cameraPlane;

    private StreamingTexture videoSource;
    private StreamingTexture cameraSource;
    private final CameraHelper cameraHelper;

    private MediaPlayer mediaPlayer;
    private final ObjectColorPicker touchController;
    private final ScaleGestureDetector scaleDetector;

    private String videoUrl;
    private double videoAspect;
    private double cameraAspect;
    /**
     * Starts at -1, which no real rotation equals, so the first camera frame always applies
     * rotation and plane sizes.
     */
    private int lastRotation = -1;
    private int errorCount;
    private int hideCountdown;
    private boolean touchEnabled = true;
    private boolean paused = false;
    private boolean interactionLocked;
    private boolean prepared;
    private boolean touchLocked;
    /**
     * True until the first non-zero video size arrives for the current source; playVideo sets it
     * again.
     */
    private boolean sizeChangePending = true;

    public VideoWallpaperEngine(Context context) {
        super(context);
        mContext = context;
        setFrameRate(30);
        // The listener fields used here are already assigned, because Java runs field initializers
        // before the constructor body that follows super(context).
        createPlayer();
        cameraHelper = new CameraHelper(context, true);
        touchController = new ObjectColorPicker(this);
        touchController.setOnObjectPickedListener(new OnObjectPickedListener() {
            @Override
            public void onNoObjectPicked() {
            }

            @Override
            public void onObjectPicked(Object3D target) {
                touchTarget = target;
            }
        });
        scaleDetector = new ScaleGestureDetector(mContext, new PinchZoomListener());
        // The stored URL is played later by setupVideo once the scene exists; a null value ends
        // the process there.
        videoUrl = MyApplication.cache.getString("videoFrontUrl", null);
    }

    /**
     * Rotations of 90 and 270 count as sideways; any other value is treated as upright. The aspect
     * is read after the helper's orientation changes, so both planes are rescaled with the new
     * value.
     */
    private void applyRotation(int rotation) {
        if (rotation == 90 || rotation == 270) {
            cameraHelper.setRotated();
        } else {
            cameraHelper.setUpright();
        }
        cameraAspect = cameraHelper.getAspectRatio();
        updateVideoPlane();
        updateCameraPlane();
    }

    /**
     * Releases the player and camera before killing the current process, so every fatal path in
     * this class ends the whole process.
     */
    private void exitProcess() {
        releasePlayer();
        cameraHelper.release();
        Process.killProcess(Process.myPid());
    }

    private void dispatchTouch(float x, float y) {
        if (touchController == null) {
            return;
        }
        touchController.getObjectAt(x, y);
    }

    /**
     * Any earlier player is released first, so only one player is held at a time. The new player
     * is unprepared until onPrepared runs.
     */
    private void createPlayer() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);
        mediaPlayer.setVolume(0.0f, 0.0f);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    private final MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Only the first real size report per source is used, so later reports do not resize
            // the plane again. A zero size, sent before the real one, is skipped.
            if (sizeChangePending && width > 0 && height > 0) {
                sizeChangePending = false;
                // Width 1920 and height 1080 give an aspect of about 1.778.
                videoAspect = width * 1.0 / height;
                updateVideoPlane();
            }
        }
    };

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts as soon as preparing finishes. The prepared flag then allows pause,
            // start and reset calls elsewhere.
            mp.start();
            prepared = true;
            // A good prepare resets the error run.
            errorCount = 0;
        }
    };

    private boolean handlePlayerError(MediaPlayer mp, int what, int extra) {
        // Restart the video after every ninth consecutive error.
        errorCount = (errorCount < 8) ? errorCount + 1 : 0;
        if (errorCount == 0) {
            restartVideo();
        }
        // Returning false reports the error as unhandled, so MediaPlayer goes on to call the
        // completion listener.
        return false;
    }

    private final MediaPlayer.OnErrorListener errorListener = (mp, what, extra) ->
            handlePlayerError(mp, what, extra);

    /**
     * Runs for each frame the camera texture receives, and does work only when the rotation
     * differs from the last one seen.
     */
    private void onCameraFrame(SurfaceTexture st) {
        final int rotation = cameraHelper.getRotation();
        if (rotation != lastRotation) {
            lastRotation = rotation;
            updateCameraRotation(rotation);
            applyRotation(rotation);
        }
    }

    public int getLastRotation() {
        return lastRotation;
    }

    @Override
    protected void initScene() {
        final Camera2D camera2D = new Camera2D();
        final Scene scene = getCurrentScene();
        // Viewport size and screen aspect are read before the planes are built, because both
        // plane-sizing methods divide by screenAspect.
        scene.setBackgroundColor(0);
        scene.replaceAndSwitchCamera(getCurrentCamera(), camera2D);
        surfaceWidth = getViewportWidth();
        surfaceHeight = getViewportHeight();
        screenAspect = surfaceWidth * 1.0 / surfaceHeight;

        videoPlane = GeometryUtil.createPlane(scene, "videoPlane", false);
        // Only the video plane is registered for colour picking, so only it can become the touch
        // target and be dragged.
        touchController.registerObject(videoPlane);
        // The video is set up before the camera, so the first video sizing sees the camera
        // helper's rotation before setupCamera runs.
        setupVideo();

        cameraPlane = GeometryUtil.createPlane(scene, "cameraPlane", false);
        setupCamera();
    }

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        super.onRenderSurfaceDestroyed(surfaceTexture);
        // Losing the render surface ends the process rather than waiting for a new surface.
        exitProcess();
    }

    public void handleTouch(MotionEvent event) {
        // The mask removes the pointer index bits, so multi-touch events still match the plain
        // action codes.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dispatchTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                dispatchTouch(event.getX(), event.getY());
                panVideo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                clearTouchTarget();
                break;
        }
        // Picking and dragging above run even when locked; the locks only stop pinch scaling.
        if (!touchEnabled || interactionLocked || touchLocked) {
            return;
        }
        scaleDetector.onTouchEvent(event);
    }

    public void playVideo(String url) {
        if (url == null) {
            exitProcess();
            return;
        }
        // The plane stays hidden until updateVideoPlane starts the countdown and onRender shows it again.
        videoPlane.setVisible(false);
        try {
            // A prepared player must be reset to the idle state before it accepts a new data
            // source.
            if (prepared) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(mContext, Uri.parse(url));
            // Prepares synchronously, so onPrepared starts playback without a separate start call
            // here.
            mediaPlayer.prepare();
            sizeChangePending = true;
            videoUrl = url;
        } catch (Exception ex) {
            final File vidFile = new File(url);
            // A file shorter than 1024 bytes, or missing, which gives length 0, is deleted as
            // unusable before the process ends.
            if (vidFile.length() < 1024) {
                final boolean result = vidFile.delete();
                Log.e("LWP-DDD", "delete file:" + result);
            }
            exitProcess();
        }

    }

    public void setTouchBlocked(boolean blocked) {
        touchEnabled = !blocked;
        if (!touchEnabled) {
            // Dropping the target stops any drag in progress, because panVideo needs a non-null
            // target.
            touchTarget = null;
        }
    }

    public void setPlaybackPaused(boolean videoPaused, boolean cameraPaused) {
        if (videoPaused) {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.pause();
            }
            // The camera preview is stopped or restarted only when cameraPaused is true. On
            // resume, a failed preview start falls back to reopening a camera.
            if (cameraPaused) {
                cameraHelper.stopPreview();
            }
        } else {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.start();
            }
            if (cameraPaused && !cameraHelper.startPreview()) {
                restartCamera(false);
            }
        }
    }

    public void setInteractionLocked(boolean locked) {
        this.interactionLocked = locked;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        setPlaybackPaused(true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        setPlaybackPaused(false, true);
    }

    public void setTouchLocked(boolean locked) {
        this.touchLocked = locked;
    }

    /**
     * Does nothing before setupCamera has created the camera texture, since the preview needs its
     * SurfaceTexture.
     */
    public void restartCamera(boolean front) {
        if (cameraSource == null) {
            return;
        }
        cameraHelper.switchCamera(front);
        cameraHelper.setPreviewTexture(cameraSource.getSurfaceTexture());
        cameraHelper.startPreview();
        // Re-applies plane rotation for the newly opened camera without waiting for the next frame
        // callback.
        updateCameraRotation(cameraHelper.getRotation());
    }

    /**
     * The callback passed here routes each camera frame to onCameraFrame for rotation tracking.
     */
    private void setupCamera() {
        cameraHelper.setup();
        cameraSource = new StreamingTexture("camera", cameraHelper.getCamera(),
                st -> onCameraFrame(st));
        try {
            cameraPlane.getMaterial().addTexture(cameraSource);
        } catch (ATexture.TextureException e) {
            // A texture that cannot be attached to the material ends the process.
            exitProcess();
            return;
        }
        if (!cameraHelper.startPreview()) {
            restartCamera(false);
        }
        cameraAspect = cameraHelper.getAspectRatio();
        updateCameraPlane();
        cameraPlane.setVisible(true);
    }

    private void updateCameraRotation(int rotation) {
        // The camera plane always gets a fixed 90 degree turn; only the video plane follows the
        // reported rotation, turned the opposite way.
        cameraPlane.setRotation(Vector3.Axis.Z, 90d);
        videoPlane.setRotation(Vector3.Axis.Z, rotation * -1);
    }

    private void setupVideo() {
        if (mediaPlayer != null) {
            // Each new player gets its own streaming texture, which restartVideo removes again
            // before a rebuild.
            videoSource = new StreamingTexture("uTransV", mediaPlayer);
            try {
                videoPlane.getMaterial().addTexture(videoSource);
            } catch (Exception ex) {
                exitProcess();
                return;
            }
        }
        playVideo(videoUrl);
    }

    private void updateCameraPlane() {
        final double targetAspect;
        final int rotation = cameraHelper.getRotation();
        // Sideways rotation inverts the camera aspect, so 4:3 (1.333) becomes 0.75 before scaling
        // to the screen.
        if (rotation == 90 || rotation == 270) {
            targetAspect = 1.0 / cameraAspect;
        } else {
            targetAspect = cameraAspect;
        }
        double[] dim = GeometryUtil.computeScale(targetAspect, screenAspect, false);
        cameraPlane.setScale(dim[0], dim[1],
                1.0);
    }

    private void updateVideoPlane() {
        final float screenRate = (float) screenAspect;
        float scaleRate = 1.0f;
        // Extra enlargement used when the camera is not rotated.
        final float uprightRate = 1.0f / screenRate + 0.5f;
        final double targetAspect;
        if (cameraHelper != null) {
            final int rotation = cameraHelper.getRotation();
            if (rotation == 90 || rotation == 270) {
                targetAspect = 1.0 / videoAspect;
            } else {
                targetAspect = videoAspect;
                scaleRate = uprightRate;
            }
        } else {
            targetAspect = videoAspect;
            scaleRate = uprightRate;
        }
        double[] dim = GeometryUtil.computeScale(targetAspect, screenAspect, true);
        videoPlane.setScale(dim[0] * scaleRate,
                dim[1] * scaleRate,
                1.0);
        // Moves the plane up by half of its extra height, so the bottom edge stays put; scale Y
        // 3.0 gives Y 1.0.
        videoPlane.setY((videoPlane.getScaleY() - 1.0) / 2);
        if (!videoPlane.isVisible()) {
            // A hidden plane is shown about 19 frames later by onRender, so the resize is not seen.
            hideCountdown = 20;
        }
    }

    @Override
    protected void onRender(long elapsedTime, double deltaTime) {
        // Frames while paused do not count down the hide timer or update textures.
        if (paused) {
            return;
        }
        // Make the video plane visible again when the countdown reaches one.
        if (hideCountdown > 0 && --hideCountdown == 1) {
            videoPlane.setVisible(true);
        }
        // Textures are updated before the base render so each frame draws the newest camera and
        // video images. Exceptions are dropped so one failed update does not stop the render loop.
        if (cameraSource != null) {
            try {
                cameraSource.update();
            } catch (Exception e) {
            }
        }
        if (videoSource != null) {
            try {
                videoSource.update();
            } catch (Exception e) {
            }
        }
        try {
            super.onRender(elapsedTime, deltaTime);
        } catch (Exception ignored) {
        }
    }

    private void panVideo(float x, float y) {
        if (touchTarget == null || !touchEnabled) {
            return;
        }
        // Ignores points below 75% or above 18% of the height, and points right of 85% of the
        // width.
        if (y > surfaceHeight * 0.75f || y < surfaceHeight * 0.18f || x > surfaceWidth * 0.85f) {
            return;
        }
        // Maps pixels to scene units centred on zero. On a 1080 by 1920 surface, point (810, 480)
        // gives X 0.25 and Y 0.25, with Y flipped because screen Y grows downward.
        touchTarget.setX((double) x / surfaceWidth - 0.5);
        touchTarget.setY(0.5 - (double) y / surfaceHeight);
    }

    private void clearTouchTarget() {
        touchTarget = null;
    }

    private void restartVideo() {
        if (videoPlane == null) {
            return;
        }
        // The old texture is removed before a new player and texture are built, and setupVideo
        // then replays the stored URL.
        videoPlane.getMaterial().removeTexture(videoSource);
        createPlayer();
        setupVideo();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // Clearing prepared keeps pause, start and reset off the next player until it is
            // prepared.
            prepared = false;
        }
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
    }

    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float width = (float) videoPlane.getScaleX() * scaleFactor;
            // The whole step is skipped when the new X scale falls outside 0.6 to 4.0. From 2.0, a
            // factor of 1.5 gives 3.0 and is applied, while 2.5 gives 5.0 and is ignored.
            if (width > 4.0f || width < 0.6f) {
                return true;
            }
            float height = (float) videoPlane.getScaleY() * scaleFactor;
            // Both axes use the same factor, so the plane keeps its proportions.
            videoPlane.setScale(width, height, 1.0d);
            return true;
        }
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Starting again on completion makes the video loop. It also runs after an unhandled
            // error.
            mp.start();
        }
    };
}
