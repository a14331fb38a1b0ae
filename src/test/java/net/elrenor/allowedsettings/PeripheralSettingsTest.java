/*
 * Robolectric tests that drive the kiosk's peripheral-settings flow from start to end. An admin
 * ticks rows on AllowedSettingsActivity and saves, HomeActivity then shows the way into
 * PeripheralSettingsActivity, and that screen's rows start the Wi-Fi or Bluetooth screens. Allowed
 * flags are read and written through KioskUtil app settings keyed by display names such as "Wifi
 * Setting". Remote changes come in through Firebase Database nodes under the activation code and
 * device key. After each click, remote write or broadcast, the main looper is idled, because
 * posted work runs only then.
 */
package net.elrenor.allowedsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import net.elrenor.enterprisedevicekiosklockdown.AllowedSettingsActivity;
import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.bluetoothmanager.BluetoothManagerActivity;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class PeripheralSettingsTest {

    /**
     * The Robolectric application is the same Context the activities run in, so settings written
     * through it are the ones the screens read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the paused main looper. Without it, posted work such as the admin
     * screen finishing, Firebase listeners and sent broadcasts would not have run yet when the
     * assertions read state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes an unattached row view from the adapter and hands it to performItemClick. That calls
     * the grid's item-click listener with this position and id, as a user tap would.
     */
    private static void tapGridItem(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(row, position, position);
    }

    /**
     * Rows keep fixed positions: 0 is Bluetooth Setting, 2 is Wifi Setting and 3 is Bluetooth
     * Manager. The adapter count therefore includes settings that are not allowed, and only rows
     * whose label is visible and non-empty count as shown.
     */
    private static int visibleRows(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.txt);
            if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                count++;
            }
        }
        return count;
    }

    /** The admin ticks the given rows of AllowedSettingsActivity and saves; home's button opens the screen. */
    private PeripheralSettingsActivity allowAndOpenFromHome(int... rows) {
        // Each tap toggles the setting at that grid position, so listing the same row twice would
        // leave it unticked again.
        AllowedSettingsActivity admin = Robolectric.buildActivity(AllowedSettingsActivity.class).setup().get();
        GridView grid = admin.findViewById(R.id.list);
        for (int row : rows) {
            tapGridItem(grid, row);
        }
        // Save must store the ticks and finish the admin screen. The idle lets the finish run
        // before isFinishing is checked.
        admin.findViewById(R.id.buttonSave).performClick();
        idle();
        assertTrue(admin.isFinishing());

        // A fresh HomeActivity reads the stored flags during setup, so the icon is expected to be
        // VISIBLE only because of the save above.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View way = home.findViewById(R.id.ivPeripheralSettings);
        assertEquals(View.VISIBLE, way.getVisibility());
        way.performClick();
        // getNextStartedActivity removes and returns the intent the click recorded. Building the
        // screen from that same intent keeps whatever home put into it.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PeripheralSettingsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PeripheralSettingsActivity.class, started).setup().get();
    }

    @Test
    public void allowingWifiAndBluetoothShowsExactlyThoseRowsAtHome() {
        // Only rows 0 and 2 are ticked. Mobile Data, which is not ticked, must stay false, and the
        // list must show exactly 2 rows.
        PeripheralSettingsActivity atHome = allowAndOpenFromHome(0, 2); // Bluetooth Setting, Wifi Setting

        assertTrue(KioskUtil.getAppSettingBoolean(context, "Wifi Setting", false));
        assertTrue(KioskUtil.getAppSettingBoolean(context, "Bluetooth Setting", false));
        assertFalse(KioskUtil.getAppSettingBoolean(context, "Mobile Data Setting", false));
        assertEquals(2, visibleRows(atHome.findViewById(R.id.list)));
    }

    @Test
    public void withNoneAllowedHomeOffersNoWayToPeripheralSettings() {
        // With no flags stored, home removes the icon from the layout entirely (GONE), not just
        // hiding it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.ivPeripheralSettings).getVisibility());
    }

    @Test
    public void wifiRowOpensWifiSettingsWhoseSwitchTurnsWifiOffAndOn() {
        // The flag is set directly and the screen is opened without going through home. Position 2
        // is the Wifi row.
        KioskUtil.putAppSettingBoolean(context, "Wifi Setting", true);
        PeripheralSettingsActivity atHome = Robolectric.buildActivity(PeripheralSettingsActivity.class).setup().get();
        ListView list = atHome.findViewById(R.id.list);
        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(atHome).getNextStartedActivity();
        // The started intent is resolved through the package manager, so the check holds whether
        // the intent names the component or only something WifiSettingsActivity handles.
        assertEquals(WifiSettingsActivity.class.getName(),
                context.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is on before the screen opens, so its switch is expected to start checked.
        wifi.setWifiEnabled(true);
        WifiSettingsActivity screen = Robolectric.buildActivity(WifiSettingsActivity.class, started).setup().get();
        Switch wifiSwitch = screen.findViewById(R.id.wifi_switch);
        // idleFor moves the looper clock one second ahead and runs delayed tasks that fall due by
        // then. The switch is only checked after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(wifiSwitch.isChecked());
        // setChecked calls the switch listener synchronously, so the Wi-Fi state can be asserted
        // without idling.
        wifiSwitch.setChecked(false);
        assertFalse(wifi.isWifiEnabled());
        wifiSwitch.setChecked(true);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void savedNetworksAreListedOnceEachEvenWithDuplicates() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Three saved networks with "b" twice. The SSIDs carry quotes, the form WifiConfiguration
        // uses for plain names.
        for (String ssid : new String[]{"\"b\"", "\"A\"", "\"b\""}) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = ssid;
            wifi.addNetwork(config);
        }
        // Empty scan results, so only saved networks can feed the radio group.
        shadowOf(wifi).setScanResults(new ArrayList<>());
        WifiSettingsActivity screen = Robolectric.buildActivity(WifiSettingsActivity.class).setup().get();
        RadioGroup group = screen.findViewById(R.id.predefinedRadioGroup);
        // The duplicate must collapse into one button and the quotes must be stripped. "A" is
        // expected before "b"; uppercase A sorts first whether or not case is ignored, so this
        // does not show which comparison is used.
        assertEquals(2, group.getChildCount());
        assertEquals("A", ((RadioButton) group.getChildAt(0)).getText().toString());
        assertEquals("b", ((RadioButton) group.getChildAt(1)).getText().toString());
    }

    @Test
    public void onlyBluetoothManagerAllowedIsReachedFromHomeAndListsAPairedDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the default shadow, enable() switches the adapter on straight away, so the paired
        // device can be listed as soon as the manager screen opens.
        adapter.enable();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Scanner");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        // Only Bluetooth Manager (grid row 3) is allowed. Position 3 in the peripheral list starts
        // BluetoothManagerActivity.
        PeripheralSettingsActivity atHome = allowAndOpenFromHome(3); // Bluetooth Manager
        ((ListView) atHome.findViewById(R.id.list)).performItemClick(null, 3, 3);
        Intent started = shadowOf(atHome).getNextStartedActivity();
        assertEquals(BluetoothManagerActivity.class.getName(), started.getComponent().getClassName());

        BluetoothManagerActivity manager = Robolectric.buildActivity(BluetoothManagerActivity.class, started).setup().get();
        ListView paired = manager.findViewById(R.id.list);
        assertEquals(1, paired.getAdapter().getCount());
        // The list adapter holds device names rather than devices, so item 0 equals "Scanner".
        assertEquals("Scanner", paired.getAdapter().getItem(0));
    }

    /** A device's adapter: enabling only starts turning on, and the state broadcast follows. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowTurningOnBluetoothAdapter extends ShadowBluetoothAdapter {
        /**
         * Keeps the adapter in STATE_TURNING_ON after enable(). The test must then set STATE_ON
         * and send ACTION_STATE_CHANGED itself, as a real adapter would once it was up.
         */
        @Implementation
        protected boolean enable() {
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }
    }

    /**
     * The shadow is swapped in for this test only.
     */
    @Test
    @Config(shadows = ShadowTurningOnBluetoothAdapter.class)
    public void switchingBluetoothOnListsThePairedDevicesOnceItIsOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Scanner");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothManagerActivity manager = Robolectric.buildActivity(BluetoothManagerActivity.class).setup().get();
        ListView paired = manager.findViewById(R.id.list);

        ((Switch) manager.findViewById(R.id.bluetooth_switch)).setChecked(true);
        // While the adapter is only turning on, nothing is listed yet.
        assertEquals(0, paired.getAdapter().getCount());
        // The shadow state is set to ON before the broadcast goes out, so whether the screen reads
        // the extra or asks the adapter, it sees ON.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // sendBroadcast only queues delivery; idle hands the broadcast to the screen's receiver.
        idle();

        assertEquals("Scanner", paired.getAdapter().getItem(0));
    }

    @Test
    public void remoteWifiStatusIsKeptInThePolicy() {
        // The activation code and device token decide where this device's node sits.
        // getSavedDeviceKey returns the child key used under the code.
        KioskUtil.putAppSettingString(context, "activation_code", "CODE1");
        KioskUtil.putAppSettingString(context, "device_token", "DEVICE1");
        String deviceKey = KioskUtil.getSavedDeviceKey(context);
        DatabaseReference status = FirebaseDatabase.getInstance().getReference("CODE1")
                .child(deviceKey).child("peripheral_settings").child("wifiStatus");
        // The node gets a value before AllowedSettingsActivity starts listening, so the later
        // write is a change to an existing value.
        status.setValue("initial");
        Robolectric.buildActivity(AllowedSettingsActivity.class).setup();
        idle();

        // The remote value is the localized summary text itself, and KioskPolicy is expected to
        // hold that same string as the Wi-Fi status.
        String alwaysOff = context.getString(R.string.pref_summary_always_off);
        status.setValue(alwaysOff);
        idle();
        assertEquals(alwaysOff, KioskPolicy.getInstance(context).getWifiStatus());
    }

    @Test
    public void aSettingUntickedAfterARemoteChangeIsSavedOff() {
        KioskUtil.putAppSettingString(context, "activation_code", "CODE1");
        KioskUtil.putAppSettingString(context, "device_token", "DEVICE1");
        KioskUtil.putAppSettingBoolean(context, "Wifi Setting", true);
        DatabaseReference bluetooth = FirebaseDatabase.getInstance().getReference("CODE1")
                .child(KioskUtil.getSavedDeviceKey(context)).child("peripheral_settings").child("bluetoothSettings");
        // Bluetooth starts false remotely and flips to true while the admin screen is open.
        bluetooth.setValue(false);
        AllowedSettingsActivity admin = Robolectric.buildActivity(AllowedSettingsActivity.class).setup().get();
        idle();
        bluetooth.setValue(true);
        idle();

        // Tapping Wifi unticks it. Saving must store Wifi off and Bluetooth on, so the screen's
        // ticks must follow the remote update rather than what was loaded at start.
        tapGridItem(admin.findViewById(R.id.list), 2); // Wifi Setting
        admin.findViewById(R.id.buttonSave).performClick();
        idle();
        assertFalse(KioskUtil.getAppSettingBoolean(context, "Wifi Setting", true));
        assertTrue(KioskUtil.getAppSettingBoolean(context, "Bluetooth Setting", false));
    }

    @Test
    public void theHiddenRowOfASettingNotAllowedOpensNothing() {
        KioskUtil.putAppSettingBoolean(context, "Wifi Setting", true);
        PeripheralSettingsActivity atHome = Robolectric.buildActivity(PeripheralSettingsActivity.class).setup().get();
        ((ListView) atHome.findViewById(R.id.list)).performItemClick(null, 0, 0); // Bluetooth Setting
        assertNull(shadowOf(atHome).getNextStartedActivity());
    }

    @Test
    public void withoutAWifiConnectionNoNetworkIsShownAsConnected() {
        // Location permission is granted so the screen can ask for connection info. With no
        // connection set up in the shadow, the label must stay empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiSettingsActivity screen = Robolectric.buildActivity(WifiSettingsActivity.class).setup().get();
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_connected_wifi)).getText().toString());
    }
}
