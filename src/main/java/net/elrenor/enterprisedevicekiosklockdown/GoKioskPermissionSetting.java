/*
 * Shows a checklist of device settings the kiosk needs and sends the user to the matching system
 * screen for each one. The activity keeps a static application context and puts PermissionFragment
 * in its content area. The fragment reads each setting's live state in onCreate and, for most
 * entries, marks granted ones checked and disabled and missing ones unchecked and enabled; entries
 * that don't apply are removed. A tap starts a settings screen with a request code from 101 to
 * 106, and onActivityResult re-reads the setting for that code. onResume re-checks USB debugging,
 * which stays listed only while it is still on.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class GoKioskPermissionSetting extends AppCompatActivity {

    /**
     * Static reference to the application context, read by the fragment for its permission checks.
     * It must be set before the fragment is added.
     */
    static Context appContext;
    ActionBar actionBar;
    ThemeHelper themeHelper;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, because a fragment restored from saved state is
        // recreated inside that call and its onCreate reads this field.
        appContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTheme(KioskUtil.THEME_RES);
        themeHelper = new ThemeHelper(this);
        themeHelper.applyTheme(getWindow(),actionBar);
        setTitle(R.string.activity_title_setup_gokiosk_permissions);

        // With screen_timeout off or unset, the window keeps the screen awake while this checklist
        // is open; with it on, the normal timeout applies.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // replace swaps out any fragment already in the content area, so only one checklist is
        // shown.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PermissionFragment()).commit();


    }



    /**
     * Only Up is handled, by acting like Back; every item returns true.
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




    /**
     * A static nested class holds no reference to the activity, which is why its permission checks
     * read the static appContext.
     */
    public static class PermissionFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {


    PreferenceScreen mainScreen;
    CheckBoxPreference usageAccessPref, overlayPref, deviceAdminPref, downloadManagerPref, unknownSourcesPref, usbDebuggingPref;
    Preference autoUpdatesPref;
    /**
     * Names AdminReceiver as the admin component; both the isAdminActive checks and the
     * ACTION_ADD_DEVICE_ADMIN request use it.
     */
    ComponentName adminComponent;
    DevicePolicyManager devicePolicyManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each findPreference below expects its key to exist in setup_gokiosk_permissions; the
        // checked and enabled states set afterwards override what that XML declares.
        addPreferencesFromResource(R.xml.setup_gokiosk_permissions);
        mainScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_main_PreferenceScreen));
        usageAccessPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_usage_access));
        usageAccessPref.setOnPreferenceClickListener(this);

        overlayPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_permit_drawing_over_other_apps));
        overlayPref.setOnPreferenceClickListener(this);

        deviceAdminPref = (CheckBoxPreference) findPreference(getString(R.string.pref_active_device_admin));
        deviceAdminPref.setOnPreferenceClickListener(this);

        downloadManagerPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_enable_download_manager));
        downloadManagerPref.setOnPreferenceClickListener(this);

        unknownSourcesPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_install_from_unknown_source));
        unknownSourcesPref.setOnPreferenceClickListener(this);

        usbDebuggingPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_usb_debugging));
        usbDebuggingPref.setOnPreferenceClickListener(this);
        // This entry is a prompt to act rather than a granted state, so it always starts
        // unchecked. ADB_ENABLED is read with a default of 0, so a missing value counts as off,
        // and with ADB off the entry is removed entirely.
        usbDebuggingPref.setChecked(false);
        int adbEnabled = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        if (adbEnabled == 1) {
            usbDebuggingPref.setChecked(false);
        } else {
            mainScreen.removePreference(usbDebuggingPref);
        }

        autoUpdatesPref = (Preference) findPreference(getString(R.string.pref_key_disable_auto_updates));
        // Signature type 1 makes the auto-updates entry clickable and type 2 removes it. Any other
        // value leaves the entry shown but with no click listener, so tapping it runs nothing
        // here.
        int signature = KioskUtil.getSignatureType(getActivity());
        if(signature == 1){
            autoUpdatesPref.setOnPreferenceClickListener(this);
        } else if(signature == 2){
            mainScreen.removePreference(autoUpdatesPref);
        }

        devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(getActivity(), AdminReceiver.class);
        // An active admin is shown checked and disabled, since nothing remains to do; otherwise
        // the box is enabled so a tap can request activation.
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            deviceAdminPref.setEnabled(false);
            deviceAdminPref.setChecked(true);
        } else {
            deviceAdminPref.setEnabled(true);
            deviceAdminPref.setChecked(false);
        }

        // On Lollipop and newer, both entries follow the same granted/missing rule as device
        // admin; on older releases they are removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            boolean usageStatus = KioskUtil.hasUsageAccess(appContext);
            boolean overlayStatus = HomeActivity.canDrawOverlays(appContext);

            if (usageStatus) {
                usageAccessPref.setEnabled(false);
                usageAccessPref.setChecked(true);
            } else {
                usageAccessPref.setEnabled(true);
                usageAccessPref.setChecked(false);
            }

            if (overlayStatus) {
                overlayPref.setEnabled(false);
                overlayPref.setChecked(true);
            } else {
                overlayPref.setEnabled(true);
                overlayPref.setChecked(false);
            }

        } else {
            mainScreen.removePreference(usageAccessPref);
            mainScreen.removePreference(overlayPref);
        }

        // Only COMPONENT_ENABLED_STATE_DEFAULT counts as enabled: a download provider left in its
        // default state shows checked, and any other returned state leaves the box unchecked and
        // tappable.
        int DM_state = getActivity().getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        if (DM_state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            downloadManagerPref.setEnabled(false);
            downloadManagerPref.setChecked(true);
        } else {
            downloadManagerPref.setEnabled(true);
            downloadManagerPref.setChecked(false);
        }

        // From Android O the permission is per app and read with canRequestPackageInstalls; before
        // that, the global INSTALL_NON_MARKET_APPS value must equal 1. If that global setting
        // can't be found, the exception is printed and the entry keeps its XML state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getActivity().getPackageManager().canRequestPackageInstalls()) {
                unknownSourcesPref.setEnabled(false);
                unknownSourcesPref.setChecked(true);
            } else {
                unknownSourcesPref.setEnabled(true);
                unknownSourcesPref.setChecked(false);
            }
        } else {
            try {
                int setting = android.provider.Settings.Secure.getInt(getActivity().getContentResolver(), android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS);
                if (setting == 1) {
                    unknownSourcesPref.setEnabled(false);
                    unknownSourcesPref.setChecked(true);
                } else {
                    unknownSourcesPref.setEnabled(true);
                    unknownSourcesPref.setChecked(false);
                }

            } catch (android.provider.Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Each if compares the clicked key against a different key resource. Every branch re-checks
     * the live state first and opens a settings screen only when the setting is still missing. The
     * request codes here must match the cases in onActivityResult. Returns true for every
     * preference, marking the click handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference.getKey().equals(getString(R.string.pref_key_usage_access))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!KioskUtil.hasUsageAccess(appContext)) {
                    Intent settings = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivityForResult(settings, 101);
                }
            }
        }

        if (preference.getKey().equals(getString(R.string.pref_key_permit_drawing_over_other_apps))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!HomeActivity.canDrawOverlays(appContext)) {
                    // The package URI opens the overlay permission screen for this app directly.
                    Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(i, 105);
                }
            }
        }
        if (preference.getKey().equals(getString(R.string.pref_active_device_admin))) {
            if (!devicePolicyManager.isAdminActive(adminComponent)) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                // The explanation extra is text that the system add-admin screen shows to the
                // user.
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Administrator description");
                startActivityForResult(intent, 102);
            }
        }


        if (preference.getKey().equals(getString(R.string.pref_key_enable_download_manager))) {

            String downloadManagerPackage = "com.android.providers.downloads";
            int DM_state = getActivity().getPackageManager().getApplicationEnabledSetting(downloadManagerPackage);
            if (DM_state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                // Tries the download provider's own app details screen first. If no activity
                // handles that intent, it falls back to the full app list; either way the result
                // returns as 103.
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + downloadManagerPackage));
                    startActivityForResult(intent, 103);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivityForResult(intent, 103);
                }
            }
        }

        if (preference.getKey().equals(getString(R.string.pref_key_install_from_unknown_source))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (!getActivity().getPackageManager().canRequestPackageInstalls()) {
                        // Opens the per-app unknown-sources toggle for the package named in the
                        // URI; any exception is only printed and no screen appears.
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:net.elrenor.enterprisedevicekiosklockdown")), 104);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    int unknownSourcesEnabled = android.provider.Settings.Secure.getInt(getActivity().getContentResolver(), android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS);
                    if (unknownSourcesEnabled != 1) {
                        // Before Android O there is no per-app toggle, so the general security
                        // settings screen opens instead.
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), 104);
                    }
                } catch (android.provider.Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        if (preference.getKey().equals(getString(R.string.pref_key_disable_usb_debugging))) {

            showUsbDebugWarning(getActivity(), usbDebuggingPref);
        }

        if (preference.getKey().equals(getString(R.string.pref_key_disable_auto_updates))) {
            showAutoUpdateWarning(getActivity());
        }

        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {


        return false;
    }

    /**
     * Shows a non-cancelable dialog whose single button starts a store settings activity by
     * explicit component name in a new task. If that component is absent, the exception is printed
     * and nothing opens.
     */
    public static void showAutoUpdateWarning(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Warning");
        alertDialogBuilder.setMessage(R.string.disable_auto_update);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("I Understand", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Opens the Play Store settings screen
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.SettingsActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Non-cancelable, so the user must choose. Disable Now opens developer settings; Disable Later
     * only unchecks the entry and closes the dialog, leaving the entry listed.
     */
    public static void showUsbDebugWarning(final Activity activity,final CheckBoxPreference preference) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Warning");
        alertDialogBuilder.setMessage(R.string.usb_debugging_dialog);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Disable Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Started through the activity with code 106. When the user comes back, the
                    // fragment's onResume re-reads ADB_ENABLED and removes the entry once
                    // debugging is off.
                    activity.startActivityForResult(intent, 106);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialogBuilder.setNegativeButton("Disable Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preference.setChecked(false);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Each case re-reads the live state for its request code and applies the same rule as
     * onCreate: granted means checked and disabled, missing means unchecked and enabled so the
     * user can tap again. Codes not listed are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 101: // usage access
                boolean usageStatus = KioskUtil.hasUsageAccess(appContext);
                if (usageStatus) {
                    usageAccessPref.setChecked(true);
                    usageAccessPref.setEnabled(false);
                } else {
                    usageAccessPref.setChecked(false);
                    usageAccessPref.setEnabled(true);
                }
                break;

            case 102: // Active device admin
                if (devicePolicyManager.isAdminActive(adminComponent)) {
                    deviceAdminPref.setEnabled(false);
                    deviceAdminPref.setChecked(true);
                } else {
                    deviceAdminPref.setChecked(false);
                    deviceAdminPref.setEnabled(true);
                }
                break;


            case 103: //download manager

                int status = getActivity().getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                if (status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    downloadManagerPref.setEnabled(false);
                    downloadManagerPref.setChecked(true);
                } else {
                    downloadManagerPref.setChecked(false);
                    downloadManagerPref.setEnabled(true);
                }
                break;

            case 104: // unknown apps
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getActivity().getPackageManager().canRequestPackageInstalls()) {
                        unknownSourcesPref.setEnabled(false);
                        unknownSourcesPref.setChecked(true);
                    } else {
                        unknownSourcesPref.setChecked(false);
                        unknownSourcesPref.setEnabled(true);
                    }
                } else {
                    try {
                        // Before Android O, only the exact value 1 counts as allowed; a missing
                        // setting prints the exception and leaves the box as it was.
                        boolean unknownSourcesEnabled = Settings.Secure.getInt(getActivity().getContentResolver(), android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
                        if (unknownSourcesEnabled) {
                            unknownSourcesPref.setEnabled(false);
                            unknownSourcesPref.setChecked(true);
                        } else {
                            unknownSourcesPref.setChecked(false);
                            unknownSourcesPref.setEnabled(true);
                        }

                    } catch (android.provider.Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case 105: // draw over other apps
                if (HomeActivity.canDrawOverlays(appContext)) {
                    overlayPref.setEnabled(false);
                    overlayPref.setChecked(true);
                } else {
                    overlayPref.setChecked(false);
                    overlayPref.setEnabled(true);
                }
                break;
            // USB debugging works the other way round: the entry stays listed and unchecked while
            // ADB is on, and is removed once ADB_ENABLED reads 0.
            case 106:
                int adbEnabled = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Global.ADB_ENABLED, 0);
                if (adbEnabled == 1) {
                    usbDebuggingPref.setChecked(false);
                } else {
                    mainScreen.removePreference(usbDebuggingPref);
                }
                break;
        }
    }

    /**
     * Runs each time the fragment returns to the foreground, including after developer settings
     * opened from showUsbDebugWarning, so turning ADB off there removes the entry.
     */
    @Override
    public void onResume() {
        super.onResume();
        int adbEnabled = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        if (adbEnabled == 1) {
            usbDebuggingPref.setChecked(false);
        } else {
            mainScreen.removePreference(usbDebuggingPref);
        }
    }
}

}
