/*
 * Gson mapping for a JSON response whose "results" array holds photo objects; each photo has an
 * id, a size, a color, a nested urls object with only a "raw" key, a list of titled tags and a
 * user with a username.
 */
package cn.velratix.live.video.wallpapers.models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UnsplashImage {

    @Expose
    @SerializedName("results")
    public List<Photo> results;

    /**
     * The nested static classes mirror the JSON nesting, so only the keys named here are read and
     * Gson ignores any other keys in the response.
     */
    public static class Photo {
        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("width")
        public int width;

        @Expose
        @SerializedName("height")
        public int height;

        @Expose
        @SerializedName("color")
        public String color;

        @Expose
        @SerializedName("urls")
        public Urls urls;

        @Expose
        @SerializedName("tags")
        public List<Tag> tags;

        @Expose
        @SerializedName("user")
        public User user;

        public static class Tag {
            @Expose
            @SerializedName("title")
            public String title;
        }

        public static class Urls {
            @Expose
            @SerializedName("raw")
            public String raw;
        }

        public static class User {
            @Expose
            @SerializedName("username")
            public String username;
        }
    }
}
