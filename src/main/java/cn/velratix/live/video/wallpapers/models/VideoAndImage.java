/*
 * Media item model for list adapters. Its DiffUtil callback matches items by id and checks their
 * content with a custom equals over five fields.
 */
package cn.velratix.live.video.wallpapers.models;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;

public class VideoAndImage {

    public String id, duration, thumbUrl, videoUrl, smallVideoUrl, tinyVideoUrl, avgColor;
    public int width, height, cat, rnd, likes;
    public double aspect = 1f;
    /**
     * Static, so every adapter using it shares one instance. areItemsTheSame needs a non-null id
     * on the old item.
     */
    public static DiffUtil.ItemCallback<VideoAndImage> DIFF_CALLBACK = new DiffUtil.ItemCallback<VideoAndImage>() {
        @Override
        public boolean areItemsTheSame(@NonNull VideoAndImage oldItem, @NonNull VideoAndImage newItem) {
            return oldItem.id.equals(newItem.id);
        }
        @Override
        public boolean areContentsTheSame(@NonNull VideoAndImage oldItem, @NonNull VideoAndImage newItem) {
            // newItem has the static type VideoAndImage, so Java binds this call to the
            // equals(VideoAndImage) overload below, not to Object.equals.
            return oldItem.equals(newItem);
        }
    };

    @Expose(deserialize = false, serialize = false)
    public long favoriteAt;

    @Expose(deserialize = false, serialize = false)
    public boolean isFavorite;

    @Expose(deserialize = false, serialize = false)
    public String userName, userUrl;

    public String iid = "0";
    public List<String> tags_array = new ArrayList<>();

    public VideoAndImage() {
    }

    /**
     * This overloads Object.equals rather than overriding it, so collections and hash lookups
     * still compare by identity. It compares cat, id, avgColor, thumbUrl and videoUrl, and the
     * four strings must be non-null on this item.
     */
    public boolean equals(VideoAndImage other) {
        return cat == other.cat
                && id.equals(other.id)
                && avgColor.equals(other.avgColor)
                && thumbUrl.equals(other.thumbUrl) && videoUrl.equals(other.videoUrl);
    }
}
