/*
 * Sets up process-wide state on application start and exposes it through public static fields that
 * other components read and overwrite. Every process gets the instance, context, preferences,
 * display metrics and analytics. Only the main process goes on to build the device id, restore the
 * wallpaper settings and configure Firestore. The subscribe methods attach Firestore listeners
 * that replace the shared status and user objects whenever their documents change. The video proxy
 * cache is built lazily on first request.
 */
package cn.velratix.live.video.wallpapers;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import storage.Prefs;

import cn.velratix.live.video.wallpapers.models.Status;
import cn.velratix.live.video.wallpapers.models.User;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;
import cn.velratix.live.video.wallpapers.models.WallpaperBean;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import live.wallpaper.video.VideoWallpaperEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.android.gms.ads.initialization.InitializationStatus;

import app.wallpaper.AdUtils;
import app.wallpaper.AnalyticsEvents;
import app.wallpaper.WallpaperJson;

import sdk.SdkInitializer;

import com.danikula.videocache.HttpProxyCacheServer;

public class MyApplication extends Application {
    public static Prefs cache;
    /**
     * Weak reference whose referent is also held strongly by the instance field firestore, so
     * get() keeps returning it while the application lives; it stays null in non-main processes,
     * which return before it is assigned.
     */
    public static WeakReference<FirebaseFirestore> firestoreRef;
    public static Context appContext;
    public static DisplayMetrics displayMetrics;
    public static int versionCode, adSlot, firstSearchType;
    public static List<VideoAndImage> homeVideos, homeImages;
    /**
     * Created eagerly so callers can read them before any data loads; WallpaperWork may replace
     * favoriteList with a list parsed from preferences.
     */
    public static List<VideoAndImage> videoList = new ArrayList<>(), favoriteList = new ArrayList<>();
    public static List<String> imageUrls = new ArrayList<>();
    public static VideoWallpaperEngine wallpaperEngine;
    public static String androidId;
    public static Status status;
    public static User user;
    public static WallpaperBean wallpaperBean;
    public static FirebaseAnalytics analytics;

    /**
     * Assigned first thing in onCreate; getInstance returns null before then.
     */
    private static MyApplication instance;
    private FirebaseFirestore firestore;
    private static HttpProxyCacheServer proxyServer;

    public static MyApplication getInstance() {
        return instance;
    }
    /**
     * Walks the running processes for a matching pid; returns null when the list is unavailable or
     * nothing matches, and onCreate treats null as the main process.
     */
    private String getProcessName(int pid) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (null == runningAppProcesses) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Builds the proxy server on the first call and reuses it afterwards; relies on onCreate
     * having set the instance.
     */
    public static HttpProxyCacheServer getProxy() {
        if (proxyServer == null) {
            proxyServer = getInstance().createProxy();
        }
        return proxyServer;
    }

    /**
     * Needs onCreate to have finished main-process setup, because firestoreRef is only assigned
     * there.
     */
    public static void subscribeStatus() {
        firestoreRef.get().collection("Status").document("update").addSnapshotListener((snapshot, error) -> onStatusSnapshot(snapshot, error));
    }
    /**
     * The user document is keyed by the derived device id, so this must run after onCreate has set
     * androidId.
     */
    public static void subscribeUser() {
        firestoreRef.get().collection("users").document(androidId).addSnapshotListener((snapshot, error) -> onUserSnapshot(snapshot, error));
    }

    /**
     * Appends to the static list without clearing it, so a second call would add each entry again;
     * onCreate calls it once at the end.
     */
    private void addImageUrls() {
        imageUrls.add("1.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("2.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("3.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("4.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("5.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("6.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("7.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("8.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("9.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("10.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("11.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("12.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("13.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("14.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("15.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("16.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("17.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("18.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("19.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("21.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("22.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("23.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("24.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("25.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("26.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("27.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("28.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        imageUrls.add("29.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
    }

    /**
     * Errors, missing documents and failed conversions are ignored, so the previous status object
     * stays in place.
     */
    private static void onStatusSnapshot(com.google.firebase.firestore.DocumentSnapshot snapshot, FirebaseFirestoreException error) {
        if (error != null) {
            return;
        }
        if (snapshot != null && snapshot.exists()) {
            Status newStatus = snapshot.toObject(Status.class);
            if (newStatus != null) {
                status = newStatus;
            }
        }
    }
    /**
     * On a successful read the coin count from the server overwrites the 0 that onCreate writes to
     * preferences, and the user is logged to analytics.
     */
    private static void onUserSnapshot(com.google.firebase.firestore.DocumentSnapshot snapshot, FirebaseFirestoreException error) {
        if (error != null) {
            return;
        }
        if (snapshot != null && snapshot.exists()) {
            User newUser = snapshot.toObject(User.class);
            if (newUser != null) {
                user = newUser;
                cache.put("coins", user.coins);
                AnalyticsEvents.logUser(androidId);
            }
        }
    }
    public static void onAdEvent(InitializationStatus event) {
        // No-op.
    }

    public static void setWallpaperEngine(VideoWallpaperEngine wallpaperEngine) {
        MyApplication.wallpaperEngine = wallpaperEngine;
    }

    /**
     * Caps the on-disk video cache at 1024 × 1024 × 1024 bytes, which is 1 GiB.
     */
    private HttpProxyCacheServer createProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024L * 1024 * 1024)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so getInstance and getProxy work for any code that runs later
        // during start-up.
        instance = this;
        appContext = getApplicationContext();
        cache = new Prefs(this);
        displayMetrics = getResources().getDisplayMetrics();
        analytics = FirebaseAnalytics.getInstance(this);
        // Everything above runs in every process; everything below runs only in the app's own
        // package process, or when the name cannot be found.
        String processName = getProcessName(android.os.Process.myPid());
        if (processName != null && !getPackageName().equals(processName)) {
            return;
        }
        status = new Status();
        user = new User();
        // Coins restart at 0 on each launch until onUserSnapshot supplies the stored value.
        cache.put("coins", 0);
        versionCode = AdUtils.getVersionCode(this);
        // Restores the saved wallpaper settings from their JSON form, or starts from a default
        // bean when none were saved.
        String wallpaper = cache.getString("wallpaper_bean", null);
        if (wallpaper != null) {
            wallpaperBean = WallpaperJson.parseWallpaper(wallpaper);
        } else {
            wallpaperBean = new WallpaperBean();
        }
        // Rearranges the 16-char Android ID into a UUID-like id, or falls back to a random UUID
        String deviceId = Settings.System.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The slices are 8, 4, 4, 4 and 12 characters long, giving 36 characters in UUID layout;
        // the slices overlap and reuse characters, so the result cannot be turned back into the
        // original id.
        if (deviceId != null && deviceId.length() == 16) {
            deviceId = deviceId.substring(3, 11)
                    + "-" + deviceId.substring(10, 14)
                    + "-" + deviceId.substring(0, 4)
                    + "-" + deviceId.substring(4, 8)
                    + "-" + deviceId.substring(4, 16);
        } else {
            deviceId = UUID.randomUUID().toString();
        }
        androidId = deviceId;
        analytics.setUserId(androidId);
        SdkInitializer.init(this);

        // firebase数据库
        firestore = FirebaseFirestore.getInstance();
        // A cache size of -1 is Firestore's unlimited setting, and offline persistence is turned
        // on.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setCacheSizeBytes(-1L)
                .setPersistenceEnabled(true)
                .build();
        firestore.setFirestoreSettings(settings);
        firestoreRef = new WeakReference<>(firestore);

        addImageUrls();
    }
}
