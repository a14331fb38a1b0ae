/*
 * Runs the kiosk's admin settings screen. onCreate sets the shared static state (appContext,
 * currentActivity, kioskDb) and shows SettingsFragment, whose preference clicks open other screens
 * or the dialogs built by the static helpers here. Licence values in app settings (upgrade_status,
 * activation_code, subscribe_for_web) and the signature type decide which preferences are enabled,
 * both when the fragment is created and on each resume. Deactivation goes from the fragment
 * through PreferenceHolder to deactivateDevice, which posts to the server and, on success, clears
 * the licence, the local database and the look-and-feel settings. The exit dialog stops the kiosk
 * services, releases Samsung Knox restrictions, records installed apps, disables HomeActivity and
 * ends the process, while the reset dialog restores defaults and returns to HomeActivity.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.kiosk.KioskMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.firebase.ScheduleManager;
import net.elrenor.enterprisedevicekiosklockdown.iaps.ManageSubscriptionActivity;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.HardwareKeys;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.pojo.SamsungKNOX;
import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.elrenor.enterprisedevicekiosklockdown.screencast.RemoteControlManager;
import net.elrenor.enterprisedevicekiosklockdown.screencast.ScreenCastService;
import net.elrenor.enterprisedevicekiosklockdown.service.CheckExpireService;
import net.elrenor.enterprisedevicekiosklockdown.service.ExpService;
import net.elrenor.enterprisedevicekiosklockdown.service.MonitorLockService;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.manageshortcuts.ManageShortcutsActivity;

/**
 * Most state lives in static fields so that the static dialog helpers and the nested static
 * SettingsFragment can reach it. Those fields only become usable after onCreate has run.
 */
public class UserSettingsActivity extends AppCompatActivity {

    /**
     * Shared inflater that several dialog builders overwrite each time they run. Each builder
     * assigns it again before use, so no value is expected to carry over from an earlier dialog.
     */
    public static LayoutInflater inflater;
    ActionBar actionBar;
    /**
     * Set in onCreate. The reset dialog's OK handler finishes the screen through this reference.
     */
    public static UserSettingsActivity instance;
    /**
     * A single database handle shared by every method here. onCreate replaces it and onPause
     * closes it, so every user first checks isDatabaseOpen, or null, and reopens it before reading
     * or writing.
     */
    protected static KioskDatabase kioskDb;
    /**
     * Shared by deactivateDevice and checkVersion. Each request creates a new dialog here, and its
     * listeners dismiss whichever dialog the field holds when the response arrives.
     */
    static ProgressDialog progressDialog;
    /**
     * Holds the dialog most recently shown by showExitDialog, so other code can reach it.
     */
    public static AlertDialog exitDialog;
    /**
     * Assigned in onCreate. createExitDialog, showMessageDialog, showResetDialog and the reset
     * preference inflate layouts or build dialogs on it, so they must not run before this activity
     * has been created.
     */
    static Activity currentActivity;
    /**
     * onCreate stores the activity itself here, not the application. The dialogs and the
     * ProgressDialog built from appContext therefore get an activity window to attach to.
     */
    static Context appContext;
    /**
     * The "app_setting" preferences, assigned in SettingsFragment.onCreate. The exit dialog's OK
     * handler writes through this field, so the fragment must have been created before that
     * handler runs.
     */
    private static SharedPreferences prefs;
    /**
     * checkPermissions requests any of these that are not yet granted, under request code 3.
     */
    public static String[] permissions = new String[]{
            android.Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,

    };
    /**
     * Rebuilt by the exit flow from the launcher activities, then written to the database as exit
     * app rows.
     */
    public static ArrayList<AppDetails> launcherApps = new ArrayList<>();
    /**
     * Stays null until the exit flow fills it with the system packages that have no matching
     * launcher entry.
     */
    public static ArrayList<AppDetails> otherApps = null;
    /**
     * The launcher activities found by the last exit, sorted by display label.
     */
    private static List<ResolveInfo> launcherActivities = null;


