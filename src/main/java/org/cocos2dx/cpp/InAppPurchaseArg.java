/*
 * Bundles a store product id with the game's own transaction id for one purchase.
 */
package org.cocos2dx.cpp;

/**
 * A purchase request: the store product and the game's transaction id.
 */
public class InAppPurchaseArg {
    InAppPurchaseArg() {
    }

    public String productId;
    public String paymentTransactionIdentifier;
}
