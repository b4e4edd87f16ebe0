package cn.velratix.live.video.wallpapers.models;

import java.util.List;

/**
 * Gson mapping of a Pixabay video search response; only the fields the search list reads.
 */
public class PixabayVideo {

    public List<Hit> hits;

    public static class Hit {
        public long id;
        public String tags;
        public int duration;
        /**
         * videos and videos.medium must not be null. medium supplies the thumbnail and is the
         * fallback rendition.
         */
        public Videos videos;
        public int likes;
        public String user;
        public String userImageURL;
    }

    public static class Videos {
        public Rendition large;
        public Rendition medium;
        public Rendition small;
        public Rendition tiny;
    }

    public static class Rendition {
        public String url;
        public int width;
        public int height;
        public String thumbnail;
    }
}
