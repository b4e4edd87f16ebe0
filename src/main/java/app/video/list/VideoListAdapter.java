/*
 * Shows a list of videos and images as a two-column grid of rounded thumbnails and turns a tap
 * into a wallpaper change. Column width comes from the screen metrics, which bind also stores in
 * MyApplication for AdInterleavedAdapter's holders, and height follows each item's aspect. On a
 * tap the holder either broadcasts the local path to the running wallpaper service or records it
 * in MyApplication.wallpaperBean and starts the live wallpaper flow. It then stamps favoriteAt and
 * saves the item through the WallpaperViewModel.
 */
package app.video.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.RecycleItemBinding;
import app.wallpaper.AdUtils;
import app.wallpaper.AnalyticsEvents;
import app.wallpaper.ImageUtils;
import app.wallpaper.WallpaperActions;
import app.wallpaper.WallpaperBroadcast;
import app.wallpaper.ui.WallpaperViewModel;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.Date;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    private final WallpaperViewModel listener;

    private final List<VideoAndImage> videos;

    public VideoListAdapter(List<VideoAndImage> videos, WallpaperViewModel wallpaperViewModel) {
        this.videos = videos;
        this.listener = wallpaperViewModel;
        // Stable ids are positions, so an id belongs to the slot rather than the item.
        this.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // There are no ad rows here, so a grid position is the list index.
        VideoAndImage video = this.videos.get(position);
        holder.bind(video, this.listener);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecycleItemBinding binding = RecycleItemBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
        );
        return new VideoViewHolder(context, binding);
    }

    @Override
    public int getItemCount() {
        return videos == null || videos.isEmpty() ? 0 : videos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView pools holders per position instead
        // of sharing them across the grid.
        return position;
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {

        private final RecycleItemBinding binding;
        private final Drawable placeholder;
        private final Context context;

        public VideoViewHolder(Context context, RecycleItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.context = context;
            // Black placeholder shown by Glide until the thumbnail loads.
            this.placeholder = new ColorDrawable(Color.BLACK);
        }

        public void bind(VideoAndImage item, WallpaperViewModel listener) {
            // Runs only on this holder's first bind, since the field starts at 0; for example,
            // 1080 pixels wide at density 3 gives (1080 - 72) / 2 = 504.
            if(itemWidth == 0) {
                DisplayMetrics metrics = itemView.getResources().getDisplayMetrics();
                // Stores the metrics where AdInterleavedAdapter's holders read them.
                MyApplication.displayMetrics = metrics;
                // two columns with 24dp of total horizontal spacing
                itemWidth = (metrics.widthPixels - (int)(24 * metrics.density)) / 2;
            }
            int height = (int)(itemWidth / item.aspect);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, height);
            binding.imageView.setLayoutParams(lp);

            binding.menuButton.setBackgroundResource(R.drawable.ic_transparent);
            // A top padding of height - 80 lays the menu over the bottom of the image: for an
            // 896-pixel image it starts 816 pixels down.
            binding.menuLayout.setPadding(12, height - 80, 50, 40);

            // A non-null duration marks a video: the row loads videoUrl and shows the duration;
            // otherwise it loads thumbUrl and hides the label.
            boolean isLive = item.duration != null;
            String url = isLive ? item.videoUrl : item.thumbUrl;
            Glide.with(context)
                    .load(url)
                    .placeholder(placeholder)
                    .transform(new RoundedCorners(40))
                    .into(binding.imageView);

            // A recycled holder hides an earlier item's duration when it binds an item without one.
            if(isLive) {
                binding.durationText.setText(item.duration);
                binding.durationText.setVisibility(View.VISIBLE);
            } else {
                binding.durationText.setVisibility(View.GONE);
            }

            // Both wallpaper paths use this local file path, not the URL the thumbnail came from.
            String localPath = ImageUtils.getLocalPath(context, item);
            binding.favoriteButton.setBackgroundResource(R.drawable.ic_transparent);
            binding.favoriteButton.setVisibility(View.VISIBLE);
            binding.imageView.setOnClickListener((view) -> {
                if(isLive) {
                    AnalyticsEvents.logEvent("localVideo");
                    setVideoWallpaper(context, localPath);
                } else {
                    AnalyticsEvents.logEvent("localImage");
                    setImageWallpaper(context, localPath);
                }
                // Setting favoriteAt before saveFavorite gives the save a fresh timestamp to
                // store.
                item.favoriteAt = new Date().getTime();
                listener.saveFavorite(item).subscribe();
            });
        }

        private void setImageWallpaper(Context context, String path) {
            // Clears videoAndImage so the bean describes only this local path. A running service
            // gets the path by broadcast; otherwise the path and type 1 are stored before
            // setLiveWallpaper is started.
            MyApplication.wallpaperBean.videoAndImage = null;
            if (AdUtils.isWallpaperServiceRunning(context)) {
                WallpaperBroadcast.broadcastStringBool("imageUrl", path, true);
            } else {
                MyApplication.wallpaperBean.imagePath = path;
                MyApplication.wallpaperBean.wallpaperType = 1;
                WallpaperActions.setLiveWallpaper(context, false);
            }
        }

        /**
         * Same flow as setImageWallpaper, but with the videoBackUrl broadcast key, backVideoPath
         * and type 0.
         */
        private void setVideoWallpaper(Context context, String path) {
            MyApplication.wallpaperBean.videoAndImage = null;
            if (AdUtils.isWallpaperServiceRunning(context)) {
                WallpaperBroadcast.broadcastStringBool("videoBackUrl", path, true);
            } else {
                MyApplication.wallpaperBean.backVideoPath=path;
                MyApplication.wallpaperBean.wallpaperType = 0;
                WallpaperActions.setLiveWallpaper(context, false);
            }
        }

        /**
         * Column width in pixels; it stays 0 until the first bind fills it.
         */
        private int itemWidth;
    }
}
