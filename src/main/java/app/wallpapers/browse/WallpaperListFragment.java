/*
 * Shows the paged wallpapers for one search key and type in a two-column staggered grid. onCreate
 * picks the initial tab, reads the arguments and connects the view model's load state and pages to
 * the adapter, which onViewCreated attaches to the grid. Item clicks either play an inline
 * preview, open the download dialog, or download a file and apply it as wallpaper. All instances
 * share a static Callback for host-screen actions such as messages, coins and full previews.
 */
package app.wallpapers.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.databinding.RecycleFragmentBinding;
import app.wallpaper.AdUtils;
import app.wallpaper.AnalyticsEvents;
import app.wallpaper.ImageUtils;
import app.wallpaper.VideoDownloader;
import app.wallpaper.WallpaperActions;
import app.wallpaper.WallpaperBroadcast;

import cn.velratix.live.video.wallpapers.MainActivity;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import com.hjq.xtoast.XToast;

import listing.WallpaperAdapter;

import androidx.paging.PagedList;

import java.util.Date;

import live.wallpaper.video.ListUtils;

import app.base.BaseFragment;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 壁纸列表Fragment
 */
public class WallpaperListFragment extends BaseFragment implements WallpaperAdapter.OnItemListener {

	/**
	 * Static, so every instance reports to the same host; setCallback sets it, and each use checks
	 * it for null first.
	 */
	private static Callback callback;
	private RecycleFragmentBinding binding;
	private XToast toast;
	private WallpaperAdapter adapter;
	private StaggeredGridLayoutManager layoutManager;

	private String searchKey;
	private int searchType;
	/**
	 * True from the start of a video download until it fails or completes; while set, a video
	 * click shows a message instead of the download dialog.
	 */
	private boolean downloading;
	/**
	 * Holds the banner ad while the dialog is open so dismissToast can detach it.
	 */
	private RelativeLayout adContainer;
	/**
	 * Scoped to the activity, so every fragment of that activity shares this instance for saving
	 * favourites.
	 */
	private app.wallpaper.ui.WallpaperViewModel favoriteViewModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored tab of -1 means none was chosen; any other value is copied straight into
		// firstSearchType.
		int tab = MyApplication.status.Tab0;
		//未设置时随机选择初始标签
		if (tab == -1) {
			// Random values 1 and 2 map to tabs 2 and 4; every other value maps to 0.
			tab = AdUtils.randomInt(3);
			if (tab == 1) {
				MyApplication.firstSearchType = 2;
			} else if (tab == 2) {
				MyApplication.firstSearchType = 4;
			} else {
				MyApplication.firstSearchType = 0;
			}
		} else {
			MyApplication.firstSearchType = tab;
		}
		favoriteViewModel =
			new ViewModelProvider(activity).get(app.wallpaper.ui.WallpaperViewModel.class);

		// A missing argument bundle or missing keys both fall back to the key "nature" and type 0.
		Bundle args = getArguments();
		if (args == null) {
			searchKey = "nature";
			searchType = 0;
		} else {
			searchKey = args.getString("searchKey", "nature");
			searchType = args.getInt("searchType", 0);
		}
		// Runs before the view exists: it creates the adapter here, and onViewCreated attaches
		// that adapter to the RecyclerView.
		observeViewModel();

		// The stop signal can come from off the main thread, so selectItemOnUi moves it onto the
		// UI thread.
		ListUtils.setPlaybackStopListener(this::selectItemOnUi);

