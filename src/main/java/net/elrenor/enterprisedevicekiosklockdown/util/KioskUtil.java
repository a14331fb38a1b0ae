/*
 * Holds the app-wide shared state and helpers the screens use: the "app_setting" SharedPreferences
 * store with its many alias accessors, one Volley queue, device and network facts, color and
 * bitmap helpers, email and CSV export, shortcut persistence, and the settings JSON. Every store
 * accessor funnels into prefs(context), which uses the application context, and every write
 * commits synchronously. getDeviceDetails gathers the IMEI, MAC or Android ID, IP and stored
 * values into one DeviceDetails, and getStoredAndroidId goes through it too. buildSettingsJson
 * merges KioskDatabase rows with store values into one JSONObject.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AppUsageInfo;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.elrenor.manageshortcuts.ShortcutItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

/**
 * The app-settings store and the small device helpers the screens share. Every getAppSetting* and
 * putAppSetting* name, and each of their other spellings, reads and writes the one
 * SharedPreferences file "app_setting".
 */
public class KioskUtil {

    private static final String logTag = "KioskUtil";

    private static final String PREFS_NAME = "app_setting";

    public static int THEME_RES = R.style.AppTheme;

    /**
     * Process-wide lists shared by all screens, with no locking; collectAppUsage reads
     * appUsageList through a copy.
     */
    public static ArrayList<AppDetails> appDetailsList = new ArrayList<AppDetails>();
    public static ArrayList<AppUsageInfo> appUsageList = new ArrayList<AppUsageInfo>();
    public static ArrayList<ShortcutItem> shortcuts = new ArrayList<ShortcutItem>();
    public static ArrayList<ShortcutItem> shortcutsBackup = new ArrayList<ShortcutItem>();

    public static boolean enabledFlag = false;
    public static int flagCount = 0;

    public static final String[] EMPTY_STRINGS = {null, "", " ", "null", "http://", "https://"};

    /**
     * The three key names are one string, and the three value names are one "YES" string, so code
     * using any alias reads and writes the same stored entry.
     */
    public static final String SUBSCRIPTION_KEY = "upgrade_type";
    public static final String SUBSCRIPTION_ACTIVATION_KEY = SUBSCRIPTION_KEY;
    public static final String upgradeTypeKey = SUBSCRIPTION_KEY;
    public static final String YES_VALUE = "YES";
    public static final String SUBSCRIPTION_ACTIVATED = YES_VALUE;
    public static final String upgradeTypeSubscription = YES_VALUE;

    private static final String SUPPORT_EMAIL = "support@vendor.example";

    private static RequestQueue requestQueue;

    /** One Volley queue for the whole app, on the application context, so no call starts its own. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // The method is synchronized, so two first callers cannot each create a queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private static SharedPreferences prefs(Context context) {
        // Every call resolves to the same file whatever context the caller holds, and no context
        // is stored here.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getAppSettingString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /** Also reads a number stored as text (the look-and-feel screens store sizes as text). */
    public static int getAppSettingInt(Context context, String key, int defValue) {
        // getAll is read first to learn the stored type. A String is parsed, so "48" gives 48 and
        // "big" gives defValue. Otherwise getInt reads the stored int, or returns defValue when
        // the key is absent.
        Object value = prefs(context).getAll().get(key);
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return prefs(context).getInt(key, defValue);
    }

    public static boolean getAppSettingBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putAppSettingString(Context context, String key, String value) {
        // commit writes to disk before returning, unlike apply, so each call on the main thread
        // waits for the write.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void putAppSettingInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void putAppSettingBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void putAppSettingColor(Context context, String key, int color) {
        // putAppSettingColor, applyAppSettingInt, setAppSettingInt, putIntPref and putColorPref
        // all perform this same int write, so a color is just an int under its key.
        putAppSettingInt(context, key, color);
    }

    public static void applyAppSettingInt(Context context, String key, int value) {
        putAppSettingInt(context, key, value);
    }

    public static void setAppSettingInt(Context context, String key, int value) {
        putAppSettingInt(context, key, value);
    }

