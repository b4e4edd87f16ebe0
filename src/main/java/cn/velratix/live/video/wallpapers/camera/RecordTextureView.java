package cn.velratix.live.video.wallpapers.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;

import org.rajawali3d.renderer.ISurfaceRenderer;
import org.rajawali3d.view.ISurface;
import org.rajawali3d.view.TextureView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.wallpaper.ImageUtils;

/**
 * The camera screen's Rajawali view. Its renderer is wrapped so that each drawn frame can be read
 * back on the GL thread: takePicture hands one frame's RGBA pixels (bottom row first, as GL reads
 * them) to the Callback on the main thread; while recording, every frame is drawn into a
 * MediaRecorder's input surface, which writes an MP4 file under DCIM/Camera.
 */
public class RecordTextureView extends TextureView {

    public interface Callback {
        void onPictureTaken(ByteBuffer data, int w, int h);
    }

    /**
     * Pictures are handed to the Callback on this handler, off the GL thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards recordSurface, the video size, recordPixels and recordFrame between the main thread
     * and the GL thread.
     */
    private final Object recordLock = new Object();
    private Callback callback;
    /**
     * Volatile because these are written on one thread and read on the other.
     */
    private volatile boolean pictureRequested;
    private volatile int frameWidth, frameHeight;
    private MediaRecorder recorder;
    private Surface recordSurface;
    private String recordPath;
    private int videoWidth, videoHeight;
    private ByteBuffer recordPixels;
    private Bitmap recordFrame;

    public RecordTextureView(Context context) {
        super(context);
    }

    public RecordTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setSurfaceRenderer(ISurfaceRenderer renderer) throws IllegalStateException {
        // Every renderer is wrapped so that onFrameDrawn runs after each engine frame.
        super.setSurfaceRenderer(new FrameReader(renderer));
    }

    /** A visibility change can come before the renderer is set: there is no GL thread yet to resume. */
    @Override
    public void onResume() {
        if (mRendererDelegate != null) {
            super.onResume();
        }
    }

    /** The next drawn frame goes to the Callback. */
    public void takePicture() {
        pictureRequested = true;
        requestRenderUpdate();
    }

