// Stand-in for Google Mobile Ads' banner AdView (not served here): a load shows a plain label of
// the banner's size and reports to the listener; no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.internal.ads.AdDispatch;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // An unset size or unit id isn't checked here, unlike the real AdView, which throws.
        AdDispatch.post(() -> {
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setText("Ad " + adUnitId);
            float density = getResources().getDisplayMetrics().density;
            addView(label, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
            if (listener != null) {
                listener.onAdLoaded();
                listener.onAdImpression();
            }
        });
    }
}
