/*
 * Runs the settings screen for the active wallpaper, which is stored in
 * MyApplication.wallpaperBean and applied through MyApplication.wallpaperEngine. onStart registers
 * this activity as the engine's refresh callback and onStop removes it. onResume and onRefresh
 * both call updateSwitches, which sets settingsReady and redraws the rows from the bean. Check
 * listeners ignore changes until settingsReady is set; after that they either apply the change to
 * the engine or, when the user has too few coins, revert the control and open an XToast coin
 * dialog. onDestroy saves the bean as JSON in MyApplication.cache.
 */
package cn.velratix.live.video.wallpapers.ui.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.velratix.live.video.wallpapers.MainActivity;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;

import com.hjq.xtoast.XToast;

import app.databinding.WallpaperSettingBinding;

import live.wallpaper.video.VideoWallpaperEngine;

import app.resources.ThemedResourceLoader;

import app.wallpaper.AdUtils;

import app.wallpaper.AnalyticsEvents;

import app.wallpaper.ImageUtils;

import app.wallpaper.WallpaperActions;

import app.wallpaper.WallpaperBroadcast;

import app.wallpaper.WallpaperJson;

import java.io.File;
import java.util.List;

/**
 * Settings screen for the current wallpaper; toggles act through MyApplication.wallpaperEngine and
 * refresh when the wallpaper engine calls back.
 */
public class WallpaperSettingActivity extends Activity implements VideoWallpaperEngine.RefreshListener {

    public interface AdRewardCallback {
        void onAdRewarded();
    }

    /**
     * Static, so it is shared by all instances and outlives this activity; onDialogAdClick invokes
     * it when the user picks the ad button.
     */
    private static AdRewardCallback adListener;
    private WallpaperSettingBinding binding;
    /**
     * Holds the coin dialog currently shown, or null when none is open; onBackPressed uses this to
     * choose between closing the dialog and leaving the screen.
     */
    private XToast toast;
    /**
     * Holds the dialog's slot for the shared banner view; dismissDialog empties it so the banner
     * has no parent and can be added again later.
     */
    private RelativeLayout adContainer;
    /**
     * Flipped on each play/pause click and passed straight to setPaused, so true here means the
     * engine was told to pause; the value also picks the icon.
     */
    private boolean playing;
    /**
     * Toggled by the preview button for wide type-0 wallpapers; while it is true, the attach,
     * shadow and picture rows stay hidden.
     */
    private boolean fullscreenMode;
    /**
     * Set just before the chooser opens, so that onResume can report a finished static wallpaper.
     */
    private boolean returnedFromChooser;
    /**
     * Stays false until updateSwitches first runs; before that, every listener returns without
     * touching the engine.
     */
    private boolean settingsReady;
    /**
     * Loaded once in onCreate; whether it is empty decides if the attach row, the next button and,
     * for non-zero types, the play button can appear.
     */
    private List<String> videoUrls;
    /**
     * Holds the index of the URL last broadcast by playNextVideo.
     */
    private int videoIndex;

    /**
     * Advances cyclically: with three URLs the index goes 1, 2, 0, 1, so the first call sends
     * index 1. With an empty list the index resets to 0, get throws, and the exception is
     * swallowed, so nothing is broadcast.
     */
    private void playNextVideo() {
        if (videoIndex < (videoUrls.size() - 1)) {
            ++videoIndex;
        } else videoIndex = 0;
        try {
            WallpaperBroadcast.broadcastStringBool("videoFrontUrl", videoUrls.get(videoIndex), false);
        } catch (Exception ignore) {
        }
    }

