/*
 * Plain record of one user's counters and timestamps; coins starts at 5, the other ints at 0, and
 * uid and both dates at null.
 */
package cn.velratix.live.video.wallpapers.models;

import java.util.Date;

public class User {

    public String uid;
    public int version;
    public Date createdAt;
    public Date updatedAt;
    public int coins = 5; // Initialize with 5 coins
    public int completePuzzle;
    public int download;
    public int clickAd;
    public int watchAd;
}
