/*
 * A Glide BitmapTransformation with no state that center-crops each bitmap to a square whose side
 * is the shorter edge. For example, 1080x1920 becomes 1080x1080, with 420 px cut from the top and
 * from the bottom.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops a loaded image to the largest centred square, so that a jigsaw cuts it into square pieces.
 */
public class ImageOptions extends BitmapTransformation {
    private static final String ID = "app.image.ImageOptions";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        return TransformationUtils.centerCrop(pool, toTransform, size, size);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The fixed id is the whole cache key, since the crop has no parameters.
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, matching the shared hashCode, so Glide's caches treat them as
        // one transformation.
        return o instanceof ImageOptions;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
