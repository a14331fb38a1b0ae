/*
 * Tells the server that this device has status 1 for a given job, in one POST form request. The
 * caller passes a User whose jobId is read and a requestId used to parse the reply, then calls
 * start, which queues the request on the shared Volley queue from KioskUtil. A network error, or a
 * reply whose parse result or status is null, shows a long could-not-connect toast.
 */
package net.elrenor.enterprisedevicekiosklockdown.server;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AuthentAllHttpAccess;
import net.elrenor.enterprisedevicekiosklockdown.pojo.User;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.enterprisedevicekiosklockdown.util.HttpResponseParser;

public class StatusBroadcaster {

    int requestId;
    Context ctx;
    User user;

    public StatusBroadcaster(int requestId, User user, Context ctx) {
        this.requestId = requestId;
        this.user = user;
        this.ctx = ctx;
    }

    /**
     * The activation code is read once and reused both in the form fields and for
     * HttpResponseParser when the reply arrives.
     */
    private void broadcastStatus(final User user) {

        // jobId is an int copied now and turned into text in getParams; for example, 42 is sent as
        // "42".
        final int jobId = user.jobId;
        final String activationCode = KioskUtil.getAppSettingString(ctx, "activation_code", "");
        Request<String> stringRequest = new StringRequest(Request.Method.POST, AppConstants.serverUrl("https://kiosk-server.example/activated-device/broadcaststatus"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        HttpResponseParser httpAccess = new HttpResponseParser(activationCode, ctx);
                        AuthentAllHttpAccess allHttpAccess = (AuthentAllHttpAccess) httpAccess.parse(requestId, s);

                        // If parse returns null or the status is null, the exception lands in the
                        // catch below and shows the toast.
                        try {
                            allHttpAccess.getStatus().equals("100");

                        } catch (Exception e) {
                            Toast.makeText(ctx, R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(ctx, R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activation_code", activationCode);
                // The status is fixed at "1" for every broadcast, while AppStatusReporter takes
                // its status from the caller.
                params.put("status", "1");
                params.put("wifi_mac", KioskUtil.getStoredAndroidId(ctx));
                params.put("job_id", String.valueOf(jobId));
                params.put("product_type", "1");
                return params;
            }
        };

        RequestQueue requestQueue = KioskUtil.getRequestQueue(ctx);


        // Zero retries: a failed broadcast shows the error toast once and is not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));

        requestQueue.add(stringRequest);
    }

    public void start() {
        broadcastStatus(user);
    }
}
