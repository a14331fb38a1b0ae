/*
 * Maps each sku to its Purchase. Only code in this package can construct or fill it, a second
 * purchase with the same sku replaces the first, and getPurchase gives null for an sku not owned.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the account owns, by sku.
 */
public class Inventory {

    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
