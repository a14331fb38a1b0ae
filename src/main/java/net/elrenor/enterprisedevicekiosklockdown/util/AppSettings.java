/*
 * Writes the launcher settings into the app-settings store through KioskUtil, with one fixed key
 * per setter: booleans, one int and three strings. KioskUtil commits each write before returning,
 * so a getAppSetting* call made right after reads the new value. This class has setters only; any
 * reading goes through KioskUtil with the same keys.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import android.content.Context;

/**
 * The kiosk's launcher settings (status and navigation bars, settings access, auto launch,
 * schedule, password, wallpaper, volume), kept in the one app-settings store.
 */
public class AppSettings {

    private static AppSettings instance;
    private final Context context;

    public AppSettings(Context context) {
        // The application context is kept, so holding this object never pins an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context decides the shared instance for the rest of the process, and
     * later calls return it whatever context they pass. An AppSettings built with the public
     * constructor writes to the same store anyway.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public void setShowNotificationBar(boolean show) {
        KioskUtil.putAppSettingBoolean(context, "show_notification_bar", show);
    }

    public void setShowNavigationBar(boolean show) {
        KioskUtil.putAppSettingBoolean(context, "show_navigation_bar", show);
    }

    public void setAllowSettingsAccess(boolean allow) {
        KioskUtil.putAppSettingBoolean(context, "allow_settings_access", allow);
    }

    public void setAutoLaunchEnabled(boolean enabled) {
        KioskUtil.putAppSettingBoolean(context, "auto_launch_enabled", enabled);
    }

    public void setScheduleEnabled(boolean enabled) {
        KioskUtil.putAppSettingBoolean(context, "schedule_enabled", enabled);
    }

    public void setAutoLaunchDelay(int seconds) {
        // Stored as an int number of seconds, which KioskUtil.getAppSettingInt reads back
        // directly.
        KioskUtil.putAppSettingInt(context, "auto_launch_delay", seconds);
    }

    public void setPasswordProtected(boolean passwordProtected) {
        KioskUtil.putAppSettingBoolean(context, "password_protected", passwordProtected);
    }

    public void setWallpaperEnabled(boolean enabled) {
        KioskUtil.putAppSettingBoolean(context, "wallpaper_enabled", enabled);
    }

    public void setVolumeLocked(boolean locked) {
        KioskUtil.putAppSettingBoolean(context, "volume_locked", locked);
    }

    public void setAutoLaunchPackage(String packageName) {
        KioskUtil.putAppSettingString(context, "auto_launch_package", packageName);
    }

    public void setWallpaperPath(String path) {
        KioskUtil.putAppSettingString(context, "wallpaper_path", path);
    }

    public void setPassword(String password) {
        KioskUtil.putAppSettingString(context, "app_password", password);
    }
}
