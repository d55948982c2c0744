// Stand-in for the game's native library: a Robolectric shadow of JniHelper's native callbacks
// that records each call, with its arguments, in the order the game would receive them.
package com.raldatra.jnihelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(JniHelper.class)
public class ShadowJniHelper {
    public static final List<List<Object>> calls = new ArrayList<>();

    private static void record(Object... nameAndArgs) {
        calls.add(Arrays.asList(nameAndArgs));
    }

    @Implementation
    protected static void nativePurchaseFinishedResponse(int responseCode, String paymentTransactionIdentifier) {
        record("nativePurchaseFinishedResponse", responseCode, paymentTransactionIdentifier);
    }

    @Implementation
    protected static void nativeConsumeFinishedResponse(int responseCode, String purchaseResult, String paymentTransactionIdentifier, String receipt, String signature) {
        record("nativeConsumeFinishedResponse", responseCode, purchaseResult, paymentTransactionIdentifier, receipt, signature);
    }

    @Implementation
    protected static void nativeShowAdsResult(int k) {
        record("nativeShowAdsResult", k);
    }

    @Implementation
    protected static void nativeSaveDataOk() {
        record("nativeSaveDataOk");
    }

    @Implementation
    protected static void nativeLoadDataResult(byte[] data) {
        record("nativeLoadDataResult", data);
    }

    @Implementation
    protected static void nativeStoreDataError(int err) {
        record("nativeStoreDataError", err);
    }

    @Implementation
    protected static void nativeActionFailResult(int responseCode) {
        record("nativeActionFailResult", responseCode);
    }

    @Implementation
    protected static void nativeOnDestroy() {
        record("nativeOnDestroy");
    }
}
