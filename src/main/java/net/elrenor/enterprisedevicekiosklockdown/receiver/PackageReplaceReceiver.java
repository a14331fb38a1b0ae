/*
 * Re-runs device activation against the server after this app has been updated in place. onReceive
 * handles the package-replaced broadcast. When an activation code is stored, it starts
 * ActivationStarter if the network is up, or records a pending flag if it is not.
 * ActivationStarter fills in a push token when the stored device details lack one, then hands off
 * to activateDevice. activateDevice POSTs the device details with Volley and, from the parsed
 * status, rewrites the stored activation, subscription and expiry settings. It may also start
 * ExpService or trigger HomeActivity's uploads.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.service.ExpService;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class PackageReplaceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are ignored. The only action handled is
        // ACTION_MY_PACKAGE_REPLACED, which the system sends to this app alone after its own
        // package is updated.
        if (action == null) return;
        if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            Log.i("PackageReplaceReceiver", "onReceive: " + intent.getDataString());

            String activeCodePrefs = KioskUtil.getAppSettingString(context, "activation_code", "");
            // Nothing happens unless a device was activated before. Only the exact empty string is
            // rejected, so a whitespace-only code still proceeds.
            if (!activeCodePrefs.equals("")) {
                if (KioskUtil.isNetworkAvailable(context)) {
                    Log.i("PackageReplaceReceiver", "onReceive3: ");
                    ActivationStarter work = new ActivationStarter();
                    work.start(context);
                } else {
                    // When offline, the reactivation is not retried here; only this flag is stored
                    // for other code to act on.
                    KioskUtil.putAppSettingBoolean(context, "support_plan_expire_pending", true);
                }
            }
        }
    }

    /**
     * Holds the push token between the lookup and the call to activateDevice. The token field is
     * only set when the stored device details have no token.
     */
    private class ActivationStarter {
        String token;

        public void start(final Context context) {
            try {
                DeviceDetails deviceDetails = KioskUtil.getDeviceDetails(context);
                final String activation_code = KioskUtil.getAppSettingString(context, "activation_code", "");
                // When fetchFcmToken returns null or empty, an empty device_token is stored and
                // the details keep their empty token. The request still goes out, with an empty
                // device_token field.
                if (deviceDetails.getDeviceToken().isEmpty()) {
                    token = KioskUtil.fetchFcmToken();
                    if (TextUtils.isEmpty(token)) {
                        token = "";
                        KioskUtil.putAppSettingString(context, "device_token", "");
                    } else {
                        KioskUtil.putAppSettingString(context, "device_token", token);
                        deviceDetails.setDeviceToken(token);
                    }
                }
                activateDevice(deviceDetails, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sends one activation request and returns at once. The outcome is only seen later in the
     * listener callbacks, which update stored settings.
     */
    private void activateDevice(final DeviceDetails deviceDetails, final Context context) {
        final String activation_code = KioskUtil.getAppSettingString(context, "activation_code", "");
        // Method 1 is Volley's POST, so the map from getParams below becomes the form-encoded
        // body.
        Request<String> sr = new com.android.volley.toolbox.StringRequest(
                1, AppConstants.serverUrl("https://app.vendor.example/realtime_activated_device.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // Gson returns null for an empty body, which lands in the else branch and
                    // clears activation_status. Malformed JSON throws and is only printed.
                    ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);

                    if (responseBean != null) {
                        int res = responseBean.getStatus();
                        // Statuses 1 and 2 are both treated as an active activation. Status 4 only
                        // raises the plan-expired flag, and any other status changes nothing.
                        if (res == 1||res == 2) {
                            KioskUtil.putAppSettingInt(context, "activation_status", 1);
                            KioskUtil.putAppSettingString(context, "upgrade_status", "1");
                            KioskUtil.putAppSettingString(context, "activation_code", activation_code);
                            KioskUtil.putAppSettingString(context, "activation_expire_date", responseBean.getExpDate());

                            KioskUtil.putAppSettingInt(context, "activation_trail_status", responseBean.getIsTrial());
                            KioskUtil.putAppSettingInt(context, "subscribe_for_web", responseBean.getIsSubscribeForWeb());

                            KioskUtil.putAppSettingInt(context, "is_subscribe", responseBean.getIs_subscribe());
                            String rlTimeNde = KioskPolicy.getInstance(context).getRealtimeDbNode();
                            // An existing realtime database node is kept. The server's node is
                            // stored only when none is set or the stored one is blank.
                            if (rlTimeNde == null || rlTimeNde.trim().isEmpty()) {
                                KioskPolicy.getInstance(context).setRealtimeDbNode(responseBean.getRealtime_db_node());
                            }

                            String activatedTime;
                            try {
                                // The expiry just stored is read back and parsed as epoch
                                // milliseconds. For example, a stored value of 1000 is earlier
                                // than now, so upgrade_status drops to 0, while a future value
                                // starts ExpService instead. A non-numeric value throws and
                                // neither happens.
                                activatedTime = KioskUtil.getAppSettingString(context, "activation_expire_date", "");
                                if (activatedTime != null && !activatedTime.trim().isEmpty()) {
                                    long expDateLong = Long.valueOf(activatedTime);
                                    long todayDate = System.currentTimeMillis();
                                    if (expDateLong < todayDate) {
                                        KioskUtil.putAppSettingString(context, "upgrade_status", "0");
                                    } else {
                                        Intent intent = new Intent(context, ExpService.class);
                                        context.startService(intent);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The HomeActivity follow-ups (password dialog, app list broadcast and
                            // device detail broadcast) run only when the server marked the device
                            // as subscribed.
                            int railTimeSet = KioskUtil.getAppSettingInt(context, "is_subscribe", 0);
                            if (railTimeSet == 1) {
                                HomeActivity.passwordDialog(context, activation_code);
                                HomeActivity.sendAllAppsBroadcast(context);
                                HomeActivity.sendDeviceDetails(context);
                            }

                        } else if (res == 4) {
                            KioskUtil.putAppSettingBoolean(context, "suport_plan_expire", true);
                        }

                    } else {
                        KioskUtil.putAppSettingInt(context, "activation_status", 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only show a toast. No setting is changed, and with the
                // retry policy below the request is not repeated.
                Toast.makeText(context, R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Each call builds the form body from the captured details and activation code;
                // product_type is always sent as 1.
                Map<String, String> params = new HashMap<>();
                params.put("activated_code", activation_code);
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
        com.android.volley.RequestQueue requestQueue = KioskUtil.getRequestQueue(context);
        // Zero retries and a backoff multiplier of 1, so a failed attempt goes straight to the
        // error listener.
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(0, 0, 1f);
        sr.setRetryPolicy(policy);
        requestQueue.add(sr);
    }
}
