// Stand-in for the Mobile Ads SDK's initialization status (play-services-ads, not served here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
