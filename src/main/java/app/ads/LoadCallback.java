package app.ads;

import androidx.annotation.RecentlyNonNull;

/**
 * Exactly one of the two methods is expected per load request.
 */
public abstract class LoadCallback {

    /**
     * Called when the Rewarded Ad loads successfully.
     *
     * @param rewardedAdLoader The {@link RewardedAdLoader} that has been loaded.
     */
   public abstract void onLoaded(@RecentlyNonNull final RewardedAdLoader rewardedAdLoader);

    /**
     * Called when the Rewarded Ad fails to load.
     */
    public abstract void onFailure(@RecentlyNonNull final String error);
}
