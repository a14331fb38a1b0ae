/*
 * Holds device facts as plain strings, with one getter and one setter per field and no checks. A
 * caller fills it through the setters, and readers get the values back unchanged. A field that is
 * never set stays null.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

/**
 * The device facts sent with activation and shown on the About screen. Every value is a String;
 * an IMEI or MAC that cannot be read holds NO_IMEI or NO_MAC.
 */
public class DeviceDetails {

    /**
     * Fifteen characters, the length of an IMEI.
     */
    public static final String NO_IMEI = "XXXXXXXXXXXXXXX";
    /**
     * Twelve characters, the length of a MAC address written without separators.
     */
    public static final String NO_MAC = "XXXXXXXXXXXX";

    String mobileOsVersion;
    String mobileModel;
    String mobileBrand;
    String imeiId;
    String macId;
    String ip;
    String emailId;
    String deviceToken;
    /**
     * Held as text like every other field, so a caller comparing versions must convert it first.
     */
    String appVersionCode;
    String appVersionName;

    public String getMobileOsVersion() {
        return mobileOsVersion;
    }

    public void setMobileOsVersion(String mobileOsVersion) {
        this.mobileOsVersion = mobileOsVersion;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getMobileBrand() {
        return mobileBrand;
    }

    public void setMobileBrand(String mobileBrand) {
        this.mobileBrand = mobileBrand;
    }

    public String getImeiId() {
        return imeiId;
    }

    public void setImeiId(String imeiId) {
        this.imeiId = imeiId;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }
}
