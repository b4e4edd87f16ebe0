/*
 * Lists the device's own videos or images in a two-column staggered grid and applies a tapped one
 * as the wallpaper. onViewCreated runs queryMedia on an io thread and hands the list to showMedia
 * on the main thread, which fills a MediaAdapter; on an error onQueryFailed runs instead. The
 * pending query is disposed together with the view, and both result paths check binding for null.
 * A tap goes through the adapter's OnMediaClick to setWallpaper, which either broadcasts the path
 * to the running wallpaper or fills MyApplication.wallpaperBean and sets the live wallpaper.
 */
package app.localmedia;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.base.BaseFragment;
import app.databinding.RecycleFragmentBinding;
import app.databinding.RecycleItemBinding;
import app.wallpaper.AdUtils;
import app.wallpaper.ImageUtils;
import app.wallpaper.WallpaperActions;
import app.wallpaper.WallpaperBroadcast;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import com.bumptech.glide.Glide;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's videos (argument "video" true) or its images, newest first, from MediaStore; a tap
 * sets one as the wallpaper, or sends it to the wallpaper already running. Items are category 9
 * (video) and 999 (image), their thumbUrl the content Uri (see ImageUtils.getLocalPath).
 */
public class LocalMediaFragment extends BaseFragment {

    /**
     * Static, so one callback is shared by every instance and outlives them; it is called only
     * when the query fails with a SecurityException.
     */
    private static LocalMediaCallback callback;
    private RecycleFragmentBinding binding;
    private Disposable loading;
    private boolean video;

    public interface LocalMediaCallback {
        void showPermissionDenied();
    }

    public static void setCallback(LocalMediaCallback callback) {
        LocalMediaFragment.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key give false, which is the image list.
        video = getArguments() != null && getArguments().getBoolean("video", false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = RecycleFragmentBinding.inflate(inflater, container, false);
        // The spinner shows until the query succeeds or fails, and this grid has no use for the
        // floating button.
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.fab.setVisibility(View.GONE);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        binding.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        // The application context goes to the background query, so the query does not hold the
        // fragment's context while it runs.
        Context appContext = context.getApplicationContext();
        loading = Single.fromCallable(() -> queryMedia(appContext, video))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showMedia, this::onQueryFailed);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing keeps a query that is still running from delivering to this view; binding set
        // to null then turns a late showMedia or onQueryFailed into a no-op.
        if (loading != null) {
            loading.dispose();
        }
        binding = null;
    }

    /**
     * Reads the shared videos or images; a row without a known size is shown square.
     */
    static List<VideoAndImage> queryMedia(Context context, boolean video) {
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
        List<VideoAndImage> list = new ArrayList<>();
        // try-with-resources closes the cursor; rows come newest first by DATE_ADDED, and a null
        // cursor yields an empty list.
        try (Cursor cursor = context.getContentResolver().query(collection, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 id, 1 display name, 2 width, 3
                // height and, for videos only, 4 duration.
                long id = cursor.getLong(0);
                VideoAndImage item = new VideoAndImage();
                // The row's content Uri serves as its id, thumbnail and video url alike.
                item.thumbUrl = ContentUris.withAppendedId(collection, id).toString();
                item.id = item.thumbUrl;
                item.videoUrl = item.thumbUrl;
                item.iid = cursor.getString(1);
                item.cat = video ? 9 : 999;
                item.width = cursor.getInt(2);
                item.height = cursor.getInt(3);
                // A width or height of 0 (getInt gives 0 for a null column) leaves aspect as it
                // was.
                if (item.width > 0 && item.height > 0) {
                    item.aspect = (double) item.width / item.height;
                }
                if (video) {
                    // MediaStore gives the duration in milliseconds, and it is stored as whole
                    // seconds; for example, 12500 becomes "12".
                    item.duration = String.valueOf(cursor.getLong(4) / 1000);
                }
                list.add(item);
            }
        }
        return list;
    }

