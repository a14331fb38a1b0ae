/*
 * Runs the in-app billing flow for subclasses. setupBilling creates an IabHelper and stores it in
 * billingHelper before starting setup; on success it queries inventory. launchPurchaseFlow starts
 * a purchase with request code 10001, and that result comes back through onActivityResult into the
 * helper. Purchase, inventory and consume results arrive in three listener fields; all of them
 * read billingHelper and stop early when it is null. A finished consumption writes the order id,
 * date and upgrade status both to preferences and to static views of UpgradeToProActivity, while
 * several hook methods here are empty.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.AppSettings;
import net.elrenor.enterprisedevicekiosklockdown.util.IabHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.IabResult;
import net.elrenor.enterprisedevicekiosklockdown.util.Inventory;
import net.elrenor.enterprisedevicekiosklockdown.util.OnConsumeFinishedListener;
import net.elrenor.enterprisedevicekiosklockdown.util.OnIabPurchaseFinishedListener;
import net.elrenor.enterprisedevicekiosklockdown.util.OnIabSetupFinishedListener;
import net.elrenor.enterprisedevicekiosklockdown.util.Purchase;
import net.elrenor.enterprisedevicekiosklockdown.util.QueryInventoryFinishedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// Generic 'In App Billing' activity
@TargetApi(9)
public abstract class IabActivity extends AppCompatActivity {
    /**
     * Read by showAlert; onCreate resets it to false.
     */
    boolean destroyed = false;
    protected boolean hasInfiniteGas = false;
    protected boolean isPremium = false;
    /**
     * Set through setupBilling; decides whether setup failures are reported to the user.
     */
    boolean showErrors;
    final String tag = "In App Purchase";
    /**
     * Static, so the last consumed order id is shared by all instances; the consume listener
     * assigns it.
     */
    public static String orderId;
    IabHelper billingHelper;
    AppSettings settings;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 10001, the one launchPurchaseFlow passes, goes to the helper. If the helper
        // does not handle the result, or for any other code, super gets it. With a null helper a
        // 10001 result is dropped. An IllegalStateException is swallowed and the helper's async
        // operation is ended.
        switch(requestCode) {
            case 10001:
                 Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
                if (billingHelper != null) {
                    try {
                        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                            super.onActivityResult(requestCode, resultCode, data);
                        }
                    } catch (IllegalStateException e) {
                        billingHelper.endAsyncOperation();
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);


        }

    }


    @TargetApi(9)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        destroyed = false;
        // On API levels above 9, this installs a thread policy that permits everything, so
        // StrictMode flags nothing on this thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


    }

    public void setShowErrors(boolean show) {
        this.showErrors = show;
    }


    /**
     * When queryUpgrade is true, the sku "upggrade_to_pro" is added to the inventory query; when
     * it is false, skus stays null and is passed as null.
     */
    protected void setupBilling(final boolean queryUpgrade, boolean showErrors) {
        setShowErrors(showErrors);

        try {
            settings = new AppSettings(  getApplicationContext() );
            final String base64EncodedPublicKey = AppConstants.publicKey;

            Log.d(tag, "Creating IAB helper.");
            final IabHelper helper = new IabHelper(this, base64EncodedPublicKey);
            // The helper is stored before startSetup so that the setup callback, which reads
            // billingHelper, finds it.
            setBillingHelper(helper);

            helper.enableDebugLogging(true, tag);

            Log.d(tag, "Starting setup.");
            helper.startSetup(new OnIabSetupFinishedListener() {


                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d(tag, "Setup finished.");

                    if (!result.isSuccess()) {
                        // A setup failure is shown only when showErrors is set; disposeHelper does
                        // nothing in this class.
                        if (IabActivity.this.showErrors) {
                            reportError("Problem setting up in-app billing: " + result);
                        }
                        disposeHelper(getBillingHelper());
                            billingHelper.queryInventoryAsync(queryInventoryListener);
                        return;
                    }

                    if (billingHelper == null) return;

                    Log.d(tag, "Setup successful. Querying inventory.");
                    ArrayList<String> skus = null;
                    if (queryUpgrade) {
                        skus = new ArrayList<String>();
                        skus.add("upggrade_to_pro");
                    }
                    billingHelper.queryInventoryAsync(true, skus, queryInventoryListener);
                }
            });
        } catch (Throwable t) {
            reportError("Exception while setting up in-app billing: " + t.toString());
            IabHelper helper = getBillingHelper();
            if (helper != null) {
                disposeHelper(helper);
            }
            if (this.showErrors) {
                showResourceMessage( R.string.iab_setup_failed );
            }
        }
    }

    protected void launchPurchase(Activity context, String sku) {
        launchPurchaseFlow(context, sku, "inapp" );
    }

    protected void launchPurchaseFlow(Activity context, String sku, String purchaseType) {
        IabHelper helper = getBillingHelper();
        if (helper != null) {
            try {
                // Request code 10001 must match the case in onActivityResult, or the result never
                // reaches the helper. The payload is empty, and verifyPurchase does not compare
                // it.
                helper.launchPurchaseFlow(context, sku, purchaseType, 10001,
                        purchaseFinishedListener, "" );
            }
            catch(IllegalStateException e) {
                // On IllegalStateException the user sees a retry toast and the helper's async
                // operation is ended.
                Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                helper.endAsyncOperation();
            }
        }
    }


    OnIabPurchaseFinishedListener purchaseFinishedListener = new OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(tag, "mPurchaseFinishedListener >> call back");
            Log.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);

            if (billingHelper == null) {
                return;
            }

            // Error code 101 marks a failed billing result and 102 a failed verification; both go
            // to onPurchaseFailed, which is empty here.
            if (result.isFailure()) {
                reportError("Purchase did not go through. " + result);
                onPurchaseFailed(billingHelper, 101);
                return;
            }

            if (!verifyPurchase(purchase)) {
                reportError("Purchase did not go through. User verification failed.");
                onPurchaseFailed(billingHelper, 102);
                return;
            }



            // Only the upgrade sku starts a consume. The inventory query below runs after every
            // successful purchase, whether or not a consume was started.
            if (purchase.getSku().equals("upggrade_to_pro") ) {
                Log.d(tag, "Purchase is regular Upgrade finished. Consuming it ...");
                IabHelper helper = billingHelper;
                helper.consumeAsync(purchase, consumeFinishedListener);
            }



            IabHelper helper = billingHelper;
            helper.queryInventoryAsync(false, queryInventoryListener);

        }
    };



    QueryInventoryFinishedListener queryInventoryListener = new QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(tag, "Query inventory finished.");

            if (billingHelper == null) return;


            // When the query fails, an error is reported and the helper is handed to
            // disposeHelper; onInventoryQueried is skipped.
            if (result.isFailure()) {
                reportError("Failed to query inventory: " + result);
                disposeHelper(billingHelper);
                return;
            }

            Log.d(tag, "Query inventory was successful.");

            onInventoryQueried(billingHelper, result, inventory);
        }
    };

    void onInventoryQueried(IabHelper helper, IabResult result, Inventory inventory) {
        // Do we have the premium upgrade?


        Purchase premiumPurchase = inventory.getPurchase("upggrade_to_pro");
        // Because verifyPurchase returns true for any purchase, isPremium is true exactly when the
        // inventory lists the upgrade purchase; hasInfiniteGas below works the same way for
        // "infinite_buy1".
        isPremium = (premiumPurchase != null && verifyPurchase(premiumPurchase));
        Log.d(tag, "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));

        // Do we have the infinite gas plan?
        Purchase infiniteGasPurchase = inventory.getPurchase("infinite_buy1");
        hasInfiniteGas = (infiniteGasPurchase != null && verifyPurchase(infiniteGasPurchase));
        Log.d(tag, "User " + (hasInfiniteGas ? "HAS" : "DOES NOT HAVE") + " infinite gas subscription.");


        // If the upgrade is owned, consume it right away
        Purchase gas = inventory.getPurchase("upggrade_to_pro");


        // The same upgrade purchase is fetched again. If it is owned it is consumed, so the result
        // then arrives in consumeFinishedListener and the UI is updated there instead.
        if (gas != null && verifyPurchase(gas)) {
            Log.d(tag, "We have gas. Consuming it.");

            billingHelper.consumeAsync(gas, consumeFinishedListener);

        }else {
            Log.d(tag, "IabActivity.onIabSetupSucceeded completed. Subclass should update UI.");
            // This runs only when the stored "count" equals "0", ignoring case. With no stored
            // value the default "1" skips it. It writes into static views of UpgradeToProActivity,
            // which must already be assigned.
            if (AppConstants.getPreference(getApplicationContext(), "count", "1").toString().equalsIgnoreCase("0")) {
                Log.d("name", AppConstants.getPreference(getApplicationContext(), "sku", "").toString()+"count");
                UpgradeToProActivity.skuNameView.setText(AppConstants.getPreference(getApplicationContext(), "sku", "").toString());
                UpgradeToProActivity.skuDescriptionView.setText(AppConstants.getPreference(getApplicationContext(), "sku_desc", "").toString());
                AppConstants.setPreference(getApplicationContext(), "count", "0");

            }


        }
    }

    public String getCurrentDate() {
        // Formats the current moment as a two-digit day, two-digit month and four-digit year
        // joined by slashes, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date now = new Date();
        String strDate = sdf.format(now);
        return strDate;
    }


    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyPurchase(Purchase purchase) {
        // The payload is read and discarded; the method returns true for every purchase, so every
        // check that goes through it passes.
        purchase.getDeveloperPayload();
        return true;
    }


    void onBillingReset(IabHelper helper) {
        // do nothing
    }

    void onPurchaseFailed(IabHelper helper, int errorCode) {
        // do nothing
    }

    void onPurchaseConsumed(IabHelper helper, Purchase purchase, IabResult result) {
        // do nothing
    }

    protected IabHelper getBillingHelper() {
        return billingHelper;
    }

    public void showResourceMessage(int resId) {
        getResources().getString(resId);
    }


    void disposeHelper(IabHelper helper) {
        // do nothing
    }

    /**
     * Logs at error level first, then passes the message, prefixed with "Error: ", to showAlert.
     */
    protected void reportError(String message) {
        Log.e( tag, "**** In-App Billing Error: " + message);
        showAlert("Error: " + message);
    }

    protected void showAlert( String message ) {
        // After destroy, the message is only logged.
        if (destroyed) {
            Log.d(tag, "NOTE: IabActivity.alert called after onDestroy. Message: " + message);
            return;
        }


    }

    protected void setBillingHelper(IabHelper helper) {
        this.billingHelper = helper;
    }

    OnConsumeFinishedListener consumeFinishedListener = new OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
              // The order-id row is shown only for a non-empty id, and upgrade_status becomes "1"
              // for a non-empty id, otherwise "0". The date row, the upgraded status and the
              // hidden button are set in every case. All of these writes happen before the
              // null-helper and result checks, so they also run when consumption fails.
              orderId = purchase.getOrderId();
if (!orderId.equalsIgnoreCase("")) {

    UpgradeToProActivity.orderIdLayout.setVisibility(View.VISIBLE);
    UpgradeToProActivity.orderIdView.setText(orderId);
}
            String strDate = getCurrentDate();
            Log.d("DATE", strDate + "Date");
            AppConstants.setPreference(getApplicationContext(), "order_date", strDate);
            UpgradeToProActivity.orderDateLayout.setVisibility(View.VISIBLE);
            UpgradeToProActivity.orderDateView.setText(strDate);
            AppConstants.setPreference(getApplicationContext(), "order_id", purchase.getOrderId());
            AppConstants.setPreference(getApplicationContext(), "order_date", strDate);
            UpgradeToProActivity.upgradeStatusLayout.setVisibility(View.VISIBLE);
            UpgradeToProActivity.upgradeStatusView.setText(R.string.pref_upgraded_to_pro);
            UpgradeToProActivity.upgradeButton.setVisibility(View.INVISIBLE);
            if (!orderId.equalsIgnoreCase("")) {
                AppConstants.setPreference(getApplicationContext(), "upgrade_status", "1");
            } else {
                AppConstants.setPreference(getApplicationContext(), "upgrade_status", "0");
            }
            Log.d("Order Idd",orderId+"Order ID");
            Log.d(tag, "Consumption finished. Purchase: " + purchase + "Order id\t:"+ orderId + "--mac id" + UpgradeToProActivity.macId + ", result: " + result);
            Log.d("order Id",orderId+"Oreder Id");
            // Only one sku is consumed, so the consumed sku is not checked.
            if (billingHelper == null) return;

            if (result.isSuccess()) {
                Log.d("result ","Success");

                // onPurchaseConsumed runs while holding the helper's monitor, so it is serialized
                // with any other code that synchronizes on the same helper.
                synchronized(billingHelper) {
                    onPurchaseConsumed(billingHelper, purchase, result);
                }
            }
            else {
                // On a failed consume the error is reported and onBillingReset runs; it is empty
                // in this class.
                reportError("Did not handle purchase: " + purchase + " result: " + result);
                onBillingReset(billingHelper);

            }

                Log.d(tag, "End IAB consumption flow.");
            }

        };
}
