/*
 * Picks one API key at random on each call, from the per-provider lists held in
 * MyApplication.status.
 */
package app.search;

import cn.velratix.live.video.wallpapers.MyApplication;

import java.util.List;
import java.util.Random;

public class ApiKeys {

    public static String randomPexelsKey() {
        List<String> pexels = MyApplication.status.pexels;
        return pexels.get(randomIndex(pexels.size()));
    }

    public static String randomPixabayKey() {
        List<String> pixabay = MyApplication.status.pixabay;
        return pixabay.get(randomIndex(pixabay.size()));
    }

    /**
     * Returns a value from 0 to max minus 1. A max of zero, which comes from an empty key list,
     * makes nextInt throw IllegalArgumentException.
     */
    public static int randomIndex(int max) {
        Random random = new Random();
        return random.nextInt(max);
    }

    public static String randomUnsplashKey() {
        List<String> unsplash = MyApplication.status.unsplash;
        return unsplash.get(randomIndex(unsplash.size()));
    }
}
