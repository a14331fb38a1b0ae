package net.elrenor.enterprisedevicekiosklockdown.iaps;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.elrenor.enterprisedevicekiosklockdown.ActivateAppActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * The subscription screen: the contact details sent with the upgrade request, whether this device
 * runs on a subscription, and the subscription's activation code, which ActivateAppActivity
 * activates.
 */
public class ManageSubscriptionActivity extends AppCompatActivity {

    TextView personNameText, organizationText, emailText, contactNoText, statusText;
    EditText subscriptionCodeInput;
    Button activateButton;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_subscription);
        setTitle(R.string.title_activity_manage_subscription);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTheme(KioskUtil.THEME_RES);
        new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);

        personNameText = findViewById(R.id.txtPersonName);
        organizationText = findViewById(R.id.txtOrganizationName);
        emailText = findViewById(R.id.txtEmailAddress);
        contactNoText = findViewById(R.id.txtContactNo);
        statusText = findViewById(R.id.txtSubscriptionStatus);
        subscriptionCodeInput = findViewById(R.id.edtTxtSubscriptionCode);
        activateButton = findViewById(R.id.btnActivateSubscription);

        Intent intent = getIntent();
        personNameText.setText(intent.getStringExtra("personName"));
        organizationText.setText(intent.getStringExtra("organizationName"));
        emailText.setText(intent.getStringExtra("emailAddress"));
        contactNoText.setText(intent.getStringExtra("contactNo"));

        String upgradeType = KioskUtil.getAppSettingString(getApplicationContext(), KioskUtil.upgradeTypeKey, "NO");
        statusText.setText(upgradeType.equalsIgnoreCase(KioskUtil.upgradeTypeSubscription)
                ? R.string.subscription_active : R.string.subscription_not_active);

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = subscriptionCodeInput.getText().toString().trim();
                if (code.isEmpty()) {
                    Toast.makeText(ManageSubscriptionActivity.this, "You can not leave this empty", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent activateIntent = new Intent(ManageSubscriptionActivity.this, ActivateAppActivity.class);
                activateIntent.putExtra("SubscriptionActivation", code);
                startActivity(activateIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
