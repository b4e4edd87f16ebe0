/*
 * Shows a two-column staggered grid of video wallpapers taken from MyApplication.homeVideos,
 * optionally filtered by one tag, and handles the item taps that AdInterleavedAdapter reports. A
 * tap either applies an already downloaded video or opens a dialog that prices the download in
 * coins and offers download, inline preview, or an ad or jigsaw alternative. Downloads run through
 * the VideoDownloader singleton, whose listener posts progress, coin updates and the final apply
 * step back to the UI thread. Applying sends a video with cat below 10 to the live wallpaper and
 * any other to the front overlay service. The state that ties these steps together is currentTag,
 * videos, adapter, the downloading flag, the open dialog, and the adapter's static playingPosition
 * and selectedPosition.
 */
package app.videolist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.video.list.AdInterleavedAdapter;

import app.base.BaseFragment;
import app.databinding.RecycleFragmentBinding;
import app.wallpaper.WallpaperActions;
import app.wallpaper.AdUtils;
import app.wallpaper.AnalyticsEvents;
import app.wallpaper.ImageUtils;
import app.wallpaper.VideoDownloader;
import app.wallpaper.WallpaperBroadcast;
import app.wallpaper.ui.WallpaperViewModel;
import live.wallpaper.video.ListUtils;

import cn.velratix.live.video.wallpapers.MainActivity;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;
import cn.velratix.live.video.wallpapers.models.WallpaperBean;

