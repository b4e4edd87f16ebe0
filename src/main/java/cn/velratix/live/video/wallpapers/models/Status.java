/*
 * Holds plain public fields with defaults (showAd true, Tab0 -1, cost_coins 5, version 29,
 * limitList 2000) and three string lists that start empty; it has no behaviour of its own.
 */
package cn.velratix.live.video.wallpapers.models;

import java.util.ArrayList;
import java.util.List;

public class Status {
    public boolean showAd = true;
    public int Tab0 = -1;
    public int cost_coins = 5;
    public int version = 29;
    public int limitList = 2000;
    public List<String> unsplash = new ArrayList<>();
    public List<String> pexels = new ArrayList<>();
    public List<String> pixabay = new ArrayList<>();
}
