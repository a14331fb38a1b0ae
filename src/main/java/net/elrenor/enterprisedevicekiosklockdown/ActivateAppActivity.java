/*
 * Runs the screen where a device is activated with a licence code: it sends the code and device
 * details to a server and shows either the entry form or the activated-device details. A code can
 * come from the OK button, a deep-link URI, a subscription intent extra, the re-activate dialog,
 * or the expired-plan dialog; every path ends in activate, which posts the request through Volley.
 * On a status of 1 or 2 the response is written into app settings, the activated layout is shown,
 * and scheduling and remote-control listeners are started. The readyToRequest flag blocks repeated
 * button taps while a request is in flight. It is set true again when a response or error arrives
 * and on every resume.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.firebase.ScheduleManager;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.screencast.RemoteControlManager;
import net.elrenor.enterprisedevicekiosklockdown.service.CheckExpireService;
import net.elrenor.enterprisedevicekiosklockdown.service.ExpService;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Implements OnClickListener itself, so the five buttons wired in onCreate all go through the
 * single onClick switch on view id.
 */
public class ActivateAppActivity extends AppCompatActivity implements
        OnClickListener {

    /**
     * Assigned in onCreate to this activity; used later as the context for the ExpService intent
     * and for the expired dialog.
     */
    static Context appContext;
    /**
     * Assigned in onCreate; the progress dialog and the expired dialog are built on it, so both
     * need onCreate to have run first.
     */
    static Activity activity;
    public LayoutInflater layoutInflater;
    /**
     * Kept as a field because the dialog's own cancel handler dismisses it through this reference,
     * so onClick must assign it before the dialog is shown.
     */
    public AlertDialog reActivateDialog;
    /**
     * Set only when onCreate finds the SubscriptionActivation extra. A successful response then
     * stores the subscription setting as yes instead of NO, and the flag stays set for later
     * activations in the same instance.
     */
    boolean fromSubscription = false;
    LinearLayout activationCodeLayout, deviceTokenLayout, activatedLayout,
            emailLayout, deactivateLayout, reActivateLayout, trialExpireLayout;
    EditText activationCodeInput;
    Button okButton, cancelButton, deactivateButton, deviceTokenButton,
            reActivateButton;
    DeviceDetails deviceDetails;
    /**
     * The code last passed to activate, or the stored activation_code when the screen opens;
     * showActivatedState displays this value.
     */
    String activationCode = "", deviceToken = "";
    TextView activationCodeView, imeiView, modelView, macIdView, ipView,
            emailView;
    ProgressDialog progressDialog;
    ActionBar actionBar;
    private TextInputLayout inputLayout;
    /**
     * Guards the OK and device-token buttons against double taps. They clear it before calling
     * activate, and it becomes true again in onResponse, in onErrorResponse, and in onResume.
     */
    boolean readyToRequest = true;

    /**
     * Shows the re-activate and trial-expired rows and the button only once the stored expiry, in
     * epoch milliseconds, is earlier than now. For example, an expiry of 1000 checked at 2000
     * makes them VISIBLE; an expiry of 3000 checked at 2000 hides them with GONE.
     */
    private void updateReActivateVisibility(long longExpire) {
        long currentTimeStamp = System.currentTimeMillis();
        int visible = longExpire < currentTimeStamp ? View.VISIBLE : View.GONE;
        reActivateLayout.setVisibility(visible);
        trialExpireLayout.setVisibility(visible);
        reActivateButton.setVisibility(visible);
    }


    /**
     * Looks for a running service whose class name matches exactly. On Android 8 and later
     * getRunningServices reports only this app's own services, which is enough for this check.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Refreshes the FCM token and always saves it under device_token, even when it is empty. The
     * token is copied into deviceDetails only when it is non-empty, so the request then carries
     * whatever token deviceDetails already held.
     */
    public void activate(String activated_code) {

        activationCode = activated_code;
        deviceToken = KioskUtil.fetchFcmToken();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = "";
            KioskUtil.putAppSettingString(getApplicationContext(), "device_token", deviceToken);
        } else {
            KioskUtil.putAppSettingString(getApplicationContext(), "device_token", deviceToken);
            deviceDetails.setDeviceToken(deviceToken);
        }

        sendActivationRequest(activationCode);
    }

    /**
     * Shows a blocking spinner and posts the code plus device details. The listener then acts on
     * the parsed status: 1 or 2 means activated, 4 means the plan has expired, and anything else
     * is shown as the server's message.
     */
    public void sendActivationRequest(final String activated_code) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        // The spinner is not shown if the activity is already finishing, because showing a dialog
        // on a finishing window can fail.
        if (!isFinishing()) {
            progressDialog.show();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.serverUrl("https://app.vendor.example/realtime_activated_device.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Lets the buttons send again as soon as any reply arrives, whatever its status.
                readyToRequest = true;
                Log.i("onResponse: ", "==" + response);
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Gson returns null for an empty body, and that case goes to the
                    // could-not-connect branch below. Malformed JSON throws instead and is caught
                    // by the outer catch, which only prints the stack trace.
                    ResponseBean authReqeustBean = new Gson().fromJson(response, ResponseBean.class);

                    if (authReqeustBean != null) {
                        switch (authReqeustBean.getStatus()) {
                            case 1:
                            case 2:

                                // Records whether this activation came through the subscription
                                // intent extra.
                                if (fromSubscription)
                                    KioskUtil.putAppSettingString(getApplicationContext(), KioskUtil.SUBSCRIPTION_KEY, KioskUtil.YES_VALUE);
                                else
                                    KioskUtil.putAppSettingString(getApplicationContext(), KioskUtil.SUBSCRIPTION_KEY, "NO");

                                // The keys written here hold the state that onCreate and onResume
                                // read later. activation_status 1 makes the next launch skip the
                                // code form, and activation_expire_date drives the re-activate
                                // visibility.
                                KioskUtil.putAppSettingInt(getApplicationContext(), "activation_status", 1);
                                KioskUtil.putAppSettingString(getApplicationContext(), "upgrade_status", "1");
                                KioskUtil.putAppSettingString(getApplicationContext(), "activation_code", activated_code);
                                KioskUtil.putAppSettingString(getApplicationContext(), "activation_expire_date", authReqeustBean.getExpDate());
                                KioskUtil.putAppSettingInt(getApplicationContext(), "activation_trail_status", authReqeustBean.getIsTrial());
                                KioskUtil.putAppSettingInt(getApplicationContext(), "subscribe_for_web", authReqeustBean.getIsSubscribeForWeb());
                                KioskUtil.putAppSettingInt(getApplicationContext(), "is_subscribe", authReqeustBean.getIs_subscribe());

                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "suport_plan_expire", false);

                                KioskUtil.putAppSettingBoolean(getApplicationContext(), "hideUrl", true);

                                // An existing realtime database node is kept; the server's node is
                                // stored only when none is saved yet or the saved one is blank.
                                String oldRealtimeNode = KioskPolicy.getInstance(getApplicationContext()).getRealtimeDbNode();

                                if (oldRealtimeNode == null || oldRealtimeNode.trim().isEmpty()) {
                                    KioskPolicy.getInstance(getApplicationContext()).setRealtimeDbNode(authReqeustBean.getRealtime_db_node());
                                }

                                Spanned result = null;
                                // The server message may contain HTML markup, so it is converted
                                // to styled text before it goes into the custom toast layout.
                                result = Html.fromHtml(authReqeustBean.getMsg());
                                LayoutInflater inflater = getLayoutInflater();
                                View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                                TextView text = (TextView) layout.findViewById(R.id.text);
                                text.setText(result);
                                Toast toast = new Toast(getApplicationContext());
                                toast.setGravity(Gravity.BOTTOM, 0, 100);
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.setView(layout);
                                toast.show();
                                activationCodeLayout.setVisibility(View.GONE);
                                showActivatedState();
                                // Stops CheckExpireService if it is running, now that a valid
                                // activation has been stored.
                                if (isServiceRunning(CheckExpireService.class))
                                    stopService(new Intent(getBaseContext(), CheckExpireService.class));

                                // On Samsung devices the Knox settings screen opens next, with the
                                // ActiveApp extra set. NO_HISTORY keeps that screen off the back
                                // stack once the user leaves it.
                                if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                                    Intent i = new Intent(getApplicationContext(), ActivitySamsungKnoxSettings.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    i.putExtra("ActiveApp", true);
                                    startActivity(i);
                                }

                                // These calls run in a fixed order: the schedule manager is
                                // initialised with this activity, its schedules are disabled, and
                                // its listeners are added. After that, remote control is given
                                // this activity and starts listening.
                                ScheduleManager.getInstance().init(ActivateAppActivity.this);
                                ScheduleManager.getInstance().disableAllSchedules();
                                ScheduleManager.getInstance().addListeners();
                                RemoteControlManager.getInstance().setActivity(ActivateAppActivity.this);
                                RemoteControlManager.getInstance().startRemoteListening();


                                try {
                                    // Reads back the expiry that was just stored. Long.valueOf
                                    // throws on text that is not a number, and the surrounding
                                    // catch only logs it.
                                    String expire = KioskUtil.getAppSettingString(getApplicationContext(), "activation_expire_date", "");

                                    if (expire != null && !expire.trim().isEmpty()) {
                                        long long_expire = Long.valueOf(expire);
                                        long current = System.currentTimeMillis();


                                        // An expiry already in the past sets upgrade_status back
                                        // to 0. In that case ExpService is not started and the
                                        // subscribe actions are skipped.
                                        if (long_expire < current) {
                                            KioskUtil.putAppSettingString(getApplicationContext(), "upgrade_status", "0");
                                        } else {
                                            // When is_subscribe is 1, a password dialog is shown
                                            // and the app list and device details are broadcast
                                            // through HomeActivity helpers. This also happens on
                                            // the no-expiry branch below, but ExpService starts
                                            // only when a future expiry is set.
                                            if (authReqeustBean.getIs_subscribe() == 1) {
                                                HomeActivity.passwordDialog(getApplicationContext(), activated_code);
                                                HomeActivity.sendAllAppsBroadcast(getApplicationContext());
                                                HomeActivity.sendDeviceDetails(getApplicationContext());
                                            }

                                            Intent i = new Intent(appContext,
                                                    ExpService.class);
                                            startService(i);
                                        }

                                    } else {
                                        if (authReqeustBean.getIs_subscribe() == 1) {
                                            HomeActivity.passwordDialog(getApplicationContext(), activated_code);
                                            HomeActivity.sendAllAppsBroadcast(getApplicationContext());
                                            HomeActivity.sendDeviceDetails(getApplicationContext());
                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4:
                                // Status 4 opens the support-plan-expired dialog, which can email
                                // sales or retry the activation.
                                AlertDialog dialog2 = createExpiredDialog(activity, appContext);
                                dialog2.setCanceledOnTouchOutside(false);
                                dialog2.show();
                                break;
                            default:
                                showMessageDialog(authReqeustBean.getMsg());
                                break;
                        }
                    } else {
                        // With no parsable body the device is marked not activated and a
                        // could-not-connect message is shown.
                        KioskUtil.putAppSettingInt(getApplicationContext(), "activation_status", 0);
                        showMessageDialog(getString(R.string.toast_could_not_connect));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server errors unlock the buttons, hide the spinner, reset
                // activation_status to 0 and show the could-not-connect message.
                readyToRequest = true;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                KioskUtil.putAppSettingInt(getApplicationContext(), "activation_status", 0);
                showMessageDialog(getString(R.string.toast_could_not_connect));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The form fields come from the DeviceDetails loaded in onCreate, so that object
                // must be set before any request is queued. The extra_info field carries the email
                // id, and product_type is always 1.
                Map<String, String> params = new HashMap<>();
                params.put("activated_code", activated_code);
                params.put("os",
                        deviceDetails.getMobileOsVersion());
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

        // A new request queue is created for every activation request. The retry policy allows
        // zero retries, so a failed request reaches the error listener after a single attempt.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        stringRequest
                .setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        0,
                        1.0F));
        requestQueue.add(stringRequest);

    }

    /**
     * Builds, but does not show, the expired-plan dialog with three buttons: contact, close and
     * check status. It cannot be cancelled with back or an outside tap.
     */
    public AlertDialog createExpiredDialog(final Activity activity, final Context appContext) {
        LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.dialog_support_plan_is_expired, (ViewGroup) activity.findViewById(R.id.root));

        Button button_send_email = (AppCompatButton) textEntryView.findViewById(R.id.btnContact);

        ImageView btnCancel = (ImageView) textEntryView.findViewById(R.id.btnCancel);

        Button btnCheckStatus = (AppCompatButton) textEntryView.findViewById(R.id.btnCheckStatus);

        // Reads the primary colour setting, but the result is not used.
        KioskUtil.getAppSettingInt(activity, "strPrimaryColor", 0);


        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setView(textEntryView);
        final AlertDialog dialog = alert.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        button_send_email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to email apps. If none can handle the
                // intent, ActivityNotFoundException is caught and a toast is shown instead.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{"sales@vendor.example"});
                try {
                    activity.startActivity(Intent.createChooser(emailIntent,
                            "Send mail..."));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity,
                            "There are no email clients installed.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });


        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCheckStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Check status retries with the stored activation code. It falls back to the
                // trimmed text in the input field when no code is stored yet, and it does not
                // check readyToRequest.
                String activated_code = KioskUtil.getAppSettingString(appContext, "activation_code", "");
                if (activated_code.trim().isEmpty()) {
                    activated_code = activationCodeInput.getText().toString().trim();
                }
                activate(activated_code);
            }
        });

        return dialog;
    }

    /**
     * Renders msg as HTML in a single-button dialog. The dialog is skipped while the activity is
     * finishing, so callbacks that arrive late do not try to attach to a closing window.
     */
    public void showMessageDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(msg));
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * Shows a titled dialog in which both the OK and the cancel buttons only close it.
     */
    public void showConfirmDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Builds the re-activate dialog by reusing the home-title input layout. The field is
     * pre-filled with the code currently shown and limited to number input. The caller stores the
     * result in reActivateDialog, because the cancel button dismisses it through that field.
     */
    public AlertDialog createReActivateDialog() {

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View textEntryView = layoutInflater.inflate(R.layout.dialog_homesccreen_title_change, (ViewGroup) findViewById(R.id.root_home_title));

        final EditText homeNameInput = (EditText) textEntryView.findViewById(R.id.editHomeName);

        String activationCode = activationCodeView.getText().toString();

        TextInputLayout homeInputLayout = (TextInputLayout) textEntryView.findViewById(R.id.input_layout_editWebSite);


        homeNameInput.setText(activationCode);
        // Puts the cursor after the pre-filled code so that the user can edit it or clear it at
        // once.
        homeNameInput.setSelection(homeNameInput.getText().length());
        homeNameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        homeInputLayout.setHint("Use this activation code or enter new activation code");

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Enter Activation Code");
        alert.setView(textEntryView);

        alert.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        reActivateDialog.dismiss();

                    }
                });

        alert.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String enteredText = homeNameInput.getText().toString();

                        // An empty entry shows a toast and sends nothing. Any other text goes
                        // straight to activate, without trimming and without the readyToRequest
                        // check.
                        if (!enteredText.isEmpty()) {
                            activate(enteredText);
                        } else {
                            Toast.makeText(ActivateAppActivity.this, "You can not leave this empty.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        AlertDialog dialog = alert.create();
        // getWindow can be null here, so it is checked before asking for the keyboard to stay
        // visible.
        Window window = dialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        return dialog;

    }

    /**
     * Fills the activated-device panel from the activationCode field and from deviceDetails, so
     * both must be set first. onCreate loads them before it calls this.
     */
    public void showActivatedState() {

        activatedLayout.setVisibility(View.VISIBLE);
        deviceTokenLayout.setVisibility(View.VISIBLE);
        deactivateLayout.setVisibility(View.VISIBLE);

        activationCodeView.setText(activationCode);

        // When the IMEI getter returns a string of fifteen X characters, a not-available text is
        // shown instead. The MAC id check below does the same with twelve X characters.
        if (deviceDetails.getImeiId()
                .equalsIgnoreCase("XXXXXXXXXXXXXXX")) {
            imeiView.setText("IMEI not available");
        } else {
            imeiView.setText(deviceDetails.getImeiId());
        }

        modelView.setText(deviceDetails.getMobileModel());

        if ("XXXXXXXXXXXX".equalsIgnoreCase(deviceDetails.getMacId())) {
            macIdView.setText("MAC id not available");
        } else {
            macIdView.setText(deviceDetails.getMacId());
        }

        ipView.setText(deviceDetails.getIp());

        // An empty email id hides the whole email row rather than showing a blank value.
        if (deviceDetails.getEmailId().isEmpty()) {
            emailLayout.setVisibility(View.GONE);
        } else {
            emailView.setText(deviceDetails.getEmailId());
        }


        // This uses the same expiry rule as onResume. A missing or blank expiry hides all three
        // re-activate views; otherwise updateReActivateVisibility compares the value with the
        // current time.
        String expire = KioskUtil.getAppSettingString(getApplicationContext(), "activation_expire_date", "");

        if (expire != null && !expire.trim().isEmpty()) {
            long long_expire = Long.valueOf(expire);
            updateReActivateVisibility(long_expire);
        } else {
            reActivateLayout.setVisibility(View.GONE);
            trialExpireLayout.setVisibility(View.GONE);
            reActivateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Each case checks network availability before it starts any request or opens the
        // re-activate dialog. With no network, the activation-failed message dialog is shown
        // instead.
        switch (v.getId()) {

            case R.id.btnOk:

                if (KioskUtil.isNetworkAvailable(getApplicationContext())) {
                    String activationCode = activationCodeInput
                            .getText().toString().trim();

                    // The typed code is trimmed before this check, so a code made only of spaces
                    // is also rejected.
                    if (activationCode.isEmpty()) {
                        Toast.makeText(this,
                                "You can not leave this empty",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The flag is cleared before activate. A second tap before the reply arrives
                    // is ignored, because the flag stays false until a listener or onResume sets
                    // it again.
                    if (readyToRequest) {
                        readyToRequest = false;
                        Log.i("actCode", "===" + activationCode);
                        activate(activationCode);
                    }
                } else {
                    showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                }

                break;

            case R.id.btnCancel:
                finish();
                break;

            case R.id.btnDeactivate:
                if (KioskUtil.isNetworkAvailable(getApplicationContext())) {
                    // Deactivation only shows the confirm dialog, whose buttons just close it.
                    showConfirmDialog(getString(R.string.title_of_deactivate_device_dialog), "Are you sure? You want to deactivate the device.\n\nPlease confirm, if you would like to de-activate the license?");
                } else {
                    showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                }

                break;

            case R.id.btnDeviceToken:
                // The flag is cleared before the network and empty-code checks. If either check
                // fails, the button stays locked until the next resume.
                if (readyToRequest) {
                    readyToRequest = false;
                    if (KioskUtil.isNetworkAvailable(getApplicationContext())) {
                        // Re-sends the code shown in the activated panel, which also sends the
                        // refreshed device token from activate.
                        String activate = activationCodeView.getText().toString();
                        if (activate.isEmpty()) {
                            Toast.makeText(this, "Something went wrong. Please try after some time.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        activate(activate);
                    } else {
                        showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                    }
                }
                break;

            case R.id.btnReActivateLicense:

                if (KioskUtil.isNetworkAvailable(getApplicationContext())) {
                    // The dialog is built again on every tap, so the pre-filled code always
                    // matches the current activation code view.
                    reActivateDialog = createReActivateDialog();
                    reActivateDialog.setCanceledOnTouchOutside(true);
                    reActivateDialog.show();

                } else {
                    showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                }
                break;

            default:
                break;
        }

    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated views use it.
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_activate_app);

        setTitle(R.string.title_activity_activation);
        // Fills the static references that the request callbacks and the expired dialog use later.
        activity = ActivateAppActivity.this;
        appContext = ActivateAppActivity.this;

        actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);


        // The screen is kept on unless the screen_timeout setting is true.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        activationCodeLayout = (LinearLayout) findViewById(R.id.linearActivationCode);

        deviceTokenLayout = (LinearLayout) findViewById(R.id.linearDeviceToken);

        activatedLayout = (LinearLayout) findViewById(R.id.linearActivated);

        emailLayout = (LinearLayout) findViewById(R.id.linearEmail);

        deactivateLayout = (LinearLayout) findViewById(R.id.linearDeactivate);

        reActivateLayout = (LinearLayout) findViewById(R.id.linearReActivate);

        trialExpireLayout = (LinearLayout) findViewById(R.id.linearTrialExpire);

        inputLayout = (TextInputLayout) findViewById(R.id.input_layout_activationCode);
        activationCodeInput = (EditText) findViewById(R.id.editActivateCode);
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        deactivateButton = (Button) findViewById(R.id.btnDeactivate);
        deviceTokenButton = (Button) findViewById(R.id.btnDeviceToken);

        reActivateButton = (Button) findViewById(R.id.btnReActivateLicense);

        activationCode = KioskUtil.getAppSettingString(
                getApplicationContext(), "activation_code", "");

        activationCodeView = (TextView) findViewById(R.id.textViewActivationcode);

        imeiView = (TextView) findViewById(R.id.textViewIMEI);

        modelView = (TextView) findViewById(R.id.textViewModel);

        macIdView = (TextView) findViewById(R.id.textViewMacId);

        ipView = (TextView) findViewById(R.id.textViewIp);

        emailView = (TextView) findViewById(R.id.textViewEmailId);

        // deviceDetails has to be loaded before showActivatedState and before any activation
        // request, because both read it.
        deviceDetails = KioskUtil.getDeviceDetails(getApplicationContext());

        // A device already activated skips the code form and goes straight to the details panel.
        if (KioskUtil.getAppSettingInt(getApplicationContext(), "activation_status", 0) == 1) {

            activationCodeLayout.setVisibility(View.GONE);

            showActivatedState();
        }


        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deactivateButton.setOnClickListener(this);
        deviceTokenButton.setOnClickListener(this);
        reActivateButton.setOnClickListener(this);


        // A stored colour of 0 means no custom colour, so the default tints are kept. Otherwise
        // the same colour is used for both the checked and unchecked states, which makes the hint
        // colour fixed.
        int coloPri = KioskUtil.getAppSettingInt(ActivateAppActivity.this, "strPrimaryColor", 0);

        if (coloPri != 0) {

            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{coloPri, coloPri}
            );


            inputLayout.setDefaultHintTextColor(colorStateList);

            ((AppCompatEditText) activationCodeInput).setSupportBackgroundTintList(ColorStateList.valueOf(coloPri));
        }


        // A deep-link URI puts its last path segment in the input field and activates with it. For
        // example, a URI ending in /activate/12345 uses the code 12345. This path does not set
        // readyToRequest.
        Uri myUri = getIntent().getData();

        if (myUri != null) {
            String deepLinkCode = myUri.getLastPathSegment();
            activationCodeInput.setText(deepLinkCode);
            if (!KioskUtil.isNetworkAvailable(getApplicationContext())) {
                showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
            } else {
                activate(deepLinkCode);
            }
        }

        // An intent with the SubscriptionActivation extra activates with that code and marks the
        // attempt as coming from a subscription. The data URI is checked separately from this
        // extra.
        String subscriptionCode = getIntent().getStringExtra("SubscriptionActivation");

        if (subscriptionCode != null) {
            if (!KioskUtil.isNetworkAvailable(getApplicationContext())) {
                showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
            } else {
                fromSubscription = true;
                activate(subscriptionCode);
            }
        }

    }

    /**
     * Every menu item is reported as handled. Only the home arrow does anything, and it acts as
     * back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Request code 0 reads the first grant result when exactly one result is present, but no
     * further action is taken. An empty result array means the request was cancelled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {

            case 0:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1) {

                    int read_phone_and_get_accounts = grantResults[0];

                }

                break;
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        // The send lock is released on every resume, including when coming back from the Knox
        // settings screen or the email chooser.
        readyToRequest = true;
        // Reapplies the theme and the ThemeHelper window styling each time the screen comes back.
        setTheme(KioskUtil.THEME_RES);

        new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);

        // Refreshes the stored device_token, the same way activate does, but without copying it
        // into deviceDetails.
        deviceToken = KioskUtil.fetchFcmToken();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = "";
            KioskUtil.putAppSettingString(getApplicationContext(), "device_token", deviceToken);
        } else {
            KioskUtil.putAppSettingString(getApplicationContext(), "device_token", deviceToken);
        }


        // Recomputes the re-activate visibility, because the stored expiry can pass while the
        // screen is in the background.
        String expire = KioskUtil.getAppSettingString(getApplicationContext(), "activation_expire_date", "");


        if (expire != null && !expire.trim().isEmpty()) {
            long long_expire = Long.valueOf(expire);
            updateReActivateVisibility(long_expire);
        } else {
            reActivateLayout.setVisibility(View.GONE);
            trialExpireLayout.setVisibility(View.GONE);
            reActivateButton.setVisibility(View.GONE);
        }
    }

}
