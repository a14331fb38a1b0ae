/*
 * Callback receiving only an IabResult when setup has finished.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
