/*
 * Checks the device's activation with a server every two hours and stores the answer in app
 * settings. A Timer fires CheckTask on its own thread, and CheckTask posts the work to the
 * service's handler. If the exit preference is unset, DeviceChecker fetches an FCM token when the
 * device details carry an empty one, then checkActivation POSTs the device details with Volley. On
 * status 1 or 2 the response's expiry, trial and subscription values are saved. Then, by the
 * expiry, the service either stops itself and broadcasts "expiry_process" or marks the upgrade
 * status as dropped.
 */
package net.elrenor.enterprisedevicekiosklockdown.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class CheckExpireService extends Service {
    String TAG = "ExpireService";
    /**
     * Created with the service, so posted runnables run on the thread that built the service
     * rather than on the Timer thread.
     */
    private final Handler handler = new Handler();
    private Timer timer = null;

    public CheckExpireService() {
    }

    /**
     * The activation code is read once here, sent in the request body, and written back unchanged
     * on success.
     */
    private void checkActivation(final DeviceDetails deviceDetails, final Context context) {
        final String activationCode = KioskUtil.getAppSettingString(context, "activation_code", "");

        String url = AppConstants.serverUrl("https://app.kioskvendor.example/realtime_activated_device.php");

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Malformed JSON or a non-numeric expiry lands in the outer catch. Settings
                // already written before the failure stay written, and the later steps are
                // skipped.
                try {
                    Gson gson = new Gson();
                    ResponseBean responseBean = new ResponseBean();
                    responseBean = gson.fromJson(response, ResponseBean.class);
                    if (responseBean != null) {

                        Log.i(TAG, responseBean.getStatus() + "Status");

                        switch (responseBean.getStatus()) {
                            case 1:
                            case 2:

                                Log.i(TAG, "Successfully insrted");
                                // Status 1 and 2 are handled the same way: the device is marked
                                // activated and upgraded, and the server's expiry, trial and
                                // subscription flags overwrite the stored ones.
                                KioskUtil.putAppSettingInt(getApplicationContext(), "activation_status", 1);
                                KioskUtil.putAppSettingString(getApplicationContext(), "upgrade_status", "1");
                                KioskUtil.putAppSettingString(getApplicationContext(), "activation_code", activationCode);
                                KioskUtil.putAppSettingString(getApplicationContext(), "activation_expire_date", responseBean.getExpDate());//expiry from server
                                KioskUtil.putAppSettingInt(getApplicationContext(), "activation_trail_status", responseBean.getIsTrial());
                                KioskUtil.putAppSettingInt(getApplicationContext(),"subscribe_for_web",responseBean.getIsSubscribeForWeb());
                                KioskUtil.putAppSettingInt(getApplicationContext(),"is_subscribe",responseBean.getIs_subscribe());
                                // The realtime node is taken from the response only while none is
                                // stored, so a non-blank stored node is never replaced by later
                                // responses.
                                String realtime_db_node = KioskPolicy.getInstance(getApplicationContext()).getRealtimeDbNode();
                                if (realtime_db_node == null || realtime_db_node.trim().isEmpty()) {
                                    KioskPolicy.getInstance(getApplicationContext()).setRealtimeDbNode(responseBean.getRealtime_db_node());
                                }

                                String exp = responseBean.getExpDate();
                                // This single timestamp serves both the stop check below and the
                                // upgrade check, so the two comparisons agree on the same instant.
                                long timestamp = System.currentTimeMillis();

                                String strExpir = exp;
                                if (strExpir != null) {
                                    if (!strExpir.trim().isEmpty()) {
                                        // The expiry is compared as epoch milliseconds. With exp
                                        // 5000 and timestamp 4000 the service stops and
                                        // broadcasts. With exp 3000 nothing happens here, and the
                                        // check below resets upgrade_status. With exp exactly 4000
                                        // neither branch fires, so the timer keeps running and
                                        // upgrade_status stays "1".
                                        if (Long.valueOf(strExpir) > timestamp) {

                                            Intent intent1 = new Intent(getBaseContext(), CheckExpireService.class);
                                            // Stopping runs onDestroy, which cancels the timer so
                                            // no further checks are scheduled; the rest of this
                                            // callback still runs.
                                            stopService(intent1);
                                            Intent exipredIntent = new Intent();
                                            exipredIntent.setAction("expiry_process");
                                            sendBroadcast(exipredIntent);
                                        }
                                    } else {
                                        // An empty expiry takes the same stop-and-broadcast path
                                        // as a future one.
                                        Intent intent1 = new Intent(getBaseContext(), CheckExpireService.class);
                                        stopService(intent1);
                                        Intent exipredIntent = new Intent();
                                        exipredIntent.setAction("expiry_process");
                                        sendBroadcast(exipredIntent);

                                    }
                                } else {
                                    Intent intent1 = new Intent(getBaseContext(), CheckExpireService.class);
                                    stopService(intent1);
                                    Intent exipredIntent = new Intent();
                                    exipredIntent.setAction("expiry_process");
                                    sendBroadcast(exipredIntent);
                                }
                                try {

                                    Log.e(TAG, "In checking");
                                    // Reads back the expiry saved a few lines above, so it
                                    // normally matches exp. A non-numeric value is caught just
                                    // below and leaves upgrade_status at "1".
                                    String strExpiredDate = KioskUtil.getAppSettingString(getApplicationContext(), "activation_expire_date", "");
                                    if (strExpiredDate != null) {
                                        if (!strExpiredDate.trim().isEmpty()) {
                                            long expirdtDate = Long.valueOf(strExpiredDate);

                                            // an expired activation drops the upgrade status
                                            if (expirdtDate < timestamp) {
                                                KioskUtil.putAppSettingString(getApplicationContext(), "upgrade_status", "0");
                                            }
                                        }
                                    }

                                } catch (NumberFormatException numberFormatException) {
                                    numberFormatException.printStackTrace();
                                }
                                break;

                            // Any other status stores nothing; the next timer tick tries again.
                            default:
                                Log.i(TAG, "Successfully Not inserted");
                                break;
                        }
                    } else {
                        Log.e(TAG, "Server response null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; nothing in settings changes and the
                // timer keeps its schedule.
                String errorMessage;
                errorMessage = getResources().getString(R.string.toast_could_not_connect);
                Log.i("onErrorResponse: ", errorMessage);
            }
        }) {
            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> pr = new HashMap<String, String>();
                pr.put("activated_code", activationCode);
                pr.put("os", deviceDetails.getMobileOsVersion());
                pr.put("device_model", deviceDetails.getMobileModel());
                pr.put("imei", deviceDetails.getImeiId());
                pr.put("wifi_mac", deviceDetails.getMacId());
                pr.put("ipaddress", deviceDetails.getIp());
                pr.put("extra_info", deviceDetails.getEmailId());
                pr.put("device_token", deviceDetails.getDeviceToken());
                pr.put("version_code", deviceDetails.getAppVersionCode());
                pr.put("version_name", deviceDetails.getAppVersionName());
                pr.put("product_type", "1");
                return pr;
            }
        };

        // A new request queue is built for each check and gets this one request.
        RequestQueue rq = Volley.newRequestQueue(context);
        // Zero retries, so a failed request is not resent; the next attempt comes from the
        // two-hour timer.
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(sr);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (timer != null) {
            timer.cancel();
        } else {
            timer = new Timer();
        }
        // check every two hours
        timer.scheduleAtFixedRate(new CheckTask(), 0, 7200000L);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Cancelling stops future CheckTasks, but a runnable already posted to the handler still
        // runs.
        if (timer != null) {
            timer.cancel();
        }
    }

    class CheckTask extends TimerTask {
        @Override
        public void run() {
            // Posting moves the settings reads and the Volley call off the Timer thread and onto
            // the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // While the exit preference is true each tick is skipped, but the timer itself
                    // keeps firing.
                    boolean exit = getSharedPreferences("app_setting", MODE_PRIVATE).getBoolean(getString(R.string.pref_keyvalue_exit), false);
                    if (!exit) {
                        new DeviceChecker().checkDevice(getApplicationContext());
                    }
                }
            });
        }
    }

    private class DeviceChecker {

        String token;

        /**
         * The token is only fetched when the stored one is empty. A getDeviceToken of null, or any
         * other failure, is caught below and skips this tick's request.
         */
        public void checkDevice(Context context) {
            try {
                DeviceDetails deviceDetails = KioskUtil.getDeviceDetails(getApplicationContext());

                String sActivCode = KioskUtil.getAppSettingString(getApplicationContext(), "activation_code", "");
                if (deviceDetails.getDeviceToken().isEmpty()) {
                    token = KioskUtil.fetchFcmToken();
                    // An empty fetch result is saved as "" and the details keep their empty token.
                    // A real token is saved and also set on the details, so this request already
                    // carries it.
                    if (TextUtils.isEmpty(token)){
                        token = "";
                        KioskUtil.putAppSettingString(context,"device_token",token);
                    } else {
                        KioskUtil.putAppSettingString(context,"device_token",token);
                        deviceDetails.setDeviceToken(token);
                    }

                }
                checkActivation(deviceDetails, context);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
