/*
 * Callback receiving a purchase flow's result, then the purchase.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
