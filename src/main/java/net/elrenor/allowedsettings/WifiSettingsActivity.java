/*
 * Lets the user switch Wi-Fi on or off, see the connected network's SSID, and pick one of the
 * device's saved network configurations to connect to. onCreate wires the views and reads the
 * current connection, first requesting fine location permission if it is missing. It then fills a
 * radio group from the saved configurations, listing bold entries that appear in the latest scan
 * results first. A Handler loop runs every second to resync the switch with the radio state and
 * refresh the connected label; onDestroy removes it. Choosing a radio button finds the saved
 * configuration with the matching quoted SSID and enables it.
 */
package net.elrenor.allowedsettings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class WifiSettingsActivity extends AppCompatActivity {

    ActionBar actionBar;
    private WifiManager wifiManager;
    private Switch wifiSwitch;
    private RadioGroup networkRadioGroup;
    String currentSsid;
    private TextView connectedWifiText;
    private Handler handler;


    private void populateNetworkList() {

        // Wi-Fi is switched on before the saved configurations and scan results are read.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        // Saved configuration SSIDs come wrapped in double quotes, for example "\"Office\"", which
        // the substring further down strips.
        List<WifiConfiguration> netList = wifiManager.getConfiguredNetworks();
        List<String> networkSSIDs = new ArrayList<String>();
        for (int i = 0; i <= netList.size() - 1; i++) {
            if (netList.get(i).SSID != null)
                networkSSIDs.add(netList.get(i).SSID);
        }
        Log.i("PopulateList: ", "" + networkSSIDs.size());
        // The list is sorted and deduplicated in place; the returned reference is the same list.
        sanitizeSsidList(networkSSIDs);
        List<ScanResult> results = wifiManager.getScanResults();
        List<String> pureSSID = new ArrayList<String>();
        for (int j = 0; j <= networkSSIDs.size() - 1; j++) {
            if (networkSSIDs.get(j) != null) {
                String stringsss = networkSSIDs.get(j);
                // Drops the first and last characters, turning "\"Office\"" into Office; this
                // assumes every entry is quoted.
                String pure_SSID = stringsss.substring(1, stringsss.length() - 1);
                boolean exists = false;
                // A network counts as in range only if a scan result has exactly the same SSID,
                // case included.
                for (ScanResult scan : results) {
                    if (scan.SSID.compareTo(pure_SSID) == 0) {
                        exists = true;
                        break;
                    }
                }
                RadioButton addNetworkList = new RadioButton(getApplicationContext());
                addNetworkList.setText(pure_SSID);
                // In-range networks are added straight away in bold, so they sit above the
                // out-of-range ones, which are held back and added by the loop below in the same
                // sorted order.
                if (exists) {
                    // apply bold style
                    addNetworkList.setTypeface(addNetworkList.getTypeface(), Typeface.BOLD);
                    networkRadioGroup.addView(addNetworkList);
                } else {
                    pureSSID.add(pure_SSID);
                }

            }
        }
        for (int i = 0; i < pureSSID.size(); i++) {
            RadioButton addNetworkList = new RadioButton(this.getApplicationContext());
            addNetworkList.setText(pureSSID.get(i));
            networkRadioGroup.addView(addNetworkList);
        }
    }

    private void loadCurrentConnection() {
        // Fetching Current WiFi
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is the one onRequestPermissionsResult checks before calling this
            // method again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo(); //Wifi Information
                Log.i("wifi: ", wifiInfo.getSSID());
                // A known SSID is reported in quotes; when it equals UNKNOWN_SSID, currentSsid
                // keeps its earlier value.
                if (!WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
                    currentSsid = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
                }


                if (currentSsid != null) {
                    // Produces a label such as "Office \nConnected", with the SSID on the first
                    // line.
                    connectedWifiText.setText(String.format("%s %sConnected", currentSsid, "\n"));
                }
            }
        }
    }

    private void applyThemeColor() {
        // Falls back to #990D00 when no color_code setting is stored.
        String colorCode = KioskUtil.getAppSettingString(getApplicationContext(), "color_code", "#990D00");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The status bar gets a darker shade of the action bar color.
            window.setStatusBarColor(KioskUtil.darkenColor(Color.parseColor(colorCode)));
        }

        if (colorCode.equals("#990D00")) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#990D00")));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorCode)));
        }
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private void connectToNetwork(String SSID) {

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        List<WifiConfiguration> netConfig = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration wifiConfigures : netConfig) {
            // Saved SSIDs are quoted, so the bare name from the radio button is wrapped before
            // comparing: Office becomes "\"Office\"".
            if (wifiConfigures.SSID.equals("\"" + SSID + "\"")) {
                Toast.makeText(getApplicationContext(), "Connecting... " + SSID,
                        Toast.LENGTH_SHORT).show();
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                int netid = wifiConfigures.networkId;
                // The second argument, true, asks the system to disable the other configured
                // networks so that this one is tried.
                wifiManager.enableNetwork(netid, true);
                // Stops at the first match, so only one configuration is enabled.
                break;
            }
        }

    }

    public static List<String> sanitizeSsidList(List<String> list) {
        // Removes every exact empty string in a single call.
        list.removeAll(Collections.singletonList(""));
        for (int j = 0; j <= list.size() - 1; j++) {
            // Drops entries with no letter, digit or underscore; j-- makes the loop recheck the
            // element that shifted into the removed slot.
            if (!list.get(j).matches(".*\\w.*")) {
                list.remove(j);
                j--;
            }
        }

        // The HashSet removes duplicates but loses order, so the sort below restores a fixed
        // case-insensitive order. For example, ["\"b\"", "\"A\"", "\"b\""] becomes ["\"A\"",
        // "\"b\""].
        Set<String> s = new HashSet<String>(list);
        list.clear();
        list.addAll(s);

        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);


        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_settings);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.activity_title_wifisetting);
        }
        // Runs before the views are looked up and relies on actionBar having been set just above.
        applyThemeColor();
        wifiSwitch = findViewById(R.id.wifi_switch);
        connectedWifiText = findViewById(R.id.tv_connected_wifi);
        networkRadioGroup = findViewById(R.id.predefinedRadioGroup);
        // wifiManager must be set before loadCurrentConnection, the polling loop and
        // populateNetworkList use it.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        loadCurrentConnection();
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    wifiManager.setWifiEnabled(true);
                    wifiSwitch.setText("Wi-Fi ON");
                } else {
                    wifiManager.setWifiEnabled(false);
                    wifiSwitch.setText("Wi-Fi OFF");
                }
            }
        });
        // Created on the UI thread, so the polling Runnable can update views directly.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (wifiManager.isWifiEnabled()) {
                    // setChecked fires the switch listener, which calls setWifiEnabled again with
                    // the state just read.
                    wifiSwitch.setChecked(true);
                    wifiSwitch.setText("Wi-Fi ON");
                } else {
                    wifiSwitch.setChecked(false);
                    wifiSwitch.setText("Wi-Fi OFF");
                }

                ConnectivityManager connManager = (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connManager != null) {
                    NetworkInfo mWifi = connManager.getActiveNetworkInfo();

                    if (mWifi != null && mWifi.isConnected()) {
                        try {
                        // The active network's extra info is read as a quoted SSID and its quotes
                        // are stripped; if this throws, the exception is printed and currentSsid
                        // keeps its previous value.
                        currentSsid = mWifi.getExtraInfo().substring(1, mWifi.getExtraInfo().length() - 1);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (currentSsid != null) {
                            Log.i("WiFi SSID: ", currentSsid);

                            connectedWifiText.setText(String.format("%s %sConnected", currentSsid, "\n"));
                        }
                    }
                }
                // Reposts itself, so the check repeats every second until onDestroy clears the
                // handler.
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        networkRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                //get selected radio button from radioGroup
                int selectedId = networkRadioGroup.getCheckedRadioButtonId();

                // The value -1 means no button in the group is checked.
                if (networkRadioGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getApplicationContext(), "Select Wi-Fi",
                            Toast.LENGTH_SHORT).show();
                } else {
                    //find the radiobutton by returned id
                    RadioButton radioButton = (RadioButton) networkRadioGroup.findViewById(selectedId);
                    // The button text is the bare SSID, without quotes, which connectToNetwork
                    // expects.
                    String conSSID = (String) radioButton.getText();
                    Log.i("SSID: ", conSSID);
                    connectToNetwork(conSSID);
                }
            }
        });

        // Any exception while building the list is printed rather than stopping onCreate.
        try {
            populateNetworkList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every pending callback, which stops the once-a-second polling
            // loop.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Reloads the connection only when the first result grants the location permission
        // requested with code 100.
        if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && requestCode == 100) {
            loadCurrentConnection();
        }
    }
}
