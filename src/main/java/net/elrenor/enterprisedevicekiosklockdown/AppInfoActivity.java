/*
 * Shows a read-only about screen for the app and the device inside a preference fragment. The
 * activity applies the theme and keeps the screen on unless the screen_timeout setting is true. It
 * also opens a process-wide KioskDatabase once, stores the application context in a static field
 * and then swaps the fragment into the content area. The fragment reads one DeviceDetails snapshot
 * in its onCreate and writes it into preference titles and summaries; which activation row it
 * shows depends on the signature type. Its click handler reads the static context set by the
 * activity, so the activity's onCreate must run first.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class AppInfoActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the application context. The fragment uses it for the connectivity check
     * before the deactivate dialog.
     */
    static Context appContext;
    private static SharedPreferences sharedPrefs;
    ThemeHelper themeHelper;
    androidx.appcompat.app.ActionBar actionBar;
    /**
     * Static, so one database helper is shared by every instance of this activity in the process;
     * it is created and opened only while still null.
     */
    protected static KioskDatabase appHelper;
    private static String logTag = "AppInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTheme(KioskUtil.THEME_RES);
        themeHelper = new ThemeHelper(AppInfoActivity.this);
        ThemeHelper.applyTheme(getWindow(),actionBar);
        // The null check makes the database open happen once per process, not again on each
        // recreation such as a rotation.
        if (appHelper == null) {
            appHelper = new KioskDatabase(getApplicationContext());
            appHelper.openDatabase();
        }
        // The setting defaults to false, so with nothing stored the window flag keeps the screen
        // on while this screen is shown.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            Log.i(logTag, "Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        appContext = getApplicationContext();
        // replace rather than add, so a fragment already in the content area is swapped out
        // instead of stacked under the new one.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new AppInfoFragment()).commit();


    }

    /**
     * Only the Up arrow is handled, and it maps to back navigation; the method returns true for
     * every item, so no item reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;

    }

    /**
     * Reapplies the theme on each resume, so a theme changed while this screen was in the
     * background is picked up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTheme(KioskUtil.THEME_RES);
        themeHelper = new ThemeHelper(AppInfoActivity.this);
        ThemeHelper.applyTheme(getWindow(),actionBar);

    }


    /**
     * Static nested, so the framework can recreate it without an outer instance; it reaches
     * activity state only through the static fields.
     */
    public static class AppInfoFragment extends PreferenceFragment implements
            Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
        Preference companyNamePreference;
        Preference imeiPreference;
        Preference wifiMacPreference;
        Preference ipAddressPreference;
        Preference distributePreference;
        Preference deviceDetailsPreference;
        Preference activationCodePreference;

        /**
         * Builds a cancelable dialog whose OK and Cancel buttons both only close it; neither
         * choice triggers any other action.
         */
        public void showDialog(String title, String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();


        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.app_about_info);
            PreferenceScreen screen;

            // One snapshot taken here feeds every row filled below; nothing in this fragment
            // refreshes the rows later.
            DeviceDetails deviceDetails = KioskUtil.getDeviceDetails(getActivity());

            companyNamePreference = findPreference(getString(R.string.pref_key_gokiosk_company_name));
            String s = "App Version : " + deviceDetails.getAppVersionName() + ", " + deviceDetails.getAppVersionCode();
            companyNamePreference.setSummary(s);
            imeiPreference = findPreference(getString(R.string.pref_key_imei));
            // When the IMEI equals the fixed placeholder string, the row shows a not-available
            // text instead of the raw value; the comparison ignores case.
            if (deviceDetails.getImeiId().equalsIgnoreCase("XXXXXXXXXXXXXXX")) {
                imeiPreference.setSummary("IMEI is not available");
            } else {
                imeiPreference.setSummary(deviceDetails.getImeiId());
            }
            screen = (PreferenceScreen) findPreference(getString(R.string.pref_key_gokiosk_pref_screen));

            wifiMacPreference = findPreference(getString(R.string.pref_key_wifi_mac));
            // Same placeholder handling as the IMEI row, with a shorter placeholder for the MAC.
            if (deviceDetails.getMacId().equalsIgnoreCase("XXXXXXXXXXXX")) {
                wifiMacPreference.setSummary("WIFI MAC is not available");
            } else {
                wifiMacPreference.setSummary(deviceDetails.getMacId());
            }

            ipAddressPreference = findPreference(getString(R.string.pref_key_ip_address));
            ipAddressPreference.setSummary(deviceDetails.getIp());

            deviceDetailsPreference = findPreference(getString(R.string.pref_key_device_details));
            // Uppercases only the first character of the brand and appends the model, e.g. brand
            // "xyz" and model "A1" give the title "Xyz A1".
            String s1 = deviceDetails.getMobileBrand().substring(0, 1).toUpperCase() + deviceDetails.getMobileBrand().substring(1) + " " + deviceDetails.getMobileModel();
            deviceDetailsPreference.setTitle(s1);
            deviceDetailsPreference.setSummary("Os Version: " + deviceDetails.getMobileOsVersion());

            distributePreference = findPreference(getString(R.string.pref_key_distribute));
            // 1: distributed through Google Play, 2: through the website
            int type = KioskUtil.getSignatureType(getActivity());
            // Types 1 and 2 retitle the same activation row and show the stored order_id or
            // activation_code in it. An empty stored value disables the row. Any other type only
            // sets the distribution summary and leaves the activation row as the XML defines it.
            if (type == 1) {
                distributePreference.setSummary(getString(R.string.pref_distributed_google_play_store));
                activationCodePreference = findPreference(getString(R.string.pref_key_activation_code));
                activationCodePreference.setTitle(getString(R.string.pref_order_code));
                activationCodePreference.setSummary(KioskUtil.getAppSettingString(getActivity(), "order_id", "").toString());
                if (TextUtils.isEmpty(KioskUtil.getAppSettingString(getActivity(), "order_id", "").toString())) {
                    activationCodePreference.setEnabled(false);
                }
            } else if (type == 2) {
                distributePreference.setSummary(getString(R.string.pref_distributed_gokiosk_website));
                activationCodePreference = findPreference(getString(R.string.pref_key_activation_code));
                activationCodePreference.setTitle(getString(R.string.pref_activation_code));
                activationCodePreference.setSummary(KioskUtil.getAppSettingString(getActivity(), "activation_code", "").toString());
                if (TextUtils.isEmpty(KioskUtil.getAppSettingString(getActivity(), "activation_code", "").toString())) {
                    activationCodePreference.setEnabled(false);
                }


            } else {
                distributePreference.setSummary(getString(R.string.pref_distributed_eclipse));
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }


        /**
         * Accepts every change, since it always returns true. Only a Boolean change on the device
         * admin key is persisted, through apply, which writes asynchronously, and announced in a
         * toast; the orientation branch does nothing.
         */
        @Override
        public boolean onPreferenceChange( Preference preference, Object newValue) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (newValue instanceof Boolean && preference.getKey().equals(getString(R.string.pref_key_deviceadmin))) {
                boolean isOn = (Boolean) newValue;
                editor.putBoolean(getString(R.string.pref_key_deviceadmin), isOn);
                editor.apply();
                Toast.makeText(getActivity(), "Device admin clicked [" + isOn + "]", Toast.LENGTH_SHORT).show();
                return true;
            } else if (preference.getKey().equals(getString(R.string.pref_key_orientation))) {
            }
            return true;
        }


        /**
         * Reacts only to the activation-code key: with a connection it shows the deactivate
         * confirmation, otherwise a long toast. It returns true for every preference, marking the
         * click as handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
              if (preference.getKey().equals(getString(R.string.pref_key_gokiosk_activation_code))) {
                        if (KioskUtil.isInternetConnected(appContext)) {
                            showDialog(getString(R.string.title_of_deactivate_device_dialog), "Are you sure? You want to deactivate the device.\n" +
                                    "\n" +
                                    "Please confirm, if you would like to de-activate the license?");


                        } else {
                            Toast.makeText(getActivity(), R.string.toast_nointernet_connection, Toast.LENGTH_LONG).show();
                        }
            }


            return true;
        }
    }
}
