/*
 * Hosts a preference screen that exports the device's kiosk settings as JSON to a local file or to
 * a server, and imports them from a local file; cloud import and the other cloud export are handed
 * to separate activities. A file import reads the JSON and broadcasts it back to this activity.
 * The user must then type the last three characters of the activation code found in that JSON. The
 * code is activated on the server and, on success, the local app, website and password tables and
 * many preferences are replaced before the home screen opens. A QR cloud export posts the JSON,
 * stores the returned cloud ID, broadcasts it so a QR screen opens, and shows a copyable ID dialog
 * when that screen answers with result 201. The static fields set in onCreate (context, activity,
 * database helper, progress dialog, launch guard) are shared by the fragment, the helper objects
 * and the network callbacks, so onCreate must have run before any of them is used.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.enterprisedevicekiosklockdown.util.SettingsFileManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportExportSettings extends AppCompatActivity {

    private static String logTag = "ImportExportSettings";
    /**
     * Broadcast action sent after a successful cloud export; the receiver answers it by opening
     * the QR screen for the returned cloud ID.
     */
    public static String gotoViewQrAction = "goto_view_qr";
    /**
     * Extra key for the cloud ID, used both when opening the QR screen and when reading its
     * result; the receiver reads the same value through the literal "cloud_id".
     */
    public static String cloudIdExtra = "cloud_id";
    /**
     * Extra set to true when the QR screen is opened from this activity's receiver.
     */
    public static String isFromCidQrExtra = "is_from_cid_qr";
    /**
     * Broadcast action that carries the file's JSON in the settings_json extra; it is sent from
     * the fragment's import click and from the read-permission result.
     */
    public static String importFromStorageAction = "import_from_storage";
    /**
     * Set to this activity in onCreate and used as the context for toasts, dialogs, preferences
     * and network calls, so it always refers to the most recently created instance.
     */
    static Context appContext;
    /**
     * Launch guard for the cloud flows: it is cleared before a cloud export or cloud import
     * starts, and set back on each export response or error and whenever the fragment resumes, so
     * repeated taps start only one operation.
     */
    static boolean canStartNew = true;
    /**
     * Finished after a successful import so the user ends up on the home screen instead of
     * returning here.
     */
    public static ImportExportSettings activeInstance;
    public static LayoutInflater inflater;
    ThemeHelper themeHelper;
    ActionBar actionBar;
    /**
     * Used by the fragment for permission checks and requests, and by dialogs as the activity that
     * supplies the layout root.
     */
    static Activity currentActivity;
    /**
     * One dialog shared by both network calls: each call replaces it before enqueuing, and its
     * callbacks dismiss whichever instance is current at that moment.
     */
    static ProgressDialog progressDialog;


    /**
     * Opened in onCreate and onResume and closed in onPause; every use below reopens it first,
     * because a network response can arrive after the activity has paused.
     */
    protected static KioskDatabase dbHelper;

    /**
     * Handles the two in-app broadcasts on the main thread, so it can show dialogs and start
     * activities directly; an ACTION_VIEW intent matches neither branch and is ignored.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A cloud export finished: open the QR screen for the ID with request code 200, whose
            // result 201 is handled in onActivityResult.
            if (intent.getAction().equals(gotoViewQrAction)) {
                String cloudId = intent.getStringExtra("cloud_id");
                Intent viewQrCIdIntent = new Intent(appContext, ActivityViewQRCloudID.class);
                viewQrCIdIntent.putExtra(cloudIdExtra, cloudId);
                viewQrCIdIntent.putExtra(isFromCidQrExtra, true);
                startActivityForResult(viewQrCIdIntent, 200);
            } else if (intent.getAction().equals(importFromStorageAction)) {
                // A null extra is ignored; the string "0" is treated as a missing file, as the
                // toast shows.
                String json = intent.getStringExtra("settings_json");
                if (json != null) {
                    if (json.equals("0")) {
                        Toast.makeText(appContext, getString(R.string.settings_file_not_found), Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String message = "";
                            // Activation needs the server, so an unreachable server ends in a
                            // message dialog before the code is looked at.
                            if (KioskUtil.isServerReachable(appContext)) {
                                // A missing activation_code key makes getString throw; the
                                // JSONException catch below only logs it, so no dialog appears in
                                // that case.
                                String activationCode = jsonObject.getString("activation_code");
                                if (activationCode != null) {
                                    if (!activationCode.trim().isEmpty()) {
                                        // A non-blank code opens the three-character check;
                                        // activation and applying the settings start only from
                                        // that dialog's OK button, and the return skips the
                                        // message dialog below.
                                        AlertDialog dialogToShow = showActivationCodeDialog(activationCode, jsonObject);
                                        dialogToShow.setCanceledOnTouchOutside(false);
                                        dialogToShow.show();
                                        return;
                                    } else {
                                        message = appContext.getString(R.string.activation_code_not_found);
                                    }
                                } else {
                                    message = appContext.getString(R.string.activation_code_not_found);
                                }
                            } else {
                                message = getString(R.string.message_of_activation_fail_from_server_dialog);
                            }
                            // Reached for a blank code or an unreachable server, with the matching
                            // message chosen above.
                            UserSettingsActivity.showMessageDialog(message, appContext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    };

    /**
     * Builds the result dialog for a cloud export without showing it: a titleless, non-cancelable
     * window with a transparent background, which only the copy button and the close icon dismiss.
     */
    public Dialog showCloudIdDialog(Context context, final String cloudId) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_cloud_id_dialog);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        TextView txtCloudId = dialog.findViewById(R.id.txtCloudId);
        Button btnCopy = (AppCompatButton) dialog.findViewById(R.id.btn_red);
        ImageView imgClose = dialog.findViewById(R.id.imgCloseDialog);

        txtTitle.setText(getString(R.string.pref_title_export_cloud));
        txtMessage.setText(getString(R.string.settings_exported_to_cloud));
        // For example, an ID of A1B2 is shown as "Cloud ID: A1B2".
        txtCloudId.setText(String.format("Cloud ID: %s", cloudId));

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes first, then the raw ID, without the "Cloud ID:" prefix, is
                // placed on the clipboard as plain text; a null clipboard service skips the copy
                // without a message.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", cloudId);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Registers the activation code on the server and applies the imported settings JSON only when
     * the reply status is 1 or 2. A progress dialog is shown until the reply or the error arrives.
     * Reached through ActivationStarter after the user typed the right characters in the
     * activation-code dialog.
     */
    public void activateAndApplySettings(final String activationCode, final JSONObject jsonSettingsData) {
        final DeviceDetails details = KioskUtil.getDeviceDetails(appContext);
        final String URL = AppConstants.serverUrl("https://app.vendor.example/realtime_activated_device.php");
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dismiss call is guarded so that a failure there, such as the window already
                // being detached, cannot stop the handling of the response.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Gson gson = new Gson();
                    ResponseBean responseBean = new ResponseBean();
                    // A reply that Gson cannot parse throws into the outer catch, which shows the
                    // generic error dialog; an empty reply gives null and takes the else branch at
                    // the end.
                    responseBean = gson.fromJson(response, ResponseBean.class);
                    if (responseBean != null) {
                        Log.i(logTag, responseBean.getStatus() + "Status");
                        int status = responseBean.getStatus();

                        // Statuses 1 and 2 both count as activated; 4 opens the expired-code
                        // dialog; any other status shows the server's own message.
                        if (status == 1 || status == 2) {
                            String preferenceName = "activation_status";
                            // Marks the app as activated and upgraded before any imported setting
                            // is applied, so these flags stay set even if applying the JSON fails
                            // later.
                            KioskUtil.putAppSettingInt(
                                    appContext,
                                    preferenceName, 1);

                            KioskUtil.putAppSettingString(appContext, "upgrade_status", "1");
                            String activation_code = KioskUtil.getAppSettingString(appContext, "activation_code", "");
                            // A stored activation code is kept; the imported one is stored only
                            // when none is saved yet.
                            if (activation_code.equals("")) {
                                KioskUtil.putAppSettingString(appContext, "activation_code", activationCode);
                            }
                            KioskUtil.putAppSettingString(appContext, "activation_expire_date", responseBean.getExpDate());
                            KioskUtil.putAppSettingInt(appContext, "activation_trail_status", responseBean.getIsTrial());
                            Spanned message = Html.fromHtml(responseBean.getMsg());
                            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                            KioskUtil.putAppSettingInt(appContext, "subscribe_for_web", responseBean.getIsSubscribeForWeb());
                            KioskUtil.putAppSettingInt(appContext, "is_subscribe", responseBean.getIs_subscribe());
                            // The realtime database node from the reply is stored only when none
                            // is set, so an existing node survives re-activation.
                            String dbNode = KioskPolicy.getInstance(appContext).getRealtimeDbNode();
                            if (dbNode == null || dbNode.trim().isEmpty()) {
                                KioskPolicy.getInstance(appContext).setRealtimeDbNode(responseBean.getRealtime_db_node());
                            }

                            //Only perform if it is subscribed user.
                            if (KioskUtil.getAppSettingInt(appContext, "is_subscribe", 0) == 1) {

                                HomeActivity.passwordDialog(appContext, activationCode);
                            }


                            //Save imported app details in the local DB
                            JSONArray arrApps = jsonSettingsData.getJSONArray("allowed_apps");

                            //First Clear Existing data.
                            if (dbHelper != null) {
                                // The app table is wiped before inserting, so an import replaces
                                // the allowed apps instead of merging with them; a missing
                                // allowed_apps key throws before anything is deleted.
                                if (!dbHelper.isDatabaseOpen()) {
                                    dbHelper.openDatabase();
                                }
                                dbHelper.deleteAllApps();
                            }

                            // Each entry must carry folderId, packageName, appLabel, appIcon,
                            // appPassword, hideIconInHomescreen, launchAppAtStartup and
                            // restartAppOnRelaunch; if one is missing the exception ends the loop,
                            // leaving only the earlier apps inserted.
                            for (int i = 0; i < arrApps.length(); i++) {
                                JSONObject objApp = arrApps.getJSONObject(i);
                                int folderId = objApp.getInt("folderId");
                                String packageName = objApp.getString("packageName");
                                String appLabel = objApp.getString("appLabel");
                                int appIcon = objApp.getInt("appIcon");
                                String appPassword = objApp.getString("appPassword");
                                int hideIconInHomeScreen = objApp.getInt("hideIconInHomescreen");
                                int launchAppAtStartup = objApp.getInt("launchAppAtStartup");
                                int restartAppOnRelaunch = objApp.getInt("restartAppOnRelaunch");
                                // componentName is optional and stays null when the entry has no
                                // such key.
                                String componentName = null;
                                if (objApp.has("componentName")) {
                                    componentName = objApp.getString("componentName");
                                }


                                KioskAppDetail app = new KioskAppDetail();
                                app.setFoderId(folderId);
                                app.setPackageName(packageName);
                                app.setAppLable(appLabel);
                                app.setAppIcon(appIcon);
                                app.setAppPassword(appPassword);
                                app.setHideIconinHomescreen(hideIconInHomeScreen);
                                app.setLaunchatStartup(launchAppAtStartup);
                                app.setRestartAppOnRelaunch(restartAppOnRelaunch);
                                app.setComponentName(componentName);

                                // isSystemApp is optional; entries without it are stored as 0.
                                if (objApp.has("isSystemApp")) {
                                    int isSystemApp = objApp.getInt("isSystemApp");
                                    app.setSystemApp(isSystemApp);
                                } else {
                                    app.setSystemApp(0);
                                }

                                if (dbHelper != null) {
                                    if (!dbHelper.isDatabaseOpen()) {
                                        dbHelper.openDatabase();
                                    }
                                    dbHelper.insertApp(app);
                                }

                            }

                            //Save imported Websites details in the local DB
                            if (jsonSettingsData.has("allowed_websites")) {
                                // Websites are replaced only when the key is present; without it
                                // the existing website rows are left as they are.
                                JSONArray arrWeb = jsonSettingsData.getJSONArray("allowed_websites");

                                //First Clear Existing data.
                                if (dbHelper != null) {
                                    if (!dbHelper.isDatabaseOpen()) {
                                        dbHelper.openDatabase();
                                    }
                                    // Website names and their per-site link settings are both
                                    // cleared before the new rows are inserted.
                                    dbHelper.deleteWebsiteNames();
                                    dbHelper.deleteWebsiteLinkSettings();
                                }
                                for (int i = 0; i < arrWeb.length(); i++) {
                                    JSONObject jsonWeb = arrWeb.getJSONObject(i);
                                    int subdomain = jsonWeb.getInt("subdomain");
                                    int websiteProtocol = jsonWeb.getInt("protocol");
                                    int startup = jsonWeb.getInt("startup");
                                    String webName = jsonWeb.getString("websitelink");
                                    String webdisplay = jsonWeb.getString("websitename");
                                    // iconpath is optional and defaults to an empty string.
                                    String iconImagePath = "";
                                    if (jsonWeb.has("iconpath")) {
                                        iconImagePath = jsonWeb.getString("iconpath");
                                    }

                                    WebsiteNames website = new WebsiteNames();
                                    website.setWebsiteProtocol(websiteProtocol);
                                    website.setStartup(startup);
                                    website.setSubdomain(subdomain);
                                    website.setWebsiteDisplay(webdisplay);
                                    website.setWebsiteName(webName);
                                    website.setIconImagePath(iconImagePath);

                                    // The three per-site options default to 0 when the entry does
                                    // not carry them.
                                    int locationSetting = 0;
                                    int audioVideo = 0;
                                    int incognitoMode = 0;

                                    if (jsonWeb.has("location_setting")) {
                                        locationSetting = jsonWeb.getInt("location_setting");
                                    }
                                    if (jsonWeb.has("audiovideo_setting")) {
                                        audioVideo = jsonWeb.getInt("audiovideo_setting");
                                    }
                                    if (jsonWeb.has("incognito_mode")) {
                                        incognitoMode = jsonWeb.getInt("incognito_mode");
                                    }
                                    if (dbHelper != null) {
                                        if (!dbHelper.isDatabaseOpen()) {
                                            dbHelper.openDatabase();
                                        }
                                        // The row id returned by insertWebsiteName keys this
                                        // site's link settings; it is narrowed from long to int
                                        // for that call.
                                        long insWebsiteId = dbHelper.insertWebsiteName(website);
                                        dbHelper.insertWebsiteLinkSetting((int) insWebsiteId, locationSetting, audioVideo, incognitoMode);
                                    }
                                }
                            }
                            //Save admin password to the local DB.
                            String password = jsonSettingsData.getString("admin_password");

                            // admin_password is a required key (getString throws without it) and
                            // always overwrites the stored password.
                            if (dbHelper != null) {
                                if (!dbHelper.isDatabaseOpen()) {
                                    dbHelper.openDatabase();
                                }
                                dbHelper.updatePassword(password);
                            }
                            //Save browser settings.
                            if (jsonSettingsData.has("browser_setting")) {
                                // Browser settings are optional; every entry writes the same
                                // preference keys, so with several entries the last one wins.
                                // Several keys are renamed on the way: always_hide_toolbar becomes
                                // hide_toolbar, show_toolbar becomes show_toolbar_on_swipe_down,
                                // home_icon becomes homeicon, restart_app becomes
                                // show_restart_app, reload_on_network becomes
                                // reload_on_network_connect and blacklisturls becomes
                                // black_list_urls.
                                JSONArray arrBrowser = jsonSettingsData.getJSONArray("browser_setting");
                                for (int i = 0; i < arrBrowser.length(); i++) {
                                    JSONObject jsonBrowser = arrBrowser.getJSONObject(i);
                                    // All seventeen fields are read with get calls, so a browser
                                    // entry missing any of them throws into the outer catch.
                                    boolean singleUrlMode = jsonBrowser.getBoolean("single_url_mode");
                                    boolean idlePageTimeOut = jsonBrowser.getBoolean("idle_page_time_out");
                                    int timeOut = jsonBrowser.getInt("timeout");
                                    boolean fullScreenMode = jsonBrowser.getBoolean("full_screen_mode");
                                    boolean alwaysHideToolbar = jsonBrowser.getBoolean("always_hide_toolbar");
                                    boolean showRestartOnTwoFingerSwipe = jsonBrowser.getBoolean("show_toolbar");
                                    String orientation = jsonBrowser.getString("orientation");
                                    boolean screensaver = jsonBrowser.getBoolean("screensaver");
                                    int screensaverTimeout = jsonBrowser.getInt("screensaver_timeout");
                                    boolean homeIcon = jsonBrowser.getBoolean("home_icon");
                                    boolean showRestartApp = jsonBrowser.getBoolean("restart_app");
                                    boolean clearCookies = jsonBrowser.getBoolean("clear_cookies");
                                    boolean clearForms = jsonBrowser.getBoolean("clear_forms");
                                    boolean reloadOnNetworkConnect = jsonBrowser.getBoolean("reload_on_network");
                                    int delayedLoadOnStartup = jsonBrowser.getInt("delayed_load_on_startup");
                                    boolean enableBlackListUrls = jsonBrowser.getBoolean("enable_blacklist");
                                    String blackListUrls = jsonBrowser.getString("blacklisturls");

                                    KioskUtil.putAppSettingBoolean(appContext, "single_url_mode", singleUrlMode);
                                    KioskUtil.putAppSettingBoolean(appContext, "idle_page_time_out", idlePageTimeOut);
                                    KioskUtil.putAppSettingInt(appContext, "timeout", timeOut);
                                    KioskUtil.putAppSettingBoolean(appContext, "full_screen_mode", fullScreenMode);
                                    KioskUtil.putAppSettingBoolean(appContext, "hide_toolbar", alwaysHideToolbar);
                                    KioskUtil.putAppSettingBoolean(appContext, "show_toolbar_on_swipe_down", showRestartOnTwoFingerSwipe);
                                    KioskUtil.putAppSettingString(appContext, "orientation", orientation);
                                    KioskUtil.putAppSettingBoolean(appContext, "screensaver", screensaver);
                                    KioskUtil.putAppSettingInt(appContext, "screensaver_timeout", screensaverTimeout);
                                    KioskUtil.putAppSettingBoolean(appContext, "homeicon", homeIcon);
                                    KioskUtil.putAppSettingBoolean(appContext, "show_restart_app", showRestartApp);
                                    KioskUtil.putAppSettingBoolean(appContext, "clear_cookies", clearCookies);
                                    KioskUtil.putAppSettingBoolean(appContext, "clear_forms", clearForms);
                                    KioskUtil.putAppSettingBoolean(appContext, "reload_on_network_connect", reloadOnNetworkConnect);
                                    KioskUtil.putAppSettingInt(appContext, "delayed_load_on_startup", delayedLoadOnStartup);
                                    KioskUtil.putAppSettingBoolean(appContext, "enable_blacklist", enableBlackListUrls);
                                    KioskUtil.putAppSettingString(appContext, "black_list_urls", blackListUrls);
                                }
                            }
                            //Set Peripheral Settings
                            JSONArray arrPeripheral = jsonSettingsData.getJSONArray("peripheral_settings");
                            // peripheral_settings is required; as with browser settings, each
                            // entry overwrites the same three keys, so the last one wins.
                            for (int i = 0; i < arrPeripheral.length(); i++) {
                                JSONObject jsonPeripheral = arrPeripheral.getJSONObject(i);
                                boolean wifi = jsonPeripheral.getBoolean("wifi");
                                boolean bluetooth = jsonPeripheral.getBoolean("bluetooth");
                                boolean mobileData = jsonPeripheral.getBoolean("mobiledata");

                                // The preference keys contain spaces, while the JSON names are
                                // wifi, bluetooth and mobiledata.
                                String[] prefKeys = {"Wifi Setting", "Bluetooth Setting", "Mobile Data Setting"};
                                KioskUtil.putAppSettingBoolean(appContext, prefKeys[0], wifi);
                                KioskUtil.putAppSettingBoolean(appContext, prefKeys[1], bluetooth);
                                KioskUtil.putAppSettingBoolean(appContext, prefKeys[2], mobileData);
                            }

                            //Set Other Settings
                            boolean singleAppMode = jsonSettingsData.getBoolean("single_mode_app");
                            // The JSON name single_mode_app is stored as single_app_mode, and
                            // use_system_screen_timeout as screen_timeout, which onCreate reads to
                            // decide whether to keep the screen on.
                            KioskUtil.putAppSettingBoolean(appContext, "single_app_mode", singleAppMode);
                            boolean screenTimeout = jsonSettingsData.getBoolean("use_system_screen_timeout");
                            KioskUtil.putAppSettingBoolean(appContext, "screen_timeout", screenTimeout);

                            // Full-screen mode for apps is optional and left unchanged when
                            // absent.
                            if (jsonSettingsData.has("enable_full_screen")) {
                                boolean fullScreenModeApps = jsonSettingsData.getBoolean("enable_full_screen");
                                KioskUtil.putAppSettingBoolean(appContext, "enable_full_screen", fullScreenModeApps);
                            }
                            //Home Screen
                            if (jsonSettingsData.has("homescreen_orientation")) {
                                // Stored under home_screen_orientation, which is separate from the
                                // browser's orientation key written above.
                                String homeScreenOrientation = jsonSettingsData.getString("homescreen_orientation");
                                KioskUtil.putAppSettingString(appContext, "home_screen_orientation", homeScreenOrientation);
                            }
                            //Home Screen Wallpaper
                            JSONArray arrWallpaper = jsonSettingsData.getJSONArray("homescreen_wallpaper");
                            // homescreen_wallpaper is required; the last entry wins, and
                            // systemWallpaper is stored under select_setting alongside path, fill
                            // type and text colour.
                            for (int i = 0; i < arrWallpaper.length(); i++) {
                                JSONObject jsonPeripheral = arrWallpaper.getJSONObject(i);
                                String systemWallpaper = jsonPeripheral.getString("systemWallpaper");
                                String path = jsonPeripheral.getString("path");
                                String fillType = jsonPeripheral.getString("fillType");
                                String textColor = jsonPeripheral.getString("textColor");

                                KioskUtil.putAppSettingString(appContext, "select_setting", systemWallpaper);
                                KioskUtil.putAppSettingString(appContext, "image_path", path);
                                KioskUtil.putAppSettingString(appContext, "fill_type", fillType);
                                KioskUtil.putAppSettingString(appContext, "text_color", textColor);
                            }
                            //Branding
                            JSONArray arrBranding = jsonSettingsData.getJSONArray("branding_status");
                            // Only the first branding entry is read; an empty array makes
                            // getJSONObject(0) throw into the outer catch, after the settings
                            // above have already been written.
                            JSONObject jsonBranding = arrBranding.getJSONObject(0);
                            boolean brandingStatus = jsonBranding.getBoolean("status");
                            String backgroundColor = jsonBranding.getString("backgroundColor");
                            String homeScreenTitle = jsonBranding.getString("homeScreenTitle");

                            // The JSON names and preference keys differ here: status goes to
                            // enable_brandng, the title to its own key and backgroundColor to
                            // color_code.
                            KioskUtil.putAppSettingBoolean(appContext, "enable_brandng", brandingStatus);
                            KioskUtil.putAppSettingString(appContext, "gokiosk_admin", homeScreenTitle);
                            KioskUtil.putAppSettingString(appContext, "color_code", backgroundColor);

                            //Display Settings
                            if (jsonSettingsData.has("display_settings")) {
                                // Display settings are optional. The names cross over: the JSON
                                // text_size is stored as text_size_sp and selected_textsize_text
                                // as text_size, and in the same way icon_size goes to icon_size_dp
                                // and selected_icon_text to icon_size.
                                JSONArray arrDisplaySettings = jsonSettingsData.getJSONArray("display_settings");
                                for (int i = 0; i < arrDisplaySettings.length(); i++) {
                                    JSONObject jsonDisplay = arrDisplaySettings.getJSONObject(i);
                                    String selectedTextSize = jsonDisplay.getString("selected_textsize_text");
                                    String textSize = jsonDisplay.getString("text_size");
                                    String selectedIconSize = jsonDisplay.getString("selected_icon_text");
                                    String iconSize = jsonDisplay.getString("icon_size");
                                    String iconSpacing = jsonDisplay.getString("spacing_between_icons");

                                    KioskUtil.putAppSettingString(appContext, "text_size_sp", textSize);
                                    KioskUtil.putAppSettingString(appContext, "text_size", selectedTextSize);
                                    KioskUtil.putAppSettingString(appContext, "icon_size_dp", iconSize);
                                    KioskUtil.putAppSettingString(appContext, "icon_size", selectedIconSize);
                                    KioskUtil.putAppSettingString(appContext, "spacing_between_icon", iconSpacing);
                                }
                            }
                            //Save notification drawer settings

                            int notificationDrawerLocked = jsonSettingsData.getInt("notification_drawer_limit");
                            // Both values are required ints: notification_drawer_limit is stored
                            // as setting_drawer and number_of_taps as blocked_status.
                            KioskUtil.putAppSettingInt(appContext, "setting_drawer", notificationDrawerLocked);
                            int numberOfTabsLockStatus = jsonSettingsData.getInt("number_of_taps");
                            KioskUtil.putAppSettingInt(appContext, "blocked_status", numberOfTabsLockStatus);

                            //Settings imported. Sync the details for subscribed users.
                            if (KioskUtil.getAppSettingInt(getApplicationContext(), "is_subscribe", 0) == 1) {
                                // Subscribed devices push the freshly imported app list and device
                                // details right away.
                                HomeActivity.sendAllAppsBroadcast(appContext);
                                HomeActivity.sendDeviceDetails(appContext);
                            }
                            // The home screen is started in a new task, the result is set to OK,
                            // and this activity is finished through activeInstance, so the user
                            // leaves the import screen once everything has been applied.
                            Intent returnIntent = new Intent(appContext, HomeActivity.class);
                            //Set the result code to OK as everything went fine.
                            setResult(Activity.RESULT_OK);
                            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(returnIntent);
                            if (activeInstance != null) {
                                activeInstance.finish();
                            }

                        } else if (status == 4) {
                            // A new ActivateAppActivity object is created only to build the
                            // expired-code dialog, with this activity as its host.
                            ActivateAppActivity activateAppActivity = new ActivateAppActivity();
                            AlertDialog alertDialog = activateAppActivity.createExpiredDialog(currentActivity, appContext);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        } else {
                            Log.i(logTag, "Successfully Not inserted");
                            // For any other status, the server's message text is shown as the
                            // reason.
                            String message = responseBean.getMsg().toString();
                            UserSettingsActivity.showMessageDialog(message, appContext);
                        }
                    } else {
                        // A null reply marks the app as not activated and reports that the server
                        // could not be reached.
                        String preferenceName = "activation_status";
                        KioskUtil.putAppSettingInt(
                                appContext,
                                preferenceName, 0);
                        String message = getString(R.string.toast_could_not_connect);
                        UserSettingsActivity.showMessageDialog(message, appContext);
                    }
                } catch (Exception e) {
                    // Any failure while applying (a missing key, a bad value or a database error)
                    // lands here; settings written before the failing step stay written.
                    e.printStackTrace();
                    UserSettingsActivity.showMessageDialog(appContext.getString(R.string.some_error_occurred), appContext);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server errors leave all local settings untouched and show a generic
                // message.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String message = appContext.getString(R.string.something_went_wrong);
                UserSettingsActivity.showMessageDialog(message, appContext);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent with the POST; the device details were read once when the call
                // started, not when the request is sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activated_code", activationCode);
                params.put("os", details.getMobileOsVersion());
                params.put("device_model", details.getMobileModel());
                params.put("imei", details.getImeiId());
                params.put("wifi_mac", details.getMacId());
                params.put("ipaddress", details.getIp());
                params.put("extra_info", details.getEmailId());
                params.put("device_token", details.getDeviceToken());
                params.put("version_code", details.getAppVersionCode());
                params.put("version_name", details.getAppVersionName());
                // product_type is always "1" for this request.
                params.put("product_type", "1");
                return params;
            }
        };

        // The dialog is created after the request object and shown before the request is queued,
        // and the callbacks dismiss it through the static field.
        progressDialog = new ProgressDialog(appContext);
        progressDialog.setTitle(getString(R.string.import_from_file));
        progressDialog.setMessage(getString(R.string.activation_in_progress));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();


        RequestQueue requestQueue = KioskUtil.getRequestQueue(appContext);
        int socketTimeout = 0;
        // With zero retries the request is sent once; the backoff multiplier of 1 has no effect
        // because there is nothing to retry.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        jsonObjReq.setRetryPolicy(policy);

        requestQueue.add(jsonObjReq);
    }

    /**
     * Posts the given settings JSON together with the stored activation code. On status 1 the
     * returned cloud ID is saved to the local history and broadcast so the QR screen opens; on
     * status 0 the server's message is shown. The activation code is read when this method is
     * called.
     */
    public void exportSettingsToCloud(final JSONObject settingsData) {

        String activationCode = KioskUtil.getAppSettingString(appContext, "activation_code", "");
        final String URL = AppConstants.serverUrl("https://app.vendor.example/app-cloud-settings/create");
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The launch guard taken in the fragment is released before anything else, so a
                // later parse failure still lets the user try again.
                canStartNew = true;
                //Dismiss the progress dialog
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The reply must hold status and message; if either is missing the catch below
                    // only logs it and no dialog appears.
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("message");
                    // Status 1 carries cloud_id; status 0 shows the message; any other status ends
                    // quietly once the progress dialog is closed.
                    if (status == 1) {
                        String cloudId = jsonObject.getString("cloud_id");
                        Log.i(logTag, "Successfully inserted");
                        //Save the export history to local db
                        if (dbHelper != null) {
                            if (!dbHelper.isDatabaseOpen()) {
                                dbHelper.openDatabase();
                            }
                            // The cloud ID is stored in the local export history before
                            // navigating, so it is kept even if the QR screen never opens.
                            dbHelper.saveCloudHistory(cloudId, "1");
                        }
                        //Navigate to show QR code for the cloud ID.
                        Intent returnIntent = new Intent();
                        // The broadcast is limited to this app's package and is received by the
                        // non-exported receiver registered in onCreate, which opens the QR screen.
                        returnIntent.putExtra("cloud_id", cloudId);
                        returnIntent.setAction(gotoViewQrAction);
                        returnIntent.setPackage(appContext.getPackageName());
                        appContext.sendBroadcast(returnIntent);


                    } else if (jsonObject.getInt("status") == 0) {

                        Log.i(logTag, "Successfully Not");
                        UserSettingsActivity.showMessageDialog(msg, appContext);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors release the guard as well, so a failed export can be retried.
                canStartNew = true;
                //Dismiss the progress dialog
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                UserSettingsActivity.showMessageDialog(appContext.getString(R.string.something_went_wrong), appContext);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // settings_file holds the whole settings JSON as text; reference comes from
                // KioskUtil.getImeiOrId, and type and product_type are always "1".
                Map<String, String> params = new HashMap<String, String>();
                params.put("activation_code", activationCode);
                params.put("settings_file", settingsData.toString());
                params.put("reference", KioskUtil.getImeiOrId(appContext));
                params.put("type", "1");
                params.put("product_type", "1");
                return params;
            }
        };

        progressDialog = new ProgressDialog(appContext);
        progressDialog.setTitle(appContext.getString(R.string.export_settings_and_generate_cid));
        progressDialog.setMessage(appContext.getString(R.string.exporting_settings_to_cid_qr));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();


        RequestQueue requestQueue = KioskUtil.getRequestQueue(appContext);
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        // Volley's default timeout is used with zero retries, so the upload is attempted once.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        jsonObjReq.setRetryPolicy(policy);

        requestQueue.add(jsonObjReq);
    }

    /**
     * Asks whether to overwrite the existing settings file; saveSettingsFile calls this when the
     * saver returns 2. The layout is inflated with appContext and given currentActivity's root
     * view, so both must be set.
     */
    public void showFileExistsDialog(final Context mContext) {
        // Inflate the custom layout for the dialog
        inflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.file_exist_dialog,
                (ViewGroup) currentActivity.findViewById(R.id.root));

        TextView txtViewId1 = layout.findViewById(R.id.txtViewId1);
        TextView txtViewId2 = layout.findViewById(R.id.txtViewId2);
        TextView txtViewOkId1 = layout.findViewById(R.id.tvOk);
        TextView txtViewNo = layout.findViewById(R.id.tvNo);
        ImageView imgCloseDialog = layout.findViewById(R.id.imgCloseDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyDialogStyle);
        builder.setView(layout);
        final AlertDialog alert = builder.create();

        // The dialog text is fixed English rather than a string resource.
        txtViewId1.setText("Another file with name Gokiosk.settings already exist.");
        txtViewId2.setText("Do you want to overwrite the existing file?");

        // A primary colour preference of 0 means none is set, and the OK label then falls back to
        // #990D00.
        int colorCode = KioskUtil.getAppSettingInt(appContext, "strPrimaryColor", 0);
        Log.i("color", "==" + colorCode);
        if (colorCode != 0) {
            txtViewOkId1.setTextColor(colorCode);
        } else {
            txtViewOkId1.setTextColor(Color.parseColor("#990D00"));
        }

        // Confirm overwriting the existing file
        txtViewOkId1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Delete the existing file from folder.
                File existingFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/sdcard/GoKiosk/Gokiosk.settings");
                // The existing file in the public Downloads directory is deleted first, then the
                // save runs again with isReplace true, so the saver is told to replace the file.
                if (existingFile.exists()) {
                    existingFile.delete();
                }
                saveSettingsFile(true, mContext);

                //Dismiss the dialog box
                alert.dismiss();
            }
        });
        txtViewNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Close dialog box
                alert.dismiss();

            }
        });
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        // The dialog cannot be cancelled by back or an outside touch; only OK, No and the close
        // icon dismiss it.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Builds, without showing, the check that guards a file import. All but the last three
     * characters of the activation code are shown, and the user must type those three, one per
     * box. A match dismisses the dialog and starts activation if the server is reachable.
     */
    public AlertDialog showActivationCodeDialog(final String activationCode, final JSONObject jsonSettingsData) {
        // Inflate the custom layout for the dialog
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View layout = inflater.inflate(R.layout.qr_activation_dialog, (ViewGroup) findViewById(R.id.root));

        final EditText et1 = (EditText) layout.findViewById(R.id.edtTxtLastActCode1);
        final EditText et2 = (EditText) layout.findViewById(R.id.edtTxtLastActCode2);
        final EditText et3 = (EditText) layout.findViewById(R.id.edtTxtLastActCode3);
        final TextView txtView1 = (TextView) layout.findViewById(R.id.txtActivationCode);
        final TextView txtViewOkId1 = (TextView) layout.findViewById(R.id.tvOk);
        ImageView imgClose = layout.findViewById(R.id.imgCloseDialog);
        // The user has to type the last three characters of the activation code.
        int substringCount = activationCode.length() - 3;
        String output = activationCode.substring(0, substringCount);
        final String last3 = activationCode.substring(substringCount);
        // The three watchers move focus between the boxes: one character in the first box jumps to
        // the second, one in the second jumps to the third, and emptying the second or third box
        // jumps back one.
        et1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et1.getText().toString().length() == 1) {
                    et2.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et2.getText().toString().length() == 1) {
                    et3.requestFocus();
                } else if (et2.getText().toString().length() == 0) {
                    et1.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last box only moves focus backwards when it is emptied; filling it keeps
                // focus there.
                if (et3.getText().toString().length() == 0) {
                    et2.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtView1.setText(output);
        // The builder uses this activity, unlike the other dialogs, which use appContext.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        Log.i(logTag, "returning builder!");
        final AlertDialog alert = builder.create();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Same colour rule as the file-exists dialog: a stored primary colour, or #990D00 when it
        // is 0.
        int colorCode = KioskUtil.getAppSettingInt(appContext, "strPrimaryColor", 0);
        Log.i("color", "==" + colorCode);
        if (colorCode != 0) {
            txtViewOkId1.setTextColor(colorCode);
        } else {
            txtViewOkId1.setTextColor(Color.parseColor("#990D00"));
        }
        // Check the entered characters and start the activation
        txtViewOkId1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three boxes are joined in order and compared exactly, case included, with
                // the code's last three characters.
                StringBuilder last3Builder = new StringBuilder();
                last3Builder.append(et1.getText().toString());
                last3Builder.append(et2.getText().toString());
                last3Builder.append(et3.getText().toString());

                if (last3Builder.toString().equals(last3)) {
                    alert.dismiss();
                    // Reachability is checked again at confirmation time, before the network
                    // request starts.
                    if (KioskUtil.isServerReachable(appContext)) {
                        ActivationStarter starter = new ActivationStarter();
                        starter.start(activationCode, jsonSettingsData);
                    } else {
                        UserSettingsActivity.showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog), appContext);
                    }

                } else {
                    // On a mismatch a toast is shown, and a new dialog is built by calling this
                    // method again, so the next attempt starts with empty boxes.
                    Toast.makeText(getApplication(), getString(R.string.invalid_activation_code), Toast.LENGTH_SHORT).show();
                    AlertDialog dialog = showActivationCodeDialog(activationCode, jsonSettingsData);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
        // Closing abandons the import without changing any setting.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        return alert;
    }


    /**
     * Builds the settings JSON from the current state and writes it through SettingsFileManager.
     * Status 1 shows a success toast; status 2 means the file already exists, so the overwrite
     * dialog is shown instead of a toast; any other status shows an error. isReplace is false on
     * the first try and true once the user confirms the overwrite.
     */
    public void saveSettingsFile(boolean isReplace, Context mContext) {
        JSONObject jsonSettings = KioskUtil.buildSettingsJson(mContext);
        SettingsFileManager settingsManager = new SettingsFileManager();
        int status = settingsManager.saveSettings(jsonSettings.toString(), isReplace, mContext);
        String message;
        if (status == 1) {
            message = mContext.getString(R.string.settings_saved_successfully);
        } else if (status == 2) {
            showFileExistsDialog(mContext);
            //Stop further execution as we would ask for confirmation for replacing file in the response dialog.
            return;
        } else {
            message = mContext.getString(R.string.some_error_occurred);
        }
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 is the QR screen; only result 201 shows the cloud ID dialog, and other
        // results from it are ignored.
        switch (requestCode) {
            case 200:
                if (resultCode == 201) {
                    String cloudId = data.getStringExtra(cloudIdExtra);
                    Dialog cloudIdDialog = showCloudIdDialog(appContext, cloudId);
                    cloudIdDialog.show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is kept on unless the system screen-timeout preference is set, which a file
        // import can change.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Opening this screen puts the app in user mode with admin mode off.
        KioskUtil.putAppSettingInt(getApplicationContext(), "user_mode", 1);
        KioskUtil.putAppSettingBoolean(getApplicationContext(), "admin_mode", false);
        KioskUtil.putAppSettingBoolean(getApplicationContext(), "admin_mode", false);
        // A new database helper replaces any earlier one held in the static field.
        dbHelper = new KioskDatabase(getApplicationContext());
        dbHelper.openDatabase();
        activeInstance = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Tracker mTracker;
        HitBuilders.EventBuilder eventBuilder;
        // The analytics event category depends on upgrade_status: "0" sends the plain
        // import-export category and any other value sends the settings category; both use the
        // same tracker.
        if (!KioskUtil.getAppSettingString(getApplicationContext(), "upgrade_status", "0").toString().equalsIgnoreCase("0")) {
            mTracker = GoKioskApp.getTracker();
            eventBuilder = new HitBuilders.EventBuilder("Activiy-Import-Export-Settings", "View");
        } else {
            mTracker = GoKioskApp.getTracker();
            eventBuilder = new HitBuilders.EventBuilder("Activiy-Import-Export", "View");
        }
        eventBuilder.setLabel("Import Export Settings");
        mTracker.send(eventBuilder.build());


        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // The theme is applied here after super.onCreate and again in onResume, so theme changes
        // made elsewhere show up on return.
        setTheme(KioskUtil.THEME_RES);
        themeHelper = new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);

        setTitle(R.string.pref_title_import_export_setting);

        // These statics must be set before the fragment handles any click, since it reaches the
        // activity only through them.
        appContext = this;
        currentActivity = this;

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
        // Registered not exported, so only this app's own package-limited broadcasts reach the
        // receiver; it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter(android.content.Intent.ACTION_VIEW);
        intentFilter.addAction(ImportExportSettings.gotoViewQrAction);
        intentFilter.addAction(ImportExportSettings.importFromStorageAction);
        ContextCompat.registerReceiver(this, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(logTag, "Back Pressed");
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigates back; every other item also reports itself as handled without doing
        // anything.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    @Override
    public void onPause() {

        super.onPause();
        // The database is closed whenever the screen pauses; onResume and each database use reopen
        // it.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 is the write permission for exporting to a file, and 300 is the read
        // permission for importing from a file; a denial or an empty result array shows a toast.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String activationCode = KioskUtil.getAppSettingString(appContext, "activation_code", "");
                    // Saving to a file requires an activated app, the same rule the fragment
                    // checks before its own save.
                    if (activationCode != null && !activationCode.trim().isEmpty()) {
                        saveSettingsFile(false, appContext);
                        return;
                    } else {
                        String message = appContext.getString(R.string.please_activate_app);

                        UserSettingsActivity.showMessageDialog(message, appContext);
                        return;
                    }
                }
                Toast.makeText(getApplicationContext(), getString(R.string.required_permission_denied), Toast.LENGTH_LONG).show();
                break;
            case 300:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SettingsFileManager settingsFileManager = new SettingsFileManager();
                    // Continues the file import exactly as the fragment does after the permission
                    // is granted, by broadcasting the file's JSON to the receiver.
                    String json = settingsFileManager.readSettingsFile(appContext);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("settings_json", json);
                    returnIntent.setAction(importFromStorageAction);
                    returnIntent.setPackage(appContext.getPackageName());
                    appContext.sendBroadcast(returnIntent);
                    return;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.required_permission_denied), Toast.LENGTH_LONG).show();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        setTheme(KioskUtil.THEME_RES);
        themeHelper = new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);
        // Reopens the database that onPause closed, so later clicks and callbacks find it open.
        if (dbHelper != null) {
            if (!dbHelper.isDatabaseOpen()) {
                dbHelper.openDatabase();
            }

        }

    }


    /**
     * Runs activateAndApplySettings on its enclosing instance; the activation-code dialog uses it
     * once the typed characters match.
     */
    private class ActivationStarter {
        public void start(String activationCode, JSONObject jsonSettingsData) {
            activateAndApplySettings(activationCode, jsonSettingsData);
        }
    }

    /**
     * Builds the current settings JSON from appContext and uploads it; exportSettingsToCloud
     * reaches the context, progress dialog and database only through static fields.
     */
    private class CloudExportStarter {
        public void start() {
            String activationCode = KioskUtil.getAppSettingString(appContext, "activation_code", "");
            JSONObject jsonSettings = KioskUtil.buildSettingsJson(appContext);
            exportSettingsToCloud(jsonSettings);
        }
    }


    /**
     * Lists the five import and export entries and handles their clicks by key. When the signature
     * type is 1, the export-to-file, both cloud-export, import-from-file and import-from-cloud
     * entries fall through to the contact-sales dialog instead of acting; a key matching none of
     * the five simply returns true.
     */
    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

        Preference exportFilePref;
        Preference exportCloudPref;
        Preference exportCloudQrPref;
        Preference importFilePref;
        Preference importCloudPref;

        /**
         * Builds, without showing, a dialog with an underlined contact link coloured by the
         * primary colour preference (#990D00 when unset); only OK, the close icon or the link
         * dismiss it.
         */
        public static AlertDialog showContactSalesDialog(final Activity activity) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_contact_sales, (ViewGroup) activity.findViewById(R.id.root));

            TextView mEmail = (TextView) view.findViewById(R.id.txtEmailAddress);

            int colorCode = KioskUtil.getAppSettingInt(activity, "strPrimaryColor", 0);

            if (colorCode != 0) {
                mEmail.setTextColor(colorCode);
            } else {
                mEmail.setTextColor(Color.parseColor("#990D00"));
            }

            mEmail.setPaintFlags(mEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            mEmail.setText("sales@vendor.example");
            TextView btnOk = (TextView) view.findViewById(R.id.tvOk);
            ImageView imgClose = view.findViewById(R.id.imgCloseDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogStyle);
            builder.setView(view);

            if (colorCode != 0) {
                btnOk.setTextColor(colorCode);
            } else {
                btnOk.setTextColor(Color.parseColor("#990D00"));
            }

            final AlertDialog alert = builder.create();
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);

            // Tapping the link closes the dialog and opens a chooser for an email compose intent;
            // if no app can handle it, a toast says so.
            mEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});

                    try {
                        activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            return alert;
        }

        /**
         * Returns an unshown builder whose OK button requests the write permission with code 100
         * or the read permission with code 300; the results arrive in the activity's
         * onRequestPermissionsResult.
         */
        public AlertDialog.Builder showPermissionRationale(String message, final Activity activity, final boolean isWriteStorage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(getString(R.string.app_name)).setMessage(message);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (isWriteStorage) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 300);
                    }

                }
            });
            return builder;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each of the five keys must exist in the preference XML, or setting its listener on a
            // null preference throws.
            addPreferencesFromResource(R.xml.import_export_settings);
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_import_export_settings));

            exportFilePref = findPreference(getString(R.string.pref_key_export_file));
            exportFilePref.setOnPreferenceClickListener(this);
            exportCloudPref = findPreference(getString(R.string.pref_key_export_cloud));
            exportCloudPref.setOnPreferenceClickListener(this);
            exportCloudQrPref = findPreference(getString(R.string.pref_key_export_cloud_qr));
            exportCloudQrPref.setOnPreferenceClickListener(this);
            importFilePref = findPreference(getString(R.string.pref_key_import_file));
            importFilePref.setOnPreferenceClickListener(this);

            importCloudPref = findPreference(getString(R.string.pref_key_import_cloud));
            importCloudPref.setOnPreferenceClickListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // The signature type is read on every click, so the contact-sales path follows its
            // current value.
            int signatureType = KioskUtil.getSignatureType(appContext);
            if (preference.getKey().equals(getString(R.string.pref_key_export_file))) {
                if (signatureType != 1) {
                    // Without the write permission the click shows a rationale or requests the
                    // permission and returns false; the save then continues in
                    // onRequestPermissionsResult under code 100.
                    if (ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = showPermissionRationale(appContext.getString(R.string.write_storage_permission), currentActivity, true);
                            builder.show();

                        } else {
                            ActivityCompat.requestPermissions(currentActivity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        }
                        return false;
                    }
                    // Export to a file requires a non-blank stored activation code; otherwise a
                    // please-activate message is shown.
                    String activationCode = KioskUtil.getAppSettingString(appContext, "activation_code", "");
                    if (activationCode != null && !activationCode.trim().isEmpty()) {
                        ImportExportSettings importExportSettings = new ImportExportSettings();
                        importExportSettings.saveSettingsFile(false, appContext);
                    } else {
                        String message = appContext.getString(R.string.please_activate_app);

                        UserSettingsActivity.showMessageDialog(message, appContext);
                    }
                    return true;
                }
            } else if (preference.getKey().equals(getString(R.string.pref_key_export_cloud))) {
                if (signatureType != 1) {
                    String activationCode = KioskUtil.getAppSettingString(appContext, "activation_code", "");
                    if (activationCode != null) {
                        if (!activationCode.trim().isEmpty()) {
                            // The guard blocks a second launch until the fragment resumes again;
                            // the cloud export screen is started as a new task.
                            if (canStartNew) {
                                canStartNew = false;
                                Intent intent = new Intent(getActivity(), ActivityExportToCloud.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                            }
                        } else {
                            String message = appContext.getString(R.string.please_activate_app);

                            UserSettingsActivity.showMessageDialog(message, appContext);
                        }
                        return true;
                    }
                }
            } else if (preference.getKey().equals(getString(R.string.pref_key_export_cloud_qr))) {
                if (signatureType != 1) {
                    String activationCode = KioskUtil.getAppSettingString(appContext, "activation_code", "");
                    if (activationCode != null) {
                        String message;
                        if (!activationCode.trim().isEmpty()) {
                            //First check if server is reachable.
                            if (KioskUtil.isServerReachable(appContext)) {
                                if (canStartNew) {
                                    canStartNew = false;
                                    ImportExportSettings importExportSettings = new ImportExportSettings();
                                    CloudExportStarter starter = importExportSettings.new CloudExportStarter();
                                    starter.start();
                                }
                                return true;
                            } else {
                                message = getString(R.string.message_of_activation_fail_from_server_dialog);
                            }
                        } else {
                            message = appContext.getString(R.string.please_activate_app);
                        }
                        UserSettingsActivity.showMessageDialog(message, appContext);
                        return true;
                    }
                }
            } else if (preference.getKey().equals(getString(R.string.pref_key_import_file))) {
                if (signatureType != 1) {
                    // Without the read permission the click shows a rationale or requests the
                    // permission and returns false; the import then continues in
                    // onRequestPermissionsResult under code 300.
                    if (ContextCompat.checkSelfPermission(currentActivity,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = showPermissionRationale(getString(R.string.read_storage_permission), currentActivity, false);
                            builder.show();

                        } else {
                            ActivityCompat.requestPermissions(currentActivity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 300);
                        }
                        return false;
                    }
                    SettingsFileManager settingsFileManager = new SettingsFileManager();
                    // The file's JSON is sent to the activity's receiver, which handles a missing
                    // file and starts the activation-code check.
                    String json = settingsFileManager.readSettingsFile(appContext);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("settings_json", json);
                    returnIntent.setAction(importFromStorageAction);
                    returnIntent.setPackage(appContext.getPackageName());
                    appContext.sendBroadcast(returnIntent);
                    return true;
                }
            } else if (preference.getKey().equals(getString(R.string.pref_key_import_cloud))) {
                if (signatureType != 1) {
                    // The cloud import screen is opened in import mode (is_from_export false),
                    // guarded like the cloud export.
                    if (canStartNew) {
                        canStartNew = false;
                        Intent intent = new Intent(appContext, ActivityImportOrExportSettings.class);
                        intent.putExtra("is_from_export", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    return true;
                }
            } else {
                return true;
            }
            // Otherwise offer to contact sales.
            showContactSalesDialog(currentActivity).show();
            return true;
        }

        @Override
        public void onResume() {
            // Coming back to this screen releases the launch guard, so the cloud entries work
            // again after the launched screens close.
            super.onResume();
            canStartNew = true;
        }


    }
}
