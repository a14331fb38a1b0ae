/*
 * Edits the per-website permission flags (location, audio/video, incognito) for a website passed
 * in the launching intent, then saves the website and its flags to the kiosk database. onCreate
 * reads the "result" parcelable and the "update" flag, and in update mode it loads the three
 * checkboxes from the stored link-setting row before any listener is attached. Each checkbox
 * listener copies its state into an int field and also into an app-wide boolean setting. The save
 * button writes those fields through either the update path or the insert path. The canSave flag
 * allows one save per visit, and the stored primary colour picks the save button's background and
 * the theme used by later screens.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class LinkSettingActivity extends AppCompatActivity {
    protected KioskDatabase database;
    CheckBox locationSwitch, audioVideoSwitch, incognitoSwitch;
    AppCompatButton saveButton;
    WebsiteNames website;
    /**
     * A value of 1 means the website already exists and its settings are edited in place. Any
     * other value, including the default 0 when the extra is absent, takes the insert path on
     * save.
     */
    int updateMode;
    /**
     * Values read from the stored link-setting row in update mode. They stay 0 when no row is
     * found, so no checkbox gets checked from them.
     */
    int savedLocation, savedAudioVideo, savedIncognito;
    /**
     * Flags written on save, each 0 or 1. They are seeded from the checkbox states once loading is
     * done, and the checkbox listeners keep them in step after that.
     */
    int locationEnabled = 0, audioVideoEnabled = 0, incognitoEnabled = 0;
    androidx.appcompat.app.ActionBar actionBar;
    ThemeHelper themeHelper;

    /**
     * Static reference to the latest instance, used by the checkbox listeners as the context for
     * writing app settings.
     */
    static Context currentContext;
    /**
     * Cleared by the first save tap and set back to true in onResume, so one visit performs at
     * most one save.
     */
    boolean canSave = true;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the theme chosen earlier before the layout is inflated. Any change this activity
        // makes to KioskUtil.THEME_RES further down only takes effect at a later setTheme call.
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.link_setting);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        themeHelper = new ThemeHelper(this);
        ThemeHelper.applyStyle(getWindow(), actionBar);

        setTitle(R.string.link_setting_activity);


        // The screen is kept on unless the screen_timeout setting is true. The default false means
        // the screen is kept on when the setting was never stored.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            Log.i("data", "Screen Timeout");
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        currentContext = this;
        database = new KioskDatabase(this);
        database.openDatabase();
        Intent intent = getIntent();
        // The website arrives as a parcelable under "result". The update-mode query and both save
        // paths read it, so it must be present.
        website = intent.getParcelableExtra("result");
        updateMode = intent.getIntExtra("update", 0);
        locationSwitch = (CheckBox) findViewById(R.id.switch1);
        audioVideoSwitch = (CheckBox) findViewById(R.id.switch2);
        incognitoSwitch = (CheckBox) findViewById(R.id.switch3);
        saveButton = (AppCompatButton) findViewById(R.id.btn_save);


        if (updateMode == 1) {

            // Columns 2, 3 and 4 of the first row are read as the location, audio/video and
            // incognito flags.
            Cursor cursor = database.getWebsiteLinkSetting(website.getId());
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                savedLocation = cursor.getInt(2);
                savedAudioVideo = cursor.getInt(3);
                savedIncognito = cursor.getInt(4);
            }
            if (cursor != null) {
                cursor.close();
            }
            // Only the value 1 checks a box. The boxes are set before their listeners exist, so
            // restoring stored values here writes nothing to the app settings.
            if (savedLocation == 1) {
                locationSwitch.setChecked(true);
            }
            if (savedAudioVideo == 1) {
                audioVideoSwitch.setChecked(true);
            }
            if (savedIncognito == 1) {
                incognitoSwitch.setChecked(true);
            }


        }


        // Seeds the save fields from what the checkboxes now show, so an unchanged form saves the
        // loaded values. For example, a stored row of 1, 0, 1 is saved as 1, 0, 1 again.
        if (locationSwitch.isChecked()) {
            locationEnabled = 1;
        }

        if (audioVideoSwitch.isChecked()) {
            audioVideoEnabled = 1;
        }

        if (incognitoSwitch.isChecked()) {
            incognitoEnabled = 1;
        }

        // Every toggle writes an app-wide boolean setting at once, whether or not the user later
        // saves. It also updates the field that the save button writes to the database.
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                KioskUtil.putAppSettingBoolean(currentContext, "location_setting", isChecked);

                if (isChecked) {
                    //Sets Value as true
                    locationEnabled = 1;
                } else {
                    //Sets Value as false
                    locationEnabled = 0;
                }
            }
        });


        audioVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                KioskUtil.putAppSettingBoolean(currentContext, "audio_video_settings", isChecked);

                if (isChecked) {
                    //Sets Value as true
                    audioVideoEnabled = 1;
                } else {
                    //Sets Value as false
                    audioVideoEnabled = 0;
                }
            }
        });


        incognitoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                KioskUtil.putAppSettingBoolean(currentContext, "enable_incognito_mode", isChecked);

                if (isChecked) {
                    //Sets Value as true
                    incognitoEnabled = 1;
                } else {
                    //Sets Value as false
                    incognitoEnabled = 0;
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the first tap, canSave stays false until onResume, so repeated taps before
                // finish cannot write a second time.
                if (canSave) {
                    canSave = false;
                    // Update mode rewrites the existing website row, then rewrites its
                    // link-setting row keyed by the website's own id.
                    if (updateMode == 1) {
                        long updateResult = database.updateWebsiteName(website);
                        Log.i("data", website.getId() + " inserted " + (updateResult <= 0 ? "failed" : "successfully"));
                        database.updateWebsiteLinkSetting(website.getId(), locationEnabled, audioVideoEnabled, incognitoEnabled);
                    } else {
                        // Insert mode stores the website first, because the link-setting row is
                        // keyed by the id this insert returns, narrowed to int.
                        long insertResult = database.insertWebsiteName(website);
                        Log.i("data", website.getId() + " inserted " + (insertResult <= 0 ? "failed" : "successfully"));
                        database.insertWebsiteLinkSetting((int) insertResult, locationEnabled, audioVideoEnabled, incognitoEnabled);
                    }

                    // RESULT_OK is set before finishing. AddWebsiteActivity.instance, when
                    // non-null, is finished too, so both screens close together.
                    setResult(RESULT_OK);
                    if (AddWebsiteActivity.instance != null) {
                        AddWebsiteActivity.instance.finish();
                    }
                    finish();
                }
            }
        });
        // A stored value of 0, which is also the default when nothing is saved, gives the default
        // button background. Any other value is matched against the constants below.
        int strPrimaryColor = KioskUtil.getAppSettingInt(this.getApplicationContext(), "strPrimaryColor", 0);

        if (strPrimaryColor != 0) {

            // Each matching constant sets the theme style used by screens that call setTheme
            // later, and gives the save button a matching background drawable.
            switch (KioskUtil.getAppSettingInt(this.getApplicationContext(), "strPrimaryColor", 0)) {

                case -6746880: {

                    KioskUtil.THEME_RES = R.style.AppTheme;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));

                    break;
                }
                case -10011977: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Indigo;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_indigo_bg_5));

                    break;
                }
                case -6543440: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Violet;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_violet_bg_4));

                    break;
                }

                case -10453621: {

                    KioskUtil.THEME_RES = R.style.AppTheme_BlueGrey;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_gray_bg_17));

                    break;
                }

                case -11110404: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Blue;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_bg_6));

                    break;
                }

                case -16728876: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Cyan;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_cyan_bg_8));
                    break;
                }
                case -16537100: {

                    KioskUtil.THEME_RES = R.style.AppTheme_SkyBlue;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_skyblue_bg_7));
                    break;
                }
                case -16738680: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Teal;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app__theme_teal_bg_9));
                    break;
                }

                case -14312668: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Green;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_green_bg_10));
                    break;
                }

                case -7617718: {

                    KioskUtil.THEME_RES = R.style.AppTheme_LightGreen;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_green_bg_11));
                    break;
                }

                case -5317: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Yellow;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_yellow_bg_12));
                    break;
                }

                case -26624: {

                    KioskUtil.THEME_RES = R.style.AppTheme_LightOrange;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_orange_13));
                    break;
                }

                case -43230: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Orange;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_orange_bg_14));
                    break;
                }

                case -8825528: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Brown;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_brown_bg_15));
                    break;
                }

                case -6381922: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Gray;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_gray_bg_16));
                    break;
                }

                case -1762269: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Red;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_red_bg_2));
                    break;
                }

                case -1499549: {

                    KioskUtil.THEME_RES = R.style.AppTheme_DarkPink;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_darkpink_bg_3));
                    break;
                }

                case -144437: {

                    KioskUtil.THEME_RES = R.style.AppTheme_LightPink;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_pink_bg_18));
                    break;
                }

                case -16777216: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Black;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_black_bg_19));
                    break;
                }

                case -3285959: {

                    KioskUtil.THEME_RES = R.style.AppTheme_Lime;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_lime_bg_20));
                    break;
                }

                // An unrecognised value falls back to the default theme and stores a fixed
                // strPrimaryDarkColor value. The save button keeps the background the layout
                // defines.
                default: {

                    KioskUtil.THEME_RES = R.style.AppTheme;
                    KioskUtil.applyAppSettingInt(this.getApplicationContext(), "strPrimaryDarkColor", -3840487);
                    break;
                }
            }
        } else {
            saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));
        }

    }

    /**
     * Treats the action-bar up arrow like the back key. Every item, handled or not, is reported as
     * consumed by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Re-enables saving whenever the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        canSave = true;
    }

}
