/*
 * Opens the enterprise store home screen as soon as it is created, then finishes itself, so this
 * splash is removed and the back button cannot return to it.
 */
package net.elrenor.enterprisestore;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.elrenor.enterprisedevicekiosklockdown.R;

public class ActivityEnterpriseSplash extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_enterprise_splash);
            startActivity(new Intent(this, ActivityEnterpriseHome.class));

            finish();
        }
    }
