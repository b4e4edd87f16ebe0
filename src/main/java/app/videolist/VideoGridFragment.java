/*
 * Shows wallpapers, both videos and images, in a two-column staggered grid and turns taps into
 * wallpaper actions. The list comes from the shared MyApplication.homeImages, which onStart
 * fetches from the Firestore "wallpapers" collection when it is absent, and filterByTag narrows it
 * by tag. Every change to the list goes through refreshAdapter, which builds a fresh adapter.
 * Tapping an image downloads a resized copy and applies it; tapping a video opens a coin-priced
 * download dialog, after which downloadVideo fetches the file and setBackVideo or setFrontVideo
 * hands it to the wallpaper or overlay service. The host UI is reached only through the static
 * VideoGridCallback set with setListener.
 */
package app.videolist;

import android.Manifest;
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

import adapter.VideoAdapter;

import cn.velratix.live.video.wallpapers.MainActivity;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.hjq.xtoast.XToast;

import app.databinding.RecycleFragmentBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.base.BaseFragment;

import app.wallpaper.ui.WallpaperViewModel;

import pub.devrel.easypermissions.EasyPermissions;

import app.wallpaper.ImageUtils;
import app.wallpaper.AdUtils;
import app.wallpaper.AnalyticsEvents;
import app.wallpaper.VideoDownloader;
import app.wallpaper.WallpaperActions;
import app.wallpaper.WallpaperBroadcast;

/**
 * Implements VideoAdapter.ItemListener, so the adapter built in refreshAdapter calls back into
 * onItemClick, onTagClick and onItemPreview with the tapped entry.
 */
public class VideoGridFragment extends BaseFragment implements VideoAdapter.ItemListener {

    /**
     * Null from onDestroyView until the next inflation; late download and Firestore callbacks
     * check it before touching views.
     */
    private RecycleFragmentBinding binding;
    /**
     * Set once in onCreate from MyApplication.displayMetrics; contentHeight adds the navigation
     * bar to the display height, e.g. 2000 + 120 gives 2120.
     */
    private int screenWidth, contentHeight;
    /**
     * displayList is either the shared MyApplication.homeImages object itself or a new filtered
     * list. categoryList comes from the "category" snapshot and is handed to each new adapter.
     */
    private List<VideoAndImage> displayList, categoryList;
    private VideoAdapter adapter;
    /**
     * The empty string means the unfiltered home list; any other value is the active tag filter,
     * and "transparent" also enables the preview row in the download dialog.
     */
    private String selectedTag = "";
    private StaggeredGridLayoutManager layoutManager;
    private XToast toast;
    /**
     * True only while a video download is running; onItemClick then shows a message instead of a
     * second dialog, and both download outcomes set it back to false.
     */
    private boolean downloading;
    private WallpaperViewModel viewModel;
    private RelativeLayout adContainer;
    /**
     * Static, so one callback serves every instance until setListener replaces it; each use in
     * this class checks it for null first.
     */
    private static VideoGridCallback listener;
    /**
     * Kept so onDestroy can stop the category updates that onCreate starts.
     */
    private ListenerRegistration categoryListener;

