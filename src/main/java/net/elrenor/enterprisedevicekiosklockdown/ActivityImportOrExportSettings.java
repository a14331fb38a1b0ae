/*
 * Moves kiosk settings between this device and a server-side store addressed by a cloud id, and
 * applies imported settings by activating the device. The id is typed, picked from a history list
 * read backwards from the local database, or returned by the scanner screen; onClick then posts it
 * through a lazily built Volley queue. Export uploads a settings JSON built from the device.
 * Import downloads a settings file and has the user confirm the last three characters of its
 * activation code; activateDevice then rewrites apps, websites and stored preferences and opens
 * the home screen. The canProceed flag blocks repeat launches until onResume or an export outcome
 * resets it.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.adapter.CloudHistoryAdapter;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.EntitiesCloudHistory;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the four buttons and the clear-history text; onClick tells
 * them apart by view id.
 */
public class ActivityImportOrExportSettings extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static inflater assigned in onCreate and again each time the activation-code dialog is
     * built.
     */
    public static LayoutInflater layoutInflater;
    Context context;
    TextView titleText;
    EditText cloudIdInput;
    RecyclerView historyList;
    private CloudHistoryAdapter historyAdapter;
    Button importExportButton, scanQrButton, showQrButton, cancelButton;
    ActionBar actionBar;
    /**
     * Holds the FCM token that activateDevice fetches when the stored device details carry none;
     * it is set to an empty string when the fetch returns nothing.
     */
    String deviceToken = "";
    /**
     * Request code for the scanner screen; onActivityResult reads a cloud id only for results
     * carrying this code, and both places that launch the scanner pass it.
     */
    public static int SCAN_REQUEST_CODE = 1001;
    private static String logTag = "ExportSettings";
    TextView clearHistoryText;
    /**
     * Read once from the is_from_export intent extra to choose the title and button label; onClick
     * later decides between export and import by reading that label, not this flag.
     */
    boolean fromExport = false;
    /**
     * Assigned to each entity as history rows are loaded, so after a load it holds the one built
     * last, which comes from the cursor's first row because rows are read backwards.
     */
    EntitiesCloudHistory lastHistory;
    /**
     * Static handle to the live screen so the activation success path can finish it; set in
     * onCreate and not cleared anywhere in this class.
     */
    public static ActivityImportOrExportSettings instance;
    /**
     * The list indexed by the history row click handler; refreshCloudHistory changes its contents
     * in place rather than assigning a new list, so the handler keeps seeing the same object.
     */
    private ArrayList<EntitiesCloudHistory> cloudHistory = new ArrayList<>();
    /**
     * Opened in onCreate and onResume and closed in onPause; network callbacks can arrive while
     * paused, which is why every use below checks isDatabaseOpen and reopens first.
     */
    protected KioskDatabase database;
    /**
     * Created on first use by getRequestQueue and stopped and dropped in onDestroy.
     */
    private RequestQueue requestQueue;
    ThemeHelper themeHelper;
    /**
     * Guard against launching export, the scanner or the QR screen twice: set false when one
     * starts, set true again in onResume and in every export outcome.
     */
    boolean canProceed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        setTheme(KioskUtil.THEME_RES);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_settings);
        context = this;
        instance = this;
        // A missing extra defaults to import mode.
        fromExport = getIntent().getBooleanExtra("is_from_export", false);

        // A new database helper per activity; onPause closes it and onResume reopens it.
        database = new KioskDatabase(getApplicationContext());
        database.openDatabase();

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The screen is held on unless the stored screen_timeout flag is true; activateDevice
        // writes that flag from use_system_screen_timeout.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(),
                "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Entering this screen records user mode 1 and turns admin mode off in the stored
        // settings.
        KioskUtil.putAppSettingInt(getApplicationContext(), "user_mode", 1);
        KioskUtil.putAppSettingBoolean(getApplicationContext(), "admin_mode", false);

        KioskUtil.putAppSettingBoolean(getApplicationContext(), "admin_mode", false);

        // Google Analytics tracking code start....

        if (!KioskUtil.getAppSettingString(getApplicationContext(),
                "upgrade_status", "0").toString().equalsIgnoreCase("0")) {

            // Any upgrade_status other than "0" logs the Google Analytics view event under the
            // regular category; activateDevice stores "1" there on success. The default "0" falls
            // to the demo category below.
            Tracker t = GoKioskApp.getTracker();
            t.send(new HitBuilders.EventBuilder("Activiy-ImportORExport", "View")
                    .setLabel("IExport To Cloud")
                    .build());
        } else {
            Tracker f = GoKioskApp.getTracker();

            f.send(new HitBuilders.EventBuilder("Activiy-ImportORExport-Demo", "View").setLabel("IExport To Cloud").build());
        }


        // Google Analytics tracking code end...


        actionBar = getSupportActionBar();
        // The up arrow appears only when the theme provides an action bar; onOptionsItemSelected
        // treats it as back.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        themeHelper = new ThemeHelper(this);
        // Window and action bar colors come from the theme helper; onResume applies them again.
        ThemeHelper.applyThemeToWindow(getWindow(), actionBar);


        cloudIdInput = findViewById(R.id.edtTxtCloudID);
        titleText = findViewById(R.id.txtTitle);
        clearHistoryText = findViewById(R.id.txtClearHistory);
        // The clear-history label is underlined over its full length.
        SpannableString content = new SpannableString(getString(R.string.clear_history));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        clearHistoryText.setText(content);

        historyList = findViewById(R.id.listHistory);

        importExportButton = findViewById(R.id.btnImportExport);
        scanQrButton = findViewById(R.id.btnScanQR);
        showQrButton = findViewById(R.id.btnShowQR);
        cancelButton = findViewById(R.id.btnCancel);


        // All four buttons and the clear-history text route to this activity's onClick.
        importExportButton.setOnClickListener(this);
        scanQrButton.setOnClickListener(this);
        showQrButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearHistoryText.setOnClickListener(this);

        // The labels are literal text because onClick compares the button text with exactly
        // "Export" and "Import"; changing one side without the other disables the button's action.
        if (fromExport) {
            titleText.setText("Export Settings");
            importExportButton.setText("Export");
        } else {
            titleText.setText("Import Settings");
            importExportButton.setText("Import");
        }

        // Set LayoutManager for recycler view
        historyAdapter = new CloudHistoryAdapter(cloudHistory);
        // Vertical list; the first adapter over the empty list is replaced below once history has
        // been loaded.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        historyList.setLayoutManager(linearLayoutManager);
        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.setAdapter(historyAdapter);

        // History is loaded into the field before the second adapter is built, so the adapter and
        // the row click handler start from the same loaded list.
        cloudHistory = loadCloudHistory();
        historyAdapter = new CloudHistoryAdapter(context, cloudHistory, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes the field list's current contents, so the list must
                // stay in step with what the adapter shows.
                String cloudId = cloudHistory.get(position).getCloudId();
                cloudIdInput.setText(cloudId);
                // A non-empty id tints the action button with the stored primary color, or with
                // the fixed fallback color when the stored value is 0 (unset); an empty id shows
                // the gray drawable. Setting the text also triggers the watcher below, which
                // applies the same rule.
                if (cloudIdInput.getText().toString().length() > 0) {
                    int buttonColor = KioskUtil.getAppSettingInt(
                            ActivityImportOrExportSettings.this, "strPrimaryColor", 0);
                    if (buttonColor != 0) {
                        Drawable background = DrawableCompat.wrap(AppCompatResources.getDrawable(ActivityImportOrExportSettings.this, R.drawable.button_bg));
                        DrawableCompat.setTint(background, buttonColor);
                        importExportButton.setBackgroundDrawable(background);
                    } else {
                        Drawable background = DrawableCompat.wrap(AppCompatResources.getDrawable(ActivityImportOrExportSettings.this, R.drawable.button_bg));
                        DrawableCompat.setTint(background, Color.parseColor("#990D00"));
                        importExportButton.setBackgroundDrawable(background);
                    }
                } else {
                    importExportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.import_full_gray));
                }
            }
        });
        historyList.setAdapter(historyAdapter);

        // Ties the action button's look to the field length: typing one character tints it,
        // deleting back to zero greys it. A space-only entry still tints it, but onClick trims and
        // rejects it, and the button stays clickable even when grey.
        cloudIdInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    int buttonColor = KioskUtil.getAppSettingInt(
                            ActivityImportOrExportSettings.this, "strPrimaryColor", 0);
                    if (buttonColor != 0) {
                        Drawable background = DrawableCompat.wrap(AppCompatResources.getDrawable(ActivityImportOrExportSettings.this, R.drawable.button_bg));
                        DrawableCompat.setTint(background, buttonColor);
                        importExportButton.setBackgroundDrawable(background);
                    } else {
                        Drawable background = DrawableCompat.wrap(AppCompatResources.getDrawable(ActivityImportOrExportSettings.this, R.drawable.button_bg));
                        DrawableCompat.setTint(background, Color.parseColor("#990D00"));
                        importExportButton.setBackgroundDrawable(background);
                    }
                } else {
                    importExportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.import_full_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    /**
     * Confirmation dialog that cannot be cancelled, so only yes or no closes it; yes deletes every
     * stored cloud history row and empties the shown list.
     */
    private void showClearHistoryDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.clear_history))
                .setMessage(getString(R.string.clear_all_cid))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Delete data from database

                        if (database != null) {
                            // The database may have been closed by onPause, so it is reopened
                            // before deleting.
                            if (!database.isDatabaseOpen()) {
                                database.openDatabase();
                            }
                            database.deleteCloudHistory();
                        }

                        // The in-memory list is cleared only when it has items. The adapter, with
                        // its row click handler, is refreshed so the view empties.
                        if (cloudHistory != null && cloudHistory.size() > 0) {
                            cloudHistory.clear();
                            historyAdapter.refreshItems();
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Reads every cloud history row into a new list, starting from the last cursor row. With no
     * database or a null cursor it returns an empty list; an empty cursor is already before-first,
     * so the loop body never runs.
     */
    private ArrayList<EntitiesCloudHistory> loadCloudHistory() {
        ArrayList<EntitiesCloudHistory> historyList = new ArrayList<>();

        if (database != null) {
            if (!database.isDatabaseOpen()) {
                database.openDatabase();
            }

            Cursor cursor = database.getCloudHistory();

            if (cursor != null) {
                // Walks from the last row back to the first; moveToPrevious from the first row
                // leaves the cursor before-first and ends the loop. Rows A, B, C in cursor order
                // become the list C, B, A.
                cursor.moveToLast();

                while (!cursor.isBeforeFirst()) {
                    String cloudId = cursor.getString(cursor.getColumnIndex("cloud_id"));
                    String updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    // The type column must parse as an integer, as the saved values "1" and "2"
                    // do; any other text throws NumberFormatException out of this method.
                    lastHistory = new EntitiesCloudHistory(cloudId, updatedAt, Integer.parseInt(type));
                    historyList.add(lastHistory);
                    cursor.moveToPrevious();
                }
                // The cursor is closed here, after the loop.
                cursor.close();
            }
        }

        return historyList;
    }


    /**
     * Activates this device with a confirmed activation code and, on success, applies the settings
     * object from a cloud import. It makes sure an FCM token is on hand, shows a blocking progress
     * dialog and POSTs the code with device details. The response status picks the branch: 1 or 2
     * applies everything and opens the home screen, 4 shows the expired dialog, and any other
     * value shows the server's message.
     */
    public void activateDevice(final JSONObject jsonObject, final String qr_code_data) {
        final DeviceDetails deviceDetails = KioskUtil.getDeviceDetails(context);

        // Any exception before the request is queued, from the token fetch or from building the
        // dialog or request, is caught at the end and only logged.
        try {
            // A token is fetched only when the stored details have none; a fetched token is also
            // written into deviceDetails so getParams sends it.
            if (deviceDetails.getDeviceToken().isEmpty()) {
                deviceToken = KioskUtil.fetchFcmToken();
                if (TextUtils.isEmpty(deviceToken)) {
                    deviceToken = "";
                    // Store an empty string in "device_token" while no FCM token is available
                    KioskUtil.putAppSettingString(getApplicationContext(),
                            "device_token", "");
                } else {
                    KioskUtil.putAppSettingString(getApplicationContext(),
                            "device_token", deviceToken);
                    deviceDetails.setDeviceToken(deviceToken);
                }
            }

            // The progress dialog cannot be cancelled by the user; both listeners dismiss it
            // first, catching and logging any exception from dismiss so the response is still
            // handled.
            final ProgressDialog loadingDialog = new ProgressDialog(context);
            loadingDialog.setTitle(getString(R.string.pref_title_import_file));
            loadingDialog.setMessage(getString(R.string.activation_in_progress));
            loadingDialog.setCancelable((false));
            loadingDialog.setIndeterminate(true);
            loadingDialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    AppConstants.serverUrl("https://app.vendor.example/realtime_activated_device.php"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        String msg;
                        Gson gson = new Gson();
                        ResponseBean responseBean = new ResponseBean();
                        // Gson returns null for an empty body, which the else branch handles.
                        // Malformed JSON throws and is reported by the outer catch.
                        responseBean = gson.fromJson(response, ResponseBean.class);
                        if (responseBean != null) {
                            Log.i(logTag, responseBean.getStatus() + "Status");
                            int a = responseBean.getStatus();
                            // Statuses 1 and 2 share the success path; 4 opens the expired dialog;
                            // every other value, 0 and 3 included, shows the server message.
                            switch (a) {

                                case 1:
                                case 2:
                                    // Subscription, activation status, upgrade flag, expiry date
                                    // and trial flag are written before any imported setting, so
                                    // they remain stored even when a later required key is missing
                                    // and throws.
                                    KioskUtil.putAppSettingInt(getApplicationContext(), "is_subscribe", responseBean.getIs_subscribe());

                                    KioskUtil.putAppSettingInt(context, "activation_status", 1);
                                    KioskUtil.putAppSettingString(context, "upgrade_status", "1");
                                    // The activation code is saved only when none is stored yet;
                                    // an existing code is kept.
                                    String qrcode = KioskUtil.getAppSettingString(context, "activation_code", "");
                                    if (qrcode.equals("")) {
                                        KioskUtil.putAppSettingString(context, "activation_code", qr_code_data);
                                    }
                                    KioskUtil.putAppSettingString(context,
                                            "activation_expire_date", responseBean.getExpDate());

                                    KioskUtil.putAppSettingInt(context, "activation_trail_status", responseBean.getIsTrial());

                                    Spanned msgg;
                                    msg = responseBean.getMsg();
                                    // The server message is parsed as HTML before the toast shows
                                    // it.
                                    msgg = Html.fromHtml(msg);
                                    Toast.makeText(context, msgg, Toast.LENGTH_LONG).show();
                                    KioskUtil.putAppSettingInt(context, "subscribe_for_web", responseBean.getIsSubscribeForWeb());


                                    // The realtime node from the server is used only when none is
                                    // configured; a null, empty or whitespace-only value counts as
                                    // none.
                                    String fb_db_name = KioskPolicy.getInstance(context).getRealtimeDbNode();
                                    if (fb_db_name == null || fb_db_name.trim().isEmpty()) {
                                        KioskPolicy.getInstance(context).setRealtimeDbNode(responseBean.getRealtime_db_node());
                                    }

                                    // Reads back the is_subscribe value stored above; only the
                                    // value 1 opens the home screen password dialog for this code.
                                    int subscribe_paid_status = KioskUtil.getAppSettingInt(context, "is_subscribe", 0);
                                    if (subscribe_paid_status == 1) {
                                        HomeActivity.passwordDialog(context, qr_code_data);
                                    }

                                    // allowed_apps is required: without it getJSONArray throws
                                    // into the catch further down, which shows the generic error
                                    // after the values above are already stored.
                                    JSONArray jsonArray = jsonObject.getJSONArray("allowed_apps");
                                    if (database != null) {
                                        if (!database.isDatabaseOpen()) {
                                            database.openDatabase();
                                        }

                                        // All apps are deleted before the loop, so the imported
                                        // list replaces the existing one instead of merging with
                                        // it; an empty array leaves no apps stored.
                                        database.deleteAllApps();
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        // Each app entry must carry all eight of these keys or the
                                        // loop throws; componentName and isSystemApp are optional
                                        // and default to null and 0.
                                        int folderid = jsonObject1.getInt("folderId");
                                        String packagename = jsonObject1.getString("packageName");
                                        String apps_lable = jsonObject1.getString("appLabel");
                                        int apps_icon = jsonObject1.getInt("appIcon");
                                        String apppassword = jsonObject1.getString("appPassword");
                                        int hideiconinhome = jsonObject1.getInt("hideIconInHomescreen");
                                        int launchappstartup = jsonObject1.getInt("launchAppAtStartup");
                                        int restartapprelaunch = jsonObject1.getInt("restartAppOnRelaunch");
                                        String componentName = null;
                                        if (jsonObject1.has("componentName")) {
                                            componentName = jsonObject1.getString("componentName");
                                        }


                                        KioskAppDetail kioskAppDetail = new KioskAppDetail();
                                        kioskAppDetail.setFoderId(folderid);
                                        kioskAppDetail.setPackageName(packagename);
                                        kioskAppDetail.setAppLable(apps_lable);
                                        kioskAppDetail.setAppIcon(apps_icon);
                                        kioskAppDetail.setAppPassword(apppassword);
                                        kioskAppDetail.setHideIconinHomescreen(hideiconinhome);
                                        kioskAppDetail.setLaunchatStartup(launchappstartup);
                                        kioskAppDetail.setRestartAppOnRelaunch(restartapprelaunch);
                                        kioskAppDetail.setComponentName(componentName);
                                        if (jsonObject1.has("isSystemApp")) {
                                            kioskAppDetail.setSystemApp(jsonObject1.getInt("isSystemApp"));
                                        } else {
                                            kioskAppDetail.setSystemApp(0);
                                        }

                                        if (database != null) {

                                            if (!database.isDatabaseOpen()) {
                                                database.openDatabase();
                                            }


                                            database.insertApp(kioskAppDetail);

                                        }
                                    }

                                    // Websites are optional: without allowed_websites the stored
                                    // websites and link settings stay as they are; with it both
                                    // tables are emptied and refilled, even from an empty array.
                                    if (jsonObject.has("allowed_websites")) {

                                        JSONArray jsonArray1 = jsonObject.getJSONArray("allowed_websites");

                                        if (database != null) {
                                            if (!database.isDatabaseOpen()) {
                                                database.openDatabase();
                                            }

                                            database.deleteWebsiteNames();
                                            database.deleteWebsiteLinkSettings();
                                        }


                                        for (int i = 0; i < jsonArray1.length(); i++) {


                                            JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                                            // Five keys are required per site; note that
                                            // websitelink is stored as the website name and
                                            // websitename as its display text, and iconpath
                                            // defaults to an empty string.
                                            int subdomain = jsonObject1.getInt("subdomain");
                                            int protocol = jsonObject1.getInt("protocol");
                                            int startup = jsonObject1.getInt("startup");
                                            String work_url = jsonObject1.getString("websitelink");
                                            String work_link = jsonObject1.getString("websitename");
                                            String icon_path = "";
                                            if (jsonObject1.has("iconpath")) {
                                                icon_path = jsonObject1.getString("iconpath");
                                            }

                                            WebsiteNames objWebsiteNames = new WebsiteNames();
                                            objWebsiteNames.setWebsiteProtocol(protocol);
                                            objWebsiteNames.setStartup(startup);
                                            objWebsiteNames.setSubdomain(subdomain);
                                            objWebsiteNames.setWebsiteDisplay(work_link);
                                            objWebsiteNames.setWebsiteName(work_url);
                                            objWebsiteNames.setIconImagePath(icon_path);

                                            // The three per-site toggles default to 0 when their
                                            // keys are absent.
                                            int location = 0;
                                            if (jsonObject1.has("location_setting")) {
                                                location = jsonObject1.getInt("location_setting");
                                            }
                                            int av = 0;
                                            if (jsonObject1.has("audiovideo_setting")) {
                                                av = jsonObject1.getInt("audiovideo_setting");
                                            }
                                            int im = 0;
                                            if (jsonObject1.has("incognito_mode")) {
                                                im = jsonObject1.getInt("incognito_mode");
                                            }


                                            if (database != null) {
                                                if (!database.isDatabaseOpen()) {
                                                    database.openDatabase();
                                                }

                                                // The row id returned for the new website keys its
                                                // link settings row; it is narrowed from long to int
                                                // for that call.
                                                long websiteId = database.insertWebsiteName(objWebsiteNames);

                                                database.insertWebsiteLinkSetting((int) websiteId, location, av, im);
                                            }

                                        }


                                    }

                                    // admin_password is required and replaces the stored password.
                                    String adminpassword = jsonObject.getString("admin_password");
                                    if (database != null) {

                                        if (!database.isDatabaseOpen()) {
                                            database.openDatabase();
                                        }


                                        database.updatePassword(adminpassword);
                                    }

                                    // Browser settings are optional. Each entry must carry all
                                    // seventeen fields, and every entry writes the same keys, so
                                    // with several entries the last one wins.
                                    if (jsonObject.has("browser_setting")) {
                                        JSONArray jsonArray2 = jsonObject.getJSONArray("browser_setting");
                                        for (int i = 0; i < jsonArray2.length(); i++) {

                                            JSONObject jsonObject2 = jsonArray2.getJSONObject(i);

                                            boolean single_url_mode = jsonObject2.getBoolean("single_url_mode");
                                            boolean idle_page_time_out = jsonObject2.getBoolean("idle_page_time_out");
                                            int timeout = jsonObject2.getInt("timeout");
                                            boolean full_screen_mode = jsonObject2.getBoolean("full_screen_mode");
                                            boolean always_hide_toolbar = jsonObject2.getBoolean("always_hide_toolbar");
                                            boolean show_toolbar = jsonObject2.getBoolean("show_toolbar");
                                            String orientation = jsonObject2.getString("orientation");
                                            boolean screen_saver = jsonObject2.getBoolean("screensaver");
                                            int screen_saver_timeout = jsonObject2.getInt("screensaver_timeout");
                                            boolean home_icon = jsonObject2.getBoolean("home_icon");
                                            boolean restart_app = jsonObject2.getBoolean("restart_app");
                                            boolean clear_cookies = jsonObject2.getBoolean("clear_cookies");
                                            boolean clear_forms = jsonObject2.getBoolean("clear_forms");
                                            boolean reload_on_network = jsonObject2.getBoolean("reload_on_network");
                                            int delayed_loadon_startup = jsonObject2.getInt("delayed_load_on_startup");
                                            boolean enable_blacklist = jsonObject2.getBoolean("enable_blacklist");
                                            String blacklist_urls = jsonObject2.getString("blacklisturls");

                                            // Several JSON names map to different setting keys:
                                            // always_hide_toolbar to hide_toolbar, show_toolbar to
                                            // show_toolbar_on_swipe_down, home_icon to homeicon,
                                            // restart_app to show_restart_app, reload_on_network
                                            // to reload_on_network_connect, blacklisturls to
                                            // black_list_urls.
                                            KioskUtil.putAppSettingBoolean(context, "single_url_mode", single_url_mode);
                                            KioskUtil.putAppSettingBoolean(context, "idle_page_time_out", idle_page_time_out);
                                            KioskUtil.putAppSettingInt(context, "timeout", timeout);
                                            KioskUtil.putAppSettingBoolean(context, "full_screen_mode", full_screen_mode);
                                            KioskUtil.putAppSettingBoolean(context, "hide_toolbar", always_hide_toolbar);
                                            KioskUtil.putAppSettingBoolean(context, "show_toolbar_on_swipe_down", show_toolbar);
                                            KioskUtil.putAppSettingString(context, "orientation", orientation);
                                            KioskUtil.putAppSettingBoolean(context, "screensaver", screen_saver);
                                            KioskUtil.putAppSettingInt(context, "screensaver_timeout", screen_saver_timeout);
                                            KioskUtil.putAppSettingBoolean(context, "homeicon", home_icon);
                                            KioskUtil.putAppSettingBoolean(context, "show_restart_app", restart_app);
                                            KioskUtil.putAppSettingBoolean(context, "clear_cookies", clear_cookies);
                                            KioskUtil.putAppSettingBoolean(context, "clear_forms", clear_forms);
                                            KioskUtil.putAppSettingBoolean(context, "reload_on_network_connect", reload_on_network);
                                            KioskUtil.putAppSettingInt(context, "delayed_load_on_startup", delayed_loadon_startup);
                                            KioskUtil.putAppSettingBoolean(context, "enable_blacklist", enable_blacklist);
                                            KioskUtil.putAppSettingString(context, "black_list_urls", blacklist_urls);
                                        }
                                    }


                                    // peripheral_settings is required; each entry overwrites the
                                    // same three keys, so the last entry wins and an empty array
                                    // changes nothing.
                                    JSONArray jsonArray3 = jsonObject.getJSONArray("peripheral_settings");
                                    for (int i = 0; i < jsonArray3.length(); i++) {

                                        JSONObject jsonObject3 = jsonArray3.getJSONObject(i);

                                        boolean wifi = jsonObject3.getBoolean("wifi");
                                        boolean bluetooth = jsonObject3.getBoolean("bluetooth");
                                        boolean mobiledata = jsonObject3.getBoolean("mobiledata");

                                        // The three flags are stored under these label strings
                                        // rather than the JSON names.
                                        String[] allowed_peripheral_settings = {"Wifi Setting",
                                                "Bluetooth Setting", "Mobile Data Setting"};


                                        KioskUtil.putAppSettingBoolean(context, allowed_peripheral_settings[0], wifi);
                                        KioskUtil.putAppSettingBoolean(context, allowed_peripheral_settings[1], bluetooth);
                                        KioskUtil.putAppSettingBoolean(context, allowed_peripheral_settings[2], mobiledata);
                                    }

                                    // Both flags are required; the screen timeout value is the one
                                    // onCreate reads to decide whether to keep the screen on.
                                    boolean single_app = jsonObject.getBoolean("single_mode_app");
                                    KioskUtil.putAppSettingBoolean(context, "single_app_mode", single_app);

                                    boolean system_screen_timeout = jsonObject.getBoolean("use_system_screen_timeout");
                                    KioskUtil.putAppSettingBoolean(context, "screen_timeout",
                                            system_screen_timeout);

                                    // Full screen and home screen orientation are stored only when
                                    // present; otherwise the current values stay.
                                    if (jsonObject.has("enable_full_screen")) {
                                        boolean full_screen = jsonObject.getBoolean("enable_full_screen");
                                        KioskUtil.putAppSettingBoolean(context, "enable_full_screen",
                                                full_screen);
                                    }

                                    if (jsonObject.has("homescreen_orientation")) {
                                        String orientation = jsonObject.getString("homescreen_orientation");
                                        KioskUtil.putAppSettingString(context, "home_screen_orientation",
                                                orientation);
                                    }

                                    // homescreen_wallpaper is required; every entry writes the
                                    // same four keys, so the last one wins and an empty array
                                    // leaves the wallpaper settings unchanged.
                                    JSONArray jsonArray4 = jsonObject.getJSONArray("homescreen_wallpaper");
                                    for (int i = 0; i < jsonArray4.length(); i++) {
                                        JSONObject jsonObjectWallpaperInfo = jsonArray4.getJSONObject(i);
                                        String wallpaper_key = jsonObjectWallpaperInfo.getString("systemWallpaper");
                                        String path = jsonObjectWallpaperInfo.getString("path");
                                        String fillType = jsonObjectWallpaperInfo.getString("fillType");
                                        String textcolor = jsonObjectWallpaperInfo.getString("textColor");

                                        KioskUtil.putAppSettingString(context, "select_setting", wallpaper_key);
                                        KioskUtil.putAppSettingString(context, "image_path", path);
                                        KioskUtil.putAppSettingString(context, "fill_type", fillType);
                                        KioskUtil.putAppSettingString(context, "text_color", textcolor);
                                    }


                                    // branding_status must hold at least one entry and only the
                                    // first is read; an empty array makes getJSONObject(0) throw
                                    // into the generic error dialog.
                                    JSONArray jsonArray5 = jsonObject.getJSONArray("branding_status");
                                    JSONObject jsonObjectBrand = jsonArray5.getJSONObject(0);
                                    boolean status = jsonObjectBrand.getBoolean("status");
                                    String backgroundColor = jsonObjectBrand.getString("backgroundColor");
                                    String homeScreenTitle = jsonObjectBrand.getString("homeScreenTitle");

                                    KioskUtil.putAppSettingBoolean(context, "enable_brandng", status);
                                    KioskUtil.putAppSettingString(context, "gokiosk_admin", homeScreenTitle);
                                    KioskUtil.putAppSettingString(context, "color_code", backgroundColor);


                                    // Display settings are optional; the last entry wins, as with
                                    // the arrays above.
                                    if (jsonObject.has("display_settings")) {
                                        JSONArray jsonArray6 = jsonObject.getJSONArray("display_settings");

                                        for (int i = 0; i < jsonArray6.length(); i++) {
                                            JSONObject jsonObjectDisplaySettings = jsonArray6.getJSONObject(i);

                                            String selected_textsize = jsonObjectDisplaySettings.getString("selected_textsize_text");
                                            String text_size = jsonObjectDisplaySettings.getString("text_size");
                                            String selected_icontext = jsonObjectDisplaySettings.getString("selected_icon_text");
                                            String icon_size = jsonObjectDisplaySettings.getString("icon_size");
                                            String spacing_between_icons = jsonObjectDisplaySettings.getString("spacing_between_icons");

                                            // The numeric and label values swap key names:
                                            // text_size goes to text_size_sp,
                                            // selected_textsize_text to text_size, icon_size to
                                            // icon_size_dp, selected_icon_text to icon_size.
                                            KioskUtil.putAppSettingString(context, "text_size_sp", text_size);
                                            KioskUtil.putAppSettingString(context, "text_size", selected_textsize);
                                            KioskUtil.putAppSettingString(context, "icon_size_dp", icon_size);
                                            KioskUtil.putAppSettingString(context, "icon_size", selected_icontext);
                                            KioskUtil.putAppSettingString(context, "spacing_between_icon", spacing_between_icons);
                                        }
                                    }


                                    // Both integers are required and are stored under different
                                    // key names, setting_drawer and blocked_status.
                                    int setting = jsonObject.getInt("notification_drawer_limit");

                                    KioskUtil.putAppSettingInt(context, "setting_drawer", setting);


                                    int blocked_status = jsonObject.getInt("number_of_taps");

                                    KioskUtil.putAppSettingInt(context, "blocked_status", blocked_status);

                                    // The result is set and the home screen started in a new task
                                    // before both settings screens are finished through their
                                    // static handles; this screen's handle is the current
                                    // instance.
                                    Intent intent = new Intent(context, HomeActivity.class);
                                    setResult(RESULT_OK);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    if (ImportExportSettings.activeInstance != null) {
                                        ImportExportSettings.activeInstance.finish();
                                    }
                                    if (ActivityImportOrExportSettings.instance != null) {
                                        ActivityImportOrExportSettings.instance.finish();
                                    }

                                    // finish only schedules the close, so this code still runs;
                                    // with is_subscribe equal to 1 the app list and device details
                                    // are sent on.
                                    int is_subscribe12 = KioskUtil.getAppSettingInt(getApplicationContext(), "is_subscribe", 0);
                                    if (is_subscribe12 == 1) {
                                        HomeActivity.sendAllAppsBroadcast(context);
                                        HomeActivity.sendDeviceDetails(context);
                                    }
                                    break;
                                case 4:
                                    // The expired dialog comes from a new ActivateAppActivity
                                    // object, with this screen passed to build it.
                                    ActivateAppActivity ob = new ActivateAppActivity();
                                    AlertDialog alertDialog = ob.createExpiredDialog(ActivityImportOrExportSettings.this, context);
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.show();
                                    break;
                                default:
                                    Log.i(logTag, "Successfully Not inserted");
                                    // A null message here throws and ends in the generic error
                                    // dialog instead of this one.
                                    msg = responseBean.getMsg().toString();
                                    UserSettingsActivity.showMessageDialog(msg, context);
                                    break;
                            }

                        } else {
                            // A null bean, as from an empty body, marks the device as not
                            // activated and shows the activation-failed message.
                            Log.e(logTag, "Server response null");
                            KioskUtil.putAppSettingInt(context, "activation_status", 0);
                            msg = getString(R.string.message_of_activation_fail_from_server_dialog);
                            UserSettingsActivity.showMessageDialog(msg, context);
                        }

                    } catch (Exception e) {
                        // Malformed JSON and any missing required settings key end here with the
                        // generic error dialog; settings written before the failure stay written.
                        e.printStackTrace();
                        UserSettingsActivity.showMessageDialog(getString(R.string.some_error_occurred), context);
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Any network or HTTP error is treated like a null response: activation_status
                    // goes to 0 and the same failure message is shown.
                    Log.e(logTag, "Server response null");
                    KioskUtil.putAppSettingInt(context, "activation_status", 0);
                    String msg;
                    msg = getString(R.string.message_of_activation_fail_from_server_dialog);
                    UserSettingsActivity.showMessageDialog(msg, context);
                }
            }) {
                // Form fields of the POST: the code, device details and the fixed product type
                // "1". Volley calls getParams when it builds the body, so the token set above is
                // included.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("activated_code", qr_code_data);
                    map.put("os", deviceDetails.getMobileOsVersion());
                    map.put("device_model", deviceDetails.getMobileModel());
                    map.put("imei", deviceDetails.getImeiId());
                    map.put("wifi_mac", deviceDetails.getMacId());
                    map.put("ipaddress", deviceDetails.getIp());
                    map.put("extra_info", deviceDetails.getEmailId());
                    map.put("device_token", deviceDetails.getDeviceToken());
                    map.put("version_code", deviceDetails.getAppVersionCode());
                    map.put("version_name", deviceDetails.getAppVersionName());
                    map.put("product_type", "1");
                    return map;
                }
            };

            // A zero initial timeout and zero retries are passed here, unlike the library default
            // timeout used by import and export.
            RequestQueue queue = getRequestQueue();
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    0, 1.0f));
            queue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the settings stored under a cloud id and starts activation from them. On status 1 it
     * records the id in history as type "2", refreshes the list and opens the activation-code
     * dialog for the file's code; any other status shows the server message. Parse failures and
     * missing keys show the something-went-wrong dialog. This path does not use canProceed.
     */
    public void importCloudSettings(String code) {

        try {
            // Copied to a final local so getParams in the anonymous request can read it.
            final String c = code;
            final ProgressDialog loadingDialog = new ProgressDialog(this);
            loadingDialog.setTitle(getString(R.string.pref_title_import_cloud));
            loadingDialog.setMessage(getString(R.string.importing_settings));
            loadingDialog.setCancelable((false));
            loadingDialog.setIndeterminate(true);
            loadingDialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    AppConstants.serverUrl("https://app.vendor.example/app-cloud-settings/import"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (loadingDialog.isShowing()) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The body must be a JSON object with an integer status and a string
                        // message; a missing key throws into the catch below.
                        JSONObject jsonObject = new JSONObject(response);
                        Log.i(logTag, jsonObject.toString() + "Status");
                        String msg;
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 1) {
                            Log.i(logTag, "Successfully inserted");
                            // Store cloud id in history database
                            if (database != null) {
                                if (!database.isDatabaseOpen()) {
                                    database.openDatabase();
                                }

                                // The saved id is read from the input field when the response
                                // arrives, not from the trimmed code that was sent.
                                database.saveCloudHistory(cloudIdInput.getText().toString(),
                                        "2");
                                refreshCloudHistory();
                            }

                            // settings_file and its activation_code are required; the whole
                            // settings object is passed on so activateDevice can apply it once the
                            // code is confirmed.
                            JSONObject jsonObjectSettingFile = jsonObject.getJSONObject("settings_file");

                            String activation_code = jsonObjectSettingFile.getString("activation_code");
                            if (activation_code != null) {
                                // A blank or whitespace-only code cannot be confirmed, so the
                                // not-found message replaces the dialog.
                                if (!activation_code.trim().isEmpty()) {
                                    AlertDialog alertDialog = showActivationCodeDialog(activation_code, jsonObjectSettingFile);
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.show();
                                } else {
                                    msg = context.getString(R.string.activation_code_not_found);
                                    UserSettingsActivity.showMessageDialog(msg, context);
                                }
                            } else {
                                msg = context.getString(R.string.activation_code_not_found);
                                UserSettingsActivity.showMessageDialog(msg, context);
                            }

                        } else {
                            Log.i(logTag, "Successfully Not");
                            msg = message;
                            UserSettingsActivity.showMessageDialog(msg, context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        UserSettingsActivity.showMessageDialog(getString(R.string.something_went_wrong), context);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(logTag, "Server response null");
                    String msg;
                    msg = getString(R.string.something_went_wrong);
                    UserSettingsActivity.showMessageDialog(msg, context);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    // Type "2" matches the type saved in history for imports; export sends and
                    // saves "1".
                    map.put("cloud_id", c);
                    map.put("type", "2");
                    map.put("product_type", "1");
                    return map;
                }
            };

            RequestQueue queue = getRequestQueue();
            // The library's default timeout applies, and the request is sent once without retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    0, 1.0f));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Uploads the device's current settings under the given cloud id; the settings JSON is built
     * once, before the request. Status 1 records the id in history as type "1", refreshes the list
     * and shows the cloud id dialog; status 0 shows the server message. Other statuses and
     * unparseable bodies only dismiss the progress dialog. canProceed, set false by onClick before
     * this call, is set true again in every outcome.
     */
    public void exportCloudSettings(String code) {

        try {
            final ProgressDialog loadingDialog;

            KioskUtil.getAppSettingString(getApplicationContext(), "activation_code", "");

            final String c = code;
            // Built before the dialog appears, so a failure here reaches the outer catch with
            // nothing on screen.
            final JSONObject jsonObject = KioskUtil.buildSettingsJson(context);

            loadingDialog = new ProgressDialog(this);
            loadingDialog.setTitle(getString(R.string.pref_title_export_cloud));
            loadingDialog.setMessage(getString(R.string.exporting_your_device_settngs));
            loadingDialog.setCancelable((false));
            loadingDialog.setIndeterminate(true);
            loadingDialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    AppConstants.serverUrl("https://app.vendor.example/app-cloud-settings/update"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Reset first so the button works again whatever the response holds.
                    canProceed = true;
                    try {
                        if (loadingDialog.isShowing()) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // This response object shadows the captured settings object; the request
                        // body was built from the latter before sending.
                        JSONObject jsonObject = new JSONObject(response);
                        Log.i(logTag, jsonObject.toString() + "Status");
                        String msg;
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 1) {
                            Log.i(logTag, "Successfully inserted");

                            // Store cloud id in history database
                            if (database != null) {
                                if (!database.isDatabaseOpen()) {
                                    database.openDatabase();
                                }

                                database.saveCloudHistory(cloudIdInput.getText().toString(),
                                        "1");
                                refreshCloudHistory();
                            }
                            // The dialog shows the id from the input field and offers to copy it.
                            createCloudIdDialog(context, cloudIdInput.getText().toString()).show();
                        } else if (jsonObject.getInt("status") == 0) {
                            Log.i(logTag, "Successfully Not");
                            msg = message;
                            UserSettingsActivity.showMessageDialog(msg, context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or HTTP error re-enables export and shows the generic failure
                    // message.
                    canProceed = true;
                    if (loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(logTag, "Server response null");
                    String msg;
                    msg = getString(R.string.something_went_wrong);
                    UserSettingsActivity.showMessageDialog(msg, context);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("cloud_id", c);
                    // The whole settings JSON is sent as one string form field.
                    map.put("settings_file", jsonObject.toString());
                    map.put("type", "1");
                    map.put("product_type", "1");
                    return map;
                }
            };

            RequestQueue queue = getRequestQueue();
            // The library's default timeout applies, and the request is sent once without retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    0, 1.0f));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure before queueing, such as while building the settings JSON, also re-enables
            // export.
            canProceed = true;
        }

    }

    /**
     * Builds an untitled dialog that cannot be cancelled, confirming the export and showing the
     * cloud id; the caller must show it. The button dismisses and then copies the id to the
     * clipboard as plain text; the close icon only dismisses.
     */
    public Dialog createCloudIdDialog(Context cx, final String cloudId) {
        final Dialog dialog = new Dialog(cx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // The window background is transparent so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_cloud_id_dialog);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        TextView txtCloudID = dialog.findViewById(R.id.txtCloudId);
        Button btn = (AppCompatButton) dialog.findViewById(R.id.btn_red);
        ImageView imgCloseDialog = dialog.findViewById(R.id.imgCloseDialog);

        txtTitle.setText(getString(R.string.pref_title_export_cloud));
        txtMessage.setText(getString(R.string.settings_exported_to_cloud));
        txtCloudID.setText(String.format("Cloud ID: %s", cloudId));

        // Button text uses the stored primary color, or the fixed fallback when the stored value
        // is 0.
        int primaryColor = KioskUtil.getAppSettingInt(context, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            btn.setTextColor(primaryColor);
        } else {
            btn.setTextColor(Color.parseColor("#990D00"));
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The clipboard is set only when the service is available.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", cloudId);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        });

        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Returns a builder, not yet shown, explaining the camera need; OK dismisses and requests the
     * camera permission with request code 1002, which onRequestPermissionsResult handles. There is
     * no negative button.
     */
    public androidx.appcompat.app.AlertDialog.Builder createCameraPermissionDialog(Context cx) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(cx);

        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.camera_permission));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(ActivityImportOrExportSettings.this,
                        new String[]{Manifest.permission.CAMERA}, 1002);
            }
        });

        return builder;
    }

    /**
     * Builds a dialog that shows the activation code without its last three characters and asks
     * for those characters in three fields. OK compares the typed text with the hidden tail: a
     * match dismisses and, when online, calls activateDevice with the full code and settings
     * object. A mismatch shows a toast and a new dialog built the same way, while the current one
     * stays open. The caller shows the returned dialog.
     */
    public AlertDialog showActivationCodeDialog(final String activation_code,
                                           final JSONObject jsonObject) {

        AlertDialog.Builder builder;

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.qr_activation_dialog,
                findViewById(R.id.root));

        EditText edtTxtLastActCode1;
        EditText edtTxtLastActCode2;
        EditText edtTxtLastActCode3;
        TextView edtTxtLastActCode;
        TextView tvOk;
        ImageView imgCloseDialog;

        edtTxtLastActCode1 = view.findViewById(R.id.edtTxtLastActCode1);
        edtTxtLastActCode2 = view.findViewById(R.id.edtTxtLastActCode2);
        edtTxtLastActCode3 = view.findViewById(R.id.edtTxtLastActCode3);
        edtTxtLastActCode = view.findViewById(R.id.txtActivationCode);

        // The user confirms the last three characters of the activation code
        int size = activation_code.length();
        // The code must be at least three characters long or substring throws. For ABCD1234 the
        // label shows ABCD1 and the user must type 2, 3 and 4.
        int middle = size - 3;
        String text_start = activation_code.substring(0, middle);
        String text = activation_code.substring(middle);
        edtTxtLastActCode.setText(text_start);

        tvOk = view.findViewById(R.id.tvOk);

        imgCloseDialog = view.findViewById(R.id.imgCloseDialog);

        builder = new AlertDialog.Builder(ActivityImportOrExportSettings.this,
                R.style.MyDialogStyle1);
        builder.setView(view);
        // One character in the first field moves focus to the second.
        edtTxtLastActCode1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtTxtLastActCode1.getText().toString().length() == 1) {
                    edtTxtLastActCode2.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The middle field moves focus forward at one character and back to the first field when
        // emptied.
        edtTxtLastActCode2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtTxtLastActCode2.getText().toString().length() == 1) {
                    edtTxtLastActCode3.requestFocus();
                } else if (edtTxtLastActCode2.getText().toString().length() == 0) {
                    edtTxtLastActCode1.requestFocus();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Emptying the last field sends focus back to the middle one.
        edtTxtLastActCode3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtTxtLastActCode3.getText().toString().length() == 0) {
                    edtTxtLastActCode2.requestFocus();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Log.i(logTag, "returning builder!");
        final AlertDialog dialog = builder.create();
        // The soft keyboard is forced visible whenever this dialog's window has focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // OK text uses the stored primary color, or the fixed fallback when the value is 0.
        int primaryColor = KioskUtil.getAppSettingInt(context, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            tvOk.setTextColor(primaryColor);
        } else {
            tvOk.setTextColor(Color.parseColor("#990D00"));
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three fields are joined in order and compared with equals, so the match is
                // exact and case-sensitive.
                String inputCode = edtTxtLastActCode1.getText().toString()
                        + edtTxtLastActCode2.getText().toString()
                        + edtTxtLastActCode3.getText().toString();
                Log.e("act", inputCode);
                if (inputCode.equals(text)) {
                    dialog.dismiss();
                    // Offline, nothing is applied and the activation-failed message is shown; the
                    // confirmation dialog has already been dismissed.
                    if (KioskUtil.isNetworkConnected(context)) {
                        activateDevice(jsonObject, activation_code);
                    } else {
                        UserSettingsActivity.showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog), context);
                    }
                } else {
                    String msg = getString(R.string.invalid_activation_code);
                    Toast.makeText(getApplication(), msg,
                            Toast.LENGTH_SHORT).show();
                    final AlertDialog alertDialog = showActivationCodeDialog(activation_code, jsonObject);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
        });

        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Only a successful result for the scan request with non-null data fills the input; setting
     * the text fires the watcher that tints the button. A cancelled scan leaves the field as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SCAN_REQUEST_CODE) {
                if (data != null) {
                    String cloudId = data.getStringExtra("cloud_id");
                    cloudIdInput.setText(cloudId);
                }
            }
        }
    }

    /**
     * Import, export and show-QR all need a non-blank trimmed id and a network connection. Export,
     * scan and show-QR also take the canProceed guard; onResume sets it true again after the
     * launched screen returns.
     */
    @Override
    public void onClick(View v) {
        String strCloudId = "";
        switch (v.getId()) {
            case R.id.btnScanQR:

                // The scan button is restyled as selected on each tap, whether or not the scanner
                // opens.
                scanQrButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_select_bg1));
                scanQrButton.setTextColor(Color.WHITE);

                // Without camera permission, the rationale dialog is shown when the system asks
                // for one, otherwise the permission is requested directly; both use request code
                // 1002.
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.CAMERA)) {
                        createCameraPermissionDialog(this).show();
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA}, 1002);
                    }

                } else {
                    // With permission granted, the scanner opens once per guard; onResume sets the
                    // guard true again on return.
                    if (canProceed) {
                        canProceed = false;
                        Intent intent = new Intent(ActivityImportOrExportSettings.this, ScannerActivity.class);
                        startActivityForResult(intent, SCAN_REQUEST_CODE);
                    }
                }

                break;
            case R.id.btnCancel:
                // Cancel closes the screen without setting a result.
                finish();
                break;
            case R.id.btnImportExport:
                // The mode comes from the button label set in onCreate.
                if (importExportButton.getText().toString().equals("Export")) {
                    strCloudId = cloudIdInput.getText().toString().trim();
                    if (!strCloudId.trim().isEmpty()) {
                        if (KioskUtil.isNetworkConnected(context)) {
                            // A second export tap before the response arrives does nothing.
                            if (canProceed) {
                                canProceed = false;
                                exportCloudSettings(strCloudId);
                            }
                        } else {
                            UserSettingsActivity.showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog), context);
                        }
                    } else {
                        String msg = getString(R.string.enter_cid_or_select);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } else if (importExportButton.getText().toString().equals("Import")) {
                    strCloudId = cloudIdInput.getText().toString().trim();
                    if (!strCloudId.trim().isEmpty()) {
                        if (KioskUtil.isNetworkConnected(context)) {
                            // Import is not gated by canProceed; each tap sends a request.
                            importCloudSettings(strCloudId);
                        } else {
                            UserSettingsActivity.showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog), context);
                        }
                    } else {
                        String msg = getString(R.string.enter_cid_or_select);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.btnShowQR:
                strCloudId = cloudIdInput.getText().toString().trim();
                if (!strCloudId.trim().isEmpty()) {
                    if (KioskUtil.isNetworkConnected(context)) {

                        if (canProceed) {
                            canProceed = false;
                            // The QR screen receives the id and a false flag under extra names
                            // defined in ImportExportSettings.
                            Intent realTimeManagement = new Intent(this, ActivityViewQRCloudID.class);
                            realTimeManagement.putExtra(ImportExportSettings.cloudIdExtra, strCloudId);
                            realTimeManagement.putExtra(ImportExportSettings.isFromCidQrExtra, false);
                            startActivity(realTimeManagement);
                        }


                    } else {
                        UserSettingsActivity.showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog), context);
                    }
                } else {
                    String msg = getString(R.string.enter_cid_or_select);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.txtClearHistory:
                // With an empty list a toast replaces the confirmation dialog.
                if (cloudHistory != null && cloudHistory.size() > 0) {
                    showClearHistoryDialog(context);
                } else {
                    String msg = getString(R.string.no_any_data_found);
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Handles only request code 1002: a grant opens the scanner directly without checking
        // canProceed; a denial or an empty result array shows a toast.
        if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, ScannerActivity.class);
                startActivityForResult(intent, SCAN_REQUEST_CODE);
            } else {
                Toast.makeText(this,
                        getString(R.string.required_permission_denied),
                        Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Also runs on return from the scanner or QR screen, which is what makes the guarded actions
     * usable again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        canProceed = true;
        // The theme and window colors are applied again on every resume.
        setTheme(KioskUtil.THEME_RES);

        themeHelper = new ThemeHelper(this);
        ThemeHelper.applyThemeToWindow(getWindow(), actionBar);

        // Reopens the database that onPause closed.
        if (database != null) {
            if (!database.isDatabaseOpen()) {
                database.openDatabase();
            }
        }
    }

    /**
     * Closing the database here is why every database use in this class reopens it first.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (database != null) {
            database.close();
        }
    }

    /**
     * The queue is stopped and dropped, so a later getRequestQueue call would build a new one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * The queue is built from the application context on first use and reused for every request
     * until onDestroy.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Reloads history into the existing list object and notifies the adapter, keeping the list the
     * row click handler indexes.
     */
    private void refreshCloudHistory() {
        cloudHistory.clear();
        cloudHistory.addAll(loadCloudHistory());
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Back is consumed here and routed to onBackPressed; every other key gets default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if it is 'BACK' button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(logTag, "Back Pressed");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The home arrow acts as back; every item, handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }
}
