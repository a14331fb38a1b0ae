/*
 * Describes one entry shown by the kiosk: an installed app or a website link, with label,
 * password, package and component names, version data, folder and startup flags, and icons. The
 * class has no explicit constructor, so every field starts at its declared default and is filled
 * through setters. Most flags are ints rather than booleans, so callers compare them with numbers.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class KioskAppDetail implements Serializable {
    /**
     * Defaults to 0; the class itself never assigns a unique value.
     */
    int id;
    /**
     * Label, password, activity name and component name default to "", so their getters return
     * empty rather than null before being set.
     */
    String appLable = "";
    String appPassword = "";
    String activity_name_of_package = "";
    /**
     * Unlike the other string fields, packageName has no initializer and stays null until set.
     */
    String packageName;
    String componentName = "";
    /**
     * Icon kept as an int, separate from the Drawable icon fields below.
     */
    int appIcon;
    /**
     * Both startup-related flags are ints that default to 0.
     */
    int launchatStartup;
    int restartAppOnRelaunch;
    /**
     * versionCode defaults to 0 and versionName to "", so an entry without version data reports 0
     * and an empty name.
     */
    int versionCode;
    String versionName="";
    /**
     * Folder id defaults to 0 when none is set.
     */
    int foderId=0;
    /**
     * Int flag defaulting to 0.
     */
    int hideIconinHomescreen=0;
    /**
     * Two separate Drawable slots, one for the app's default icon and one for a website icon; both
     * stay null until set.
     */
    Drawable defaultAppIcon;
    Drawable websiteIcon;
    /**
     * No initializer, so it is null for entries where no link was set.
     */
    String websiteLink;
    /**
     * Int defaulting to 0; the class does not relate it to websiteLink.
     */
    int subDomain;
    /**
     * Int flag defaulting to 0, read through isSystemApp.
     */
    int isSystemApp=0;
    /**
     * Free-form string with no default, so it is null until setAppType is called.
     */
    String appType;


    /**
     * Returns the stored password text as is; the class does no comparison or hashing.
     */
    public String getAppPassword() {
        return appPassword;
    }

    public String getAppLable() {
        return appLable;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public int getLaunchatStartup() {
        return launchatStartup;
    }

    public int getRestartAppOnRelaunch() {
        return restartAppOnRelaunch;
    }


    public String getActivity_name_of_package() {
        return activity_name_of_package;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getId() {
        return id;
    }

    public String getComponentName() {
        return componentName;
    }


    public String getVersionName() {
        return versionName;
    }

    public void setAppPassword(String appPassword) {
        this.appPassword = appPassword;
    }

    public void setAppLable(String appLable) {
        this.appLable = appLable;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public void setLaunchatStartup(int launchatStartup) {
        this.launchatStartup = launchatStartup;
    }

    public void setRestartAppOnRelaunch(int restartAppOnRelaunch) {
        this.restartAppOnRelaunch = restartAppOnRelaunch;
    }

    public void setActivity_name_of_package(String activity_name_of_package) {
        this.activity_name_of_package = activity_name_of_package;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getFoderId() {
        return foderId;
    }

    public void setFoderId(int foderId) {
        this.foderId = foderId;
    }

    public int getHideIconinHomescreen() {
        return hideIconinHomescreen;
    }

    public void setHideIconinHomescreen(int hideIconinHomescreen) {
        this.hideIconinHomescreen = hideIconinHomescreen;
    }

    public Drawable getDefaultAppIcon() {
        return defaultAppIcon;
    }

    public void setDefaultAppIcon(Drawable defaultAppIcon) {
        this.defaultAppIcon = defaultAppIcon;
    }

    public Drawable getWebsiteIcon() {
        return websiteIcon;
    }

    public void setWebsiteIcon(Drawable websiteIcon) {
        this.websiteIcon = websiteIcon;
    }

    public String getWebsiteLink() {
        return websiteLink;
    }

    public void setWebsiteLink(String websiteLink) {
        this.websiteLink = websiteLink;
    }

    public int getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(int subDomain) {
        this.subDomain = subDomain;
    }

    /**
     * Returns the int field despite the is-prefix, so callers test it against a number.
     */
    public int isSystemApp() {
        return isSystemApp;
    }

    public void setSystemApp(int systemApp) {
        isSystemApp = systemApp;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
