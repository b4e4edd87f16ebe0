/*
 * Declares the Retrofit endpoint for Unsplash photo search. content_filter carries the caller's
 * unsplashFilter unchanged, and an interceptor adds the Client-ID header.
 */
package app.search;

import retrofit2.http.GET;
import retrofit2.http.Query;

import cn.velratix.live.video.wallpapers.models.UnsplashImage;

import io.reactivex.Observable;

public interface UnsplashService {

    @GET("search/photos")
    Observable<UnsplashImage> searchPhotos(
            @Query("query") String query,
            @Query("per_page") int per_page,
            @Query("page") int page,
            @Query("lang") String lang,
            @Query("content_filter") String content_filter);
}
