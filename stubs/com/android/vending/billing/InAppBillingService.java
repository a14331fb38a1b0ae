/*
 * Stand-in for Google Play's in-app billing service (not Google's code), which the app's own
 * IabHelper talks to. Setup succeeds, the inventory holds no purchase and a purchase flow ends
 * unpaid (user cancelled). Only a test's own call to setPurchase puts a purchase in it.
 */
package com.android.vending.billing;

import java.util.LinkedHashMap;
import java.util.Map;

public final class InAppBillingService {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static boolean billingAvailable = true;
    private static final Map<String, String> ownedOrders = new LinkedHashMap<String, String>();

    private InAppBillingService() {
    }

    /** For tests only: the account owns sku, bought under orderId. */
    public static synchronized void setPurchase(String sku, String orderId) {
        ownedOrders.put(sku, orderId);
    }

    /** For tests only: a device without Google Play (false) or with it (true). */
    public static synchronized void setBillingAvailable(boolean available) {
        billingAvailable = available;
    }

    /** For tests only: back to a device with Play and no purchase. */
    public static synchronized void reset() {
        billingAvailable = true;
        ownedOrders.clear();
    }

    public static synchronized int isBillingSupported(String packageName, String itemType) {
        return billingAvailable ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /** The owned skus with their order ids. */
    public static synchronized Map<String, String> getPurchases(String packageName, String itemType) {
        return new LinkedHashMap<String, String>(ownedOrders);
    }

    /** The buy screen: paid only when the account already owns the sku, else cancelled. */
    public static synchronized int buy(String packageName, String sku, String itemType) {
        return ownedOrders.containsKey(sku) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_USER_CANCELED;
    }

    public static synchronized int consumePurchase(String packageName, String sku) {
        return ownedOrders.remove(sku) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
