/*
 * Runs the upgrade screen of the kiosk app, where the user either requests a paid upgrade by
 * entering contact details or activates the device by entering an activation code. Both paths post
 * form data to a server with Volley and react to the JSON reply: the upgrade request may open the
 * subscription screen, and a successful activation writes many app settings, restarts schedule and
 * remote listeners, and starts the expiry service. The screen keeps shared mutable state in fields
 * (the code being activated, the device token, the device details and the progress dialogs) that
 * the asynchronous callbacks read later. The canActivate flag stops a second activation request
 * while one is in flight, and both activation callbacks set it back.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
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
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.firebase.ScheduleManager;
import net.elrenor.enterprisedevicekiosklockdown.iaps.ManageSubscriptionActivity;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.screencast.RemoteControlManager;
import net.elrenor.enterprisedevicekiosklockdown.service.CheckExpireService;
import net.elrenor.enterprisedevicekiosklockdown.service.ExpService;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradToProUserDetails extends AppCompatActivity {
    /**
     * Points to the most recently created screen; it is assigned in onCreate and never cleared
     * here.
     */
    public static UpgradToProUserDetails instance = null;
    /**
     * Static copies of this activity, set in onCreate, that dialogs and callbacks use as their
     * context.
     */
    static Activity activity;
    static Context appContext;
    ProgressDialog submitDialog;
    TextInputEditText orgNameInput, personNameInput, emailInput, phoneInput;
    ProgressDialog loadingDialog;
    EditText activationCodeInput;
    AppCompatButton proceedButton, enterCodeButton;
    TextView infoText, troubleText;
    /**
     * Set to false when an activation request starts and back to true in both the success and
     * error callbacks, so repeated taps on the activation button send only one request.
     */
    boolean canActivate = true;
    String activationCode = "";
    String deviceToken = "";
    ActionBar actionBar;
    DeviceDetails device;
    /**
     * Picks the value stored under the subscription key after a successful activation: YES when
     * set, otherwise "NO".
     */
    boolean subscriptionFlag = false;
    /**
     * Checks whether the given service class is running by comparing its fully qualified name with
     * each entry in the system's running-service list. It returns false when the ActivityManager
     * is unavailable. On recent Android versions this list covers only the app's own services,
     * which is enough here because it only checks this app's expiry service.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
    private void showOtherUserInfoDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.other_user_info_dialog);
        // Copies the dialog window's current attributes so that only the width and height change,
        // making the dialog full width and as tall as its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setCancelable(false);
        dialog.show();
        // The attributes are applied after show(), once the dialog window has been laid out.
        dialog.getWindow().setAttributes(layoutParams);
        final TextView txtSendEmail = dialog.findViewById(R.id.txtSendEmail);

        final ImageView imgCloseDialog = dialog.findViewById(R.id.imgCloseDialog);
        txtSendEmail.setPaintFlags(txtSendEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtSendEmail.setText("sales@vendor.example");
        final Button btnClosePopup = dialog.findViewById(R.id.btnClosePopup);
        // A stored primary color of 0 means no custom color is set, so the close button falls back
        // to a fixed default color.
        int primaryColorApp = KioskUtil.getAppSettingInt(appContext, "strPrimaryColor", 0);
        if (primaryColorApp == 0) {
            btnClosePopup.setTextColor(Color.parseColor("#990D00"));
        } else {
            btnClosePopup.setTextColor(primaryColorApp);
        }
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtSendEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens a chooser of email apps with the support address filled in; the catch
                // shows a toast when no app can handle the send intent.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});

                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(UpgradToProUserDetails.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnClosePopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

    }
    /**
     * Shows a non-cancelable, full-width help dialog that offers a support email link and a phone
     * number. It uses the same window sizing and primary-color fallback as the other-user dialog.
     */
    private void showTroubleUpgradingDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.trouble_upgrading);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        final TextView txtSendEmail = dialog.findViewById(R.id.txtSendEmail);
        final TextView txtCallSupport = dialog.findViewById(R.id.txtCallSupport);
        final androidx.appcompat.widget.AppCompatButton btnClosePopup = dialog.findViewById(R.id.btnClosePopup);
        ImageView imgCloseDialog = dialog.findViewById(R.id.imgCloseDialog);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtSendEmail.setPaintFlags(txtSendEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtSendEmail.setText("sales@vendor.example");
        txtCallSupport.setPaintFlags(txtCallSupport.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtCallSupport.setText("+1-(555) 010-0100");
        int primaryColorApp = KioskUtil.getAppSettingInt(appContext, "strPrimaryColor", 0);
        if (primaryColorApp == 0) {
            btnClosePopup.setTextColor(Color.parseColor("#990D00"));
        } else {
            btnClosePopup.setTextColor(primaryColorApp);
        }
        txtSendEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});

                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnClosePopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
    }
    /**
     * Binds the views, records an analytics screen-view event, wires the four click handlers and
     * themes the action bar and proceed button. The DeviceDetails snapshot loaded here is reused
     * later as the body of every activation request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // picks it up.
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.upgread_to_pro_user_details);
        instance = this;
        // Keeps the screen on unless the user has turned on the screen_timeout setting (its
        // default is false).
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(),
                "screen_timeout",
                false)) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        activity = this;
        appContext = this;
        proceedButton = findViewById(R.id.btnProceed);
        enterCodeButton = findViewById(R.id.txtEnterCode);
        activationCodeInput = findViewById(R.id.edtTxtActivate);
        infoText = findViewById(R.id.txtInfo);
        troubleText = findViewById(R.id.txtTroubleUpgrading);
        orgNameInput = findViewById(R.id.edtTxtOrgName);
        personNameInput = findViewById(R.id.edtTxtYourName);
        emailInput = findViewById(R.id.edtTxtEmailAddress);
        phoneInput = findViewById(R.id.edtTxtPhoneNo);
        device = KioskUtil.getDeviceDetails(getApplicationContext());
        Tracker t = GoKioskApp.getTracker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Activiy", "View");
        eventBuilder.setLabel("User Details Screen");
        t.send(eventBuilder.build());

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates only the email address; the organization, name and phone fields may be
                // empty and are sent as empty strings.
                String userEmailAddress = emailInput.getText().toString().trim();
                String userOrgName = orgNameInput.getText().toString().trim();
                String userPersonName = personNameInput.getText().toString().trim();
                String userPhoneNo = phoneInput.getText().toString().trim();
                if (userEmailAddress.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter email address.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!userEmailAddress.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) {
                    Toast.makeText(getApplicationContext(), "Please enter valid email address.", Toast.LENGTH_LONG).show();
                    return;
                }
                submitProUpgradeRequest(userEmailAddress, userOrgName, userPersonName, userPhoneNo);
            }
        });
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showOtherUserInfoDialog();
            }
        });

        enterCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The activation code is not checked when there is no network; the offline case
                // only shows the server-failure message and leaves canActivate unchanged.
                if (!KioskUtil.isNetworkAvailable(getApplicationContext())) {
                    showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));

                } else {
                    String act_code = activationCodeInput.getText().toString().trim();
                    if (act_code.isEmpty()) {
                        Toast.makeText(UpgradToProUserDetails.this, "You can not leave this empty", Toast.LENGTH_LONG).show();
                    } else {
                        // Clears canActivate before the request starts; the Volley callbacks
                        // restore it, so a second tap while waiting does nothing.
                        if (canActivate) {
                            canActivate = false;
                            Log.i("actCode", "===" + act_code);
                            sendActivation(act_code);
                        }
                    }

                }
            }
        });

        troubleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTroubleUpgradingDialog();
            }
        });

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Upgrade GoKiosk");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Builds a ThemeHelper with this activity before calling the static applyTheme, which
        // colors the window and action bar.
        new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);
        // Tints a wrapped copy of the button background with the stored primary color, or with the
        // fixed default color when the setting is 0, so the proceed button matches the rest of the
        // themed UI.
        int primaryColorApp = KioskUtil.getAppSettingInt(this, "strPrimaryColor", 0);
        if (primaryColorApp != 0) {
            Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            DrawableCompat.setTint(drawable, primaryColorApp);
            proceedButton.setBackgroundDrawable(drawable);
        } else {
            String primaryColor = "#990D00";
            Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            DrawableCompat.setTint(drawable, Color.parseColor(primaryColor));
            proceedButton.setBackgroundDrawable(drawable);
        }
    }
    /**
     * Handles the action bar's up arrow as a back press. Every other item is also reported as
     * handled because the default branch returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }
    }
    /**
     * Stores the code, fetches the current device token, saves it in settings (as an empty string
     * when there is none) and then starts the network request. When the token is empty, device
     * keeps whatever token it already held, so the request sends that older value.
     */
    public void sendActivation(String actcode) {
        activationCode = actcode;
        deviceToken = KioskUtil.fetchFcmToken();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = "";
            KioskUtil.putAppSettingString(getApplicationContext(), "device_token", "");
        } else {
            KioskUtil.putAppSettingString(getApplicationContext(), "device_token", deviceToken);
            device.setDeviceToken(deviceToken);
        }
        requestActivation(activationCode);
    }
    /**
     * Shows a blocking progress dialog and posts the activation code together with device details.
     * The reply is parsed into a ResponseBean: status 1 or 2 activates the device, 4 shows the
     * support-expired dialog, and any other status shows the server's message. In these callbacks
     * and in getParams, activationCode refers to this parameter rather than the field.
     */
    public void requestActivation(String activationCode) {

        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage("Loading ...");
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);
        // Skips showing the dialog if the activity is already finishing, because showing a dialog
        // on a finishing activity can throw a window error.
        if (!isFinishing())
            loadingDialog.show();

        String urlAddress = AppConstants.serverUrl("https://app.vendor.example/realtime_activated_device.php");
        StringRequest MyRequest = new StringRequest(com.android.volley.Request.Method.POST, urlAddress,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Sets canActivate back first, so the user can retry even if parsing below
                        // throws and ends up in the catch.
                        canActivate = true;
                        Log.i("onResponse: ", "==" + response);
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();

                            }

                            Gson gson = new Gson();
                            // Gson returns null for an empty response body, which leads to the
                            // branch that records activation_status 0 and shows the
                            // could-not-connect message.
                            ResponseBean responseBean = gson.fromJson(response, ResponseBean.class);
                            if (responseBean != null) {
                                int status = responseBean.getStatus();
                                // Statuses 1 and 2 are handled the same way: the code, expiry
                                // date, trial, web-subscription and subscribe flags from the reply
                                // are saved, and the device is marked activated and upgraded.
                                if (status == 1 || status == 2) {
                                    if (subscriptionFlag)
                                        KioskUtil.putAppSettingString(getApplicationContext(), KioskUtil.SUBSCRIPTION_KEY, KioskUtil.YES_VALUE);
                                    else
                                        KioskUtil.putAppSettingString(getApplicationContext(), KioskUtil.SUBSCRIPTION_KEY, "NO");

                                    KioskUtil.putAppSettingInt(getApplicationContext(),
                                            "activation_status",
                                            1);

                                    KioskUtil.putAppSettingString(getApplicationContext(),
                                            "upgrade_status", "1");
                                    KioskUtil.putAppSettingString(getApplicationContext(),
                                            "activation_code", activationCode);
                                    KioskUtil.putAppSettingString(getApplicationContext(),
                                            "activation_expire_date", responseBean.getExpDate());
                                    KioskUtil.putAppSettingInt(getApplicationContext(),
                                            "activation_trail_status", responseBean.getIsTrial());

                                    KioskUtil.putAppSettingInt(getApplicationContext(),
                                            "subscribe_for_web", responseBean.getIsSubscribeForWeb());
                                    KioskUtil.putAppSettingInt(getApplicationContext(),
                                            "is_subscribe", responseBean.getIs_subscribe());

                                    KioskUtil.putAppSettingBoolean(getApplicationContext(),
                                            "suport_plan_expire", false);

                                    KioskUtil.putAppSettingBoolean(getApplicationContext(),
                                            "hideUrl", true);
                                    // Keeps any realtime database node that is already configured
                                    // and takes the server's node only when the stored one is null
                                    // or blank.
                                    String extraWebGUIURL = KioskPolicy.getInstance(getApplicationContext()).getRealtimeDbNode();
                                    if (extraWebGUIURL == null || extraWebGUIURL.trim().isEmpty()) {
                                        KioskPolicy.getInstance(getApplicationContext()).setRealtimeDbNode(responseBean.getRealtime_db_node());
                                    }


                                    // The server message may contain HTML, so it is converted to
                                    // styled text before the toast shows it.
                                    Spanned msg = Html.fromHtml(responseBean.getMsg());
                                    Toast.makeText(getApplicationContext(), msg,
                                            Toast.LENGTH_LONG).show();
                                    // Stops the expiry-check service now that the device is
                                    // activated; ExpService may be started below instead.
                                    if (isServiceRunning(CheckExpireService.class)) {
                                        Intent serviceIntent = new Intent(getBaseContext(),
                                                CheckExpireService.class);
                                        stopService(serviceIntent);
                                    }

                                    // Only on one manufacturer's devices, this opens that vendor's
                                    // device settings screen with an ActiveApp flag, without
                                    // keeping it in the back stack.
                                    if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                                        Intent intent = new Intent(getApplicationContext(),
                                                ActivitySamsungKnoxSettings.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.putExtra("ActiveApp", true);
                                        startActivity(intent);
                                    }
                                    // Calls init, disableAllSchedules and then addListeners on the
                                    // schedule manager, in that order, so the listeners are
                                    // registered on an initialized manager with its schedules
                                    // turned off. The remote-control manager gets this activity
                                    // before it starts listening.
                                    ScheduleManager.getInstance().init(UpgradToProUserDetails.this);
                                    ScheduleManager.getInstance().disableAllSchedules();
                                    ScheduleManager.getInstance().addListeners();
                                    RemoteControlManager.getInstance().setActivity(UpgradToProUserDetails.this);
                                    RemoteControlManager.getInstance().startRemoteListening();

                                    try {

                                        // Reads back the expiry date just saved. It is parsed as
                                        // epoch milliseconds, and a value that is not a number
                                        // throws NumberFormatException, which the catch below only
                                        // logs.
                                        String expDate = KioskUtil.getAppSettingString(getApplicationContext(),
                                                "activation_expire_date",
                                                "");
                                        if (expDate != null && !expDate.trim().isEmpty()) {
                                            Long exp = Long.valueOf(expDate);
                                            long currDate = System.currentTimeMillis();
                                            // An expiry already in the past sets upgrade_status
                                            // back to "0" and keeps this screen open. For example,
                                            // an expiry of 1000 compared with a current time of
                                            // 2000 counts as expired.
                                            if (exp < currDate) {
                                                KioskUtil.putAppSettingString(getApplicationContext(),
                                                        "upgrade_status", "0");
                                            } else {
                                                // For a valid expiry, subscribed devices also get
                                                // the password dialog, the app-list broadcast and
                                                // the device-details upload before ExpService starts
                                                // and the screen closes.
                                                if (responseBean.getIs_subscribe() == 1) {
                                                    HomeActivity.passwordDialog(getApplicationContext(), activationCode);
                                                    HomeActivity.sendAllAppsBroadcast(UpgradToProUserDetails.this.getApplicationContext());
                                                    HomeActivity.sendDeviceDetails(UpgradToProUserDetails.this.getApplicationContext());
                                                }
                                                Intent intExp = new Intent(appContext, ExpService.class);
                                                startService(intExp);
                                                finish();
                                            }
                                        } else {
                                            // With no expiry date, only a subscribed device
                                            // (is_subscribe equal to 1) gets the password and sync
                                            // calls, and the screen stays open because finish() is
                                            // not called on this path.
                                            if (responseBean.getIs_subscribe() != 1) return;
                                            HomeActivity.passwordDialog(getApplicationContext(), activationCode);
                                            HomeActivity.sendAllAppsBroadcast(UpgradToProUserDetails.this.getApplicationContext());
                                            HomeActivity.sendDeviceDetails(UpgradToProUserDetails.this.getApplicationContext());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (status == 4) {
                                    AlertDialog alertDialog = createSupportExpiredDialog(activity, appContext);
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.show();
                                } else {
                                    showMessageDialog(responseBean.getMsg());
                                }

                            } else {
                                // Records the device as not activated when the reply cannot be
                                // mapped to a bean.
                                KioskUtil.putAppSettingInt(getApplicationContext(),
                                        "activation_status",
                                        0);
                                showMessageDialog(getString(R.string.toast_could_not_connect));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts end up here: the guard flag is set back,
                        // the dialog is closed, activation_status is set to 0 and a
                        // could-not-connect message is shown.
                        canActivate = true;
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        KioskUtil.putAppSettingInt(getApplicationContext(),
                                "activation_status",
                                0);
                        showMessageDialog(getString(R.string.toast_could_not_connect));

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls this while it builds the form-encoded POST body. It reads the
                // DeviceDetails captured in onCreate, plus the token set in sendActivation, so
                // those must be filled in before the request is queued.
                Map<String, String> data = new HashMap<>();
                data.put("activated_code", activationCode);
                data.put("os", device.getMobileOsVersion());
                data.put("device_model", device.getMobileModel());
                data.put("imei", device.getImeiId());
                data.put("wifi_mac", device.getMacId());
                data.put("ipaddress", device.getIp());
                data.put("extra_info", device.getEmailId());
                data.put("device_token", device.getDeviceToken());
                data.put("version_code", device.getAppVersionCode());
                data.put("version_name", device.getAppVersionName());
                data.put("product_type", "1");

                return data;
            }
        };

        // Creates a new request queue for each call. The retry policy has a 0 ms initial timeout
        // and 0 retries, so Volley makes a single attempt.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        MyRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0,
                1.0f));
        requestQueue.add(MyRequest);
    }
    /**
     * Posts the contact details with the device's IMEI-or-ID value. A reply with status "100"
     * opens the subscription screen with the same four values as extras. Any "msg" field in the
     * reply is shown as a toast, whatever the status.
     */
    public void submitProUpgradeRequest(String emailAddress, String orgName, String personName, String phoneNo) {
        String url = AppConstants.serverUrl("https://app.vendor.example/activated-device/upgradetoprouser");
        // Read once here so the getParams callback sends the value captured before the request was
        // queued.
        String imeiMac = KioskUtil.getImeiOrId(getApplicationContext());
        StringRequest mySubmitRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("TAG", "Result Response: " + response);

                        try {
                            // Volley delivers responses on the main thread after this method
                            // returns, so submitDialog has been created by then. The try only
                            // guards the dismiss call itself.
                            submitDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        try {
                            JSONObject responseJson = new JSONObject(response);
                            String status = responseJson.getString("status");
                            // The status is compared as a string, so both a JSON string and a JSON
                            // number 100 match. A missing status key throws JSONException, which
                            // is only logged.
                            if (status.equalsIgnoreCase("100")) {
                                Intent intent = new Intent(UpgradToProUserDetails.this, ManageSubscriptionActivity.class);
                                intent.putExtra("personName",personName);
                                intent.putExtra("organizationName",orgName);
                                intent.putExtra("emailAddress",emailAddress);
                                intent.putExtra("contactNo",phoneNo);
                                startActivity(intent);

                            }

                            // Checked separately from the status so a server message is shown on
                            // success and on failure alike.
                            if (responseJson.has("msg")) {
                                Toast.makeText(getApplicationContext(), responseJson.getString("msg"), Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismisses the progress dialog only if it is still showing, then shows
                        // the generic could-not-connect toast.
                        if (submitDialog.isShowing()) {
                            try {
                                submitDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Toast.makeText(getApplicationContext(), R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();


                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("imeiormac", imeiMac);
                params.put("organization_name", orgName);
                params.put("person_name", personName);
                params.put("email", emailAddress);
                params.put("conatct_no", phoneNo);
                params.put("product_type", "1");

                return params;
            }
        };

        // Uses the same single-attempt retry policy as the activation request.
        RequestQueue requestQueue = Volley.newRequestQueue(UpgradToProUserDetails.this);
        mySubmitRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0,
                1.0f));
        requestQueue.add(mySubmitRequest);
        // The spinner is created and shown after queuing, which the response callbacks rely on to
        // find it through the submitDialog field.
        submitDialog = new ProgressDialog(UpgradToProUserDetails.this);
        submitDialog.setMessage("Loading...");
        submitDialog.setCancelable(false);
        submitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        submitDialog.show();
    }

    /**
     * Builds, but does not show, a non-cancelable dialog saying the support plan has expired. It
     * offers a contact-by-email button, a close icon and a check-status button that runs
     * activation again. The caller shows the dialog.
     */
    public AlertDialog createSupportExpiredDialog(Activity activity, Context context) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout with the activity's root view as parent; inflate returns that parent
        // only when it is attached, so this depends on the layout's structure.
        View dialoglayout = inflater.inflate(R.layout.dialog_support_plan_is_expired, (ViewGroup) activity.findViewById(R.id.root));
        AppCompatButton btnContact = (AppCompatButton) dialoglayout
                .findViewById(R.id.btnContact);
        ImageView btnCancel = dialoglayout
                .findViewById(R.id.btnCancel);
        AppCompatButton btnCheckStatus = (AppCompatButton) dialoglayout
                .findViewById(R.id.btnCheckStatus);

        KioskUtil.getAppSettingInt(activity, "strPrimaryColor", 0);
        AlertDialog.Builder disableSetting = new AlertDialog.Builder(activity);
        disableSetting.setView(dialoglayout);

        // The soft keyboard mode and the cancel flags are set on the created dialog so they apply
        // whichever window shows it.
        final AlertDialog alertDialog = disableSetting.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});

                try {
                    activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
        // Closes the dialog and sends a new activation request. The request goes out even when no
        // code can be found, because sendActivation does not check for an empty code.
        btnCheckStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Prefers the code saved by an earlier successful activation and falls back to
                // what is typed in the input field.
                String activationCode = KioskUtil.getAppSettingString(context, "activation_code", "");
                if (activationCode.trim().isEmpty()) {
                    activationCode = activationCodeInput.getText().toString().trim();
                }
                sendActivation(activationCode);
            }

        });


        return alertDialog;

    }
    /**
     * Shows a cancelable alert whose message is parsed as HTML, so server messages with markup are
     * shown styled.
     */
    public void showMessageDialog(final String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                UpgradToProUserDetails.this);
        alertDialogBuilder.setMessage(Html.fromHtml(message));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = alertDialogBuilder.create();
        // Skips showing the alert if the activity is finishing, because a late network callback
        // could otherwise attach a dialog to a closed window.
        if (!isFinishing())
            dialog.show();

    }

}
