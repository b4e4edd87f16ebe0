package android.app.wallpaper;

/**
 * An API 36 class that Robolectric 4.18.1's WallpaperManager shadow names in its methods; SDK 35's
 * android-all lacks it, so without this empty copy WallpaperManager cannot load in tests.
 */
public final class WallpaperDescription {
}
