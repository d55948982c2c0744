// Stand-in for the Mobile Ads SDK's reward item (play-services-ads, not served here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