    /**
     * Builds the confirmation dialog used to leave kiosk mode. The close icon only dismisses it.
     * OK tears down the kiosk: it stops services, releases Knox, stores the app list, updates the
     * cloud, marks the exit in preferences, disables HomeActivity, opens the home chooser and ends
     * the process. The layout and builder use the static currentActivity, while service and
     * package calls use the context argument.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public static AlertDialog createExitDialog(final Context context) {
        LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.exit_dialog_layout, null);
        AppCompatButton btOk = v.findViewById(R.id.ok_btn);
        ImageView imgCloseDialog=v.findViewById(R.id.imgCloseDialog);
        KioskUtil.getPrimaryColor(btOk,context);
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.MyDialogStyle);

        builder.setView(v);

        final AlertDialog dialog = builder.create();
        try {
            // Any failure while setting the input mode is only logged, and the dialog is still
            // returned.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is created non-cancelable here. showExitDialog changes this afterwards, so
        // callers that use this method directly keep a dialog that only the close icon or OK can
        // end.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
       imgCloseDialog.setOnClickListener(v1 -> {
           dialog.dismiss();
       });

        btOk.setOnClickListener(v12 -> {
            // Each service is stopped only when isServiceRunning finds its class name among the
            // running services, so a service that is already stopped is not touched.
            if (isServiceRunning(ExpService.class, context)) {
                context.stopService(new Intent(context, ExpService.class));
            }
            if (isServiceRunning(CheckExpireService.class, context)) {
                context.stopService(new Intent(context,
                        CheckExpireService.class));
            }
            if (isServiceRunning(MonitorLockService.class, context)) {
                context.stopService(new Intent(context,
                        MonitorLockService.class));
            }
            // Disable kiosk mode if it was enable..

            try {
                // This call sits in the same try as the Knox calls. If it throws, the hardware key
                // and status bar release below is skipped, and the exception is only logged.
                ActivitySamsungKnoxSettings.SamsungKnoxFragment.removeCloudListeners();
                String manufacturer = android.os.Build.MANUFACTURER;
                // The Knox API is only touched on Samsung devices. On any other manufacturer this
                // block does nothing.
                if (manufacturer.equalsIgnoreCase("samsung")) {
                    // Get the Samsung EDM API
                    EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(appContext.getApplicationContext());

                    // Get the Samsung Kiosk Mode Manager
                    KioskMode kioskMode = edm.getKioskMode();

                    // Re-allow the blocked hardware keys
                    kioskMode.allowHardwareKeys(kioskMode.getAllBlockedHardwareKeys(), true);
                    // Undoes the status bar hiding that kiosk mode may have applied through Knox.
                    kioskMode.hideStatusBar(false);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Prepare list of apps installed on device..
            String activationCodeFromPrefs;
            // An empty or blank activation code means the device is not licensed. That skips both
            // the exit app list rebuild and the cloud update further down.
            activationCodeFromPrefs = KioskUtil.getAppSettingString(appContext, "activation_code", "");

            if (activationCodeFromPrefs != null && !activationCodeFromPrefs.trim().isEmpty()) {


                PackageManager pManager = context.getPackageManager();

                Intent i = new Intent(Intent.ACTION_MAIN, null);
                i.addCategory(Intent.CATEGORY_LAUNCHER);

                // Finds every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, which
                // means every launcher icon. A package with two icons appears twice.
                launcherActivities = pManager.queryIntentActivities(i, 0);

                // Sorting by display label makes the launcher rows go into the database in
                // alphabetical label order.
                Collections.sort(launcherActivities, new ResolveInfo.DisplayNameComparator(
                        pManager));

                // kioskDb may be null if this runs before the activity's onCreate, or closed after
                // onPause. Both cases are handled before the delete below.
                if (kioskDb == null) {
                    kioskDb = new KioskDatabase(context);
                    kioskDb.openDatabase();
                } else if (!kioskDb.isDatabaseOpen()) {
                    kioskDb.openDatabase();
                }
                // Clearing the old exit rows first means a repeated exit does not leave duplicate
                // rows.
                kioskDb.deleteExitAppDetails();

                // toAppDetails flags every launcher entry with system flag 0, whatever the package
                // really is.
                launcherApps = toAppDetails(launcherActivities, appContext);

                // Adds the installed system packages that have no launcher entry with the same
                // package and component name.
                otherApps = getUnlistedInstalledApps(launcherApps, context);
                // Launcher rows go in first, then the unlisted system rows. For example, 3
                // launcher entries and 2 unlisted system packages give 5 rows: three with flag 0
                // and two with flag 1.
                for (AppDetails launcherApp : launcherApps) {
                    String pkgName = launcherApp.getPackageName();
                    String componentName = launcherApp.getComponentName();
                    int isSystemApp = launcherApp.isSystemApp();
                    kioskDb.insertExitAppDetail(pkgName, componentName, isSystemApp);
                }
                for (AppDetails otherAp : otherApps) {
                    String pkgName = otherAp.getPackageName();
                    String componentName = otherAp.getComponentName();
                    int isSystemApp = otherAp.isSystemApp();
                    kioskDb.insertExitAppDetail(pkgName, componentName, isSystemApp);

                }
            }


            // The result is only logged. The exit goes on whether or not the overlay was removed.
            boolean isReset=HomeActivity.removeStatusBarOverlay();
            Log.i("IsReset: ", String.valueOf(isReset));
            FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();


                // The cloud update needs an activation code, a saved device key and upgrade_status
                // "1". Missing any of them skips straight to goOffline.
                if (activationCodeFromPrefs != null && !activationCodeFromPrefs.trim().isEmpty()) {
                    String deviceFirebaseKey = KioskUtil.getSavedDeviceKey(context);
                    String strUp_Status=KioskUtil.getAppSettingString(appContext,"upgrade_status","0");
                    if (deviceFirebaseKey != null &&
                            !deviceFirebaseKey.trim().isEmpty() &&
                            strUp_Status.equalsIgnoreCase("1")) {
                        // On subscribed Samsung devices this writes freshly built SamsungKNOX and
                        // HardwareKeys objects under the node at activation code, then device key,
                        // then samsung_knox. That replaces whatever Knox settings the cloud held
                        // for this device.
                        if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && KioskUtil.getAppSettingInt(appContext,"is_subscribe",0)==1) {
                            DatabaseReference subscriptionRef = mFirebaseDatabase.getReference(activationCodeFromPrefs).child(deviceFirebaseKey).child("samsung_knox");
                            DatabaseReference hardwareKeysRef = subscriptionRef.child("hardware_keys");

                            SamsungKNOX samsungKNOX = new SamsungKNOX(context);
                            HardwareKeys hardwareKeys = new HardwareKeys();
                            // The parent node is written first, which replaces its whole subtree
                            // including hardware_keys. The hardware_keys write then stores its own
                            // value after it, so this order decides what ends up in that child.
                            subscriptionRef.setValue(samsungKNOX);
                            hardwareKeysRef.setValue(hardwareKeys);
                        }
                        // Only runs for upgraded devices that have a device key. Other devices go
                        // straight to goOffline.
                        ScheduleManager.getInstance().removeListeners();


                    }
                }
            // Disconnects this process's Firebase database instance before the process ends.
            mFirebaseDatabase.goOffline();

            // commit writes synchronously, unlike apply. This matters because System.exit follows
            // a few steps later, and a pending asynchronous write could be lost.
            prefs.edit().putBoolean(context.getString(R.string.pref_keyvalue_exit), true).commit();
            KioskPolicy.getInstance(context).setPolicyFlag2(true);


            PackageManager pm = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, HomeActivity.class);
            // Disabling HomeActivity means the system can no longer resolve intents to it until it
            // is enabled again.
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

            // Clears any default-activity choices recorded for this package, so the home intent
            // below is not routed back to it.
            pm.clearPackagePreferredActivities(context.getPackageName());

            // NEW_TASK lets this start work even when the context argument is not an activity.
            Intent selector = new Intent(Intent.ACTION_MAIN);
            selector.addCategory(Intent.CATEGORY_HOME);
            selector.addCategory(Intent.CATEGORY_DEFAULT);
            selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(selector);
            // Closes any onboarding screen that is still open, before the process goes away.
            if(OnboardActivity.currentActivity!=null){
                OnboardActivity.finishOnboarding();
            }
            // The process ends here. The dialog is never dismissed explicitly, and nothing after
            // this point in the lambda runs.
            System.exit(0);


        });


        return dialog;
    }

    /**
     * Turns each ResolveInfo into an AppDetails holding its package name, activity class name and
     * system flag 0, keeping the input order. As a side effect it makes sure kioskDb exists and is
     * open. An entry that throws is logged and left out, so the result can be shorter than the
     * input.
     */
    public static ArrayList<AppDetails> toAppDetails(List<ResolveInfo> resolveInfos, Context context) {
        ArrayList<AppDetails> apps = new ArrayList<>();
        if (kioskDb == null) {
            kioskDb = new KioskDatabase(context);
            kioskDb.openDatabase();
        } else if (!kioskDb.isDatabaseOpen()) {
            kioskDb.openDatabase();
        }

        ArrayList<ResolveInfo> labelSet = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            try {
                String packageName = resolveInfo.activityInfo.packageName;
                String componentName = resolveInfo.activityInfo.name;
                // Always 0 here. Only getUnlistedInstalledApps marks entries as system apps.
                int isSystemApp = 0;

                labelSet.add(resolveInfo);
                apps.add(new AppDetails
                        (
                                packageName, componentName, isSystemApp
                        )
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return apps;

    }

    /**
     * Posts the activation code and device identifiers to the deactivation endpoint. When the
     * server answers with status 1, it wipes the licence and kiosk configuration locally and greys
     * out the pro preferences passed in. Any preference argument may be null and is then skipped.
     * It is reached only through PreferenceHolder.deactivate, which is how the static fragment
     * gets at this instance method.
     */
    private void deactivateDevice(final Preference peripheralPref,
                                  final CheckBoxPreference screencastPref,
                                  final Preference changePasswordPref,
                                  final Preference singleAppPref,
                                  final Preference manageShortcutsPref,
                                  final Preference deactivatePref,
                                  final Preference manageWebsitesPref,
                                  final Preference upgradePref) {
        // The code is read once, before the request is built. The getParams() override sends this value,
        // even if the stored code changes before the request goes out.
        String activationCodeFromPrefs = KioskUtil.getAppSettingString(appContext, "activation_code", "");
        KioskUtil.getDeviceDetails(appContext);
        // A form POST whose fields come from the getParams override below. Both listeners run on
        // the main thread.
        Request<String> req = new StringRequest(Request.Method.POST,
                AppConstants.serverUrl("https://app.vendor.example/deactive_device.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed only if it is still showing. A failure to
                        // dismiss is logged and parsing goes on.
                        if (progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // parse the response and set value..

                        try {
                            // Gson returns null for an empty body, which leads to the "Server
                            // response null" branch instead of an exception.
                            Gson jsonParser = new Gson();
                            ResponseBean responseBean = new ResponseBean();
                            responseBean = jsonParser.fromJson(response, ResponseBean.class);
                            if (responseBean != null) {
                                Log.i("UserSettings", responseBean.getStatus() + "Status");
                                // Status 1 is the only value that resets local state. Status 0
                                // just shows the server message, and any other status shows it in
                                // a dialog.
                                if (responseBean.getStatus() == 1) {

                                    // Read again at response time. The cloud node is removed under
                                    // the code stored now, while the request itself sent the code
                                    // read before it was built.
                                    String stage_actCode = KioskUtil.getAppSettingString(appContext, "activation_code", "");
                                    String deviceFirebaseKey = KioskUtil.getSavedDeviceKey(appContext);
                                    // The cloud node is removed only for subscribed devices that
                                    // have a saved device key. Other devices only get the local
                                    // reset.
                                    if (deviceFirebaseKey != null && !deviceFirebaseKey.trim().isEmpty() && KioskUtil.getAppSettingInt(appContext, "is_subscribe", 0)
                                            == 1) {

                                        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                                        // The node keyed by activation code, then device key, is
                                        // the same one the exit flow writes Knox settings under.
                                        DatabaseReference aRef = mFirebaseDatabase.getReference(stage_actCode).child(deviceFirebaseKey);
                                        aRef.removeValue();
                                        mFirebaseDatabase.goOffline();
                                        ActivitySamsungKnoxSettings.SamsungKnoxFragment.removeCloudListeners();


                                    }
                                    Log.i("UserSettings", "Successfully inserted");
                                    // Clears every licence-related setting. After this, KioskUtil
                                    // reads such as activation_code return "" and upgrade_status
                                    // returns "0" until the device is activated again.
                                    KioskUtil.putAppSettingInt(appContext, "activation_status", 0);
                                    KioskUtil.putAppSettingString(appContext, "upgrade_status", "0");
                                    KioskUtil.putAppSettingString(appContext, "activation_code", "");
                                    KioskUtil.putAppSettingString(appContext, "activation_expire_date", "");
                                    KioskUtil.putAppSettingInt(appContext, "activation_trail_status", 0);
                                    KioskUtil.putAppSettingBoolean(appContext, "single_app_mode", false);
                                    KioskUtil.putAppSettingBoolean(appContext, "screen_timeout", false);
                                    KioskUtil.putAppSettingBoolean(appContext, "enable_full_screen", false);
                                    KioskUtil.putAppSettingString(appContext, "home_screen_orientation", "System Default Orientation");
                                    KioskUtil.putAppSettingInt(appContext, "is_subscribe", 0);
                                    KioskUtil.putAppSettingInt(appContext, "subscribe_for_web", 0);

                                    // Writes a fixed pattern to the KioskPolicy flags, value and
                                    // texts. The same pattern is applied on every successful
                                    // deactivation.
                                    KioskPolicy.getInstance(appContext).setPolicyFlag1(true);
                                    KioskPolicy.getInstance(appContext).setPolicyFlag2(true);
                                    KioskPolicy.getInstance(appContext).setPolicyFlag3(true);
                                    KioskPolicy.getInstance(appContext).setPolicyFlag4(false);
                                    KioskPolicy.getInstance(appContext).setPolicyFlag5(false);
                                    KioskPolicy.getInstance(appContext).setPolicyValue(0);
                                    KioskPolicy.getInstance(appContext).setPolicyFlag6(false);
                                    KioskPolicy.getInstance(appContext).setPolicyFlag7(false);
                                    KioskPolicy.getInstance(appContext).setPolicyFlag8(false);

                                    KioskPolicy.getInstance(appContext).setPolicyText1("");
                                    KioskPolicy.getInstance(appContext).setPolicyText2("");
                                    KioskPolicy.getInstance(appContext).setPolicyText3("");
                                    // The server message may contain HTML markup and is rendered
                                    // through Html.fromHtml before the toast shows it.
                                    Spanned sp = Html.fromHtml(responseBean.getMsg());
                                    Toast.makeText(appContext, sp, Toast.LENGTH_LONG).show();
                                    // Each preference is null-checked, so a holder built with some
                                    // preferences still unset can still update the ones it has.
                                    if (upgradePref != null) {
                                        upgradePref.setTitle("Activate Pro Version");
                                        upgradePref.setSummary("Enter Activation Code to Upgrade to Pro Version");

                                    }


                                    if (peripheralPref != null) {
                                        peripheralPref.setSummary("(Pro Feature) Wifi, Bluetooth and Mobile Data");
                                        peripheralPref.setEnabled(false);

                                    }
                                    // The screencast switch is both disabled and unchecked, so it
                                    // does not appear on after losing pro.
                                    if (screencastPref != null) {
                                        screencastPref.setEnabled(false);
                                        screencastPref.setChecked
                                                (false);

                                    }
                                    if (changePasswordPref != null) {
                                        changePasswordPref.setEnabled(false);
                                        changePasswordPref.setSummary("(Pro Feature) Change Password Required to Enter into Admin Menu");
                                    }

                                    if (singleAppPref != null) {
                                        singleAppPref.setEnabled(false);
                                    }

                                    if (manageShortcutsPref != null) {
                                        manageShortcutsPref.setEnabled(false);
                                    }

                                    if (deactivatePref != null) {
                                        deactivatePref.setSummary("Product Not Licensed");
                                        deactivatePref.setEnabled(false);
                                    }
                                    if (manageWebsitesPref != null) {
                                        manageWebsitesPref.setEnabled(false);
                                        manageWebsitesPref.setSummary("(Pro Feature) Allow Certain Websites with Advance Settings");
                                    }


                                    // Clear stored apps, password and website settings..
                                    if (kioskDb != null) {
                                        // The handle may have been closed by onPause while the
                                        // request was in flight, so it is reopened before the
                                        // deletes.
                                        if (!kioskDb.isDatabaseOpen())
                                            kioskDb.openDatabase();
                                        kioskDb.deleteAllApps();
                                        kioskDb.updatePassword("0000");
                                        kioskDb.deleteWebsiteNames();
                                        kioskDb.deleteWebsiteLinkSettings();
                                        kioskDb.deleteEnterpriseApps();
                                        kioskDb.deleteAdminMessages();

                                    }
                                    // These names are also the app setting keys for the peripheral
                                    // toggles. All three are switched off.
                                    String[] peripheralSettings = {
                                            "Wifi Setting",
                                            "Bluetooth Setting",
                                            "Mobile Data Setting"
                                    };


                                    KioskUtil.putAppSettingBoolean(appContext, peripheralSettings[0], false);
                                    KioskUtil.putAppSettingBoolean(appContext, peripheralSettings[1], false);
                                    KioskUtil.putAppSettingBoolean(appContext, peripheralSettings[2], false);

                                    //deactivate all settings...
                                    {
                                        // Look-and-feel defaults. These match the reset dialog's
                                        // values, except that select_setting is always "" here.
                                        KioskUtil.putAppSettingString(appContext, "select_setting", "");
                                        KioskUtil.putAppSettingString(appContext, "image_path", "");
                                        KioskUtil.putAppSettingString(appContext, "fill_type", "");
                                        KioskUtil.putAppSettingString(appContext, "text_color", "Black");
                                        KioskUtil.putAppSettingBoolean(appContext, "enable_brandng", true);
                                        KioskUtil.putAppSettingString(appContext, "gokiosk_admin", "GoKiosk");
                                        KioskUtil.putAppSettingString(appContext, "color_code", "#990D00");
                                        KioskUtil.putAppSettingInt(appContext, "blocked_status", 5);
                                        KioskUtil.putAppSettingInt(appContext, "setting_drawer", 0);
                                        KioskUtil.putAppSettingString(appContext, "text_size_sp", "");
                                        KioskUtil.putAppSettingString(appContext, "text_size", "Same as Icon Size");
                                        KioskUtil.putAppSettingString(appContext, "icon_size_dp", "");
                                        KioskUtil.putAppSettingString(appContext, "icon_size", "Medium");
                                        KioskUtil.putAppSettingString(appContext, "spacing_between_icon", "5");
                                        KioskUtil.putAppSettingBoolean(appContext, "single_url_mode", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "idle_page_time_out", false);
                                        KioskUtil.putAppSettingInt(appContext, "timeout", 0);
                                        KioskUtil.putAppSettingBoolean(appContext, "full_screen_mode", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "hide_toolbar", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "show_toolbar_on_swipe_down", false);
                                        KioskUtil.putAppSettingString(appContext, "orientation", "Portrait");
                                        KioskUtil.putAppSettingBoolean(appContext, "screensaver", false);
                                        KioskUtil.putAppSettingInt(appContext, "screensaver_timeout", 0);
                                        KioskUtil.putAppSettingBoolean(appContext, "homeicon", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "show_restart_app", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "clear_cookies", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "clear_forms", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "reload_on_network_connect", false);
                                        KioskUtil.putAppSettingInt(appContext, "delayed_load_on_startup", 0);
                                        KioskUtil.putAppSettingBoolean(appContext, "enable_blacklist", false);
                                        KioskUtil.putAppSettingString(appContext, "black_list_urls", "");
                                        KioskUtil.putAppSettingBoolean(appContext, "schedule_wake_up", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "schedule_sleep", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "schedule_app_restart", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "schedule_always_wakeup", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "schedule_power_disconnect", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "schedule_power_connect", false);
                                        KioskUtil.putAppSettingBoolean(appContext, "schedule_reboot", false);

                                    }


                                    // Release schedules..
                                    ScheduleManager scheduleManager = ScheduleManager.getInstance();
                                    // Deactivation disables the schedules through the singleton.
                                    // The reset dialog uses init followed by release instead.
                                    scheduleManager.disableAllSchedules();

                                    // Removes saved and in-memory shortcuts as well, so no pro
                                    // shortcut layout survives deactivation.
                                    UserSettingsActivity.this.clearShortcuts();


                                } else if (responseBean.getStatus() == 0) {

                                    // Status 0 keeps every local setting and only shows the
                                    // server's HTML message.
                                    Spanned sp = Html.fromHtml(responseBean.getMsg());
                                    Toast.makeText(appContext, sp, Toast.LENGTH_LONG).show();
                                } else {
                                    Log.i("UserSettings", "Successfully Not inserted");
                                    // Any status other than 0 or 1 shows the raw message text, not
                                    // parsed as HTML, in the layout dialog.
                                    showMessageDialog(responseBean.getMsg(), appContext);
                                }

                            } else {
                                Log.e("UserSettings", "Server response null");
                                // Reached when the body parsed to null, for example an empty
                                // response.
                                showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog), appContext);
                            }
                        } catch (Exception e) {
                            // An exception part-way through the success branch stops the remaining
                            // reset steps and is only logged.
                            e.printStackTrace();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog is dismissed and nothing else happens.
                // Local settings stay as they were, and no message is shown.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body. The Android ID is sent under
                // the "wifi_mac" key.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activated_code", activationCodeFromPrefs);
                params.put("imei", KioskUtil.getImeiOrId(appContext));
                params.put("wifi_mac", KioskUtil.getStoredAndroidId(appContext));
                params.put("product_type", "1");
                return params;
            }

        };
        // The spinner is shown before the request is queued, so it is already up when either
        // listener tries to dismiss it.
        progressDialog = new ProgressDialog(appContext);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        RequestQueue queue = KioskUtil.getRequestQueue(appContext);

        // Zero retries means a failed attempt goes straight to the error listener without being
        // sent again.
        req.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                1.0f
                ));
        queue.add(req);


    }

