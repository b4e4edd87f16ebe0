/*
 * Declares the Retrofit endpoints for Pexels searches, each returning an RxJava Observable of the
 * parsed response. Paths are relative to the base URL set when the client is built.
 */
package app.search;

import retrofit2.http.GET;
import retrofit2.http.Query;

import cn.velratix.live.video.wallpapers.models.PexelsImage;
import cn.velratix.live.video.wallpapers.models.PexelsVideo;

import io.reactivex.Observable;

public interface PexelsService {

    @GET("videos/search")
    Observable<PexelsVideo> searchVideos(
            @Query("query") String query,
            @Query("per_page") int per_page,
            @Query("page") int page,
            @Query("locale") String locale);

    /**
     * Unlike videos/search, this path carries its own v1 prefix.
     */
    @GET("v1/search")
    Observable<PexelsImage> searchImages(
            @Query("query") String query,
            @Query("per_page") int per_page,
            @Query("page") int page,
            @Query("locale") String locale);

}
