/*
 * Provides a preference screen that turns Samsung Knox device restrictions on and off for a kiosk
 * app. Each choice is stored in local app settings, applied through Knox policy calls and mirrored
 * to a Firebase Realtime Database node. The activity only themes its window and hosts
 * SamsungKnoxFragment, which holds all of the logic. Enabling Knox needs an active device
 * administrator and then license activation, whose outcome arrives later as a broadcast that
 * unlocks or resets the toggles. Cloud value listeners on the device's samsung_knox node push
 * remote changes back onto the toggles and the device, and static fields let static helpers reach
 * the shared context, references and listeners.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.samsung.android.knox.multiuser.MultiUserManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.pojo.HardwareKeyDetails;
import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.elrenor.enterprisedevicekiosklockdown.util.LicenseKeys;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class ActivitySamsungKnoxSettings extends AppCompatActivity
{
    /**
     * Comes from getSupportActionBar and can be null, so every use in onCreate sits behind a null
     * check.
     */
    ActionBar actionBar;
    /**
     * Shared inflater that onCreate reassigns and buildAdminDialog reassigns again, so it always
     * comes from the most recent context that set it.
     */
    public static LayoutInflater layoutInflater;
    ThemeHelper themeHelper;
    /**
     * Tag used by the fragment's Knox policy helpers when they log a caught exception.
     */
    public static String LOG_TAG = "SAMSUNG_KNOX";
    /**
     * Holds the most recently created activity instance, not the application context. The fragment
     * reads settings through it and uses it as the context for its progress and admin dialogs,
     * which need an activity window. It keeps that value until the next onCreate replaces it.
     */
    static Context appContext;

    /**
     * Writes the same value to twelve stored flags: the master enableKnox flag and eleven
     * restriction flags. It calls no Knox policy method, so the device itself is left untouched.
     * The license receiver calls it with false after a deactivation, so the next fragment onCreate
     * finds enableKnox false and shows every toggle unchecked.
     */
    public static void setAllKnoxRestrictions(boolean isEnable, Context context) {
        KioskUtil.putAppSettingBoolean(context, "enableKnox", isEnable);
        KioskUtil.putAppSettingBoolean(context, "disableOtherHomeScreen", isEnable);
        KioskUtil.putAppSettingBoolean(context, "disableSafeMode", isEnable);
        KioskUtil.putAppSettingBoolean(context, "disableFactoryReset", isEnable);
        KioskUtil.putAppSettingBoolean(context, "disableUSB", isEnable);
        KioskUtil.putAppSettingBoolean(context, "disableRecentApps", isEnable);
        KioskUtil.putAppSettingBoolean(context, "allowMultiUser", isEnable);
        KioskUtil.putAppSettingBoolean(context, "disableOTAUpdates", isEnable);
        KioskUtil.putAppSettingBoolean(context, "disableSDCard", isEnable);
        KioskUtil.putAppSettingBoolean(context, "disablePowerOff", isEnable);
        KioskUtil.putAppSettingBoolean(context, "disableAppInstall", isEnable);
        KioskUtil.putAppSettingBoolean(context, "disableAppUninstall", isEnable);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Assigned before the fragment is created below, because the fragment's onCreate reads
        // settings and builds dialogs through appContext.
        appContext = this;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_title_samsung_knox_settings);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The theme comes from KioskUtil.THEME_RES, and ThemeHelper then styles the window and the
        // action bar to match it.
        setTheme(KioskUtil.THEME_RES);
        themeHelper = new ThemeHelper(this);
        ThemeHelper.applyWindowStyle(getWindow(), actionBar);
        // A missing screen_timeout flag reads as false, so by default the screen is kept on for as
        // long as this screen is shown. Only a stored true lets the normal timeout apply.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Replaces the content area with a new fragment instance. This activity sets no layout of
        // its own, so the fragment is the whole screen.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SamsungKnoxFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action bar up arrow arrives as android.R.id.home and is handled like the back
        // button. Every other item also reports true, so no menu item falls through to default
        // handling.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return true;
    }

    /**
     * Acts both as a click listener, which only opens the hardware key dialog, and as a change
     * listener, which handles every checkbox toggle. Enabling Knox runs through
     * onPreferenceChange, may detour through the admin dialog and onActivityResult, reaches
     * activateKnoxLicense, and ends when knoxBroadcastReceiver enables the dependent toggles.
     */
    public static class SamsungKnoxFragment extends PreferenceFragment
            implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

        /**
         * Static so that the static add, remove and sync helpers can reach it. onCreate sets it
         * only when both an activation code and a saved device key exist; otherwise it keeps its
         * earlier value, which is null on first use. The path is the activation code, then the
         * device key, then samsung_knox.
         */
        public static DatabaseReference knoxRef;
        /**
         * Child hardware_keys of knoxRef. It holds one boolean per key name, such as blockHome,
         * which hardwareKeyListener reads and syncHardwareKeys writes.
         */
        public static DatabaseReference hardwareKeyRef;
        /**
         * Both listeners are rebuilt in every onCreate. They are static so that the lifecycle
         * callbacks and static helpers can attach and detach them without a fragment instance.
         */
        public static ValueEventListener knoxValueListener;
        public static ValueEventListener hardwareKeyListener;
        /**
         * Knox API level from EnterpriseDeviceManager. The receiver compares it with 22 after a
         * successful Knox license activation.
         */
        int apiLevel;
        PreferenceScreen mainScreen;
        CheckBoxPreference disableKnox;
        CheckBoxPreference disableOtherHome;
        CheckBoxPreference disableSafeMode;
        CheckBoxPreference disableFactoryReset;
        CheckBoxPreference disableUSB;
        CheckBoxPreference disableRecent;
        CheckBoxPreference allowMultiUser;
        CheckBoxPreference disableOTA;
        CheckBoxPreference disableSDCard;
        CheckBoxPreference disableStatusBar;
        CheckBoxPreference disablePowerOff;
        CheckBoxPreference disableApplicationInstall;
        CheckBoxPreference disableApplicationUninstall;
        /**
         * devicePolicy and adminComponent together test whether AdminReceiver is an active device
         * administrator before any Knox activation starts.
         */
        DevicePolicyManager devicePolicy;
        ComponentName adminComponent;
        Preference disableHardwareKey;
        FirebaseDatabase mFirebaseInstance;
        /**
         * A new dialog is created before each activation or deactivation. It is dismissed by the
         * license receiver, by activateKnoxLicense, or by deactivateLicense on an exception.
         */
        ProgressDialog progressDialog = null;
        /**
         * Set once from MultiUserManager in onCreate. It decides whether the multi-user preference
         * is enabled and which summary that preference shows.
         */
        boolean multiUserAvailable = false;
        /**
         * Value read when an extra is missing. -1 matches none of the handled codes, so a missing
         * error code ends in the unknown-code message. A missing result type with error 0 matches
         * neither 800 nor 802, so it changes nothing.
         */
        private int defaultErrorCode = -1;
        /**
         * Handles license status broadcasts of two actions. Any visible progress dialog is closed
         * first, whatever the outcome. A known error code selects a string resource held in i and
         * falls through to the single toast at the end. An unknown code formats the code and the
         * status extra into a message and returns early.
         */
        BroadcastReceiver knoxBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (intent == null) {
                    showToastResource(context, R.string.no_intent);
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    showToastResource(context, R.string.no_intent_action);
                    return;
                }
                int i;
                String status;
                String errMsg;
                // This branch reads both an error code and a result type. The LICENSE_STATUS
                // branch below reads only an error code and so never handles deactivation.
                if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                    int errCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", defaultErrorCode);
                    int resultType = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", defaultErrorCode);
                    if (errCode == 0) {
                        // 800: license activated, 802: license deactivated
                        if (resultType == 800) {
                            // Below Knox API level 22 the legacy enterprise license is also
                            // activated once the Knox license succeeds.
                            if (apiLevel < 22) {
                                activateLicense2();
                            }
                            // The flag is stored first, then the dependent toggles are enabled,
                            // then their summaries change. setKnoxEnabled checks only the master
                            // box; the restriction boxes keep their current checked state.
                            KioskUtil.putAppSettingBoolean(getActivity(), "enableKnox", true);
                            setKnoxEnabled(true);
                            SamsungKnoxFragment.this.setActiveSummaries();
                            status = context.getString(R.string.license_key_activated_successfully);
                            Log.i("SampleLicenseReceiver", status);
                            return;
                        }
                        if (resultType == 802) {
                            // On deactivation every key that Knox currently blocks is unblocked,
                            // so no hardware key stays blocked once the license is gone. Failures
                            // are printed and the reset goes on.
                            try {
                                KioskMode kioskMode = EnterpriseDeviceManager.getInstance(getActivity()).getKioskMode();
                                kioskMode.allowHardwareKeys(kioskMode.getAllBlockedHardwareKeys(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            KioskUtil.putAppSettingBoolean(getActivity(), "enableKnox", false);
                            setKnoxEnabled(false);
                            // setAllToggles(false) clears the boxes on screen, and
                            // setAllKnoxRestrictions(false) clears the stored flags, so a later
                            // onCreate shows the same state.
                            setAllToggles(false);
                            SamsungKnoxFragment.this.setInactiveSummaries();
                            setAllKnoxRestrictions(false, getActivity());
                        }
                        return;
                    }
                    // Maps each known error code to a string resource. For example, errCode 501
                    // selects err_license_network_disconnected, skips the remaining tests and
                    // reaches the toast at the end.
                    if (errCode == 101) {
                        i = R.string.err_license_null_params;
                    } else if (errCode == 102) {
                        i = R.string.err_license_unknown;
                    } else if (errCode == 201) {
                        i = R.string.err_licence_invalid_license;
                    } else if (errCode == 301) {
                        i = R.string.err_license_internal;
                    } else if (errCode == 401) {
                        i = R.string.err_license_internal_server;
                    } else if (errCode == 601) {
                        i = R.string.err_license_user_disagrees_license_agreement;
                    } else if (errCode == 501) {
                        i = R.string.err_license_network_disconnected;
                    } else if (errCode == 502) {
                        i = R.string.err_license_network_general;
                    } else if (errCode == 203) {
                        i = R.string.err_license_licence_terminated;
                    } else if (errCode == 204) {
                        i = R.string.err_license_invalid_package_name;
                    } else if (errCode == 205) {
                        i = R.string.err_license_not_current_date;
                    } else {
                        // Unknown code: for example errCode 999 is formatted into
                        // err_license_code_unknown together with the status extra, which may be
                        // null, and shown as its own toast.
                        status = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                        errMsg = context.getResources().getString(R.string.err_license_code_unknown, Integer.toString(errCode), status);
                        showToast(context, errMsg);
                        return;
                    }
                } else {
                    // The registered filter carries only the two license actions, so any other
                    // action simply returns without a toast.
                    if (!action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {
                        return;
                    }
                    int errCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", defaultErrorCode);
                    // Success here always counts as activation and enables the toggles the same
                    // way as result type 800 in the other branch, without the legacy activation
                    // step.
                    if (errCode == 0) {
                        KioskUtil.putAppSettingBoolean(getActivity(), "enableKnox", true);
                        setKnoxEnabled(true);
                        SamsungKnoxFragment.this.setActiveSummaries();
                        return;
                    }
                    if (errCode == 101) {
                        i = R.string.err_license_null_params;
                    } else if (errCode == 102) {
                        i = R.string.err_license_unknown;
                    } else if (errCode == 201) {
                        i = R.string.err_licence_invalid_license;
                    } else if (errCode == 301) {
                        i = R.string.err_license_internal;
                    } else if (errCode == 401) {
                        i = R.string.err_license_internal_server;
                    } else if (errCode == 601) {
                        i = R.string.err_license_user_disagrees_license_agreement;
                    } else if (errCode == 501) {
                        i = R.string.err_license_network_disconnected;
                    } else if (errCode == 502) {
                        i = R.string.err_license_network_general;
                    } else if (errCode == 203) {
                        i = R.string.err_license_licence_terminated;
                    } else if (errCode == 204) {
                        i = R.string.err_license_invalid_package_name;
                    } else if (errCode == 205) {
                        i = R.string.err_license_not_current_date;
                    } else if (errCode == 206) {
                        i = R.string.err_license_sig_mismatch;
                    } else if (errCode == 207) {
                        i = R.string.err_license_ver_code_mismatch;
                    } else {
                        // The unknown-code message is also logged in this branch, in addition to
                        // the toast.
                        status = intent.getStringExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS");
                        errMsg = context.getResources().getString(R.string.err_license_code_unknown, Integer.toString(errCode), status);
                        showToast(context, errMsg);
                        Log.i("SampleLicenseReceiver", errMsg);
                        return;
                    }
                }
                // Reached only after one of the known error codes has set i.
                showToastResource(context, i);
            }
        };

        /**
         * Resolves the resource through the context it is given, so the receiver can call it with
         * its own context.
         */
        private void showToastResource(Context context, int msgId) {
            Toast.makeText(context, context.getResources().getString(msgId), Toast.LENGTH_SHORT).show();
        }

        private void showToast(Context context, String errMsg) {
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
        }

        /**
         * Starts activation of the legacy enterprise license key. The outcome arrives later as a
         * LICENSE_STATUS broadcast; exceptions are printed and swallowed.
         */
        private void activateLicense2() {
            try {
                EnterpriseLicenseManager.getInstance(getActivity()).activateLicense(LicenseKeys.ENTERPRISE_LICENSE_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Preferences must be inflated from XML before the findPreference calls below, which
            // would otherwise return null and fail when the listeners are set.
            addPreferencesFromResource(R.xml.samsung_knox_settings);
            String activation_code = KioskUtil.getAppSettingString(appContext, "activation_code", "");
            // Cloud sync is set up only when both the activation code and the saved device key are
            // non-blank. Otherwise knoxRef and hardwareKeyRef are left as they were, and the cloud
            // helpers skip them while they are null.
            if (null == activation_code || activation_code.trim().isEmpty()) {
            } else {
                String saved_device_key = KioskUtil.getSavedDeviceKey(appContext);
                if (null == saved_device_key || saved_device_key.trim().isEmpty()) {
                } else {
                    mFirebaseInstance = FirebaseDatabase.getInstance();
                    // goOnline reconnects the database client in case it had been taken offline.
                    mFirebaseInstance.goOnline();
                    knoxRef = mFirebaseInstance.getReference(activation_code).child(saved_device_key)
                            .child("samsung_knox");
                    hardwareKeyRef = knoxRef.child("hardware_keys");
                }
            }
            apiLevel = EnterpriseDeviceManager.getAPILevel();
            devicePolicy = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(getActivity(), AdminReceiver.class);
            // The keys come from string resources, so they must match the keys in
            // samsung_knox_settings for these casts and lookups to succeed.
            mainScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_main_PreferenceScreen));
            disableKnox = (CheckBoxPreference) findPreference(getString(R.string.pref_key_enable_knox));
            disableKnox.setOnPreferenceClickListener(this);
            disableOtherHome = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_other_home));
            disableOtherHome.setOnPreferenceClickListener(this);
            disableSafeMode = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_safe_mode));
            disableSafeMode.setOnPreferenceClickListener(this);
            disableFactoryReset = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_factory_reset));
            disableFactoryReset.setOnPreferenceClickListener(this);
            disableUSB = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_usb));
            disableUSB.setOnPreferenceClickListener(this);
            disableRecent = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_wipe_recent));
            disableRecent.setOnPreferenceClickListener(this);
            allowMultiUser = (CheckBoxPreference) findPreference(getString(R.string.pref_key_allow_multi_user));
            allowMultiUser.setOnPreferenceClickListener(this);
            // allowMultiUser is looked up and wired like the others, then removed from the main
            // screen. The later setChecked, setEnabled and setSummary calls still act on the
            // removed object.
            mainScreen.removePreference(allowMultiUser);
            disableOTA = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_ota_updates));
            disableOTA.setOnPreferenceClickListener(this);
            disableSDCard = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_sd_card));
            disableSDCard.setOnPreferenceClickListener(this);
            disableStatusBar = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_status_bar));
            disableStatusBar.setOnPreferenceClickListener(this);
            disableHardwareKey = findPreference(getString(R.string.pref_key_disable_hardware_keys));
            disableHardwareKey.setOnPreferenceClickListener(this);
            disablePowerOff = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_power_off));
            disablePowerOff.setOnPreferenceClickListener(this);
            disableApplicationInstall = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_app_install));
            disableApplicationInstall.setOnPreferenceClickListener(this);
            disableApplicationUninstall = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_app_uninstall));
            disableApplicationUninstall.setOnPreferenceClickListener(this);
            // Multi-user support is queried once here. setKnoxEnabled and both summary methods
            // read the cached multiUserAvailable instead of asking again.
            MultiUserManager multiUserManager = EnterpriseDeviceManager.getInstance(getActivity()).getMultiUserManager();
            multiUserAvailable = multiUserManager.multipleUsersSupported();
            // When Knox is not stored as enabled, every toggle is unchecked and greyed out,
            // whatever its own stored flag says. Otherwise each toggle mirrors its stored flag,
            // and a missing flag reads as unchecked.
            if (!KioskUtil.getAppSettingBoolean(getActivity(), "enableKnox", false)) {
                setKnoxEnabled(false);
                setAllToggles(false);
                setInactiveSummaries();
            } else {
                setKnoxEnabled(true);
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "disableOtherHomeScreen", false)) {
                    disableOtherHome.setChecked(false);
                } else {
                    disableOtherHome.setChecked(true);
                }
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "disableSafeMode", false)) {
                    disableSafeMode.setChecked(false);
                } else {
                    disableSafeMode.setChecked(true);
                }
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "disableFactoryReset", false)) {
                    disableFactoryReset.setChecked(false);
                } else {
                    disableFactoryReset.setChecked(true);
                }
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "disableUSB", false)) {
                    disableUSB.setChecked(false);
                } else {
                    disableUSB.setChecked(true);
                }
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "disableRecentApps", false)) {
                    disableRecent.setChecked(false);
                } else {
                    disableRecent.setChecked(true);
                }
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "allowMultiUser", false)) {
                    allowMultiUser.setChecked(false);
                } else {
                    allowMultiUser.setChecked(true);
                }
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "disableOTAUpdates", false)) {
                    disableOTA.setChecked(false);
                } else {
                    disableOTA.setChecked(true);
                }
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "disableStatusBar", false)) {
                    disableStatusBar.setChecked(false);
                } else {
                    disableStatusBar.setChecked(true);
                }
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "disableSDCard", false)) {
                    disableSDCard.setChecked(false);
                } else {
                    disableSDCard.setChecked(true);
                }
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "disablePowerOff", false)) {
                    disablePowerOff.setChecked(false);
                } else {
                    disablePowerOff.setChecked(true);
                }
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "disableAppInstall", false)) {
                    disableApplicationInstall.setChecked(false);
                } else {
                    disableApplicationInstall.setChecked(true);
                }
                if (!KioskUtil.getAppSettingBoolean(getActivity(), "disableAppUninstall", false)) {
                    disableApplicationUninstall.setChecked(false);
                } else {
                    disableApplicationUninstall.setChecked(true);
                }
            }
            // Routes user toggles to onPreferenceChange. The programmatic setChecked calls above
            // and in the cloud listeners do not go through these listeners, so restoring state
            // does not re-apply policies or write to the cloud.
            disableKnox.setOnPreferenceChangeListener(this);
            disableOtherHome.setOnPreferenceChangeListener(this);
            disableSafeMode.setOnPreferenceChangeListener(this);
            disableFactoryReset.setOnPreferenceChangeListener(this);
            disableUSB.setOnPreferenceChangeListener(this);
            disableRecent.setOnPreferenceChangeListener(this);
            allowMultiUser.setOnPreferenceChangeListener(this);
            disableOTA.setOnPreferenceChangeListener(this);
            disableSDCard.setOnPreferenceChangeListener(this);
            disableStatusBar.setOnPreferenceChangeListener(this);
            disablePowerOff.setOnPreferenceChangeListener(this);
            disableApplicationInstall.setOnPreferenceChangeListener(this);
            disableApplicationUninstall.setOnPreferenceChangeListener(this);
            // Both license actions are delivered from outside this app, so the receiver is
            // registered as exported. onDestroy unregisters it.
            IntentFilter statusFilter = new IntentFilter();
            statusFilter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
            statusFilter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");
            ContextCompat.registerReceiver(getActivity(), knoxBroadcastReceiver, statusFilter, ContextCompat.RECEIVER_EXPORTED);
            // Applies the cloud copy of the restriction flags to both the toggles and the device;
            // it does not write local settings. A flag counts as set only when its string form
            // equals "true" ignoring case, so a Boolean true and the string "TRUE" both match.
            knoxValueListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // disableRecentApps serves as the presence check for the whole node, and
                    // nothing is applied when it is missing. The other fields are read without
                    // their own null checks, so the node must carry all of them together with it.
                    if (dataSnapshot.child("disableRecentApps").getValue() == null) {
                        return;
                    }
                    if (dataSnapshot.child("disableRecentApps").getValue().toString().equalsIgnoreCase("true")) {
                        disableRecent.setChecked(true);
                        // A true flag wipes the recent tasks once. A false flag only clears the
                        // box and does not restore anything.
                        SamsungKnoxFragment.this.wipeRecentTasks2();
                    } else {
                        disableRecent.setChecked(false);
                    }
                    if (dataSnapshot.child("disableOtherHomeScreen").getValue().toString().equalsIgnoreCase("true")) {
                        disableOtherHome.setChecked(true);
                        // A true flag sets this package as the home activity through
                        // enableHomeLauncher; a false flag calls restoreHomeLauncher.
                        SamsungKnoxFragment.this.enableHomeLauncher();
                    } else {
                        disableOtherHome.setChecked(false);
                        SamsungKnoxFragment.this.restoreHomeLauncher();
                    }
                    if (dataSnapshot.child("disableSafeMode").getValue().toString().equalsIgnoreCase("true")) {
                        disableSafeMode.setChecked(true);
                        // Flags named disable... are inverted into the allow value: a true
                        // disableSafeMode calls setSafeMode(false). The same inversion holds for
                        // factory reset, USB, OTA, SD card and power off.
                        SamsungKnoxFragment.this.setSafeMode(false);
                    } else {
                        disableSafeMode.setChecked(false);
                        SamsungKnoxFragment.this.setSafeMode(true);
                    }
                    if (dataSnapshot.child("disableFactoryReset").getValue().toString().equalsIgnoreCase("true")) {
                        disableFactoryReset.setChecked(true);
                        SamsungKnoxFragment.this.setFactoryReset(false);
                    } else {
                        disableFactoryReset.setChecked(false);
                        SamsungKnoxFragment.this.setFactoryReset(true);
                    }
                    if (dataSnapshot.child("disableUSB").getValue().toString().equalsIgnoreCase("true")) {
                        disableUSB.setChecked(true);
                        // One USB flag drives four separate policies, so all four move together,
                        // the same as with the local USB toggle.
                        SamsungKnoxFragment.this.setUsbHostStorage(false);
                        SamsungKnoxFragment.this.setUsbDebugging(false);
                        SamsungKnoxFragment.this.setUsbMediaPlayer(false);
                        SamsungKnoxFragment.this.setUsbTethering2(false);
                    } else {
                        disableUSB.setChecked(false);
                        SamsungKnoxFragment.this.setUsbHostStorage(true);
                        SamsungKnoxFragment.this.setUsbDebugging(true);
                        SamsungKnoxFragment.this.setUsbMediaPlayer(true);
                        SamsungKnoxFragment.this.setUsbTethering2(true);
                    }
                    if (dataSnapshot.child("disableOTAUpdates").getValue().toString().equalsIgnoreCase("true")) {
                        disableOTA.setChecked(true);
                        SamsungKnoxFragment.this.setOtaUpdates(false);
                    } else {
                        disableOTA.setChecked(false);
                        SamsungKnoxFragment.this.setOtaUpdates(true);
                    }
                    if (dataSnapshot.child("disableSDCard").getValue().toString().equalsIgnoreCase("true")) {
                        disableSDCard.setChecked(true);
                        SamsungKnoxFragment.this.setSdCard(false);
                    } else {
                        disableSDCard.setChecked(false);
                        SamsungKnoxFragment.this.setSdCard(true);
                    }
                    if (dataSnapshot.child("disablePowerOff").getValue().toString().equalsIgnoreCase("true")) {
                        disablePowerOff.setChecked(true);
                        SamsungKnoxFragment.this.setPowerOff(false);
                    } else {
                        disablePowerOff.setChecked(false);
                        SamsungKnoxFragment.this.setPowerOff(true);
                    }
                    if (dataSnapshot.child("disableStatusBar").getValue().toString().equalsIgnoreCase("true")) {
                        disableStatusBar.setChecked(true);
                        // The status bar flag is passed through without inversion, because
                        // hideStatusBar2(true) hides the bar.
                        SamsungKnoxFragment.this.hideStatusBar2(true);
                    } else {
                        disableStatusBar.setChecked(false);
                        SamsungKnoxFragment.this.hideStatusBar2(false);
                    }
                    if (dataSnapshot.child("disableAppInstall").getValue().toString().equalsIgnoreCase("true")) {
                        disableApplicationInstall.setChecked(true);
                        // The app install and uninstall flags are also passed through unchanged: a
                        // true flag calls setAppInstall(true), which selects installation mode 0.
                        SamsungKnoxFragment.this.setAppInstall(true);
                    } else {
                        disableApplicationInstall.setChecked(false);
                        SamsungKnoxFragment.this.setAppInstall(false);
                    }
                    if (dataSnapshot.child("disableAppUninstall").getValue().toString().equalsIgnoreCase("true")) {
                        disableApplicationUninstall.setChecked(true);
                        SamsungKnoxFragment.this.setAppUninstall(true);
                    } else {
                        disableApplicationUninstall.setChecked(false);
                        SamsungKnoxFragment.this.setAppUninstall(false);
                    }
                }

                // Read failures are ignored, so the toggles and device keep whatever state they
                // last had.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // Sorts seven hardware keys into blocked and allowed lists from the cloud flags, with
            // each key landing in exactly one list, then applies both lists through KioskMode.
            // Each flag is paired with a fixed integer, for example blockHome with 3, and
            // buildHardwareKeyDialog uses the same pairs. Example: blockHome and blockPower true
            // and the rest false gives blocked [3, 26] and allowed [4, 24, 25, 79, 187].
            hardwareKeyListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // blockHome serves as the presence check for the node. The other six fields
                    // are read without null checks, so they must be present together with it.
                    if (dataSnapshot.child("blockHome").getValue() == null) {
                        return;
                    }
                    List<Integer> blocked = new ArrayList<>();
                    List<Integer> allowed = new ArrayList<>();
                    if (dataSnapshot.child("blockHome").getValue().toString().equalsIgnoreCase("true")) {
                        blocked.add(3);
                    } else {
                        allowed.add(3);
                    }
                    if (dataSnapshot.child("blockBack").getValue().toString().equalsIgnoreCase("true")) {
                        blocked.add(4);
                    } else {
                        allowed.add(4);
                    }
                    if (dataSnapshot.child("blockVolumeUp").getValue().toString().equalsIgnoreCase("true")) {
                        blocked.add(24);
                    } else {
                        allowed.add(24);
                    }
                    if (dataSnapshot.child("blockVolumeDown").getValue().toString().equalsIgnoreCase("true")) {
                        blocked.add(25);
                    } else {
                        allowed.add(25);
                    }
                    if (dataSnapshot.child("blockPower").getValue().toString().equalsIgnoreCase("true")) {
                        blocked.add(26);
                    } else {
                        allowed.add(26);
                    }
                    if (dataSnapshot.child("blockHeadsetHook").getValue().toString().equalsIgnoreCase("true")) {
                        blocked.add(79);
                    } else {
                        allowed.add(79);
                    }
                    if (dataSnapshot.child("blockRecent").getValue().toString().equalsIgnoreCase("true")) {
                        blocked.add(187);
                    } else {
                        allowed.add(187);
                    }
                    // Because the two lists are disjoint, applying the blocked list first does not
                    // change the final state. A failure is printed, and the keys stay as they were
                    // before this call.
                    try {
                        KioskMode kioskMode = EnterpriseDeviceManager.getInstance(getActivity()).getKioskMode();
                        kioskMode.allowHardwareKeys(blocked, false);
                        kioskMode.allowHardwareKeys(allowed, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // Attaches the listeners as soon as they exist. When the references are set, Firebase
            // delivers the current value right away, which brings the toggles and the device in
            // line with the cloud.
            addCloudListeners();
        }

        /**
         * Writes each key name and its boolean status as children of the given reference. It
         * writes only when the stored upgrade_status is "1", the signature type is 2 and
         * is_subscribe is 1; a null or empty list writes nothing. When hardwareKeyListener is
         * attached to the same reference, the writes come back to it as a change.
         */
        public static void syncHardwareKeys(DatabaseReference knoxRef, ArrayList<HardwareKeyDetails> hardwareKeyDetailsArrayList) {
            if (KioskUtil.getAppSettingString(appContext, "upgrade_status", "0").equalsIgnoreCase("1")
                    && KioskUtil.getSignatureType(appContext).intValue() == 2) {
                if (KioskUtil.getAppSettingInt(appContext, "is_subscribe", 0) == 1) {
                    if (hardwareKeyDetailsArrayList != null && hardwareKeyDetailsArrayList.size() > 0) {
                        for (int i = 0; i < hardwareKeyDetailsArrayList.size(); i++) {
                            knoxRef.child(hardwareKeyDetailsArrayList.get(i).getKey()).setValue(hardwareKeyDetailsArrayList.get(i).isStatus());
                        }
                    }
                }
            }
        }

        /**
         * Acts only on devices whose manufacturer reports samsung, ignoring case. Each listener is
         * detached only when both it and its reference are non-null.
         */
        public static void removeCloudListeners() {
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                if (knoxValueListener != null && knoxRef != null) {
                    knoxRef.removeEventListener(knoxValueListener);
                }
                if (hardwareKeyListener != null && hardwareKeyRef != null) {
                    hardwareKeyRef.removeEventListener(hardwareKeyListener);
                }
            }
        }

        /**
         * Uses the same manufacturer and null checks as removeCloudListeners. Firebase value
         * listeners fire once with the current data and then again on every later change.
         */
        public static void addCloudListeners() {
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                if (knoxValueListener != null && knoxRef != null) {
                    knoxRef.addValueEventListener(knoxValueListener);
                }
                if (hardwareKeyListener != null && hardwareKeyRef != null) {
                    hardwareKeyRef.addValueEventListener(hardwareKeyListener);
                }
            }
        }

        /**
         * Starts activation of the Knox key and then of the legacy key, and attaches the cloud
         * listeners. Both activations are asynchronous, so the toggles are enabled later by the
         * receiver. The progress dialog is dismissed here whether or not an exception was caught,
         * so callers must create it first.
         */
        private void activateKnoxLicense() {
            try {
                KnoxEnterpriseLicenseManager.getInstance(getActivity()).activateLicense(LicenseKeys.KNOX_LICENSE_KEY);
                activateLicense2();
                addCloudListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
        }

        /**
         * Builds the explanation dialog shown while device admin is inactive, using appContext as
         * the dialog's context. Its OK button requests admin rights with request code 102, which
         * onActivityResult matches.
         */
        private AlertDialog buildAdminDialog() {
            ActivitySamsungKnoxSettings.layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = ActivitySamsungKnoxSettings.layoutInflater.inflate(R.layout.dialog_active_device_admin, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setView(v);
            // The OK label is wrapped in an HTML font tag carrying the primary color value, and
            // Html.fromHtml turns it into styled text for the button.
            String ok = "<font color=" + getActivity().getColor(R.color.colorPrimary) + ">" + getString(R.string.ok) + "</font>";
            builder.setPositiveButton(Html.fromHtml(ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Admin state is checked again when OK is pressed, so an admin activated in
                    // the meantime is not requested a second time.
                    if (!devicePolicy.isAdminActive(adminComponent)) {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                adminComponent);
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                "Administrator description");
                        startActivityForResult(intent, 102);
                    }
                }
            });
            // Create the AlertDialog object and return it
            AlertDialog alertDialog = builder.create();
            Window window = alertDialog.getWindow();
            if (window != null) {
                // Asks for the soft keyboard to be visible whenever the dialog window takes focus.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            return alertDialog;
        }

        /**
         * Requests deactivation of the Knox key and detaches the cloud listeners so that remote
         * changes stop applying. On success the progress dialog stays up until the 802 broadcast
         * dismisses it; on an exception it is dismissed here.
         */
        private void deactivateLicense() {
            try {
                KnoxEnterpriseLicenseManager.getInstance(getActivity()).deActivateLicense(LicenseKeys.KNOX_LICENSE_KEY);
                removeCloudListeners();
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Only the hardware key entry reacts to clicks; the checkboxes are handled in
            // onPreferenceChange. Returning true marks every click as handled.
            if (preference.getKey().equals(getString(R.string.pref_key_disable_hardware_keys))) {
                AlertDialog alertDialog = buildHardwareKeyDialog(getActivity());
                // buildHardwareKeyDialog returns null when no inflater is available, and then
                // nothing is shown.
                if (alertDialog != null) {
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
            return true;
        }

        /**
         * Registers this package as the ProKiosk home activity through CustomDeviceManager.
         * Returns true once the call completes, or false after logging any exception.
         */
        public boolean enableHomeLauncher() {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                ApplicationPolicy appPolicy = edm.getApplicationPolicy();
                CustomDeviceManager customdevicemanager = CustomDeviceManager.getInstance();
                customdevicemanager.getProKioskManager().setHomeActivity("net.elrenor.enterprisedevicekiosklockdown");
                return true;
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * Makes the ProKiosk setHomeActivity call with this package name and returns true, or
         * false after logging any exception. The local and cloud paths call it whenever the home
         * flag is false.
         */
        public boolean restoreHomeLauncher() {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                ApplicationPolicy appPolicy = edm.getApplicationPolicy();
                CustomDeviceManager customdevicemanager = CustomDeviceManager.getInstance();
                customdevicemanager.getProKioskManager().setHomeActivity("net.elrenor.enterprisedevicekiosklockdown");
                return true;
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * Returns KioskMode's own result, or false when any exception is thrown.
         */
        public boolean wipeRecentTasks2() {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                KioskMode kioskMode = edm.getKioskMode();
                return kioskMode.wipeRecentTasks();
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * true selects installation mode 0 and false selects mode 1. The disableAppInstall value
         * is passed through unchanged, so a checked box leads to mode 0. Returns the policy's
         * result, or false on an exception.
         */
        public boolean setAppInstall(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                ApplicationPolicy mApplicationPolicy = edm.getApplicationPolicy();
                if (status) {
                    return mApplicationPolicy.setApplicationInstallationMode(0);
                } else {
                    return mApplicationPolicy.setApplicationInstallationMode(1);
                }
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * Same mapping as setAppInstall: true selects uninstallation mode 0 and false selects mode
         * 1, and the checked disableAppUninstall box passes true.
         */
        public boolean setAppUninstall(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                ApplicationPolicy mApplicationPolicy = edm.getApplicationPolicy();
                if (status) {
                    return mApplicationPolicy.setApplicationUninstallationMode(0);
                } else {
                    return mApplicationPolicy.setApplicationUninstallationMode(1);
                }
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * status is the allow value, so true permits safe mode and callers pass the inverse of the
         * disable box. This helper logs at error level, while the others log at info level.
         */
        public boolean setSafeMode(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy mRestrictionPolicy = edm.getRestrictionPolicy();
                return mRestrictionPolicy.allowSafeMode(status);
            } catch (Exception e) {
                Log.e(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * status is the allow value for OTA upgrades; a checked disable box passes false.
         */
        public boolean setOtaUpdates(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy mRestrictionPolicy = edm.getRestrictionPolicy();
                return mRestrictionPolicy.allowOTAUpgrade(status);
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * status is the SD card state, so true enables the card; a checked disable box passes
         * false.
         */
        public boolean setSdCard(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy mRestrictionPolicy = edm.getRestrictionPolicy();
                return mRestrictionPolicy.setSdCardState(status);
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * status is the allow value for power off. On failure only the bare tag text is logged,
         * without the exception.
         */
        public boolean setPowerOff(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy mRestrictionPolicy = edm.getRestrictionPolicy();
                return mRestrictionPolicy.allowPowerOff(status);
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException");
                return false;
            }
        }

        /**
         * Passes status straight to allowMultipleUsers. Unlike the disable flags, the
         * allowMultiUser toggle is not inverted.
         */
        public boolean setMultiUser(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                MultiUserManager multiUserManager = edm.getMultiUserManager();
                boolean isMultipleUserSupported = multiUserManager.multipleUsersSupported();
                return multiUserManager.allowMultipleUsers(status);
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * status is the allow value for factory reset; a checked disable box passes false.
         */
        public boolean setFactoryReset(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy mRestrictionPolicy = edm.getRestrictionPolicy();
                return mRestrictionPolicy.allowFactoryReset(status);
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * status true hides the status bar. It is not inverted, because the checked
         * disableStatusBar box passes true.
         */
        public boolean hideStatusBar2(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                KioskMode kioskMode = edm.getKioskMode();
                return kioskMode.hideStatusBar(status);
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * One of the four USB policies; status true allows USB tethering.
         */
        public boolean setUsbTethering2(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rp = edm.getRestrictionPolicy();
                return rp.setUsbTethering(status);
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * One of the four USB policies; status true makes the USB media player available.
         */
        public boolean setUsbMediaPlayer(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rp = edm.getRestrictionPolicy();
                return rp.setUsbMediaPlayerAvailability(status);
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * One of the four USB policies; status true enables USB debugging.
         */
        public boolean setUsbDebugging(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rp = edm.getRestrictionPolicy();
                return rp.setUsbDebuggingEnabled(status);
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * One of the four USB policies; status true allows USB host storage.
         */
        public boolean setUsbHostStorage(boolean status) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rp = edm.getRestrictionPolicy();
                return rp.allowUsbHostStorage(status);
            } catch (Exception e) {
                Log.i(LOG_TAG, "SecurityException: " + e);
                return false;
            }
        }

        /**
         * Sets the checked state of all thirteen checkboxes, the master box included. It changes
         * only the screen: no policy call and no stored flag. The hardware key entry is not a
         * checkbox and is left alone.
         */
        public void setAllToggles(boolean isEnable) {
            disableKnox.setChecked(isEnable);
            disableOtherHome.setChecked(isEnable);
            disableSafeMode.setChecked(isEnable);
            disableFactoryReset.setChecked(isEnable);
            disableUSB.setChecked(isEnable);
            disableRecent.setChecked(isEnable);
            allowMultiUser.setChecked(isEnable);
            disableOTA.setChecked(isEnable);
            disableSDCard.setChecked(isEnable);
            disableStatusBar.setChecked(isEnable);
            disablePowerOff.setChecked(isEnable);
            disableApplicationInstall.setChecked(isEnable);
            disableApplicationUninstall.setChecked(isEnable);
        }

        /**
         * Checks the master box to match and enables or disables the dependent entries, the
         * hardware key entry included. Multi-user follows device support instead of isEnable, so
         * it stays enabled with Knox off on a device that supports it, and disabled with Knox on
         * on a device that does not.
         */
        public void setKnoxEnabled(boolean isEnable) {
            disableKnox.setChecked(isEnable);
            disableOtherHome.setEnabled(isEnable);
            disableSafeMode.setEnabled(isEnable);
            disableFactoryReset.setEnabled(isEnable);
            disableUSB.setEnabled(isEnable);
            disableRecent.setEnabled(isEnable);
            allowMultiUser.setEnabled(multiUserAvailable);
            disableOTA.setEnabled(isEnable);
            disableSDCard.setEnabled(isEnable);
            disableStatusBar.setEnabled(isEnable);
            disableHardwareKey.setEnabled(isEnable);
            disablePowerOff.setEnabled(isEnable);
            disableApplicationInstall.setEnabled(isEnable);
            disableApplicationUninstall.setEnabled(isEnable);
        }

        /**
         * Uses the same upgrade, signature and subscription checks as syncHardwareKeys, then
         * writes the value under knoxRef using the preference key as the child name. knoxRef must
         * have been set by onCreate whenever these checks pass.
         */
        public void saveToCloud(String prefKey, boolean prefVal) {
            if (KioskUtil.getAppSettingString(appContext, "upgrade_status", "0").equalsIgnoreCase("1")
                    && KioskUtil.getSignatureType(appContext).intValue() == 2) {
                if (KioskUtil.getAppSettingInt(appContext, "is_subscribe", 0) == 1) {
                    knoxRef.child(prefKey).setValue(prefVal);
                }
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            // All change listeners are registered on CheckBoxPreferences, so newValue is a Boolean
            // and the cast to CheckBoxPreference holds.
            boolean prefVal = (boolean) newValue;
            CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
            if (key.equalsIgnoreCase(getString(R.string.pref_key_enable_knox))) {
                // Turning Knox off shows a progress dialog, unblocks all keys, requests
                // deactivation and stores false. It returns false, so the box stays checked and
                // nothing is written to the cloud; the 802 broadcast clears the box later.
                if (!prefVal) {
                    progressDialog = new ProgressDialog(appContext);
                    progressDialog.setMessage("Deactivating Samsung KNOX...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                    try {
                        KioskMode kioskMode = EnterpriseDeviceManager.getInstance(getActivity()).getKioskMode();
                        kioskMode.allowHardwareKeys(kioskMode.getAllBlockedHardwareKeys(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deactivateLicense();
                    KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                    return false;
                }
                // Turning Knox on without an active admin shows the admin dialog and rejects the
                // change. The flow resumes in onActivityResult once the system request returns.
                if (!devicePolicy.isAdminActive(adminComponent)) {
                    AlertDialog alertDialog = buildAdminDialog();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    return false;
                }
                // With admin active, activation starts, and the code falls through to saveToCloud
                // and returns true, so the box shows checked before the license result arrives.
                // activateKnoxLicense dismisses this dialog once its requests are sent.
                progressDialog = new ProgressDialog(appContext);
                progressDialog.setMessage("Activating Samsung KNOX...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                activateKnoxLicense();
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_other_home))) {
                // Each restriction branch stores the flag, applies the device policy, then sets
                // the box to the value the framework is about to commit, so every step agrees.
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    restoreHomeLauncher();
                    pref.setChecked(false);
                } else {
                    enableHomeLauncher();
                    pref.setChecked(true);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_safe_mode))) {
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    setSafeMode(true);
                    pref.setChecked(false);
                } else {
                    pref.setChecked(true);
                    // The box stays checked even when the policy call fails; the only signal is a
                    // toast.
                    if (!setSafeMode(false)) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.pref_key_message), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_factory_reset))) {
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    setFactoryReset(true);
                    pref.setChecked(false);
                } else {
                    setFactoryReset(false);
                    pref.setChecked(true);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_usb))) {
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    setUsbHostStorage(true);
                    setUsbDebugging(true);
                    setUsbMediaPlayer(true);
                    setUsbTethering2(true);
                    pref.setChecked(false);
                } else {
                    setUsbHostStorage(false);
                    setUsbDebugging(false);
                    setUsbMediaPlayer(false);
                    setUsbTethering2(false);
                    pref.setChecked(true);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_wipe_recent))) {
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                // Unchecking recent apps has no device effect; checking it wipes the recent tasks
                // once.
                if (!prefVal) {
                    pref.setChecked(false);
                } else {
                    wipeRecentTasks2();
                    pref.setChecked(true);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_allow_multi_user))) {
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    setMultiUser(false);
                    pref.setChecked(false);
                } else {
                    setMultiUser(true);
                    pref.setChecked(true);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_ota_updates))) {
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    setOtaUpdates(true);
                    pref.setChecked(false);
                } else {
                    setOtaUpdates(false);
                    pref.setChecked(true);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_sd_card))) {
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    setSdCard(true);
                    pref.setChecked(false);
                } else {
                    setSdCard(false);
                    pref.setChecked(true);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_status_bar))) {
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    hideStatusBar2(false);
                    pref.setChecked(false);
                } else {
                    hideStatusBar2(true);
                    pref.setChecked(true);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_power_off))) {
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    setPowerOff(true);
                    pref.setChecked(false);
                } else {
                    setPowerOff(false);
                    pref.setChecked(true);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_app_install))) {
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    setAppInstall(false);
                    pref.setChecked(false);
                } else {
                    setAppInstall(true);
                    pref.setChecked(true);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_app_uninstall))) {
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    setAppUninstall(false);
                    pref.setChecked(false);
                } else {
                    setAppUninstall(true);
                    pref.setChecked(true);
                }
            } else {
                // Any other key is only stored and reflected on its box, with no policy call.
                KioskUtil.putAppSettingBoolean(getActivity(), key, prefVal);
                if (!prefVal) {
                    pref.setChecked(false);
                } else {
                    pref.setChecked(true);
                }
            }
            // Every accepted change is mirrored to the cloud, Knox activation included. Example:
            // checking the SD card box stores true, calls setSdCard(false), and writes true under
            // knoxRef at the preference's key.
            saveToCloud(key, prefVal);
            return true;
        }

        /**
         * Summaries shown while Knox is active. Each entry describes its restriction, and the
         * multi-user entry instead reports that it is unsupported when the device lacks multi-user
         * support.
         */
        public void setActiveSummaries() {
            disableKnox.setSummary(getString(R.string.pref_summary_deactivate_samsung_knox));
            disableOtherHome.setSummary(getString(R.string.pref_summary_disable_other_home));
            disableSafeMode.setSummary(getString(R.string.pref_summary_disable_safe_mode));
            disableFactoryReset.setSummary(getString(R.string.pref_summary_disable_factory_reset));
            disableUSB.setSummary(getString(R.string.pref_summary_disable_usb));
            disableRecent.setSummary(getString(R.string.pref_summary_wipe_recent_apps));
            if (multiUserAvailable) {
                allowMultiUser.setSummary(getString(R.string.pref_summary_allow_multi_user));
            } else {
                allowMultiUser.setSummary(getString(R.string.pref_summary_not_supported_multi_user));
            }
            disableOTA.setSummary(getString(R.string.pref_summary_disable_ota_updates));
            disableSDCard.setSummary(getString(R.string.pref_summary_disable_sd_card));
            disableStatusBar.setSummary(getString(R.string.pref_summary_disable_status_bar));
            disableHardwareKey.setSummary(getString(R.string.pref_summary_disable_hardware_keys));
            disablePowerOff.setSummary(getString(R.string.pref_summary_disable_power_off));
            disableApplicationInstall.setSummary(getString(R.string.pref_summary_disable_app_install));
            disableApplicationUninstall.setSummary(getString(R.string.pref_summary_disable_app_uninstall));
        }

        /**
         * Summaries shown while Knox is inactive. Every dependent entry shares one string, except
         * multi-user on devices that do not support it.
         */
        public void setInactiveSummaries() {
            disableKnox.setSummary(getString(R.string.pref_summary_samsung_knox));
            disableOtherHome.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableSafeMode.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableFactoryReset.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableUSB.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableRecent.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            if (multiUserAvailable) {
                allowMultiUser.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            } else {
                allowMultiUser.setSummary(getString(R.string.pref_summary_not_supported_multi_user));
            }
            disableOTA.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableSDCard.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableStatusBar.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableHardwareKey.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disablePowerOff.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableApplicationInstall.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableApplicationUninstall.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 102 comes from buildAdminDialog. The result code is not checked; admin
            // state is read directly from DevicePolicyManager.
            if (requestCode == 102) {
                if (devicePolicy.isAdminActive(adminComponent)) {
                    progressDialog = new ProgressDialog(appContext);
                    progressDialog.setMessage("Activating Samsung KNOX...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                    activateKnoxLicense();
                } else {
                    // When admin was declined, the stored flag and the master box are both
                    // cleared, and no activation starts.
                    KioskUtil.putAppSettingBoolean(getActivity(), "enableKnox", false);
                    disableKnox.setChecked(false);
                }
            }
        }

        /**
         * Builds the hardware key dialog, with its checkboxes pre-set from the keys Knox currently
         * blocks. Cancel and the close icon only dismiss it. OK writes the choices to the cloud
         * and applies them to the device. Returns null when no inflater is available.
         */
        public AlertDialog buildHardwareKeyDialog(Activity activity) {
            final List<Integer> allBlockedHardwareKeys = EnterpriseDeviceManager.getInstance(getActivity()).getKioskMode().getAllBlockedHardwareKeys();
            LayoutInflater lyaoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (lyaoutInflater != null) {
                View view = lyaoutInflater.inflate(R.layout.dialog_knox_hardware_button, (ViewGroup) activity.findViewById(R.id.root));
                CheckBox homeCheckBox = view.findViewById(R.id.chkDisableHome);
                CheckBox backCheckBox = view.findViewById(R.id.chkDisableBack);
                CheckBox volumeUpCheckBox = view.findViewById(R.id.chkDisableVolumeUp);
                CheckBox volumeDownCheckBox = view.findViewById(R.id.chkDisableVolumeDown);
                CheckBox powerCheckBox = view.findViewById(R.id.chkDisablePower);
                CheckBox headsetHookCheckBox = view.findViewById(R.id.chkDisableHeadsetHook);
                CheckBox recentCheckBox = view.findViewById(R.id.chkDisableRecent);
                AppCompatButton okButton = view.findViewById(R.id.btnOk);
                AppCompatButton cancelButton = view.findViewById(R.id.btnCancel);
                ImageView ivClose = view.findViewById(R.id.iv_cancle);
                // A stored strPrimaryColor of 0 counts as unset and tints the OK button with the
                // fixed fallback color instead.
                int color = KioskUtil.getAppSettingInt(activity, "strPrimaryColor", 0);
                Drawable btnBackground = DrawableCompat.wrap(AppCompatResources.getDrawable(getActivity(), R.drawable.button_bg));
                DrawableCompat.setTint(btnBackground, (color == 0) ? Color.parseColor("#990D00") : color);
                okButton.setBackgroundDrawable(btnBackground);
                // Ticks the checkbox paired with each blocked code. Codes outside the seven known
                // ones are ignored, and repeated codes only tick the same box again.
                for (int i = 0; i < allBlockedHardwareKeys.size(); ++i) {
                    if (allBlockedHardwareKeys.get(i) == 3) {
                        homeCheckBox.setChecked(true);
                    } else if (allBlockedHardwareKeys.get(i) == 4) {
                        backCheckBox.setChecked(true);
                    } else if (allBlockedHardwareKeys.get(i) == 24) {
                        volumeUpCheckBox.setChecked(true);
                    } else if (allBlockedHardwareKeys.get(i) == 25) {
                        volumeDownCheckBox.setChecked(true);
                    } else if (allBlockedHardwareKeys.get(i) == 26) {
                        powerCheckBox.setChecked(true);
                    } else if (allBlockedHardwareKeys.get(i) == 79) {
                        headsetHookCheckBox.setChecked(true);
                    } else if (allBlockedHardwareKeys.get(i) == 187) {
                        recentCheckBox.setChecked(true);
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                // Neither the back key nor an outside touch closes the dialog; only Cancel, the
                // close icon or OK do.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ivClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Reads all seven boxes into disjoint blocked and allowed lists, using the same
                // key pairs as hardwareKeyListener. Example: only Home and Back ticked gives
                // blocked [3, 4] and allowed [24, 25, 26, 79, 187].
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        ArrayList<HardwareKeyDetails> detailsList = new ArrayList<>();
                        KioskMode kioskMode = EnterpriseDeviceManager.getInstance(getActivity()).getKioskMode();
                        List<Integer> blocked = new ArrayList<>();
                        List<Integer> allowed = new ArrayList<>();
                        if (homeCheckBox.isChecked()) {
                            blocked.add(3);
                        } else {
                            allowed.add(3);
                        }
                        if (backCheckBox.isChecked()) {
                            blocked.add(4);
                        } else {
                            allowed.add(4);
                        }
                        if (volumeUpCheckBox.isChecked()) {
                            blocked.add(24);
                        } else {
                            allowed.add(24);
                        }
                        if (volumeDownCheckBox.isChecked()) {
                            blocked.add(25);
                        } else {
                            allowed.add(25);
                        }
                        if (powerCheckBox.isChecked()) {
                            blocked.add(26);
                        } else {
                            allowed.add(26);
                        }
                        if (headsetHookCheckBox.isChecked()) {
                            blocked.add(79);
                        } else {
                            allowed.add(79);
                        }
                        if (recentCheckBox.isChecked()) {
                            blocked.add(187);
                        } else {
                            allowed.add(187);
                        }
                        detailsList.add(new HardwareKeyDetails("blockHome", homeCheckBox.isChecked()));
                        detailsList.add(new HardwareKeyDetails("blockBack", backCheckBox.isChecked()));
                        detailsList.add(new HardwareKeyDetails("blockVolumeUp", volumeUpCheckBox.isChecked()));
                        detailsList.add(new HardwareKeyDetails("blockVolumeDown", volumeDownCheckBox.isChecked()));
                        detailsList.add(new HardwareKeyDetails("blockPower", powerCheckBox.isChecked()));
                        detailsList.add(new HardwareKeyDetails("blockHeadsetHook", headsetHookCheckBox.isChecked()));
                        detailsList.add(new HardwareKeyDetails("blockRecent", recentCheckBox.isChecked()));
                        // The cloud write happens before the device calls and is subject to the
                        // subscription checks in syncHardwareKeys. When hardwareKeyListener is
                        // attached, it receives the same flags and applies the same lists again.
                        syncHardwareKeys(hardwareKeyRef, detailsList);
                        kioskMode.allowHardwareKeys(blocked, false);
                        kioskMode.allowHardwareKeys(allowed, true);
                    }
                });
                return dialog;
            }
            return null;
        }

        @Override
        public void onDestroy() {
            // The receiver registered in onCreate is released here; the field is always set, so
            // the check always passes.
            super.onDestroy();
            if (knoxBroadcastReceiver != null) {
                getActivity().unregisterReceiver(knoxBroadcastReceiver);
            }
        }

        @Override
        public void onStop() {
            // Detaches the cloud listeners when the fragment stops, so remote changes stop
            // reaching the toggles and the device.
            super.onStop();
            removeCloudListeners();
        }

        @Override
        public void onPause() {
            // Re-attaches the cloud listeners whenever the fragment pauses.
            super.onPause();
            addCloudListeners();
        }

        @Override
        public void onResume() {
            // Adds nothing beyond the framework's own resume handling.
            super.onResume();
        }
    }
}
