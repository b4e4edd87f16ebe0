/*
 * Typed holder for the views of R.layout.activity_camera: inflate builds the layout, then bind
 * looks up eight required children by ID and hands them to the private constructor, so callers
 * reach each view through a final field. Lookups run in a fixed order and stop at the first
 * missing view, whose resource name goes into a NullPointerException; no binding is created unless
 * all eight are found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.views.ViewLookup;

import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.camera.RecordTextureView;

public final class CameraActivityBinding {
    /**
     * Root of the inflated layout; bind casts the given view to RelativeLayout, so a different
     * root type throws ClassCastException.
     */
    private final RelativeLayout rootView;

    public final ImageView exitButton;

    public final ImageView lockButton;

    public final ImageView nextButton;

    public final ImageView photoButton;

    /**
     * Looked up by R.id.picture_iv; the other fields use IDs matching their first word, such as
     * R.id.exit for exitButton.
     */
    public final ImageView pictureView;

    public final ImageView playButton;

    /**
     * The one view cast to RecordTextureView instead of ImageView, so the view at R.id.surface
     * must be that type or bind throws ClassCastException.
     */
    public final RecordTextureView surfaceView;

    public final ImageView videoView;

    private CameraActivityBinding(RelativeLayout rootView,
                                  ImageView exitButton, ImageView lockButton,
                                  ImageView nextButton, ImageView photoButton,
                                  ImageView pictureView, ImageView playButton,
                                  RecordTextureView surfaceView,
                                  ImageView videoView) {
        this.rootView = rootView;
        this.exitButton = exitButton;
        this.lockButton = lockButton;
        this.nextButton = nextButton;
        this.photoButton = photoButton;
        this.pictureView = pictureView;
        this.playButton = playButton;
        this.surfaceView = surfaceView;
        this.videoView = videoView;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static CameraActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CameraActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so it returns the layout's own root
        // rather than parent, which bind needs; a non-null parent still supplies layout params.
        // Attaching is done by hand below, and attachToParent true with a null parent throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return CameraActivityBinding.bind(root);
    }

    public static CameraActivityBinding bind(View rootView) {
        int viewId;

        // Each null lookup breaks out of this labelled block and skips the return, leaving viewId
        // at the ID just tried; if lock and video are both absent, only lock is reported.
        missingId: {
            viewId = R.id.exit;
            ImageView exitButton = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (exitButton == null) {
                break missingId;
            }

            viewId = R.id.lock;
            ImageView lockButton = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (lockButton == null) {
                break missingId;
            }

            viewId = R.id.next;
            ImageView nextButton = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (nextButton == null) {
                break missingId;
            }

            viewId = R.id.photo;
            ImageView photoButton = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (photoButton == null) {
                break missingId;
            }

            viewId = R.id.picture_iv;
            ImageView pictureView = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (pictureView == null) {
                break missingId;
            }

            viewId = R.id.play;
            ImageView playButton = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (playButton == null) {
                break missingId;
            }

            viewId = R.id.surface;
            RecordTextureView surfaceView = (RecordTextureView) ViewLookup.findChild(rootView, viewId);
            if (surfaceView == null) {
                break missingId;
            }

            viewId = R.id.video;
            ImageView videoView = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (videoView == null) {
                break missingId;
            }

            return new CameraActivityBinding((RelativeLayout) rootView, exitButton, lockButton,
                    nextButton, photoButton, pictureView, playButton, surfaceView, videoView);
        }
        // getResourceName turns the int ID into readable package:type/entry text for the message.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
