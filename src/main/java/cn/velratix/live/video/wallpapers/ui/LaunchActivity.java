/*
 * Entry screen that signs in anonymously if needed and loads the home wallpaper list, then opens
 * MainActivity and finishes once that returns. onCreate starts ensureSignedIn, which leads to
 * loadWallpapers either directly or through onSignInComplete. A loaded list, a failed query and a
 * failed sign-in all end in openMain. A SEND intent with a video or image stream skips this flow
 * and sets the wallpaper, or updates a running one, directly from the shared URI.
 */
package cn.velratix.live.video.wallpapers.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import cn.velratix.live.video.wallpapers.MainActivity;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import app.databinding.LauncherLayoutBinding;

import com.google.android.gms.tasks.Task;

import app.wallpaper.AdUtils;
import app.wallpaper.ResultLauncher;
import app.wallpaper.WallpaperActions;
import app.wallpaper.WallpaperBroadcast;

public class LaunchActivity extends AppCompatActivity {

    /**
     * Made with this activity as a field; openMain uses it so that onMainResult runs when
     * MainActivity returns.
     */
    protected final ResultLauncher<Intent, ActivityResult> resultLauncher = ResultLauncher.create(this);
    /**
     * Set by ensureSignedIn or onSignInComplete before loadWallpapers reads it.
     */
    private boolean loggedIn;

    /**
     * When signed in, it starts the status and user subscriptions, then fetches up to 5000
     * wallpapers ordered by likes and then by rnd, both descending. When signed out, it goes
     * straight to MainActivity and homeImages is not set.
     */
    private void loadWallpapers() {
        if (loggedIn) {
            MyApplication.subscribeStatus();
            MyApplication.subscribeUser();

            MyApplication.firestoreRef
                    .get()
                    .collection("wallpapers")
                    .orderBy("likes", Query.Direction.DESCENDING)
                    .orderBy("rnd", Query.Direction.DESCENDING)
                    .limit(5000L)
                    .get()
                    .addOnSuccessListener(this::onWallpapersLoaded)
                    .addOnFailureListener(this::onWallpapersFailed);
        } else {
            openMain();
        }
    }

    private void onWallpapersLoaded(QuerySnapshot snapshots) {
        // The ad slot in each group of 14 list rows, picked at random from 5 to 9.
        MyApplication.adSlot = AdUtils.randomInt(5) + 5;
        // Firestore maps each document to VideoAndImage by field name; once homeImages is set, a
        // later onCreate skips sign-in and opens MainActivity at once.
        MyApplication.homeImages = snapshots.toObjects(VideoAndImage.class);
        openMain();
    }

    /**
     * A failed query still opens MainActivity, with homeImages unchanged, which is null on a first
     * launch.
     */
    private void onWallpapersFailed(Exception e) {
        openMain();
    }

    /**
     * loadWallpapers runs after either outcome; after a failure it shows a toast and opens
     * MainActivity without data.
     */
    private void onSignInComplete(FirebaseAuth firebaseAuth, Task task) {
        if (task.isSuccessful()) {
            loggedIn = true;
        } else {
            loggedIn = false;
            Toast.makeText(this, "Network Error!", Toast.LENGTH_SHORT).show();
        }
        loadWallpapers();
    }

    /**
     * A user who is already signed in skips the network call. The listener is scoped to this
     * activity, so it is dropped if the activity stops first.
     */
    private void ensureSignedIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            auth.signInAnonymously()
                    .addOnCompleteListener(this, task -> onSignInComplete(auth, task));
        } else {
            loggedIn = true;
            loadWallpapers();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A handled share intent returns here before any layout is set.
        if (handleSharedIntent(getIntent())) {
            return;
        }
        // homeImages stays null until a list loads, so a cold start signs in and shows the version
        // screen in the meantime; otherwise MainActivity opens at once.
        if (MyApplication.homeImages == null) {
            ensureSignedIn();
            LauncherLayoutBinding binding = LauncherLayoutBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
            String version = AdUtils.getVersionName(this);
            // Falls back to 1.0.0 when the version name can't be read.
            if (version == null) {
                version = "1.0.0";
            }
            binding.versionText.setText("Version  " + version);
        } else {
            openMain();
        }
    }

    private void openMain() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultLauncher.launch(intent, this::onMainResult);
    }

    private void onMainResult(ActivityResult activityResult) {
        // Any result from MainActivity ends the launcher as well.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true for any SEND that has a type, including an unsupported type or a missing
     * stream; an unsupported type returns without finishing.
     */
    private boolean handleSharedIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (streamUri != null) {
                // Any type containing "video/" matches. A running wallpaper service gets the
                // stream URI by broadcast; otherwise the URI is stored in wallpaperBean with type
                // 0 and the live wallpaper is set.
                if (type.contains("video/")) {
                    if (AdUtils.isWallpaperServiceRunning(this)) {
                        // videoAndImage is cleared in both branches before the stream URI is
                        // handed over.
                        MyApplication.wallpaperBean.videoAndImage = null;
                        WallpaperBroadcast.broadcastStringBool("videoBackUrl", streamUri.toString(), false);
                    } else {
                        MyApplication.wallpaperBean.videoAndImage = null;
                        MyApplication.wallpaperBean.backVideoPath = streamUri.toString();
                        MyApplication.wallpaperBean.wallpaperType = 0;
                        WallpaperActions.setLiveWallpaper(this, false);
                    }
                } else {
                    if (!type.contains("image/")) {
                        return true;
                    }
                    // Same split as for video, but the URI goes under imageUrl, or into imagePath
                    // with type 1.
                    if (AdUtils.isWallpaperServiceRunning(this)) {
                        MyApplication.wallpaperBean.videoAndImage = null;
                        WallpaperBroadcast.broadcastStringBool("imageUrl", streamUri.toString(), false);
                    } else {
                        MyApplication.wallpaperBean.videoAndImage = null;
                        MyApplication.wallpaperBean.imagePath = streamUri.toString();
                        MyApplication.wallpaperBean.wallpaperType = 1;
                        WallpaperActions.setLiveWallpaper(this, false);
                    }
                }
            }
            // Also reached when EXTRA_STREAM is missing, so a SEND without a stream just closes.
            finish();
            return true;
        }
        return false;
    }
}
