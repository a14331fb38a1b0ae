/*
 * Lets the user choose which of four peripheral settings are enabled, storing each as a boolean
 * app setting whose key is the setting's display name. selectedSettings is the working state:
 * refreshSelectedSettings fills it from the stored values, grid taps add or remove names, and
 * saveSettings writes all four keys back from it, notifies HomeActivity and closes the screen.
 * While open, the activity also watches a Firebase node for this device's peripheral settings; a
 * changed child updates the stored booleans or the Wi-Fi and Bluetooth policy, refreshes the grid
 * and sends the "refresh_ui_after_add_remove" broadcast. The listener is added in onCreate and
 * removed in onDestroy. onCreate also maps the stored "strPrimaryColor" value to a theme and
 * save-button background.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

import net.elrenor.enterprisedevicekiosklockdown.adapter.PeripheralSelectAdapter;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class AllowedSettingsActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    GridView settingsGrid;
    PeripheralSelectAdapter settingsAdapter;
    AppCompatButton saveButton, cancelButton;
    /**
     * Each name is both the grid label and the app-setting key; a grid position indexes this array
     * and the icon array in the same order, so the two must stay aligned.
     */
    String[] settingNames = {"Bluetooth Setting", "Mobile Data Setting", "Wifi Setting","Bluetooth Manager"};
    Integer[] settingIcons = {R.drawable.blue_icon1, R.drawable.mobile_data_icon, R.drawable.wifi_icon,R.drawable.blue_icon};
    CheckBox checkBox;
    ThemeHelper themeHelper;
    androidx.appcompat.app.ActionBar actionBar;
    String logTag = "AllowedSettings";
    /**
     * Names currently chosen in the grid; rebuilt by refreshSelectedSettings and changed only in
     * memory until saveSettings runs.
     */
    ArrayList<String> selectedSettings = new ArrayList<>();
    /**
     * Kept with the listener below so onDestroy can detach exactly the listener it added.
     */
    DatabaseReference remoteSettingsRef;
    ChildEventListener remoteSettingsListener;

    /**
     * Every name is rewritten, not just the chosen ones: a name present in selectedSettings
     * (compared case-insensitively) is stored true and every other name false. With only "Wifi
     * Setting" selected, Wifi becomes true and the other three become false. Any exception is
     * printed and the screen stays open.
     */
    private void saveSettings() {
        try {
            // Reset All Settings
            for (int index = 0; index < settingNames.length; index++) {
                boolean isSelected = false;
                for (int i = 0; i < selectedSettings.size(); i++) {
                    if (settingNames[index].equalsIgnoreCase(selectedSettings.get(i))) {
                        isSelected = true;
                        break;
                    }
                }
                // Disable Settings
                if (!isSelected) {
                    KioskUtil.putAppSettingBoolean(getApplicationContext(), settingNames[index], false);
                }
                //Enable Settings
                if (isSelected) {
                    KioskUtil.putAppSettingBoolean(getApplicationContext(), settingNames[index], true);
                }
            }
            // The list is emptied after the values are written and before the settings are sent
            // and the activity finishes.
            selectedSettings.clear();
            HomeActivity.sendPeripheralSettings(this);
            finish();
        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static so any context can switch Wi-Fi; the application context's WifiManager is used, and
     * nothing happens if the service is unavailable.
     */
    public static void setWifiEnabled(boolean enabled, Context mContext) {
        WifiManager wifiManager = (WifiManager)
                mContext.getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(enabled);
        }
    }

    /**
     * Listens on the node built from the stored "activation_code", then the saved device key, then
     * "peripheral_settings". Only onChildChanged acts; added, removed, moved and cancelled events
     * are ignored, so values already present when listening starts are not applied here.
     */
    public void watchRemoteSettings() {
        String tid = KioskUtil.getSavedDeviceKey(getApplicationContext());

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(KioskUtil.getAppSettingString(getApplicationContext(), "activation_code", "")).child(tid).child("peripheral_settings");
        remoteSettingsRef = myRef;
        remoteSettingsListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // The three "...Settings" keys copy a boolean into the matching display-name
                // setting and refresh the grid; the child must hold a Boolean for these keys.
                String KeyValue = dataSnapshot.getKey();
                String status;
                Log.e("Key is", KeyValue);
                if (KeyValue.equalsIgnoreCase("wifiSettings")) {
                    boolean value = dataSnapshot.getValue(Boolean.class);
                    KioskUtil.putAppSettingBoolean(getApplicationContext(), "Wifi Setting", value);
                    refreshSelectedSettings();
                } else if (KeyValue.equalsIgnoreCase("bluetoothSettings")) {
                    boolean value = dataSnapshot.getValue(Boolean.class);
                    KioskUtil.putAppSettingBoolean(getApplicationContext(), "Bluetooth Setting", value);
                    refreshSelectedSettings();
                } else if (KeyValue.equalsIgnoreCase("mobileDataSettings")) {
                    boolean value = dataSnapshot.getValue(Boolean.class);
                    KioskUtil.putAppSettingBoolean(getApplicationContext(), "Mobile Data Setting", value);
                    refreshSelectedSettings();
                } else if (KeyValue.equalsIgnoreCase("wifiStatus")) {
                    // The status is stored in KioskPolicy first; "always on" turns Wi-Fi on,
                    // "always off" turns it off, and "don't care" or any other text changes only
                    // the stored policy and does not refresh the grid.
                    status = dataSnapshot.getValue(String.class);
                    KioskPolicy.getInstance(getApplicationContext()).setWifiStatus(status);
                    if (status.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_always_on))) {
                        setWifiEnabled(true, getApplicationContext());
                        refreshSelectedSettings();
                    } else if (status.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_always_off))) {
                        setWifiEnabled(false, getApplicationContext());
                        refreshSelectedSettings();
                    } else if (status.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_dont_care))) {

                    }
                } else if (KeyValue.equalsIgnoreCase("bluetoothStatus")) {
                    status = dataSnapshot.getValue(String.class);
                    // getDefaultAdapter and isEnabled run before the policy is stored, so if
                    // reading the adapter fails the exception is printed and neither the policy
                    // nor the grid is updated.
                    try {
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        boolean bluetoothIsActivated = mBluetoothAdapter.isEnabled();
                        KioskPolicy.getInstance(getApplicationContext()).setBluetoothStatus(status);
                        refreshSelectedSettings();
                        // Bluetooth is switched only when its state differs from the requested
                        // one: enabled only if currently off, disabled only if currently on.
                        if (status.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_always_on))) {
                            if (!bluetoothIsActivated) {
                                mBluetoothAdapter.enable();
                            }
                        } else if (status.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_always_off))) {
                            if (bluetoothIsActivated) {
                                mBluetoothAdapter.disable();
                            }
                        } else if (status.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_dont_care))) {

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Sent after every changed child, including keys none of the branches above
                // recognise.
                Intent intent = new Intent();
                intent.setAction("refresh_ui_after_add_remove");
                getApplicationContext().sendBroadcast(intent);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Refills the list with each name currently stored as true.
     */
    public void refreshSelectedSettings() {
        // Depends on settingsAdapter and settingsGrid already being set, since the end of this
        // method re-attaches the adapter.
        selectedSettings.clear();
        for (int index = 0; index < settingNames.length; index++) {
            boolean isSelected = KioskUtil.getAppSettingBoolean(getApplicationContext(), settingNames[index], false);
            if (isSelected) {
                selectedSettings.add(settingNames[index]);
            }
        }
        // Attaching the same adapter again makes the grid rebuild its item views after the stored
        // values change.
        settingsGrid.setAdapter(settingsAdapter);
    }

    @Override
    public void onClick(View v) {
        // Matched by view identity against the two buttons assigned in onCreate.
        if (v == saveButton) {
            saveSettings();
        } else if (v == cancelButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_allowed_settings);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        themeHelper = new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);
        setTitle(R.string.activity_title_periheralsetting);
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            Log.i(logTag, "Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The adapter and grid must exist before refreshSelectedSettings runs below, because it
        // attaches the adapter to the grid.
        settingsAdapter = new PeripheralSelectAdapter(this, settingNames, settingIcons);
        settingsGrid = (GridView) findViewById(R.id.list);
        saveButton = findViewById(R.id.buttonSave);
        cancelButton = findViewById(R.id.buttonCancel);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        settingsGrid.setOnItemClickListener(this);

        // Loads the stored selection before the remote listener starts, so later remote changes
        // refresh from an already-filled list.
        refreshSelectedSettings();
        watchRemoteSettings();
        // A nonzero stored value picks a theme style and save-button background; 0 keeps the
        // default button drawables. THEME_RES is a shared static, and this activity already called
        // setTheme, so a new value takes effect only where setTheme(KioskUtil.THEME_RES) is called
        // next, such as AllowedApplicationListActivity.onResume.
        if (KioskUtil.getAppSettingInt(AllowedSettingsActivity.this, "strPrimaryColor", 0) != 0) {
            switch (KioskUtil.getAppSettingInt(getApplicationContext(), "strPrimaryColor", 0)) {
                case -6746880:
                    KioskUtil.THEME_RES = R.style.AppTheme;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));
                    break;
                case -1762269:
                    KioskUtil.THEME_RES = R.style.AppTheme_Red;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_red_bg_2));
                    break;
                case -1499549:
                    KioskUtil.THEME_RES = R.style.AppTheme_DarkPink;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_darkpink_bg_3));
                    break;
                case -6543440:
                    KioskUtil.THEME_RES = R.style.AppTheme_Violet;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_violet_bg_4));
                    break;
                case -10011977:
                    KioskUtil.THEME_RES = R.style.AppTheme_Indigo;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_indigo_bg_5));
                    break;
                case -11110404:
                    KioskUtil.THEME_RES = R.style.AppTheme_Blue;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_bg_6));
                    break;
                case -16537100:
                    KioskUtil.THEME_RES = R.style.AppTheme_SkyBlue;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_skyblue_bg_7));
                    break;
                case -16728876:
                    KioskUtil.THEME_RES = R.style.AppTheme_Cyan;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_cyan_bg_8));
                    break;
                case -16738680:
                    KioskUtil.THEME_RES = R.style.AppTheme_Teal;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app__theme_teal_bg_9));
                    break;
                case -14312668:
                    KioskUtil.THEME_RES = R.style.AppTheme_Green;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_green_bg_10));
                    break;
                case -7617718:
                    KioskUtil.THEME_RES = R.style.AppTheme_LightGreen;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_green_bg_11));
                    break;
                case -5317:
                    KioskUtil.THEME_RES = R.style.AppTheme_Yellow;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_yellow_bg_12));
                    break;
                case -26624:
                    KioskUtil.THEME_RES = R.style.AppTheme_LightOrange;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_orange_13));
                    break;
                case -43230:
                    KioskUtil.THEME_RES = R.style.AppTheme_Orange;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_orange_bg_14));
                    break;
                case -8825528:
                    KioskUtil.THEME_RES = R.style.AppTheme_Brown;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_brown_bg_15));
                    break;
                case -6381922:
                    KioskUtil.THEME_RES = R.style.AppTheme_Gray;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_gray_bg_16));
                    break;
                case -10453621:
                    KioskUtil.THEME_RES = R.style.AppTheme_BlueGrey;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_gray_bg_17));
                    break;
                case -16777216:
                    KioskUtil.THEME_RES = R.style.AppTheme_Black;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_black_bg_19));
                    break;
                case -144437:
                    KioskUtil.THEME_RES = R.style.AppTheme_LightPink;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_pink_bg_18));
                    break;
                case -3285959:
                    KioskUtil.THEME_RES = R.style.AppTheme_Lime;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_lime_bg_20));
                    break;
                // An unrecognised value falls back to AppTheme and stores a fixed
                // "strPrimaryDarkColor"; the save button keeps its layout background.
                default:
                    KioskUtil.THEME_RES = R.style.AppTheme;
                    KioskUtil.applyAppSettingInt(getApplicationContext(), "strPrimaryDarkColor", -3840487);
                    break;
            }

        } else {
            saveButton.setBackgroundDrawable(getDrawable(R.drawable.button_bg));
            cancelButton.setBackgroundDrawable(getDrawable(R.drawable.cancel_bg));
        }


    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position,
                            long id) {

        // The tapped item's checkbox decides the toggle: unchecked means the name at this position
        // is added and the icon gets the selected background, checked means the name is removed
        // and the plain background restored.
        checkBox = (CheckBox) v.findViewById(R.id.checked);
        ImageView imageView = (ImageView) v.findViewById(R.id.img);
        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
            selectedSettings.add(settingNames[position]);
            imageView.setBackgroundDrawable(getDrawable(R.drawable.circle_shape_bg_peripheral_select));
        } else {
            checkBox.setChecked(false);
            // remove(Object) drops only the first matching entry, so a name added twice would
            // still stay selected after one untap.
            selectedSettings.remove(settingNames[position]);
            imageView.setBackgroundDrawable(getDrawable(R.drawable.circle_shape_bg_peripheral));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up acts like back; true is returned for every menu item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both fields stay null if watchRemoteSettings never attached a listener, so the null
        // check skips removal; otherwise detaching stops remote callbacks after the activity is
        // destroyed.
        if (remoteSettingsRef != null && remoteSettingsListener != null) {
            remoteSettingsRef.removeEventListener(remoteSettingsListener);
        }
        super.onDestroy();
    }
}
