/*
 * Maps one app entry to and from the Firebase Realtime Database: label, package, component, an
 * allowed flag, an icon string and a system flag. Firebase builds instances through the
 * no-argument constructor and setters, and code can use the six-argument constructor to build an
 * entry for writing.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Firebase ignores database keys with no matching property here instead of warning about them when
 * mapping a snapshot to this class.
 */
@IgnoreExtraProperties
public class ApplicationDetails implements Serializable {
    String appLabel;
    String appPackageName;
    String appComponentName;
    boolean isAllowedApp;
    /**
     * Icon kept as text; the class stores the string as given and neither encodes nor decodes it.
     */
    String iconbase64;
    boolean isSystemApp;

    /**
     * Needed by Firebase, which creates an empty instance before filling its properties.
     */
    public ApplicationDetails() {
    }

    public ApplicationDetails(String appLabel, String appPackageName, String appComponentName, boolean isAllowedApp, String iconbase64, boolean isSystemApp) {
        this.appLabel = appLabel;
        this.appPackageName = appPackageName;
        this.appComponentName = appComponentName;
        this.isAllowedApp = isAllowedApp;
        this.iconbase64 = iconbase64;
        this.isSystemApp = isSystemApp;
    }

    public String getAppComponentName() {
        return appComponentName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getIconbase64() {
        return iconbase64;
    }

    /**
     * Firebase strips the is-prefix from boolean getters, so this property is stored under the key
     * allowedApp, and isSystemApp likewise under systemApp.
     */
    public boolean isAllowedApp() {
        return isAllowedApp;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setAllowedApp(boolean allowedApp) {
        isAllowedApp = allowedApp;
    }

    public void setAppComponentName(String appComponentName) {
        this.appComponentName = appComponentName;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setIconbase64(String iconbase64) {
        this.iconbase64 = iconbase64;
    }

    public void setSystemApp(boolean systemApp) {
        isSystemApp = systemApp;
    }
}