import com.hjq.xtoast.XToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class VideoListFragment extends BaseFragment implements AdInterleavedAdapter.ItemActionListener {

    /**
     * Hooks supplied by the host through setCallback; every call in this class checks the static
     * callback for null first, so with none registered the list still works but shows no titles,
     * messages or coin changes.
     */
    public interface VideoListCallback {
        void onAdRewarded();

        /**
         * Callers here pass isTransparent as true exactly when cat lies between 10 and 19
         * inclusive.
         */
        void openPreview(String url, boolean isTransparent, String imageId);

        void setCoins(int coins);

        void setSubtitle(String subtitle);

        void setTitle(String title);

        /**
         * Called with type 3 when a download starts or one is already running, and with type 2
         * when a download finishes.
         */
        void showMessage(String message, int type);

        void showPermissionDenied();
    }

    private AdInterleavedAdapter adapter;
    private RelativeLayout adContainer;
    private RecycleFragmentBinding binding;
    /**
     * Set just before a download starts and cleared on completion or failure; onItemPlay refuses
     * to open a second download dialog while it is true.
     */
    private boolean downloading;
    private int dialogWidth;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Either the MyApplication.homeVideos list itself or a filtered copy of it; showVideos builds
     * the adapter from this field.
     */
    private List<VideoAndImage> videos;
    private WallpaperViewModel viewModel;

    /**
     * The open download dialog, or null; dismissDialogs cancels it and resets the field.
     */
    private XToast dialog;
    /**
     * An empty string means the full, unfiltered list; any other value is both the tag filter and
     * the title, and applyFrontVideo sets it to "transparent".
     */
    private String currentTag = "";
    /**
     * Static, so one callback is shared by every instance of this fragment.
     */
    private static VideoListCallback callback = null;

    /**
     * Fetches the thumbnail into the external "image" directory under the item's iid and does
     * nothing if that file already exists; once the fetch completes, the item's selected state is
     * cleared on the UI thread, and failure or progress are ignored.
     */
    private void loadThumbnail(final VideoAndImage videoAndImage, final int position) {
        String path = ImageUtils.getExternalDir(this.activity, "image") + "/" + videoAndImage.iid;
        if (new File(path).exists()) {
            return;
        }
        VideoDownloader.getInstance().download(videoAndImage.thumbUrl, path, true, new VideoDownloader.DownloadListener() {
            @Override
            public void onComplete(long downloaded, long total) {
                VideoListFragment.this.activity.runOnUiThread(() -> refreshItemAt(position));
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onProgress(double fraction, int percent) {
            }

            private void refreshItemAt(int itemPosition) {
                VideoListFragment.this.adapter.clearSelectedPosition(itemPosition);
            }
        });
    }

    /**
     * Null input gives null; a null or empty tag returns the same list instance, not a copy.
     * Otherwise it returns a new list that keeps, in their original order, only the items whose
     * tags_array contains the tag.
     */
    private List<VideoAndImage> filterByTag(List<VideoAndImage> list, String tag) {
        if (list == null) {
            return null;
        }
        if (tag != null && !tag.equals("")) {
            ArrayList filtered = new ArrayList();
            for (VideoAndImage videoAndImage : list) {
                if (videoAndImage.tags_array.contains(tag)) {
                    filtered.add(videoAndImage);
                }
            }
            return filtered;
        }
        return list;
    }

    /**
     * A null home list shows the empty view and leaves the progress bar as it is, because only
     * showVideos hides it.
     */
    private void loadCachedVideos() {
        List<VideoAndImage> list = MyApplication.homeVideos;
        if (list == null) {
            this.binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.videos = list;
            showVideos();
        }
    }

    /**
     * Registered in onCreate as the ListUtils playback-stop listener, so code elsewhere can stop
     * playback of one grid item.
     */
    private void stopPlaybackAt(int position) {
        this.adapter.setPlayingPosition(position, false);
    }

    /**
     * When the list is unfiltered, the button scrolls back to the top; when a tag filter is
     * active, it clears the filter and restores the full home list instead.
     */
    private void onFabClick(View view) {
        this.binding.fab.setVisibility(View.GONE);
        if (this.currentTag.equals("")) {
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(0);
                return;
            }
            return;
        }
        this.currentTag = "";
        this.videos = MyApplication.homeVideos;
        showVideos();
    }

    /**
     * Checks the permission again because the user can return from the settings screen without
     * granting it; the desktop service starts only if it was granted.
     */
    private void onOverlayPermissionResult(ActivityResult result) {
        if (Settings.canDrawOverlays(this.activity)) {
            WallpaperActions.startDesktopService(this.activity);
        }
    }

    /**
     * Calls updateTitle after the new adapter is set, so the title and the reset button match
     * currentTag.
     */
    private void showVideos() {
        // A download may end after the view is gone; a new view shows the list again.
        if (this.binding == null) {
            return;
        }
        this.binding.progressBar.setVisibility(View.GONE);
        List<VideoAndImage> list = this.videos;
        // Null or empty list shows the empty view and drops the old list's adapter.
        if (list == null || list.isEmpty()) {
            this.binding.emptyView.setVisibility(View.VISIBLE);
            this.binding.recyclerView.setAdapter(null);
            return;
        }
        this.binding.emptyView.setVisibility(View.GONE);
        // A new adapter and layout manager are built on every call: 2 spans, vertical.
        AdInterleavedAdapter adInterleavedAdapter = new AdInterleavedAdapter(this.videos, this);
        this.adapter = adInterleavedAdapter;
        this.layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.binding.recyclerView.setLayoutManager(this.layoutManager);
        this.binding.recyclerView.setAdapter(adInterleavedAdapter);
        updateTitle();
    }

    /**
     * Any value of zero or below hides the bar; callers pass -1 on completion and -2 on failure,
     * so both simply hide it.
     */
    private void setDownloadProgress(int progress) {
        if (this.binding == null) {
            return;
        }
        if (progress > 0) {
            this.binding.numberProgressBar.setVisibility(View.VISIBLE);
            this.binding.numberProgressBar.setProgress(progress);
        } else {
            this.binding.numberProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The banner is removed from its container here because a View can have only one parent, and
     * the next dialog adds the same banner to its own container.
     */
    private void dismissDialogs() {
        if (this.adContainer != null) {
            this.adContainer.removeAllViews();
        }
        if (this.dialog != null) {
            this.dialog.cancel();
            this.dialog = null;
        }
    }

    public static void setCallback(VideoListCallback videoListCallback) {
        callback = videoListCallback;
    }

    /**
     * Clears the subtitle, then shows the menu_video string when unfiltered, or the tag and the
     * reset button when filtered; nothing happens without a callback.
     */
    private void updateTitle() {
        if (callback != null) {
            callback.setSubtitle(null);
            if (this.currentTag.equals("")) {
                callback.setTitle(getString(cn.velratix.live.video.wallpapers.R.string.menu_video));
                return;
            } else {
                callback.setTitle(this.currentTag);
                this.binding.fab.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * Stores the URL, then with overlay permission either broadcasts playerControl 6 to a running
     * desktop service or starts that service. Without permission it opens the system overlay
     * settings screen for this package, and the result goes to onOverlayPermissionResult.
     */
    private void applyFrontVideo(String url) {
        MyApplication.cache.putString("videoFrontUrl", url);
        if (Settings.canDrawOverlays(this.activity)) {
            if (AdUtils.isServiceRunning(this.activity, "desktop.DesktopService")) {
                WallpaperBroadcast.broadcastInt("playerControl", 6);
            } else {
                WallpaperActions.startDesktopService(this.activity);
            }
        } else {
            this.resultLauncher.launch(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.activity.getPackageName())),
                    result -> onOverlayPermissionResult(result));
        }
        // The URL is broadcast whether or not permission is held yet.
        WallpaperBroadcast.broadcastString("videoFrontUrl", url);
        // Switches the grid to the transparent items unless it already shows them.
        if (!this.currentTag.equals("transparent")) {
            this.currentTag = "transparent";
            this.videos = filterByTag(MyApplication.homeVideos, "transparent");
            showVideos();
        }
    }

    /**
     * Items with cat below 10 become the background live wallpaper, and all others go to the front
     * overlay with the local file path.
     */
    private void applyVideo(VideoAndImage videoAndImage, String path) {
        if (videoAndImage.cat < 10) {
            MyApplication.wallpaperBean.videoAndImage = videoAndImage;
            boolean serviceRunning = AdUtils.isWallpaperServiceRunning(this.activity);
            WallpaperBroadcast.broadcastInt("playerControl", 2);
            // A running wallpaper service gets the new path by broadcast; otherwise the shared
            // wallpaperBean is filled with type 0 and the system live wallpaper flow is started.
            if (serviceRunning) {
                WallpaperBroadcast.broadcastStringBool("videoBackUrl", path, true);
                return;
            }
            WallpaperBean wallpaperBean = MyApplication.wallpaperBean;
            wallpaperBean.videoAndImage = videoAndImage;
            wallpaperBean.backVideoPath = path;
            wallpaperBean.wallpaperType = 0;
            WallpaperActions.setLiveWallpaper(this.activity, false);
            return;
        }
        applyFrontVideo(path);
    }

    /**
     * Without the storage write permission it only reports the denial and returns, so the
     * downloading flag stays false.
     */
    private void downloadVideo(final VideoAndImage videoAndImage, final String path, final int cost, final int position) {
        if (!EasyPermissions.hasPermissions(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (callback != null) {
                callback.showPermissionDenied();
                return;
            }
            return;
        }
        // Set before the download begins so that a second tap during the request sees it.
        this.downloading = true;
        if (callback != null) {
            callback.showMessage(getString(cn.velratix.live.video.wallpapers.R.string.startDownload), 3);
        }
        // Overlay items, with cat above 9, also need their thumbnail stored locally.
        if (videoAndImage.cat > 9) {
            loadThumbnail(videoAndImage, position);
        }
        VideoDownloader.getInstance().download(videoAndImage.videoUrl, path, true, new VideoDownloader.DownloadListener() {
            @Override
            public void onComplete(long downloaded, long total) {
                // Cleared on the downloader's callback thread, before the UI work is posted.
                VideoListFragment.this.downloading = false;
                VideoListFragment.this.activity.runOnUiThread(() -> onDownloadFinished(cost, position));
                // Stamps the moment of download in milliseconds before saving the item as a
                // favorite.
                videoAndImage.favoriteAt = new Date().getTime();
                VideoListFragment.this.viewModel.saveFavorite(videoAndImage).subscribe();
                VideoListFragment.this.activity.runOnUiThread(() -> applyVideo(videoAndImage, path));
                AnalyticsEvents.logEvent("downloadVideo");
            }

            // The count of downloads, which raises the cost of later overlay items, is increased
            // only when a callback is registered. setCoins receives the reduced total, while
            // MyApplication.user.coins is not changed here.
            private void onDownloadFinished(int spentCoins, int itemPosition) {
                setDownloadProgress(-1);
                if (VideoListFragment.callback != null) {
                    MyApplication.user.download++;
                    VideoListFragment.callback.showMessage(VideoListFragment.this.getString(cn.velratix.live.video.wallpapers.R.string.downloaded) + " -" + spentCoins, 2);
                    VideoListFragment.callback.setCoins(MyApplication.user.coins - spentCoins);
                }
                VideoListFragment.this.adapter.clearSelectedPosition(itemPosition);
            }

            private void onDownloadFailed() {
                setDownloadProgress(-2);
            }

            private void onDownloadProgress(int progress) {
                setDownloadProgress(progress);
            }

            // Posts -2 to the progress bar, which hides it, and frees the downloading flag so the
            // user can try again.
            @Override
            public void onFailure(int code, String message) {
                VideoListFragment.this.activity.runOnUiThread(() -> onDownloadFailed());
                VideoListFragment.this.downloading = false;
                AnalyticsEvents.logEvent("downloadError");
            }

            // Only the integer percent is forwarded; the fraction is unused.
            @Override
            public void onProgress(double fraction, final int percent) {
                VideoListFragment.this.activity.runOnUiThread(() -> onDownloadProgress(percent));
            }
        });
    }

    /**
     * Stops wallpaper playback with playerControl 2 and closes any previous dialog before building
     * a new one.
     */
    private void showDownloadDialog(final VideoAndImage videoAndImage, final String path, final int position) {
        String message;
        WallpaperBroadcast.broadcastInt("playerControl", 2);
        dismissDialogs();
        // Items with cat below 10 always cost 2 coins. Others cost status.cost_coins while
        // user.download is 10 or less; above that, one coin is added per 12 extra downloads,
        // capped at 50. Example: cost_coins 5 and 34 downloads gives 5 + 24/12 = 7.
        int cost = 2;
        if (videoAndImage.cat >= 10) {
            int downloads = MyApplication.user.download;
            if (downloads > 10) {
                cost = Math.min(MyApplication.status.cost_coins + ((downloads - 10) / 12), 50);
            } else {
                cost = MyApplication.status.cost_coins;
            }
        }
        final int dialogCost = cost;
        String tips = getString(cn.velratix.live.video.wallpapers.R.string.downloadTips, MyApplication.user.coins + "  ", "" + cost);
        // A one-shot flag: when it is set, this dialog offers the jigsaw instead of an ad and
        // clears the flag, so the next dialog can offer an ad again.
        boolean showPuzzle = MyApplication.cache.getBoolean("showPuzzle", false);
        // The ad option needs the puzzle flag to be off, ads enabled in status, and at least one
        // interstitial or rewarded ad loaded.
        final boolean showAdOption = !showPuzzle && MyApplication.status.showAd && (MainActivity.interstitialAd != null || MainActivity.rewardedAd != null);
        if (showPuzzle) {
            MyApplication.cache.putBoolean("showPuzzle", false);
        }
        if (showAdOption) {
            StringBuilder sb = new StringBuilder();
            sb.append(tips);
            sb.append(getString(cn.velratix.live.video.wallpapers.R.string.downloadWatchAd));
            message = sb.toString();
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(tips);
            sb2.append("\n");
            sb2.append(getString(cn.velratix.live.video.wallpapers.R.string.jigsawTipsA));
            message = sb2.toString();
        }
        // A one-element array lets the checkbox lambda write a value that the confirm lambda later
        // reads, because Java lambdas can only capture effectively final locals.
        final boolean[] previewChecked = new boolean[1];
        final int cat = videoAndImage.cat;
        // The preview row is offered only for cat 0 or for items that have a tinyVideoUrl.
        final boolean showPreview = cat == 0 || videoAndImage.tinyVideoUrl != null;
        this.dialog = new XToast<>(this.activity).setWidth(this.dialogWidth).setView(cn.velratix.live.video.wallpapers.R.layout.dialog_normal);

        View dialogView = this.dialog.getView();
        this.adContainer = (RelativeLayout) dialogView.findViewById(cn.velratix.live.video.wallpapers.R.id.adContent);
        // The shared banner goes into the dialog only when ads are enabled, a banner exists, and
        // the layout has the container.
        if (MyApplication.status.showAd && MainActivity.bannerAd != null && this.adContainer != null) {
            this.adContainer.addView(MainActivity.bannerAd);
            this.adContainer.setVisibility(View.VISIBLE);
        }

        if (showPreview) {
             ((CheckBox) dialogView.findViewById(cn.velratix.live.video.wallpapers.R.id.previewBox)).setOnCheckedChangeListener((compoundButton, checked) -> {
                onPreviewChecked(previewChecked, compoundButton, checked);
            });
        }

        // The yes, no and neutral buttons each close the dialog through their handlers; the
        // neutral button reads "ads" or "jigsaw" depending on showAdOption.
        this.dialog.setDraggable()
                .setOutsideTouchable(false)
                .setImageDrawable(cn.velratix.live.video.wallpapers.R.id.ld_icon, cn.velratix.live.video.wallpapers.R.drawable.ic_download_golden)
                .setText(cn.velratix.live.video.wallpapers.R.id.ld_top_title, cn.velratix.live.video.wallpapers.R.string.download)
                .setText(cn.velratix.live.video.wallpapers.R.id.ld_message, message)
                .setOnClickListener(cn.velratix.live.video.wallpapers.R.id.ld_btn_yes, (xToast, clickedView) -> {
                    onDownloadConfirmed(previewChecked, videoAndImage, position, dialogCost, path, xToast, clickedView);
                })
                .setOnClickListener(cn.velratix.live.video.wallpapers.R.id.ld_btn_no, (xToast, clickedView) -> {
                    onDownloadCancelled(xToast, clickedView);
                })
                .setVisibility(cn.velratix.live.video.wallpapers.R.id.rl_preview, showPreview ? View.VISIBLE : View.GONE)
                .setVisibility(cn.velratix.live.video.wallpapers.R.id.ld_btn_neutral, View.VISIBLE)
                .setText(cn.velratix.live.video.wallpapers.R.id.ld_btn_neutral, showAdOption ? cn.velratix.live.video.wallpapers.R.string.ads : cn.velratix.live.video.wallpapers.R.string.jigsaw)
                .setOnClickListener(cn.velratix.live.video.wallpapers.R.id.ld_btn_neutral, (xToast, clickedView) -> {
                    onDialogNeutralClick(showAdOption, videoAndImage, xToast, clickedView);
                }).show();

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The dialog is the screen width minus 60 dp in pixels; at 1080 px wide and density 3 that
        // is 1080 - 180 = 900.
        this.dialogWidth = MyApplication.displayMetrics.widthPixels - ((int) (MyApplication.displayMetrics.density * 60.0f));
        // Scoped to the activity, so the ViewModel instance is shared with other fragments of the
        // same activity.
        this.viewModel = new ViewModelProvider(this.activity).get(WallpaperViewModel.class);
        ListUtils.setPlaybackStopListener(position -> stopPlaybackAt(position));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The binding is reused while it exists, so a re-created view keeps its list and
        // listeners. onDestroyView clears it.
        if (this.binding != null) {
            return this.binding.getRoot();
        }
        this.binding = RecycleFragmentBinding.inflate(layoutInflater, viewGroup, false);
        this.binding.fab.setOnClickListener(view -> onFabClick(view));
        this.binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any non-idle scroll state hides the reset button at once.
                boolean idle = newState == RecyclerView.SCROLL_STATE_IDLE;
                if (!idle || VideoListFragment.this.layoutManager == null) {
                    VideoListFragment.this.binding.fab.setVisibility(View.GONE);
                    return;
                }
                // Each array has two slots, one per span of the two-column layout manager.
                int[] lastPositions = new int[2];
                int[] firstPositions = new int[2];
                // If the positions can't be read, the scroll event is ignored.
                try {
                    VideoListFragment.this.layoutManager.findLastVisibleItemPositions(lastPositions);
                    VideoListFragment.this.layoutManager.findFirstVisibleItemPositions(firstPositions);
                } catch (Exception e) {
                    return;
                }
                // Shows the button once the second column's last visible index passes 6.
                if (lastPositions[1] > 6) {
                    VideoListFragment.this.binding.fab.setVisibility(View.VISIBLE);
                }
                // stop the playing item once it has scrolled well out of view
                if (AdInterleavedAdapter.playingPosition != -1 && (AdInterleavedAdapter.playingPosition > lastPositions[1] + 2 || AdInterleavedAdapter.playingPosition < firstPositions[0] - 2)) {
                    // Example: with the playing item at 3 and the first visible item at 10, 3 < 10
                    // - 2, so playback stops.
                    VideoListFragment.this.adapter.setPlayingPosition(AdInterleavedAdapter.playingPosition, false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        loadCachedVideos();
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding makes the next onCreateView inflate a fresh view, while the adapter
        // and list fields are kept.
        this.binding = null;
    }

    @Override
    public void onPause() {
        // Stops the inline video preview so it does not keep playing while the fragment is paused.
        if (AdInterleavedAdapter.playingPosition != -1) {
            this.adapter.setPlayingPosition(AdInterleavedAdapter.playingPosition, false);
        }
        super.onPause();
    }

    /**
     * Stops any playing item first. A downloaded item is saved and applied straight away;
     * otherwise a running download blocks the dialog, and if none is running the download dialog
     * opens.
     */
    @Override
    public void onItemPlay(VideoAndImage videoAndImage, int position, String path, boolean isDownloaded) {
        AnalyticsEvents.logViewItem(videoAndImage.id, "video");
        if (AdInterleavedAdapter.playingPosition != -1) {
            this.adapter.setPlayingPosition(AdInterleavedAdapter.playingPosition, false);
        }
        if (videoAndImage.cat > 9) {
            loadThumbnail(videoAndImage, position);
        }
        if (isDownloaded) {
            // Only items with cat below 10 are marked as favorites, but the timestamp is set and
            // the save runs for every downloaded item.
            videoAndImage.isFavorite = videoAndImage.cat < 10;
            videoAndImage.favoriteAt = new Date().getTime();
            this.viewModel.saveFavorite(videoAndImage).subscribe();
            applyVideo(videoAndImage, path);
            return;
        }
        if (this.downloading) {
            if (callback != null) {
                callback.showMessage(getString(cn.velratix.live.video.wallpapers.R.string.downloading), 3);
                return;
            }
            return;
        }
        showDownloadDialog(videoAndImage, path, position);
    }

    @Override
    public void onItemLongPress(VideoAndImage videoAndImage, String url) {
        if (callback == null) {
            return;
        }
        callback.openPreview(url, videoAndImage.cat > 9 && videoAndImage.cat < 20, videoAndImage.iid);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the title and clears any selection left over from before the pause.
        updateTitle();
        if (AdInterleavedAdapter.selectedPosition != -1) {
            this.adapter.clearSelectedPosition(AdInterleavedAdapter.selectedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The list is rebuilt only if an adapter already exists. The first fill happens in onCreateView
        // through loadCachedVideos.
        if (this.adapter != null) {
            showVideos();
        }
    }

    @Override
    public void onItemPreview(VideoAndImage videoAndImage, int position, boolean cached) {
        String previousTag;
        String nextTag;
        if (AdInterleavedAdapter.playingPosition != -1) {
            this.adapter.setPlayingPosition(AdInterleavedAdapter.playingPosition, false);
        }
        List<String> tags = videoAndImage.tags_array;
        int size = tags.size();
        // An item with a single tag that is already the filter acts as a toggle and restores the
        // full list.
        if (size == 1 && this.currentTag.equals(tags.get(0))) {
            this.currentTag = "";
            this.videos = MyApplication.homeVideos;
            showVideos();
            return;
        }
        // pick a random tag different from the current one
        do {
            previousTag = this.currentTag;
            nextTag = tags.get(AdUtils.randomInt(size));
            this.currentTag = nextTag;
        } while (nextTag.equals(previousTag));
        this.videos = filterByTag(MyApplication.homeVideos, this.currentTag);
        showVideos();
        AnalyticsEvents.logEvent("tags");
    }

    private void onDownloadCancelled(XToast xToast, View view) {
        dismissDialogs();
    }

    /**
     * With the preview box checked nothing is charged. A background item, or any item while the
     * filter is not "transparent", plays inline in the grid; otherwise the item's tinyVideoUrl
     * goes straight to the overlay.
     */
    private void onDownloadConfirmed(boolean[] previewChecked, VideoAndImage videoAndImage, int position, int cost, String path, XToast xToast, View view) {
        dismissDialogs();
        if (previewChecked[0]) {
            AnalyticsEvents.logEvent("previewVideo");
            int cat = videoAndImage.cat;
            if (cat == 0 || cat <= 9 || !this.currentTag.equals("transparent")) {
                this.adapter.setPlayingPosition(position, true);
            } else {
                applyFrontVideo(videoAndImage.tinyVideoUrl);
            }
        } else if (MyApplication.user.coins > cost - 1) {
            downloadVideo(videoAndImage, path, cost, position);
        }
    }

    private void onPreviewChecked(boolean[] previewChecked, CompoundButton compoundButton, boolean checked) {
        previewChecked[0] = checked;
    }

    /**
     * The neutral button asks the host to run a rewarded ad, or in jigsaw mode opens the preview
     * with the item's thumbnail URL.
     */
    private void onDialogNeutralClick(boolean showAdOption, VideoAndImage videoAndImage, XToast xToast, View view) {
        dismissDialogs();
        if (showAdOption) {
            if (callback != null) {
                callback.onAdRewarded();
            }
        } else {
            if (callback != null) {
                callback.openPreview(videoAndImage.thumbUrl, videoAndImage.cat > 9 && videoAndImage.cat < 20, videoAndImage.iid);
            }
        }
    }
}
