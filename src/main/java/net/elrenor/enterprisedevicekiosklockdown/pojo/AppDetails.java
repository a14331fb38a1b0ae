/*
 * Describes one installed app by package name, label, component name and several int or boolean
 * flags. Two constructors fill different subsets of fields, and the rest keep their field
 * defaults. The getters and setters read and write those fields with no checks.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class AppDetails implements Serializable {

    String packageName;
    /**
     * Defaults to an empty string, so getAppLable returns "" rather than null for objects built
     * with the package, component and system-flag constructor.
     */
    String appLable = "";
    int appIcon;
    boolean checkBox;
    /**
     * Stays null unless a constructor or setComponentName supplies it.
     */
    String componentName = null;
    /**
     * Kept as an int rather than a boolean, so callers compare it with numbers; the label
     * constructor leaves it at 0.
     */
    int isSystemApp = 0;
    /**
     * Int flag defaulting to 0; no constructor sets it, so only setHideIconinHomescreen changes
     * it.
     */
    int hideIconinHomescreen = 0;
    boolean flag = false;

    public AppDetails() {
    }

    /**
     * Leaves appLable at "" and appIcon, checkBox, hideIconinHomescreen and flag at their
     * defaults.
     */
    public AppDetails(String packageName, String componentName, int isSystemApp) {
        this.packageName = packageName;
        this.componentName = componentName;
        this.isSystemApp = isSystemApp;
    }

    /**
     * Leaves isSystemApp at 0, whatever the real app is.
     */
    public AppDetails(String packageName, String appLable, String componentName) {
        this.packageName = packageName;
        this.appLable = appLable;
        this.componentName = componentName;
    }

    public String getAppLable() {
        return appLable;
    }

    public void setAppLable(String appLable) {
        this.appLable = appLable;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public boolean getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    /**
     * Despite the is-prefix this returns the int field, not a boolean.
     */
    public int isSystemApp() {
        return isSystemApp;
    }

    public void setSystemApp(int systemApp) {
        isSystemApp = systemApp;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getHideIconinHomescreen() {
        return hideIconinHomescreen;
    }

    public void setHideIconinHomescreen(int hideIconinHomescreen) {
        this.hideIconinHomescreen = hideIconinHomescreen;
    }
}