    public interface VideoGridCallback {
        void setTitle(String title);
        void setSubtitle(String subtitle);
        void showMessage(String msg, int type);
        void openPreview(String url, boolean isTransparent, String imageId);
        void showPermissionDenied();
        void onAdRewarded();
        void setCoins(int coins);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener lives from onCreate to onDestroy, so category updates keep arriving while
        // the view is destroyed; they only reach the grid at the next refreshAdapter.
        categoryListener = MyApplication.firestoreRef.get().collection("category").addSnapshotListener(this::onCategoryChanged);
        viewModel = new ViewModelProvider(activity).get(WallpaperViewModel.class);
        // Looks up the navigation bar height by its system resource name, because there is no
        // public constant for it.
        final int navigationBarHeightId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        final int navigationBarHeight = activity.getResources().getDimensionPixelSize(navigationBarHeightId);
        screenWidth = MyApplication.displayMetrics.widthPixels;
        contentHeight = MyApplication.displayMetrics.heightPixels + navigationBarHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses an existing binding, so inflation, the scroll listener and the first load happen
        // once per binding.
        if (binding != null) {
            return binding.getRoot();
        }
        binding = RecycleFragmentBinding.inflate(inflater, container, false);
        // Stays visible until refreshAdapter runs, either from loadVideos below or from the
        // onStart fetch.
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.fab.setOnClickListener(this::onBackToTopClicked);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag or fling hides the back-to-top button; it can reappear only once
                // scrolling settles.
                boolean isIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);
                if (isIdle && layoutManager != null) {
                    int[] pos = new int[2];
                    // With two spans the call fills both entries; if it throws, pos stays {0, 0},
                    // so only a selected tag can show the button.
                    try {
                        layoutManager.findLastVisibleItemPositions(pos);
                    } catch (Exception ignored) {
                    }
                    // For last visible positions {7, 8}, pos[1] is 8, which is above 6, so the
                    // button shows; under a tag it always shows, because there it leads back home.
                    if (pos[1] > 6 || !selectedTag.equals("")) {
                        binding.fab.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.setSubtitle(null);
                    }
                } else {
                    binding.fab.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Uses the cached home list if present; if not, the empty view shows until the onStart
        // query succeeds.
        loadVideos();

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A recreated view has a new RecyclerView with no adapter, so the grid is rebuilt for it
        // whenever an older adapter exists.
        if (adapter != null) {
            refreshAdapter();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so refreshAdapter, updateProgress and the download callbacks see that the view
        // is gone.
        binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Firestore snapshot listener registered in onCreate.
        categoryListener.remove();
    }

    /**
     * Pricing example: with cost_coins 5 and 46 downloads, a video with cat 10 or above costs
     * min(5 + 36 / 12, 50) = 8 coins, while any cat below 10 costs 2. Any open dialog is closed
     * first, so only one exists at a time.
     */
    private void showDownloadDialog(VideoAndImage video, String path, int position) {
        WallpaperBroadcast.broadcastInt("playerControl", 2);
        clearDialog();
        int cat = video.cat, coins;
        if (cat < 10) {
            coins = 2;
        } else if (MyApplication.user.download > 10) {
            // the cost grows with the number of downloads, capped at 50
            coins = Math.min(MyApplication.status.cost_coins + (MyApplication.user.download - 10) / 12, 50);
        } else {
            coins = MyApplication.status.cost_coins;
        }
        String msg = getString(R.string.downloadTips, MyApplication.user.coins + "  ", coins + "");
        // The puzzle flag is one-shot: it is read, then cleared, so only this dialog offers the
        // jigsaw instead of an ad.
        boolean showPuzzle = MyApplication.cache.getBoolean("showPuzzle", false);
        // An ad is offered only when no puzzle is due, ads are enabled in status, and an
        // interstitial or rewarded ad is loaded.
        boolean showAd = !showPuzzle && MyApplication.status.showAd && (MainActivity.interstitialAd != null || MainActivity.rewardedAd != null);
        if (showPuzzle) {
            MyApplication.cache.putBoolean("showPuzzle", false);
        }
        // The ad text is joined straight onto the message, while the jigsaw tip starts on a new
        // line.
        msg += (showAd ? "" : "\n") + getString(showAd ? R.string.downloadWatchAd : R.string.jigsawTipsA);
        // Only the "transparent" tag with a tiny video shows the preview row.
        int previewVisibility = View.GONE;
        // A one-element array lets the checkbox lambda record the choice and the yes-button lambda
        // read it later, since lambdas capture only effectively final variables.
        boolean[] previewClick = new boolean[1];
        if (selectedTag.equals("transparent") && video.tinyVideoUrl != null) {
            previewVisibility = View.VISIBLE;
        }
        // Final copy of coins for the lambda, because coins is assigned in several branches.
        final int coins2 = coins;
        // Kept in a field so clearDialog can cancel it from any button or from the next dialog.
        toast = new XToast(activity).setWidth(dialogWidth).setView(R.layout.dialog_normal);
        View view = toast.getView();
        adContainer = view.findViewById(R.id.adContent);
        // The shared banner view is moved into this dialog; clearDialog removes it again, because
        // a View with a parent cannot be added to another container.
        if (MyApplication.status.showAd && MainActivity.bannerAd != null && adContainer != null) {
            adContainer.addView(MainActivity.bannerAd);
            adContainer.setVisibility(View.VISIBLE);
        }
        // The checkbox listener is attached only when the preview row is visible, so otherwise
        // previewClick stays false.
        if (previewVisibility == View.VISIBLE) {
            CheckBox cb = view.findViewById(R.id.previewBox);
            cb.setOnCheckedChangeListener((CompoundButton w, boolean isChecked) -> setPreviewChecked(previewClick, w, isChecked));
        }
        toast.setDraggable().setOutsideTouchable(false)
                .setImageDrawable(R.id.ld_icon, R.drawable.ic_download_golden)
                .setText(R.id.ld_top_title, R.string.download)
                .setText(R.id.ld_message, msg)
                .setOnClickListener(R.id.ld_btn_yes, (d, w) -> onDownloadConfirmed(previewClick, video, coins2, path, position, d, w))
                .setOnClickListener(R.id.ld_btn_no, (d, w) -> onDownloadCancelled(d, w))
                .setVisibility(R.id.rl_preview, previewVisibility)
                .setVisibility(R.id.ld_btn_neutral, View.VISIBLE)
                .setText(R.id.ld_btn_neutral, showAd ? R.string.ads : R.string.jigsaw)
                .setOnClickListener(R.id.ld_btn_neutral, (d, w) -> onNeutralClicked(showAd, video, d, w));
        toast.show();
    }

    private static void setPreviewChecked(boolean[] previewClick, CompoundButton button, boolean checked) {
        previewClick[0] = checked;
    }

    /**
     * A checked preview sets the tiny video as the front video with no coin check or download.
     * Otherwise the user needs at least the cost: with 5 coins and a cost of 5, 5 > 4 passes,
     * while 4 coins does nothing.
     */
    private void onDownloadConfirmed(boolean[] previewClick, VideoAndImage video, int coins, String path, int position, XToast d, View w) {
        clearDialog();
        if (previewClick[0]) {
            setFrontVideo(video.tinyVideoUrl);
        } else if (MyApplication.user.coins > coins - 1) {
            downloadVideo(video, path, coins, position);
        }
    }

    private void onDownloadCancelled(XToast d, View w) {
        clearDialog();
    }

    /**
     * With an ad on offer, the host's onAdRewarded runs; otherwise the jigsaw opens as a preview,
     * with the transparent flag true only for cat 10 to 19.
     */
    private void onNeutralClicked(boolean showAd, VideoAndImage video, XToast d, View w) {
        clearDialog();
        if (showAd) {
            if (listener != null) {
                listener.onAdRewarded();
            }
        } else {
            if (listener != null) {
                int cat = video.cat;
                listener.openPreview(video.thumbUrl, cat > 9 && cat < 20, video.iid);
            }
        }
    }

    /**
     * On error the previous categories stay. A cached snapshot is taken only when no list exists
     * yet, so it cannot replace server data.
     */
    private void onCategoryChanged(QuerySnapshot snapshot, FirebaseFirestoreException e) {
        if (e != null) {
            return;
        }
        if (snapshot != null && (categoryList == null || !snapshot.getMetadata().isFromCache())) {
            categoryList = snapshot.toObjects(VideoAndImage.class);
        }
    }

    /**
     * Under a tag this returns to the home list and draws a new MyApplication.adSlot (5 plus
     * AdUtils.randomInt(5)); on the home list it only scrolls to the top.
     */
    private void onBackToTopClicked(View view) {
        binding.fab.setVisibility(View.GONE);
        if (selectedTag.equals("")) {
            if (layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
        } else {
            MyApplication.adSlot = AdUtils.randomInt(5) + 5;
            selectedTag = "";
            displayList = MyApplication.homeImages;
            refreshAdapter();
        }
    }

    /**
     * A null home list means nothing has been fetched yet, so the no-network text shows until
     * onStart's query completes.
     */
    private void loadVideos() {
        if (MyApplication.homeImages == null) {
            binding.emptyText.setText(R.string.noNet);
            binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            // While a newer version is published, the shared home list is cut to at most 200
            // entries. The cut persists for every later user of the list.
            if (MyApplication.versionCode < MyApplication.status.version) {
                // reduce videos
                MyApplication.homeImages = MyApplication.homeImages.subList(0, Math.min(200, MyApplication.homeImages.size()));
            }
            // homeVideos holds only entries with cat below 20, built from the home list after any
            // cut.
            MyApplication.homeVideos = filterByTag(MyApplication.homeImages, null);
            // The grid shows the shared list object itself, not a copy, so later changes to
            // homeImages affect it.
            displayList = MyApplication.homeImages;
            selectedTag = "";
            refreshAdapter();
        }
    }

    /**
     * Returns a new list and leaves the input unchanged. A null tag keeps entries with cat below
     * 20; any other tag keeps entries whose tags_array contains it, so every entry needs a
     * non-null tags_array then.
     */
    private List<VideoAndImage> filterByTag(List<VideoAndImage> list, String tag) {
        List<VideoAndImage> videos = new ArrayList<>();
        boolean isHome = tag == null;
        for (VideoAndImage video : list) {
            if (isHome ? video.cat < 20 : video.tags_array.contains(tag)) {
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * Replaces the shared home list with the query result, clears the tag filter and draws a new
     * ad slot before rebuilding the grid.
     */
    private void onWallpapersLoaded(QuerySnapshot queryDocumentSnapshots) {
        MyApplication.adSlot = AdUtils.randomInt(5) + 5;
        MyApplication.homeImages = queryDocumentSnapshots.toObjects(VideoAndImage.class);
        displayList = MyApplication.homeImages;
        selectedTag = "";
        refreshAdapter();
    }

    private void onLoadFailed(Exception e) {
        binding.emptyText.setText(R.string.noNet);
        binding.emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the overlay settings screen returns; the desktop service starts only if the
     * permission is now granted, otherwise nothing happens.
     */
    private void onOverlayPermissionResult(ActivityResult result) {
        if (Settings.canDrawOverlays(activity)) {
            WallpaperActions.startDesktopService(activity);
        }
    }

    /**
     * Each call makes a new adapter and layout manager, so the grid always returns to the top and
     * picks up the latest categoryList.
     */
    private void refreshAdapter() {
        // A download may end after the view is gone, with nothing left to show it on.
        if (binding == null) {
            return;
        }
        binding.progressBar.setVisibility(View.GONE);
        // A null or empty list shows the empty view and drops the old list's adapter.
        if (displayList == null || displayList.isEmpty()) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.recyclerView.setAdapter(null);
        } else {
            binding.emptyView.setVisibility(View.GONE);
            adapter = new VideoAdapter(displayList, categoryList, this);
            // Two vertical spans, which matches the two-entry array the scroll listener passes to
            // findLastVisibleItemPositions.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            binding.recyclerView.setLayoutManager(layoutManager);
            binding.recyclerView.setAdapter(adapter);
            updateMenuTitle();
        }
    }

    /**
     * Pauses playback by broadcast, then changes the tag filter. Entries with cat 10000 are tag
     * tiles whose id is the tag. A single-tag entry whose tag is already selected toggles back
     * home: with tags [nature] and nature selected, the home list returns.
     */
    @Override
    public void onTagClick(VideoAndImage video) {
        WallpaperBroadcast.broadcastInt("playerControl", 2);
        if (MyApplication.homeImages == null) {
            return;
        }
        if (video.cat == 10000) {
            selectedTag = video.id;
        } else {
            List<String> tags = video.tags_array;
            int size = tags.size();
            if (size == 1 && selectedTag.equals(tags.get(0))) {
                selectedTag = "";
                displayList = MyApplication.homeImages;
                refreshAdapter();
                return;
            }
            // pick a random tag different from the current one
            String tag = selectedTag;
            // With tags [a, b] and a selected, draws until b comes up; with one unselected tag,
            // the first draw ends the loop.
            while (tag.equals(selectedTag)) {
                tag = tags.get(AdUtils.randomInt(size));
            }
            selectedTag = tag;
        }
        // Every tag change ends here, rebuilding the grid from the full home list and logging a
        // "tags" event.
        displayList = filterByTag(MyApplication.homeImages, selectedTag);
        refreshAdapter();
        AnalyticsEvents.logEvent("tags");
    }

    /**
     * Positive values show the bar at that percent; zero or less hides it, so both -1 after
     * success and -2 after failure hide it.
     */
    private void updateProgress(int progress) {
        if (binding == null) {
            return;
        }
        if (progress > 0) {
            binding.numberProgressBar.setVisibility(View.VISIBLE);
            binding.numberProgressBar.setProgress(progress);
        } else {
            binding.numberProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the banner before cancelling, so the next dialog can add it again; it also does
     * nothing harmful when no dialog is open.
     */
    private void clearDialog() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Static setter; the callback applies to every instance and stays until replaced.
     */
    public static void setListener(VideoGridCallback listener) {
        VideoGridFragment.listener = listener;
    }

    /**
     * Routes by cat: 10000 is a tag tile, above 19 is an image, and the rest are videos. When
     * isSetting is true, the given path is applied directly with no download.
     */
    @Override
    public void onItemClick(VideoAndImage video, int position, String path, boolean isSetting) {
        if (video.cat == 10000) {
            onTagClick(video);
        } else if (video.cat > 19) {
            AnalyticsEvents.logViewItem(video.id, "image");
            WallpaperBroadcast.broadcastInt("playerControl", 2);
            if (isSetting) {
                video.isFavorite = true;
                video.favoriteAt = new Date().getTime();
                viewModel.saveFavorite(video).subscribe();
                applyWallpaper(video, path);
            } else {
                // The download URL comes from ImageUtils.buildResizedUrl using the entry's cat,
                // aspect and size, not the raw thumbUrl.
                String url = ImageUtils.buildResizedUrl(video.cat, video.aspect, video.thumbUrl, video.width, video.height);
                downloadAndApplyImage(url, path, video);
            }
        } else {
            AnalyticsEvents.logViewItem(video.id, "video");
            // Videos with cat 10 or above also get their thumbnail saved locally before any other
            // step.
            if (video.cat > 9) {
                prefetchThumbnail(video, position);
            }
            if (isSetting) {
                // Only cat below 10 is marked favorite here, though every set video is saved with
                // a new favoriteAt.
                video.isFavorite = video.cat < 10;
                video.favoriteAt = new Date().getTime();
                viewModel.saveFavorite(video).subscribe();
                setBackVideo(video, path);
            } else if (downloading) {
                if (listener != null) {
                    listener.showMessage(getString(R.string.downloading), 3);
                }
            } else {
                showDownloadDialog(video, path, position);
            }
        }
    }

    /**
     * A running wallpaper service gets the image path by broadcast. Otherwise the path is stored
     * in the shared wallpaperBean with type 1 (setBackVideo uses 0) and the live wallpaper setup
     * is launched.
     */
    private void applyWallpaper(VideoAndImage video, String file) {
        MyApplication.wallpaperBean.videoAndImage = video;
        if (AdUtils.isWallpaperServiceRunning(activity)) {
            WallpaperBroadcast.broadcastStringBool("imageUrl", file, true);
        } else {
            MyApplication.wallpaperBean.imagePath = file;
            MyApplication.wallpaperBean.wallpaperType = 1;
            WallpaperActions.setLiveWallpaper(activity, false);
        }
    }

    /**
     * Shows the home title or the tag itself; under a tag the back-to-top button is shown too, as
     * the way back home.
     */
    private void updateMenuTitle() {
        if (listener != null) {
            if (selectedTag.equals("")) {
                listener.setTitle(getString(R.string.menu_home));
            } else {
                listener.setTitle(selectedTag);
                binding.fab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The URL is cached first, so a service started now or after the permission screen can read
     * it.
     */
    private void setFrontVideo(String frontUrl) {
        MyApplication.cache.putString("videoFrontUrl", frontUrl);
        if (Settings.canDrawOverlays(activity)) {
            // A running desktop service only gets playerControl 6, while a stopped one is started.
            if (AdUtils.isServiceRunning(activity, "desktop.DesktopService")) {
                WallpaperBroadcast.broadcastInt("playerControl", 6);
            } else {
                WallpaperActions.startDesktopService(activity);
            }
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            resultLauncher.launch(intent, this::onOverlayPermissionResult);
        }
        // The URL is broadcast on every path, even while the permission screen is still open.
        WallpaperBroadcast.broadcastString("videoFrontUrl", frontUrl);

        // The grid then switches to the "transparent" tag unless it is already showing it.
        if (!selectedTag.equals("transparent")) {
            selectedTag = "transparent";
            displayList = filterByTag(MyApplication.homeImages, selectedTag);
            refreshAdapter();
        }
    }

    /**
     * Cat below 10 becomes the back wallpaper video, with wallpaperType 0 when the service must be
     * set up; higher cats go to the front overlay instead.
     */
    private void setBackVideo(VideoAndImage video, String file) {
        if (video.cat < 10) {
            MyApplication.wallpaperBean.videoAndImage = video;
            boolean isService = AdUtils.isWallpaperServiceRunning(activity);
            WallpaperBroadcast.broadcastInt("playerControl", 2);
            if (isService) {
                WallpaperBroadcast.broadcastStringBool("videoBackUrl", file, true);
            } else {
                MyApplication.wallpaperBean.videoAndImage = video;
                MyApplication.wallpaperBean.backVideoPath = file;
                MyApplication.wallpaperBean.wallpaperType = 0;
                WallpaperActions.setLiveWallpaper(activity, false);
            }
        } else {
            setFrontVideo(file);
        }
    }

    /**
     * Needs write permission, or the host is told and nothing is fetched. The thumbnail is saved
     * under the iid in the external image folder, only if not already there. On success the item
     * is redrawn on the UI thread; failures are ignored.
     */
    private void prefetchThumbnail(VideoAndImage video, final int position) {
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (listener != null) {
                listener.showPermissionDenied();
            }
            return;
        }
        String thumbPath = ImageUtils.getExternalDir(activity, "image") + "/" + video.iid;
        File file = new File(thumbPath);
        if (!file.exists()) {
            VideoDownloader.getInstance().download(video.thumbUrl, thumbPath, true, new VideoDownloader.DownloadListener() {
                @Override
                public void onComplete(long downloaded, long total) {
                    activity.runOnUiThread(() -> updateItem(position));
                }

                @Override
                public void onFailure(int code, String message) {
                }

                @Override
                public void onProgress(double fraction, int percent) {

                }

                private void updateItem(int position) {
                    // Reads the adapter field when the download ends, so it updates whatever
                    // adapter is current then.
                    adapter.updateItem(position);
                }
            });
        }
    }

    /**
     * Saving and applyWallpaper run directly in the downloader callback; only the progress bar
     * changes are posted to the UI thread, and they check binding first.
     */
    private void downloadAndApplyImage(String url, String file, VideoAndImage video) {
        binding.progressBar.setVisibility(View.VISIBLE);
        VideoDownloader.getInstance().download(url, file, true, new VideoDownloader.DownloadListener() {
            @Override
            public void onComplete(long downloaded, long total) {
                video.favoriteAt = new Date().getTime();
                viewModel.saveFavorite(video).subscribe();
                applyWallpaper(video, file);
                activity.runOnUiThread(() -> hideProgressOnComplete());
            }

            @Override
            public void onFailure(int code, String message) {
                activity.runOnUiThread(() -> hideProgress());
            }

            @Override
            public void onProgress(double fraction, int percent) {
            }

            private void hideProgressOnComplete() {
                if (binding != null) {
                    binding.progressBar.setVisibility(View.GONE);
                }
            }

            private void hideProgress() {
                if (binding != null) {
                    binding.progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Without write permission, the host is told and downloading stays false. Otherwise the flag
     * is raised before the download starts and cleared in both outcomes.
     */
    private void downloadVideo(VideoAndImage video, String path, int costCoins, final int position) {
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (listener != null) {
                listener.showPermissionDenied();
            }
            return;
        }
        downloading = true;
        if (listener != null) {
            listener.showMessage(getString(R.string.startDownload), 3);
        }
        if (video.cat > 9) {
            prefetchThumbnail(video, position);
        }
        VideoDownloader.getInstance().download(video.videoUrl, path, true, new VideoDownloader.DownloadListener() {
            @Override
            public void onComplete(long downloaded, long total) {
                downloading = false;
                // The coin and count update is posted to the UI thread before the favorite save,
                // and setBackVideo is posted after it, so it runs later in the queue.
                activity.runOnUiThread(() -> onDownloaded(costCoins, position));
                video.favoriteAt = new Date().getTime();
                viewModel.saveFavorite(video).subscribe();
                activity.runOnUiThread(() -> setBackVideo(video, path));
                AnalyticsEvents.logEvent("downloadVideo");
            }

            @Override
            public void onFailure(int code, String message) {
                activity.runOnUiThread(() -> showError());
                downloading = false;
                AnalyticsEvents.logEvent("downloadError");
            }

            @Override
            public void onProgress(double fraction, int percent) {
                // Each percent is posted to the UI thread, because views can only change there.
                activity.runOnUiThread(() -> setProgress(percent));
            }

            private void showError() {
                updateProgress(-2);
            }

            // The download count and the coin deduction happen only when a listener is set; the
            // new balance goes to the host through setCoins, with the cost shown as e.g. "-5".
            private void onDownloaded(int costCoins, int position) {
                updateProgress(-1);
                if (listener != null) {
                    MyApplication.user.download++;
                    listener.showMessage(getString(R.string.downloaded) + " -" + costCoins, 2);
                    listener.setCoins(MyApplication.user.coins - costCoins);
                }
                // Redraws the tapped item so the grid shows the video as downloaded.
                adapter.updateItem(position);
            }

            private void setProgress(int p) {
                updateProgress(p);
            }
        });
    }

    /**
     * Opens a preview of the given url, marked transparent for cat 10 to 19; with no listener it
     * does nothing.
     */
    @Override
    public void onItemPreview(VideoAndImage video, String url) {
        if (listener == null) {
            return;
        }
        int cat = video.cat;
        listener.openPreview(url, cat > 9 && cat < 20, video.iid);
    }

    /**
     * Re-sends the title to the host, which may have changed it while away, and redraws the item
     * the adapter marked as pending, where -1 means none.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateMenuTitle();
        if (VideoAdapter.pendingPosition != -1) {
            adapter.updateItem(VideoAdapter.pendingPosition);
        }
    }

    /**
     * The query runs only with a live view and no cached list: at most 5000 wallpapers, by likes,
     * then rnd, both descending; success replaces the shared list and failure shows the no-network
     * view.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (binding != null && MyApplication.homeImages == null) {
            MyApplication.firestoreRef.get().collection("wallpapers")
                    .orderBy("likes", Query.Direction.DESCENDING).orderBy("rnd", Query.Direction.DESCENDING).limit(5000L)
                    .get().addOnSuccessListener(this::onWallpapersLoaded).addOnFailureListener(this::onLoadFailed);
        }
    }

    /**
     * Adds nothing to the base stop handling; downloads and the category listener keep running
     * while stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
