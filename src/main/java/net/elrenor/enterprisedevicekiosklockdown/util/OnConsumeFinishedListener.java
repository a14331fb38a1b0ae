/*
 * Callback receiving a consumed purchase and its result, purchase first.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
}
