/*
 * Holds peripheral settings flags for Wi-Fi, Bluetooth and mobile data, a Bluetooth manager flag,
 * and Wi-Fi and Bluetooth status strings. @IgnoreExtraProperties tells Firebase Realtime Database
 * mapping to skip stored keys that match no field. The public no-argument constructor, public
 * fields and getters let that mapping create and fill instances. Being Serializable lets an
 * instance go into a Bundle.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class PeripheralSettings implements Serializable {
    public boolean wifiSettings = false;
    public boolean bluetoothSettings = false;
    /**
     * No constructor sets this flag, so it stays false unless setBluetoothManager or mapped data
     * changes it.
     */
    public boolean bluetoothManager = false;
    public boolean mobileDataSettings = false;
    /**
     * Both status strings start empty rather than null, so calling methods on them does not throw
     * when they were never set.
     */
    public String bluetoothStatus = "";
    public String wifiStatus = "";

    /**
     * Firebase mapping needs this no-argument constructor to create an instance before it assigns
     * fields.
     */
    public PeripheralSettings() {
    }

    /**
     * This leaves both status strings empty and bluetoothManager false.
     */
    public PeripheralSettings(boolean isWifiSettings, boolean isBluetoothSettings, boolean isMobileDataSettings) {
        this.wifiSettings = isWifiSettings;
        this.bluetoothSettings = isBluetoothSettings;
        this.mobileDataSettings = isMobileDataSettings;
    }

    /**
     * Note the order of the arguments: wifiStatus comes before bluetoothStatus, the reverse of the
     * field declarations.
     */
    public PeripheralSettings(boolean isWifiSettings, boolean isBluetoothSettings, boolean isMobileDataSettings, String wifiStatus, String bluetoothStatus) {
        this.wifiSettings = isWifiSettings;
        this.bluetoothSettings = isBluetoothSettings;
        this.mobileDataSettings = isMobileDataSettings;
        this.wifiStatus = wifiStatus;
        this.bluetoothStatus = bluetoothStatus;
    }

    public String getBluetoothStatus() {
        return bluetoothStatus;
    }

    public String getWifiStatus() {
        return wifiStatus;
    }

    public boolean isBluetoothManager() {
        return bluetoothManager;
    }

    public boolean isBluetoothSettings() {
        return bluetoothSettings;
    }

    public boolean isMobileDataSettings() {
        return mobileDataSettings;
    }

    public boolean isWifiSettings() {
        return wifiSettings;
    }

    public void setBluetoothManager(boolean bluetoothManager) {
        this.bluetoothManager = bluetoothManager;
    }

    public void setBluetoothSettings(boolean bluetoothSettings) {
        this.bluetoothSettings = bluetoothSettings;
    }

    public void setBluetoothStatus(String bluetoothStatus) {
        this.bluetoothStatus = bluetoothStatus;
    }

    public void setMobileDataSettings(boolean mobileDataSettings) {
        this.mobileDataSettings = mobileDataSettings;
    }

    public void setWifiSettings(boolean wifiSettings) {
        this.wifiSettings = wifiSettings;
    }

    public void setWifiStatus(String wifiStatus) {
        this.wifiStatus = wifiStatus;
    }
}