    /**
     * The *Pref and *Preference names are further aliases of getAppSetting* and putAppSetting*,
     * sharing their keys and the one store.
     */
    public static String getStringPref(Context context, String key, String defValue) {
        return getAppSettingString(context, key, defValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        putAppSettingString(context, key, value);
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return getAppSettingInt(context, key, defValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        putAppSettingInt(context, key, value);
    }

    public static void putColorPref(Context context, String key, int color) {
        putAppSettingInt(context, key, color);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return getAppSettingBoolean(context, key, defValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        putAppSettingBoolean(context, key, value);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        return getAppSettingBoolean(context, key, defValue);
    }

    public static int getIntPreference(Context context, String key, int defValue) {
        return getAppSettingInt(context, key, defValue);
    }

    /**
     * Writes the value to the store and to the default preferences, so a preference screen bound
     * to the default file shows it as well.
     */
    public static void putDefaultSettingString(Context context, String key, String value) {
        putAppSettingString(context, key, value);
        // The second write goes to the default preferences file; a later change made only through
        // putAppSettingString reaches only the app_setting file.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString(key, value).commit();
    }

    public static void clearSettings(Context context) {
        // Clears only the default preferences file; the app_setting store keeps all its values.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().clear().commit();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which gives false.
        return info != null && info.isConnected();
    }

    /**
     * This name and the four that follow repeat the same connected-network test; none of them
     * contacts a server, so isServerReachable is true whenever any network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean hasInternetConnection(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isInternetConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isServerReachable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean shouldRegisterDevice(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * 1 = installed from Google Play, 3 = a debuggable (development) build, 2 = any other install
     * (the vendor's website).
     */
    public static Integer getSignatureType(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The installer is checked first, so a debuggable build installed through Play still
        // returns 1; a null installer name falls through to the other checks.
        if ("com.android.vending".equals(installer)) {
            return 1;
        }
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return 3;
        }
        return 2;
    }

    public static boolean isActivated(Context context) {
        // Both must hold: status 1 and a code that is not blank after trimming. For example,
        // status 1 with code "  " gives false.
        return getAppSettingInt(context, "activation_status", 0) == 1
                && !getAppSettingString(context, "activation_code", "").trim().isEmpty();
    }

    /** Opens the screen where the pro version is bought (Play for Play installs, else the form). */
    public static void openDistributionActivity(Context context) {
        Intent intent = new Intent();
        if (getSignatureType(context) == 1) {
            intent.setClassName(context, "net.elrenor.enterprisedevicekiosklockdown.UpgradeToProActivity");
        } else {
            intent.setClassName(context, "net.elrenor.enterprisedevicekiosklockdown.UpgradToProUserDetails");
        }
        // NEW_TASK lets callers pass a service or application context as well as an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String fetchFcmToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /** The Firebase node of this device: the token stored at activation. */
    public static String getSavedDeviceKey(Context context) {
        // An unset token gives an empty string rather than null.
        return getAppSettingString(context, "device_token", "");
    }

    public static String getSecureAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ID becomes "", so callers can use the result without a null check.
        return id == null ? "" : id;
    }

    public static String getStoredAndroidId(Context context) {
        // Builds a full DeviceDetails, reading the IMEI, IP and version as well, just for its mac
        // field. That field holds the MAC with colons removed and upper-cased, otherwise the
        // Android ID, otherwise DeviceDetails.NO_MAC.
        return getDeviceDetails(context).getMacId();
    }

    public static String getMacAddressLog(Context context) {
        return getStoredAndroidId(context);
    }

    private static String readImei(Context context) {
        try {
            // Without READ_PHONE_STATE the method returns null. With it, a blank value or any
            // exception from the telephony call also gives null.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getImei is used on Android O and later, getDeviceId before.
                String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
                if (imei != null && !imei.trim().isEmpty()) {
                    return imei;
                }
            }
        } catch (Exception e) {
            Log.i(logTag, "imei not readable: " + e.getMessage());
        }
        return null;
    }

    private static String readMac(Context context) {
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // Only a non-null address other than that literal value is used; anything else falls back
        // to the Android ID.
        if (info.getMacAddress() != null && !info.getMacAddress().equals("02:00:00:00:00:00")) {
            // Colons are removed and letters upper-cased with Locale.US, so the result does not
            // depend on the device locale.
            return info.getMacAddress().replace(":", "").toUpperCase(Locale.US);
        }
        String id = getSecureAndroidId(context);
        // An empty Android ID becomes null, so getDeviceDetails stores NO_MAC instead.
        return id.isEmpty() ? null : id;
    }

    public static String getImeiOrId(Context context) {
        String imei = readImei(context);
        // The IMEI is preferred; the fallback Android ID may be "".
        return imei != null ? imei : getSecureAndroidId(context);
    }

    private static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            // The first non-loopback IPv4 address in enumeration order wins and IPv6 addresses are
            // skipped; with none, or on any error, the result is "".
            for (NetworkInterface ni : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.i(logTag, "ip not readable: " + e.getMessage());
        }
        return "";
    }

