/*
 * Shows four contact fields taken from the launching Intent's extras and an input for the
 * subscription code. The activate button hands the trimmed code to ActivateAppActivity in the
 * extra "SubscriptionActivation" and finishes this screen, so pressing back there does not return
 * here. The theme is set from KioskUtil.THEME_RES before the layout is inflated. The bar colours
 * are applied once the action bar has been fetched.
 */
package net.elrenor.enterprisedevicekiosklockdown.iaps;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.elrenor.enterprisedevicekiosklockdown.ActivateAppActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * The subscription screen: the contact details sent with the upgrade request and the
 * subscription's activation code, which ActivateAppActivity activates.
 */
public class ManageSubscriptionActivity extends AppCompatActivity {

    TextView personNameText, organizationText, emailText, contactNoText;
    EditText subscriptionCodeInput;
    Button activateButton;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the layout inflates with the chosen theme.
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_manage_subscription);
        setTitle(R.string.title_activity_manage_subscription);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        new ThemeHelper(this);
        // Uses the action bar fetched above; if there is none, only the status bar is coloured.
        ThemeHelper.applyTheme(getWindow(), actionBar);

        personNameText = findViewById(R.id.txtPersonName);
        organizationText = findViewById(R.id.txtOrganizationName);
        emailText = findViewById(R.id.txtEmailAddress);
        contactNoText = findViewById(R.id.txtContactNo);
        subscriptionCodeInput = findViewById(R.id.edtTxtSubscriptionCode);
        activateButton = findViewById(R.id.btnActivateSubscription);

        Intent intent = getIntent();
        // These keys must match the extras the launching screen puts on the Intent.
        personNameText.setText(intent.getStringExtra("personName"));
        organizationText.setText(intent.getStringExtra("organizationName"));
        emailText.setText(intent.getStringExtra("emailAddress"));
        contactNoText.setText(intent.getStringExtra("contactNo"));

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that spaces around a typed or pasted code are not passed on; any
                // other text, an empty one included, goes through unchanged.
                String code = subscriptionCodeInput.getText().toString().trim();
                Intent activateIntent = new Intent(ManageSubscriptionActivity.this, ActivateAppActivity.class);
                activateIntent.putExtra("SubscriptionActivation", code);
                startActivity(activateIntent);
                // Finishing removes this screen from the back stack, so back from activation skips
                // it.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // True for every item.
        return true;
    }
}