    private void showMedia(List<VideoAndImage> items) {
        // The view may already be gone by the time the result arrives.
        if (binding == null) {
            return;
        }
        binding.progressBar.setVisibility(View.GONE);
        // An empty result still sets an adapter; only the empty view's visibility differs.
        binding.emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        binding.recyclerView.setAdapter(new MediaAdapter(items, this::setWallpaper));
    }

    private void onQueryFailed(Throwable error) {
        // Any failure ends the spinner and shows the empty view.
        if (binding != null) {
            binding.progressBar.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);
        }
        // Without the media permission MediaStore refuses the query.
        if (error instanceof SecurityException && callback != null) {
            callback.showPermissionDenied();
        }
    }

    /**
     * As for media shared to the app: the running wallpaper gets the new file by broadcast,
     * otherwise the wallpaper bean is filled and the live wallpaper is set.
     */
    private void setWallpaper(VideoAndImage item) {
        // When getLocalPath gives null, the content Uri string in thumbUrl is used as the path.
        String path = ImageUtils.getLocalPath(context, item);
        if (path == null) {
            path = item.thumbUrl;
        }
        // Cleared on every path, so the bean carries no catalogue item for this local file.
        MyApplication.wallpaperBean.videoAndImage = null;
        if (AdUtils.isWallpaperServiceRunning(activity)) {
            // The running service gets the path under "videoBackUrl" for a video or "imageUrl" for
            // an image, with false as the flag, and no new wallpaper is set.
            WallpaperBroadcast.broadcastStringBool(video ? "videoBackUrl" : "imageUrl", path, false);
        } else if (video) {
            // wallpaperType 0 marks a video background and 1 an image, matching the path field
            // filled beside it.
            MyApplication.wallpaperBean.backVideoPath = path;
            MyApplication.wallpaperBean.wallpaperType = 0;
            WallpaperActions.setLiveWallpaper(activity, false);
        } else {
            MyApplication.wallpaperBean.imagePath = path;
            MyApplication.wallpaperBean.wallpaperType = 1;
            WallpaperActions.setLiveWallpaper(activity, false);
        }
    }

    interface OnMediaClick {
        void onClick(VideoAndImage item);
    }

    static class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {

        private final List<VideoAndImage> items;
        private final OnMediaClick onClick;

        MediaAdapter(List<VideoAndImage> items, OnMediaClick onClick) {
            this.items = items;
            this.onClick = onClick;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(RecycleItemBinding.inflate(LayoutInflater.from(parent.getContext()),
                    parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            VideoAndImage item = items.get(position);
            RecycleItemBinding row = holder.binding;
            DisplayMetrics metrics = row.getRoot().getResources().getDisplayMetrics();
            // Each column is half the screen width less 24dp of spacing, and the height follows
            // aspect. For example, 1080 px wide at density 3 gives (1080 - 72) / 2 = 504 px, and
            // aspect 0.5 makes the row 1008 px tall.
            int width = (metrics.widthPixels - (int) (24 * metrics.density)) / 2;
            row.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width,
                    (int) (width / item.aspect)));
            // thumbUrl is parsed back to a content Uri so that Glide loads it from the content
            // resolver.
            Glide.with(row.imageView)
                    .load(Uri.parse(item.thumbUrl))
                    .placeholder(AdUtils.getPlaceholder())
                    .into(row.imageView);
            row.durationText.setText(item.duration);
            row.durationText.setVisibility(item.duration != null ? View.VISIBLE : View.GONE);
            // Local rows have no favorite or tag menu, so both controls are hidden each time a
            // reused row is bound.
            row.favoriteLayout.setVisibility(View.GONE);
            row.menuLayout.setVisibility(View.GONE);
            row.imageView.setOnClickListener(view -> onClick.onClick(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final RecycleItemBinding binding;

            Holder(RecycleItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
