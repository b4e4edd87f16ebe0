package cn.velratix.live.video.wallpapers.models;

import java.util.List;

/**
 * Gson mapping of a Pexels photo search response; only the fields the search list reads.
 */
public class PexelsImage {

    /**
     * May be null. SearchEntity then makes no items from this answer.
     */
    public List<Photo> photos;

    public static class Photo {
        public long id;
        public int width;
        public int height;
        public String photographer;
        public String photographer_url;
        public String avg_color;
        public String alt;
        /**
         * Must not be null: SearchEntity reads src.original without a check.
         */
        public Src src;
    }

    /**
     * The original address carries no query, so sized variants are built from it (category 1001).
     */
    public static class Src {
        public String original;
    }
}
