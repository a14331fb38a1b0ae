/*
 * Holds a set of device restriction toggles together with two flags: whether the device is made by
 * Samsung and whether the feature is switched on. The constructor sets those two flags from
 * Build.MANUFACTURER and from a stored app setting read through KioskUtil.getAppSettingBoolean. It
 * leaves every restriction at false. The getters and setters only read and assign fields, so
 * restrictions change only through setters or direct field writes. @IgnoreExtraProperties lets
 * Firebase mapping skip unknown stored keys, and Serializable lets instances go into a Bundle.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import android.content.Context;
import android.os.Build;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

@IgnoreExtraProperties
public class SamsungKNOX implements Serializable {

    public boolean enableKnox = false;
    public boolean isSamsungDevice = false;
    /**
     * Every restriction starts false and the constructor does not touch them, so a new instance
     * has all restrictions off.
     */
    public boolean disableOtherHomeScreen = false;
    public boolean disableSafeMode = false;
    public boolean disableFactoryReset = false;
    public boolean disableUSB = false;
    public boolean disableRecentApps = false;
    /**
     * Unlike the disable flags, this one is phrased as a permission, so true means multi-user is
     * allowed.
     */
    public boolean allowMultiUser = false;
    public boolean disableOTAUpdates = false;
    public boolean disableSDCard = false;
    public boolean disablePowerOff = false;
    public boolean disableStatusBar = false;
    public boolean disableAppInstall = false;
    public boolean disableAppUninstall = false;


    /**
     * The Context is used only to read the stored setting. For example, on a device reporting
     * "SAMSUNG" with enableKnox stored as true, both flags end up true.
     */
    public SamsungKNOX(Context c) {
        String manee = Build.MANUFACTURER;

        // The comparison ignores case, so "Samsung" and "samsung" both match; any other maker
        // leaves isSamsungDevice false.
        if (manee.equalsIgnoreCase("samsung")) {
            isSamsungDevice = true;
        }

        // This read happens whatever the manufacturer is. If the setting was never stored, the
        // default false keeps the feature off.
        boolean flag = KioskUtil.getAppSettingBoolean(c, "enableKnox", false);
        if (!flag) {
            enableKnox = false;
        } else {
            enableKnox = true;
        }
    }


    public boolean isAllowMultiUser() {
        return allowMultiUser;
    }

    public boolean isDisableAppInstall() {
        return disableAppInstall;
    }

    public boolean isDisableAppUninstall() {
        return disableAppUninstall;
    }

    public boolean isDisableFactoryReset() {
        return disableFactoryReset;
    }

    public boolean isDisableOTAUpdates() {
        return disableOTAUpdates;
    }

    public boolean isDisableOtherHomeScreen() {
        return disableOtherHomeScreen;
    }

    public boolean isDisablePowerOff() {
        return disablePowerOff;
    }

    public boolean isDisableRecentApps() {
        return disableRecentApps;
    }

    public boolean isDisableSDCard() {
        return disableSDCard;
    }

    public boolean isDisableSafeMode() {
        return disableSafeMode;
    }

    public boolean isDisableStatusBar() {
        return disableStatusBar;
    }

    public boolean isDisableUSB() {
        return disableUSB;
    }

    public boolean isEnableKnox() {
        return enableKnox;
    }

    public boolean isSamsungDevice() {
        return isSamsungDevice;
    }

    public void setAllowMultiUser(boolean allowMultiUser) {
        this.allowMultiUser = allowMultiUser;
    }

    public void setDisableAppInstall(boolean disableAppInstall) {
        this.disableAppInstall = disableAppInstall;
    }

    public void setDisableAppUninstall(boolean disableAppUninstall) {
        this.disableAppUninstall = disableAppUninstall;
    }

    public void setDisableFactoryReset(boolean disableFactoryReset) {
        this.disableFactoryReset = disableFactoryReset;
    }

    public void setDisableOTAUpdates(boolean disableOTAUpdates) {
        this.disableOTAUpdates = disableOTAUpdates;
    }

    public void setDisableOtherHomeScreen(boolean disableOtherHomeScreen) {
        this.disableOtherHomeScreen = disableOtherHomeScreen;
    }

    public void setDisablePowerOff(boolean disablePowerOff) {
        this.disablePowerOff = disablePowerOff;
    }

    public void setDisableRecentApps(boolean disableRecentApps) {
        this.disableRecentApps = disableRecentApps;
    }

    public void setDisableSDCard(boolean disableSDCard) {
        this.disableSDCard = disableSDCard;
    }

    public void setDisableSafeMode(boolean disableSafeMode) {
        this.disableSafeMode = disableSafeMode;
    }

    public void setDisableStatusBar(boolean disableStatusBar) {
        this.disableStatusBar = disableStatusBar;
    }

    public void setDisableUSB(boolean disableUSB) {
        this.disableUSB = disableUSB;
    }

    /**
     * This only assigns the field. It does not write back the stored setting the constructor reads
     * from.
     */
    public void setEnableKnox(boolean enableKnox) {
        this.enableKnox = enableKnox;
    }

    /**
     * This lets a caller override the result of the manufacturer check made in the constructor.
     */
    public void setSamsungDevice(boolean samsungDevice) {
        isSamsungDevice = samsungDevice;
    }
}
