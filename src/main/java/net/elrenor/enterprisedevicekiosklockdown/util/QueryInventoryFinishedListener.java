/*
 * Callback receiving a query's result and the resulting Inventory.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
