/*
 * Wraps InAppBillingService calls for this app's package and reports each outcome as an IabResult
 * through a listener run on the main looper. startSetup checks billing support synchronously and
 * sets setupDone before returning, so any call made after it returns sees the result. The
 * inventory query and the purchase flow post their whole work, including the billing calls, to the
 * main thread. Each checks setupDone only when its task runs. Owned items come back as an
 * Inventory of Purchase objects keyed by sku.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.util.List;
import java.util.Map;

/**
 * Talks to Google Play's in-app billing service: setup, the owned purchases, the purchase flow and
 * consumption. Every answer reaches its listener on the main thread.
 */
public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = InAppBillingService.BILLING_RESPONSE_RESULT_OK;
    /**
     * The result code listeners get when a query or purchase runs before startSetup has found
     * billing supported.
     */
    private static final int IABHELPER_NOT_SET_UP = -1008;

    String logTag = "IabHelper";
    boolean debugLog = false;
    boolean setupDone = false;
    Context context;
    /**
     * Bound to the main looper, so every listener callback runs on the main thread even when the
     * method was called from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        logTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The support check runs on the caller's thread; only the listener call is posted. A
        // response equal to BILLING_RESPONSE_RESULT_OK gives setupDone true and "Setup
        // successful."; any other code gives false and the unavailable message.
        final int response = InAppBillingService.isBillingSupported(context.getPackageName(), "inapp");
        setupDone = response == BILLING_RESPONSE_RESULT_OK;
        logDebug("Billing supported: " + setupDone);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(response,
                        setupDone ? "Setup successful." : "Billing service unavailable on device."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // These overloads fill in querySkuDetails true and moreSkus null, then defer to the full
        // method.
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // setupDone is read when the posted task runs, not when queryInventoryAsync was
                // called.
                if (!setupDone) {
                    listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
                    return;
                }
                Inventory inventory = new Inventory();
                Map<String, String> owned = InAppBillingService.getPurchases(context.getPackageName(), "inapp");
                // Each owned "inapp" entry becomes a Purchase keyed by its map key, so a listener
                // finds it with Inventory.getPurchase(sku).
                for (Map.Entry<String, String> entry : owned.entrySet()) {
                    inventory.addPurchase(new Purchase("inapp", entry.getKey(), entry.getValue(), ""));
                }
                logDebug("Owned items: " + owned.size());
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, final String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!setupDone) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
                    return;
                }
                int response = InAppBillingService.buy(context.getPackageName(), sku, itemType);
                // For any response other than OK the listener gets the raw response code in the
                // IabResult and a null purchase.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    logDebug("Purchase not completed: " + response);
                    listener.onIabPurchaseFinished(new IabResult(response, "User canceled."), null);
                    return;
                }
                // After a successful buy, the owned items of itemType are read again and the value
                // stored for this sku goes into the new Purchase; if the sku is absent from that
                // map the value is null.
                String orderId = InAppBillingService.getPurchases(context.getPackageName(), itemType).get(sku);
                listener.onIabPurchaseFinished(new IabResult(response, "Success"),
                        new Purchase(itemType, sku, orderId, extraData));
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The response code is passed through unchanged; IabResult.isSuccess counts only
                // BILLING_RESPONSE_RESULT_OK as success.
                int response = InAppBillingService.consumePurchase(context.getPackageName(), purchase.getSku());
                logDebug("Consumed " + purchase.getSku() + ": " + response);
                listener.onConsumeFinished(purchase, new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku()));
            }
        });
    }

    public void endAsyncOperation() {
    }

    void logDebug(String msg) {
        // Logs only after enableDebugLogging(true, tag), under the tag given there.
        if (debugLog) {
            Log.d(logTag, msg);
        }
    }
}
