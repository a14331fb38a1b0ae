/*
 * Writes a snapshot of the device's state to Firebase Realtime Database under the stored
 * activation code and the saved device key. onReceive accepts only the DEVICE_DETAILS action. It
 * then resets the remote_settings values, seeds import/export defaults when that node is missing,
 * and overwrites the device_details, peripheral_settings and samsung_knox nodes with freshly built
 * objects. collectDeviceDetails gathers network, battery, storage, location and identity values
 * along with the locally stored password. collectPeripheralSettings copies four toggle settings
 * and two status strings from stored settings and KioskPolicy.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetailsRealtimeDB;
import net.elrenor.enterprisedevicekiosklockdown.pojo.HardwareKeys;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ImportExportRealtime;
import net.elrenor.enterprisedevicekiosklockdown.pojo.PeripheralSettings;
import net.elrenor.enterprisedevicekiosklockdown.pojo.SamsungKNOX;
import net.elrenor.enterprisedevicekiosklockdown.service.GPSTracker;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class SendDeviceDetails extends BroadcastReceiver {

    /**
     * The context and packageManager fields are set in onReceive and read by collectDeviceDetails,
     * so that method depends on onReceive running first.
     */
    Context context;
    FirebaseDatabase database;
    DatabaseReference deviceRef;
    private PackageManager packageManager = null;
    DatabaseReference deviceDetailsRef, peripheralSettingsRef, importExportRef, hardwareKeysRef, samsungKnoxRef;

    private SamsungKNOX createSamsungKnox(Context context) {
        SamsungKNOX samsungKNOX = new SamsungKNOX(context);
        return samsungKNOX;
    }

    private HardwareKeys createHardwareKeys() {
        HardwareKeys hardwareKeys = new HardwareKeys();
        return hardwareKeys;
    }

    /**
     * Defaults used only when the device node has no import_export child: both counters are 0 and
     * both cloud IDs are the string "00000".
     */
    private ImportExportRealtime createImportExportSettings() {
        ImportExportRealtime importExportRealtime = new ImportExportRealtime();
        importExportRealtime.setPull(0);
        importExportRealtime.setPush(0);
        importExportRealtime.setCloudIdPull("00000");
        importExportRealtime.setCloudIdPush("00000");
        return importExportRealtime;
    }
    /**
     * Returns null when any lookup throws. onReceive then skips the device_details write but still
     * writes the other nodes.
     */
    public DeviceDetailsRealtimeDB collectDeviceDetails(Context context) {
        DeviceDetailsRealtimeDB deviceDetails = new DeviceDetailsRealtimeDB();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String getIP = "";

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The Wi-Fi address is an int in the byte order Formatter.formatIpAddress expects.
            // With no Wi-Fi connection it is 0 and formats as 0.0.0.0.
            int ip = wifiInfo.getIpAddress();

            getIP = Formatter.formatIpAddress(ip);
            double lng = 0.0d;
            double lat = 0.0d;
            GPSTracker gps = new GPSTracker(context);
            boolean mGPSEnabled = gps.isCanGetLocation();
            // Coordinates stay 0.0 unless GPS can report a location and both values are non-zero.
            // For example, latitude 12.5 with longitude 0.0 is sent as 0.0, 0.0.
            if (mGPSEnabled) {
                if (gps.getLatitude() != 0.0 && gps.getLongitude() != 0.0) {
                    lat = gps.getLatitude();
                    lng = gps.getLongitude();
                }
            }

            // Uses the context field set in onReceive, not the parameter. The password read here
            // is sent with the other details.
            KioskDatabase dbHelper = new KioskDatabase(this.context);
            dbHelper.openDatabase();
            String password = dbHelper.getPassword();


            deviceDetails.setDeviceName(Build.MODEL);
            deviceDetails.setOperatingSystem(KioskUtil.getAndroidVersionName());
            deviceDetails.setAppVersion(String.valueOf(packageInfo.versionCode));
            deviceDetails.setMacAddress(KioskUtil.getSecureAndroidId(context));
            deviceDetails.setIpAddress(getIP);
            deviceDetails.setWifiSignal(String.valueOf(KioskUtil.getWifiSignalPercent(context)));
            deviceDetails.setWifiName(KioskUtil.getWifiSsid(context));
            deviceDetails.setMobileNetworkName(KioskUtil.getNetworkOperatorName(context));
            // The mobile signal value is whatever the static KioskUtil.flagCount holds at this
            // moment.
            int number_of_signals = KioskUtil.flagCount;
            deviceDetails.setMobileNetworkSignal(String.valueOf(number_of_signals));
            deviceDetails.setBatteryPercentage(String.valueOf(KioskUtil.getBatteryLevel(context)));
            deviceDetails.setTotalMemoryStorage(KioskUtil.getTotalStorageSize());
            deviceDetails.setAvailableMemoryStorage(KioskUtil.getAvailableStorageSize());
            deviceDetails.setLocationLatitude(String.valueOf(lat));
            deviceDetails.setLocationLongitude(String.valueOf(lng));
            deviceDetails.setDeviceId(KioskUtil.getAppSettingString(context, "device_token", ""));
            deviceDetails.setImei(KioskUtil.getImeiOrId(context));
            deviceDetails.setDate(KioskUtil.getCurrentTimestamp());
            deviceDetails.setAdminPassword(password);
            deviceDetails.setHardware(Build.HARDWARE);
            // Status and exit flag are always written as the strings Online and false.
            deviceDetails.setDeviceStatus("Online");
            deviceDetails.setExitSingleMode("false");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return deviceDetails;
    }

    /**
     * Each of the four toggles is true only when its stored setting is true, and false when the
     * key is absent. The Wi-Fi and Bluetooth status strings are copied as KioskPolicy holds them.
     */
    public PeripheralSettings collectPeripheralSettings(Context context) {
        PeripheralSettings peripheralSettings = new PeripheralSettings();

        if (KioskUtil.getAppSettingBoolean(context, "Wifi Setting", false))
            peripheralSettings.setWifiSettings(true);

        else peripheralSettings.setWifiSettings(false);

        if (KioskUtil.getAppSettingBoolean(context, "Bluetooth Setting", false))
            peripheralSettings.setBluetoothSettings(true);

        else peripheralSettings.setBluetoothSettings(false);

        if (KioskUtil.getAppSettingBoolean(context, "Mobile Data Setting", false))
            peripheralSettings.setMobileDataSettings(true);

        else peripheralSettings.setMobileDataSettings(false);

        if (KioskUtil.getAppSettingBoolean(context, "Bluetooth Manager", false))
            peripheralSettings.setBluetoothManager(true);

        else peripheralSettings.setBluetoothManager(false);

        String wifiStatus = KioskPolicy.getInstance(context).getWifiStatus();
        String bluetoothStatus = KioskPolicy.getInstance(context).getBluetoothStatus();
        peripheralSettings.setWifiStatus(wifiStatus);
        peripheralSettings.setBluetoothStatus(bluetoothStatus);

        return peripheralSettings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        String action = intent.getAction();
        if (action != null && action.equalsIgnoreCase("net.elrenor.enterprisedevicekiosklockdown.DEVICE_DETAILS")) {
            packageManager = this.context.getPackageManager();
            String activationCode = KioskUtil.getAppSettingString(context, "activation_code", "");
            // Nothing is written for an unactivated device or one without a saved device key.
            if (activationCode != null && !activationCode.trim().isEmpty()) {

                String cloudId = KioskUtil.getSavedDeviceKey(this.context);
                if (cloudId != null && !cloudId.trim().isEmpty()) {
                    database = FirebaseDatabase.getInstance();
                    database.goOnline();
                    deviceDetailsRef = database.getReference(activationCode).child(cloudId).child("device_details");
                    peripheralSettingsRef = database.getReference(activationCode).child(cloudId).child("peripheral_settings");
                    importExportRef = database.getReference(activationCode).child(cloudId).child("import_export");
                    deviceRef = database.getReference(activationCode).child(cloudId);
                    samsungKnoxRef = database.getReference(activationCode).child(cloudId).child("samsung_knox");
                    hardwareKeysRef = samsungKnoxRef.child("hardware_keys");
                    DatabaseReference remoteRef = database.getReference(activationCode).child(cloudId).child("remote_settings");
                    // These two values are reset on every run, overwriting whatever was stored
                    // there before.
                    remoteRef.child("screencast").setValue("false");
                    remoteRef.child("roomid").setValue("0000");
                    // Create default import/export settings only when the device node has none yet
                    deviceRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (!snapshot.hasChild("import_export")) {
                                ImportExportRealtime importExportSettings = createImportExportSettings();
                                importExportRef.child("import_export_child").setValue(importExportSettings);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });

                    DeviceDetailsRealtimeDB deviceDetails = collectDeviceDetails(this.context);
                    PeripheralSettings peripheralSettings = collectPeripheralSettings(this.context);
                    SamsungKNOX samsungKnox = createSamsungKnox(this.context);
                    HardwareKeys hardwareKeys = createHardwareKeys();
                    // setValue replaces each node as a whole with the new object.
                    if (deviceDetails != null) {
                        deviceDetailsRef.setValue(deviceDetails);
                    }
                    peripheralSettingsRef.setValue(peripheralSettings);
                    samsungKnoxRef.setValue(samsungKnox);
                    // hardware_keys lives under samsung_knox, so it is written after samsung_knox.
                    // If it were written first, the samsung_knox write would replace it.
                    hardwareKeysRef.setValue(hardwareKeys);
                    HomeActivity.cachedActivationCode(context);
                }


            }
        }
    }

}
