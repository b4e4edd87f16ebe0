/*
 * Shows the saved wallpapers from WallpaperViewModel in a two-column staggered grid and turns item
 * callbacks into wallpaper, deletion, favorite and auto-change actions. The view model's video and
 * favorite LiveData feed onVideosLoaded and onFavoritesLoaded. These fill the videos list, publish
 * copies to MyApplication and show or hide the floating button. showVideos builds the adapter once
 * data exists. Taps either apply a wallpaper through broadcasts and WallpaperActions or open an
 * XToast dialog. Each dialog opener calls dismissToast first, so only one dialog is held in toast,
 * and each dialog borrows the shared banner ad, which dismissToast detaches again.
 */
package app.wallpaper.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import adapter.VideoAdapter;

import app.base.BaseFragment;

import cn.velratix.live.video.wallpapers.MainActivity;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import com.hjq.xtoast.XToast;

import app.databinding.RecycleFragmentBinding;

import java.io.File;
import java.util.Date;
import java.util.List;

import io.reactivex.CompletableObserver;

import io.reactivex.disposables.Disposable;

import app.wallpaper.AdUtils;
import app.wallpaper.AnalyticsEvents;
import app.wallpaper.ImageUtils;
import app.wallpaper.WallpaperActions;
import app.wallpaper.WallpaperBroadcast;
import app.wallpaper.WallpaperJson;

/**
 * Implements VideoAdapter.ItemListener, so the adapter reports clicks, removals, deletions and
 * favorite toggles back here; showVideos recreates the adapter with this fragment as its listener.
 */
public class WallpaperListFragment extends BaseFragment implements VideoAdapter.ItemListener {

    /**
     * The dialog currently shown, or null once it is closed.
     */
    private XToast toast;
    private WallpaperViewModel viewModel;
    private VideoAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Size of the last favorites list; the floating button shows only when it is above 1, and
     * formatInterval puts it into the auto-change message.
     */
    private int favoriteCount;
    /**
     * Set while a favorite toggle is saving. It blocks further toggles and makes onVideosLoaded
     * ignore the next emission, and that skipped emission is what clears it.
     */
    private boolean favoriteBusy;
    /**
     * Null until the first non-empty videos emission. After that the same list object is refilled
     * in place, because the adapter built in showVideos holds it.
     */
    private List<VideoAndImage> videos;
    private RecycleFragmentBinding binding;
    /**
     * Ad slot of the current dialog's layout. The shared banner is removed from it before the
     * dialog closes, so the banner can be added to the next dialog.
     */
    private RelativeLayout adContainer;
    /**
     * Static, so one listener serves every instance of the fragment.
     */
    private static WallpaperListener listener;

    /**
     * Archive confirm: passes false, so the record is removed but the downloaded file stays on
     * disk.
     */
    private void onRemoveConfirmed(VideoAndImage item, int pos, XToast dialog, View v) {
        dismissToast();
        deleteVideo(item, pos, false);
    }

    private void onRemoveCancelled(XToast dialog, View v) {
        dismissToast();
    }

    /**
     * Closes the dialog without changing the stored interval.
     */
    private void onAutoDialogCancelled(XToast dialog, View v) {
        if (adContainer != null)
            adContainer.removeAllViews();
        dialog.cancel();
        toast = null;
    }

    private void onAutoDialogConfirmed(XToast dialog, View v) {
        // Reads the seek bar from the toast field rather than the dialog parameter; both refer to the same dialog
        // while it is shown.
        SeekBar seekBar = toast.getView().findViewById(R.id.seekBar);
        // Converts the seek bar position back to minutes. Position 0 also gives 15 minutes, so
        // only the neutral button stores 0.
        int minutes = minutesFromProgress(seekBar.getProgress());
        MyApplication.cache.putInt("auto_wallpaper_interval", minutes);
        if (adContainer != null)
            adContainer.removeAllViews();
        dialog.cancel();
        toast = null;
        WallpaperActions.scheduleWallpaperWork(context);
    }

