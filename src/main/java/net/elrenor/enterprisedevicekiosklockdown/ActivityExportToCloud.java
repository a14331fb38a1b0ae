/*
 * Exports the device's kiosk settings to a cloud server. When online, the new-ID button builds a
 * settings JSON through KioskUtil.buildSettingsJson. exportSettings then posts it, with the
 * activation code and device reference, through a lazily created Volley queue while a
 * non-cancelable progress dialog shows. A status of 1 stores the returned cloud ID in the cloud
 * history and shows it in a dialog that can copy it to the clipboard; a status of 0 shows the
 * server's message. The existing-ID button hands off to ActivityImportOrExportSettings instead.
 * The database is opened in onCreate and onResume and closed in onPause.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.json.JSONObject;

public class ActivityExportToCloud extends AppCompatActivity implements View.OnClickListener {

    ActionBar actionBar;
    Button existingIdButton;
    androidx.appcompat.widget.AppCompatButton newIdButton, closeButton;
    Context context;
    private static String LOG_TAG = "ExportCloudSettings";
    ImageView downloadIcon;
    ThemeHelper statusBarHelper;
    /**
     * Static, so it is shared across instances. exportSettings replaces it before each request,
     * and both callbacks dismiss it.
     */
    static ProgressDialog progressDialog;
    /**
     * Blocks double taps. It is cleared when an export or hand-off starts, and set again in both
     * request callbacks and in onResume.
     */
    boolean canExport = true;

    /**
     * Created on the first export, reused afterwards and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    protected KioskDatabase database;


    /**
     * The dialog is not cancelable, so back presses and outside taps do nothing; only the action
     * button (which also copies the ID) or the close image dismisses it. The caller must show the
     * returned dialog.
     */
    public Dialog buildCloudIdDialog(Context context, final String cloudId) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_cloud_id_dialog);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        TextView txtCloudId = (TextView) dialog.findViewById(R.id.txtCloudId);

        Button button = (androidx.appcompat.widget.AppCompatButton) dialog.findViewById(R.id.btn_red);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.imgCloseDialog);
        txtTitle.setText(getString(R.string.pref_title_export_cloud));
        txtMessage.setText(getString(R.string.settings_exported_to_cloud));
        txtCloudId.setText(String.format("Cloud ID: %s", cloudId));
        // A stored primary color of 0 means none is set, so the fixed fallback color is used, the
        // same one onCreate applies to the buttons.
        int primaryColor = KioskUtil.getAppSettingInt(ActivityExportToCloud.this.context, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            button.setTextColor(primaryColor);
        } else {
            button.setTextColor(Color.parseColor("#990D00"));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // getSystemService may return null, hence the check. The ID is copied as plain
                // text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", cloudId);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        });

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        return dialog;
    }

    /**
     * Runs from the button handler on the main thread. Volley delivers both callbacks there too,
     * where they reset canExport and dismiss the static progress dialog.
     */
    public void exportSettings(final JSONObject settings) {
        // An empty string is sent when no activation code is stored.
        final String activationCode = KioskUtil.getAppSettingString(context, "activation_code", "");

        String url = AppConstants.serverUrl("https://app.kioskvendor.example/app-cloud-settings/create");
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonResponse) {

                        canExport = true;
                        if (progressDialog.isShowing()) {
                            // Any exception from dismiss is caught and logged so the response is
                            // still parsed.
                            try {
                                progressDialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                        try {
                            JSONObject responseObject = new JSONObject(jsonResponse);
                            Log.i(LOG_TAG, responseObject.toString() + "Status");
                            // getInt and getString throw when a key is missing. Any such failure
                            // is caught below, and the user sees nothing beyond the closed
                            // progress dialog.
                            int status = responseObject.getInt("status");
                            String message = responseObject.getString("message");
                            if (status == 1) {
                                String cloudId = responseObject.getString("cloud_id");
                                responseObject.getString("qr_code_img_url");
                                Log.i(LOG_TAG, "Successfully inserted");

                                if (database != null) {
                                    if (!database.isDatabaseOpen()) {
                                        database.openDatabase();
                                    }
                                    // Records the new cloud ID with the value "1". The handle is
                                    // reopened first if onPause closed it.
                                    database.saveCloudHistory(cloudId, "1");
                                }

                                // Uses the activity context, so the dialog attaches to this
                                // screen's window.
                                buildCloudIdDialog(context, cloudId).show();


                            } else if (responseObject.getInt("status") == 0) {
                                Log.i(LOG_TAG, "Successfully Not");
                                UserSettingsActivity.showMessageDialog(message, context);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors, timeouts and non-2xx replies land here. The flag is
                        // reset so the user can try again.
                        canExport = true;
                        Log.i(LOG_TAG, "onErrorResponse: " + error.toString());
                        if (progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                        Log.e(LOG_TAG, "Server response null");
                        UserSettingsActivity.showMessageDialog(context.getString(R.string.something_went_wrong), context);

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Post params to be sent to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("activation_code", activationCode);
                params.put("settings_file", settings.toString());
                params.put("reference", KioskUtil.getImeiOrId(getApplicationContext()));
                params.put("type", "1");
                params.put("product_type", "1");
                return params;
            }
        };
        // The dialog is created and shown before the request is queued, so either callback always
        // finds it set.
        progressDialog = new ProgressDialog(ActivityExportToCloud.this);
        progressDialog.setTitle(getString(R.string.pref_title_export_cloud));
        progressDialog.setMessage(getString(R.string.exporting_your_device_settngs));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // The library's default timeout applies. With 0 retries, the export is attempted exactly
        // once.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);


        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        request.setRetryPolicy(policy);
        requestQueue.add(request);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCloseCloudSettings:

                finish();
                break;
            case R.id.btnExportToExistingId:
                // The flag is cleared before launching, so a second tap before this activity
                // pauses does nothing. onResume sets it back when the user returns.
                if (canExport) {
                    canExport = false;
                    Intent importIntent = new Intent(context, ActivityImportOrExportSettings.class);
                    importIntent.putExtra("is_from_export", true);
                    importIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(importIntent);
                }

                break;
            case R.id.btnExportToNewId:
                // Connectivity is checked before the guard, so an offline tap shows the failure
                // dialog and leaves canExport untouched.
                if (KioskUtil.hasInternetConnection(context)) {
                    if (canExport) {
                        NewCloudExporter cloudExporter;
                        canExport = false;
                        cloudExporter = new NewCloudExporter();
                        cloudExporter.startExport();
                    }
                } else {
                    UserSettingsActivity.showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog), context);

                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the layout inflated below.
        setTheme(KioskUtil.THEME_RES);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_to_cloud);
        context = this;

        database = new KioskDatabase(getApplicationContext());
        database.openDatabase();

        String strScreenLockKey = "screen_timeout";
        boolean screenAlwaysOn = KioskUtil.getAppSettingBoolean(getApplicationContext(), strScreenLockKey, false);
        if (!screenAlwaysOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Opening this screen writes user_mode 1 and admin_mode false into the app settings.
        KioskUtil.putAppSettingInt(getApplicationContext(), "user_mode", 1);
        KioskUtil.putAppSettingBoolean(getApplicationContext(), "admin_mode", false);
        KioskUtil.putAppSettingBoolean(getApplicationContext(), "admin_mode", false);
        String versionKey = "upgrade_status";
        String version = KioskUtil.getAppSettingString(getApplicationContext(), versionKey, "0");
        // Any upgrade_status other than "0" selects a different analytics category. Both branches
        // send one View event with the same label.
        if (!version.equalsIgnoreCase("0")) {
            Tracker t = GoKioskApp.getTracker();
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Activiy-ExportToCloud-Settings", "View");
            builder.setLabel("IExport To Cloud");
            t.send(builder.build());
        } else {
            Tracker t = GoKioskApp.getTracker();
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Activiy-Export-ToCloud", "View");
            builder.setLabel("IExport To Cloud");
            t.send(builder.build());
        }


        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        statusBarHelper = new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);

        downloadIcon = (ImageView) findViewById(R.id.ivDownload);
        newIdButton = (androidx.appcompat.widget.AppCompatButton) findViewById(R.id.btnExportToNewId);
        existingIdButton = (Button) findViewById(R.id.btnExportToExistingId);
        closeButton = (androidx.appcompat.widget.AppCompatButton) findViewById(R.id.btnCloseCloudSettings);

        newIdButton.setOnClickListener(this);
        existingIdButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);


        // One tinted drawable instance is shared by the close and existing-ID buttons, while the
        // new-ID button keeps its layout background.
        int primaryColor = KioskUtil.getAppSettingInt(this, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            downloadIcon.setColorFilter(primaryColor);
            Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg);
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, primaryColor);

            closeButton.setBackgroundDrawable(drawable);
            existingIdButton.setBackgroundDrawable(drawable);
        } else {

            Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg);
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, Color.parseColor("#990D00"));
            closeButton.setBackgroundDrawable(drawable);
            existingIdButton.setBackgroundDrawable(drawable);
            downloadIcon.setColorFilter(Color.parseColor("#990D00"));
        }
    }

    /**
     * The back key is consumed here and routed to onBackPressed, the same path the action bar's
     * home button takes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.i(LOG_TAG, "Back Pressed");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no further queued requests are processed
        // once the screen is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * The database is closed whenever the screen leaves the foreground and reopened in onResume.
     * Code running in between must reopen it before use, as the success callback does.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (database != null) {
            database.close();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here re-enables both export buttons after returning from
        // ActivityImportOrExportSettings, whose launch left canExport false.
        canExport = true;
        if (database != null && !database.isDatabaseOpen()) {
            database.openDatabase();
        }

        // Theme and status bar colors are applied again on every resume, not only at creation.
        setTheme(KioskUtil.THEME_RES);
        statusBarHelper = new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);
    }

    /**
     * Builds the settings JSON from the current app state at export time and passes it straight to
     * exportSettings, holding no state of its own.
     */
    private class NewCloudExporter {
        public void startExport() {
            JSONObject settings = KioskUtil.buildSettingsJson(context);


            exportSettings(settings);
        }

    }
}
