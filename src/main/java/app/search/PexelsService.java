package app.search;

import ac.f_2;
import ac.t_2;

import cn.velratix.live.video.wallpapers.models.PexelsImage;
import cn.velratix.live.video.wallpapers.models.PexelsVideo;

import q8.g_2;

/**
 * Relative paths resolve against the Pexels base URL set in SearchRepository; the request
 * interceptor attaches the Authorization header, so no key parameter appears here.
 */
public interface PexelsService {

    @f_2("videos/search")
    g_2<PexelsVideo> searchVideos(
            @t_2("query") String query,
            @t_2("per_page") int per_page,
            @t_2("page") int page,
            @t_2("locale") String locale);

    @f_2("v1/search")
    g_2<PexelsImage> searchImages(
            @t_2("query") String query,
            @t_2("per_page") int per_page,
            @t_2("page") int page,
            @t_2("locale") String locale);

}
