/*
 * Background WorkManager job that applies one wallpaper from the favourites list on each run. It
 * reads its ordering mode and target screen from preferences and reloads the favourites from saved
 * JSON if the shared list is empty. When the app's wallpaper service is running, it sends the
 * item's local path to the service by broadcast. Otherwise it decodes an image item and sets it as
 * a static wallpaper on the home screen, the lock screen or both.
 */
package cn.velratix.live.video.wallpapers;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import java.io.IOException;

import app.wallpaper.AdUtils;
import app.wallpaper.ImageUtils;
import app.wallpaper.WallpaperBroadcast;
import app.wallpaper.WallpaperJson;

public class WallpaperWork extends Worker {
    private final Context context;
    private final boolean randomOrder;
    private final int wallpaperType;

    public WallpaperWork(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
        // Read once, when the worker is constructed; a value of true picks a random favourite on
        // each run instead of stepping through the list.
        this.randomOrder = MyApplication.cache.getBoolean("auto_wallpaper_rnd", true);
        // 1 sets only the home screen, 2 only the lock screen, and any other value, including the
        // default 3, sets both.
        this.wallpaperType = MyApplication.cache.getInt("auto_wallpaper_type", 3);
        if (MyApplication.favoriteList == null || MyApplication.favoriteList.isEmpty()) {
            String json = MyApplication.cache.getString("favorite_list", null);
            if (json != null) {
                MyApplication.favoriteList = WallpaperJson.parseVideoList(json);
            }
        }
    }

    /**
     * In sequential mode the stored index is saved before it is used and counts down. With the
     * default of 1 and five favourites, the runs use index 0, then 4, 3, 2, 1, 0 and so on. If the
     * list has shrunk below the stored index, get throws, the index resets to 1 and this run
     * returns null.
     */
    private VideoAndImage pickWallpaper() {
        if (MyApplication.favoriteList == null || MyApplication.favoriteList.isEmpty()) {
            return null;
        }
        if (randomOrder) {
            return MyApplication.favoriteList.get(AdUtils.randomInt(MyApplication.favoriteList.size()));
        } else {
            int index = MyApplication.cache.getInt("auto_wallpaper_index", 1);
            if (index > 0) {
                index--;
            } else {
                index = MyApplication.favoriteList.size() - 1;
            }
            MyApplication.cache.put("auto_wallpaper_index", index);
            try {
                return MyApplication.favoriteList.get(index);
            } catch (Exception e) {
                MyApplication.cache.put("auto_wallpaper_index", 1);
            }
            return null;
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        VideoAndImage itemBean = pickWallpaper();
        if (itemBean == null) {
            return Result.failure();
        }

        // The service branch clears the spread and attach flags on the shared bean, then routes by
        // category: below 10 is sent as a video path, 20 and above as an image path, and 10 to 19
        // fails.
        if (AdUtils.isWallpaperServiceRunning(MyApplication.appContext)) {
            MyApplication.wallpaperBean.spread = false;
            MyApplication.wallpaperBean.attach = false;
            if (itemBean.cat < 10) {
                String path = ImageUtils.getLocalPath(MyApplication.appContext, itemBean);
                WallpaperBroadcast.broadcastStringBool("videoBackUrl", path, false);
            } else if (itemBean.cat < 20) {
                return Result.failure();
            } else {
                String path = ImageUtils.getLocalPath(MyApplication.appContext, itemBean);
                WallpaperBroadcast.broadcastStringBool("imageUrl", path, false);
            }
        } else {
            // Without the running service only categories 20 and above can be applied, because
            // they are decoded as still images.
            if (itemBean.cat < 10) {
                return Result.failure();
            } else {
                if (itemBean.cat < 20) {
                    return Result.failure();
                }
                Bitmap bitmap = BitmapFactory.decodeFile(ImageUtils.getLocalPath(MyApplication.appContext, itemBean));
                if (bitmap == null) {
                    return Result.failure();
                }
                int imageWidth = bitmap.getWidth();
                int imageHeight = bitmap.getHeight();
                Rect bitmapSize = new Rect(0, 0, imageWidth, imageHeight);
                // Portrait images are centre-cropped and then drawn onto a square canvas whose
                // side is the cropped height, unless only the lock screen is targeted; the crop
                // rectangle is updated to that square.
                if (imageWidth < imageHeight && wallpaperType != 2) {
                    bitmap = ImageUtils.centerCropBitmap(bitmap, imageWidth, imageHeight);
                    if (bitmap != null) {
                        int side = bitmap.getHeight();
                        bitmap = ImageUtils.overlayBitmap(ImageUtils.createBitmap(side, side), bitmap);
                        bitmapSize = new Rect(0, 0, side, side);
                    }
                }
                if (bitmap == null) {
                    return Result.failure();
                }
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                // From API 24 the system and lock wallpapers can be set separately with a crop
                // rectangle, and true allows the wallpaper to be backed up. Older devices get a
                // single call that ignores both the target type and the rectangle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        if (wallpaperType != 2) {
                            wallpaperManager.setBitmap(bitmap, bitmapSize, true, WallpaperManager.FLAG_SYSTEM);
                        }
                        if (wallpaperType != 1) {
                            wallpaperManager.setBitmap(bitmap, bitmapSize, true, WallpaperManager.FLAG_LOCK);
                        }
                    } catch (IOException ignored) {
                        return Result.failure();
                    }
                } else {
                    try {
                        wallpaperManager.setBitmap(bitmap);
                    } catch (IOException ignored) {
                        return Result.failure();
                    }
                }
                // Frees the bitmap's pixel memory once the wallpaper manager has used it.
                bitmap.recycle();
            }
        }
        return Result.success();
    }

}
