/*
 * Camera screen that records video or takes photos of a live rendering and cycles through files
 * from ImageUtils.listTransparentImages. Setup waits for camera permission: onCreate builds the
 * view only if it is held, and otherwise the grant callback for code 1001 builds it. Each button
 * calls the renderer or the surface view. A finished photo or video is saved as a file, Glide
 * loads it as a preview, and the last loaded file can be opened in another app. The recording flag
 * gates capture, sharing, back and stop handling.
 */
package cn.velratix.live.video.wallpapers.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.camera.RecordTextureView;

import app.databinding.CameraActivityBinding;

import video.VideoWallpaperEngine;

import app.wallpaper.ImageUtils;

import app.wallpaper.WallpaperBroadcast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends AppCompatActivity implements RecordTextureView.Callback, EasyPermissions.PermissionCallbacks {
    /**
     * Null until initView runs, which needs camera permission; onTouchEvent checks for that null.
     */
    private VideoWallpaperEngine renderer;
    private CameraActivityBinding binding;
    /**
     * Set only after Glide has decoded a preview, so sharing opens the newest capture that
     * actually loaded.
     */
    private String lastFilePath;
    /**
     * recording mirrors whether the surface view is recording; locked and paused are flipped by
     * their buttons and pick the icons.
     */
    private boolean locked, paused, recording;
    /**
     * Index of the clip last played; it starts at 0, so the first press of next plays the second
     * entry.
     */
    private int currentIndex;

    /**
     * Replaced in initView; until then it is empty and switchNextMedia does nothing.
     */
    private List<String> mediaPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without camera permission no layout is built; initView runs later from
        // onPermissionsGranted with code 1001.
        if (!hasCameraPermission()) {
            requiresPermissionCamera();
            return;
        }
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so the library calls onPermissionsGranted or onPermissionsDenied for the codes below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * EasyPermissions calls this again once code 1001 is granted; by then hasPermissions is true,
     * so it does nothing more.
     */
    @AfterPermissionGranted(1001)
    private void requiresPermissionCamera() {
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.required_camera), 1001, perms);
        }
    }

    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean hasAudioPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Re-run by the library after code 1002 is granted, when it finds the permission held and
     * returns; the photo itself is taken in onPermissionsGranted.
     */
    @AfterPermissionGranted(1002)
    private void requestStorage() {
        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms[0])) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.required_storage),
                    1002, perms);
        }
    }

    @AfterPermissionGranted(1003)
    private void requiresTwoPermission() {
        // The rationale gets a label for each permission still missing and an empty string for
        // each one already held.
        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.required_all,
                            !hasStoragePermission() ? "@Storage" : "",
                            !hasAudioPermission() ? "@Record audio" : ""), 1003, perms);
        }
    }

    /**
     * Each request code resumes the action that asked for it. Code 1003 checks both permissions
     * again because this callback can fire when only one of the pair was granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == 1001) {
            initView();
        } else if (requestCode == 1002) {
            capturePhoto();
        } else if (requestCode == 1003 && hasStoragePermission() && hasAudioPermission()) {
            toggleRecording();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a permanent denial the settings dialog shows and the screen finishes for any code.
        // A plain denial finishes only for the camera code 1001, so a refused storage or audio
        // request leaves the screen open.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else if (requestCode != 1001) {
            return;
        }
        finish();
    }

    /**
     * Loads the media list, sends playerControl 2 through WallpaperBroadcast, and binds the
     * renderer to the surface before wiring the buttons, so every click handler can rely on
     * renderer and binding being set.
     */
    private void initView() {
        mediaPaths = ImageUtils.listTransparentImages(this);
        WallpaperBroadcast.broadcastInt("playerControl", 2);
        binding = CameraActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        renderer = new VideoWallpaperEngine(this);
        binding.surfaceView.setSurfaceRenderer(renderer);
        binding.surfaceView.setCallback(this);
        binding.exitButton.setOnClickListener(this::onBackClick);
        binding.videoView.setOnClickListener(this::onRecordClick);
        binding.photoButton.setOnClickListener(this::onCaptureClick);
        binding.nextButton.setOnClickListener(this::onSwitchMediaClick);
        binding.playButton.setImageResource(R.drawable.ic_pause);
        binding.playButton.setOnClickListener(this::onPlayPauseClick);
        binding.lockButton.setImageResource(R.drawable.ic_unlock_white);
        binding.lockButton.setOnClickListener(this::onLockClick);
        binding.pictureView.setOnClickListener(this::onShareClick);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the renderer first; the default handling's result is then returned.
        if (renderer != null) {
            renderer.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called back by the surface view after takePicture with raw pixels of w by h.
     */
    @Override
    public void onPictureTaken(ByteBuffer data, int w, int h) {
        // ARGB_8888 holds 4 bytes per pixel, so the buffer must hold at least w*h*4 bytes from its
        // current position.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(data);
        // clear only resets the buffer's position and limit; the pixels have already been copied.
        data.clear();
        Matrix transform = new Matrix();
        int rotation = renderer.getLastRotation();
        // Both calls post-concatenate, so the horizontal mirror happens first and then the
        // rotation; a last rotation of 90 gives postRotate(-90).
        transform.postScale(-1f, 1f);
        transform.postRotate(rotation - 180);

        // createBitmap with a matrix returns a new bitmap sized to the transformed bounds, so a 90
        // degree turn swaps width and height.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, transform, false);
        String photoPath = ImageUtils.saveBitmap(this, bitmap, null);

        // The preview loads only if the save returned a path that exists on disk.
        if (photoPath != null && new File(photoPath).exists()) {
            loadPreview(photoPath);
        }
        // Releases the touch lock that capturePhoto set before asking for the picture.
        renderer.setTouchLocked(false);
    }

    @Override
    public void onResume() {
        // Any requested orientation other than portrait is reset to unspecified before the
        // activity resumes.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Leaving while recording stops it as the record button does.
        if (recording) {
            toggleRecording();
        }
        super.onStop();
    }

    /**
     * Ignored while recording; the touch lock stays on until onPictureTaken clears it.
     */
    private void capturePhoto() {
        if (!recording) {
            renderer.setTouchLocked(true);
            binding.surfaceView.takePicture();
        }
    }

    /**
     * Stopping loads a preview only if the returned file exists. Starting takes its recording
     * state from startRecording's result, so a failed start leaves the icon unchanged. The last
     * line keeps interaction locked exactly while recording.
     */
    private void toggleRecording() {
        if (recording) {
            renderer.setInteractionLocked(false);
            recording = false;
            //Stop the recording ...
            String videoPath = binding.surfaceView.stopRecording();
            if (videoPath != null && new File(videoPath).exists()) {
                loadPreview(videoPath);
            }
            binding.videoView.setImageResource(R.drawable.ic_movie);

        } else {
            recording = binding.surfaceView.startRecording(true, 0, 0);
            if (recording) {
                binding.videoView.setImageResource(R.drawable.ic_video_record);
                // Resumes playback for the recording; the play button passes false as the second
                // argument where this passes true.
                renderer.setPlaybackPaused(false, true);
            }
        }
        renderer.setInteractionLocked(recording);
    }

    /**
     * Moves through the list in a cycle: with three paths the index goes 1, 2, 0, 1. The catch
     * falls back to the first path if get fails.
     */
    private void switchNextMedia() {
        if (mediaPaths.isEmpty()) return;
        if (currentIndex < mediaPaths.size() - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
        String file;
        try {
            file = mediaPaths.get(currentIndex);
        } catch (Exception e) {
            file = mediaPaths.get(0);
        }
        renderer.playVideo(file);
    }

    /**
     * Glide decodes the file center-cropped with submit(), so no view is the target. When a bitmap
     * arrives, the path is recorded and the bitmap is posted to pictureView's message queue. Both
     * listener methods return false, so Glide goes on with its normal handling.
     */
    private void loadPreview(String file) {
        Glide.with(this)
                .asBitmap()
                .load(file)
                .centerCrop()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (bitmap != null) {
                            lastFilePath = file;
                            binding.pictureView.post(() -> binding.pictureView.setImageBitmap(bitmap));
                        }
                        return false;
                    }
                }).
                submit();
    }

    /**
     * Opens the last preview file in another app through the FileProvider authority package name +
     * ".Provider" and grants read access for it. A path ending in "jpg" is sent as image/jpeg;
     * anything else is sent as video/mp4.
     */
    private void shareMedia() {
        // Nothing happens while recording or before any preview has loaded.
        if (!recording && lastFilePath != null) {
            Uri path = FileProvider.getUriForFile(this, getPackageName() + ".Provider", new File(lastFilePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(path, lastFilePath.endsWith("jpg") ?
                    "image/jpeg" : "video/mp4");
            startActivity(intent);
        }
    }

    private void exitApp() {
        finish();
        // Ends the whole app process, not only this screen.
        Process.killProcess(Process.myPid());
    }

    /********** Listener*************/
    private void onBackClick(View v) {
        exitApp();
    }

    private void onRecordClick(View v) {
        // Recording needs both storage and audio; otherwise the combined request is made, and
        // recording starts from onPermissionsGranted once both are held.
        if (hasStoragePermission() && hasAudioPermission()) {
            toggleRecording();
        } else {
            requiresTwoPermission();
        }
    }

    private void onCaptureClick(View v) {
        // Without storage permission the photo is taken from the grant callback for code 1002.
        if (hasStoragePermission()) {
            capturePhoto();
        } else {
            requestStorage();
        }
    }

    private void onSwitchMediaClick(View v) {
        switchNextMedia();
    }

    private void onPlayPauseClick(View v) {
        // paused only tracks presses of this button; the icon shows play while paused.
        paused = !paused;
        renderer.setPlaybackPaused(paused, false);
        binding.playButton.setImageResource(paused ? R.drawable.ic_play : R.drawable.ic_pause);
    }

    private void onLockClick(View v) {
        locked = !locked;
        // This touch block is separate from the touch lock used while taking a photo and from the
        // interaction lock used while recording.
        renderer.setTouchBlocked(locked);
        binding.lockButton.setImageResource(locked ?
                R.drawable.ic_lock_white : R.drawable.ic_unlock_white);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while recording, and super is never called, so the system back action
        // never runs; otherwise back kills the process just as the exit button does.
        if (!recording) {
            exitApp();
        }
    }

    private void onShareClick(View v) {
        shareMedia();
    }
}
