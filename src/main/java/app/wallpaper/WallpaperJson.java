/*
 * Converts VideoAndImage lists and WallpaperBean objects to and from JSON with Gson, building a
 * fresh Gson on each call. Any exception becomes a null return. For parsing, null also results
 * from null or empty input, so callers must check for it.
 */
package app.wallpaper;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;
import cn.velratix.live.video.wallpapers.models.WallpaperBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class WallpaperJson {

    public static List<VideoAndImage> parseVideoList(String json) {
        Gson gson = new GsonBuilder().create();
        // The TypeToken keeps the element type that erasure would lose, so elements come back as
        // VideoAndImage rather than generic maps.
        Type type = new TypeToken<List<VideoAndImage>>() {}.getType();
        List<VideoAndImage> list;
        try {
            list = gson.fromJson(json, type);
        }catch (Exception e){
            list = null;
        }
        return list;
    }

    public static String toVideoListJson(List<VideoAndImage> models) {
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<VideoAndImage>>() {}.getType();
        String json;
        try {
            json = gson.toJson(models, type);
        }catch (Exception e){
            json = null;
        }
        return json;
    }

    public static WallpaperBean parseWallpaper(String json) {
        Gson gson = new GsonBuilder().create();
        WallpaperBean bean;
        try {
            bean = gson.fromJson(json, WallpaperBean.class);
        }catch (Exception e){
            bean = null;
        }
        return bean;
    }

    public static String toWallpaperJson(WallpaperBean bean) {
        Gson gson = new GsonBuilder().create();
        String json;
        try {
            // A null bean serialises to the text null, not to a null return.
            json = gson.toJson(bean);
        }catch (Exception e){
            json = null;
        }
        return json;
    }
}
