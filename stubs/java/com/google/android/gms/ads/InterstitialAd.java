// Stand-in for the Mobile Ads SDK's interstitial ad (play-services-ads, not served here): it loads
// at once with no network; show() starts the full-screen ad activity for its ad unit, which closes
// at once. An ad is shown once and must be loaded again.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;

public class InterstitialAd {
    public static final String ACTION_SHOW_AD = "com.google.android.gms.ads.SHOW_AD";
    public static final String EXTRA_AD_UNIT_ID = "adUnitId";

    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * Setting the ID twice is allowed here, unlike the Mobile Ads SDK, which throws
     * IllegalStateException.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        context.startActivity(new Intent(ACTION_SHOW_AD).putExtra(EXTRA_AD_UNIT_ID, adUnitId));
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