		if (callback != null) {
			callback.setSubtitle(searchKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								  Bundle savedInstanceState) {
		// The spinner stays visible until updateLoadState reports a loaded, empty or failed state.
		binding = RecycleFragmentBinding.inflate(inflater, container, false);
		binding.progressBar.setVisibility(View.VISIBLE);

		binding.fab.setOnClickListener(this::onScrollTopClicked);
		binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// On scroll settle the subtitle is cleared, the top button may appear and this
				// list's playing preview is stopped; any active scroll hides the top button.
				boolean isIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
				if (isIdle && layoutManager != null) {
					if (callback != null) {
						callback.setSubtitle(null);
					}

					// Both arrays are sized 2 to match the two grid spans; if the lookup throws,
					// the rest of the idle handling is skipped.
					int[] firsts = new int[2];
					int[] lasts = new int[2];
					try {
						layoutManager.findFirstVisibleItemPositions(firsts);
						layoutManager.findLastVisibleItemPositions(lasts);
					} catch (Exception ignored) {
						return;
					}
					// Shows the scroll-to-top button once the second span's first visible position
					// passes 8, for example position 9 or beyond.
					if (firsts[1] > 8) {
						binding.fab.setVisibility(View.VISIBLE);
					}

					// Only the list whose search type equals the current firstSearchType owns the
					// playing preview, so only that list stops it.
					if (searchType == MyApplication.firstSearchType && WallpaperAdapter.playingPosition != -1) {
						adapter.setPlaying(WallpaperAdapter.playingPosition, false);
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
		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		binding = null;
	}

	/**
	 * The factory keys the view model to this fragment, so each list keeps its own pages across
	 * configuration changes. Both observers use the fragment as lifecycle owner.
	 */
	public void observeViewModel() {
		if (adapter == null) {
			adapter = new WallpaperAdapter(this, activity);
		}
		WallpaperViewModel viewModel =
			new ViewModelProvider(this,
				new ViewModelFactory(searchKey, searchType)).get(WallpaperViewModel.class);

		viewModel.getLoadState().observe(this, loadState ->
			updateLoadState(loadState));

		viewModel.getPagedList().observe(this, livePagedList ->
			submitPage(livePagedList));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Returning to this screen stops any inline preview left playing in this list.
		if (searchType == MyApplication.firstSearchType
			&& WallpaperAdapter.playingPosition != -1) {
			adapter.setPlaying(WallpaperAdapter.playingPosition, false);
		}
	}

	public static void setCallback(Callback callback) {
		WallpaperListFragment.callback = callback;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Two vertical spans, which matches the two-element position arrays used in the scroll
		// listener.
		layoutManager = new StaggeredGridLayoutManager(2,
			StaggeredGridLayoutManager.VERTICAL);
		binding.recyclerView.setLayoutManager(layoutManager);
		binding.recyclerView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(VideoAndImage item, int position, String localPath,
						 boolean setWallpaper) {
		// A click always stops this list's running preview first, before the item is handled.
		if (searchType == MyApplication.firstSearchType
			&& WallpaperAdapter.playingPosition != -1) {
			adapter.setPlaying(WallpaperAdapter.playingPosition, false);
		}
		// A cat below 10 marks a video; other values take the image path. When setWallpaper is
		// true the file at localPath is used directly and saved as a favourite; otherwise it is
		// fetched first.
		if (item.cat < 10) {
			AnalyticsEvents.logViewItem(item.id, "video");
			if (setWallpaper) {
				item.isFavorite = item.cat < 10;
				item.favoriteAt = new Date().getTime();
				favoriteViewModel.saveFavorite(item).subscribe();
				applyVideoWallpaper(item, localPath);
			} else if (downloading) {
				if (callback != null) {
					callback.showMessage(getString(R.string.downloading), 3);
				}
			} else {
				//显示下载对话框
				showDownloadDialog(item, localPath, position);
			}
		} else {
			AnalyticsEvents.logViewItem(item.id, "image");
			if (setWallpaper) {
				item.isFavorite = true;
				item.favoriteAt = new Date().getTime();
				favoriteViewModel.saveFavorite(item).subscribe();
				applyImageWallpaper(item, localPath);
			} else {
				//获取下载地址
				String url = ImageUtils.buildResizedUrl(item.cat, item.aspect, item.thumbUrl,item.width, item.height);
				// The resized URL is fetched into localPath, and on completion downloadImage saves
				// the favourite and applies the image.
				downloadImage(url, localPath, item);
			}
		}
	}

	@Override
	public void onItemChanged(VideoAndImage item) {

	}

	@Override
	public void onPreviewClick(String url, String previewPath, int recentPosition) {
		// Only the list matching firstSearchType plays previews inline; other lists always open
		// the full preview through the callback.
		if (searchType == MyApplication.firstSearchType) {
			if (WallpaperAdapter.playingPosition != -1) {
				adapter.setPlaying(WallpaperAdapter.playingPosition, false);
			}
			// Starts inline playback when the clicked position differs from playingPosition, read
			// after the stop call, and a preview path exists. Otherwise it falls through to the
			// full preview.
			if (WallpaperAdapter.playingPosition != recentPosition
				&& previewPath != null) {
				adapter.setPlaying(recentPosition, true);
				return;
			}
		}
		if (callback != null) {
			callback.openPreview(url, false, null);
		}
	}

	/**
	 * Implemented by the host screen; this fragment calls each method only after a null check on
	 * the static field.
	 */
	public interface Callback {
		void setSubtitle(String subtitle);
		void onAdRewarded();
		void showMessage(String message, int type);
		void openPreview(String url, boolean isTransparent, String imageId);
		void showPermissionDenied();
		void setCoins(int coins);
	}

	/**
	 * Any other state leaves the current visibility unchanged, so the spinner set in onCreateView
	 * remains until a final state arrives.
	 */
	private void updateLoadState(WallpaperBroadcast.LoadState loadState) {
		if (loadState == WallpaperBroadcast.LoadState.LOADED) {
			binding.recyclerView.setVisibility(View.VISIBLE);
			binding.progressBar.setVisibility(View.GONE);
			binding.emptyView.setVisibility(View.GONE);
		} else if (loadState == WallpaperBroadcast.LoadState.EMPTY
			|| loadState == WallpaperBroadcast.LoadState.FAILED) {
			binding.recyclerView.setVisibility(View.GONE);
			binding.progressBar.setVisibility(View.GONE);
			binding.emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void showDownloadDialog(VideoAndImage item, String localPath, int position) {
		dismissToast();
		// The tip is filled with the user's coin count followed by two spaces, and with the cost
		// "1".
		String tips = getString(R.string.downloadTips,
			MyApplication.user.coins + "  ", "1");

		//显示拼图
		boolean showPuzzle = MyApplication.cache.getBoolean("showPuzzle", false);

		// The ad option is offered only when no puzzle is pending, ads are enabled and an
		// interstitial or rewarded ad is loaded; otherwise the neutral button offers the jigsaw.
		boolean showAdOption = !showPuzzle && MyApplication.status.showAd
			&& (MainActivity.interstitialAd != null
				|| MainActivity.rewardedAd != null);

		//重置拼图
		if (showPuzzle) {
			// Clearing the flag here means a pending puzzle is offered on one dialog only.
			MyApplication.cache.putBoolean("showPuzzle", false);
        }
		String message = showAdOption ? (tips + getString(R.string.downloadWatchAd))
			: (tips + "\n" + getString(R.string.jigsawTipsA));
		// dismissToast was called at the start of this method, so any earlier dialog and its
		// banner are gone before this one is built.
		toast = new XToast<>(activity)
			.setWidth(dialogWidth)
			.setView(R.layout.dialog_normal);
		adContainer = toast.getView().findViewById(R.id.adContent);
		if (MyApplication.status.showAd
			&& MainActivity.bannerAd != null && adContainer != null) {
			// A view can have only one parent, so dismissToast removes the banner again before
			// another dialog reuses it.
			adContainer.addView(MainActivity.bannerAd);
			adContainer.setVisibility(View.VISIBLE);
		}
		toast.setDraggable()
			.setOutsideTouchable(false)
			.setImageDrawable(R.id.ld_icon, R.drawable.ic_download_golden)
			.setText(R.id.ld_top_title, R.string.download)
			.setText(R.id.ld_message, message)
			.setOnClickListener(R.id.ld_btn_yes,
				(baseDialog, view) -> onDownloadConfirmed(item, localPath, position,
					baseDialog, view))
			.setOnClickListener(R.id.ld_btn_no,
				(baseDialog, view) -> onDownloadCancelled(baseDialog, view))
			.setVisibility(R.id.ld_btn_neutral, View.VISIBLE)
			.setText(R.id.ld_btn_neutral, showAdOption ?
				R.string.ads : R.string.jigsaw)
			.setOnClickListener(R.id.ld_btn_neutral,
				(baseDialog, view) -> onNeutralClicked(showAdOption, item,
					baseDialog, view));
		toast.show();
	}

	/**
	 * Closes the dialog and starts the download only when the user has at least one coin; with
	 * zero coins it just closes.
	 */
	private void onDownloadConfirmed(VideoAndImage item, String localPath,
																	 int position, XToast baseDialog, View view) {
		dismissToast();
		if (MyApplication.user.coins > 0) {
			downloadVideo(item, localPath, position);
		}
	}

	private void onDownloadCancelled(XToast baseDialog, View view) {
		dismissToast();
	}

	/**
	 * Matches the label chosen when the dialog was built: the ad option goes to onAdRewarded, the
	 * jigsaw opens a preview of the thumbnail with the item's iid.
	 */
	private void onNeutralClicked(boolean showAdOption, VideoAndImage item,
																XToast baseDialog, View view) {
		dismissToast();
		if (showAdOption) {
			if (callback != null) {
				callback.onAdRewarded();
			}
		} else {
			if (callback != null) {
				callback.openPreview(item.thumbUrl, false, item.iid);
			}
		}
	}

	private void selectItem(int index) {
		adapter.setPlaying(index, false);
	}

	/**
	 * Adapter updates must run on the main thread, so the index is posted there.
	 */
	private void selectItemOnUi(int index) {
		activity.runOnUiThread(() -> selectItem(index));
	}

	/**
	 * Hides the button right away and jumps to the first item without animation.
	 */
	private void onScrollTopClicked(View ignoredView) {
		binding.fab.setVisibility(View.GONE);
		if (layoutManager != null) {
			layoutManager.scrollToPosition(0);
		}
	}

	/**
	 * The adapter compares the new paged list with the current one and updates the grid to match.
	 */
	private void submitPage(PagedList<VideoAndImage> livePagedList) {
		adapter.submitList(livePagedList);
	}

	private void updateDownloadProgress(int progress) {
		// Zero and the negative codes -1 (finished) and -2 (error) all hide the progress bar. A
		// download may end after the view is gone, with nothing left to show it on.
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
	 * Removes the banner from its container before cancelling, so the shared banner view is free
	 * for the next dialog.
	 */
	private void dismissToast() {

		if (adContainer != null) {
			adContainer.removeAllViews();
		}
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	/**
	 *
	 * 设置图片壁纸
	 *
	 */
	private void applyImageWallpaper(VideoAndImage item, String localPath) {
		// A running wallpaper service receives the new path by broadcast. Otherwise the path and
		// type 1 are stored in the shared wallpaper bean and the live wallpaper setup is started.
		MyApplication.wallpaperBean.videoAndImage = item;
		if (AdUtils.isWallpaperServiceRunning(activity)) {
			WallpaperBroadcast.broadcastStringBool("imageUrl",localPath,true);
		} else {
			MyApplication.wallpaperBean.imagePath = localPath;
			MyApplication.wallpaperBean.wallpaperType = 1;
			WallpaperActions.setLiveWallpaper(activity, false);
		}
	}

	/**
	 *
	 * 设置视频壁纸
	 *
	 */
	private void applyVideoWallpaper(VideoAndImage item, String videoBackPath) {
		MyApplication.wallpaperBean.videoAndImage = item;
		// Same split as the image case, but with the video broadcast key and wallpaper type 0.
		if (AdUtils.isWallpaperServiceRunning(activity)) {
			WallpaperBroadcast.broadcastStringBool("videoBackUrl",videoBackPath,true);
		} else {
			MyApplication.wallpaperBean.videoAndImage = item;
			MyApplication.wallpaperBean.backVideoPath = videoBackPath;
			MyApplication.wallpaperBean.wallpaperType = 0;
			WallpaperActions.setLiveWallpaper(activity, false);
		}
	}

	/**
	 *
	 * 下载图片文件
	 *
	 */
	private void downloadImage(String url, String path, VideoAndImage item) {

		// onFailure or onComplete hide this spinner again on the UI thread, and only if the view
		// still exists.
		binding.progressBar.setVisibility(View.VISIBLE);

		//正在下载
		VideoDownloader.getInstance().download(url, path, true,
			new VideoDownloader.DownloadListener() {

			private void hideProgress() {
				if (binding != null) {
					binding.progressBar.setVisibility(View.GONE);
				}
			}

			private void hideProgressDone() {
				if (binding != null) {
					binding.progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onProgress(double fraction, int percent) {
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				//错误处理
				activity.runOnUiThread(this::hideProgress);
			}

			@Override
			public void onComplete(long downloaded, long total) {
				//百分之百
				item.favoriteAt = new Date().getTime();
				// Runs on the downloader's callback thread: saves the favourite, then applies the
				// image before the spinner is hidden on the UI thread.
				favoriteViewModel.saveFavorite(item).subscribe();
				applyImageWallpaper(item, path);
				activity.runOnUiThread(this::hideProgressDone);
			}
		});
	}

	/**
	 *
	 * 下载视频文件
	 *
	 */
	private void downloadVideo(VideoAndImage item, String path, int position) {
		// Without storage write permission nothing is downloaded and the downloading flag stays
		// unchanged.
		if (!EasyPermissions.hasPermissions(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			if (callback != null) {
				callback.showPermissionDenied();
			}
			return;
		}

		// Set before the download starts, so a second tap while it runs shows a message instead of
		// starting another download.
		downloading = true;
		if (callback != null) {
			callback.showMessage(getString(R.string.startDownload), 3);
		}

		//正在下载
		VideoDownloader.getInstance().download(item.videoUrl, path, true,
			new VideoDownloader.DownloadListener() {

			private void onDownloadError() {
				updateDownloadProgress(-2);
			}

			private void onDownloadFinished(int position) {
				updateDownloadProgress(-1);

				if (callback != null) {
					// The download count and the coin deduction happen only when a callback is
					// set; the item is marked as downloaded in either case.
					MyApplication.user.download++;
					callback.showMessage(activity.getString(R.string.downloaded)
						+ " -1", 2);

					// Reports one coin fewer than the current balance, matching the cost of 1
					// shown in the dialog.
					callback.setCoins(MyApplication.user.coins - 1);
				}

				adapter.markDownloaded(position);
			}

			private void updateProgress(int progress) {
				updateDownloadProgress(progress);
			}

			@Override
			public void onProgress(double fraction, int percent) {
					// Passes the whole percentage, not the fraction, to the progress bar.
					activity.runOnUiThread(() -> updateProgress(percent));
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
					//错误处理
					activity.runOnUiThread(this::onDownloadError);
					// Cleared on failure as well, so the user can retry from the dialog.
					downloading = false;
					AnalyticsEvents.logEvent("downloadError");
			}

			@Override
			public void onComplete(long downloaded, long total) {
				// The flag is cleared at once, while the progress bar, message and coin updates
				// are posted to the UI thread.
				downloading = false;
				activity.runOnUiThread(() -> onDownloadFinished(position));

				//下载完成
				item.favoriteAt = new Date().getTime();
				favoriteViewModel.saveFavorite(item).subscribe();
				// The downloaded file is saved as a favourite and applied right away as the video
				// wallpaper.
				applyVideoWallpaper(item, path);
				AnalyticsEvents.logEvent("downloadVideo");
			}
		});
	}

}
