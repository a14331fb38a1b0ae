/*
 * Reads and writes the kiosk's policy values under fixed keys in the KioskUtil app-settings store,
 * through four private helpers that always pass the application context. One instance is shared
 * and replaced only when a caller brings a different application context. The Wi-Fi and Bluetooth
 * "status" methods are aliases of the "setting" ones and share their keys. Most flags, counters
 * and texts have only a setter in this class. KioskUtil commits every write before returning.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import android.content.Context;

import net.elrenor.enterprisedevicekiosklockdown.R;

/**
 * The kiosk's policy flags and values, kept in the app-settings store (KioskUtil), so a value set
 * here is the one KioskUtil.getAppSetting* reads under the same key.
 */
public class KioskPolicy {

    private static final String KEY_REALTIME_DB_NODE = "realtime_db_node";
    private static final String KEY_WIFI = "wifi_setting";
    private static final String KEY_BLUETOOTH = "bluetooth_setting";
    private static final String KEY_SINGLE_URL_MODE = "single_url_mode";
    private static final String KEY_KIOSK_INCLUDED = "kiosk_included";

    private static KioskPolicy instance;

    private final Context context;

    private KioskPolicy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized KioskPolicy getInstance(Context context) {
        // Application contexts are compared by identity; within one process the application
        // context is normally one object, so the instance is kept.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new KioskPolicy(context);
        }
        return instance;
    }

    /**
     * A missing key gives the default passed in. All access goes through KioskUtil, so the file
     * and the commit-on-write behavior are the same as everywhere else in the store.
     */
    private String getString(String key, String defValue) {
        return KioskUtil.getAppSettingString(context, key, defValue);
    }

    private void putString(String key, String value) {
        KioskUtil.putAppSettingString(context, key, value);
    }

    private boolean getBoolean(String key, boolean defValue) {
        return KioskUtil.getAppSettingBoolean(context, key, defValue);
    }

    private void putBoolean(String key, boolean value) {
        KioskUtil.putAppSettingBoolean(context, key, value);
    }

    public String getRealtimeDbNode() {
        // An unset node reads as an empty string, not null.
        return getString(KEY_REALTIME_DB_NODE, "");
    }

    public void setRealtimeDbNode(String node) {
        putString(KEY_REALTIME_DB_NODE, node);
    }

    public String getWifiSetting() {
        // The default is the pref_dont_care string resource, looked up on each call, so it follows
        // the current locale.
        return getString(KEY_WIFI, context.getString(R.string.pref_dont_care));
    }

    public void setWifiSetting(String value) {
        putString(KEY_WIFI, value);
    }

    /**
     * Reads the same key as getWifiSetting; the two names read and write one stored value.
     */
    public String getWifiStatus() {
        return getWifiSetting();
    }

    public void setWifiStatus(String value) {
        setWifiSetting(value);
    }

    public String getBluetoothSetting() {
        return getString(KEY_BLUETOOTH, context.getString(R.string.pref_dont_care));
    }

    public void setBluetoothSetting(String value) {
        putString(KEY_BLUETOOTH, value);
    }

    public String getBluetoothStatus() {
        return getBluetoothSetting();
    }

    public void setBluetoothStatus(String value) {
        setBluetoothSetting(value);
    }

    public boolean isSingleUrlMode() {
        return getBoolean(KEY_SINGLE_URL_MODE, false);
    }

    public void setSingleUrlMode(boolean value) {
        putBoolean(KEY_SINGLE_URL_MODE, value);
    }

    public void setSingleAppLock(boolean value) {
        putBoolean("single_app_lock", value);
    }

    public void setSingleUrlLock(boolean value) {
        putBoolean("single_url_lock", value);
    }

    public boolean isAppLauncherMode() {
        // Becomes true only after setKioskIncluded(true) writes the same key; unset reads as
        // false.
        return getBoolean(KEY_KIOSK_INCLUDED, false);
    }

    public void setKioskIncluded(boolean value) {
        putBoolean(KEY_KIOSK_INCLUDED, value);
    }

    public void setEnabled(boolean value) {
        putBoolean("kiosk_enabled", value);
    }

    public void setOnboarding(boolean value) {
        putBoolean("onboarding", value);
    }

    public void setHelpScreenActive(boolean value) {
        putBoolean("help_screen_active", value);
    }

    public int getExpiryCounter() {
        // getAppSettingInt also parses a counter stored as text: "7" reads as 7, and "x" falls
        // back to 0.
        return KioskUtil.getAppSettingInt(context, "expiry_counter", 0);
    }

    public void setExpiryCounter(int value) {
        // Written as a real int and committed before returning.
        KioskUtil.putAppSettingInt(context, "expiry_counter", value);
    }

    public void setExpiryFlag(boolean value) {
        putBoolean("expiry_flag", value);
    }

    /**
     * Each numbered setter writes its own literal key, policy_flag1 through policy_flag8, and this
     * class has no getter for them.
     */
    public void setPolicyFlag1(boolean value) {
        putBoolean("policy_flag1", value);
    }

    public void setPolicyFlag2(boolean value) {
        putBoolean("policy_flag2", value);
    }

    public void setPolicyFlag3(boolean value) {
        putBoolean("policy_flag3", value);
    }

    public void setPolicyFlag4(boolean value) {
        putBoolean("policy_flag4", value);
    }

    public void setPolicyFlag5(boolean value) {
        putBoolean("policy_flag5", value);
    }

    public void setPolicyFlag6(boolean value) {
        putBoolean("policy_flag6", value);
    }

    public void setPolicyFlag7(boolean value) {
        putBoolean("policy_flag7", value);
    }

    public void setPolicyFlag8(boolean value) {
        putBoolean("policy_flag8", value);
    }

    public void setPolicyValue(int value) {
        // Stored as an int, so KioskUtil.getAppSettingInt reads it directly.
        KioskUtil.putAppSettingInt(context, "policy_value", value);
    }

    public void setPolicyText1(String value) {
        // The three text setters write policy_text1 to policy_text3 as strings under those literal
        // keys.
        putString("policy_text1", value);
    }

    public void setPolicyText2(String value) {
        putString("policy_text2", value);
    }

    public void setPolicyText3(String value) {
        putString("policy_text3", value);
    }
}
