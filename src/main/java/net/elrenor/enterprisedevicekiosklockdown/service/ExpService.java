/*
 * Runs a license-expiry check every 12 hours and, for a paid license some time past its expiry,
 * re-sends the device's activation details to a server so the stored expiry can be refreshed.
 * onCreate schedules ExpiryCheckTask on a Timer; each run hops to the main thread through handler
 * and reads the expiry kept in app settings. Depending on trial status and a counter of runs since
 * expiry, it broadcasts a near-expiry or expired action, or calls DeviceRegistrar. DeviceRegistrar
 * fills in a missing device token and calls sendActivationRequest, whose response handler rewrites
 * the activation settings and then stops CheckExpireService or sends trial_expire. onDestroy
 * cancels the timer.
 */
package net.elrenor.enterprisedevicekiosklockdown.service;

import android.app.ActivityManager;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class ExpService extends Service {

    String logTag = "ExpService";
    /**
     * Created on the thread that constructs the service, which for an Android service is its main
     * thread, so work posted from the Timer's background thread runs there.
     */
    private final Handler handler = new Handler();

    /**
     * Owned by onCreate and onDestroy; null until the first onCreate.
     */
    private Timer timer = null;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new service instance has a null timer, so this branch creates the Timer used by the
        // schedule call below.
        if (timer != null) {
            timer.cancel();
        } else {
            timer = new Timer();
        }
        // 12 h × 60 min × 60 s × 1000 ms = 43,200,000 ms, so the check runs twice a day.
        long periodMillis = (12 * 60 * 60 * 1000);
        // An initial delay of 0 runs the first check immediately on creation, and fixed-rate
        // scheduling keeps later runs aligned to that start.
        timer.scheduleAtFixedRate(new ExpiryCheckTask(), 0, periodMillis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Posts the stored activation code and the device details as form parameters, and on a success
     * status writes the returned license data back into app settings. In this service it is
     * reached only through DeviceRegistrar.register.
     */
    private void sendActivationRequest(final DeviceDetails deviceDetails, Context context) {
        // Read once and captured by both getParams and the response handler, so the code sent and
        // the code stored back on success are the same value; it is empty when none is stored.
        final String secretCode = KioskUtil.getAppSettingString(context, "activation_code", "");

        Request<String> requestQueue = new StringRequest(Request.Method.POST, AppConstants.serverUrl("https://app.vendor.example/realtime_activated_device.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        try {
                            Gson myGson = new Gson();
                            ResponseBean responseBean = new ResponseBean();
                            // A malformed body makes Gson throw, and the catch below only prints
                            // the trace, so no settings change.
                            responseBean = myGson.fromJson(str, ResponseBean.class);

                            if (responseBean != null) {
                                // Status 1 and 2 both count as an active license; any other status
                                // only logs.
                                if (responseBean.getStatus() == 1 || responseBean.getStatus() == 2) {
                                    // activation_status and upgrade_status are set to 1 whichever
                                    // of the two success statuses came back.
                                    KioskUtil.putAppSettingInt(getApplicationContext(), "activation_status", 1);
                                    KioskUtil.putAppSettingString(getApplicationContext(), "upgrade_status", "1");
                                    KioskUtil.putAppSettingString(getApplicationContext(), "activation_code", secretCode);
                                    KioskUtil.putAppSettingString(getApplicationContext(), "activation_expire_date", responseBean.getExpDate());
                                    KioskUtil.putAppSettingInt(getApplicationContext(), "activation_trail_status", responseBean.getIsTrial());
                                    KioskUtil.putAppSettingInt(getApplicationContext(), "subscribe_for_web", responseBean.getIsSubscribeForWeb());
                                    KioskUtil.putAppSettingInt(getApplicationContext(), "is_subscribe", responseBean.getIs_subscribe());

                                    String realtimeNodePolicy = KioskPolicy.getInstance(getApplicationContext()).getRealtimeDbNode();
                                    // The server's realtime node is applied only when none is
                                    // stored yet, so an existing node is never overwritten by a
                                    // later activation.
                                    if (realtimeNodePolicy == null || realtimeNodePolicy.trim().isEmpty())
                                        KioskPolicy.getInstance(getApplicationContext()).setRealtimeDbNode(responseBean.getRealtime_db_node());


                                    String expireDate = responseBean.getExpDate();
                                    long currentMill = System.currentTimeMillis();
                                    if (expireDate != null) {
                                        if (!expireDate.trim().isEmpty()) {
                                            // The expiry is an epoch-millisecond string; a
                                            // non-numeric one throws into the outer catch after
                                            // the settings above are already written.
                                            long expMill = Long.valueOf(expireDate);
                                            if (expMill > currentMill) {
                                                // Expiry still in the future: a running
                                                // CheckExpireService is stopped and expiry_process
                                                // is broadcast, while a service that is not running
                                                // means nothing more happens.
                                                if (!isServiceRunning(CheckExpireService.class)) {
                                                    return;
                                                }
                                                Intent localIntent = new Intent(getBaseContext(), CheckExpireService.class);
                                                stopService(localIntent);
                                                Intent intent = new Intent();
                                                intent.setAction("expiry_process");
                                                sendBroadcast(intent);
                                            } else {
                                                // The server returned an expiry at or before now, so
                                                // the expired broadcast goes out even though the
                                                // status was a success.
                                                Intent intent = new Intent();
                                                intent.setAction("trial_expire");
                                                sendBroadcast(intent);
                                            }
                                        } else {
                                            // A blank expiry is handled like a future one.
                                            if (!isServiceRunning(CheckExpireService.class)) {
                                                return;
                                            }
                                            Intent localIntent = new Intent(getBaseContext(), CheckExpireService.class);
                                            stopService(localIntent);
                                            Intent intent = new Intent();
                                            intent.setAction("expiry_process");
                                            sendBroadcast(intent);
                                        }
                                    } else {
                                        // A missing expiry is handled like a future one as well.
                                        if (!isServiceRunning(CheckExpireService.class)) {
                                            return;
                                        }
                                        Intent localIntent = new Intent(getBaseContext(), CheckExpireService.class);
                                        stopService(localIntent);
                                        Intent intent = new Intent();
                                        intent.setAction("expiry_process");
                                        sendBroadcast(intent);
                                    }


                                } else {
                                    Log.i(logTag, "Successfully Not inserted");
                                }
                            } else {
                                Log.e(logTag, "Server response null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only log and the stored expiry stays as it was, so ExpiryCheckTask's
                // counter cycle reaches re-registration again on a later run.
                Log.i("onErrorResponse:Ex: ", getResources().getString(R.string.toast_could_not_connect));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as the form body of the POST; extra_info carries the device's email value
                // and product_type is fixed at "1".
                Map<String, String> params = new HashMap<String, String>();
                params.put("activated_code", secretCode);
                params.put("os", deviceDetails.getMobileOsVersion());
                params.put("device_model", deviceDetails.getMobileModel());
                params.put("imei", deviceDetails.getImeiId());
                params.put("wifi_mac", deviceDetails.getMacId());
                params.put("ipaddress", deviceDetails.getIp());
                params.put("extra_info", deviceDetails.getEmailId());
                params.put("device_token", deviceDetails.getDeviceToken());
                params.put("version_code", deviceDetails.getAppVersionCode());
                params.put("version_name", deviceDetails.getAppVersionName());
                params.put("product_type", "1");
                return params;
            }
        };

        // A new request queue is created on each call, using the caller's context.
        RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        // Timeout 0 ms, zero retries and backoff multiplier 1, so a failed attempt goes straight
        // to the error listener.
        requestQueue.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));
        mRequestQueue.add(requestQueue);
    }

    /**
     * Matches on the fully qualified class name against every running service the ActivityManager
     * reports; on recent Android versions getRunningServices reports only the calling app's own
     * services.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes sure the device details carry a token, when one can be fetched, before handing them to
     * sendActivationRequest.
     */
    private class DeviceRegistrar {
        /**
         * Holds the last fetched token, or an empty string when fetching yielded nothing.
         */
        String fetchToken;

        public void register(Context context) {
            try {
                DeviceDetails deviceDetails = KioskUtil.getDeviceDetails(getApplicationContext());
                String secretCode = KioskUtil.getAppSettingString(getApplicationContext(), "activation_code", "");
                // A fetch happens only when the stored details carry an empty token; a non-empty
                // token is sent as it is.
                if (deviceDetails.getDeviceToken().isEmpty()) {
                    fetchToken = KioskUtil.fetchFcmToken();
                    if (TextUtils.isEmpty(fetchToken)) {
                        fetchToken = "";
                        // An empty fetch result is still written so the setting exists;
                        // deviceDetails keeps its empty token and the request goes out anyway.
                        KioskUtil.putAppSettingString(context, "device_token", "");
                    } else {
                        KioskUtil.putAppSettingString(context, "device_token", fetchToken);
                        deviceDetails.setDeviceToken(fetchToken);
                    }
                }

                // Reached from the handler post on the main thread; Volley performs the network
                // call itself off that thread.
                sendActivationRequest(deviceDetails, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the Timer thread and posts all of its work to handler, so settings reads and
     * broadcasts happen on the service's main thread.
     */
    class ExpiryCheckTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                public void run() {

                    try {
                        // Written as epoch milliseconds by sendActivationRequest; when it is empty
                        // there is nothing to check and the run ends.
                        String expireDate = KioskUtil.getAppSettingString(getApplicationContext(), "activation_expire_date", "");
                        if (expireDate != null && !expireDate.trim().isEmpty()) {
                            long expireMill = Long.valueOf(expireDate);
                            long currentTime = System.currentTimeMillis();
                            // Within the last 24 hours before expiry
                            if (currentTime >= (expireMill - 86400000L) && currentTime <= expireMill) {
                                Intent intent1;

                                // Example: for an expiry of 1,000,000,000 ms, any time from
                                // 913,600,000 to 1,000,000,000 inclusive falls in this 86,400,000
                                // ms window, which 12-hour runs hit about twice.
                                int isTrialMode = KioskUtil.getAppSettingInt(getApplicationContext(), "activation_trail_status", 0);
                                // Only non-trial licenses get the day-before warning; trials get
                                // nothing inside this window.
                                if (isTrialMode == 0) {
                                    // The warning is skipped only when both single_app_mode and
                                    // single_url_mode are on.
                                    if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "single_app_mode", false) || !KioskUtil.getAppSettingBoolean(getApplicationContext(), "single_url_mode", false)) {

                                        intent1 = new Intent();
                                        intent1.putExtra("expiry_day", "day_before");
                                        intent1.setAction("trial_nearto_expire");
                                        sendBroadcast(intent1);
                                    }

                                }

                            } else if (currentTime < expireMill)
                                return; // Do nothing

                            else if (currentTime >= expireMill) {
                                Intent intent1;

                                int isTrialMode = KioskUtil.getAppSettingInt(getApplicationContext(), "activation_trail_status", 0);
                                // A trial past its expiry is declared expired on every run.
                                if (isTrialMode == 1) {  // Trial Mode
                                    intent1 = new Intent();
                                    intent1.setAction("trial_expire");
                                    sendBroadcast(intent1);

                                } else {   // Buy Mode
                                    // Counts runs past expiry; the old value is read before the
                                    // increment, and the branches below test that old value.
                                    int counter = KioskPolicy.getInstance(getApplicationContext()).getExpiryCounter();
                                    KioskPolicy.getInstance(getApplicationContext()).setExpiryCounter(counter + 1);


                                    // Trace with 12-hour runs: the first run past expiry sees 0,
                                    // sets the flag and sends the expiry-day warning; runs seeing
                                    // 1 and 2 do nothing; the run seeing 3, about 36 h after the
                                    // first, clears the flag, resets the counter and moves on to
                                    // registration.
                                    if (counter == 0) {
                                        // Day of expire
                                        KioskPolicy.getInstance(getApplicationContext()).setExpiryFlag(true);
                                        intent1 = new Intent();
                                        intent1.putExtra("expiry_day", "expire_day");
                                        intent1.setAction("trial_nearto_expire");
                                        sendBroadcast(intent1);

                                    } else if (counter <= 2) {
                                        return;  // Do nothing
                                    } else {
                                        KioskPolicy.getInstance(getApplicationContext()).setExpiryFlag(false);
                                        // The reset overwrites the 4 stored above, so if
                                        // registration does not move the expiry forward the next
                                        // run starts the cycle again with the expiry-day warning.
                                        KioskPolicy.getInstance(getApplicationContext()).setExpiryCounter(0);
                                        // Registration happens only when shouldRegisterDevice
                                        // returns true; otherwise the license is declared expired
                                        // at once.
                                        boolean isConnected = KioskUtil.shouldRegisterDevice(getApplicationContext());
                                        if (isConnected) {
                                            new DeviceRegistrar().register(getApplicationContext());
                                        } else {
                                            intent1 = new Intent();
                                            intent1.setAction("trial_expire");
                                            sendBroadcast(intent1);
                                        }
                                    }


                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        // Only a non-numeric stored expiry is caught here, and the run then ends
                        // without any broadcast.
                        e.printStackTrace();
                    }


                }
            });
        }
    }
}
