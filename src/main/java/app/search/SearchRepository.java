/*
 * Runs paired searches against two stock media APIs and merges both replies into one SearchEntity.
 * search picks the provider pair from source, builds fresh OkHttp and Retrofit instances and zips
 * the two network Observables. Every client shares one disk HTTP cache and the keys drawn at
 * construction. Interceptors add authorization and Cache-Control headers before each request
 * leaves.
 */
package app.search;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.models.SearchEntity;

import app.wallpaper.WallpaperBroadcast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SearchRepository {

  /**
   * toString renders this as max-age=43200 (12 hours times 3600 seconds), and all three
   * interceptors send it.
   */
  private final CacheControl cacheControl = new CacheControl.Builder()
      .maxAge(12, TimeUnit.HOURS)
      .build();

  /**
   * 5 * 1024 * 1024 = 5,242,880 bytes in the app's external cache directory, shared by every
   * client this repository builds.
   */
  private final Cache httpCache = new Cache(MyApplication.appContext.getExternalCacheDir(), 5 * 1024 * 1024);

  /**
   * Keys are drawn once at construction, so every request from this repository reuses the same
   * three keys. An empty list in MyApplication.status makes construction throw.
   */
  private final String pexelsKey = ApiKeys.randomPexelsKey();
  private final String pixabayKey = ApiKeys.randomPixabayKey();
  private final String unsplashKey = ApiKeys.randomUnsplashKey();


  /**
   * Pexels takes the bare key as the Authorization value, with no scheme prefix.
   */
  private Response pexelsAuthInterceptor(Interceptor.Chain chain) throws IOException {
    return chain.proceed(chain.request().newBuilder()
        .addHeader("Authorization", pexelsKey)
        .addHeader("Cache-Control", cacheControl.toString())
        .build());
  }

  /**
   * Adds caching only; the Pixabay key goes in the query string through PixabayService.
   */
  private Response pixabayCacheInterceptor(Interceptor.Chain chain) throws IOException {
    return chain.proceed(chain.request().newBuilder()
        .addHeader("Cache-Control", cacheControl.toString())
        .build());
  }

  /**
   * Unsplash expects the key prefixed with Client-ID and a space.
   */
  private Response unsplashAuthInterceptor(Interceptor.Chain chain) throws IOException {
    return chain.proceed(chain.request().newBuilder()
        .addHeader("Authorization", "Client-ID " + unsplashKey)
        .addHeader("Cache-Control", cacheControl.toString())
        .build());
  }

  /**
   * A new client is built on each search call. The base URL is read from MyApplication.cache at
   * that moment and falls back to the public API host, so a stored override applies from the next
   * search.
   */
  private Retrofit buildPexelsRetrofit() {
      OkHttpClient okHttpClient = new OkHttpClient.Builder()
          .connectTimeout(10, TimeUnit.SECONDS)
          .readTimeout(10, TimeUnit.SECONDS)
          .cache(httpCache)
          .addInterceptor(this::pexelsAuthInterceptor)
          .build();

      return new Retrofit.Builder()
          .baseUrl(MyApplication.cache.getString("pexelsUrl", "https://api.pexels.com/"))
          .client(okHttpClient)
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .build();
  }

  private Retrofit buildPixabayRetrofit() {
      OkHttpClient okHttpClient = new OkHttpClient.Builder()
          .connectTimeout(10, TimeUnit.SECONDS)
          .readTimeout(10, TimeUnit.SECONDS)
          .cache(httpCache)
          .addInterceptor(this::pixabayCacheInterceptor)
          .build();
      return new Retrofit.Builder()
          .baseUrl(MyApplication.cache.getString("pixabayUrl", "https://pixabay.com/api/"))
          .client(okHttpClient)
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .build();
  }

  private Retrofit buildUnsplashRetrofit() {
      OkHttpClient okHttpClient = new OkHttpClient.Builder()
          .connectTimeout(10, TimeUnit.SECONDS)
          .readTimeout(10, TimeUnit.SECONDS)
          .cache(httpCache)
          .addInterceptor(this::unsplashAuthInterceptor)
          .build();

      return new Retrofit.Builder()
          .baseUrl(MyApplication.cache.getString("unsplashUrl", "https://api.unsplash.com/"))
          .client(okHttpClient)
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .build();
  }

  public Observable<SearchEntity> search(
          String query,
          int source,
          int page,
          String unsplashFilter) {

    // For an English, United States default locale, lang is en and locale becomes en_US. Pexels
    // gets the combined form, while Pixabay and Unsplash get lang alone.
    String lang = Locale.getDefault().getLanguage();
    String locale = lang + "_" + Locale.getDefault().getCountry();

    // WallpaperBroadcast.pageSize is sent as the page size to every provider.
    switch (source) {
      // Pexels videos with Pixabay videos
      case 0:
        // Each request runs on the IO scheduler, and its result is delivered on the Android main
        // thread.
        Observable pexelsVideoObservable = buildPexelsRetrofit().create(PexelsService.class).
            searchVideos(query, WallpaperBroadcast.pageSize, page, locale).
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        Observable pixabayVideoObservable = buildPixabayRetrofit().create(PixabayService.class).
            searchVideos(pixabayKey, query, WallpaperBroadcast.pageSize, page, lang,true).
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        // zip waits for one reply from each provider and passes both to the SearchEntity
        // constructor. If either request fails, the zipped stream emits that error.
        return Observable.zip(
            pexelsVideoObservable, pixabayVideoObservable,
            SearchEntity::new
        );
      // Pexels images with Unsplash photos
      case 1:
        Observable pexelsImageObservable = buildPexelsRetrofit().create(PexelsService.class).
            searchImages(query, WallpaperBroadcast.pageSize, page, locale).
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        // unsplashFilter is forwarded unchanged as content_filter. Only sources 1, 4 and 5, which
        // query Unsplash, use it.
        Observable unsplashImageObservable = buildUnsplashRetrofit().create(UnsplashService.class).
            searchPhotos(query, WallpaperBroadcast.pageSize, page, lang, unsplashFilter).
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

          return Observable.zip(
          pexelsImageObservable, unsplashImageObservable,
          SearchEntity::new);
      // Pexels images with Pexels videos
      case 2:
      // Sources 2 and 3 run the same Pexels image and video pair, each request through its own
      // freshly built client.
      case 3:
        Observable pexelsImage = buildPexelsRetrofit().create(PexelsService.class).
            searchImages(query, WallpaperBroadcast.pageSize, page, locale).
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        Observable pexelsVideo = buildPexelsRetrofit().create(PexelsService.class).
            searchVideos(query, WallpaperBroadcast.pageSize, page, locale).
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        return Observable.zip(
            pexelsImage, pexelsVideo,
            SearchEntity::new
        );
      // Pixabay videos with Unsplash photos
      case 4:
      // Sources 4 and 5 share one branch, and the Pixabay request always sets safesearch to true.
      case 5:
         Observable pixabayVideo = buildPixabayRetrofit().create(PixabayService.class).
            searchVideos(pixabayKey, query, WallpaperBroadcast.pageSize, page, lang,true).
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        Observable unsplashImage = buildUnsplashRetrofit().create(UnsplashService.class).
            searchPhotos(query, WallpaperBroadcast.pageSize, page, lang, unsplashFilter).
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            return Observable.zip(
            pixabayVideo, unsplashImage,
            SearchEntity::new
          );
    }
    // Any source outside 0 to 5 falls through to here, so callers get null instead of an
    // Observable.
    return null;
  }
}
