package app.search;

import ac.f_2;
import ac.t_2;

import cn.velratix.live.video.wallpapers.models.PixabayVideo;

import q8.g_2;

public interface PixabayService {

    /**
     * The key travels as a query parameter, not a header; safesearch is always passed as true by
     * SearchRepository.
     */
    @f_2("videos/")
    g_2<PixabayVideo> searchVideos(
            @t_2("key") String key,
            @t_2("q") String query,
            @t_2("per_page") int per_page,
            @t_2("page") int page,
            @t_2("lang") String lang,
            @t_2("safesearch") boolean safesearch);
}
