package cn.velratix.live.video.wallpapers.models;

import java.util.List;

/**
 * Gson mapping of a Pexels video search response; only the fields the search list reads.
 */
public class PexelsVideo {

    public List<Video> videos;

    public static class Video {
        public long id;
        public int width;
        public int height;
        public int duration;
        public String image;
        public User user;
        /**
         * Must not be null: SearchEntity iterates it without a check.
         */
        public List<VideoFile> video_files;
    }

    public static class User {
        public String name;
        public String url;
    }

    public static class VideoFile {
        /**
         * "hd" gives the main link and "sd" the small one.
         */
        public String quality;
        public int width;
        public int height;
        public String link;
    }
}
