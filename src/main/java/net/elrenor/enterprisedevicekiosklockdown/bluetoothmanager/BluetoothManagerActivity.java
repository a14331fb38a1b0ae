/*
 * Shows a switch that turns the default Bluetooth adapter on or off, and a list of the adapter's
 * bonded devices. onCreate sets the theme, finds the views, sets the switch from the adapter's
 * current state and fills the list. Toggling the switch asks the adapter to change state and
 * refills the list at once. stateReceiver refills it again each time the system reports a state
 * change. The receiver is registered in onCreate and unregistered in onDestroy, so those two calls
 * must stay paired.
 */
package net.elrenor.enterprisedevicekiosklockdown.bluetoothmanager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Bluetooth on/off switch and the list of paired devices, opened from the kiosk user's
 * peripheral settings.
 */
public class BluetoothManagerActivity extends AppCompatActivity {

    ActionBar actionBar;
    /**
     * Null on a device without Bluetooth; every use checks for that, which leaves the switch off
     * and the list empty.
     */
    private BluetoothAdapter bluetoothAdapter;
    private Switch bluetoothSwitch;
    private ListView pairedList;
    /** Switching Bluetooth on or off completes later; the list is read again once it has. */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPairedDevices();
        }
    };

    @SuppressLint("MissingPermission")
    private void loadPairedDevices() {
        List<String> names = new ArrayList<>();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                // A bonded device may report no name; its hardware address is shown in its place.
                names.add(device.getName() != null ? device.getName() : device.getAddress());
            }
        }
        pairedList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, so the inflated views take the
        // chosen colour theme.
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_bluetooth_manager);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.activity_title_bluetooth_manager);
        }
        ThemeHelper.applyTheme(getWindow(), actionBar);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothSwitch = findViewById(R.id.bluetooth_switch);
        pairedList = findViewById(R.id.list);
        bluetoothSwitch.setChecked(bluetoothAdapter != null && bluetoothAdapter.isEnabled());
        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (bluetoothAdapter == null) {
                    return;
                }
                if (isChecked) {
                    // enable and disable return before the state has changed, so the reload just
                    // below may still see the old state; stateReceiver's later reload catches up.
                    bluetoothAdapter.enable();
                } else {
                    bluetoothAdapter.disable();
                }
                loadPairedDevices();
            }
        });
        loadPairedDevices();
        // Not exported, so other apps cannot send to the receiver; the system's adapter state
        // broadcasts still arrive.
        ContextCompat.registerReceiver(this, stateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, home or not.
        return true;
    }
}
