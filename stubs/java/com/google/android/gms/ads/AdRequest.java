// Stand-in for the Mobile Ads SDK's ad request (play-services-ads, not served here): it carries
// nothing, since the stand-in ads need no targeting.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