    private void onAutoDialogDisabled(XToast dialog, View v) {
        // Zero marks auto-change as off; the next dialog then opens at position 0 with the off
        // message.
        MyApplication.cache.putInt("auto_wallpaper_interval", 0);
        if (adContainer != null)
            adContainer.removeAllViews();
        dialog.cancel();
        toast = null;
        WallpaperActions.cancelWallpaperWork(context);
    }

    /**
     * A null listener is allowed; notifyListener then skips the title update.
     */
    public static void setListener(WallpaperListener l) {
        WallpaperListFragment.listener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = MyApplication.displayMetrics;
        // Leaves 60 dp of margin. For example, on a 1080-pixel-wide screen at density 3, dialogs
        // are 1080 - 180 = 900 pixels wide.
        int padding = (int) (60 * metrics.density);
        dialogWidth = metrics.widthPixels - padding;
        // videos is still null here, so this adapter starts without data; showVideos replaces it
        // once videos arrive.
        adapter = new VideoAdapter(videos, this);
        // The observers are tied to the fragment's own lifecycle, so they are registered once per
        // fragment instance rather than once per view.
        setupViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is requested again, the earlier binding and its views are returned
        // unchanged.
        if (binding != null)
            return binding.getRoot();
        binding = RecycleFragmentBinding.inflate(inflater, container, false);
        binding.progressBar.setVisibility(View.VISIBLE);
        // layoutManager stays null until showVideos has run, and showVideos installs its own
        // manager in any case.
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.fab.setImageResource(R.drawable.ic_time);
        // Same rule as onFavoritesLoaded: the button shows only with at least two favorites.
        binding.fab.setVisibility(favoriteCount > 1 ? View.VISIBLE : View.GONE);
        binding.fab.setOnClickListener(this::scrollToTop);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the toolbar title again each time the fragment resumes.
        notifyListener();
    }

