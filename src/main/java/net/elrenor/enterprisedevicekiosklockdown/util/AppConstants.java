package net.elrenor.enterprisedevicekiosklockdown.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;

/**
 * Constants, the log writers, and the older getPreference and setPreference names, which read and
 * write the same app-settings store as KioskUtil.
 */
public class AppConstants {

    private static final String logTag = "AppConstants";

    public static final String BASE_URL = "https://app.vendor.example/download/";
    public static final String FILE_NAME = "gokiosk.apk";

    /** The Play licence key of the app; not part of these sources. */
    public static final String publicKey = "";

    private static File logFile;

    /**
     * With the system property "kiosk.server" set, returns it followed by the url's path and
     * query (the scheme and host replaced); otherwise the url unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("kiosk.server");
        if (server == null) {
            return url;
        }
        URI uri = URI.create(url);
        return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    public static Object getPreference(Context context, String key, String defValue) {
        return KioskUtil.getAppSettingString(context, key, defValue);
    }

    public static void setPreference(Context context, String key, String value) {
        KioskUtil.putAppSettingString(context, key, value);
    }

    public static String timestamp() {
        return KioskUtil.getCurrentTimestamp();
    }

    /** Creates the log file in the app's files folder on first use, then appends the line. */
    public static void writeLog(Context context, String message) {
        logFile = new File(context.getApplicationContext().getFilesDir(), "gokiosk_log.txt");
        append(message);
        KioskUtil.putAppSettingBoolean(context, "file_create", true);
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
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(message + "\n");
        } catch (IOException e) {
            Log.e(logTag, "log: " + e.getMessage());
        }
    }
}