    /**
     * Any earlier dialog is closed first, so only one dialog holds the banner at a time. The width
     * leaves 60 dp of margin; for example, a 1080-pixel-wide screen at density 3 gives 1080 − 180
     * = 900 pixels.
     */
    private void showCoinsDialog(int requiredCoins) {
        dismissDialog();

        final int coins = MyApplication.user.coins;
        final String message = getString(R.string.notCoinsTip, "" + coins, "" + requiredCoins);
        // The ad button appears only when ads are enabled and at least one interstitial or
        // rewarded ad is loaded.
        final boolean showAd = MyApplication.status.showAd && (MainActivity.interstitialAd != null || MainActivity.rewardedAd != null);
        final DisplayMetrics metrics = MyApplication.displayMetrics;
        final int width = metrics.widthPixels - (int) (60 * metrics.density);
        // Built on the application instance; every caller checks Settings.canDrawOverlays before
        // reaching this point.
        toast = new XToast(MyApplication.getInstance())
                .setWidth(width)
                .setView(R.layout.dialog_normal)
                .setDraggable()
                .setOutsideTouchable(false)
                .setImageDrawable(R.id.ld_icon, R.drawable.ic_coins_golden)
                .setText(R.id.ld_top_title, R.string.notCoins)
                .setText(R.id.ld_message, message)
                .setOnClickListener(R.id.ld_btn_yes, this::onDialogCancel)
                .setVisibility(R.id.ld_btn_no, showAd ? View.VISIBLE : View.GONE)
                .setText(R.id.ld_btn_no, R.string.ads)
                .setOnClickListener(R.id.ld_btn_no, this::onDialogAdClick);

        View view = toast.getView();
        adContainer = view.findViewById(R.id.adContent);
        // The banner is one shared view owned by MainActivity, so it is moved into this dialog and
        // must be removed again in dismissDialog.
        if (MyApplication.status.showAd && MainActivity.bannerAd != null && adContainer != null) {
            adContainer.addView(MainActivity.bannerAd);
            adContainer.setVisibility(View.VISIBLE);
        }

        toast.show();
    }

