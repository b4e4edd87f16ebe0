/*
 * Feeds a two-column RecyclerView grid of video and image items and mixes in a native ad row at
 * one fixed offset in every group of 14 positions while MyApplication.status.showAd is on. The
 * adapter picks each row's type and maps grid positions to list indexes through VideoAdapter
 * helpers. It hands each row to an ItemViewHolder, which either loads an ad or binds a thumbnail.
 * The static playingPosition and autoPlay fields are shared by all instances: setPlayingPosition
 * writes them and requests a rebind, and bindVideo reads them to attach an inline player to that
 * one row. Taps leave through ItemActionListener.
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

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdLoader;
import app.databinding.LayoutAdBinding;
import app.databinding.RecycleItemBinding;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import live.wallpaper.video.ListUtils;
import org.rajawali3d.view.SurfaceView;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import app.wallpaper.AdUtils;
import app.wallpaper.ImageUtils;
import app.wallpaper.WallpaperBroadcast;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import adapter.VideoAdapter;

import java.io.File;
import java.util.List;

public class AdInterleavedAdapter extends RecyclerView.Adapter<AdInterleavedAdapter.ItemViewHolder> {

    /**
     * Built once and reused as the main background of every ad template; its colour equals the
     * holder's default avgColor.
     */
    private final ColorDrawable adBackground;

    private final ItemActionListener listener;

    private final List<VideoAndImage> items;

    /**
     * Grid position of the row that shows the inline player, or -1 for none. It is static, so
     * every adapter and holder shares it, and bindVideo resets it to -1 when it binds that
     * position while autoPlay is false.
     */
    public static int playingPosition = -1;

    /**
     * Read only when bindVideo binds playingPosition: true builds a player there, false clears the
     * selection.
     */
    public static boolean autoPlay;

    /**
     * Only clearSelectedPosition touches it here, resetting it to -1.
     */
    public static int selectedPosition = -1;

    public AdInterleavedAdapter(List<VideoAndImage> items, ItemActionListener listener) {
        this.items = items;
        this.listener = listener;
        this.adBackground = new ColorDrawable(0xfffbfbfb);
        // Stable ids are the positions themselves (see getItemId), so an id follows the slot
        // rather than the item in it.
        this.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // This is the same test getItemViewType uses, so the holder created for type 0 is the one
        // that gets bindAd; if they disagreed, bindAd would reach a null adBinding.
        if (MyApplication.status.showAd && position % 14 == MyApplication.adSlot - 1) {
            holder.bindAd(this.adBackground);
        } else {
            // Each ad row before this position takes no item.
            VideoAndImage item = this.items.get(VideoAdapter.itemIndex(position, adOffset()));
            // The grid position, not the list index, goes to bindVideo, because playingPosition
            // and setPlayingPosition count in grid positions.
            holder.bindVideo(item, this.listener, 1, position);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Type 0 gets the ad layout; any other type, which getItemViewType gives as 2, gets the
        // video layout.
        if (viewType == 0) {
            LayoutAdBinding binding = LayoutAdBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
            );
            return new ItemViewHolder(context, binding);
        } else {
            RecycleItemBinding itemBinding = RecycleItemBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
            );
            return new ItemViewHolder(context, itemBinding);
        }
    }

    /**
     * Resets the shared selection to -1 and asks RecyclerView to rebind only row pos.
     */
    public void clearSelectedPosition(int pos) {
        selectedPosition = -1;
        this.notifyItemChanged(pos);
    }

    /**
     * Sets both shared fields, then rebinds row pos so bindVideo can attach or drop the player
     * there. Any exception from the rebind request is swallowed after the fields are set. When
     * play is true, a playerControl broadcast is sent whether or not the rebind request succeeded.
     */
    public void setPlayingPosition(int pos, boolean play) {
        try {
            autoPlay = play;
            playingPosition = pos;
            this.notifyItemChanged(pos);
        } catch (Exception ignored) {
        }

        if (play) {
            WallpaperBroadcast.broadcastInt("playerControl", 2);
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows. Otherwise VideoAdapter.rowCount
        // derives the count from the item count and adOffset(), the same offset onBindViewHolder
        // passes to itemIndex.
        return items != null && !items.isEmpty() ? VideoAdapter.rowCount(items.size(), adOffset()) : 0;
    }

    /** Offset of the ad row in each group of 14, or -1 for none, as getItemViewType places it. */
    private static int adOffset() {
        // adSlot is 1-based, so adSlot 5 gives offset 4. An adSlot of 0 gives -1 and 15 gives 14,
        // both outside 0 to 13, so -1 is returned, just as getItemViewType never matches those
        // slots.
        int offset = MyApplication.adSlot - 1;
        return MyApplication.status.showAd && offset >= 0 && offset < 14 ? offset : -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // view type 0 is the native ad slot, repeated every 14 items
    @Override
    public int getItemViewType(int position) {
        // For example, with adSlot set to 5, positions 4, 18, 32 and so on are ads. If
        // adSlot is outside 1 to 14, no position matches and no ad is shown.
        if (MyApplication.status.showAd && position % 14 == MyApplication.adSlot - 1) {
            return 0;
        }
        return 2;
    }

    /**
     * Callbacks fired by the holders for row gestures; cache is true when the file at localPath
     * existed when the row was bound.
     */
    public interface ItemActionListener {
        void onItemPlay(VideoAndImage item, int position, String localPath, boolean cache);

        void onItemLongPress(VideoAndImage item, String url);

        void onItemPreview(VideoAndImage item, int position, boolean cache);
    }

    /**
     * One class serves both row kinds: each constructor sets exactly one of adBinding and binding,
     * so bindAd suits only ad holders and bindVideo only video holders.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private LayoutAdBinding adBinding;
        private RecycleItemBinding binding;
        private final Context context;
        /**
         * The inline player and its surface persist across rebinds so that the next bindVideo can
         * release and detach them.
         */
        private ListUtils player;
        private SurfaceView playerView;
        private NativeAd nativeAd;
        private int itemWidth;
        /**
         * Colour parsed from the last item that had a valid one. A later colour that fails to
         * parse keeps this value, and it is passed to the player.
         */
        private int avgColor = 0xfffbfbfb;

        public ItemViewHolder(Context context, LayoutAdBinding adBinding) {
            super(adBinding.getRoot());
            this.adBinding = adBinding;
            this.context = context;
            if (itemWidth == 0) {
                DisplayMetrics metrics = MyApplication.displayMetrics;
                // Two columns with 24dp of total spacing: a 1080-pixel-wide screen at density 3
                // gives (1080 - 72) / 2 = 504 pixels. The metrics are the ones VideoListAdapter's
                // bind also writes into MyApplication.
                itemWidth = (metrics.widthPixels - (int) (24 * metrics.density)) / 2;
            }
        }

        public ItemViewHolder(Context context, RecycleItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.context = context;
            if (itemWidth == 0) {
                DisplayMetrics metrics = MyApplication.displayMetrics;
                // Same width rule as the ad constructor, so ads and thumbnails share the column
                // width.
                itemWidth = (metrics.widthPixels - (int) (24 * metrics.density)) / 2;
            }
        }

        /**
         * Static entry point for ItemClickListener, a separate top-level class that can't reach
         * the private notifyPlay.
         */
        public static void playClick(ItemActionListener listener, VideoAndImage item, int position, String localPath, boolean cache, View view) {
            notifyPlay(listener, item, position, localPath, cache, view);
        }

        public void bindAd(final ColorDrawable background) {
            // The ad template keeps the column width and takes its own height.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                    .withMainBackgroundColor(background)
                    .build();
            this.adBinding.adTemplate.setLayoutParams(lp);
            this.adBinding.adTemplate.setStyles(styles);

            NativeAdOptions videoOptions = new NativeAdOptions.Builder()
                    .setMediaAspectRatio(2)
                    .build();

            // A new loader and request are made on every bind, so a recycled ad row fetches a
            // fresh ad each time; showNativeAd then replaces the previous one.
            AdLoader adLoader = new AdLoader.Builder(this.context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                    .forNativeAd(ad -> this.showNativeAd(ad))
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // A failed load sets the template to GONE, so it takes no space in the
                            // row.
                            ItemViewHolder.this.adBinding.adTemplate.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            ItemViewHolder.this.adBinding.adTemplate.setVisibility(View.VISIBLE);
                        }
                    })
                    .withNativeAdOptions(videoOptions)
                    .build();
            AdRequest request = new AdRequest.Builder()
                    .build();
            adLoader.loadAd(request);
        }

        public void bindVideo(final VideoAndImage item, final ItemActionListener listener, final int button, final int position) {
            // Height follows the item's aspect (width over height): a 504-pixel column with aspect
            // 0.5625 gives 896 pixels.
            int height = (int) (this.itemWidth / item.aspect);
            // A top padding of height + 12 pushes the menu row just below the image.
            this.binding.menuLayout.setPadding(12, height + 12, 50, 30);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.itemWidth, height);
            this.binding.imageView.setLayoutParams(lp);
            String cropUrl = ImageUtils.buildCropUrl(item.cat, item.aspect, item.thumbUrl);

            String url;
            // Categories 10 to 19 may have a downloaded image named by iid in the external image
            // folder; it is used when present, otherwise the cropped remote thumbnail is.
            if (item.cat > 9 && item.cat < 20) {
                url = ImageUtils.getExternalDir(this.context, "image") + "/" + item.iid;
                File file = new File(url);
                if (!file.exists()) {
                    url = cropUrl;
                }
            } else {
                url = cropUrl;
            }

            Drawable back;
            // A colour that fails to parse keeps the avgColor left from earlier binds of this
            // holder. A null colour uses the shared placeholder and leaves avgColor unchanged.
            if (item.avgColor != null) {
                try {
                    this.avgColor = Color.parseColor(item.avgColor);
                    back = new ColorDrawable(this.avgColor);
                } catch (Exception ignored) {
                    back = new ColorDrawable(this.avgColor);
                }
            } else {
                back = AdUtils.getPlaceholder();
            }

            Glide.with(this.context)
                    .load(url)
                    .placeholder(back)
                    .transform(new RoundedCorners(40))
                    .override(533)
                    .into(this.binding.imageView);
            String localPath = ImageUtils.getLocalPath(this.context, item);
            // cache is fixed at bind time and captured by every listener below; a file written
            // later is only seen after the row is rebound.
            boolean cache = new File(localPath).exists();

            // Rows that are not cached, not category 0 and have no tiny preview get plain 11sp
            // text; all others get bold 12sp.
            if (!cache && item.cat != 0 && item.tinyVideoUrl == null) {
                this.binding.durationText.getPaint().setFakeBoldText(false);
                this.binding.durationText.setTextSize(11F);
            } else {
                this.binding.durationText.getPaint().setFakeBoldText(true);
                this.binding.durationText.setTextSize(12F);
            }

            this.binding.durationText.setText(item.duration);
            this.binding.durationText.setVisibility(View.VISIBLE);
            this.binding.menuButton.setOnClickListener((view) -> notifyPreview(listener, item, position, cache, view));
            // A tap on the image goes through ItemClickListener to onItemPlay with the values
            // captured here.
            this.binding.imageView.setOnClickListener(new ItemClickListener(listener, item, position, localPath, cache));
            String longPressUrl = url;
            // notifyLongPress returns true, which consumes the long press so the tap handler
            // doesn't also fire. The reported url is the same local or remote one the thumbnail
            // was loaded from.
            this.binding.imageView.setOnLongClickListener((view) -> notifyLongPress(listener, item, longPressUrl, view));
            // Releases a player this holder made on an earlier bind; the imageLayout tag marks
            // that one was attached. Without this, a recycled holder would keep the old row's
            // player.
            if (this.player != null && this.binding.imageLayout.getTag() != null) {
                this.player.releasePlayer(-1);
                this.player = null;
                this.binding.imageLayout.setTag(null);
            }

            // The surface is detached even when no player was released, so no earlier surface
            // stays over the new thumbnail.
            if (this.playerView != null) {
                this.binding.imageLayout.removeView(this.playerView);
            }

            if (position == playingPosition) {
                if (this.playerView != null) {
                    this.binding.imageLayout.removeView(this.playerView);
                }

                // Source order: the finished download, then a tiny preview in the external cache
                // folder, then the remote tiny preview, then for category 0 an HLS form of
                // videoUrl (for example .../720p/clip.mp4 becomes .../hls/clip_240w.m3u8), else
                // videoUrl itself.
                if (autoPlay) {
                    String videoUrl;
                    if (cache) {
                        videoUrl = localPath;
                    } else if (item.tinyVideoUrl != null) {
                        videoUrl = ImageUtils.getExternalDir(this.context, "cache") + "/" + item.iid;
                        File file = new File(videoUrl);
                        if (!file.exists()) {
                            videoUrl = item.tinyVideoUrl;
                        }
                    } else if (item.cat == 0) {
                        // inline preview uses the 240w HLS rendition
                        videoUrl = item.videoUrl.replace("720p", "hls").replace(".mp4", "_240w.m3u8");
                    } else {
                        videoUrl = item.videoUrl;
                    }

                    // The duration label is hidden while the player covers the image.
                    this.binding.durationText.setVisibility(View.GONE);
                    boolean screenLive = item.cat > 9 && item.cat < 20;
                    // Categories 10 to 19 play as screenLive; the player also gets the grid
                    // position and the colour avgColor holds after this bind.
                    this.player = new ListUtils(this.context, videoUrl, screenLive, item.aspect, position, this.avgColor);
                    this.playerView = new SurfaceView(this.context);
                    this.playerView.setSurfaceRenderer(this.player);
                    // The surface reuses the image's layout params, so it covers the thumbnail
                    // exactly; the tag marks this holder for release on its next bind.
                    this.binding.imageLayout.addView(this.playerView, lp);
                    this.binding.imageLayout.setTag(position);
                    this.playerView.setOnClickListener((view) -> notifyVideoPlay(listener, item, position, localPath, cache, view));
                    // Replaces the earlier menu listener: while the row plays, the menu either
                    // loads a background image for screenLive items or calls onItemPlay.
                    this.binding.menuButton.setOnClickListener((view) -> this.onPlayingMenuClick(screenLive, listener, item, position, localPath, cache, view));
                } else {
                    // Binding the playing row with autoPlay off clears playingPosition, so a later
                    // rebind doesn't start a player there.
                    playingPosition = -1;
                }
            }
        }

        private void showNativeAd(NativeAd ad) {
            // Destroys the ad this holder showed before, so each holder keeps at most one NativeAd
            // alive.
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }

            this.nativeAd = ad;
            this.adBinding.adTemplate.setNativeAd(ad);
            this.adBinding.adTemplate.setVisibility(View.VISIBLE);
        }

        private static void notifyPreview(ItemActionListener listener, VideoAndImage item, int position, boolean cache, View view) {
            if (listener != null) {
                listener.onItemPreview(item, position, cache);
            }
        }

        private static void notifyPlay(ItemActionListener listener, VideoAndImage item, int position, String localPath, boolean cache, View view) {
            if (listener != null) {
                listener.onItemPlay(item, position, localPath, cache);
            }
        }

        private static boolean notifyLongPress(ItemActionListener listener, VideoAndImage item, String url, View view) {
            if (listener != null) {
                listener.onItemLongPress(item, url);
            }
            return true;
        }

        private static void notifyVideoPlay(ItemActionListener listener, VideoAndImage item, int position, String localPath, boolean cache, View view) {
            if (listener != null) {
                listener.onItemPlay(item, position, localPath, cache);
            }
        }

        private void onPlayingMenuClick(boolean screenLive, ItemActionListener listener, VideoAndImage item, int position, String localPath, boolean cache, View view) {
            if (this.player != null) {
                if (screenLive) {
                    // Passes the current size of MyApplication.imageUrls to the player's
                    // background loader.
                    this.player.loadBackgroundImage(MyApplication.imageUrls.size());
                } else {
                    listener.onItemPlay(item, position, localPath, cache);
                }
            }
        }
    }
}
