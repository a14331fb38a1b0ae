/*
 * Reports a job's status for this device to the server in one POST form request. The caller
 * supplies the status and job id at construction and then calls start, which reads the stored
 * activation code and queues a Volley request on the queue returned by KioskUtil. The form fields,
 * including two device identifiers, are built when Volley assembles the request body. A reply that
 * Gson cannot parse is printed and otherwise ignored, and network errors are dropped silently.
 */
package net.elrenor.enterprisedevicekiosklockdown.server;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class AppStatusReporter {

    Context context;

    String status;
    String jobId;

    public AppStatusReporter(Context context, String status, String jobId) {
        this.status = status;
        this.context = context;
        this.jobId = jobId;
    }

    /**
     * Volley calls getParams when it builds the body, so the device identifiers are read at send
     * time rather than when this object is constructed.
     */
    private void sendStatus(final String activationCode) {

        Request<String> stringRequest = new StringRequest(
                Request.Method.POST, AppConstants.serverUrl("https://kiosk-server.example/enter-prise/appstatus"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        try {
                            ResponseBean responseBean = gson.fromJson(response, ResponseBean.class);
                            if (responseBean != null) {
                                responseBean.getStatus();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activation_code", activationCode);
                params.put("imei", KioskUtil.getImeiOrId(context));
                params.put("wifi_mac", KioskUtil.getStoredAndroidId(context));
                params.put("job_id", jobId);
                params.put("status", status);
                params.put("product_type", "1");
                return params;
            }
        };

        RequestQueue requestQueue = KioskUtil.getRequestQueue(context);


        // Zero retries: a report that fails is not sent again by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));

        requestQueue.add(stringRequest);
    }

    /**
     * Any exception while reading the setting or building the request is printed and swallowed, so
     * start never throws to its caller. A missing activation code is sent as the empty default.
     */
    public void start() {
        try {
            String activationCode = KioskUtil.getAppSettingString(context, "activation_code", "");
            sendStatus(activationCode);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}
