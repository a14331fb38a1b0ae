package net.elrenor.enterprisedevicekiosklockdown.util;

import android.content.Context;
import android.util.Log;

import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Constants, the log writers, and the older getPreference and setPreference names, which read and
 * write the same app-settings store as KioskUtil.
 */
public class AppConstants {

    private static final String logTag = "AppConstants";

    public static final String BASE_URL = "https://app.vendor.example/download/";
    public static final String FILE_NAME = "gokiosk.apk";
    public static final String LOG_FILE_NAME = "gokiosk_log.txt";

    /** The Play licence key of the app; not part of these sources. */
    public static final String publicKey = "";

    private static File logFile;

    /**
     * With the system property "kiosk.server" set, returns it followed by the url's path and
     * query (the scheme and host replaced); otherwise the url unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("kiosk.server");
        if (server == null || server.trim().isEmpty() || url == null) {
            return url;
        }
        try {
            URI uri = new URI(url);
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
            String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
            return base + path + query;
        } catch (Exception e) {
            Log.e(logTag, "serverUrl: " + e.getMessage());
            return url;
        }
    }

    public static Object getPreference(Context context, String key, String defValue) {
        return KioskUtil.getAppSettingString(context, key, defValue);
    }

    public static void setPreference(Context context, String key, String value) {
        KioskUtil.putAppSettingString(context, key, value);
    }

    public static String getPreferenceString(Context context, String key, String defValue) {
        return KioskUtil.getAppSettingString(context, key, defValue);
    }

    public static void setPreferenceString(Context context, String key, String value) {
        KioskUtil.putAppSettingString(context, key, value);
    }

    public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
        return KioskUtil.getAppSettingBoolean(context, key, defValue);
    }

    public static void setPreferenceBoolean(Context context, String key, boolean value) {
        KioskUtil.putAppSettingBoolean(context, key, value);
    }

    public static DeviceDetails getDeviceDetails(Context context) {
        return KioskUtil.getDeviceDetails(context);
    }

    public static String timestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Creates the log file in the app's files folder on first use, then appends the line. */
    public static void writeLog(Context context, String message) {
        logFile = new File(context.getApplicationContext().getFilesDir(), LOG_FILE_NAME);
        append(message);
        setPreferenceBoolean(context, "file_create", true);
    }

    /** Appends the line to the log file writeLog created; without one, to the system log. */
    public static void writeFileLog(String message) {
        if (logFile == null) {
            Log.i(logTag, message);
            return;
        }
        append(message);
    }

    private static void append(String message) {
        try {
            FileWriter writer = new FileWriter(logFile, true);
            writer.write(message + "\n");
            writer.close();
        } catch (IOException e) {
            Log.e(logTag, "log: " + e.getMessage());
        }
    }
}
