// Stand-in for the Mobile Ads SDK's initialization listener (play-services-ads, not served here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
