// Stand-in for Play Billing's consume request (com.android.billingclient, not served here).
package com.android.billingclient.api;

public class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** The stand-in store keeps no developer payload. */
        public Builder setDeveloperPayload(String developerPayload) {
            // The payload is dropped, unlike Play Billing, whose ConsumeParams keeps it for
            // getDeveloperPayload.
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
