/*
 * Binds paged VideoAndImage items, with rows told apart by VideoAndImage.DIFF_CALLBACK. Each bind
 * sizes the thumbnail to one column at the item's aspect and loads it with Glide over a
 * placeholder or the item's average color. It also shows the duration for videos and the saved
 * mark when the file exists locally, and routes taps to the listener. The static playingPosition
 * picks the one row that gets a SurfaceView with a ListUtils renderer. setPlaying rebinds the old
 * and new rows so their players are torn down and built, and onViewRecycled stops the player of a
 * row that leaves the screen.
 */
package listing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.RecycleItemBinding;
import app.wallpaper.AdUtils;
import app.wallpaper.ImageUtils;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;

import live.wallpaper.video.ListUtils;

import org.rajawali3d.view.SurfaceView;

/**
 * The paged grid of search results: rows of recycle_item, a tap on the picture to download or set
 * the item, the menu button to preview it, and one inline preview player at playingPosition.
 */
public class WallpaperAdapter extends PagedListAdapter<VideoAndImage, WallpaperAdapter.ViewHolder> {

    /**
     * Shared by every list of search results; -1 means no row is playing.
     */
    public static int playingPosition = -1;

    /**
     * Receives every tap and the download notice; the adapter keeps no other record of them.
     */
    private final OnItemListener listener;
    private final Context context;

    public WallpaperAdapter(OnItemListener listener, Context context) {
        super(VideoAndImage.DIFF_CALLBACK);
        this.listener = listener;
        this.context = context;
    }

    public interface OnItemListener {
        void onItemClick(VideoAndImage item, int position, String localPath, boolean setWallpaper);

        void onItemChanged(VideoAndImage item);

        void onPreviewClick(String url, String previewPath, int recentPosition);
    }

    /**
     * Starts or stops the inline preview of a row; starting one stops the row that played before.
     */
    public void setPlaying(int position, boolean play) {
        // Example: row 3 playing and setPlaying(5, true) makes 5 the playing row and rebinds rows
        // 3 and 5. setPlaying(5, false) sets -1 and rebinds only row 5, because old equals
        // position.
        int old = playingPosition;
        playingPosition = play ? position : -1;
        // The bound check skips a row that is no longer in a shrunken list.
        if (old != -1 && old != position && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    /**
     * The row's file is now on the device: it is redrawn with its saved mark.
     */
    public void markDownloaded(int position) {
        // The rebind checks the file again, so the saved mark appears.
        notifyItemChanged(position);
        VideoAndImage item = getItem(position);
        if (item != null) {
            listener.onItemChanged(item);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached to the parent here; RecyclerView attaches the row itself.
        return new ViewHolder(RecycleItemBinding.inflate(LayoutInflater.from(parent.getContext()),
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoAndImage item = getItem(position);
        // A null item is a paging placeholder that has not loaded yet; the row keeps whatever it
        // showed before.
        if (item != null) {
            holder.bind(item, position);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Releases the player when a playing row is recycled.
        holder.stopPlayer();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final RecycleItemBinding binding;
        /**
         * Player and its view exist only while this row is the playing one.
         */
        private ListUtils player;
        private SurfaceView playerView;

        ViewHolder(RecycleItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(VideoAndImage item, int position) {
            // A reused holder may still hold the player of the row it showed before.
            stopPlayer();
            // Two columns with 24dp of spacing in all; the row keeps the item's aspect.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: 1080 px wide at density 3 leaves (1080 - 72) / 2 = 504 px; an aspect of
            // 0.5625 gives a height of 896 px.
            int width = (metrics.widthPixels - (int) (24 * metrics.density)) / 2;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
                    (int) (width / item.aspect));
            binding.imageView.setLayoutParams(lp);

            // An average color that fails to parse keeps the placeholder and black; a parsed color
            // also tints the player's background.
            Drawable back = AdUtils.getPlaceholder();
            int color = Color.BLACK;
            if (item.avgColor != null) {
                try {
                    color = Color.parseColor(item.avgColor);
                    back = new ColorDrawable(color);
                } catch (IllegalArgumentException ignored) {
                }
            }
            String url = ImageUtils.buildCropUrl(item.cat, item.aspect, item.thumbUrl);
            Glide.with(context)
                    .load(url)
                    .placeholder(back)
                    .transform(new RoundedCorners(40))
                    .into(binding.imageView);

            String localPath = ImageUtils.getLocalPath(context, item);
            boolean cached = new File(localPath).exists();
            // A cat below 10 counts as video; only videos show a duration and get an inline
            // player.
            boolean video = item.cat < 10;
            binding.durationText.setText(item.duration);
            binding.durationText.setVisibility(video ? View.VISIBLE : View.GONE);
            binding.favoriteLayout.setVisibility(cached ? View.VISIBLE : View.GONE);

            // A video previews its smallest rendition (or the saved file); an image has no
            // inline preview and opens the full one.
            String previewPath = null;
            if (video) {
                // The preview source is tried in this order: the saved file, then the tiny, small
                // and full video URLs.
                previewPath = cached ? localPath : item.tinyVideoUrl != null ? item.tinyVideoUrl
                        : item.smallVideoUrl != null ? item.smallVideoUrl : item.videoUrl;
            }
            // A final copy is made so the lambda below can capture it.
            String preview = previewPath;
            binding.menuButton.setOnClickListener(view ->
                    listener.onPreviewClick(url, preview, position));
            binding.imageView.setOnClickListener(view ->
                    listener.onItemClick(item, position, localPath, cached));

            // Only the playing row gets a player, and an image never does, since its previewPath
            // stays null.
            if (position == playingPosition && previewPath != null) {
                binding.durationText.setVisibility(View.GONE);
                player = new ListUtils(context, previewPath, false, item.aspect, position, color);
                playerView = new SurfaceView(context);
                playerView.setSurfaceRenderer(player);
                playerView.setOnClickListener(view ->
                        listener.onItemClick(item, position, localPath, cached));
                // The player takes the thumbnail's layout params, so it covers the picture
                // exactly.
                binding.imageLayout.addView(playerView, lp);
            }
        }

        void stopPlayer() {
            if (player != null) {
                // The player is released before its view leaves the layout; nulling each field
                // makes a second call do nothing.
                player.releasePlayer(-1);
                player = null;
            }
            if (playerView != null) {
                binding.imageLayout.removeView(playerView);
                playerView = null;
            }
        }
    }
}
