package adapter;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.util.List;

import app.databinding.RecycleItemBinding;
import app.wallpaper.AdUtils;
import app.wallpaper.ImageUtils;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

/**
 * Two-column grid of recycle_item rows. With a category list it is the home grid: a tap asks to
 * download or set the item, the menu button filters by the item's tags, a long press previews it,
 * and one category tile (cat 10000, its id the tag) takes the slot at MyApplication.adSlot - 1
 * of every 14 rows. Without one it is the saved list: a tap sets the item, the star toggles the
 * favorite, the menu button deletes it with its file and a long press removes it from the list.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    /** Row a home grid tap may have changed (downloaded); redrawn on resume. -1 is none. */
    public static int pendingPosition = -1;

    /**
     * Each group of 14 rows holds 13 items plus at most one category tile.
     */
    private static final int GROUP = 14;

    private final List<VideoAndImage> items;
    private final List<VideoAndImage> categories;
    private final ItemListener listener;
    private final boolean saved;

    /** The saved list. */
    public VideoAdapter(List<VideoAndImage> items, ItemListener listener) {
        this(items, null, listener, true);
    }

    /** The home grid; categories may be null while they load. */
    public VideoAdapter(List<VideoAndImage> items, List<VideoAndImage> categories, ItemListener listener) {
        this(items, categories, listener, false);
    }

    private VideoAdapter(List<VideoAndImage> items, List<VideoAndImage> categories, ItemListener listener, boolean saved) {
        this.items = items;
        this.categories = categories;
        this.listener = listener;
        this.saved = saved;
    }

    /** Callbacks of both lists; each list overrides the ones its rows send. */
    public interface ItemListener {
        default void onItemClick(VideoAndImage item, int position) {
        }

        default void onItemRemove(VideoAndImage item, int position, boolean archive) {
        }

        default void onItemDelete(VideoAndImage item, int position) {
        }

        default void onFavoriteToggle(VideoAndImage item, int position) {
        }

        default void onItemClick(VideoAndImage item, int position, String localPath, boolean downloaded) {
        }

        default void onTagClick(VideoAndImage item) {
        }

        default void onItemPreview(VideoAndImage item, String url) {
        }
    }

    /** Offset of the category tile in each group of 14, or -1 for none. */
    private int tileOffset() {
        int offset = MyApplication.adSlot - 1;
        // An adSlot of 0 or above 14 gives an offset outside 0..13, so no tiles are shown; neither
        // are they while categories are null or empty.
        boolean tiles = categories != null && !categories.isEmpty() && offset >= 0 && offset < GROUP;
        return tiles ? offset : -1;
    }

    /** The row at a position: an item, or a category tile. */
    public VideoAndImage getItem(int position) {
        int offset = tileOffset();
        if (offset < 0) {
            return items.get(position);
        }
        if (position % GROUP == offset) {
            // Tiles cycle through the categories: group g shows categories[g % size].
            return categories.get((position / GROUP) % categories.size());
        }
        return items.get(itemIndex(position, offset));
    }

    /** The item shown at a row that is not the extra row at offset (-1 for none) of its group of 14. */
    public static int itemIndex(int position, int offset) {
        // Example with offset 3: rows 0-2 are items 0-2 and row 3 is the tile; row 18 is 18 - 1 -
        // 1 = item 16. The caller must not pass the tile's own row.
        return offset < 0 ? position : position - position / GROUP - (position % GROUP > offset ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        // A null item list counts as no rows.
        return rowCount(items == null ? 0 : items.size(), tileOffset());
    }

    /** Rows for count items with an extra row at offset (-1 for none) in each group of 14. */
    public static int rowCount(int count, int offset) {
        if (count == 0 || offset < 0) {
            return count;
        }
        // Item i sits in group i / 13; an extra row is counted once an item follows it.
        int last = count - 1;
        // Example with offset 3: 13 items give 0 + 12 + 1 + 1 = 14 rows. 3 items give 3 rows,
        // because no item follows the tile's slot. 4 items give 5 rows.
        return last / (GROUP - 1) * GROUP + last % (GROUP - 1) + (last % (GROUP - 1) >= offset ? 1 : 0) + 1;
    }

    /** Redraws a row after its file changed and clears the pending redraw. */
    public void updateItem(int position) {
        // Cleared first, so a later resume does not redraw this row again.
        pendingPosition = -1;
        notifyItemChanged(position);
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(RecycleItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final RecycleItemBinding binding;
        private final Context context;

        ViewHolder(RecycleItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.context = binding.getRoot().getContext();
        }

        void bind(VideoAndImage item, int position) {
            // Two columns with 24dp of spacing, the height from the item's width / height.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: 1080 px wide at density 3 gives (1080 - 72) / 2 = 504 px per column.
            int width = (metrics.widthPixels - (int) (24 * metrics.density)) / 2;
            int height = (int) (width / item.aspect);
            binding.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            String localPath = ImageUtils.getLocalPath(context, item);
            boolean downloaded = new File(localPath).exists();
            boolean tile = item.cat == 10000;
            // Only cat above 19 loads the downloaded file. Other items, and items not yet
            // downloaded, load the crop URL.
            String url = item.cat > 19 && downloaded ? localPath : ImageUtils.buildCropUrl(item.cat, item.aspect, item.thumbUrl);
            Drawable placeholder = AdUtils.getPlaceholder();
            if (item.avgColor != null) {
                // parseColor throws IllegalArgumentException on an unknown colour string, which
                // leaves the ad placeholder in place.
                try {
                    placeholder = new ColorDrawable(Color.parseColor(item.avgColor));
                } catch (IllegalArgumentException ignored) {
                }
            }
            Glide.with(context).load(url).placeholder(placeholder).transform(new RoundedCorners(40)).into(binding.imageView);

            // A category tile shows its id as the label. A null label hides the text.
            String label = tile ? item.id : item.duration;
            binding.durationText.setText(label);
            binding.durationText.setVisibility(label != null ? View.VISIBLE : View.GONE);

            if (saved) {
                binding.favoriteLayout.setVisibility(View.VISIBLE);
                binding.favoriteButton.setAlpha(item.isFavorite ? 1f : 0.4f);
                binding.favoriteButton.setOnClickListener(v -> listener.onFavoriteToggle(item, position));
                binding.menuButton.setImageResource(R.drawable.ic_delete);
                binding.menuButton.setOnClickListener(v -> listener.onItemDelete(item, position));
                binding.imageView.setOnClickListener(v -> listener.onItemClick(item, position));
                // A record whose file is gone is dropped at once; otherwise the file is kept.
                binding.imageView.setOnLongClickListener(v -> {
                    listener.onItemRemove(item, position, new File(localPath).exists());
                    return true;
                });
                return;
            }
            binding.favoriteLayout.setVisibility(View.GONE);
            // The tag menu is hidden for category tiles and for items without tags.
            binding.menuLayout.setVisibility(tile || item.tags_array.isEmpty() ? View.GONE : View.VISIBLE);
            binding.menuButton.setImageResource(R.drawable.ic_menu);
            binding.menuButton.setOnClickListener(v -> listener.onTagClick(item));
            binding.imageView.setOnClickListener(v -> {
                // Recorded before the callback, so the row can be redrawn on resume if the tap
                // downloaded the file.
                pendingPosition = position;
                // Existence is checked again here, since the file may have appeared after this row
                // was bound.
                listener.onItemClick(item, position, localPath, new File(localPath).exists());
            });
            binding.imageView.setOnLongClickListener(v -> {
                listener.onItemPreview(item, url);
                return true;
            });
        }
    }
}
