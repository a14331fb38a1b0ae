/*
 * Receives Firebase Cloud Messaging data messages for a kiosk device and turns each message's
 * "title" value into a local action: settings writes, database edits, in-app broadcasts, activity
 * launches, server requests, Knox policy changes or a sound. onMessageReceived dispatches in two
 * stages: a first group of titles runs only while the exit preference is unset, and a second group
 * runs for any non-null title whatever that preference holds. Several handlers restart
 * HomeActivity in a cleared task after changing stored settings. deactivateDevice posts the
 * activation code to the server and acts only once a status of 1 comes back, either wiping the
 * device or resetting activation, browser, launcher and database state. The static database helper
 * and media player are shared by every message handled in the same process.
 */
package net.elrenor.enterprisedevicekiosklockdown.firebasenotify;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.ActivityAdminMessage;
import net.elrenor.enterprisedevicekiosklockdown.AdminMessageDialog;
import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.pojo.User;
import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.elrenor.enterprisedevicekiosklockdown.service.GPSTracker;
import net.elrenor.enterprisedevicekiosklockdown.util.AppSettings;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for refreshed FCM tokens and handles commands sent through FCM.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Reassigned at the start of every onMessageReceived call and read only there, to check the
     * exit preference.
     */
    private SharedPreferences sharedPreferences;


    /**
     * Static and replaced with a fresh, newly opened KioskDatabase each time a handler needs the
     * database, so no instance carries over between messages in a meaningful way.
     */
    protected static KioskDatabase dbHelper;
    /**
     * Kept static so that a later remote_buzz message can release the player created by an earlier
     * one before creating its own.
     */
    private static MediaPlayer buzzerPlayer;

    /**
     * Called by Firebase whenever the registration token changes; the token is only handed to
     * sendTokenToServer, and the log line records the refresh but not the token value.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.i("Fc Token:: ", "token refreshed");
        sendTokenToServer(s);
    }

    /**
     * Does nothing; the token is not sent anywhere.
     */
    private void sendTokenToServer(String token) {
    }

    /**
     * Handles a command message received from the server.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // All commands come as data-payload pairs; the "title" key selects the handler and the
        // remaining keys are that handler's arguments.
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("title");
        Log.i("fcmData:", "#### " + type + " ####");
        sharedPreferences = getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        // When the exit preference is true, the whole first group of commands is skipped, but
        // control still falls through to the second group below, so file, location, install, reset
        // and buzz commands keep working.
        if (!sharedPreferences.getBoolean(
                getString(R.string.pref_keyvalue_exit), false)) {
            if (type != null) {


                // Matched case-sensitively with equals, while admin_message and revoke_license in
                // this group use equalsIgnoreCase.
                if (type.equals("send_browserdata")) {
                    // Each handler picks its log sink from the file_create setting: writeLog with
                    // a context when the setting is false or absent, writeFileLog otherwise; the
                    // same choice repeats for every logged command below.
                    if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "file_create", false)) {
                        AppConstants.writeLog(getApplicationContext(), "[ " + AppConstants.timestamp() + " ] : Request Executing for GoBrowser setting");
                    } else {
                        AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for GoBrowser setting");
                    }
                    String website_data = data.get("data");
                    String browser_setting = data.get("browser_setting");
                    String link_setting = data.get("link_setting");

                    // All three extras must be present and non-blank; if any one is missing or
                    // only whitespace, no broadcast is sent and the message is dropped silently.
                    if (website_data != null && browser_setting != null && link_setting != null && !website_data.trim().isEmpty() && !browser_setting.trim().isEmpty() && !link_setting.trim().isEmpty()) {

                        Intent resultintent = new Intent();
                        resultintent.putExtra("website_data", website_data);
                        resultintent.putExtra("browser_setting", browser_setting);
                        resultintent.putExtra("link_setting", link_setting);
                        // setPackage limits the broadcast to receivers inside this app, which must
                        // register for the gobrowser_view action to get the website and setting
                        // strings.
                        resultintent.setAction("gobrowser_view");
                        resultintent.setPackage(getPackageName());
                        sendBroadcast(resultintent);
                    }
                } else if (type.equals("delete_data")) {
                    if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "file_create", false)) {
                        AppConstants.writeLog(getApplicationContext(), "[ " + AppConstants.timestamp() + " ] : Request Executing for delete website");
                    } else {
                        AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for delete website");
                    }
                    String delete_weburl = data.get("delete_weburl");
                    // A missing or blank URL skips the database entirely.
                    if (delete_weburl != null && !delete_weburl.trim().isEmpty()) {
                        dbHelper = new KioskDatabase(getApplicationContext());
                        dbHelper.openDatabase();
                        // Looks the website up by its link; only the first matching row's _id is
                        // used when several rows share the same link.
                        Cursor cursor_delete = dbHelper.getWebsiteNamesByLink(delete_weburl);
                        if (cursor_delete.getCount() > 0) {
                            cursor_delete.moveToFirst();
                            // The _id is read before deleteWebsiteByLink runs, because the
                            // link-setting row is removed by that id afterward and the website row
                            // would be gone by then.
                            int col_id = cursor_delete.getInt(cursor_delete.getColumnIndex("_id"));
                            dbHelper.deleteWebsiteByLink(delete_weburl);
                            dbHelper.deleteWebsiteLinkSetting(col_id);

                            // HomeActivity is restarted only when a row was actually deleted; an
                            // unknown URL leaves the screen as it is.
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                        // Closed on both paths, whether or not a matching row was found.
                        cursor_delete.close();
                    }
                } else if (type.equals("browser_setting_update")) {
                    if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "file_create", false)) {
                        AppConstants.writeLog(getApplicationContext(), "[ " + AppConstants.timestamp() + " ] : Request Executing for update browser setting");
                    } else {
                        AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for update browser setting");
                    }
                    String browser_data = data.get("browser_data");
                    if (browser_data != null && !browser_data.trim().isEmpty()) {
                        try {
                            // Every field is read before any setting is written, so a missing key
                            // or wrong type throws JSONException from one of these getters and the
                            // catch below leaves all stored settings and the screen unchanged.
                            JSONObject jsonObject = new JSONObject(browser_data);
                            int idletime = jsonObject.getInt("idletime");
                            int timout = jsonObject.getInt("timout");
                            int screenmode = jsonObject.getInt("screenmode");
                            int toolbarhide = jsonObject.getInt("toolbarhide");
                            int swipetoolbar = jsonObject.getInt("swipetoolbar");
                            String orientation = jsonObject.getString("orientation");
                            int screensaver = jsonObject.getInt("screensaver");
                            int screensavertimeout = jsonObject.getInt("screensavertimeout");
                            int homeicon = jsonObject.getInt("homeicon");
                            int restartapp = jsonObject.getInt("restartapp");
                            int clearcookies = jsonObject.getInt("clearcookies");
                            int clearform = jsonObject.getInt("clearform");
                            int reloadon = jsonObject.getInt("reloadon");
                            int delayload = jsonObject.getInt("delayload");
                            int enableblacklist = jsonObject.getInt("enableblacklist");
                            String blacklisturl = jsonObject.getString("blacklisturl");

                            // Each flag is on only when it equals exactly 1; 0, 2 or any other
                            // value turns the setting off.
                            if (idletime == 1) {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "idle_page_time_out", true);
                                // The timeout is written only when the idle timeout is enabled;
                                // with idletime 0 the previously stored timeout value stays in
                                // place.
                                KioskUtil.putAppSettingInt(getApplicationContext(), "timeout", timout);
                            } else {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "idle_page_time_out", false);
                            }
                            if (screenmode == 1) {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "full_screen_mode", true);
                            } else {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "full_screen_mode", false);
                            }
                            if (toolbarhide == 1) {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "hide_toolbar", true);
                            } else {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "hide_toolbar", false);
                            }
                            if (swipetoolbar == 1) {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "show_toolbar_on_swipe_down", true);
                            } else {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "show_toolbar_on_swipe_down", false);
                            }
                            if (orientation != null) {
                                KioskUtil.putAppSettingString(getApplicationContext(), "orientation", orientation);
                            }
                            if (screensaver == 1) {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "screensaver", true);
                                // As with the idle timeout, the screensaver timeout is only
                                // overwritten when the screensaver is switched on.
                                KioskUtil.putAppSettingInt(getApplicationContext(), "screensaver_timeout", screensavertimeout);
                            } else {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "screensaver", false);
                            }
                            if (homeicon == 1) {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "homeicon", true);
                            } else {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "homeicon", false);
                            }
                            if (restartapp == 1) {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "show_restart_app", true);
                            } else {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "show_restart_app", false);
                            }
                            if (clearcookies == 1) {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "clear_cookies", true);
                            } else {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "clear_cookies", false);
                            }
                            if (clearform == 1) {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "clear_forms", true);
                            } else {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "clear_forms", false);
                            }
                            if (reloadon == 1) {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "reload_on_network_connect", true);
                            } else {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "reload_on_network_connect", false);
                            }
                            // Both branches store delayload unchanged, so 0 is saved as 0 and, for
                            // example, 5 is saved as 5.
                            if (delayload != 0) {
                                KioskUtil.putAppSettingInt(getApplicationContext(), "delayed_load_on_startup", delayload);
                            } else {
                                KioskUtil.putAppSettingInt(getApplicationContext(), "delayed_load_on_startup", delayload);
                            }
                            if (enableblacklist == 1) {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "enable_blacklist", true);
                                // The blacklist string is stored only when the blacklist is
                                // enabled; disabling it keeps the old URL list in settings.
                                KioskUtil.putAppSettingString(getApplicationContext(), "black_list_urls", blacklisturl);
                            } else {
                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "enable_blacklist", false);
                            }

                            // Starting HomeActivity with NEW_TASK and CLEAR_TASK replaces whatever
                            // task the app had with a fresh HomeActivity after all the new values
                            // are saved.
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            getApplicationContext().startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if(type.equalsIgnoreCase("admin_message")){
                	// Integer.parseInt has no surrounding catch here, so job_id must be present
                	// and a decimal integer for the rest of this branch to run.
                	int jobId = Integer.parseInt(data.get("job_id"));
                    User user = new User();
                    user.jobId = jobId;
                    String admin_name = data.get("admin_name");
                    String message_from_admin = data.get("message_from_admin");

                    dbHelper = new KioskDatabase(getApplicationContext());
                    dbHelper.openDatabase();
                    // The insert time is stored as a string of epoch milliseconds, with a final
                    // argument of 0.
                    dbHelper.insertAdminMessage(admin_name, message_from_admin, String.valueOf(System.currentTimeMillis()), 0);

                    Intent resultintent = new Intent();
                    resultintent.setAction("admin_message");
                    resultintent.setPackage(getPackageName());
                    // The broadcast carries no extras; receivers learn only that a new message was
                    // stored and must read it from the database.
                    sendBroadcast(resultintent);

                    // Counted after the insert and broadcast, so the figure includes the message
                    // just stored; it is final so the Runnable below can capture it.
                    final int unreadCount = dbHelper.countUnreadMessages();
                    // Three cases: if the dialog is already showing, only its counter is updated
                    // on that activity's UI thread; if neither the dialog nor the message screen
                    // is open, the dialog is launched with the count; if only the message screen
                    // is open, nothing is launched here.
                    if (AdminMessageDialog.adminActivity != null) {
                        AdminMessageDialog.adminActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdminMessageDialog.updateUnreadText(unreadCount);
                            }
                        });
                    } else if (ActivityAdminMessage.activeInstance == null) {
                        Intent dialogIntent = new Intent(getApplicationContext(), AdminMessageDialog.class);
                        // NEW_TASK is required because the launch comes from a service context
                        // rather than an activity.
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialogIntent.putExtra("count", unreadCount);
                        startActivity(dialogIntent);
                    }

                    // Sends request code 13 with the parsed job id after the message is stored and
                    // shown.
                    KioskUtil.sendUserRequest(13, user, getApplicationContext());
                }  else if(type.equalsIgnoreCase("revoke_license")){
                    // Passes false, so a successful server reply clears local activation state
                    // instead of wiping the device.
                    deactivateDevice(getApplicationContext(), false);
                }

            }

        }

        // A message without a title carries no command
        if (type == null) {
            return;
        }

        // From here on, titles are matched whatever the exit preference holds; titles from the
        // first group never match these branches, so no command runs twice.
        if (type.equals("upload_file")) {
            Log.i("NOTIFY_FILE_UPLOAD", "onMessageReceived: firebase called");
            String url = data.get("file_url");
            Intent resultintent = new Intent();
            // Unlike the broadcasts above, these two file broadcasts set no package, so any app
            // registered for the action can receive them.
            resultintent.setAction("net.examplesoft.Broadcast_URL");
            resultintent.putExtra("Key", url);
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in
            // the stopped state.
            resultintent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Log.i("data", "onMessageReceived: broadcast sent!");
            sendBroadcast(resultintent);
        } else if (type.equals("delete_file")) {
            Log.i("NOTIFY_FILE_DELETE", "onMessageReceived: firebase called");
            // The file_url value is forwarded as is and may be null if the key is absent.
            String url = data.get("file_url");
            Intent resultintent = new Intent();
            resultintent.setAction("net.examplesoft.Broadcast_URL_FILE_DELETE");
            resultintent.putExtra("delete_url", url);
            resultintent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Log.i("data", "onMessageReceived: broadcast sent for delete!");
            sendBroadcast(resultintent);
        } else if (type.equals("get_location")) {

            if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "file_create", false)) {
                AppConstants.writeLog(getApplicationContext(), "[ " + AppConstants.timestamp() + " ] : Request Executing for Mobile Location");
            } else {
                AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Mobile Location");
            }
            User user = new User();
            // Geofencing defaults to the string "0" when the server sends no check_geofencing key.
            if (data.containsKey("check_geofencing")) {
                user.CheckGeofencing = data.get("check_geofencing");
            } else {
                user.CheckGeofencing = "0";
            }
            // Latitude and longitude start as empty strings; they stay empty if attachLocation
            // cannot get a location or throws.
            user.Latitude = "";
            user.Longitude = "";
            user.IMEI = KioskUtil.getImeiOrId(getApplicationContext());
            attachLocation(user);

            // Sends request code 12 with the IMEI or identifier, geofencing flag and whatever
            // coordinates attachLocation filled in.
            KioskUtil.sendUserRequest(12, user, getApplicationContext());
        } else if (type.equals("install_new_app")) {

            if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "file_create", false)) {
                AppConstants.writeLog(getApplicationContext(), "[ " + AppConstants.timestamp() + " ] : Request Executing for Install App");
            } else {
                AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Install App");
            }

            String app_data = data.get("app_data");
            String job_id = data.get("job_id");


            // Only app_data is checked; job_id is forwarded even when it is missing.
            if (app_data != null && !app_data.trim().isEmpty()) {
                Intent resultintent = new Intent();
                resultintent.putExtra("app_json", app_data);
                resultintent.putExtra("job_id", job_id);
                resultintent.setAction("visible_view");
                resultintent.setPackage(getPackageName());
                sendBroadcast(resultintent);
            }
        } else if (type.equalsIgnoreCase("reset_factory")) {

            try {
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(
                        Context.DEVICE_POLICY_SERVICE);
                // The reset path runs only while AdminReceiver is an active device admin, since
                // wipeData in deactivateDevice needs that role; an inactive admin makes this
                // command a no-op.
                boolean isAdminActive = devicePolicyManager.isAdminActive(new ComponentName(
                        getApplicationContext(), AdminReceiver.class));
                if (isAdminActive) {
                    // Passes true, so the device is wiped only after the server answers with
                    // status 1; a failed or rejected request leaves the device untouched.
                    deactivateDevice(getApplicationContext(), true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type.equalsIgnoreCase("allow_factory_reset")) {
            try {
                String manufacturer = Build.MANUFACTURER;
                // The manufacturer must be non-blank and equal to "samsung" ignoring case; on
                // other devices the command does nothing.
                if (manufacturer != null && !manufacturer.trim().isEmpty() && manufacturer.equalsIgnoreCase("samsung")) {
                    // The boolean result of enableFactoryReset is ignored here.
                    enableFactoryReset(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type.equalsIgnoreCase("remote_buzz")) {

            try {
                // Releasing the previous player first frees its resources before the static
                // reference is overwritten, so repeated buzz commands do not leave older players
                // holding audio resources.
                if (buzzerPlayer != null) {
                    buzzerPlayer.release();
                }
                // If MediaPlayer.create returns null, the start call throws and the catch below
                // logs the exception.
                buzzerPlayer = MediaPlayer.create(getApplicationContext(), R.raw.buzzer6);
                buzzerPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills the user's coordinates only when the tracker reports it can get a location; otherwise
     * the fields keep the values the caller set.
     */
    public void attachLocation(User user) {
        try {

            GPSTracker gpsTracker = new GPSTracker(getApplicationContext());
            if (gpsTracker.isCanGetLocation()) {
                double latitude = 0.0;
                double longitude = 0.0;
                // Both coordinates must be non-zero to be used; for example a reading of 0.0
                // latitude and 12.5 longitude stores "0.0" for both, not a half-filled pair.
                if (gpsTracker.getLatitude() != 0.0 && gpsTracker.getLongitude() != 0.0) {
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                    user.Latitude = String.valueOf(latitude);
                    user.Longitude = String.valueOf(longitude);
                } else {
                    user.Latitude = String.valueOf(latitude);
                    user.Longitude = String.valueOf(longitude);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one POST to the deactivation endpoint and does all further work in the Volley response
     * callback, so this method returns before the outcome is known; reset chooses between wiping
     * the device and clearing local state.
     */
    private void deactivateDevice(final Context context, boolean reset) {

        final boolean is_reset = reset;
        // Read once here for the POST parameters; the callback reads the setting again before
        // blanking it.
        final String activationCode = KioskUtil.getAppSettingString(context, "activation_code", "");
        KioskUtil.getSecureAndroidId(context);
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                AppConstants.serverUrl("https://app.examplesoft.example/deactive_device.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    ResponseBean responseBean = gson.fromJson(response,
                            ResponseBean.class);
                    if (responseBean != null) {
                        // Only status 1 changes anything on the device; status 0 shows the
                        // server's HTML message, any other status shows the raw message, and a
                        // body that parses to null shows the stored failure text.
                        if (responseBean.getStatus() == 1) {

                            if (is_reset) {
                                DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(
                                        Context.DEVICE_POLICY_SERVICE);
                                // With reset set, the wipe runs immediately and the return skips
                                // all local cleanup, since the device data is erased anyway.
                                dpm.wipeData(0);
                                return;
                            }

                            // Must be read before activation_code is blanked a few lines below,
                            // because it names the Firebase node the token entry is removed from.
                            String activationCode = KioskUtil.getAppSettingString(context, "activation_code", "");
                            String fcmToken = KioskUtil.getSavedDeviceKey(context);
                            // The Firebase entry is removed only when a device key is saved and
                            // is_subscribe equals 1; goOffline then drops the realtime database
                            // connection.
                            if (fcmToken != null && !fcmToken.trim().isEmpty() && KioskUtil.getAppSettingInt(getApplicationContext(), "is_subscribe", 0) == 1) {

                                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                                DatabaseReference databaseReference = firebaseDatabase.getReference(activationCode);
                                databaseReference.child(fcmToken).removeValue();
                                firebaseDatabase.goOffline();
                            }
                            KioskUtil.putAppSettingInt(context,
                                    "activation_status", 0);
                            KioskUtil.putAppSettingString(context, "upgrade_status", "0");
                            KioskUtil.putAppSettingString(context, "activation_code", "");
                            KioskUtil.putAppSettingString(context,
                                    "activation_expire_date", "");
                            KioskUtil.putAppSettingInt(context, "activation_trail_status", 0);
                            KioskUtil.putAppSettingBoolean(context, "single_app_mode", false);
                            KioskUtil.putAppSettingBoolean(context, "screen_timeout", false);
                            KioskUtil.putAppSettingBoolean(context, "enable_full_screen", false);
                            KioskUtil.putAppSettingString(context, "home_screen_orientation", "System Default Orientation");
                            KioskUtil.putAppSettingInt(context, "subscribe_for_web", 0);
                            KioskUtil.putAppSettingInt(context, "is_subscribe", 0);
                            // Html.fromHtml turns the server's markup into styled text for the
                            // toast.
                            Spanned sp = Html.fromHtml(responseBean.getMsg());
                            Toast.makeText(context, sp, Toast.LENGTH_LONG).show();
                            dbHelper = new KioskDatabase(context);
                            dbHelper.openDatabase();
                            if (dbHelper != null) {
                                dbHelper.deleteAllApps();
                                // The database password is reset to the fixed default written
                                // here, and the stored apps, websites, link settings and admin
                                // messages are deleted.
                                dbHelper.updatePassword("0000");
                                dbHelper.deleteWebsiteNames();
                                dbHelper.deleteWebsiteLinkSettings();
                                dbHelper.deleteAdminMessages();
                            }


                            // These three names are used directly as boolean setting keys and are
                            // all set to false.
                            String[] allow_setting = new String[]{"Wifi Setting", "Bluetooth Setting", "Mobile Data Setting"};
                            KioskUtil.putAppSettingBoolean(context, allow_setting[0], false);
                            KioskUtil.putAppSettingBoolean(context, allow_setting[1], false);
                            KioskUtil.putAppSettingBoolean(context, allow_setting[2], false);
                            KioskUtil.putAppSettingString(context, "select_setting", "");
                            KioskUtil.putAppSettingString(context, "image_path", "");
                            KioskUtil.putAppSettingString(context, "fill_type", "");
                            KioskUtil.putAppSettingString(context, "text_color", "Black");
                            KioskUtil.putAppSettingBoolean(context, "enable_brandng", true);
                            KioskUtil.putAppSettingString(context, "gokiosk_admin", "GoKiosk");
                            KioskUtil.putAppSettingString(context, "color_code", "#990D00");
                            KioskUtil.putAppSettingInt(context, "blocked_status", 5);
                            KioskUtil.putAppSettingInt(context, "setting_drawer", 0);
                            KioskUtil.putAppSettingString(context, "text_size_sp", "");
                            KioskUtil.putAppSettingString(context, "text_size", "Same as Icon Size");
                            KioskUtil.putAppSettingString(context, "icon_size_dp", "");
                            KioskUtil.putAppSettingString(context, "icon_size", "Medium");
                            KioskUtil.putAppSettingString(context, "spacing_between_icon", "5");

                            // Resets each browser setting written by the browser_setting_update
                            // handler, including the timeouts and blacklist URLs that handler
                            // leaves in place when a feature is turned off.
                            KioskUtil.putAppSettingBoolean(context, "single_url_mode", false);
                            KioskUtil.putAppSettingBoolean(context, "idle_page_time_out", false);
                            KioskUtil.putAppSettingInt(context, "timeout", 0);
                            KioskUtil.putAppSettingBoolean(context, "full_screen_mode", false);
                            KioskUtil.putAppSettingBoolean(context, "hide_toolbar", false);
                            KioskUtil.putAppSettingBoolean(context, "show_toolbar_on_swipe_down", false);
                            KioskUtil.putAppSettingString(context, "orientation", "Portrait");
                            KioskUtil.putAppSettingBoolean(context, "screensaver", false);
                            KioskUtil.putAppSettingInt(context, "screensaver_timeout", 0);
                            KioskUtil.putAppSettingBoolean(context, "homeicon", false);
                            KioskUtil.putAppSettingBoolean(context, "show_restart_app", false);
                            KioskUtil.putAppSettingBoolean(context, "clear_cookies", false);
                            KioskUtil.putAppSettingBoolean(context, "clear_forms", false);
                            KioskUtil.putAppSettingBoolean(context, "reload_on_network_connect", false);
                            KioskUtil.putAppSettingInt(context, "delayed_load_on_startup", 0);
                            KioskUtil.putAppSettingBoolean(context, "enable_blacklist", false);
                            KioskUtil.putAppSettingString(context, "black_list_urls", "");

                            // AppSettings holds a separate group of launcher settings; each call
                            // resets one of them on the same shared instance.
                            AppSettings.getInstance(context).setShowNotificationBar(true);
                            AppSettings.getInstance(context).setShowNavigationBar(true);
                            AppSettings.getInstance(context).setAllowSettingsAccess(true);
                            AppSettings.getInstance(context).setAutoLaunchEnabled(false);
                            AppSettings.getInstance(context).setScheduleEnabled(false);
                            AppSettings.getInstance(context).setAutoLaunchDelay(0);
                            AppSettings.getInstance(context).setPasswordProtected(false);
                            AppSettings.getInstance(context).setWallpaperEnabled(false);
                            AppSettings.getInstance(context).setVolumeLocked(false);
                            AppSettings.getInstance(context).setAutoLaunchPackage("");
                            AppSettings.getInstance(context).setWallpaperPath("");
                            AppSettings.getInstance(context).setPassword("");

                            // HomeActivity is restarted in a cleared task so the app starts over
                            // with the reset settings.
                            Intent intent = new Intent(MyFirebaseMessagingService.this.getApplicationContext(), HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(intent);
                        } else if (responseBean.getStatus() == 0) {
                            Spanned sp1 = Html.fromHtml(responseBean.getMsg());
                            Toast.makeText(context, sp1, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(context, responseBean.getMsg(),
                                    Toast.LENGTH_LONG).show();
                    } else {
                        // Shown when Gson returns null, for example for an empty response body.
                        Toast.makeText(context, getString(R.string.message_of_activation_fail_from_server_dialog), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Malformed JSON or any failure during cleanup is only logged, which can leave
                    // the settings partly reset.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors are ignored, so a failed request leaves every setting and
            // the device unchanged, and no message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            /**
             * POST parameters of the deactivation request
             * */
            @Override
            protected Map<String, String> getParams() {
                // Sent as form-encoded body parameters despite the map's name; product_type is
                // always "1".
                HashMap<String, String> headers = new HashMap<>();
                headers.put("activated_code", activationCode);
                headers.put("imei", KioskUtil.getImeiOrId(context));
                // The wifi_mac parameter carries the stored Android ID.
                headers.put("wifi_mac", KioskUtil.getStoredAndroidId(context));
                headers.put("product_type", "1");
                return headers;
            }
        };
        RequestQueue requestQueue = KioskUtil.getRequestQueue(context);
        // Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));
        requestQueue.add(stringRequest);
    }

    /**
     * Calls the Knox RestrictionPolicy and returns its result; without the needed Knox permission
     * the SecurityException is logged and false is returned, while any other exception passes to
     * the caller.
     */
    public boolean enableFactoryReset(boolean enabled) {

        RestrictionPolicy restrictionPolicy = EnterpriseDeviceManager
                .getInstance(getApplicationContext()).getRestrictionPolicy();
        try {
            return restrictionPolicy.allowFactoryReset(enabled);
        } catch (SecurityException e) {
            Log.i("MyFirebaseMsgService", "SecurityException: " + e);
            return false;
        }
    }
}