    /**
     * Starts writing the frames (and the microphone when withAudio) to an MP4 file; a width or
     * height of 0 takes the view's. False when the recorder cannot start.
     */
    public boolean startRecording(boolean withAudio, int width, int height) {
        // Refuses a second start, and a start before the GL surface has reported its size.
        if (recorder != null || frameWidth == 0 || frameHeight == 0) return false;
        // Rounds each side down to an even number for the encoder: 1081 becomes 1080.
        int w = (width > 0 ? width : frameWidth) & ~1;
        int h = (height > 0 ? height : frameHeight) & ~1;
        String dir = ImageUtils.getDcimDir(getContext(), "Camera");
        if (dir == null) return false;
        String path = dir + File.separator + DateFormat.format("yyyyMMdd-HHmmss", new Date()) + ".mp4";
        MediaRecorder newRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: sources, then output format, then file, encoders and
            // sizes. Otherwise it throws IllegalStateException.
            if (withAudio) newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            newRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            newRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            newRecorder.setOutputFile(path);
            newRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            newRecorder.setVideoSize(w, h);
            newRecorder.setVideoFrameRate(30);
            // Four bits per pixel per second. For example, 1080 x 1920 gives 8,294,400 bit/s.
            newRecorder.setVideoEncodingBitRate(w * h * 4);
            if (withAudio) {
                newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                newRecorder.setAudioSamplingRate(44100);
                newRecorder.setAudioEncodingBitRate(128000);
            }
            newRecorder.prepare();
            // The input surface can be taken only after prepare.
            Surface surface = newRecorder.getSurface();
            newRecorder.start();
            // The surface is published only after start succeeded, so the GL thread never draws
            // into an unstarted recorder.
            synchronized (recordLock) {
                videoWidth = w;
                videoHeight = h;
                recordSurface = surface;
            }
        } catch (Exception e) {
            newRecorder.release();
            new File(path).delete();
            return false;
        }
        recorder = newRecorder;
        recordPath = path;
        return true;
    }

    /** Ends the recording; the MP4 file's path, or null when nothing was written. */
    public String stopRecording() {
        if (recorder == null) return null;
        // Clearing under the lock waits for a frame being drawn, so the GL thread never touches
        // the surface once stop begins.
        synchronized (recordLock) {
            recordSurface = null;
        }
        String path = recordPath;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop fails when no frame arrived; the file is then unusable
            new File(path).delete();
            path = null;
        }
        recorder.release();
        recorder = null;
        recordPath = null;
        return path;
    }

    private ByteBuffer readPixels(ByteBuffer buffer, int w, int h) {
        // The buffer is reused while the size holds. 1080 x 1920 needs 8,294,400 bytes.
        if (buffer == null || buffer.capacity() != w * h * 4) {
            buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        }
        buffer.clear();
        // Must run on the GL thread with its context current. It reads the frame just drawn.
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        return buffer;
    }

    /** Runs on the GL thread after each frame. */
    private void onFrameDrawn() {
        // The volatile size is read once, so one frame never mixes two sizes.
        int w = frameWidth, h = frameHeight;
        if (w == 0 || h == 0) return;
        if (pictureRequested) {
            pictureRequested = false;
            // Pictures get a fresh buffer because it leaves the GL thread; the recording buffer is
            // reused.
            final ByteBuffer pixels = readPixels(null, w, h);
            mainHandler.post(() -> {
                if (callback != null) callback.onPictureTaken(pixels, w, h);
            });
        }
        synchronized (recordLock) {
            if (recordSurface == null) return;
            recordPixels = readPixels(recordPixels, w, h);
            if (recordFrame == null || recordFrame.getWidth() != w || recordFrame.getHeight() != h) {
                recordFrame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            recordFrame.copyPixelsFromBuffer(recordPixels);
            // lockHardwareCanvas exists from Android 6.0.
            Canvas canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? recordSurface.lockHardwareCanvas() : recordSurface.lockCanvas(null);
            // GL rows run bottom up: flip them while scaling to the video size
            canvas.translate(0, videoHeight);
            // The translate and negative y-scale turn GL's bottom-up rows upright. A 1080 x 1920
            // frame into a 720 x 1280 video scales by 0.667 and -0.667.
            canvas.scale((float) videoWidth / w, -(float) videoHeight / h);
            canvas.drawBitmap(recordFrame, 0, 0, null);
            recordSurface.unlockCanvasAndPost(canvas);
        }
    }

    /** Hands everything to the engine and reads the frame back once the engine has drawn it. */
    private class FrameReader implements ISurfaceRenderer {
        private final ISurfaceRenderer renderer;

        FrameReader(ISurfaceRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public double getFrameRate() {
            return renderer.getFrameRate();
        }

        @Override
        public void setFrameRate(int rate) {
            renderer.setFrameRate(rate);
        }

        @Override
        public void setFrameRate(double rate) {
            renderer.setFrameRate(rate);
        }

        @Override
        public void setAntiAliasingMode(ISurface.ANTI_ALIASING_CONFIG config) {
            renderer.setAntiAliasingMode(config);
        }

        @Override
        public void setRenderSurface(ISurface surface) {
            renderer.setRenderSurface(surface);
        }

        @Override
        public void onPause() {
            renderer.onPause();
        }

        @Override
        public void onResume() {
            renderer.onResume();
        }

        @Override
        public void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
            renderer.onRenderSurfaceCreated(config, gl, width, height);
            frameWidth = width;
            frameHeight = height;
        }

        @Override
        public void onRenderSurfaceDestroyed(SurfaceTexture surface) {
            renderer.onRenderSurfaceDestroyed(surface);
        }

        @Override
        public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
            renderer.onRenderSurfaceSizeChanged(gl, width, height);
            frameWidth = width;
            frameHeight = height;
        }

        @Override
        public void onRenderFrame(GL10 gl) {
            renderer.onRenderFrame(gl);
            onFrameDrawn();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
            renderer.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            renderer.onTouchEvent(event);
        }
    }
}
