/*
 * Drives the game's Java bridge under Robolectric against the stub billing and ad libraries, and
 * checks what it reports back to native code. Each test calls JniHelperInstance, then calls idle,
 * then reads the argument lists recorded for each native callback and the intents started on the
 * activity.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.Host.idle;
import static org.cocos2dx.cpp.Host.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.midalor.SoulWeaponMaster.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreAndAdsTest {
    /**
     * JUnit makes a new test object for each test, so each test gets its own launched activity.
     * Static state in the stubs, such as the next-purchase flag, still carries over from test to
     * test.
     */
    private final AppActivity activity = Host.launch().get();

    @Test
    public void storeInitConnectsAndUnpaidPurchaseIsReportedCancelled() {
        JniHelperInstance.initInAppStore();
        JniHelperInstance.requestPurchase("gem_100", "tx-1");
        idle();

        assertEquals(InAppManager2.ConnectStatusType.connected, InAppManager2.GetInstance()._connectStatus);
        // USER_CANCELED is what the stub billing client answers when no paid purchase was set up.
        // The expected list holds one call, whose arguments are that code and the transaction id.
        assertEquals(Arrays.asList(Arrays.asList((Object) BillingClient.BillingResponseCode.USER_CANCELED, "tx-1")),
                nativeCalls("nativePurchaseFinishedResponse"));
        assertEquals(0, nativeCalls("nativeConsumeFinishedResponse").size());
    }

    @Test
    public void paidPurchaseIsConsumedAndReported() throws Exception {
        JniHelperInstance.initInAppStore();
        // This is set just before the request. The stub clears it on that purchase, so later tests
        // see unpaid purchases again.
        BillingClient.setNextPurchasePaid(true);
        JniHelperInstance.requestPurchase("gem_100", "tx-1");
        idle();

        List<Object> consumed = nativeCalls("nativeConsumeFinishedResponse").get(0);
        assertEquals(Arrays.asList(0, "gem_100", "tx-1"), consumed.subList(0, 3));
        // The product is checked inside the purchase JSON rather than through the token, because
        // the token's number comes from a static counter that grows with every paid purchase in
        // the run.
        assertEquals("gem_100", new JSONObject((String) consumed.get(3)).getString("productId"));
        // This is empty because the stub purchase carries an empty signature.
        assertEquals("", consumed.get(4));
        assertEquals(0, nativeCalls("nativePurchaseFinishedResponse").size());
    }

    @Test
    public void rewardedAdGivesNothingBeforeInitThenItsReward() {
        JniHelperInstance.showAds(true);
        idle();
        // Before initAds, the only result is a single 0 argument, and no ad screen starts.
        assertEquals(Arrays.asList(Arrays.asList((Object) 0)), nativeCalls("nativeShowAdsResult"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        JniHelperInstance.showAds(true);
        idle();
        // The second call, still without initAds, is expected to report the stub's reward amount
        // as its only argument. It should also start the rewarded ad for the test reward unit.
        assertEquals(Arrays.asList((Object) RewardedAd.REWARD_AMOUNT), nativeCalls("nativeShowAdsResult").get(1));
        assertEquals(activity.getString(R.string.admob_reward_ad_id_test),
                shadowOf(activity).getNextStartedActivity().getStringExtra(InterstitialAd.EXTRA_AD_UNIT_ID));
    }

    @Test
    public void interstitialIsShownAndReloadedForTheNextDisplay() {
        // With initAds(false), the test expects the live interstitial unit id on both shown ads.
        JniHelperInstance.initAds(false);
        JniHelperInstance.displayInterstitialAds();
        JniHelperInstance.displayInterstitialAds();
        idle();

        String liveId = activity.getString(R.string.admob_interstitial_ad_id_live);
        // The stub unloads an interstitial when it shows it, so a second started intent proves the
        // ad was loaded again. getNextStartedActivity removes each intent it returns.
        for (int shown = 0; shown < 2; shown++) {
            Intent ad = shadowOf(activity).getNextStartedActivity();
            assertEquals(InterstitialAd.ACTION_SHOW_AD, ad.getAction());
            assertEquals(liveId, ad.getStringExtra(InterstitialAd.EXTRA_AD_UNIT_ID));
        }
        // No third intent means exactly two ads were shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
