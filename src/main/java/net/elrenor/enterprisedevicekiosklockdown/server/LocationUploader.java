/*
 * Sends the device's coordinates to the server in one POST form request. The caller builds a User
 * carrying IMEI, latitude, longitude and a geofencing flag, then calls start, which logs the
 * attempt and queues the request on the shared Volley queue. On a reply, HttpResponseParser parses
 * the body using requestId, and a status of "100" logs a success line. Whether logs go through
 * writeLog or writeFileLog depends on the stored "file_create" setting.
 */
package net.elrenor.enterprisedevicekiosklockdown.server;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AuthentAllHttpAccess;
import net.elrenor.enterprisedevicekiosklockdown.pojo.User;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.enterprisedevicekiosklockdown.util.HttpResponseParser;

public class LocationUploader {

    Context ctx;
    User user;
    /**
     * Passed to HttpResponseParser.parse together with the reply body.
     */
    int requestId;

    public LocationUploader(int requestId, User user, Context ctx) {
        this.requestId = requestId;
        this.user = user;
        this.ctx = ctx;
    }

    /**
     * Copies the User's fields into finals at call time, so getParams, which Volley runs later
     * when building the body, sends these values even if the User's fields are reassigned
     * afterwards.
     */
    private void sendLocation(final User user) {

        final String imeiNumber = user.IMEI;
        final String latitude = user.Latitude;
        final String logingitude = user.Longitude;
        final String checkgeofencing = user.CheckGeofencing;
        final String activationCode = KioskUtil.getAppSettingString(ctx, "activation_code", "");
        Request<String> stringRequest =
                new StringRequest(
                        Request.Method.POST,
                        AppConstants.serverUrl("https://kiosk-server.example/activated-device/getalllocation"),
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String s) {
                                // The activation code is read again here instead of reusing the
                                // one sent, so parsing uses whatever is stored when the reply
                                // arrives.
                                String activationCodeNew = KioskUtil.getAppSettingString(ctx, "activation_code", "");
                                HttpResponseParser httpAccess = new HttpResponseParser(activationCodeNew, ctx);
                                AuthentAllHttpAccess allHttpAccess = (AuthentAllHttpAccess) httpAccess.parse(requestId, s);

                                // A null parse result or a null status throws inside this try and
                                // is logged with the could-not-connect message instead of escaping
                                // the callback.
                                try {

                                    if (allHttpAccess.getStatus().toString().equals("100")) {
                                        // The same "file_create" switch is used in start: false
                                        // logs through writeLog with the context, true through
                                        // writeFileLog.
                                        if (!KioskUtil.getAppSettingBoolean(ctx, "file_create", false)) {
                                            AppConstants.writeLog(ctx, ("[ " + AppConstants.timestamp() + " ] : Request Executing for Mobile Location Successfully"));
                                        } else {
                                            AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Mobile Location Successfully");
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.i("onErrorResponse: ", ctx.getResources().getString(R.string.toast_could_not_connect));
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Log.i("onErrorResponse: ", ctx.getResources().getString(R.string.toast_could_not_connect));
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        // check_geofencing is sent only when the flag is "1" (compared
                        // case-insensitively); otherwise the key is omitted entirely.
                        if (checkgeofencing.equalsIgnoreCase("1")) {
                            params.put("check_geofencing", "1");
                        }

                        params.put("imei", imeiNumber);
                        params.put("activation_code", activationCode);
                        params.put("lat", latitude);
                        // The longitude travels under the key "log".
                        params.put("log", logingitude);
                        params.put("product_type", "1");
                        return params;
                    }
                };

        // All calls share one request queue.
        RequestQueue requestQueue = KioskUtil.getRequestQueue(ctx);


        // No retries: a failed send is reported once through onErrorResponse and is not repeated.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));

        requestQueue.add(stringRequest);
    }

    public void start() {

        if (!KioskUtil.getAppSettingBoolean(ctx, "file_create", false)) {
            AppConstants.writeLog(ctx, "[ " + AppConstants.timestamp() + " ] : Request Executing for Mobile Location");
        } else {
            AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Mobile Location");
        }

        sendLocation(user);
    }
}
