/*
 * Builds the list items for one page of search results: toItems turns each provider answer into
 * VideoAndImage items by its runtime type, and the constructor interleaves the two lists. Each
 * item's id and iid join the provider name with the provider's own id, and the iid ends in .mp4 or
 * .jpg. An answer of any other type, a null answer, or a null result list yields no items.
 */
package cn.velratix.live.video.wallpapers.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One page of a search: the two providers' answers that SearchRepository zips, merged into list
 * items, taking one from each answer in turn. Categories: 1 Pexels video, 2 Pixabay video, 1001
 * Pexels photo, 1002 Unsplash photo (see ImageUtils.buildResizedUrl and buildCropUrl).
 */
public class SearchEntity {

    public final List<VideoAndImage> items = new ArrayList<>();

    public SearchEntity(Object first, Object second) {
        List<VideoAndImage> firstItems = toItems(first);
        List<VideoAndImage> secondItems = toItems(second);
        // With three first items a1 to a3 and one second item b1, the order is a1, b1, a2, a3.
        // Once the shorter list runs out, the longer one's items follow in order.
        for (int i = 0; i < Math.max(firstItems.size(), secondItems.size()); i++) {
            if (i < firstItems.size()) {
                items.add(firstItems.get(i));
            }
            if (i < secondItems.size()) {
                items.add(secondItems.get(i));
            }
        }
    }

    private static List<VideoAndImage> toItems(Object answer) {
        List<VideoAndImage> list = new ArrayList<>();
        if (answer instanceof PexelsVideo && ((PexelsVideo) answer).videos != null) {
            for (PexelsVideo.Video v : ((PexelsVideo) answer).videos) {
                VideoAndImage item = item("pexels" + v.id, 1, v.width, v.height, v.image);
                item.iid = "pexels_" + v.id + ".mp4";
                item.duration = String.valueOf(v.duration);
                for (PexelsVideo.VideoFile file : v.video_files) {
                    // The first hd file becomes the main video and the first sd file the small
                    // one. The null checks skip later files of the same quality.
                    if ("hd".equals(file.quality) && item.videoUrl == null) {
                        item.videoUrl = file.link;
                    } else if ("sd".equals(file.quality) && item.smallVideoUrl == null) {
                        item.smallVideoUrl = file.link;
                    }
                }
                // With no hd file, the first listed file of any quality is used, so an item has a
                // video URL whenever the answer lists any file.
                if (item.videoUrl == null && !v.video_files.isEmpty()) {
                    item.videoUrl = v.video_files.get(0).link;
                }
                if (v.user != null) {
                    item.userName = v.user.name;
                    item.userUrl = v.user.url;
                }
                list.add(item);
            }
        } else if (answer instanceof PixabayVideo && ((PixabayVideo) answer).hits != null) {
            for (PixabayVideo.Hit h : ((PixabayVideo) answer).hits) {
                // Pixabay leaves the large rendition's url empty when the upload is smaller.
                PixabayVideo.Rendition main = h.videos.large != null && h.videos.large.url != null
                        && !h.videos.large.url.isEmpty() ? h.videos.large : h.videos.medium;
                // Width, height and video URL all come from the same chosen rendition, so the
                // aspect matches the file played. The thumbnail is taken from medium in every
                // case.
                VideoAndImage item = item("pixabay" + h.id, 2, main.width, main.height,
                        h.videos.medium.thumbnail);
                item.iid = "pixabay_" + h.id + ".mp4";
                item.duration = String.valueOf(h.duration);
                item.videoUrl = main.url;
                item.smallVideoUrl = h.videos.small != null ? h.videos.small.url : null;
                item.tinyVideoUrl = h.videos.tiny != null ? h.videos.tiny.url : null;
                item.likes = h.likes;
                item.userName = h.user;
                item.userUrl = h.userImageURL;
                if (h.tags != null) {
                    // The regex also removes spaces after each comma, so "sea, beach" gives "sea"
                    // and "beach".
                    item.tags_array.addAll(Arrays.asList(h.tags.split(",\\s*")));
                }
                list.add(item);
            }
        } else if (answer instanceof PexelsImage && ((PexelsImage) answer).photos != null) {
            for (PexelsImage.Photo p : ((PexelsImage) answer).photos) {
                // For photos, the original image address serves as both thumbnail and videoUrl.
                VideoAndImage item = item("pexels" + p.id, 1001, p.width, p.height, p.src.original);
                item.iid = "pexels_" + p.id + ".jpg";
                item.videoUrl = p.src.original;
                item.avgColor = p.avg_color;
                item.userName = p.photographer;
                item.userUrl = p.photographer_url;
                list.add(item);
            }
        } else if (answer instanceof UnsplashImage && ((UnsplashImage) answer).results != null) {
            for (UnsplashImage.Photo p : ((UnsplashImage) answer).results) {
                VideoAndImage item = item("unsplash" + p.id, 1002, p.width, p.height, p.urls.raw);
                item.iid = "unsplash_" + p.id + ".jpg";
                item.videoUrl = p.urls.raw;
                item.avgColor = p.color;
                if (p.user != null) {
                    item.userName = p.user.username;
                }
                if (p.tags != null) {
                    for (UnsplashImage.Photo.Tag tag : p.tags) {
                        item.tags_array.add(tag.title);
                    }
                }
                list.add(item);
            }
        }
        return list;
    }

    private static VideoAndImage item(String id, int cat, int width, int height, String thumbUrl) {
        VideoAndImage item = new VideoAndImage();
        item.id = id;
        item.cat = cat;
        item.width = width;
        item.height = height;
        // Aspect keeps its default when either side is 0 or less, which avoids an infinite or
        // negative ratio. For example, 1920 by 1080 gives about 1.78.
        if (width > 0 && height > 0) {
            item.aspect = (double) width / height;
        }
        item.thumbUrl = thumbUrl;
        return item;
    }
}