    /**
     * Returns the installed system packages that have no launcher entry matching both package and
     * component name, ignoring case. Each result has system flag 1. Non-system packages are never
     * returned, even when they have no launcher icon. The check compares every package against
     * every launcher entry, so with 200 packages and 50 launcher entries it makes up to 10,000
     * comparisons.
     */
    public static ArrayList<AppDetails> getUnlistedInstalledApps(ArrayList<AppDetails> launcherAppsList, Context context) {
        ArrayList<AppDetails> unlisted = new ArrayList<>();
        AppDetails appDetails = null;
        final List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < list.size(); i++) {
            try {
                final PackageInfo pi = list.get(i);


                // Check if system app..
                if (isSystemApp(pi)) {
                    String packageName = pi.packageName;
                    // For an installed package this is the application class name, not an activity
                    // name, and it is what gets compared against the launcher entries' activity
                    // names.
                    String componentName = pi.applicationInfo.name;
                    appDetails = new AppDetails(
                            packageName, componentName, 1
                    );

                    boolean bFound = false;
                    for (int j = 0; j < launcherAppsList.size(); j++) {
                        if (packageName.equalsIgnoreCase(launcherAppsList.get(j).getPackageName()) &&
                                componentName.equalsIgnoreCase(launcherAppsList.get(j).getComponentName())) {
                            bFound = true;
                            break;
                        }
                    }
                    if (!bFound) {
                        unlisted.add(appDetails);
                    }
                }
            } catch (Exception e) {
                // An exception while handling one package skips only that package. The loop goes
                // on.
                e.printStackTrace();
            }
        }
        return unlisted;
    }

    /**
     * Checks whether a service of the given class appears in the running service list. It compares
     * fully qualified class names exactly. Integer.MAX_VALUE asks for the whole list rather than a
     * capped number of entries.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the FLAG_SYSTEM bit. For example, flags 0x1 or 0x81 count as system and 0x80 does not.
     */
    private static boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Shows a one-button message dialog built on the shared inflater. It relies on the static
     * currentActivity for the layout root and on appContext for the colour setting, so both must
     * already be set. OK and the close icon both just dismiss it.
     */
    public static void showMessageDialog(String message, Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.import_export_default_licence, (ViewGroup) currentActivity.findViewById(R.id.root));

        TextView txtViewAllowedText = (TextView) v.findViewById(R.id.txtViewId);
        txtViewAllowedText.setText(message);
        TextView txtViewOk = (TextView) v.findViewById(R.id.tvOk);
        ImageView imgCloseDialog=v.findViewById(R.id.imgCloseDialog);


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);

        builder.setView(v);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        // A stored strPrimaryColor of 0 means no colour was chosen, so the fixed fallback colour
        // is used. Any non-zero ARGB value is applied as it is.
        int primaryColor=KioskUtil.getAppSettingInt(appContext, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            txtViewOk.setTextColor(primaryColor);
        } else {
            txtViewOk.setTextColor(Color.parseColor("#990D00"));
        }
        txtViewOk.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
       imgCloseDialog.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dialog.dismiss();
           }
       });

    }

    /**
     * Used wherever leaving the launcher is requested. It stores the dialog in exitDialog so it
     * can be reached later.
     */
    public static void showExitDialog(Context context) {
        // this is to be shown whenever the user tries to exit the launcher..
        exitDialog = createExitDialog(context);
        // These calls reverse the non-cancelable setup in createExitDialog, so this dialog can
        // also be closed by back or by a touch outside.
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setCancelable(true);
        exitDialog.show();

    }

    /**
     * Returns true when every entry in permissions is already granted. Otherwise it requests only
     * the missing ones and returns false. The answer arrives later in onRequestPermissionsResult
     * under request code 3.
     */
    public boolean checkPermissions() {

        Log.i("UserSettings", "inside check permission");
        List<String> permissionNeeded = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(appContext, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionNeeded.add(permission);
            }
        }

        if (!permissionNeeded.isEmpty()) {
            // Request code 3 must match the case in onRequestPermissionsResult, which re-runs this
            // check.
            ActivityCompat.requestPermissions(this,
                    (String[]) permissionNeeded.toArray(new
                            String[permissionNeeded.size()]),
                    3);
            return false;
        }
        // All permissions in place
        return true;
    }

    /**
     * Asks the user to confirm a factory-style reset. OK clears the kiosk database, restores the
     * look-and-feel, schedule and shortcut defaults, releases Knox keys, pushes the changes to the
     * cloud when subscribed, and reopens HomeActivity. The close icon just dismisses.
     */
    public void showResetDialog(final Context context) {
        // The code is captured when the dialog is built. The OK handler passes this value to
        // HomeActivity.passwordDialog.
        final String activationCode = KioskUtil.getAppSettingString(appContext, "activation_code", "");
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.reset_setting_dialog,
                (ViewGroup) currentActivity.findViewById(R.id.root));

        TextView txtViewAllowedTitle = (TextView) v.findViewById(R.id.title_text);
        TextView txtViewProvidedText = (TextView) v.findViewById(R.id.subtitle_text);
        TextView txtViewSubCriberText = v.findViewById(R.id.subtitle2_text);
        TextView txtViewOk = (TextView) v.findViewById(R.id.tvOk);
        ImageView imgCloseDialog=v.findViewById(R.id.imgCloseDialog);
        txtViewAllowedTitle.setText(context.getString(R.string.reset_settings_title));
        txtViewProvidedText.setText(context.getString(R.string.reset_settings_message));
        txtViewSubCriberText.setText("Do you want to Reset?");
        int primaryColor=KioskUtil.getAppSettingInt(context, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            txtViewOk.setTextColor(primaryColor);
        } else {
            txtViewOk.setTextColor(Color.parseColor("#990D00"));
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);

        builder.setView(v);
        final AlertDialog dialog = builder.create();

        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // Only the close icon or OK can end this dialog. Back and outside touches are ignored.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



        // The steps run in this order. Settings and database are cleared first, then schedules,
        // shortcuts and theme, then Knox, and the dialog is dismissed last.
        txtViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // single app mode settings
                KioskUtil.putAppSettingBoolean(appContext, "single_app_mode", false);
                KioskUtil.putAppSettingBoolean(appContext, "screen_timeout", false);
                KioskUtil.putAppSettingBoolean(appContext, "enable_full_screen", false);
                KioskUtil.putAppSettingString(appContext, "home_screen_orientation", "System Default Orientation");
                // Delete the database contents..
                if (kioskDb != null) {
                    // The database step is skipped entirely when kioskDb is null, and that also
                    // skips the cloud updates nested inside it.
                    if (!kioskDb.isDatabaseOpen())
                        kioskDb.openDatabase();
                    kioskDb.deleteAllApps();
                    kioskDb.updatePassword("0000");
                    // reset web setings
                    kioskDb.deleteWebsiteNames();
                    kioskDb.deleteWebsiteLinkSettings();

                    kioskDb.deleteEnterpriseApps();
                    kioskDb.deleteAdminMessages();
                    // Subscribed devices push the reset app list, device details and the new
                    // password to the cloud. The pushed password matches the one just written
                    // locally.
                    if (KioskUtil.getAppSettingInt(appContext, "is_subscribe", 0) == 1) {
                        HomeActivity.passwordDialog(appContext,activationCode);
                        HomeActivity.sendAllAppsBroadcast(appContext);
                        HomeActivity.sendDeviceDetails(appContext);
                        HomeActivity.sendPasswordUpdate(appContext,"0000");
                    }
                }


                String[] peripheralSettings = {
                        "Wifi Setting",
                        "Bluetooth Setting",
                        "Mobile Data Setting",
                        "Bluetooth Manager"
                };


                KioskUtil.putAppSettingBoolean(appContext, peripheralSettings[0], false);
                KioskUtil.putAppSettingBoolean(appContext, peripheralSettings[1], false);
                KioskUtil.putAppSettingBoolean(appContext, peripheralSettings[2], false);


                // Reset everything to default
                    if(KioskUtil.getAppSettingString(appContext,"upgrade_status","0").equalsIgnoreCase("1")){
                        // Upgraded devices get the no_wallpaper selection. Others get an empty
                        // one, as deactivateDevice also writes.
                        KioskUtil.putAppSettingString(appContext, "select_setting", "no_wallpaper");
                    }else{
                        KioskUtil.putAppSettingString(appContext, "select_setting", "");
                    }

                    // The remaining defaults match the ones deactivateDevice writes, so reset and
                    // deactivation leave the same look-and-feel.
                    KioskUtil.putAppSettingString(appContext, "image_path", "");
                    KioskUtil.putAppSettingString(appContext, "fill_type", "");
                    KioskUtil.putAppSettingString(appContext, "text_color", "Black");
                    KioskUtil.putAppSettingBoolean(appContext, "enable_brandng", true);
                    KioskUtil.putAppSettingString(appContext, "gokiosk_admin", "GoKiosk");
                    KioskUtil.putAppSettingString(appContext, "color_code", "#990D00");
                    KioskUtil.putAppSettingInt(appContext, "blocked_status", 5);
                    KioskUtil.putAppSettingInt(appContext, "setting_drawer", 0);
                    KioskUtil.putAppSettingString(appContext, "text_size_sp", "");
                    KioskUtil.putAppSettingString(appContext, "text_size", "Same as Icon Size");
                    KioskUtil.putAppSettingString(appContext, "icon_size_dp", "");
                    KioskUtil.putAppSettingString(appContext, "icon_size", "Medium");
                    KioskUtil.putAppSettingString(appContext, "spacing_between_icon", "5");
                    KioskUtil.putAppSettingBoolean(appContext, "single_url_mode", false);
                    KioskUtil.putAppSettingBoolean(appContext, "idle_page_time_out", false);
                    KioskUtil.putAppSettingInt(appContext, "timeout", 0);
                    KioskUtil.putAppSettingBoolean(appContext, "full_screen_mode", false);
                    KioskUtil.putAppSettingBoolean(appContext, "hide_toolbar", false);
                    KioskUtil.putAppSettingBoolean(appContext, "show_toolbar_on_swipe_down", false);
                    KioskUtil.putAppSettingString(appContext, "orientation", "Portrait");
                    KioskUtil.putAppSettingBoolean(appContext, "screensaver", false);
                    KioskUtil.putAppSettingInt(appContext, "screensaver_timeout", 0);
                    KioskUtil.putAppSettingBoolean(appContext, "homeicon", false);
                    KioskUtil.putAppSettingBoolean(appContext, "show_restart_app", false);
                    KioskUtil.putAppSettingBoolean(appContext, "clear_cookies", false);
                    KioskUtil.putAppSettingBoolean(appContext, "clear_forms", false);
                    KioskUtil.putAppSettingBoolean(appContext, "reload_on_network_connect", false);
                    KioskUtil.putAppSettingInt(appContext, "delayed_load_on_startup", 0);
                    KioskUtil.putAppSettingBoolean(appContext, "enable_blacklist", false);
                    KioskUtil.putAppSettingString(appContext, "black_list_urls", "");
                    KioskUtil.putAppSettingBoolean(appContext, "schedule_wake_up", false);
                    KioskUtil.putAppSettingBoolean(appContext, "schedule_sleep", false);
                    KioskUtil.putAppSettingBoolean(appContext, "schedule_app_restart", false);
                    KioskUtil.putAppSettingBoolean(appContext, "schedule_always_wakeup", false);
                    KioskUtil.putAppSettingBoolean(appContext, "schedule_power_disconnect", false);
                    KioskUtil.putAppSettingBoolean(appContext, "schedule_power_connect", false);
                    KioskUtil.putAppSettingBoolean(appContext, "schedule_reboot", false);


                // init is given this activity before release is called on the singleton.
                // Deactivation takes a different route and calls disableAllSchedules.
                ScheduleManager scheduleManager = ScheduleManager.getInstance();
                scheduleManager.init(UserSettingsActivity.this);
                scheduleManager.release();

                //Manage shortcuts
                UserSettingsActivity.this.clearShortcuts();

                // 0xFF990D00 is the same colour the dialogs parse from "#990D00" as their
                // fallback, stored here with full alpha.
                KioskUtil.putAppSettingColor(appContext, "strPrimaryColor",0xFF990D00);

                ThemeHelper.resetTheme();


                // The same Knox release as the exit flow. On non-Samsung devices it does nothing,
                // and an exception is only logged.
                try {
                    String manufacturer = android.os.Build.MANUFACTURER;
                    if (manufacturer.equalsIgnoreCase("samsung")) {
                        // Get the Samsung EDM API
                        EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(appContext.getApplicationContext());

                        // Get the Samsung Kiosk Mode Manager
                        KioskMode kioskMode = edm.getKioskMode();

                        // Re-allow the blocked hardware keys
                        kioskMode.allowHardwareKeys(kioskMode.getAllBlockedHardwareKeys(), true);
                        kioskMode.hideStatusBar(false);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result is set before HomeActivity starts, and the settings screen is
                // finished afterwards through the static instance.
                Intent intent = new Intent(appContext, HomeActivity.class);
                setResult(RESULT_OK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                if (UserSettingsActivity.instance != null) {
                    UserSettingsActivity.instance.finish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Empties every shortcut store. It saves null for both persisted shortcut arrays, zeroes their
     * stored positions, and empties the in-memory lists by removing the first element until none
     * are left. Both the reset dialog and a successful deactivation call it.
     */
    public void clearShortcuts() {

        KioskUtil.putAppSettingString(appContext, "hideIcon", "");
        //Manage shortcuts
        KioskUtil.saveShortcuts(appContext,"manageArray_hideIcon",null );
        KioskUtil.saveShortcuts(appContext,"manageArray",null );
        KioskUtil.putAppSettingInt(appContext, "manageshortcuthide_pos", 0);
        KioskUtil.putAppSettingInt(appContext, "manageshortcut_pos", 0);
        // Removing element 0 repeatedly empties the list whatever its size, and does nothing on an
        // already empty list.
        while(KioskUtil.shortcuts.size()>0){
            KioskUtil.shortcuts.remove(KioskUtil.shortcuts.get(0));
        }
        while(KioskUtil.shortcutsBackup.size()>0){
            KioskUtil.shortcutsBackup.remove(KioskUtil.shortcutsBackup.get(0));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // user_mode stays 1 while this screen is open. The back key sets it back to 0.
        KioskUtil.putAppSettingInt(getApplicationContext(), "user_mode", 1);
        KioskUtil.putAppSettingBoolean(getApplicationContext(), "admin_mode", false);
        KioskUtil.putAppSettingBoolean(getApplicationContext(), "admin_mode", false);

        PackageManager pm = getPackageManager();

        instance = this;
        // Each creation replaces the shared handle with a freshly opened database.
        kioskDb = new KioskDatabase(getApplicationContext());
        kioskDb.openDatabase();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // For this analytics event, any upgrade_status other than "0" counts as pro. The menu's
        // search item requires exactly "1".
        if (!KioskUtil.getAppSettingString(getApplicationContext(),"upgrade_status","0").equalsIgnoreCase("0")) {

            Tracker parallel1 = GoKioskApp.getTracker();
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder("Activiy-Pro", "View");
            event.setLabel("User Settings");
            parallel1.send(event.build());
        }else{

            Tracker parallel1 = GoKioskApp.getTracker();
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder("Activiy", "View");
            event.setLabel("User Settings");
            parallel1.send(event.build());
        }
        setTitle(R.string.activity_title_gokiosk_admin);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        // These must be set before the fragment is created, because its onCreate and the static
        // dialog helpers read them.
        appContext = this;
        currentActivity = this;
        // The preference fragment fills the activity's content area. The activity inflates no
        // layout of its own.
        UserSettingsActivity.SettingsFragment settingsFragment = new UserSettingsActivity.SettingsFragment();
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, settingsFragment)
                .commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem=menu.findItem(R.id.searchlist);
        // The search item is visible only when upgrade_status is "1".
        menuItem.setVisible(KioskUtil.getAppSettingString(getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("1"));
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key switches back to interactive mode and starts HomeActivity. Returning true
        // consumes the key, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // let's set interactive mode..
            KioskUtil.putAppSettingInt(getApplicationContext(), "user_mode", 0);
            Intent intent = new Intent(this, HomeActivity.class);
            setResult(RESULT_OK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // The Up button calls onBackPressed directly. That path does not go through onKeyDown
        // above, so user_mode is not reset there.
        if (itemId == android.R.id.home) {
            KioskUtil.enabledFlag = true;
            onBackPressed();
        }else if(itemId==R.id.searchlist){
            Intent intent=new Intent(getApplicationContext(),SearchViewActivity.class);
            startActivity(intent);
        }
        // Every menu item counts as handled, including ids that match neither branch.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The database is closed on every pause. onResume and the helpers reopen it when they need
        // it.
        if (kioskDb != null) {
            kioskDb.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                Log.i("UserSettings", "asked permission : " + permissions.length + ",granted " +
                        "permission:" + grantResults.length);
                // When the number of results differs from the number requested, checkPermissions
                // runs again and requests whatever is still missing.
                if (grantResults.length != permissions.length) {
                    Log.i("UserSettings", "no permission granted, ask again");
                    checkPermissions();
                }
                break;
            // Request code 1009 comes from the app usage dump preference. The fragment asks
            // through this activity, so the answer arrives here.
            case 1009:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    KioskUtil.collectAppUsage(this);
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setTheme(KioskUtil.THEME_RES);
        ThemeHelper themeHelper = new ThemeHelper(UserSettingsActivity.this);
        ThemeHelper.applyWindowTheme(getWindow(), actionBar);


        // Reopens the handle that onPause closed.
        if (!kioskDb.isDatabaseOpen()) {
            kioskDb.openDatabase();
        }

        // The screen is kept on unless the screen_timeout setting is true.
        boolean screen_on_timeout = KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false);
        if (!screen_on_timeout){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // With no apps stored, the single app mode checkbox setting is forced off. The cursor is
        // closed right after counting.
        Cursor appsCursor = kioskDb.getApps();
        if (appsCursor.getCount() == 0) {
            KioskUtil.putAppSettingBoolean(getApplicationContext(), "single_app_mode_checkbox", false);

        }
        appsCursor.close();


    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * The settings UI. onCreate and onResume enable, disable or remove preferences according to
     * licence state, signature type and manufacturer. onPreferenceClick sends each preference key
     * to a screen, a dialog or a store link. It relies on the outer activity's static appContext,
     * currentActivity and progressDialog.
     */
    @SuppressLint("ValidFragment")
    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
            Preference.OnPreferenceChangeListener {

        /**
         * These references are looked up in onCreate and again in onResume. The deactivation paths
         * pass them into a PreferenceHolder.
         */
        Preference singleAppPref, checkVersionPref, deactivatePref, importExportPref, rateUsPref, allowedAppsPref, customizePref, dumpLogPref, resetPref, knoxPref, manageWebsitesPref, exitPref, schedulingPref, otherBrowserPref, supportEmailPref, systemSettingPref, compNamePref, permissionsPref, uninstallPref, changePasswordPref, unlockPref, manageShortcutsPref, peripheralPref, upgradePref, allAppsPref;
        PreferenceCategory aboutCategory;
        CheckBoxPreference screencastPref;
        PreferenceScreen preferenceScreen;
        public boolean isSamsung = false;
        /**
         * Guards most navigation preferences against double taps. A guarded click sets it false,
         * and it becomes true again in onResume, after checkVersion responds, or when uninstall
         * finds no licence.
         */
        boolean clickable = true;
        String manufacturer = Build.MANUFACTURER;
        DevicePolicyManager devicePolicyManager;
        ComponentName adminComponent;

        /**
         * Posts the current version code to the version check endpoint. Status 100 opens the
         * update dialog. Any other status shows the server message, and a null parse or a network
         * error shows the activation failure text. Both listeners re-enable clicks.
         */
        private void checkVersion(final String current_vid) {
            Request<String> req = new StringRequest(Request.Method.POST,
                    AppConstants.serverUrl("https://app.vendor.example/check_version.php"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            clickable = true;
                            if (progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            Gson jsonParser = new Gson();
                            ResponseBean responseBean = null;
                            try {
                                // A parse failure leaves responseBean null, which leads to the
                                // failure message below rather than a crash.
                                responseBean = jsonParser.fromJson(response, ResponseBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (responseBean != null) {
                                    if (responseBean.getStatus() == 100) {
                                        KioskUtil.showUpdateDialog(getActivity(), responseBean.getMsg());
                                    } else {
                                        showMessage(responseBean.getMsg());
                                    }
                                } else {
                                    showMessage(getString(R.string.message_of_activation_fail_from_server_dialog));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    clickable = true;
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showMessage(getString(R.string.message_of_activation_fail_from_server_dialog));
                }


            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("current_vid", current_vid);
                    params.put("product_type", "1");
                    return params;
                }

            };
            // The spinner is built on the fragment's activity and stored in the shared static
            // field that the listeners dismiss.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading ...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            RequestQueue queue = KioskUtil.getRequestQueue(appContext);
            // No retries, so one failed attempt goes straight to the error listener.
            req.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    0,
                    1.0f
            ));
            queue.add(req);


        }

        class VersionChecker {
            void check() {
                // Reads the app's version code and hands it to checkVersion.
                String current_vid = KioskUtil.getAppVersionCode(getActivity());
                checkVersion(current_vid);
            }

        }

        /**
         * Opens the system screen for granting device admin to AdminReceiver and dismisses the
         * prompt. If admin is already active, it does nothing and the prompt stays open. The
         * answer comes back to onActivityResult under request code 102.
         */
        private void requestDeviceAdmin(AlertDialog alertDialog, View v) {
            if (!devicePolicyManager.isAdminActive(adminComponent)) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Administrator description");
                startActivityForResult(intent, 102);
                alertDialog.dismiss();
            }
        }

        /**
         * Returns false instead of throwing when no activity can handle the intent, so callers can
         * try a fallback.
         */
        public boolean startIntentSafely(Intent intent) {
            try {
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException anfe) {
                // Do not crash
                return false;
            }
        }

        /**
         * Builds the licence deactivation confirmation. On OK, an activated device sends the
         * deactivation request and the fragment is rebuilt one second later. A device that is not
         * activated gets the failure message instead. The dialog is dismissed in both cases.
         */
        @SuppressLint("ResourceType")
        public AlertDialog createDeactivateDialog(final Activity context) {
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            final View v = inflater.inflate(R.layout.dialog_deactive, (ViewGroup) context.findViewById(R.id.root));

            TextView txtViewOk = (TextView) v.findViewById(R.id.tvOk);
            ImageView imgCloseDialog=v.findViewById(R.id.imgCloseDialog);
            int primaryColor=KioskUtil.getAppSettingInt(context, "strPrimaryColor", 0);
            if (primaryColor != 0) {
                txtViewOk.setTextColor(primaryColor);
            } else {
                txtViewOk.setTextColor(Color.parseColor("#990D00"));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
            builder.setView(v);
            final AlertDialog dialog = builder.create();

            final Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            imgCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            txtViewOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(KioskUtil.isActivated(appContext))
                    {
                        UserSettingsActivity instance = (UserSettingsActivity) getActivity();
                        // PreferenceHolder is a non-static inner class of the activity, so it is
                        // created through the activity instance. Its deactivate method then calls
                        // the private deactivateDevice on that instance.
                        UserSettingsActivity.PreferenceHolder holder = instance.new PreferenceHolder(
                                peripheralPref,
                                screencastPref,
                                changePasswordPref,
                                singleAppPref,
                                manageShortcutsPref,
                                deactivatePref,
                                manageWebsitesPref,
                                upgradePref
                        );

                        holder.deactivate();
                        // Delay explicitly...
                        Handler handler = new Handler();
                        // After 1000 ms a new fragment replaces this one, so onCreate re-reads
                        // licence state. The server may not have answered by then, in which case
                        // the new screen shows whatever is stored at that moment.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                SettingsFragment settingsFragment = new SettingsFragment();
                                getFragmentManager().beginTransaction()
                                        .replace(android.R.id.content, settingsFragment)
                                        .commit();
                            }
                        }, 1 * 1000);

                    }else{
                        showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog), appContext);
                    }

                    dialog.dismiss();
                }
            });
            return dialog;
        }

        /**
         * Builds the prompt shown when scheduling is tapped without device admin. It is built on
         * appContext with MyDialogStyle1. OK goes to requestDeviceAdmin and the close icon only
         * dismisses.
         */
        public AlertDialog createSingleAppDialog(String title, String message) {

            LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.single_app_mode_item_layout, null);
            Button okBtn = v.findViewById(R.id.ok_btn);
            ImageView imgCloseDialog=v.findViewById(R.id.imgCloseDialog);
            TextView tvDetailContent=v.findViewById(R.id.content_desc_id);
            TextView tvHeading=v.findViewById(R.id.title_id);
            tvHeading.setText(title);
            tvDetailContent.setText(message);


            AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyDialogStyle1);

            builder.setView(v);

            final AlertDialog dialog = builder.create();

            try {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            imgCloseDialog.setOnClickListener(v1 -> {
                dialog.dismiss();
            });
            int primaryColor=KioskUtil.getAppSettingInt(appContext, "strPrimaryColor", 0);
            if (primaryColor != 0) {
                okBtn.setTextColor(primaryColor);
            } else {
                okBtn.setTextColor(Color.parseColor("#990D00"));
            }
            // The dialog is dismissed only when the admin request is actually launched.
            okBtn.setOnClickListener(v12 -> {
                requestDeviceAdmin(dialog, v12);


            });
            return dialog;


        }

        /**
         * Builds the contact dialog shown by the reset preference when a reset is not offered.
         * Tapping the address opens a mail chooser, and OK or the close icon just dismiss.
         */
        @SuppressLint("ResourceType")
        public AlertDialog createContactSalesDialog(final Activity context) {
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            final View v = inflater.inflate(R.layout.dialog_contact_sales, (ViewGroup) context.findViewById(R.id.root));

            TextView txtEmailAddress = (TextView) v.findViewById(R.id.txtEmailAddress);
            TextView tvOk = (TextView) v.findViewById(R.id.tvOk);
            ImageView imgCloseDialog=v.findViewById(R.id.imgCloseDialog);
            txtEmailAddress.setPaintFlags(txtEmailAddress.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            txtEmailAddress.setText("sales@vendor.example");
            int primaryColor=KioskUtil.getAppSettingInt(context, "strPrimaryColor", 0);
            if (primaryColor != 0) {
                txtEmailAddress.setTextColor(primaryColor);
            } else {
                txtEmailAddress.setTextColor(Color.parseColor("#990D00"));
                // The fallback colour is also copied into primaryColor, so the OK text below
                // matches the address colour in both branches.
                primaryColor = Color.parseColor("#990D00");
            }
            tvOk.setTextColor(primaryColor);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
            builder.setView(v);
            final AlertDialog dialog = builder.create();

            final Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            imgCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            txtEmailAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The message/rfc822 type with a chooser lets the user pick a mail app. If no
                    // app can handle it, the toast is shown instead.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});
                    try {
                        context.startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            return dialog;
        }

        /**
         * Shows a server message rendered from HTML in a plain cancelable AlertDialog on the
         * fragment's activity.
         */
        public void showMessage(String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(Html.fromHtml(message));

            builder.setCancelable(true);
            // The Ok button is added only from API 23 up, where Activity.getColor(int) is
            // available. Below that, the dialog is closed by back or by an outside touch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setNegativeButton(
                        Html.fromHtml("<font color=" + getActivity().getColor(R.color.colorPrimary) + ">Ok</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
            }

            AlertDialog alert = builder.create();
            alert.show();

        }


        /**
         * Opens the system Settings app. Request code 0 matches neither branch in
         * onActivityResult, so nothing is done with its result.
         */
        void openSystemSettings() {

            startActivityForResult(new Intent(Settings.ACTION_SETTINGS).addFlags
                    (Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        }

        /**
         * Joins the package names of all launcher activities, sorted by label, putting ",\n" after
         * each one. For example, two apps a and b give "a,\nb,\n". A package with several launcher
         * icons appears once per icon. The support email preference exports this string.
         */
        public String getLauncherPackageNames(String[] exceptPackagesName) {
            PackageManager manager = getActivity().getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
            Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));
            List<String> pkgList = new ArrayList<String>();

            for (ResolveInfo app : apps) {
                String packageName = app.activityInfo.packageName;
                pkgList.add(packageName);

            }
            String[] pkgNames = pkgList.toArray(new String[pkgList.size()]);
            String pkgNamesString = "";
            for (String allowedPkg : pkgNames) {
                pkgNamesString = pkgNamesString + allowedPkg + ",\n";
            }
            return pkgNamesString;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 59706 is the screen capture request started when screencast is switched on. Only an
            // approved capture starts ScreenCastService, and the result code and data intent go
            // with it.
            if (requestCode == 59706) {
                if (resultCode == RESULT_OK) {
                    Intent i = new Intent(getActivity(), ScreenCastService.class);
                    i.putExtra("resultCode", resultCode);
                    i.putExtra("resultIntent", data);
                    getActivity().startService(i);

                }
            } // device admin
            else if (requestCode == 102) {
                // Admin is checked again because the user may have declined. Only an active admin
                // opens the scheduling screen.
                boolean active = devicePolicyManager.isAdminActive(adminComponent);

                if (active) {

                    Intent configIntent = new Intent(getActivity(), ScheduledSetting.class);
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(configIntent);
                }
            }
        }

        /**
         * Builds the preference tree and applies the licence-dependent state once, when the
         * fragment is created. onResume repeats most of this for upgraded devices, so a change
         * made here can be overridden there.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {


            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.user_settings);
            // Fills the activity's static prefs field, which the exit dialog's OK handler writes
            // through later.
            prefs = getActivity().getSharedPreferences("app_setting", MODE_PRIVATE);
            devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(getActivity(), AdminReceiver.class);

            preferenceScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_preference_screen));
            upgradePref = findPreference(getString(R.string.pref_key_upgrade_to_pro));
            upgradePref.setOnPreferenceClickListener(this);
            schedulingPref = findPreference(getString(R.string.pref_key_scheduling));
            schedulingPref.setOnPreferenceClickListener(this);
            aboutCategory = (PreferenceCategory) findPreference(getString(R.string.pref_category_about));


            otherBrowserPref = findPreference(getString(R.string.pref_key_other_gobrowser));
            otherBrowserPref.setOnPreferenceClickListener(this);

            exitPref = findPreference(getString(R.string.pref_key_exit));
            exitPref.setOnPreferenceClickListener(this);
            uninstallPref = findPreference(getString(R.string.pref_uninstall));
            uninstallPref.setOnPreferenceClickListener(this);
            supportEmailPref = findPreference(getString(R.string.pref_key_support_email));
            supportEmailPref.setOnPreferenceClickListener(this);
            systemSettingPref = findPreference(getString(R.string.pref_key_open_systemsetting));
            systemSettingPref.setOnPreferenceClickListener(this);
            checkVersionPref = findPreference(getString(R.string.pref_key_check_for_new_version));
            dumpLogPref = findPreference(getString(R.string.pref_dump_appusagelog));

            dumpLogPref.setOnPreferenceClickListener(this);

            permissionsPref = findPreference(getString(R.string.pref_key_setup_gokiosk_permissions));
            permissionsPref.setOnPreferenceClickListener(this);
            unlockPref = findPreference(getString(R.string.pref_key_unlock_product));
            deactivatePref = findPreference(getString(R.string.pref_key_deactivate_license));
            singleAppPref = findPreference(getString(R.string.pref_key_single_application_mode));
            manageWebsitesPref = findPreference(getString(R.string.pref_key_manage_websites));
            changePasswordPref = findPreference(getString(R.string.pref_key_change_password));
            peripheralPref = findPreference(getString(R.string.pref_key_peripheral_setting));
            screencastPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_screencast_setting));
            // The screencast switch is taken off the screen here. The field still holds it, so the
            // state code below and deactivation can update the detached object.
            preferenceScreen.removePreference(screencastPref);

            // The signature type picks the distribution-specific items. Type 1 keeps the rate
            // preference, and type 2 gets version checks, deactivation and the reset dialog.
            int signatureType = KioskUtil.getSignatureType(getActivity());

            rateUsPref = findPreference(getString(R.string.pref_key_rate_us));
            // Type 1 shows the rate link and drops version checking. Any other type drops the rate
            // link, and only type 2 makes version checking clickable.
            if (signatureType == 1) {
                rateUsPref.setOnPreferenceClickListener(this);
                aboutCategory.removePreference(checkVersionPref);
            } else {
                aboutCategory.removePreference(rateUsPref);
                if (signatureType == 2) {
                    checkVersionPref.setOnPreferenceClickListener(this);

                }

            }


            customizePref = findPreference(getString(R.string.pref_key_customize_look_feel));
            customizePref.setOnPreferenceClickListener(this);
            importExportPref = findPreference(getString(R.string.pref_key_import_exportsetting));
            resetPref = findPreference(getString(R.string.pref_key_reset_settings));
            allowedAppsPref = findPreference(getString(R.string.pref_allowed_allapplicaton));
            allAppsPref = findPreference(getString(R.string.pref_allapplicaton));
            knoxPref = findPreference(getString(R.string.pref_key_samsung_knox_settings));

            allowedAppsPref.setOnPreferenceClickListener(this);
            allAppsPref.setOnPreferenceClickListener(this);
            // Check if manufacturer is samsung..
            if (manufacturer == null || manufacturer.trim().isEmpty()) {
                // A missing or blank manufacturer is treated as non-Samsung, and the Knox entry is
                // removed.
                isSamsung = false;
                preferenceScreen.removePreference(knoxPref);
            } else {
                if (manufacturer.equalsIgnoreCase("samsung")) {
                    isSamsung = true;
                } else {
                    preferenceScreen.removePreference(knoxPref);
                    isSamsung = false;
                }
            }
            if (isSamsung) {
                knoxPref.setEnabled(true);
                knoxPref.setOnPreferenceClickListener(this);
                knoxPref.setSummary(getString(R.string.pref_summary_samsung_knox_settings));

            }

            importExportPref.setOnPreferenceClickListener(this);
            resetPref.setOnPreferenceClickListener(this);
            boolean isActivate;
            // Only upgrade_status "1" counts as activated here.
            String upgradeStatus = KioskUtil.getAppSettingString(getActivity(), "upgrade_status", "0");
            if (upgradeStatus.equalsIgnoreCase("1")) {

                isActivate = true;
            } else {
                isActivate = false;
            }

            peripheralPref = findPreference(getString(R.string.pref_key_peripheral_setting));
            peripheralPref.setOnPreferenceClickListener(this);
            changePasswordPref = findPreference(getString(R.string.pref_key_change_password));
            // Unactivated devices get the pro entries disabled with the disabled row layout.
            // Manage shortcuts stays enabled in this branch as well.
            if (isActivate == false) {
                singleAppPref = findPreference(getString(R.string.pref_key_single_application_mode));
                singleAppPref.setOnPreferenceClickListener(this);
                manageShortcutsPref = findPreference(getString(R.string.pref_key_manage_shortcuts));
                manageShortcutsPref.setOnPreferenceClickListener(this);
                manageWebsitesPref = findPreference(getString(R.string.pref_key_manage_websites));
                manageWebsitesPref.setOnPreferenceClickListener(this);
                manageWebsitesPref.setEnabled(false);
                manageWebsitesPref.setSummary("(Pro Feature) Allow Certain Websites with Advance Settings");
                manageWebsitesPref.setLayoutResource(R.layout.preference_raw_disable);

                deactivatePref = findPreference(getString(R.string.pref_key_deactivate_license));
                deactivatePref.setOnPreferenceClickListener(this);
                deactivatePref.setEnabled(false);
                deactivatePref.setLayoutResource(R.layout.preference_raw_disable);
                singleAppPref.setEnabled(false);
                singleAppPref.setLayoutResource(R.layout.preference_raw_disable);
                manageShortcutsPref.setEnabled(true);
                peripheralPref.setEnabled(false);
                peripheralPref.setLayoutResource(R.layout.preference_raw_disable);
                screencastPref.setEnabled(false);
                screencastPref.setChecked(false);
                screencastPref.setLayoutResource(R.layout.switch_pref_row_disable);
                changePasswordPref.setEnabled(false);
                changePasswordPref.setLayoutResource(R.layout.preference_raw_disable);
                // Type 2 uses the first pair of upgrade texts. Every other signature type uses the
                // second pair.
                if (signatureType == 2) {
                    upgradePref.setTitle(getString(R.string.pref_upgraded_to_pro1));
                    upgradePref.setSummary(getString(R.string.pref_summary_upgrade_to_pro));
                } else {
                    upgradePref.setTitle(getString(R.string.pref_upgraded_to_pro));
                    upgradePref.setSummary(getString(R.string.pref_summary_upgrade_to_pro_play));

                }


            } else {
                // Activated devices get the pro entries enabled with the normal row layout.
                // Websites additionally need subscribe_for_web equal to 1.
                changePasswordPref.setOnPreferenceClickListener(this);
                singleAppPref = findPreference(getString(R.string.pref_key_single_application_mode));
                singleAppPref.setOnPreferenceClickListener(this);
                singleAppPref.setEnabled(true);
                singleAppPref.setLayoutResource(R.layout.preference_raw);

                manageShortcutsPref = findPreference(getString(R.string.pref_key_manage_shortcuts));
                manageShortcutsPref.setOnPreferenceClickListener(this);
                manageShortcutsPref.setEnabled(true);

                if (KioskUtil.getAppSettingInt(getActivity(), "subscribe_for_web", 0) == 1) {

                    manageWebsitesPref = findPreference(getString(R.string.pref_key_manage_websites));
                    manageWebsitesPref.setOnPreferenceClickListener(this);
                    manageWebsitesPref.setSummary("Allow Certain Websites with Advance Settings");
                    manageWebsitesPref.setEnabled(true);
                    manageWebsitesPref.setLayoutResource(R.layout.preference_raw);
                } else {

                    manageWebsitesPref = findPreference(getString(R.string.pref_key_manage_websites));
                    manageWebsitesPref.setOnPreferenceClickListener(this);
                    manageWebsitesPref.setSummary("Allow Certain Websites with Advance Settings");
                    manageWebsitesPref.setEnabled(false);
                    manageWebsitesPref.setLayoutResource(R.layout.preference_raw_disable);
                }


                // Only signature type 2 can deactivate from here, and its summary shows the stored
                // activation code. Other types keep deactivation disabled.
                if (signatureType == 2) {
                    String actCode = KioskUtil.getAppSettingString(getActivity(), "activation_code", "");

                    upgradePref.setTitle(getString(R.string.pref_upgraded_to_pro));
                    upgradePref.setSummary("License Activated with " + actCode);

                    deactivatePref = findPreference(getString(R.string.pref_key_deactivate_license));
                    deactivatePref.setOnPreferenceClickListener(this);
                    deactivatePref.setEnabled(true);
                    deactivatePref.setSummary("Press to Deactivate Device License");
                    deactivatePref.setLayoutResource(R.layout.preference_raw);
                } else {
                    upgradePref.setTitle(getString(R.string.pref_upgraded_to_pro));
                    upgradePref.setSummary("License Activated");

                    deactivatePref = findPreference(getString(R.string.pref_key_deactivate_license));
                    deactivatePref.setEnabled(false);
                    deactivatePref.setSummary("Available Only For Website Customer");
                    deactivatePref.setLayoutResource(R.layout.preference_raw_disable);
                }
                // Removes the "(Pro Feature) " prefix from the resource summary. For example,
                // "(Pro Feature) Wifi" becomes "Wifi".
                peripheralPref.setSummary(getString(R.string.pref_summary_peripheral_settings).replace
                        ("(Pro Feature) ", ""));

                changePasswordPref.setSummary("Change Password Required to Enter into Admin Menu");


                peripheralPref.setEnabled(true);
                peripheralPref.setLayoutResource(R.layout.preference_raw);

                changePasswordPref.setEnabled(true);


                screencastPref.setEnabled(true);
                screencastPref.setLayoutResource(R.layout.switch_pref_row);

                changePasswordPref.setLayoutResource(R.layout.preference_raw);

            }
            // Signature type 1 always enables the websites entry, overriding both branches above.
            if (signatureType == 1) {

                manageWebsitesPref = findPreference(getString(R.string.pref_key_manage_websites));
                manageWebsitesPref.setOnPreferenceClickListener(this);
                manageWebsitesPref.setSummary("Allow Certain Websites with Advance Settings");
                manageWebsitesPref.setEnabled(true);
                manageWebsitesPref.setLayoutResource(R.layout.preference_raw);
            }
            compNamePref = findPreference(getString(R.string.pref_key_comp_name));
            compNamePref.setOnPreferenceClickListener(this);

            try {
                // The summary shows name and code. For example, versionName 3.1 with versionCode
                // 45 gives "App Version : 3.1, 45". A lookup failure leaves the summary unset.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String version = pInfo.versionName;
                int verCode = pInfo.versionCode;

                String strversion = "App Version : " + version + ", " + verCode;


                compNamePref.setSummary(strversion);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String[] orientNames = getResources().getStringArray(R.array.listOrientationName);

            int orientIndex =
                    Integer.parseInt(prefs.getString(getString(R.string.pref_key_orientation), "0"));


        }

        @Override
        public void onPause() {
            super.onPause();

        }

        /**
         * Handles value changes. The device admin key stores its Boolean and toasts. The
         * screencast key asks for capture permission when switched on. Every change is accepted by
         * returning true.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Log.i("UserSettings", "onPreferenceChange");
            SharedPreferences.Editor editor = prefs.edit();
            if (newValue instanceof Boolean && preference.getKey().equals(getString(R.string.pref_key_deviceadmin))) {
                Boolean active = (Boolean) newValue;
                editor.putBoolean(getString(R.string.pref_key_deviceadmin), active);
                editor.apply();
                Toast.makeText(getActivity(), "Device admin clicked [" + active + "]",
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            // Every key other than device admin is expected to carry a Boolean. Any other value
            // type would fail this cast.
            boolean active = (Boolean) newValue;

            if (preference.getKey().equals(getString(R.string.pref_key_screencast_setting))) {
                // Switching screencast on starts the system capture prompt under 59706, which
                // onActivityResult handles, and hands the activity to RemoteControlManager.
                if (active) {
                    Toast.makeText(getActivity(), "ScreenCast on",
                            Toast.LENGTH_SHORT).show();
                    // request screen capture permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        MediaProjectionManager manager =
                                (MediaProjectionManager) getActivity().getSystemService(MEDIA_PROJECTION_SERVICE);
                        Intent permissionIntent = manager.createScreenCaptureIntent();
                        startActivityForResult(permissionIntent, 59706);
                        RemoteControlManager.getInstance().setActivity(getActivity());
                    }

                } else {
                    Toast.makeText(getActivity(), "ScreenCast off",
                            Toast.LENGTH_SHORT).show();

                }

                return true;
            }
            if (preference.getKey().equals(getString(R.string.pref_key_orientation))) {
                Log.i("UserSettings", "new value[" + newValue + "]");
            }

            return true;
        }

        /**
         * Each key is tested in turn by independent ifs, and every test runs even after one has
         * matched. The method returns true, except that scheduling without device admin returns
         * false, and the app usage dump returns early with its own value.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            int signatureType = KioskUtil.getSignatureType(getActivity());
            // The exit dialog is shown on every tap. This path has no clickable guard.
            if (preference.getKey().equals(getString(R.string.pref_key_exit))) {
                showExitDialog(getActivity());
            }
            if (preference.getKey().equals(getString(R.string.pref_uninstall))) {

                // Uninstall first deactivates the licence and removes device admin, then opens the
                // system uninstall screen for this app's package.
                if (clickable) {
                    clickable = false;
                    try {

                        if (KioskUtil.isActivated(appContext)) {
                            UserSettingsActivity instance = (UserSettingsActivity) getActivity();
                            UserSettingsActivity.PreferenceHolder holder
                                    = instance.new PreferenceHolder(
                                    peripheralPref,
                                    screencastPref,
                                    changePasswordPref,
                                    singleAppPref,
                                    manageShortcutsPref,
                                    deactivatePref,
                                    manageWebsitesPref,
                                    upgradePref
                            );
                            holder.deactivate();


                            DevicePolicyManager mDevicePolicyManager =
                                    (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName mComponentName = new ComponentName(getActivity(), AdminReceiver.class);
                            boolean deviceAdmin = (mDevicePolicyManager != null) ? mDevicePolicyManager.isAdminActive(mComponentName) : false;
                            // An active device admin app cannot be uninstalled until admin is
                            // removed, so admin is removed before the uninstall intent starts.
                            if (deviceAdmin) {
                                mDevicePolicyManager.removeActiveAdmin(new ComponentName(
                                        getActivity(),
                                        AdminReceiver.class
                                ));
                            }

                            // Only signature type 2 rebuilds the fragment one second later to show
                            // the deactivated state.
                            if (signatureType == 2) {
                                // Delay explicitly...
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        SettingsFragment settingsFragment = new SettingsFragment();
                                        getFragmentManager().beginTransaction()
                                                .replace(android.R.id.content, settingsFragment)
                                                .commit();
                                    }
                                }, 1 * 1000);
                            }

                            Intent uninstall = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                                    Uri.fromParts("package", "net.elrenor.enterprisedevicekiosklockdown", null));
                            startActivity(uninstall);


                        } else {
                            // The guard is reopened only when the device is not activated. After a
                            // launched uninstall it stays closed until onResume.
                            clickable = true;
                            showMessageDialog(getString(R.string.message_of_activation_fail_from_server_dialog), appContext);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            if (preference.getKey().equals(getString(R.string.pref_key_support_email))) {
                // The launcher package list becomes the CSV content of the support email.
                String pkgList = getLauncherPackageNames(null);
                KioskUtil.exportAndEmailCsv(getActivity(), pkgList, "Support for GoKiosk App");

            }
            if (preference.getKey().equals(getString(R.string.pref_key_open_systemsetting))) {
                if (clickable) {
                    clickable = false;
                    openSystemSettings();
                }
            }

            if (preference.getKey().equals(getString(R.string.pref_key_setup_gokiosk_permissions))) {
                if (clickable) {
                    clickable = false;
                    Intent intentSetPermission = new Intent(getActivity(), GoKioskPermissionSetting.class);
                    getActivity().startActivity(intentSetPermission);
                }

            }

            if (preference.getKey().equals(getString(R.string.pref_allowed_allapplicaton))) {
                if (clickable) {
                    clickable = false;
                    Intent launcherAppRefresh = new Intent(getActivity(),
                            AllowedApplicationListActivity.class);
                    getActivity().startActivity(launcherAppRefresh);
                }
            }
            if (preference.getKey().equals(getString(R.string.pref_allapplicaton))) {

                if (clickable) {
                    clickable = false;
                    Intent launchAppsList = new Intent(getActivity(),
                            InstalledApplicationListActivity.class);
                    getActivity().startActivity(launchAppsList);
                }
            }
            if (preference.getKey().equals(getString(R.string.pref_key_samsung_knox_settings))) {
                if (clickable) {
                    clickable = false;
                    Intent launchAppsList = new Intent(getActivity(),
                            ActivitySamsungKnoxSettings.class);
                    getActivity().startActivity(launchAppsList);
                }
            }
            if (preference.getKey().equals(getString(R.string.pref_key_scheduling))) {
                // Without device admin, scheduling shows the admin prompt, and its OK starts the
                // admin request. With admin already active it opens the scheduling screen
                // directly.
                if (!devicePolicyManager.isAdminActive(adminComponent)) {

                    String title = getActivity().getString(R.string.schedule_alert_title);
                    String message = getActivity().getString(R.string.schedule_alert_deatil);


                    AlertDialog alertDialog = createSingleAppDialog(title, message);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();


                    return false;
                } else {

                    if (clickable) {
                        clickable = false;
                        Intent configIntent = new Intent(getActivity(), ScheduledSetting.class);
                        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(configIntent);
                    }

                }
            }
            if (preference.getKey().equals(getString(R.string.pref_key_manage_shortcuts))) {
                if (clickable) {
                    clickable = false;
                    Intent configIntent = new Intent(getActivity(), ManageShortcutsActivity.class);
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(configIntent);
                }
            }
            if (preference.getKey().equals(getString(R.string.pref_key_import_exportsetting))) {

                if (clickable) {
                    clickable = false;
                    Intent intent = new Intent(getActivity(), ImportExportSettings.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);

                }

            }

            if (preference.getKey().equals(getString(R.string.pref_key_comp_name))) {
                if (clickable) {
                    clickable = false;
                    Intent intent = new Intent(getActivity(), AppInfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }

            }

            if (preference.getKey().equals(getString(R.string.pref_key_manage_websites))) {
                if (clickable) {
                    clickable = false;
                    Intent intent = new Intent(getActivity(), BrowserSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }

            }
            if (preference.getKey().equals(getString(R.string.pref_key_check_for_new_version))) {

                if (clickable) {
                    clickable = false;
                    new VersionChecker().check();
                }
            }

            // A literal key, unlike the resource keys above. A match runs the activity's
            // permission check.
            if (preference.getKey().equals("pref_key_cloudconfig")) {
                ((UserSettingsActivity) getActivity()).checkPermissions();
            }
            if (preference.getKey().equals(getString(R.string.pref_key_customize_look_feel))) {
                if (clickable) {
                    clickable = false;
                    Intent intent = new Intent(getActivity(), CustomizeLookFeelActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    // This screen is finished after the customize screen starts.
                    getActivity().finish();
                }

            }

            if (preference.getKey().equals(getString(R.string.pref_key_upgrade_to_pro))) {
                // Check for activation activity..
                if (clickable) {
                    clickable = false;
                    // The default is the key name itself, so an unset value matches neither the
                    // subscription nor the "NO" branch, and nothing starts. The guard then stays
                    // closed until onResume.
                    String check_Upgrade_status = KioskUtil.getAppSettingString(getActivity(), KioskUtil.upgradeTypeKey, KioskUtil.upgradeTypeKey);
                    // With no activation code the user goes to the upgrade details screen,
                    // whatever upgrade type is stored.
                    if (KioskUtil.getAppSettingString(getActivity(), "activation_code", "").equals("")) {
                        Intent intent = new Intent(getActivity(), UpgradToProUserDetails.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    } else {
                        if (check_Upgrade_status.equalsIgnoreCase(KioskUtil.upgradeTypeSubscription)) {

                            Intent intent = new Intent(getActivity(), ManageSubscriptionActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        } else if (check_Upgrade_status.equalsIgnoreCase("NO")) {

                            Intent intent = new Intent(getActivity(), ActivateAppActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        }

                    }
                }

            }
            // Shows the deactivation confirmation. It has no clickable guard.
            if (preference.getKey().equals(getString(R.string.pref_key_deactivate_license))) {
                AlertDialog alertDialog = createDeactivateDialog(getActivity());
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }

            if (preference.getKey().equals(getString(R.string.pref_key_reset_settings))) {

                // Type 1 always shows the contact dialog. Type 2 shows the reset dialog only when
                // upgraded. Other types show nothing.
                if (signatureType == 1) {
                    AlertDialog alertDialog = createContactSalesDialog(currentActivity);
                    alertDialog.show();

                } else if (signatureType == 2) {
                    if (KioskUtil.getAppSettingString(getActivity(), "upgrade_status", "0").equalsIgnoreCase("1")) {
                        UserSettingsActivity userSettingsActivity = (UserSettingsActivity) getActivity();
                        userSettingsActivity.showResetDialog(appContext);
                    } else {
                        AlertDialog alertDialog = createContactSalesDialog(currentActivity);
                        alertDialog.show();
                    }
                }

            }

            if (preference.getKey().equals(getString(R.string.pref_key_peripheral_setting))) {
                if (clickable) {
                    clickable = false;
                    Intent intent = new Intent(getActivity(), AllowedSettingsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
            }


            if (preference.getKey().equals(getString(R.string.pref_key_change_password))) {

                // Change password has no clickable guard, so quick repeated taps can start it more
                // than once.
                Intent exitActivity = new Intent(getActivity(), Change_Password.class);
                startActivity(exitActivity);
            }

            if (preference.getKey().equals(getString(R.string.pref_key_single_application_mode))) {
                if (clickable) {
                    clickable = false;
                    Intent intent = new Intent(getActivity(), SingleAppModeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }

            }
            if (preference.getKey().equals(getString(R.string.pref_dump_appusagelog))) {
                Log.i("UserSettings", " dump app usage clicked");

                // From API 23 up, the dump needs WRITE_EXTERNAL_STORAGE at runtime. Below that it
                // runs straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Check for storage permission and ask if not present..
                    int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                        if (getActivity() != null) {
                            try {
                                KioskUtil.collectAppUsage(getActivity());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    } else {
                        // The request goes through the activity, so the answer comes to
                        // UserSettingsActivity.onRequestPermissionsResult under 1009, which then
                        // runs the dump.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1009);
                    }
                    return false;
                } else {
                    if (getActivity() != null) {
                        try {
                            KioskUtil.collectAppUsage(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;

                }

            }
            if (preference.getKey().equals(getString(R.string.pref_key_rate_us))) {
                // Rate us key has been clicked.. check for play store app..
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The store app is tried first. If it is missing, the same listing opens on the
                // web. Only when both fail does the toast appear.
                intent.setData(Uri.parse("market://details?id=" + "net.elrenor.enterprisedevicekiosklockdown"));
                if (!startIntentSafely(intent)) {
                    // Bring user to the market website
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "net.elrenor.enterprisedevicekiosklockdown"));
                    if (!startIntentSafely(intent)) {
                        Toast.makeText(getActivity(),
                                "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
            if (preference.getKey().equals(getString(R.string.pref_key_other_gobrowser))) {
                // Open the other app's store page..
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The same store-then-web fallback, for the other app's listing.
                intent.setData(Uri.parse("market://details?id=" + "net.elrenor.gobrowserkiosklockdown"));
                if (!startIntentSafely(intent)) {
                    // Bring user to the market website
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "net.elrenor.gobrowserkiosklockdown"));
                    if (!startIntentSafely(intent)) {
                        Toast.makeText(getActivity(),
                                "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            return true;
        }

        /**
         * Re-enables clicks and refreshes the licence-dependent state each time the screen comes
         * back, for example after returning from the activation or subscription screens.
         */
        @Override
        public void onResume() {
            super.onResume();
            clickable = true;
            unlockPref = findPreference(getString(R.string.pref_key_unlock_product));

            String activationCodeFromPrefs = KioskUtil.getAppSettingString(appContext, "activation_code", "");

            // The unlock entry is shown only while no activation code is stored, and removed once
            // one exists.
            if (activationCodeFromPrefs == null || activationCodeFromPrefs.trim().isEmpty()) {
                if (preferenceScreen != null) {
                    if (unlockPref != null) {
                        preferenceScreen.addPreference(unlockPref);
                    }
                }
            } else {
                if (preferenceScreen != null) {
                    if (unlockPref != null) {
                        preferenceScreen.removePreference(unlockPref);
                    }
                }
            }
            // Upgraded devices get the pro entries re-enabled. The only change from onCreate is
            // that signature type 1 or a web subscription enables the websites entry.
            if (KioskUtil.getAppSettingString(getActivity(), "upgrade_status", "0").equalsIgnoreCase("1")) {
                int signatureType = KioskUtil.getSignatureType(getActivity());
                upgradePref = findPreference(getString(R.string.pref_key_upgrade_to_pro));
                peripheralPref = findPreference(getString(R.string.pref_key_peripheral_setting));
                peripheralPref.setOnPreferenceClickListener
                        (this);

                changePasswordPref = findPreference(getString(R.string.pref_key_change_password));
                changePasswordPref.setOnPreferenceClickListener(this);

                singleAppPref = findPreference(getString(R.string.pref_key_single_application_mode));
                singleAppPref.setOnPreferenceClickListener(this);
                singleAppPref.setEnabled(true);
                singleAppPref.setLayoutResource(R.layout.preference_raw);

                manageShortcutsPref = findPreference(getString(R.string.pref_key_manage_shortcuts));
                manageShortcutsPref.setOnPreferenceClickListener(this);
                manageShortcutsPref.setEnabled(true);
                if (signatureType == 1 || KioskUtil.getAppSettingInt(getActivity(), "subscribe_for_web", 0)
                        == 1) {
                    manageWebsitesPref = findPreference(getString(R.string.pref_key_manage_websites));
                    manageWebsitesPref.setOnPreferenceClickListener(this);
                    manageWebsitesPref.setSummary("Allow Certain Websites with Advance Settings");
                    manageWebsitesPref.setEnabled(true);
                    manageWebsitesPref.setLayoutResource(R.layout.preference_raw);
                } else {

                    manageWebsitesPref = findPreference(getString(R.string.pref_key_manage_websites));
                    manageWebsitesPref.setOnPreferenceClickListener(this);
                    manageWebsitesPref.setSummary("Allow Certain Websites with Advance Settings");
                    manageWebsitesPref.setEnabled(false);
                    manageWebsitesPref.setLayoutResource(R.layout.preference_raw_disable);
                }
                // As in onCreate, only signature type 2 can deactivate, and it shows the stored
                // code.
                if (signatureType == 2) {
                    String actCode = KioskUtil.getAppSettingString(getActivity(), "activation_code", "");

                    upgradePref.setTitle(getString(R.string.pref_upgraded_to_pro));
                    upgradePref.setSummary("License Activated with " + actCode);
                    deactivatePref = findPreference(getString(R.string.pref_key_deactivate_license));
                    deactivatePref.setOnPreferenceClickListener(this);
                    deactivatePref.setEnabled(true);
                    deactivatePref.setSummary("Press to Deactivate Device License");
                    deactivatePref.setLayoutResource(R.layout.preference_raw);

                } else {
                    upgradePref.setTitle(getString(R.string.pref_upgraded_to_pro));
                    upgradePref.setSummary("License Activated");

                    deactivatePref = findPreference(getString(R.string.pref_key_deactivate_license));
                    deactivatePref.setEnabled(false);
                    deactivatePref.setSummary("Available only for Website Customer");
                    deactivatePref.setLayoutResource(R.layout.preference_raw_disable);
                }

                peripheralPref.setSummary(getString(R.string.pref_summary_peripheral_settings).replace
                        ("(Pro Feature) ", ""));
                changePasswordPref.setSummary("Change Password Required to Enter into Admin Menu");


                peripheralPref.setEnabled(true);
                peripheralPref.setLayoutResource(R.layout.preference_raw);

                changePasswordPref.setEnabled(true);
                changePasswordPref.setLayoutResource(R.layout.preference_raw);

            } else {
                // A device that is not upgraded only has the websites entry disabled here. The
                // other entries keep the state onCreate gave them.
                manageWebsitesPref = findPreference(getString(R.string.pref_key_manage_websites));
                manageWebsitesPref.setOnPreferenceClickListener(this);
                manageWebsitesPref.setEnabled(false);
                manageWebsitesPref.setSummary("(Pro Feature) Allow Certain Websites with Advance Settings");
                manageWebsitesPref.setLayoutResource(R.layout.preference_raw_disable);
            }
        }
    }

    /**
     * Bundles the fragment's preference references so the static SettingsFragment can run the
     * activity's private deactivateDevice through an instance of this inner class.
     */
    private class PreferenceHolder {
        Preference peripheralPref;
        CheckBoxPreference screencastPref;
        Preference changePasswordPref;
        Preference singleAppPref;
        Preference manageShortcutsPref;
        Preference deactivatePref;
        Preference manageWebsitesPref;
        Preference upgradePref;

        private PreferenceHolder(Preference peripheralPref,
                                 CheckBoxPreference screencastPref,
                                 Preference changePasswordPref,
                                 Preference singleAppPref,
                                 Preference manageShortcutsPref,
                                 Preference deactivatePref,
                                 Preference manageWebsitesPref,
                                 Preference upgradePref
        ) {
            this.peripheralPref = peripheralPref;
            this.screencastPref = screencastPref;
            this.changePasswordPref = changePasswordPref;
            this.singleAppPref = singleAppPref;
            this.manageShortcutsPref = manageShortcutsPref;
            this.deactivatePref = deactivatePref;
            this.manageWebsitesPref = manageWebsitesPref;
            this.upgradePref = upgradePref;
        }

        /**
         * Forwards the stored references to deactivateDevice on the enclosing activity. Any of
         * them may be null.
         */
        public void deactivate() {
            UserSettingsActivity.this.deactivateDevice(
                    peripheralPref,
                    screencastPref,
                    changePasswordPref,
                    singleAppPref,
                    manageShortcutsPref,
                    deactivatePref,
                    manageWebsitesPref,
                    upgradePref

            );
        }


    }
}
