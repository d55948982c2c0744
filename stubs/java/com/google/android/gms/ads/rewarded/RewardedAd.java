// Stand-in for the Mobile Ads SDK's rewarded ad (play-services-ads, not served here): it loads at
// once with no network; show() starts the full-screen ad activity for its ad unit, grants the ad
// unit's reward item and closes. An ad is shown once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class RewardedAd {
    /** The reward item that the stand-in ad units grant. */
    public static final int REWARD_AMOUNT = 10;
    public static final String REWARD_TYPE = "coins";
    static final int ERROR_CODE_AD_REUSED = 1;

    private final String adUnitId;
    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = true;
        callback.onRewardedAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(ERROR_CODE_AD_REUSED);
            return;
        }
        loaded = false;
        activity.startActivity(new Intent(InterstitialAd.ACTION_SHOW_AD).putExtra(InterstitialAd.EXTRA_AD_UNIT_ID, adUnitId));
        // Opened, reward and closed all arrive before show returns, unlike the Mobile Ads SDK,
        // which calls them as the user watches and leaves the ad.
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return REWARD_AMOUNT;
            }

            @Override
            public String getType() {
                return REWARD_TYPE;
            }
        });
        callback.onRewardedAdClosed();
    }
}
