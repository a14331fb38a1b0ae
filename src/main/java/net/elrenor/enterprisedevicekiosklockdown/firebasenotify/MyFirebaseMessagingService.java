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
import com.android.volley.toolbox.Volley;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.DatabaseHelper;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.pojo.User;
import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.elrenor.enterprisedevicekiosklockdown.service.GPSTracker;
import net.elrenor.enterprisedevicekiosklockdown.util.AppSettings;
import net.elrenor.enterprisedevicekiosklockdown.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for refreshed FCM tokens and handles commands sent through FCM.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private SharedPreferences sharedPreferences;


    protected static DatabaseHelper dbHelper;
    private static MediaPlayer buzzerPlayer;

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
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("title");
        Log.i("fcmData:", "#### " + type + " ####");
        sharedPreferences = getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(
                getString(R.string.pref_keyvalue_exit), false)) {
            if (type != null) {


                if (type.equals("send_browserdata")) {
                    if (!Utils.getBoolean(getApplicationContext(), "file_create", false)) {
                        Utils.createLogFile(getApplicationContext(), "[ " + Utils.getCurrentDateTime() + " ] : Request Executing for GoBrowser setting");
                    } else {
                        Utils.appendLog("[ " + Utils.getCurrentDateTime() + " ] : Request Executing for GoBrowser setting");
                    }
                    String website_data = data.get("data");
                    String browser_setting = data.get("browser_setting");
                    String link_setting = data.get("link_setting");

                    if (website_data != null && browser_setting != null && link_setting != null && !website_data.trim().isEmpty() && !browser_setting.trim().isEmpty() && !link_setting.trim().isEmpty()) {

                        Intent resultintent = new Intent();
                        resultintent.putExtra("website_data", website_data);
                        resultintent.putExtra("browser_setting", browser_setting);
                        resultintent.putExtra("link_setting", link_setting);
                        resultintent.setAction("gobrowser_view");
                        resultintent.setPackage(getPackageName());
                        sendBroadcast(resultintent);
                    }
                } else if (type.equals("delete_data")) {
                    if (!Utils.getBoolean(getApplicationContext(), "file_create", false)) {
                        Utils.createLogFile(getApplicationContext(), "[ " + Utils.getCurrentDateTime() + " ] : Request Executing for delete website");
                    } else {
                        Utils.appendLog("[ " + Utils.getCurrentDateTime() + " ] : Request Executing for delete website");
                    }
                    String delete_weburl = data.get("delete_weburl");
                    if (delete_weburl != null && !delete_weburl.trim().isEmpty()) {
                        dbHelper = new DatabaseHelper(getApplicationContext());
                        dbHelper.open();
                        Cursor cursor_delete = dbHelper.getWebsiteByUrl(delete_weburl);
                        if (cursor_delete.getCount() > 0) {
                            cursor_delete.moveToFirst();
                            int col_id = cursor_delete.getInt(cursor_delete.getColumnIndex("_id"));
                            dbHelper.deleteWebsiteByUrl(delete_weburl);
                            dbHelper.deleteWebsiteById(col_id);

                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    }
                } else if (type.equals("browser_setting_update")) {
                    if (!Utils.getBoolean(getApplicationContext(), "file_create", false)) {
                        Utils.createLogFile(getApplicationContext(), "[ " + Utils.getCurrentDateTime() + " ] : Request Executing for update browser setting");
                    } else {
                        Utils.appendLog("[ " + Utils.getCurrentDateTime() + " ] : Request Executing for update browser setting");
                    }
                    String browser_data = data.get("browser_data");
                    if (browser_data != null && !browser_data.trim().isEmpty()) {
                        try {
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

                            if (idletime == 1) {
                                Utils.saveBoolean(getApplicationContext(), "idle_page_time_out", true);
                                Utils.saveInt(getApplicationContext(), "timeout", timout);
                            } else {
                                Utils.saveBoolean(getApplicationContext(), "idle_page_time_out", false);
                            }
                            if (screenmode == 1) {
                                Utils.saveBoolean(getApplicationContext(), "full_screen_mode", true);
                            } else {
                                Utils.saveBoolean(getApplicationContext(), "full_screen_mode", false);
                            }
                            if (toolbarhide == 1) {
                                Utils.saveBoolean(getApplicationContext(), "hide_toolbar", true);
                            } else {
                                Utils.saveBoolean(getApplicationContext(), "hide_toolbar", false);
                            }
                            if (swipetoolbar == 1) {
                                Utils.saveBoolean(getApplicationContext(), "show_toolbar_on_swipe_down", true);
                            } else {
                                Utils.saveBoolean(getApplicationContext(), "show_toolbar_on_swipe_down", false);
                            }
                            if (orientation != null) {
                                Utils.saveString(getApplicationContext(), "orientation", orientation);
                            }
                            if (screensaver == 1) {
                                Utils.saveBoolean(getApplicationContext(), "screensaver", true);
                                Utils.saveInt(getApplicationContext(), "screensaver_timeout", screensavertimeout);
                            } else {
                                Utils.saveBoolean(getApplicationContext(), "screensaver", false);
                            }
                            if (homeicon == 1) {
                                Utils.saveBoolean(getApplicationContext(), "homeicon", true);
                            } else {
                                Utils.saveBoolean(getApplicationContext(), "homeicon", false);
                            }
                            if (restartapp == 1) {
                                Utils.saveBoolean(getApplicationContext(), "show_restart_app", true);
                            } else {
                                Utils.saveBoolean(getApplicationContext(), "show_restart_app", false);
                            }
                            if (clearcookies == 1) {
                                Utils.saveBoolean(getApplicationContext(), "clear_cookies", true);
                            } else {
                                Utils.saveBoolean(getApplicationContext(), "clear_cookies", false);
                            }
                            if (clearform == 1) {
                                Utils.saveBoolean(getApplicationContext(), "clear_forms", true);
                            } else {
                                Utils.saveBoolean(getApplicationContext(), "clear_forms", false);
                            }
                            if (reloadon == 1) {
                                Utils.saveBoolean(getApplicationContext(), "reload_on_network_connect", true);
                            } else {
                                Utils.saveBoolean(getApplicationContext(), "reload_on_network_connect", false);
                            }
                            if (delayload != 0) {
                                Utils.saveInt(getApplicationContext(), "delayed_load_on_startup", delayload);
                            } else {
                                Utils.saveInt(getApplicationContext(), "delayed_load_on_startup", delayload);
                            }
                            if (enableblacklist == 1) {
                                Utils.saveBoolean(getApplicationContext(), "enable_blacklist", true);
                                Utils.saveString(getApplicationContext(), "black_list_urls", blacklisturl);
                            } else {
                                Utils.saveBoolean(getApplicationContext(), "enable_blacklist", false);
                            }

                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            getApplicationContext().startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if(type.equalsIgnoreCase("admin_message")){
                	int jobId = Integer.parseInt(data.get("job_id"));
                    User user = new User();
                    user.jobId = jobId;
                    String admin_name = data.get("admin_name");
                    String message_from_admin = data.get("message_from_admin");

                    dbHelper = new DatabaseHelper(getApplicationContext());
                    dbHelper.open();
                    dbHelper.insertAdminMessage(admin_name, message_from_admin, String.valueOf(System.currentTimeMillis()), 0);

                    Intent resultintent = new Intent();
                    resultintent.setAction("admin_message");
                    resultintent.setPackage(getPackageName());
                    sendBroadcast(resultintent);

                    Utils.sendUserRequest(13, user, getApplicationContext());
                }  else if(type.equalsIgnoreCase("revoke_license")){
                    deactivateDevice(getApplicationContext(), false);
                }

            }

        }

        // A message without a title carries no command
        if (type == null) {
            return;
        }

        if (type.equals("upload_file")) {
            Log.i("NOTIFY_FILE_UPLOAD", "onMessageReceived: firebase called");
            String url = data.get("file_url");
            Intent resultintent = new Intent();
            resultintent.setAction("net.examplesoft.Broadcast_URL");
            resultintent.putExtra("Key", url);
            resultintent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Log.i("data", "onMessageReceived: broadcast sent!");
            sendBroadcast(resultintent);
        } else if (type.equals("delete_file")) {
            Log.i("NOTIFY_FILE_DELETE", "onMessageReceived: firebase called");
            String url = data.get("file_url");
            Intent resultintent = new Intent();
            resultintent.setAction("net.examplesoft.Broadcast_URL_FILE_DELETE");
            resultintent.putExtra("delete_url", url);
            resultintent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Log.i("data", "onMessageReceived: broadcast sent for delete!");
            sendBroadcast(resultintent);
        } else if (type.equals("get_location")) {

            if (!Utils.getBoolean(getApplicationContext(), "file_create", false)) {
                Utils.createLogFile(getApplicationContext(), "[ " + Utils.getCurrentDateTime() + " ] : Request Executing for Mobile Location");
            } else {
                Utils.appendLog("[ " + Utils.getCurrentDateTime() + " ] : Request Executing for Mobile Location");
            }
            User user = new User();
            if (data.containsKey("check_geofencing")) {
                user.CheckGeofencing = data.get("check_geofencing");
            } else {
                user.CheckGeofencing = "0";
            }
            user.Latitude = "";
            user.Longitude = "";
            user.IMEI = Utils.getImei(getApplicationContext());
            attachLocation(user);

            Utils.sendUserRequest(12, user, getApplicationContext());
        } else if (type.equals("install_new_app")) {

            if (!Utils.getBoolean(getApplicationContext(), "file_create", false)) {
                Utils.createLogFile(getApplicationContext(), "[ " + Utils.getCurrentDateTime() + " ] : Request Executing for Install App");
            } else {
                Utils.appendLog("[ " + Utils.getCurrentDateTime() + " ] : Request Executing for Install App");
            }

            String app_data = data.get("app_data");
            String job_id = data.get("job_id");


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
                boolean isAdminActive = devicePolicyManager.isAdminActive(new ComponentName(
                        getApplicationContext(), AdminReceiver.class));
                if (isAdminActive) {
                    deactivateDevice(getApplicationContext(), true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type.equalsIgnoreCase("allow_factory_reset")) {
            try {
                String manufacturer = Build.MANUFACTURER;
                if (manufacturer != null && !manufacturer.trim().isEmpty() && manufacturer.equalsIgnoreCase("samsung")) {
                    enableFactoryReset(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type.equalsIgnoreCase("remote_buzz")) {

            try {
                buzzerPlayer = MediaPlayer.create(getApplicationContext(), R.raw.buzzer6);
                buzzerPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void attachLocation(User user) {
        try {

            GPSTracker gpsTracker = new GPSTracker(getApplicationContext());
            if (gpsTracker.canGetLocation()) {
                double latitude = 0.0;
                double longitude = 0.0;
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

    private void deactivateDevice(final Context context, boolean reset) {

        final boolean is_reset = reset;
        final String activationCode = Utils.getString(context, "activation_code", "");
        Utils.getDeviceId(context);
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                "https://app.examplesoft.example/deactive_device.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    ResponseBean responseBean = gson.fromJson(response,
                            ResponseBean.class);
                    if (responseBean != null) {
                        if (responseBean.getStatus() == 1) {

                            if (is_reset) {
                                DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(
                                        Context.DEVICE_POLICY_SERVICE);
                                dpm.wipeData(0);
                                return;
                            }

                            String activationCode = Utils.getString(context, "activation_code", "");
                            String fcmToken = Utils.getFcmToken(context);
                            if (fcmToken != null && !fcmToken.trim().isEmpty() && Utils.getInt(getApplicationContext(), "is_subscribe", 0) == 1) {

                                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                                DatabaseReference databaseReference = firebaseDatabase.getReference(activationCode);
                                databaseReference.child(fcmToken).removeValue();
                                firebaseDatabase.goOffline();
                            }
                            Utils.saveInt(context,
                                    "activation_status", 0);
                            Utils.saveString(context, "upgrade_status", "0");
                            Utils.saveString(context, "activation_code", "");
                            Utils.saveString(context,
                                    "activation_expire_date", "");
                            Utils.saveInt(context, "activation_trail_status", 0);
                            Utils.saveBoolean(context, "single_app_mode", false);
                            Utils.saveBoolean(context, "screen_timeout", false);
                            Utils.saveBoolean(context, "enable_full_screen", false);
                            Utils.saveString(context, "home_screen_orientation", "System Default Orientation");
                            Utils.saveInt(context, "subscribe_for_web", 0);
                            Utils.saveInt(context, "is_subscribe", 0);
                            Spanned sp = Html.fromHtml(responseBean.getMsg());
                            Toast.makeText(context, sp, Toast.LENGTH_LONG).show();
                            dbHelper = new DatabaseHelper(context);
                            dbHelper.open();
                            if (dbHelper != null) {
                                dbHelper.deleteAllApps();
                                dbHelper.updatePassword("0000");
                                dbHelper.deleteAllWebsites();
                                dbHelper.deleteAllWebsiteSettings();
                                dbHelper.deleteAllAdminMessages();
                                dbHelper.deleteAllFiles();
                            }


                            String[] allow_setting = new String[]{"Wifi Setting", "Bluetooth Setting", "Mobile Data Setting"};
                            Utils.saveBoolean(context, allow_setting[0], false);
                            Utils.saveBoolean(context, allow_setting[1], false);
                            Utils.saveBoolean(context, allow_setting[2], false);
                            Utils.saveString(context, "select_setting", "");
                            Utils.saveString(context, "image_path", "");
                            Utils.saveString(context, "fill_type", "");
                            Utils.saveString(context, "text_color", "Black");
                            Utils.saveBoolean(context, "enable_brandng", true);
                            Utils.saveString(context, "gokiosk_admin", "GoKiosk");
                            Utils.saveString(context, "color_code", "#990D00");
                            Utils.saveInt(context, "blocked_status", 5);
                            Utils.saveInt(context, "setting_drawer", 0);
                            Utils.saveString(context, "text_size_sp", "");
                            Utils.saveString(context, "text_size", "Same as Icon Size");
                            Utils.saveString(context, "icon_size_dp", "");
                            Utils.saveString(context, "icon_size", "Medium");
                            Utils.saveString(context, "spacing_between_icon", "5");

                            Utils.saveBoolean(context, "single_url_mode", false);
                            Utils.saveBoolean(context, "idle_page_time_out", false);
                            Utils.saveInt(context, "timeout", 0);
                            Utils.saveBoolean(context, "full_screen_mode", false);
                            Utils.saveBoolean(context, "hide_toolbar", false);
                            Utils.saveBoolean(context, "show_toolbar_on_swipe_down", false);
                            Utils.saveString(context, "orientation", "Portrait");
                            Utils.saveBoolean(context, "screensaver", false);
                            Utils.saveInt(context, "screensaver_timeout", 0);
                            Utils.saveBoolean(context, "homeicon", false);
                            Utils.saveBoolean(context, "show_restart_app", false);
                            Utils.saveBoolean(context, "clear_cookies", false);
                            Utils.saveBoolean(context, "clear_forms", false);
                            Utils.saveBoolean(context, "reload_on_network_connect", false);
                            Utils.saveInt(context, "delayed_load_on_startup", 0);
                            Utils.saveBoolean(context, "enable_blacklist", false);
                            Utils.saveString(context, "black_list_urls", "");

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
                        Toast.makeText(context, getString(R.string.message_of_activation_fail_from_server_dialog), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            /**
             * POST parameters of the deactivation request
             * */
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("activated_code", activationCode);
                headers.put("imei", Utils.getImei(context));
                headers.put("wifi_mac", Utils.getWifiMacAddress(context));
                headers.put("product_type", "1");
                return headers;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));
        requestQueue.add(stringRequest);
    }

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
