// Stand-in for the Mobile Ads SDK's rewarded-ad load callback (play-services-ads, not served here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
