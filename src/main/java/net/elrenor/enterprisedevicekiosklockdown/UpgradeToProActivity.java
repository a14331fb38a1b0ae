/*
 * Shows the pro-upgrade purchase screen on top of IabActivity's billing support. onCreate builds
 * the themed layout, puts the product and order views in static fields, and reads the device's MAC
 * id into macId. It wires the button to start a purchase of the upgrade product, then calls
 * setupBilling. disposeHelper replaces this screen with RedirectionActivity.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.IabHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * The Google Play purchase screen of the pro upgrade. IabActivity fills its views: the product,
 * and after a purchase the order id, the order date and the upgrade status.
 */
public class UpgradeToProActivity extends IabActivity {

    /**
     * Static and reassigned in each onCreate, so they refer to the views of the most recently
     * created instance.
     */
    public static TextView skuNameView, skuDescriptionView, orderIdView, orderDateView, upgradeStatusView;
    public static View orderIdLayout, orderDateLayout, upgradeStatusLayout, upgradeButton;
    public static String macId = "";
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_upgrade_to_pro);
        setTitle(R.string.title_activity_upgrade_to_pro);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);

        skuNameView = findViewById(R.id.txtSkuName);
        skuDescriptionView = findViewById(R.id.txtSkuDescription);
        orderIdLayout = findViewById(R.id.linearOrderId);
        orderDateLayout = findViewById(R.id.linearOrderDate);
        upgradeStatusLayout = findViewById(R.id.linearUpgradeStatus);
        orderIdView = findViewById(R.id.txtOrderId);
        orderDateView = findViewById(R.id.txtOrderDate);
        upgradeStatusView = findViewById(R.id.txtUpgradeStatus);
        upgradeButton = findViewById(R.id.btnUpgrade);
        macId = KioskUtil.getDeviceDetails(getApplicationContext()).getMacId();

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is passed as the host of the purchase flow, together with the
                // product id as written.
                launchPurchase(UpgradeToProActivity.this, "upggrade_to_pro");
            }
        });

        setupBilling(true, true);
    }

    /** Billing cannot be used on this device: the support page says Google Play was not found. */
    @Override
    void disposeHelper(IabHelper helper) {
        // Skipped when the screen is already finishing, so the redirect is not started a second
        // time.
        if (!isFinishing()) {
            Intent intent = new Intent(this, RedirectionActivity.class);
            intent.putExtra("", 1);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow acts as back; every item is reported as handled, since true is
        // returned for all.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
