/*
 * Shows a list of four peripheral settings entries and, when a tapped entry is enabled in the
 * kiosk's stored app settings, opens the matching system settings screen or the in-app Bluetooth
 * manager. onCreate counts how many entries are enabled, reading each flag through
 * KioskUtil.getAppSettingBoolean with the display title itself as the key. It then hands that
 * count, with the parallel title and icon arrays, to SettingsListAdapter. The click handler reads
 * the same flag again before launching anything, so a disabled entry does nothing when tapped.
 */
package net.elrenor.allowedsettings;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.bluetoothmanager.BluetoothManagerActivity;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class PeripheralSettingsActivity extends AppCompatActivity {
    ListView listView;
    ThemeHelper statusBarHelper;
    int enabledCount = 0;
    /**
     * Each title is used three ways: as the row text, as the key for its enabled flag, and as the
     * value the click handler compares against. Index i must line up with settingIcons[i].
     */
    String[] settingTitles = {"Bluetooth Setting", "Mobile Data Setting", "Wifi Setting", "Bluetooth Manager"};

    /**
     * Parallel to settingTitles by index, so both arrays must keep the same length and order.
     */
    Integer[] settingIcons = {
            R.drawable.blue_icon1, R.drawable.mobile_data_icon, R.drawable.wifi_icon, R.drawable.blue_icon};
    ActionBar actionBar ;
    String logTag = "Allowed Setting At Home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout inflates with it.
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_allowed_at_home_settings);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.activity_title_periheralsetting);
        }
        statusBarHelper = new ThemeHelper(getApplicationContext());
        ThemeHelper.applyColors(getWindow(), actionBar);

        // Counts the flags that are true; for example, if only the Wifi and Bluetooth flags are
        // set, enabledCount ends at 2.
        for (int i = 0; i < settingTitles.length; i++) {
            if (KioskUtil.getAppSettingBoolean(getApplicationContext(), settingTitles[i], false)) {
                enabledCount++;
            }
            Log.i(logTag, enabledCount + "Counter");
        }
        Log.i(logTag, settingTitles.length + "web length" + settingIcons.length + "Image length");
        Log.i(logTag, KioskUtil.getAppSettingBoolean(getApplicationContext(), "Wifi Setting", false) + "wifi");
        Log.i(logTag, KioskUtil.getAppSettingBoolean(getApplicationContext(), "Bluetooth Setting", false) + "Bluetooth");
        Log.i(logTag, KioskUtil.getAppSettingBoolean(getApplicationContext(), "Mobile Data Setting", false) + "Mobile");
        SettingsListAdapter adapter = new SettingsListAdapter(this, settingTitles, settingIcons, enabledCount);
        listView = (ListView) findViewById(R.id.list);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.i("onItemClick: ", "You Clicked at " + settingTitles[position]);
                // Defaults to false, so an entry with no stored flag is ignored on tap.
                if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), settingTitles[position], false)) {
                    return;
                }
                Intent intent;

                // Matches against the same literals held in settingTitles; renaming one without
                // the other sends that entry to the final toast branch.
                if (settingTitles[position].equalsIgnoreCase("Wifi Setting")) {
                    intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                    intent.putExtra("only_access_points", true);
                    intent.putExtra("extra_prefs_show_button_bar", true);
                    intent.putExtra("wifi_enable_next_on_connect", true);
                } else if (settingTitles[position].equalsIgnoreCase("Bluetooth Setting")) {
                    intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                    intent.putExtra("only_access_points", true);
                    intent.putExtra("extra_prefs_show_button_bar", true);
                }
                else if (settingTitles[position].equalsIgnoreCase("Mobile Data Setting")) {
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The mobile data entry opens the system data roaming settings screen.
                    intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
                } else if (settingTitles[position].equalsIgnoreCase("Bluetooth Manager")) {
                    // Explicit intent to an activity inside this app, unlike the other branches,
                    // which use system settings actions.
                    intent = new Intent(getApplicationContext(), BluetoothManagerActivity.class);
                } else {
                    Toast.makeText(getApplicationContext(), "You Clicked at Worng choice",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(intent);

            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar Up arrow behaves as Back; true is returned for every item, so the
        // selection is always treated as handled.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