    public static String getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is returned as text; "0" if the app's own package is not found.
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    private static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static DeviceDetails getDeviceDetails(Context context) {
        // Each call reads the hardware IDs and network interfaces afresh. The email and
        // device_token come from the store and are empty when unset.
        DeviceDetails deviceDetails = new DeviceDetails();
        deviceDetails.setMobileOsVersion(Build.VERSION.RELEASE);
        deviceDetails.setMobileModel(Build.MODEL);
        deviceDetails.setMobileBrand(Build.BRAND);
        String imei = readImei(context);
        deviceDetails.setImeiId(imei != null ? imei : DeviceDetails.NO_IMEI);
        String mac = readMac(context);
        deviceDetails.setMacId(mac != null ? mac : DeviceDetails.NO_MAC);
        deviceDetails.setIp(getIpAddress());
        deviceDetails.setEmailId(getAppSettingString(context, "email_id", ""));
        deviceDetails.setDeviceToken(getAppSettingString(context, "device_token", ""));
        deviceDetails.setAppVersionCode(getAppVersionCode(context));
        deviceDetails.setAppVersionName(getAppVersionName(context));
        return deviceDetails;
    }

    public static String getAndroidVersionName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static int getWifiSignalPercent(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With 101 levels, calculateSignalLevel maps the RSSI onto 0 to 100, which is returned as
        // a percent.
        return WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 101);
    }

    public static String getWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android reports a UTF-8 SSID inside double quotes, so the quotes are stripped:
        // "\"Office\"" becomes "Office".
        return wm.getConnectionInfo().getSSID().replace("\"", "");
    }

    public static String getNetworkOperatorName(Context context) {
        String name = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static int getBatteryLevel(Context context) {
        // A null receiver returns the sticky battery broadcast without registering anything; no
        // broadcast gives 0.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // Computed in float and then truncated: level 45 with scale 50 gives 90. A missing scale
        // counts as 100.
        return (int) (battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100f
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private static String formatSize(long bytes) {
        // Divides by 1024 cubed: 3221225472 bytes gives "3.00 GB". Locale.US keeps the decimal
        // point a dot.
        return String.format(Locale.US, "%.2f GB", bytes / (1024f * 1024f * 1024f));
    }

    public static String getAvailableStorageSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Counts the blocks available to the app times the block size; getTotalStorageSize counts
        // every block of the data partition.
        return formatSize(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
    }

    public static String getTotalStorageSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return formatSize(stat.getBlockCountLong() * stat.getBlockSizeLong());
    }

    public static String getCurrentTimestamp() {
        // Uses the device's local time zone, in the same pattern collectAppUsage writes.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.getApplicationInfo().uid, context.getPackageName());
        // Only MODE_ALLOWED counts; MODE_DEFAULT, which leaves the decision to the permission,
        // gives false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> service) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName expected = new ComponentName(context, service);
        // The setting is a colon-separated list of flattened component names; an entry that does
        // not parse gives null and never equals the expected name.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        while (splitter.hasNext()) {
            ComponentName name = ComponentName.unflattenFromString(splitter.next());
            if (expected.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** True while any peripheral (Wi-Fi, Bluetooth, mobile data) is allowed on home. */
    public static boolean isPeripheralEnabled(Context context) {
        // True if any of the four keys is true; with all of them absent the result is false.
        return getAppSettingBoolean(context, "Wifi Setting", false)
                || getAppSettingBoolean(context, "Bluetooth Setting", false)
                || getAppSettingBoolean(context, "Mobile Data Setting", false)
                || getAppSettingBoolean(context, "Bluetooth Manager", false);
    }

    /** True while at least one managed shortcut is stored. */
    public static boolean isShortcutEnabled(Context context) {
        // Parses the stored JSON on each call; an absent key gives an empty list and so false.
        return !loadShortcuts(context, "manageArray").isEmpty();
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the value component is scaled by 0.8, keeping hue, saturation and alpha: a value of
        // 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int getPrimaryColor(Context context) {
        int color = getAppSettingInt(context, "strPrimaryColor", 0);
        // A stored 0 counts as unset and returns the fixed default color, so a stored fully
        // transparent black cannot be told apart from no setting.
        return color != 0 ? color : Color.parseColor("#990D00");
    }

    public static void applyPrimaryColor(AppCompatButton button, Context context) {
        button.setBackgroundColor(getPrimaryColor(context));
    }

    public static void getPrimaryColor(AppCompatButton button, Context context) {
        // Despite sharing a name with getPrimaryColor(Context), this overload sets the button's
        // background and returns nothing.
        applyPrimaryColor(button, context);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // A BitmapDrawable's own bitmap is returned, not a copy, so changes to the result show
            // in the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a ColorDrawable reporting -1, gets a 1x1
        // bitmap.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, and they stay changed after this call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void showUpdateDialog(final Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        // The message is read as HTML, so tags such as <b> format it.
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // Opens the app's Play listing through a market: link; with no app to handle
                    // it, a toast is shown instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "Play Store not found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public static void sendEmail(Context context, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // NEW_TASK on the chooser lets a service or application context start it.
        context.startActivity(Intent.createChooser(intent, "Send email").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Writes the text into a CSV file and opens an email with it attached. */
    public static void exportAndEmailCsv(Activity activity, String body, String subject) {
        // The current time in milliseconds makes each export a new file in the app's external
        // files folder.
        File file = new File(activity.getExternalFilesDir(null), "gokiosk_" + System.currentTimeMillis() + ".csv");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(body);
        } catch (IOException e) {
            Log.e(logTag, "csv: " + e.getMessage());
            Toast.makeText(activity, "Could not write the file", Toast.LENGTH_SHORT).show();
            // A failed write shows a toast, and no email is opened.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file));
        // The read grant lets the chosen mail app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Send email"));
    }

    /** Dumps the recorded app usage (appUsageList) as CSV and mails it. */
    public static void collectAppUsage(Activity activity) {
        StringBuilder csv = new StringBuilder("time,package,device\n");
        String deviceId = getImeiOrId(activity);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Iterates over a copy, so entries added to the shared list meanwhile do not disturb the
        // loop.
        for (AppUsageInfo info : new ArrayList<AppUsageInfo>(appUsageList)) {
            // Each stored timestamp must be epoch milliseconds as decimal text; a non-numeric one
            // throws NumberFormatException and stops the export.
            String time = format.format(new Date(Long.parseLong(info.getTimeStamp())));
            csv.append(time).append(',').append(info.getPkgName()).append(',').append(deviceId).append('\n');
        }
        exportAndEmailCsv(activity, csv.toString(), "GoKiosk app usage");
    }

    /** Deletes the uploaded file; returns its path. */
    public static String deleteUploadedFile(String path) {
        File file = new File(path);
        // A missing file is no error and a failed delete is only logged; the absolute path is
        // returned either way.
        if (file.exists() && !file.delete()) {
            Log.e(logTag, "could not delete " + path);
        }
        return file.getAbsolutePath();
    }

    public static void saveShortcuts(Context context, String key, ArrayList<ShortcutItem> items) {
        // null removes the key, so loadShortcuts then gives an empty list. An empty list is stored
        // as "[]", which also loads as an empty list.
        if (items == null) {
            prefs(context).edit().remove(key).commit();
            return;
        }
        putAppSettingString(context, key, new Gson().toJson(items));
    }

    public static ArrayList<ShortcutItem> loadShortcuts(Context context, String key) {
        String json = getAppSettingString(context, key, "");
        // A missing key gives a new empty list, never null, so isShortcutEnabled can call isEmpty
        // directly.
        if (json.isEmpty()) {
            return new ArrayList<ShortcutItem>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<ShortcutItem>>() {
        }.getType());
    }

    /**
     * The settings file the import screens read: the allowed apps, websites and password from
     * KioskDatabase, the rest from the store (each missing value at its reset default).
     */
    public static JSONObject buildSettingsJson(Context context) {
        JSONObject json = new JSONObject();
        KioskDatabase database = new KioskDatabase(context);
        try {
            // The finally block closes the database only if it is open, so a failed open skips the
            // close.
            database.openDatabase();

            JSONArray apps = new JSONArray();
            Cursor cursor = database.getApps();
            // With an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                JSONObject app = new JSONObject();
                app.put("folderId", cursor.getInt(cursor.getColumnIndex("folder_id")));
                app.put("packageName", cursor.getString(cursor.getColumnIndex("package_name")));
                app.put("appLabel", emptyIfNull(cursor.getString(cursor.getColumnIndex("label"))));
                app.put("appIcon", cursor.getInt(cursor.getColumnIndex("icon")));
                app.put("appPassword", emptyIfNull(cursor.getString(cursor.getColumnIndex("password"))));
                app.put("hideIconInHomescreen", cursor.getInt(cursor.getColumnIndex("hide_iconin_homescreen")));
                app.put("launchAppAtStartup", cursor.getInt(cursor.getColumnIndex("launch_at_startup")));
                app.put("restartAppOnRelaunch", cursor.getInt(cursor.getColumnIndex("restart_app_onrelaunch")));
                String componentName = cursor.getString(cursor.getColumnIndex("component_name"));
                // A null component name leaves the key out of the app object instead of storing
                // null.
                if (componentName != null) {
                    app.put("componentName", componentName);
                }
                app.put("isSystemApp", cursor.getInt(cursor.getColumnIndex("is_system_app")));
                apps.put(app);
            }
            cursor.close();
            json.put("allowed_apps", apps);

            JSONArray websites = new JSONArray();
            cursor = database.getWebsiteNames();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                JSONObject website = new JSONObject();
                website.put("subdomain", cursor.getInt(cursor.getColumnIndex("subdomain")));
                website.put("protocol", cursor.getInt(cursor.getColumnIndex("protocol")));
                website.put("startup", cursor.getInt(cursor.getColumnIndex("startup")));
                website.put("websitelink", emptyIfNull(cursor.getString(cursor.getColumnIndex("websitelink"))));
                website.put("websitename", emptyIfNull(cursor.getString(cursor.getColumnIndex("websitename"))));
                website.put("iconpath", emptyIfNull(cursor.getString(cursor.getColumnIndex("iconimage"))));
                // Each website needs its own query by _id; with no settings row, the three setting
                // keys are left out of that website.
                Cursor linkSetting = database.getWebsiteLinkSetting(cursor.getInt(cursor.getColumnIndex("_id")));
                if (linkSetting.moveToFirst()) {
                    website.put("location_setting", linkSetting.getInt(linkSetting.getColumnIndex("location_setting")));
                    website.put("audiovideo_setting", linkSetting.getInt(linkSetting.getColumnIndex("audio_video_setting")));
                    website.put("incognito_mode", linkSetting.getInt(linkSetting.getColumnIndex("enable_incognito_mode")));
                }
                linkSetting.close();
                websites.put(website);
            }
            cursor.close();
            json.put("allowed_websites", websites);

            String password = database.getPassword();
            // With no stored password the export uses the fixed default "0000".
            json.put("admin_password", password == null ? "0000" : password);

            JSONObject browser = new JSONObject();
            browser.put("single_url_mode", getAppSettingBoolean(context, "single_url_mode", false));
            browser.put("idle_page_time_out", getAppSettingBoolean(context, "idle_page_time_out", false));
            browser.put("timeout", getAppSettingInt(context, "timeout", 0));
            browser.put("full_screen_mode", getAppSettingBoolean(context, "full_screen_mode", false));
            browser.put("always_hide_toolbar", getAppSettingBoolean(context, "hide_toolbar", false));
            browser.put("show_toolbar", getAppSettingBoolean(context, "show_toolbar_on_swipe_down", false));
            browser.put("orientation", getAppSettingString(context, "orientation", "Portrait"));
            browser.put("screensaver", getAppSettingBoolean(context, "screensaver", false));
            browser.put("screensaver_timeout", getAppSettingInt(context, "screensaver_timeout", 0));
            browser.put("home_icon", getAppSettingBoolean(context, "homeicon", false));
            browser.put("restart_app", getAppSettingBoolean(context, "show_restart_app", false));
            browser.put("clear_cookies", getAppSettingBoolean(context, "clear_cookies", false));
            browser.put("clear_forms", getAppSettingBoolean(context, "clear_forms", false));
            browser.put("reload_on_network", getAppSettingBoolean(context, "reload_on_network_connect", false));
            browser.put("delayed_load_on_startup", getAppSettingInt(context, "delayed_load_on_startup", 0));
            browser.put("enable_blacklist", getAppSettingBoolean(context, "enable_blacklist", false));
            browser.put("blacklisturls", getAppSettingString(context, "black_list_urls", ""));
            // Each settings group is wrapped as a one-element JSONArray, the shape the import side
            // reads.
            json.put("browser_setting", new JSONArray().put(browser));

            JSONObject peripherals = new JSONObject();
            peripherals.put("wifi", getAppSettingBoolean(context, "Wifi Setting", false));
            peripherals.put("bluetooth", getAppSettingBoolean(context, "Bluetooth Setting", false));
            peripherals.put("mobiledata", getAppSettingBoolean(context, "Mobile Data Setting", false));
            json.put("peripheral_settings", new JSONArray().put(peripherals));

            json.put("single_mode_app", getAppSettingBoolean(context, "single_app_mode", false));
            json.put("use_system_screen_timeout", getAppSettingBoolean(context, "screen_timeout", false));
            json.put("enable_full_screen", getAppSettingBoolean(context, "enable_full_screen", false));
            json.put("homescreen_orientation", getAppSettingString(context, "home_screen_orientation", "System Default Orientation"));

            JSONObject wallpaper = new JSONObject();
            wallpaper.put("systemWallpaper", getAppSettingString(context, "select_setting", ""));
            wallpaper.put("path", getAppSettingString(context, "image_path", ""));
            wallpaper.put("fillType", getAppSettingString(context, "fill_type", ""));
            wallpaper.put("textColor", getAppSettingString(context, "text_color", "Black"));
            json.put("homescreen_wallpaper", new JSONArray().put(wallpaper));

            JSONObject branding = new JSONObject();
            branding.put("status", getAppSettingBoolean(context, "enable_brandng", true));
            branding.put("backgroundColor", getAppSettingString(context, "color_code", "#990D00"));
            branding.put("homeScreenTitle", getAppSettingString(context, "gokiosk_admin", "GoKiosk"));
            json.put("branding_status", new JSONArray().put(branding));

            JSONObject display = new JSONObject();
            display.put("text_size", getAppSettingString(context, "text_size_sp", ""));
            display.put("selected_textsize_text", getAppSettingString(context, "text_size", "Same as Icon Size"));
            display.put("icon_size", getAppSettingString(context, "icon_size_dp", ""));
            display.put("selected_icon_text", getAppSettingString(context, "icon_size", "Medium"));
            display.put("spacing_between_icons", getAppSettingString(context, "spacing_between_icon", "5"));
            json.put("display_settings", new JSONArray().put(display));

            json.put("notification_drawer_limit", getAppSettingInt(context, "setting_drawer", 0));
            // number_of_taps is read from the blocked_status key and defaults to 5.
            json.put("number_of_taps", getAppSettingInt(context, "blocked_status", 5));
            json.put("activation_code", getAppSettingString(context, "activation_code", ""));
        } catch (JSONException e) {
            Log.e(logTag, "settings json: " + e.getMessage());
        } finally {
            if (database.isDatabaseOpen()) {
                database.close();
            }
        }
        return json;
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public static void sendUserRequest(int requestId, net.elrenor.enterprisedevicekiosklockdown.pojo.User user, Context context) {
        // Request id 12 starts a LocationUploader and 13 a StatusBroadcaster; any other id does
        // nothing.
        if (requestId == 12) {
            new net.elrenor.enterprisedevicekiosklockdown.server.LocationUploader(requestId, user, context).start();
        } else if (requestId == 13) {
            new net.elrenor.enterprisedevicekiosklockdown.server.StatusBroadcaster(requestId, user, context).start();
        }
    }
}