    private void onOverlayPermissionResult(androidx.activity.result.ActivityResult o) {
        // Checked again after returning from the settings screen, because permission may still be
        // refused.
        if (Settings.canDrawOverlays(context)) {
            WallpaperActions.startDesktopService(context);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // adapter is assigned in onCreate, so showVideos runs here. While videos is still null, it
        // only hides the spinner and shows the empty view.
        if (adapter != null)
            showVideos();
    }
    private void onVideosLoaded(List<VideoAndImage> loaded) {
        // The update triggered by a favorite toggle is skipped once
        if (favoriteBusy) {
            favoriteBusy = false;

            return;
        }
        // Example: once videos exists, a new 5-item result is copied into it and the adapter is
        // only notified. The first non-empty result instead becomes videos itself and triggers
        // showVideos.
        if (loaded != null && !loaded.isEmpty()) {
            if (videos != null) {
                videos.clear();
                videos.addAll(loaded);
                adapter.notifyDataSetChanged();
                binding.progressBar.setVisibility(View.GONE);
                binding.emptyView.setVisibility(View.GONE);
            } else {
                videos = loaded;
                MyApplication.videoList = loaded;
                showVideos();
            }
            return;
        }

        // A null or empty result shows the empty view and clears both the list and the adapter.
        binding.progressBar.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.VISIBLE);
        if (videos != null) {
            videos.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void onFavoritesLoaded(List<VideoAndImage> loaded) {
        // A null result leaves the previous favorite count, list and cache untouched.
        if (loaded != null) {
            MyApplication.favoriteList = loaded;
            favoriteCount = loaded.size();
            // The list is also stored as JSON under favorite_list in the app cache.
            MyApplication.cache.putString("favorite_list", WallpaperJson.toVideoListJson(loaded));
            binding.fab.setVisibility(favoriteCount > 1 ? View.VISIBLE : View.GONE);
        }
    }

    private void showVideos() {
        binding.progressBar.setVisibility(View.GONE);
        if (videos == null || videos.isEmpty()) {
            binding.emptyView.setVisibility(View.VISIBLE);
            return;
        }

        binding.progressBar.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.GONE);
        // A fresh adapter and a two-column vertical grid are built on every call, both wrapping
        // the current videos list.
        adapter = new VideoAdapter(videos, this);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
        notifyListener();
    }
    private void dismissToast() {
        // A view can have only one parent, so the shared banner must leave this dialog before
        // another dialog adds it.
        if(adContainer!=null)
            adContainer.removeAllViews();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private void showAutoChangeDialog() {
        dismissToast();
        // Reads the stored interval in minutes, 0 when never set, and converts it to a seek bar
        // position.
        int progress = progressFromMinutes(
                MyApplication.cache.getInt("auto_wallpaper_interval", 0));
        toast = new XToast(context).setWidth(dialogWidth)
                .setView(R.layout.dialog_auto_change)
                .setBackgroundDimAmount(0.2f)
                .setDraggable()
                .setOutsideTouchable(false)
                .setImageDrawable(R.id.ld_icon, R.drawable.ic_time)
                .setText(R.id.ld_top_title, getString(R.string.auto_play))
                .setOnClickListener(R.id.ld_btn_yes, this::onAutoDialogConfirmed)
                .setOnClickListener(R.id.ld_btn_neutral, this::onAutoDialogDisabled)
                .setOnClickListener(R.id.ld_btn_no, this::onAutoDialogCancelled);
        View view = toast.getView();
        adContainer =  view.findViewById(R.id.adContent);
        // The banner is added only when ads are enabled and one has been loaded.
        if(MyApplication.status.showAd&&MainActivity.bannerAd!=null&&adContainer!=null) {
            adContainer.addView(MainActivity.bannerAd);
            adContainer.setVisibility(View.VISIBLE);
        }
        TextView message = view.findViewById(R.id.ld_message);
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        // Positions 0 to 89 give 15 to 59 minutes, 90 to 181 give 1 to 23 hours, and 182 to 300
        // give 1 to 20 days.
        seekBar.setMax(300);
        seekBar.setProgress(progress);

        if (progress == 0) {
            message.setText(getString(R.string.auto_wallpaper_off));
        } else {
            String text = formatInterval(progress);
            message.setText(text);
            // The disable button is shown only when an interval is already set.
            toast.setVisibility(R.id.ld_btn_neutral, View.VISIBLE);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the interval while the user drags; nothing is saved until a button is
                // pressed.
                String text = formatInterval(progress);
                message.setText(text);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        toast.show();
    }

    @Override
    public void onItemClick(VideoAndImage item, int pos) {
        String localPath = ImageUtils.getLocalPath(context, item);
        // Categories above 19 are applied as images. The rest are videos, which
        // applyVideoWallpaper splits again at 10.
        if (item.cat > 19) {
            AnalyticsEvents.logViewItem(item.id, "image");
            WallpaperBroadcast.broadcastInt("playerControl", 2);
            applyImageWallpaper(item, localPath);
        } else {
            AnalyticsEvents.logViewItem(item.id, "video");
            applyVideoWallpaper(item, localPath);
        }
    }

    @Override
    public void onItemRemove(VideoAndImage item, int pos, boolean archive) {
        // Archive asks first and keeps the file. A removal without archive deletes both the record
        // and the file at once, with no dialog.
        if (archive) {
            dismissToast();
            toast = new XToast(context).setWidth(dialogWidth)
                    .setView(R.layout.dialog_normal)
                    .setDraggable()
                    .setOutsideTouchable(false)
                    .setImageDrawable(R.id.ld_icon, R.drawable.ic_archive)
                    .setText(R.id.ld_top_title, R.string.remove)
                    .setText(R.id.ld_message, R.string.removeTips)
                    .setOnClickListener(R.id.ld_btn_yes, (t, v) -> onRemoveConfirmed(item, pos, t, v))
                    .setOnClickListener(R.id.ld_btn_no, this::onRemoveCancelled);
            View view = toast.getView();
            adContainer = view.findViewById(R.id.adContent);
            if (MyApplication.status.showAd && MainActivity.bannerAd != null && adContainer != null) {
                adContainer.addView(MainActivity.bannerAd);
                adContainer.setVisibility(View.VISIBLE);
            }
            toast.show();
            return;
        }
        deleteVideo(item, pos, true);
    }


    @Override
    public void onItemDelete(VideoAndImage item, int pos) {
        dismissToast();
        toast = new XToast(context).setWidth(dialogWidth)
                .setView(R.layout.dialog_normal)
                .setDraggable()
                .setOutsideTouchable(false)
                .setImageDrawable(R.id.ld_icon, R.drawable.ic_delete)
                .setText(R.id.ld_top_title, R.string.delete)
                .setText(R.id.ld_message, R.string.deleteTips)
                .setOnClickListener(R.id.ld_btn_yes, (t, v) -> onDeleteConfirmed(item, pos, t, v))
                .setOnClickListener(R.id.ld_btn_no, this::onDeleteCancelled);
        View view = toast.getView();
        adContainer = view.findViewById(R.id.adContent);
        if (MyApplication.status.showAd && MainActivity.bannerAd != null && adContainer != null) {
            adContainer.addView(MainActivity.bannerAd);
            adContainer.setVisibility(View.VISIBLE);
        }
        toast.show();
    }

    private void onDeleteCancelled(XToast dialog, View v) {
        dismissToast();
    }

    @Override
    public void onFavoriteToggle(VideoAndImage item, int pos) {
        // Ignores taps while an earlier toggle is still pending.
        if (favoriteBusy) {
            return;
        }
        favoriteBusy = true;
        // The item is changed in place before saving, so the row shows the new state when
        // notified; favoriteAt records the toggle time in milliseconds.
        item.isFavorite = !item.isFavorite;
        item.favoriteAt = new Date().getTime();
        viewModel.saveFavorite(item).subscribe(new CompletableObserver() {
            @Override
            public void onComplete() {
                // Only this row is redrawn. The videos emission caused by the save is skipped in
                // onVideosLoaded through favoriteBusy.
                adapter.notifyItemChanged(pos);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void onDeleteConfirmed(VideoAndImage item, int pos, XToast dialog, View v) {
        dismissToast();
        deleteVideo(item, pos, true);
    }

    private void applyImageWallpaper(VideoAndImage item, String localPath) {
        MyApplication.wallpaperBean.videoAndImage = item;
        // When the live wallpaper is running, the new path is sent to it. Otherwise the path and
        // type 1 are stored in the shared wallpaperBean before the live wallpaper is set.
        if (AdUtils.isWallpaperServiceRunning(context)) {
            WallpaperBroadcast.broadcastStringBool("imageUrl", localPath, true);
        } else {
            MyApplication.wallpaperBean.imagePath = localPath;
            MyApplication.wallpaperBean.wallpaperType = 1;
            WallpaperActions.setLiveWallpaper(context, false);
        }
    }

    private void notifyListener() {
        if (listener != null) {
            // Clears the subtitle and sets the bookmark menu title.
            listener.setSubtitle(null);
            listener.setTitle(getString(R.string.menu_bookmark));
        }
    }

    private void setFrontVideo(String item) {
        // The URL is cached first, so it is stored even when overlay permission is missing.
        MyApplication.cache.putString("videoFrontUrl", item);
        if (Settings.canDrawOverlays(context)) {
            // If the desktop service is already running, it is sent broadcast 6; otherwise the
            // service is started.
            if (AdUtils.isServiceRunning(context, "desktop.DesktopService")) {
                WallpaperBroadcast.broadcastInt("playerControl", 6);
            } else {
                WallpaperActions.startDesktopService(context);
            }
        } else {
            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // The settings result returns to onOverlayPermissionResult, which starts the service
            // only if permission was granted.
            resultLauncher.launch(i, this::onOverlayPermissionResult);
        }
        // Sent in every branch, including while the permission screen is open.
        WallpaperBroadcast.broadcastString("videoFrontUrl", item);
    }

    private void setupViewModel() {
        // The view model is obtained from the activity, not from this fragment itself.
        viewModel = new ViewModelProvider(requireActivity()).get(WallpaperViewModel.class);
        // getVideos feeds the grid and getFavorites feeds the favorite count.
        viewModel.getVideos().observe(this, this::onVideosLoaded);
        viewModel.getFavorites().observe(this, this::onFavoritesLoaded);
    }

    private void applyVideoWallpaper(VideoAndImage item, String downloadPath) {
        // Categories below 10 become the background wallpaper; categories 10 to 19 go to
        // setFrontVideo.
        if (item.cat < 10) {
            MyApplication.wallpaperBean.videoAndImage = item;
            boolean isLiveWallpaper = AdUtils.isWallpaperServiceRunning(context);
            WallpaperBroadcast.broadcastInt("playerControl", 2);
            // A running live wallpaper receives the path by broadcast. Otherwise the path is
            // stored as backVideoPath with type 0, and the live wallpaper is set.
            if (isLiveWallpaper) {
                WallpaperBroadcast.broadcastStringBool("videoBackUrl", downloadPath, true);
            } else {
                MyApplication.wallpaperBean.videoAndImage = item;
                MyApplication.wallpaperBean.backVideoPath = downloadPath;
                MyApplication.wallpaperBean.wallpaperType = 0;
                WallpaperActions.setLiveWallpaper(context, false);
            }
        } else {
            setFrontVideo(downloadPath);
        }
    }

    private void deleteVideo(VideoAndImage item, int pos, boolean deleteFile) {
        // The local download is removed first. Its result is only logged, so a missing file does
        // not stop the record removal.
        if (deleteFile) {
            String path = ImageUtils.getLocalPath(context, item);
            boolean result = new File(path).delete();
            Log.e("LWP-DDD", "delete download:" + result);
        }
        viewModel.deleteVideo(item).subscribe(new CompletableObserver() {
            @Override
            public void onComplete() {
                // pos is the position captured when the item was tapped; only that row's removal
                // is signalled.
                adapter.notifyItemRemoved(pos);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    // Maps an interval in minutes onto the seek bar scale: minutes below 90, hours below 182, days above
    private int progressFromMinutes(int minutes) {
        // Zero means off and stays 0.
        if (minutes == 0) {
            return 0;
        }
        int progress;
        if (minutes < 60) {
            // Example: 30 minutes gives (30 - 15) * 2 = 30. 15 minutes gives 0, which the last
            // line raises to 1 so it is not read as off.
            progress = (minutes - 15) * 2;
        } else if (minutes < 1440) {
            // Only whole hours count: 150 minutes gives 150 / 60 = 2, so the result is 86 + 8 =
            // 94.
            progress = 86 + (minutes / 60 * 4);
        } else
            progress = 176 + (minutes / 1440 * 6);
        // Example for days: 2880 minutes gives 176 + 2 * 6 = 188.
        return progress > 0 ? progress : 1;
    }

    // Inverse of progressFromMinutes
    private int minutesFromProgress(int progress) {
        int minutes;
        // Example: position 94 gives (94 - 86) / 4 = 2 hours, or 120 minutes. Position 188 gives
        // (188 - 175) / 6 = 2 days, or 2880 minutes. Positions 0 and 1 both give 15 minutes.
        if (progress < 90)
            minutes = ((progress / 2) + 15);
        else if (progress < 182)
            minutes = (((progress - 86) / 4)) * 60;
        else
            minutes = (((progress - 175) / 6 * 24) * 60);
        return minutes;
    }

    private String formatInterval(int progress) {
        String text;
        // Uses the same bands as minutesFromProgress, but shows the count in its own unit instead
        // of minutes.
        if (progress < 90) {
            text = (progress / 2 + 15) + " " + (getString(R.string.minute));
        } else if (progress < 182) {
            text = (progress - 86) / 4 + " " + (getString(R.string.hour));
        } else
            text = (progress - 175) / 6 + " " + (getString(R.string.day));
        String number = String.valueOf(favoriteCount);
        // The interval text gets a leading space, and the favorite count is passed as the second
        // argument.
        return getString(R.string.change_wallpaper_every, " " + text, number);
    }

    private void scrollToTop(View view) {
        // Jumps to the first item, then opens the auto-change dialog.
        if (layoutManager != null)
            layoutManager.scrollToPosition(0);
        showAutoChangeDialog();
    }

    /**
     * Receives toolbar title updates; it is set through setListener.
     */
    public interface WallpaperListener {
        void setSubtitle(String value);

        void setTitle(String title);
    }
}
