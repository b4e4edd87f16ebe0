package app.search;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.models.SearchEntity;

import app.wallpaper.WallpaperBroadcast;

import fa.a0_2;
import fa.d0_2;
import fa.e_2;
import fa.f_2;
import fa.i0_2;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import q8.g_2;

import xb.u_2;

import yb.h_2;

/**
 * Each search call builds fresh clients, but all of them share one 5 MB disk cache, so cached
 * responses survive across calls.
 */
public class SearchRepository {

  private final f_2 cacheControl = new f_2.a_2()
      .b(12, TimeUnit.HOURS)
      .a();

  /**
   * Sized 5 * 1024 * 1024 = 5,242,880 bytes in the external cache directory.
   */
  private final e_2 httpCache = new e_2(MyApplication.appContext.getExternalCacheDir(), 5 * 1024 * 1024);

  /**
   * Keys are picked once per repository instance, so every request from this instance uses the
   * same three keys.
   */
  private final String pexelsKey = ApiKeys.randomPexelsKey();
  private final String pixabayKey = ApiKeys.randomPixabayKey();
  private final String unsplashKey = ApiKeys.randomUnsplashKey();


  /**
   * Forcing the Cache-Control header on every request lets the shared cache serve repeated
   * searches for up to 12 hours.
   */
  private i0_2 pexelsAuthInterceptor(a0_2.a_2 chain) throws IOException {
    return chain.d(chain.j().h()
        .a("Authorization", pexelsKey)
        .a("Cache-Control", cacheControl.toString())
        .b());
  }

  private i0_2 pixabayCacheInterceptor(a0_2.a_2 chain) throws IOException {
    return chain.d(chain.j().h()
        .a("Cache-Control", cacheControl.toString())
        .b());
  }

  private i0_2 unsplashAuthInterceptor(a0_2.a_2 chain) throws IOException {
    return chain.d(chain.j().h()
        .a("Authorization", "Client-ID " + unsplashKey)
        .a("Cache-Control", cacheControl.toString())
        .b());
  }

  private u_2 buildPexelsRetrofit() {
      d0_2 okHttpClient = new d0_2.b_2()
          .d(10, TimeUnit.SECONDS)
          .e(10, TimeUnit.SECONDS)
          .c(httpCache)
          .a(this::pexelsAuthInterceptor)
          .b();

      return new u_2.b_2()
          .d("https://api.pexels.com/")
          .g(okHttpClient)
          .b(zb.a_2.f())
          .a(h_2.d())
          .e();
  }

  private u_2 buildPixabayRetrofit() {
      d0_2 okHttpClient = new d0_2.b_2()
          .d(10, TimeUnit.SECONDS)
          .e(10, TimeUnit.SECONDS)
          .c(httpCache)
          .a(this::pixabayCacheInterceptor)
          .b();
      return new u_2.b_2()
          .d("https://pixabay.com/api/")
          .g(okHttpClient)
          .b(zb.a_2.f())
          .a(h_2.d())
          .e();
  }

  private u_2 buildUnsplashRetrofit() {
      d0_2 okHttpClient = new d0_2.b_2()
          .d(10, TimeUnit.SECONDS)
          .e(10, TimeUnit.SECONDS)
          .c(httpCache)
          .a(this::unsplashAuthInterceptor)
          .b();

      return new u_2.b_2()
          .d("https://api.unsplash.com/")
          .g(okHttpClient)
          .b(zb.a_2.f())
          .a(h_2.d())
          .e();
  }

  /**
   * source 0 and 1 pair two providers each; 2 and 3 both mean Pexels images plus videos; 4 and 5
   * both mean Pixabay videos plus Unsplash photos. Any other value returns null, so callers must
   * handle that.
   */
  public g_2<SearchEntity> search(
          String query,
          int source,
          int page,
          String unsplashFilter) {

    // Pexels takes a locale such as "en_US", while Pixabay and Unsplash take only the language
    // code, such as "en".
    String lang = Locale.getDefault().getLanguage();
    String locale = lang + "_" + Locale.getDefault().getCountry();

    // WallpaperBroadcast.quality is sent as the page size to every provider.
    switch (source) {
      // Pexels videos with Pixabay videos
      case 0:
        g_2 pexelsVideoObservable = buildPexelsRetrofit().b(PexelsService.class).
            searchVideos(query, WallpaperBroadcast.quality, page, locale).
            j(h9.a_2.b()).e(s8.a_2.a());

        g_2 pixabayVideoObservable = buildPixabayRetrofit().b(PixabayService.class).
            searchVideos(pixabayKey, query, WallpaperBroadcast.quality, page, lang,true).
            j(h9.a_2.b()).e(s8.a_2.a());

        // The zip emits only after both requests succeed; an error in either one fails the
        // combined stream.
        return g_2.l(
            pexelsVideoObservable, pixabayVideoObservable,
            SearchEntity::new
        );
      // Pexels images with Unsplash photos
      case 1:
        g_2 pexelsImageObservable = buildPexelsRetrofit().b(PexelsService.class).
            searchImages(query, WallpaperBroadcast.quality, page, locale).
            j(h9.a_2.b()).e(s8.a_2.a());

        g_2 unsplashImageObservable = buildUnsplashRetrofit().b(UnsplashService.class).
            searchPhotos(query, WallpaperBroadcast.quality, page, lang, unsplashFilter).
            j(h9.a_2.b()).e(s8.a_2.a());

          return g_2.l(
          pexelsImageObservable, unsplashImageObservable,
          SearchEntity::new);
      // Pexels images with Pexels videos
      case 2:
      case 3:
        g_2 pexelsImage = buildPexelsRetrofit().b(PexelsService.class).
            searchImages(query, WallpaperBroadcast.quality, page, locale).
            j(h9.a_2.b()).e(s8.a_2.a());

        // A second Pexels client is built here; it shares the same key and cache as the first.
        g_2 pexelsVideo = buildPexelsRetrofit().b(PexelsService.class).
            searchVideos(query, WallpaperBroadcast.quality, page, locale).
            j(h9.a_2.b()).e(s8.a_2.a());

        return g_2.l(
            pexelsImage, pexelsVideo,
            SearchEntity::new
        );
      // Pixabay videos with Unsplash photos
      case 4:
      case 5:
         g_2 pixabayVideo = buildPixabayRetrofit().b(PixabayService.class).
            searchVideos(pixabayKey, query, WallpaperBroadcast.quality, page, lang,true).
            j(h9.a_2.b()).e(s8.a_2.a());

        g_2 unsplashImage = buildUnsplashRetrofit().b(UnsplashService.class).
            searchPhotos(query, WallpaperBroadcast.quality, page, lang, unsplashFilter).
            j(h9.a_2.b()).e(s8.a_2.a());

            return g_2.l(
            pixabayVideo, unsplashImage,
            SearchEntity::new
          );
    }
    return null;
  }
}
