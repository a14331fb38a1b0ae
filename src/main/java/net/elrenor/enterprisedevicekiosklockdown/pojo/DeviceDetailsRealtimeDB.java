/*
 * Holds a snapshot of one device's state for the Firebase Realtime Database: identity, network,
 * battery, storage, location, status and a few control values. Every field is a public String, so
 * numbers such as signal strength, battery level and coordinates travel as text and are never
 * parsed here. Firebase fills an instance through the no-argument constructor, and the 21-argument
 * constructor builds a complete object for writing in one call. The getters and setters only read
 * and assign fields, so any formatting is up to the code that supplies the values.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Database keys with no matching field are ignored instead of causing warnings, so records holding
 * extra keys still map onto this class.
 */
@IgnoreExtraProperties
public class DeviceDetailsRealtimeDB implements Serializable {

    /**
     * Public fields share names with the getter and setter properties, so Firebase maps each one
     * to a single key of the same name.
     */
    public String deviceName;
    public String operatingSystem;
    public String appVersion;
    public String imei;
    public String macAddress;
    public String ipAddress;
    /**
     * Signal values are stored as whatever text the caller passes; no unit or range is enforced.
     */
    public String wifiSignal;
    public String wifiName;
    public String mobileNetworkName;
    public String mobileNetworkSignal;
    /**
     * Kept as text, so a value such as "85" is not checked against 0 to 100.
     */
    public String batteryPercentage;
    /**
     * Both storage figures are strings, so comparing them requires parsing them first.
     */
    public String totalMemoryStorage;
    public String availableMemoryStorage;
    /**
     * Latitude and longitude are strings; an unset location is simply null.
     */
    public String locationLatitude;
    public String locationLongitude;
    /**
     * Stored like any other field; nothing here ties it to a database path.
     */
    public String deviceId;
    /**
     * Free-form text; the class does not parse it or require any date format.
     */
    public String date;
    public String adminPassword;
    public String hardware;
    /**
     * Both status fields accept any string; the class defines no set of allowed values.
     */
    public String deviceStatus;
    public String exitSingleMode;


    /**
     * Required by Firebase to create the object before it assigns the fields from a snapshot.
     */
    public DeviceDetailsRealtimeDB() {
    }

    /**
     * Takes 21 String arguments in the same order as the field declarations; because every
     * parameter is a String, swapping two arguments still compiles and silently stores values in
     * the wrong fields.
     */
    public DeviceDetailsRealtimeDB(String deviceName, String operatingSystem, String appVersion, String imei, String macAddress, String ipAddress, String wifiSignal, String wifiName, String mobileNetworkName, String mobileNetworkSignal, String batteryPercentage, String totalMemoryStorage, String availableMemoryStorage, String locationLatitude, String locationLongitude, String deviceId, String date, String adminPassword, String hardware, String deviceStatus, String exitSingleMode) {
        this.deviceName = deviceName;
        this.operatingSystem = operatingSystem;
        this.appVersion = appVersion;
        this.imei = imei;
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.wifiSignal = wifiSignal;
        this.wifiName = wifiName;
        this.mobileNetworkName = mobileNetworkName;
        this.mobileNetworkSignal = mobileNetworkSignal;
        this.batteryPercentage = batteryPercentage;
        this.totalMemoryStorage = totalMemoryStorage;
        this.availableMemoryStorage = availableMemoryStorage;
        this.locationLatitude = locationLatitude;
        this.locationLongitude = locationLongitude;
        this.deviceId = deviceId;
        this.date = date;
        this.adminPassword = adminPassword;
        this.hardware = hardware;
        this.deviceStatus = deviceStatus;
        this.exitSingleMode = exitSingleMode;
    }

    /**
     * Each getter returns its field unchanged, null included, so an object built empty returns
     * null for every property until it is filled.
     */
    public String getAdminPassword() {
        return adminPassword;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAvailableMemoryStorage() {
        return availableMemoryStorage;
    }

    public String getBatteryPercentage() {
        return batteryPercentage;
    }

    /**
     * Returns the stored text as is; no conversion to a date type takes place.
     */
    public String getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Returns the raw status string; callers decide how to interpret it.
     */
    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getExitSingleMode() {
        return exitSingleMode;
    }

    public String getHardware() {
        return hardware;
    }

    public String getImei() {
        return imei;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getLocationLatitude() {
        return locationLatitude;
    }

    public String getLocationLongitude() {
        return locationLongitude;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMobileNetworkName() {
        return mobileNetworkName;
    }

    public String getMobileNetworkSignal() {
        return mobileNetworkSignal;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getTotalMemoryStorage() {
        return totalMemoryStorage;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiSignal() {
        return wifiSignal;
    }

    /**
     * Setters assign without validation or trimming and accept null, so a later write stores
     * whatever was last assigned.
     */
    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAvailableMemoryStorage(String availableMemoryStorage) {
        this.availableMemoryStorage = availableMemoryStorage;
    }

    public void setBatteryPercentage(String batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setExitSingleMode(String exitSingleMode) {
        this.exitSingleMode = exitSingleMode;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public void setLocationLongitude(String locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMobileNetworkName(String mobileNetworkName) {
        this.mobileNetworkName = mobileNetworkName;
    }

    public void setMobileNetworkSignal(String mobileNetworkSignal) {
        this.mobileNetworkSignal = mobileNetworkSignal;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public void setTotalMemoryStorage(String totalMemoryStorage) {
        this.totalMemoryStorage = totalMemoryStorage;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiSignal(String wifiSignal) {
        this.wifiSignal = wifiSignal;
    }
}
