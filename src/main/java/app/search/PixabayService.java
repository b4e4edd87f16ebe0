/*
 * Declares the Retrofit endpoint for Pixabay video search, where the API key travels as the key
 * query parameter instead of a header.
 */
package app.search;

import retrofit2.http.GET;
import retrofit2.http.Query;

import cn.velratix.live.video.wallpapers.models.PixabayVideo;

import io.reactivex.Observable;

public interface PixabayService {

    @GET("videos/")
    Observable<PixabayVideo> searchVideos(
            @Query("key") String key,
            @Query("q") String query,
            @Query("per_page") int per_page,
            @Query("page") int page,
            @Query("lang") String lang,
            @Query("safesearch") boolean safesearch);
}
