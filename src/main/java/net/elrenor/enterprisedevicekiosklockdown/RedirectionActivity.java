/*
 * Shows a support message with a button that sends an email through KioskUtil.sendEmail. It themes
 * the status bar and action bar from the stored color_code setting. Going back, by key or by the
 * action bar up arrow, finishes the screen and opens UserSettingsActivity.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class RedirectionActivity extends AppCompatActivity implements View.OnClickListener {
    TextView messageText;
    Button emailButton;
    ActionBar actionBar;
    Context context;

    /**
     * super finishes the activity first; setResult and the start of UserSettingsActivity still run
     * after it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_OK);
        startActivity(new Intent(this, UserSettingsActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }
        }
        return true;
    }

    private void applyThemeColor() {
        // Falls back to the fixed hex color when color_code is not stored; the status bar gets a
        // darker version of it.
        String color =  KioskUtil .getAppSettingString(getApplicationContext(), "color_code", "#990D00");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(KioskUtil.darkenColor(Color.parseColor(color)));
        }
        if (!color.equals("#990D00")) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#990D00")));
        }
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redirection);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        applyThemeColor();
        setTitle(R.string.activity_title_redirection);
        context = this;
        messageText = findViewById(R.id.textredirect);
        emailButton = findViewById(R.id.btnsendEmail);
        emailButton.setOnClickListener(this);
        // When the extra equals 1, the layout's text is replaced by the Play services purchase
        // message; any other value keeps the layout text.
        int value = getIntent().getIntExtra("", 0);
        if(value == 1) {
            messageText.setText("Unfortunately, we couldn't find Google PlayService to process\n'upgrade to pro' in-app purchase.\n\nKindly contact our support team for help.\n\nThank you.");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnsendEmail ) {
            KioskUtil.sendEmail(context,"Upgarde to Pro - PlayStore not found");
        }
    }
}
