// Stand-in for Google Mobile Ads' RewardItem (not served here); the app sets the reward itself.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here; the real RewardItem gives an amount and type.
 */
public class RewardItem {
}