    /**
     * Does nothing when no dialog is open; the banner is removed before the dialog is cancelled,
     * which frees it for the next use.
     */
    private void dismissDialog() {
        if (adContainer != null) adContainer.removeAllViews();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Sets the ad listener.
     *
     * @param listener the new ad listener
     */
    public static void setAdListener(AdRewardCallback listener) {
        adListener = listener;
    }

    /**
     * Offers the bean's image file through this package's ".Provider" FileProvider authority and
     * grants read permission to the chosen app.
     */
    private void setAsWallpaper() {
        try {
            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            String authorities = getPackageName() + ".Provider";
            intent.setDataAndType(FileProvider.getUriForFile(this, authorities,
                    new File(MyApplication.wallpaperBean.imagePath)), "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            returnedFromChooser = true;
            startActivity(Intent.createChooser(intent, "set"));
        } catch (ActivityNotFoundException ignore) {
        }
    }

    /**
     * Rows depend on each other through the bean. The shadow and attach rows need enableHydrogen
     * with spread off, and the attach row also needs video URLs. The picture row needs attach on
     * and the attach row visible, and the next button copies the picture row. The play button is
     * hidden only for a non-zero type when attach is off or there are no URLs.
     */
    private void updateSwitches() {
        settingsReady = true;
        binding.spreadLayout.setVisibility(MyApplication.wallpaperBean.enableHydrogen ? View.VISIBLE : View.GONE);
        binding.spreadCheck.setChecked(MyApplication.wallpaperBean.spread);
        binding.muteLayout.setVisibility(MyApplication.wallpaperBean.wallpaperType == 0 ? View.VISIBLE : View.GONE);
        binding.muteCheck.setChecked(MyApplication.wallpaperBean.mutePlay);
        binding.playButton.setVisibility(MyApplication.wallpaperBean.wallpaperType != 0 && (!MyApplication.wallpaperBean.attach || videoUrls.isEmpty()) ? View.GONE : View.VISIBLE);
        binding.shadowLayout.setVisibility(MyApplication.wallpaperBean.enableHydrogen & !MyApplication.wallpaperBean.spread ? View.VISIBLE : View.GONE);
        binding.shadowCheck.setChecked(MyApplication.wallpaperBean.showShadow);
        binding.attachLayout.setVisibility(!videoUrls.isEmpty() && !MyApplication.wallpaperBean.spread && MyApplication.wallpaperBean.enableHydrogen ? View.VISIBLE : View.GONE);
        binding.attachCheck.setChecked(MyApplication.wallpaperBean.attach);
        // Reads the attach row's visibility set just above, so the order of these statements
        // matters.
        binding.inPictureLayout.setVisibility(MyApplication.wallpaperBean.attach && binding.attachLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        binding.inPictureCheck.setChecked(MyApplication.wallpaperBean.inPicture);
        binding.nextButton.setVisibility(binding.inPictureLayout.getVisibility());
    }

    /**
     * The activity finishes before starting MainActivity, so this screen does not stay behind it.
     */
    private void goToMain() {
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onBackClick(View v) {
        goToMain();
    }

    /**
     * Returns at once when there is no bean. For type 0 with an aspect above 1.2 (for example
     * 1.5), it toggles fullscreen and hides or restores the rows; at 1.2 or below it simply closes
     * the screen. Any other type opens the static-wallpaper chooser.
     */
    private void onPreviewClick(View v) {
        if (MyApplication.wallpaperBean == null) return;
        dismissDialog();
        if (MyApplication.wallpaperBean.wallpaperType == 0) {
            if (MyApplication.wallpaperBean.aspect > 1.2f) {
                fullscreenMode = !fullscreenMode;
                MyApplication.wallpaperEngine.refreshBackLayout(fullscreenMode);
                if (fullscreenMode) {
                    binding.attachLayout.setVisibility(View.GONE);
                    binding.shadowLayout.setVisibility(View.GONE);
                    binding.inPictureLayout.setVisibility(View.GONE);
                } else {
                    // Restores the same visibility rules that updateSwitches applies.
                    binding.attachLayout.setVisibility(!videoUrls.isEmpty() && !MyApplication.wallpaperBean.spread && MyApplication.wallpaperBean.enableHydrogen ? View.VISIBLE : View.GONE);
                    binding.shadowLayout.setVisibility(MyApplication.wallpaperBean.enableHydrogen & !MyApplication.wallpaperBean.spread ? View.VISIBLE : View.GONE);
                    binding.inPictureLayout.setVisibility(MyApplication.wallpaperBean.attach && binding.attachLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                }
            } else finish();
        } else setAsWallpaper();
    }

    private void onPermissionClick(View v) {
        WallpaperActions.setLiveWallpaper(this, true);
    }

    private void onSpreadChanged(CompoundButton buttonView, boolean isChecked) {
        if (!settingsReady || MyApplication.wallpaperEngine == null) return;
        // Spreading needs at least 100 coins
        if (MyApplication.user.coins > 99) {
            binding.attachLayout.setVisibility(!videoUrls.isEmpty() && !isChecked && MyApplication.wallpaperBean.enableHydrogen ? View.VISIBLE : View.GONE);
            MyApplication.wallpaperEngine.setSpread(isChecked);
            binding.shadowLayout.setVisibility((isChecked || !MyApplication.wallpaperBean.enableHydrogen) ? View.GONE : View.VISIBLE);
            binding.inPictureLayout.setVisibility(MyApplication.wallpaperBean.attach && binding.attachLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            binding.nextButton.setVisibility(binding.inPictureLayout.getVisibility());
        } else if (isChecked) {
            if (Settings.canDrawOverlays(this)) {
                showCoinsDialog(100);
                // Reverting the check re-enters this listener with false, which does nothing
                // because coins are still under 100; the bean is then reset directly.
                binding.spreadCheck.setChecked(false);
                MyApplication.wallpaperBean.spread = false;
            } else {
                // Without overlay permission the dialog cannot be shown, so the permission is
                // requested by broadcast instead.
                WallpaperBroadcast.broadcastBool("require_overlays", true);
            }
        }
    }

    private void onMuteChanged(CompoundButton buttonView, boolean isChecked) {
        if (!settingsReady || MyApplication.wallpaperEngine == null) return;
        // Turning sound on needs at least 10 coins
        if (MyApplication.user.coins > 9) {
            MyApplication.wallpaperEngine.setMutePlay(isChecked);
        } else if (!isChecked) {
            if (Settings.canDrawOverlays(this)) {
                showCoinsDialog(10);
                binding.muteCheck.setChecked(true);
                MyApplication.wallpaperBean.mutePlay = true;
            } else {
                WallpaperBroadcast.broadcastBool("require_overlays", true);
            }
        }
    }

    private void onPlayPauseClick(View v) {
        if (!settingsReady || MyApplication.wallpaperEngine == null) return;
        // The assignment flips playing and passes the new value, so the first click sends
        // setPaused(true) and shows the play icon.
        MyApplication.wallpaperEngine.setPaused(playing = !playing);
        Drawable drawable = ThemedResourceLoader.loadDrawable(this, playing ? R.drawable.ic_play : R.drawable.ic_pause);
        binding.playButton.setBackground(drawable);
    }

    private void onShadowChanged(CompoundButton buttonView, boolean isChecked) {
        if (!settingsReady || MyApplication.wallpaperEngine == null) return;
        // Hiding the shadow needs at least 50 coins
        if (MyApplication.user.coins > 49) {
            MyApplication.wallpaperEngine.setShowShadow(isChecked);
        } else if (!isChecked) {
            if (Settings.canDrawOverlays(this)) {
                showCoinsDialog(50);
                binding.shadowCheck.setChecked(true);
                MyApplication.wallpaperBean.showShadow = true;
            } else {
                WallpaperBroadcast.broadcastBool("require_overlays", true);
            }
        }
    }

    private void onAttachChanged(CompoundButton buttonView, boolean isChecked) {
        if (!settingsReady || MyApplication.wallpaperEngine == null) return;
        // No coins are needed here. The picture row then reads the bean's attach field rather than
        // isChecked.
        MyApplication.wallpaperEngine.setAttached(isChecked);
        binding.inPictureLayout.setVisibility(MyApplication.wallpaperBean.attach && binding.attachLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        binding.playButton.setVisibility(!isChecked && MyApplication.wallpaperBean.wallpaperType != 0 ? View.GONE : View.VISIBLE);
        binding.nextButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (isChecked) {
            WallpaperBroadcast.broadcastInt("playerControl", 2);
        }
    }

    private void onPictureChanged(CompoundButton buttonView, boolean isChecked) {
        if (!settingsReady || MyApplication.wallpaperEngine == null) return;
        MyApplication.wallpaperEngine.setInPicture(isChecked);
    }

    private void onNextClick(View v) {
        playNextVideo();
    }

    private void onDialogCancel(XToast dialog, View view) {
        dismissDialog();
    }

    /**
     * The reward callback runs before the screen closes; nothing is called when no listener has
     * been set.
     */
    private void onDialogAdClick(XToast dialog, View view) {
        dismissDialog();
        if (adListener != null) {
            adListener.onAdRewarded();
        }
        finish();
    }

    @Override
    public void onRefresh() {
        updateSwitches();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open coin dialog first and leaves for the main screen only when no dialog
        // is showing.
        if (toast == null) {
            goToMain();
        } else {
            dismissDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WallpaperSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Alpha runs from 0 to 255, so 50 is about 20% opacity.
        binding.settingsLayout.getBackground().setAlpha(50);
        // The list is null only on a fresh instance, so it is read once per activity.
        if (videoUrls == null) {
            videoUrls = ImageUtils.listTransparentImages(this);
        }

        binding.backButton.setOnClickListener(this::onBackClick);
        binding.menuButton.setOnClickListener(this::onPreviewClick);

        // An alpha of 100 out of 255 is about 39% opacity.
        binding.wallpaperButton.getBackground().setAlpha(100);
        binding.wallpaperButton.setOnClickListener(this::onPermissionClick);

        binding.spreadCheck.setOnCheckedChangeListener(this::onSpreadChanged);

        binding.muteCheck.setOnCheckedChangeListener(this::onMuteChanged);
        binding.playButton.setOnClickListener(this::onPlayPauseClick);

        binding.shadowCheck.setOnCheckedChangeListener(this::onShadowChanged);
        binding.attachCheck.setOnCheckedChangeListener(this::onAttachChanged);
        binding.inPictureCheck.setOnCheckedChangeListener(this::onPictureChanged);
        binding.nextButton.setOnClickListener(this::onNextClick);
    }

    @Override
    public void onDestroy() {
        // Saved before the dialog is dismissed and before super, so changes the toggles made to
        // the bean are persisted.
        MyApplication.cache.putString("wallpaper_bean", WallpaperJson.toWallpaperJson(MyApplication.wallpaperBean));
        // The dialog is an overlay of the application, so it would outlive this screen.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Portrait is requested only when another orientation is set, avoiding a repeated request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();
        // With no engine the screen cannot work, so it returns to main; if coming back from the
        // chooser, the static wallpaper is counted as set.
        if (MyApplication.wallpaperEngine == null) {
            goToMain();
            if (returnedFromChooser) {
                Toast.makeText(this, R.string.set_complete, Toast.LENGTH_SHORT).show();
                AnalyticsEvents.logEvent("staticWallpaper");
            }
        } else {
            updateSwitches();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and cleared in onStop, so this activity gets onRefresh only between
        // onStart and onStop.
        VideoWallpaperEngine.setCallback(this);
        // The rewarded interstitial shows only when ads are enabled, one is loaded, and
        // AdUtils.randomInt(5) returns 1; its reward callback does nothing.
        if (MyApplication.status.showAd && MainActivity.rewardedInterstitialAd != null
                && AdUtils.randomInt(5) == 1) {
            MainActivity.rewardedInterstitialAd.show(this, reward -> { });
            AnalyticsEvents.logEvent("showPageAds");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoWallpaperEngine.setCallback(null);
    }
}
