/*
 * Bitmap, file-path and image-URL helpers for wallpapers. Local paths come from three places: the
 * app's external Downloads folder split by subfolder, the shared DCIM folder, or the MediaStore
 * for content Uris. getLocalPath chooses among them by the item's cat value. The URL builders add
 * resize or crop query parameters for a few cat values and return the URL unchanged for others.
 * Several helpers signal failure by returning null rather than throwing.
 */
package app.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageUtils {

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Crops only when the screen is relatively wider than width:height, keeping full width and a
     * centred band. Example: a 1080x1920 screen gives 0.5625, and width 1000, height 2400 gives h
     * = 1777 starting at row 311. Otherwise the same bitmap is returned. width and height are used
     * as the source extents, so they must fit inside the bitmap.
     */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int width, int height) {
        DisplayMetrics displayMetrics = MyApplication.displayMetrics;
        double screenRatio = (double) displayMetrics.widthPixels / displayMetrics.heightPixels;
        if (screenRatio > (double) width / height) {
            // 把图片裁剪成中间一块
            int h = (int)(width / screenRatio);
            bitmap = Bitmap.createBitmap(bitmap, 0, (height - h) / 2, width, h);
        }
        return bitmap;
    }

    /**
     * Returns the MediaStore DATA column of the first row, or null if there is no cursor or no
     * rows; the finally block closes the cursor on every path.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;

        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    filePathColumn, null, null, null);

            if (cursor != null &&
                    cursor.moveToFirst()) {

                int columnIndex = cursor
                        .getColumnIndexOrThrow(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Creates subDir and its parents under the app-specific Downloads directory on first use; null
     * means mkdirs failed.
     */
    public static String getExternalDir(Context context, String subDir){
        File file = new File(context
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + subDir);
        if(!file.exists()){
            if(!file.mkdirs()){
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    /**
     *
     * @param cat category
     * @param ratio width to height ratio
     * @param thumbUrl thumb url
     * @param w width
     * @param h height
     * @return new url
     */
    public static String buildResizedUrl(int cat, double ratio, String thumbUrl, int w, int h) {
        // Categories below 1001 pass through. For the rest, height is capped at 1440 for landscape
        // and 2560 otherwise, and width is rescaled: ratio 0.5625 with h 3840 becomes w 1440, h
        // 2560.
        if (cat < 1001) return thumbUrl;
        if(ratio > 1){
            // h <= 1440
            if(h>1440){
                h = 1440;
                w = (int) (h * ratio);
            }
        }else {
            // h <= 2560
            if(h>2560){
                h = 2560;
                w = (int) (h * ratio);
            }
        }
        // Only 1001 opens a query with '?'; other categories join with '&', continuing a query
        // already in thumbUrl.
        if(cat == 1001) {
            return thumbUrl + "?auto=compress&cs=srgb&fit=max&fm=jpg&w=" + w +
                    "&h=" + h;
        }else {
            return thumbUrl + "&auto=compress&cs=srgb&fit=max&fm=jpg&w=" + w +
                    "&h=" + h;
        }
    }

    /**
     * An unavailable folder or a failed listing gives an empty list; the order is whatever
     * listFiles returns.
     */
    public static List<String> listTransparentImages(Context context) {
        List<String> list = new ArrayList<>();
        String dir = getExternalDir(context, "transparent");
        if(dir == null) return list;
        File[] files = new File(dir).listFiles();
        if(files==null) return list;
        for (File file : files) {
            list.add(file.getAbsolutePath());
        }
        return list;
    }


    public static String getLocalPath(Context context, VideoAndImage bean) {
        String path;
        // 9 is tested before the cat<20 branch, so 9 and 999 resolve through the MediaStore with
        // thumbUrl as a content Uri. Below 9 maps to video, 10 to 19 to transparent, and the rest
        // to image.
        if (bean.cat == 9 || bean.cat == 999) {
            path = getPathFromUri(context, Uri.parse(bean.thumbUrl));
        } else if(bean.cat<9){
            path = getExternalDir(context, "video") + "/" + bean.iid;
        } else if(bean.cat<20){
            path = getExternalDir(context, "transparent") + "/" + bean.iid;
        }else {
            path = getExternalDir(context, "image") + "/" + bean.iid;
        }
        return path;
    }


    public static String getDcimDir(Context context, String subDir) {
        // Cuts the external cache path at its first /Android/, e.g.
        // /storage/emulated/0/Android/data/pkg/cache gives /storage/emulated/0, so the folder is
        // in shared DCIM.
        String rootPath =  context.getExternalCacheDir()
                .getAbsolutePath().split("/Android/")[0];
        String dcimPath = rootPath
                + File.separator
                + Environment.DIRECTORY_DCIM;
        File file = new File(dcimPath + File.separator + subDir);
        if(!file.exists()){
            if(!file.mkdirs()){
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    public static String buildCropUrl(int cat, double ratio, String thumbUrl) {
        // 101 swaps the originals segment for 474x (landscape) or 236x. 1001 and 1002 request
        // height 300 for landscape or 533 otherwise, with width ratio*h, e.g. ratio 0.5625 gives
        // 299x533. They differ only in '?' versus '&' and auto versus crop.
        switch (cat) {
            case 101:
                if(ratio > 1){
                    return thumbUrl.replace("originals", "474x");
                }else {
                    return thumbUrl.replace("originals", "236x");
                }
            case 1001:
                int h = ratio > 1?300:533;
                int w = (int) (ratio * h);
                return thumbUrl + "?auto=entropy&cs=tinysrgb&fit=max&fm=jpg&w=" + w +
                        "&h=" + h;
            case 1002:
                h = ratio > 1?300:533;
                w = (int) (ratio * h);
                return thumbUrl + "&crop=entropy&cs=tinysrgb&fit=max&fm=jpg&w=" + w +
                        "&h=" + h;
            default:
                return thumbUrl;

        }
    }

    /**
     * The result takes base's size and config, with top drawn at the top edge and centred
     * horizontally: a 1080-wide base and a 600-wide top give marginX 240. A wider top gets a
     * negative margin and is clipped on both sides.
     */
    public static Bitmap overlayBitmap(Bitmap base, Bitmap top) {
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(base, matrix, null);
        int marginX = (base.getWidth() - top.getWidth())/2;
        canvas.drawBitmap(top, marginX, 0, null);
        return bitmap;
    }

    public static String saveBitmap(Context context, Bitmap bitmap , String filePath) {
        // Null or recycled input returns null before touching disk. A default name has one-second
        // resolution, so two saves in the same second write to the same file.
        if(bitmap == null || bitmap.isRecycled()) return null;
        if(filePath == null) {
            String imgDir = getDcimDir(context,"Camera");
            CharSequence dateString = DateFormat.format("yyyyMMdd-HHmmss", new Date());
            filePath = imgDir + File.separator  + dateString + ".jpg";
        }
        boolean isSuccess;
        File file = new File(filePath);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // Quality 100 is the JPEG maximum. A failed open or write returns null, and the stream
            // is still closed; an error on close is only logged.
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        } catch (IOException e) {
            return null;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isSuccess) {
            return filePath;
        } else {
            return null;
        }
    }
}
