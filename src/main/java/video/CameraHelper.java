package video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Opens the front or back android.hardware.Camera for the camera screen, picks a preview size near
 * the screen's shape, turns the preview with the display and starts, stops and releases it.
 */
public class CameraHelper {
    private final Context context;
    private boolean front;
    private Camera camera;
    private final Camera.CameraInfo info = new Camera.CameraInfo();
    private int previewWidth = 4, previewHeight = 3;
    private boolean rotated;

    public CameraHelper(Context context, boolean front) {
        this.context = context;
        this.front = front;
    }

    /** Opens the camera facing the chosen side (or the first one) and sets its preview size. */
    public void setup() {
        // Any open camera is released first, so setup can run again, as switchCamera does.
        release();
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = -1;
        // From the highest id down: the first camera seen is the fallback, and the first facing
        // the wanted side wins. With ids 0 back, 1 front, 2 back, front picks 1 and back picks 2.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (id < 0 || info.facing == wanted) id = i;
            if (info.facing == wanted) break;
        }
        // With no cameras at all, camera stays null and every method below returns early.
        if (id < 0) return;
        // Read again because the loop may have left info from another camera than id.
        Camera.getCameraInfo(id, info);
        camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // If no size qualifies, the previous preview size stays (4 by 3 at first).
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            previewWidth = size.width;
            previewHeight = size.height;
            parameters.setPreviewSize(previewWidth, previewHeight);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
        applyOrientation();
    }

    /** The size up to 1920 wide whose shape is nearest the screen's long side over its short side. */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) return null;
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        // max(1, ...) keeps the division off zero. A 1080 by 2340 screen gives a target of about
        // 2.17.
        double target = (double) Math.max(w, h) / Math.max(1, Math.min(w, h));
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // The first size up to 1920 wide starts as best. On an equal distance the wider size
            // wins, so 1920x1080 beats 1280x720.
            if (size.width > 1920) continue;
            if (best == null) {
                best = size;
                continue;
            }
            double d = Math.abs((double) size.width / size.height - target);
            double bestD = Math.abs((double) best.width / best.height - target);
            if (d < bestD || (d == bestD && size.width > best.width)) best = size;
        }
        return best;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setPreviewTexture(SurfaceTexture texture) {
        if (camera == null) return;
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException ignored) {
        }
    }

    public boolean startPreview() {
        if (camera == null) return false;
        try {
            camera.startPreview();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void stopPreview() {
        if (camera != null) camera.stopPreview();
    }

    public void switchCamera(boolean front) {
        this.front = front;
        setup();
    }

    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The display's rotation in degrees: 0, 90, 180 or 270. */
    public int getRotation() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3 for the four Surface rotations, hence times 90.
        return wm.getDefaultDisplay().getRotation() * 90;
    }

    /** The display lies on its side (90 or 270). */
    public void setRotated() {
        rotated = true;
        applyOrientation();
    }

    /** The display stands upright (0 or 180). */
    public void setUpright() {
        rotated = false;
        applyOrientation();
    }

    /** Preview width over height, as the camera delivers it. */
    public double getAspectRatio() {
        // A 1920x1080 preview gives 1.778.
        return (double) previewWidth / previewHeight;
    }

    private void applyOrientation() {
        if (camera == null) return;
        // Only a display on its side adds its rotation; upright counts as 0, even at 180.
        int degrees = rotated ? getRotation() : 0;
        // The front formula applies only when a front camera was asked for and actually opened.
        // Front at 270 with 0 degrees gives 90; back at 90 with 90 degrees gives 0.
        int result = front && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }
}
