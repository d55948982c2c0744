// Stand-in for Google Play Billing (com.android.billingclient, not served here): a billing service
// is not rebuilt. It connects at once, answers each asked SKU, and answers every purchase unpaid
// (USER_CANCELED) unless a test's own call to setNextPurchasePaid makes the next one paid. A paid
// purchase is owned until it is consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static boolean nextPurchasePaid = false;
    private static int purchaseCount = 0;

    private final PurchasesUpdatedListener listener;
    private final Set<String> ownedTokens = new HashSet<>();
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase is paid instead of cancelled. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A builder with no listener still builds here, unlike Play Billing, whose build throws an
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every asked SKU gets details here, even one the app never set up, unlike Play Billing, which
     * leaves such SKUs out.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /**
     * The purchases listener is called before this method returns, unlike Play Billing, where it
     * comes later, once the user leaves the purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextPurchasePaid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            return new BillingResult(BillingResponseCode.OK);
        }
        nextPurchasePaid = false;
        purchaseCount++;
        String token = "purchase-token-" + purchaseCount;
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", "order-" + purchaseCount)
                    .put("productId", params.getSkuDetails().getSku())
                    .put("purchaseToken", token)
                    .put("purchaseState", 0)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ownedTokens.add(token);
        List<Purchase> purchases = new ArrayList<>();
        // The stand-in cannot sign with the store's key, so the signature is empty.
        purchases.add(new Purchase(json, ""));
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        int code = ownedTokens.remove(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        responseListener.onConsumeResponse(new BillingResult(code), token);
    }
}
