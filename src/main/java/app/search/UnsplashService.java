package app.search;

import ac.f_2;
import ac.t_2;

import cn.velratix.live.video.wallpapers.models.UnsplashImage;

import q8.g_2;

public interface UnsplashService {

    /**
     * The Authorization header is added by the interceptor as "Client-ID " plus the key;
     * content_filter comes straight from the caller.
     */
    @f_2("search/photos")
    g_2<UnsplashImage> searchPhotos(
            @t_2("query") String query,
            @t_2("per_page") int per_page,
            @t_2("page") int page,
            @t_2("lang") String lang,
            @t_2("content_filter") String content_filter);
}
