/*
 * Builds the schedule settings screen, where four device schedules (wake-up, sleep, app restart
 * and reboot) and three single switches (always wake, sleep on power disconnect, sleep on power
 * connect) are turned on and off. The activity stores the application context in a static field,
 * applies the theme and puts a ScheduleSettingsFragment in its content area. The fragment inflates
 * the preference XML, looks up the rows and restores each switch from booleans kept through
 * KioskUtil. Turning a master checkbox on or off saves the flag locally, shows or hides that
 * schedule's rows through a toggle method, and sends "true" or "false" to ScheduleManager. For a
 * registered device, four Firebase Realtime Database listeners copy remote isenable flags back
 * into the same rows, and the fragment removes them when it is destroyed.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.firebase.ScheduleManager;
import net.elrenor.enterprisedevicekiosklockdown.receiver.PlugInControlReceiver;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Host activity whose static fields are shared between it and the static nested fragment. Because
 * they are static, a second instance of the screen overwrites the context, identifiers and
 * database reference stored by an earlier one, and both read the same values afterwards.
 */
public class ScheduledSetting extends AppCompatActivity {
    /**
     * Support action bar taken in onCreate. It is null when the theme supplies no action bar, and
     * in that case the up arrow is not enabled.
     */
    public androidx.appcompat.app.ActionBar actionBar;

    /**
     * Points at <activation code>/<device serial>/Setting/schedule once the fragment's onCreate
     * has found both identifiers. It stays null on a device without them, and the activity's
     * onDestroy dereferences it only after a child listener has been found to be non-null.
     */
    static DatabaseReference databaseReference;
    /**
     * Default FirebaseDatabase instance, fetched under the same condition as databaseReference and
     * used only to build that reference.
     */
    static FirebaseDatabase firebaseDatabase;
    /**
     * Child listeners that the activity's onDestroy detaches from databaseReference. Each one is
     * removed only when it is non-null, so one that has never been assigned is skipped without
     * touching the reference.
     */
    public static ChildEventListener secondChildListener;
    public static ChildEventListener thirdChildListener;
    public static ChildEventListener fourthChildListener;
    public static ChildEventListener childListener;
    /**
     * Filled in by the fragment's onCreate. activationCode comes from the "activation_code"
     * setting and is "" when that setting is unset. deviceSerial comes from
     * KioskUtil.getSavedDeviceKey and deviceKey from KioskUtil.getMacAddressLog. Only
     * activationCode and deviceSerial become segments of the database path.
     */
    public static String activationCode, deviceKey, deviceSerial;
    /**
     * Application context kept in a static field, so the static nested fragment can read settings
     * and look up strings without holding an activity reference.
     */
    public static Context appContext;
    /**
     * A value counts as present only when it is non-null and is not equal to "null" or "". Most
     * callers pass "" + summary, which turns a null summary into the text "null", so it is
     * rejected: null becomes "null" and returns false, while a summary "abc" returns true. When a
     * CharSequence that is not a String is passed directly, String equality never matches it, and
     * only the null check can reject it.
     */
    public static boolean isValidValue(Object value) {
        return value != null && !value.equals("null") && !value.equals("");
    }

    /**
     * Preference fragment that owns the rows of the schedule screen. Each schedule has one master
     * CheckBoxPreference and a set of dependent rows: seven per-day rows, or the single
     * restart-time row. A dependent row is placed in mainCategory and enabled only while its
     * master is on. The toggle methods, the Firebase callbacks and onPreferenceChange each
     * re-apply that rule. A row also switches between two layouts, depending on whether its
     * summary has text or on the action reported for it.
     */
    public static class ScheduleSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {

        /**
         * Category found by the literal key "main_key". Dependent rows are shown by adding them to
         * it and hidden by removing them, so the toggle methods and callbacks dereference it, and
         * it has to be present in the preference XML.
         */
        PreferenceCategory mainCategory;

        /**
         * Wake-up rows, one per weekday. Each reports edits to onPreferenceChange and is shown and
         * enabled only while wakeUpCheck is on.
         */
        Preference sundayPref;
        Preference mondayPref;
        Preference tuesdayPref;
        Preference wednesdayPref;
        Preference thursdayPref;
        Preference fridayPref;
        Preference saturdayPref;

        /**
         * Sleep rows, one per weekday. They are shown and enabled by toggleSleepSchedule and by
         * the sleep Firebase listener when the remote flag is "true".
         */
        Preference sleepSundayPref;
        Preference sleepMondayPref;
        Preference sleepTuesdayPref;
        Preference sleepWednesdayPref;
        Preference sleepThursdayPref;
        Preference sleepFridayPref;
        Preference sleepSaturdayPref;

        /**
         * Reboot rows, one per weekday, controlled by rebootCheck through toggleRebootSchedule and
         * the reboot Firebase listener.
         */
        Preference rebootSundayPref;
        Preference rebootMondayPref;
        Preference rebootTuesdayPref;
        Preference rebootWednesdayPref;
        Preference rebootThursdayPref;
        Preference rebootFridayPref;
        Preference rebootSaturdayPref;

        /**
         * The one dependent row of the app-restart schedule. It is shown only while
         * appRestartCheck is checked.
         */
        Preference restartTimePref;

        /**
         * Master switches. wakeUpCheck, sleepCheck, appRestartCheck and rebootCheck each drive a
         * group of rows. alwaysWakeCheck, powerDisconnectCheck and powerConnectCheck have no rows
         * and only record their own state.
         */
        CheckBoxPreference wakeUpCheck;
        CheckBoxPreference sleepCheck;
        CheckBoxPreference appRestartCheck;
        CheckBoxPreference rebootCheck;
        CheckBoxPreference alwaysWakeCheck;
        CheckBoxPreference powerDisconnectCheck;
        CheckBoxPreference powerConnectCheck;

        /**
         * Each reference and its listener are assigned together in onCreate, so onDestroy can test
         * the listener alone before using the reference. Both stay null when onCreate skips the
         * database setup.
         */
        private DatabaseReference wakeUpRef, sleepRef, appRestartRef, rebootRef;
        private ValueEventListener wakeUpListener, sleepListener, appRestartListener, rebootListener;

        /**
         * Public no-argument constructor, which the framework needs in order to recreate the
         * fragment after a configuration change or process restart.
         */
        public ScheduleSettingsFragment() {

            new PlugInControlReceiver();
        }

        /**
         * Detaches the four value listeners so that no remote update tries to change the
         * preferences of a destroyed screen. A null listener means onCreate found no activation
         * code or device serial, and then that pair is skipped.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (wakeUpListener != null) {
                wakeUpRef.removeEventListener(wakeUpListener);
            }
            if (sleepListener != null) {
                sleepRef.removeEventListener(sleepListener);
            }
            if (appRestartListener != null) {
                appRestartRef.removeEventListener(appRestartListener);
            }
            if (rebootListener != null) {
                rebootRef.removeEventListener(rebootListener);
            }
        }


        /**
         * Runs in four stages: inflate the XML and look up the rows while registering listeners;
         * restore each switch from its saved KioskUtil flag; install the checkbox change handlers;
         * and, for a registered device, attach the Firebase value listeners. The rows are
         * dereferenced right after each lookup, so every key used below must exist in
         * R.xml.scheduled_setting.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.scheduled_setting);

            // This lookup goes through the static appContext instead of the fragment's own
            // getString, so it depends on the activity having set appContext first.
            PreferenceScreen scheduleSettingScreen = (PreferenceScreen) findPreference(appContext.getString(R.string.schedule_screen_key));
            wakeUpCheck = (CheckBoxPreference) findPreference(getString(R.string.scheduled_wakeup_key));
            // The click listener is onPreferenceClick, which returns false. The check-mark change
            // itself goes through the change listener installed further down, not through this
            // method.
            wakeUpCheck.setOnPreferenceClickListener(this);
            sundayPref = findPreference(getString(R.string.sunday_key));
            // The weekday rows send their edits to this fragment's onPreferenceChange. That method
            // decodes the "<key>:<action>" value and picks the row's layout.
            sundayPref.setOnPreferenceChangeListener(this);
            mondayPref = findPreference(getString(R.string.monday_key));
            mondayPref.setOnPreferenceChangeListener(this);
            tuesdayPref = findPreference(getString(R.string.tuesday_key));
            tuesdayPref.setOnPreferenceChangeListener(this);
            wednesdayPref = findPreference(getString(R.string.wednesday_key));
            wednesdayPref.setOnPreferenceChangeListener(this);
            thursdayPref = findPreference(getString(R.string.thursday_key));
            thursdayPref.setOnPreferenceChangeListener(this);
            fridayPref = findPreference(getString(R.string.friday_key));
            fridayPref.setOnPreferenceChangeListener(this);
            saturdayPref = findPreference(getString(R.string.saturday_key));
            saturdayPref.setOnPreferenceChangeListener(this);

            sleepCheck = (CheckBoxPreference) findPreference(getString(R.string.schedule_sleep_key));
            sleepCheck.setOnPreferenceChangeListener(this);
            sleepSundayPref = findPreference(getString(R.string.sleep_sunday_key));
            sleepSundayPref.setOnPreferenceChangeListener(this);
            sleepMondayPref = findPreference(getString(R.string.sleep_monday_key));
            sleepMondayPref.setOnPreferenceChangeListener(this);
            sleepTuesdayPref = findPreference(getString(R.string.sleep_tuesday_key));
            sleepTuesdayPref.setOnPreferenceChangeListener(this);
            sleepWednesdayPref = findPreference(getString(R.string.sleep_wednesday_key));
            sleepWednesdayPref.setOnPreferenceChangeListener(this);
            sleepThursdayPref = findPreference(getString(R.string.sleep_thursday_key));
            sleepThursdayPref.setOnPreferenceChangeListener(this);
            sleepFridayPref = findPreference(getString(R.string.sleep_friday_key));
            sleepFridayPref.setOnPreferenceChangeListener(this);
            sleepSaturdayPref = findPreference(getString(R.string.sleep_saturday_key));
            sleepSaturdayPref.setOnPreferenceChangeListener(this);

            appRestartCheck = (CheckBoxPreference) findPreference(getString(R.string.schedule_app_restart_key));
            appRestartCheck.setOnPreferenceClickListener(this);
            restartTimePref = findPreference(getString(R.string.restart_time_key_schedule_app));
            // The restart-time row shares onPreferenceChange with the weekday rows. There, its key
            // is matched against R.string.restart_time_key_schedule_app.
            restartTimePref.setOnPreferenceChangeListener(this);

            // The three single switches each get the shared click listener here and a dedicated
            // change handler below. Their saved flags are restored just after the schedules.
            alwaysWakeCheck = (CheckBoxPreference) findPreference(getString(R.string.schedule_always_wake_device_key));
            alwaysWakeCheck.setOnPreferenceClickListener(this);

            powerDisconnectCheck = (CheckBoxPreference) findPreference(getString(R.string.sleep_on_power_disconnect_key));
            powerDisconnectCheck.setOnPreferenceClickListener(this);

            powerConnectCheck = (CheckBoxPreference) findPreference(getString(R.string.sleep_on_power_connect_key));
            powerConnectCheck.setOnPreferenceClickListener(this);

            rebootCheck = (CheckBoxPreference) findPreference(getString(R.string.schedule_reboot_key));
            rebootCheck.setOnPreferenceClickListener(this);
            rebootSundayPref = findPreference(getString(R.string.reboot_sunday_key));
            rebootSundayPref.setOnPreferenceChangeListener(this);
            rebootMondayPref = findPreference(getString(R.string.reboot_monday_key));
            rebootMondayPref.setOnPreferenceChangeListener(this);
            rebootTuesdayPref = findPreference(getString(R.string.reboot_tuesday_key));
            rebootTuesdayPref.setOnPreferenceChangeListener(this);
            rebootWednesdayPref = findPreference(getString(R.string.reboot_wednesday_key));
            rebootWednesdayPref.setOnPreferenceChangeListener(this);
            rebootThursdayPref = findPreference(getString(R.string.reboot_thursday_key));
            rebootThursdayPref.setOnPreferenceChangeListener(this);
            rebootFridayPref = findPreference(getString(R.string.reboot_friday_key));
            rebootFridayPref.setOnPreferenceChangeListener(this);
            rebootSaturdayPref = findPreference(getString(R.string.reboot_saturday_key));
            rebootSaturdayPref.setOnPreferenceChangeListener(this);

            // Looked up before any toggle call, because each toggle adds rows to this category or
            // removes rows from it.
            mainCategory = (PreferenceCategory)findPreference("main_key");

            // Each schedule is restored in two steps. If the saved flag is on, the checkbox's own
            // checked state decides; otherwise the schedule is forced off. For example, a true
            // flag with the box checked leads to toggleWakeUpSchedule(true). A true flag with the
            // box unchecked, or a false flag, leads to toggleWakeUpSchedule(false), which also
            // unchecks the box.
            boolean isWakeUpSchedule = KioskUtil.getAppSettingBoolean(getActivity(), "schedule_wake_up", false);
            if (isWakeUpSchedule) {
                toggleWakeUpSchedule(wakeUpCheck.isChecked());
            } else {
                toggleWakeUpSchedule(false);
            }

            // Same two-step restore for sleep, from the "schedule_sleep" flag and the current
            // state of sleepCheck.
            boolean isSleepSchedule = KioskUtil.getAppSettingBoolean(getActivity(), "schedule_sleep", false);
            if (isSleepSchedule) {
                toggleSleepSchedule(sleepCheck.isChecked());
            } else {
                toggleSleepSchedule(false);
            }

            // Same two-step restore for app restart, from the "schedule_app_restart" flag.
            boolean isAppRestart = KioskUtil.getAppSettingBoolean(getActivity(), "schedule_app_restart", false);
            if (isAppRestart) {
                toggleAppRestart(appRestartCheck.isChecked());
            } else {
                toggleAppRestart(false);
            }

            // For the single switches, the saved flag alone sets the check mark. When the flag is
            // off, only the check mark is cleared, and the enabled state stays as the XML set it.
            boolean isAlwaysWakeUp = KioskUtil.getAppSettingBoolean(getActivity(), "schedule_always_wakeup", false);
            if (isAlwaysWakeUp) {
                alwaysWakeCheck.setEnabled(true);
                alwaysWakeCheck.setChecked(true);
            } else {
                alwaysWakeCheck.setChecked(false);
            }

            boolean isPowerDisconnect = KioskUtil.getAppSettingBoolean(getActivity(), "schedule_power_disconnect", false);
            if (isPowerDisconnect) {
                powerDisconnectCheck.setEnabled(true);
                powerDisconnectCheck.setChecked(true);
            } else {
                powerDisconnectCheck.setChecked(false);
            }

            boolean isPowerConnect = KioskUtil.getAppSettingBoolean(getActivity(), "schedule_power_connect", false);
            if (isPowerConnect) {
                powerConnectCheck.setEnabled(true);
                powerConnectCheck.setChecked(true);
            } else {
                powerConnectCheck.setChecked(false);
            }
            // Reboot is restored from "schedule_reboot" in the same two-step way as the other
            // schedules.
            boolean isReboot = KioskUtil.getAppSettingBoolean(getActivity(), "schedule_reboot", false);
            if (isReboot) {
                toggleRebootSchedule(rebootCheck.isChecked());
            } else {
                toggleRebootSchedule(false);
            }
            // These calls pass each checkbox's current state back into its toggle. The restore
            // above has already set the box to the state it applied, so the same branch runs again
            // and the rows end where they already were.
            toggleAppRestart(appRestartCheck.isChecked());

            toggleRebootSchedule(rebootCheck.isChecked());

            // setChecked does not call change listeners, so neither the restore above nor the
            // Firebase callbacks below reach these handlers; only a user tap does. For a checkbox,
            // newValue is the opposite of isChecked(). Each handler returns false, so the
            // framework does not set the box itself, and the toggle method sets the check mark
            // instead. If the fragment is detached and getActivity() is null, nothing is saved or
            // sent and the box keeps its state.
            wakeUpCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The checkbox supplies a Boolean, which is unboxed here. Tapping an unchecked
                    // box gives true.
                    boolean isWakeUpFeatureEnable = ((boolean) newValue);
                    if (getActivity() != null) {
                        // The order is: store the flag locally, then show or hide the rows, then
                        // report the change. If the fragment is later recreated, the onCreate
                        // restore reads this stored flag.
                        KioskUtil.putAppSettingBoolean(getActivity(), "schedule_wake_up", isWakeUpFeatureEnable);
                        toggleWakeUpSchedule(isWakeUpFeatureEnable);
                        // String.valueOf turns the boolean into "true" or "false", which is the
                        // same text the Firebase listener compares against for this schedule.
                        ScheduleManager.getInstance().setWakeUpEnabled(String.valueOf(isWakeUpFeatureEnable));
                    }
                    return false;
                }
            });

            // Sleep follows the same pattern: it stores "schedule_sleep", toggles the seven sleep
            // rows and reports through setSleepEnabled.
            sleepCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isSleepFeatureEnable = ((boolean) newValue);
                    if (getActivity() != null) {
                        KioskUtil.putAppSettingBoolean(getActivity(), "schedule_sleep", isSleepFeatureEnable);
                        toggleSleepSchedule(isSleepFeatureEnable);
                        ScheduleManager.getInstance().setSleepEnabled(String.valueOf(isSleepFeatureEnable));
                    }
                    return false;
                }
            });

            // App restart follows the same pattern with the "schedule_app_restart" flag, the
            // single restart-time row and setAppRestartEnabled.
            appRestartCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isAppRestartHideEnable = ((boolean) newValue);
                    if (getActivity() != null) {
                        KioskUtil.putAppSettingBoolean(getActivity(), "schedule_app_restart", isAppRestartHideEnable);
                        toggleAppRestart(isAppRestartHideEnable);
                        ScheduleManager.getInstance().setAppRestartEnabled(String.valueOf(isAppRestartHideEnable));
                    }

                    return false;
                }
            });

            // Unlike the schedule handlers, this one sets the checkbox directly and reports the
            // literal string "true" or "false" to ScheduleManager before storing the boolean
            // locally. Enabling also calls setEnabled(true), while disabling leaves the enabled
            // state as it was, so the box can be ticked again.
            alwaysWakeCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isAllWakeUpEnable = ((boolean) newValue);
                    if (getActivity() != null) {
                        if (isAllWakeUpEnable) {
                            alwaysWakeCheck.setEnabled(true);
                            alwaysWakeCheck.setChecked(true);
                            ScheduleManager.getInstance().setAlwaysWakeUp("true");
                        } else {
                            alwaysWakeCheck.setChecked(false);
                            ScheduleManager.getInstance().setAlwaysWakeUp("false");
                        }
                        KioskUtil.putAppSettingBoolean(getActivity(), "schedule_always_wakeup", isAllWakeUpEnable);
                    }
                    return false;
                }
            });
            // Same shape as the always-wake handler: it sets the box, reports through
            // setPowerDisconnectSchedule and stores "schedule_power_disconnect".
            powerDisconnectCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isPowerDisconnect = ((boolean) newValue);
                    if (getActivity() != null) {
                        if (isPowerDisconnect) {
                            powerDisconnectCheck.setEnabled(true);
                            powerDisconnectCheck.setChecked(true);
                            ScheduleManager.getInstance().setPowerDisconnectSchedule("true");
                        } else {
                            powerDisconnectCheck.setChecked(false);
                            ScheduleManager.getInstance().setPowerDisconnectSchedule("false");

                        }
                        KioskUtil.putAppSettingBoolean(getActivity(), "schedule_power_disconnect", isPowerDisconnect);
                    }


                    return false;
                }
            });
            // Same shape again for power connect, reporting through setPowerConnectSchedule and
            // storing "schedule_power_connect".
            powerConnectCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isPowerDisconnect = ((boolean) newValue);
                    if (getActivity() != null) {
                        if (isPowerDisconnect) {
                            powerConnectCheck.setEnabled(true);
                            powerConnectCheck.setChecked(true);
                            ScheduleManager.getInstance().setPowerConnectSchedule("true");
                        } else {
                            powerConnectCheck.setChecked(false);
                            ScheduleManager.getInstance().setPowerConnectSchedule("false");
                        }
                        KioskUtil.putAppSettingBoolean(getActivity(), "schedule_power_connect", isPowerDisconnect);
                    }


                    return false;
                }
            });


            // Reboot follows the schedule pattern: it stores "schedule_reboot", toggles the seven
            // reboot rows and reports through setRebootEnabled.
            rebootCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isRebootFeatureEnable = ((boolean) newValue);
                    if (getActivity() != null) {
                        KioskUtil.putAppSettingBoolean(getActivity(), "schedule_reboot", isRebootFeatureEnable);
                        toggleRebootSchedule(isRebootFeatureEnable);
                        ScheduleManager.getInstance().setRebootEnabled(String.valueOf(isRebootFeatureEnable));
                    }
                    return false;
                }
            });

            // Database sync needs both a non-blank activation code and a non-blank saved device
            // serial. An unset code reads as "" and a code made only of spaces fails the trim
            // check, so in either case no listener is attached and onDestroy has nothing to
            // remove.
            activationCode = KioskUtil.getAppSettingString(appContext, "activation_code", "");
            if (activationCode != null && !activationCode.trim().isEmpty()) {
                deviceSerial = KioskUtil.getSavedDeviceKey(appContext);
                deviceKey = KioskUtil.getMacAddressLog(appContext);
                if (deviceSerial != null && !deviceSerial.trim().isEmpty()) {
                    firebaseDatabase = FirebaseDatabase.getInstance();
                    // The path has the form <activation code>/<device serial>/Setting/schedule.
                    // Each listener below watches <feature>/isenable under it, for example
                    // schedule_wake_up/isenable.
                    databaseReference = firebaseDatabase.getReference(activationCode).child(deviceSerial)
                            .child("Setting").child("schedule");

                    DatabaseReference nameRef = databaseReference;

                    DatabaseReference fb = nameRef.child("schedule_wake_up").child("isenable");
                    wakeUpRef = fb;
                    // addValueEventListener returns the listener it registers, and the returned
                    // listener is kept for onDestroy. The callback runs once with the current
                    // value and again after every remote change.
                    wakeUpListener = fb.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The flag is read as a String. A missing node gives null, which is
                            // logged and then leaves the rows untouched.
                            String firebaseNotificationText = dataSnapshot.getValue(String.class);
                            Log.e("Value is", String.valueOf(firebaseNotificationText));
                            if (firebaseNotificationText != null) {
                                // Only the exact text "true" turns the schedule on. Any other
                                // non-null string, such as "false" or "True", goes to the off
                                // branch.
                                if (firebaseNotificationText.equals("true")) {

                                    // Matches toggleWakeUpSchedule(true), except that
                                    // wakeUpCheck.setEnabled is not called. Because setChecked
                                    // does not fire change listeners, a remote change updates the
                                    // screen but does not rewrite "schedule_wake_up" and does not
                                    // report anything back to ScheduleManager.
                                    mainCategory.addPreference(sundayPref);
                                    mainCategory.addPreference(mondayPref);
                                    mainCategory.addPreference(thursdayPref);
                                    mainCategory.addPreference(wednesdayPref);
                                    mainCategory.addPreference(tuesdayPref);
                                    mainCategory.addPreference(fridayPref);
                                    mainCategory.addPreference(saturdayPref);
                                    wakeUpCheck.setChecked(true);
                                    sundayPref.setEnabled(true);
                                    mondayPref.setEnabled(true);
                                    tuesdayPref.setEnabled(true);
                                    wednesdayPref.setEnabled(true);
                                    thursdayPref.setEnabled(true);
                                    fridayPref.setEnabled(true);
                                    saturdayPref.setEnabled(true);
                                    String s = String.valueOf(sundayPref.getSummary());
                                    Log.e("Summery",s);
                                    try {
                                        // Here the summary is passed as a CharSequence rather than
                                        // through "" +, so a null summary is caught by the null
                                        // check. A row whose summary has text gets
                                        // switch_pref_setting_row1, and an empty one gets
                                        // switch_pref_setting_row. Because all seven checks share
                                        // one try, an exception on one row leaves the rows after
                                        // it with their previous layout.
                                        if (isValidValue(sundayPref.getSummary())) {

                                            sundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue(mondayPref.getSummary())) {

                                            mondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            mondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue(tuesdayPref.getSummary())) {

                                            tuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            tuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue(wednesdayPref.getSummary())) {

                                            wednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            wednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue(thursdayPref.getSummary())) {

                                            thursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            thursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue(fridayPref.getSummary())) {

                                            fridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            fridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue(saturdayPref.getSummary())) {

                                            saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Any non-null value other than "true" unchecks the master box
                                    // and hides and disables the seven rows.
                                    wakeUpCheck.setChecked(false);
                                    mainCategory.removePreference(sundayPref);
                                    mainCategory.removePreference(mondayPref);
                                    mainCategory.removePreference(thursdayPref);
                                    mainCategory.removePreference(wednesdayPref);
                                    mainCategory.removePreference(tuesdayPref);
                                    mainCategory.removePreference(fridayPref);
                                    mainCategory.removePreference(saturdayPref);
                                    sundayPref.setEnabled(false);
                                    mondayPref.setEnabled(false);
                                    tuesdayPref.setEnabled(false);
                                    wednesdayPref.setEnabled(false);
                                    thursdayPref.setEnabled(false);
                                    fridayPref.setEnabled(false);
                                    saturdayPref.setEnabled(false);
                                    try {
                                        // Layouts are still set while the rows are hidden, so each
                                        // row carries the layout that matches its summary when it
                                        // is shown again. With "" +, a null summary becomes "null"
                                        // and selects switch_pref_setting_row.
                                        if (isValidValue("" + sundayPref.getSummary())) {

                                            sundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + mondayPref.getSummary())) {

                                            mondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            mondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + tuesdayPref.getSummary())) {

                                            tuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            tuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + wednesdayPref.getSummary())) {

                                            wednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            wednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + thursdayPref.getSummary())) {

                                            thursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            thursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + fridayPref.getSummary())) {

                                            fridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            fridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + saturdayPref.getSummary())) {

                                            saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }

                        // Read errors are dropped here, and the rows keep whatever state was last
                        // applied.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    });

                    // The sleep flag at schedule_sleep/isenable is handled the same way: a null
                    // value is ignored, "true" shows the rows, and anything else hides them.
                    sleepRef = databaseReference.child("schedule_sleep").child("isenable");
                    sleepListener = sleepRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String firebaseNotificationText = dataSnapshot.getValue(String.class);
                            if (firebaseNotificationText != null) {
                                if (firebaseNotificationText.equals("true")) {
                                    // In this branch the rows are enabled before they are added,
                                    // and they are added in weekday order. As with wake-up, the
                                    // local "schedule_sleep" setting is not written.
                                    sleepCheck.setChecked(true);
                                    sleepSundayPref.setEnabled(true);
                                    sleepMondayPref.setEnabled(true);
                                    sleepTuesdayPref.setEnabled(true);
                                    sleepWednesdayPref.setEnabled(true);
                                    sleepThursdayPref.setEnabled(true);
                                    sleepFridayPref.setEnabled(true);
                                    sleepSaturdayPref.setEnabled(true);
                                    mainCategory.addPreference(sleepSundayPref);
                                    mainCategory.addPreference(sleepMondayPref);
                                    mainCategory.addPreference(sleepTuesdayPref);
                                    mainCategory.addPreference(sleepWednesdayPref);
                                    mainCategory.addPreference(sleepThursdayPref);
                                    mainCategory.addPreference(sleepFridayPref);
                                    mainCategory.addPreference(sleepSaturdayPref);

                                    // Same per-row layout rule as the wake-up callback. The
                                    // summary is turned into text first, so null becomes "null"
                                    // and selects the plain row layout.
                                    try {
                                        if (isValidValue("" + sleepSundayPref.getSummary())) {

                                            sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {

                                            sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }

                                        if (isValidValue("" + sleepMondayPref.getSummary())) {

                                            sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {

                                            sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + sleepTuesdayPref.getSummary())) {

                                            sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + sleepWednesdayPref.getSummary())) {

                                            sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + sleepThursdayPref.getSummary())) {

                                            sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + sleepFridayPref.getSummary())) {

                                            sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + sleepSaturdayPref.getSummary())) {

                                            sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                } else {
                                    // A non-"true" value unchecks sleepCheck, disables the rows
                                    // and then removes them from the category.
                                    sleepCheck.setChecked(false);
                                    sleepSundayPref.setEnabled(false);
                                    sleepMondayPref.setEnabled(false);
                                    sleepTuesdayPref.setEnabled(false);
                                    sleepWednesdayPref.setEnabled(false);
                                    sleepThursdayPref.setEnabled(false);
                                    sleepFridayPref.setEnabled(false);
                                    sleepSaturdayPref.setEnabled(false);

                                    mainCategory.removePreference(sleepSundayPref);
                                    mainCategory.removePreference(sleepMondayPref);
                                    mainCategory.removePreference(sleepTuesdayPref);
                                    mainCategory.removePreference(sleepWednesdayPref);
                                    mainCategory.removePreference(sleepThursdayPref);
                                    mainCategory.removePreference(sleepFridayPref);
                                    mainCategory.removePreference(sleepSaturdayPref);

                                    // Hidden sleep rows still get their layout from their summary,
                                    // ready for the next time they are added.
                                    try {
                                        if (isValidValue("" + sleepSundayPref.getSummary())) {

                                            sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {

                                            sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }

                                        if (isValidValue("" + sleepMondayPref.getSummary())) {

                                            sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {

                                            sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + sleepTuesdayPref.getSummary())) {

                                            sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + sleepWednesdayPref.getSummary())) {

                                            sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + sleepThursdayPref.getSummary())) {

                                            sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + sleepFridayPref.getSummary())) {

                                            sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + sleepSaturdayPref.getSummary())) {

                                            sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            }
                        }

                        // Cancellation is ignored, and the sleep rows keep their last state.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }


                    });
                    // The app-restart flag controls a single row, so this callback sets the master
                    // box and restartTimePref directly.
                    appRestartRef = databaseReference.child("schedule_app_restart").child("isenable");
                    appRestartListener = appRestartRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String firebaseNotificationText = dataSnapshot.getValue(String.class);
                            if (firebaseNotificationText != null) {
                                if (firebaseNotificationText.equals("true")) {
                                    // A "true" value checks the box, adds the restart-time row and
                                    // enables it, with the same end state as
                                    // toggleAppRestart(true) apart from the master's enabled flag.
                                    appRestartCheck.setChecked(true);
                                    mainCategory.addPreference(restartTimePref);
                                    restartTimePref.setEnabled(true);

                                    if (isValidValue("" + restartTimePref.getSummary())) {

                                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                    } else {
                                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row);
                                    }
                                } else {
                                    // Here the row is removed before the box is unchecked. The end
                                    // state is the same as toggleAppRestart(false).
                                    mainCategory.removePreference(restartTimePref);

                                    appRestartCheck.setChecked(false);
                                    restartTimePref.setEnabled(false);

                                    // The layout choice is not inside a try block here.
                                    if (isValidValue("" + restartTimePref.getSummary())) {

                                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                    } else {
                                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    // The reboot flag at schedule_reboot/isenable follows the same null, "true"
                    // and otherwise rules as the other three listeners.
                    rebootRef = databaseReference.child("schedule_reboot").child("isenable");
                    rebootListener = rebootRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String firebaseNotificationText = dataSnapshot.getValue(String.class);

                            if (firebaseNotificationText != null) {
                                if (firebaseNotificationText.equals("true")) {

                                    // A "true" value checks rebootCheck, enables the seven reboot
                                    // rows and adds them in weekday order, without writing
                                    // "schedule_reboot" locally.
                                    rebootCheck.setChecked(true);
                                    rebootSundayPref.setEnabled(true);
                                    rebootMondayPref.setEnabled(true);
                                    rebootTuesdayPref.setEnabled(true);
                                    rebootWednesdayPref.setEnabled(true);
                                    rebootThursdayPref.setEnabled(true);
                                    rebootFridayPref.setEnabled(true);
                                    rebootSaturdayPref.setEnabled(true);
                                    mainCategory.addPreference(rebootSundayPref);
                                    mainCategory.addPreference(rebootMondayPref);
                                    mainCategory.addPreference(rebootTuesdayPref);
                                    mainCategory.addPreference(rebootWednesdayPref);
                                    mainCategory.addPreference(rebootThursdayPref);
                                    mainCategory.addPreference(rebootFridayPref);
                                    mainCategory.addPreference(rebootSaturdayPref);

                                    try {
                                        // One shared try covers the seven layout choices, so a
                                        // failure on one row skips the rows after it.
                                        if (isValidValue("" + rebootSundayPref.getSummary())) {

                                            rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {

                                            rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }

                                        if (isValidValue("" + rebootMondayPref.getSummary())) {

                                            rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {

                                            rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + rebootTuesdayPref.getSummary())) {

                                            rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + rebootWednesdayPref.getSummary())) {

                                            rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + rebootThursdayPref.getSummary())) {

                                            rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + rebootFridayPref.getSummary())) {

                                            rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + rebootSaturdayPref.getSummary())) {

                                            rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {

                                    // Any other value unchecks the box and disables and removes
                                    // the reboot rows. Their layouts are still refreshed below.
                                    rebootCheck.setChecked(false);
                                    rebootSundayPref.setEnabled(false);
                                    rebootMondayPref.setEnabled(false);
                                    rebootTuesdayPref.setEnabled(false);
                                    rebootWednesdayPref.setEnabled(false);
                                    rebootThursdayPref.setEnabled(false);
                                    rebootFridayPref.setEnabled(false);
                                    rebootSaturdayPref.setEnabled(false);

                                    mainCategory.removePreference(rebootSundayPref);
                                    mainCategory.removePreference(rebootMondayPref);
                                    mainCategory.removePreference(rebootTuesdayPref);
                                    mainCategory.removePreference(rebootWednesdayPref);
                                    mainCategory.removePreference(rebootThursdayPref);
                                    mainCategory.removePreference(rebootFridayPref);
                                    mainCategory.removePreference(rebootSaturdayPref);

                                    try {
                                        if (isValidValue("" + rebootSundayPref.getSummary())) {

                                            rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {

                                            rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }

                                        if (isValidValue("" + rebootMondayPref.getSummary())) {

                                            rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {

                                            rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + rebootTuesdayPref.getSummary())) {

                                            rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + rebootWednesdayPref.getSummary())) {

                                            rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + rebootThursdayPref.getSummary())) {

                                            rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + rebootFridayPref.getSummary())) {

                                            rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                        if (isValidValue("" + rebootSaturdayPref.getSummary())) {

                                            rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        } else {
                                            rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            }
                        }

                        // Cancellation of the reboot listener is ignored as well.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

            }


        }

            /**
             * Applies the wake-up on/off state to the screen only. On: add the seven rows, enable
             * and check the master box, enable the rows. Off: remove the rows, uncheck the box,
             * disable the rows. It neither stores nor reports anything, so a caller that changes
             * the state must do that itself, as the change handler does. The Boolean parameter is
             * unboxed, so a null argument throws a NullPointerException.
             */
            public void toggleWakeUpSchedule(Boolean isWakeUpOn) {
                if (isWakeUpOn) {
                    // The rows are added in the order Sunday, Monday, Thursday, Wednesday,
                    // Tuesday, Friday, Saturday, and every wake-up block in this class uses that
                    // order. Adding a row that is already in the category leaves the category
                    // unchanged, so repeated calls with true do not duplicate rows.
                    mainCategory.addPreference(sundayPref);
                    mainCategory.addPreference(mondayPref);
                    mainCategory.addPreference(thursdayPref);
                    mainCategory.addPreference(wednesdayPref);
                    mainCategory.addPreference(tuesdayPref);
                    mainCategory.addPreference(fridayPref);
                    mainCategory.addPreference(saturdayPref);
                    // The master box is enabled and checked here, so a box disabled in the XML
                    // becomes usable once the schedule is on.
                    wakeUpCheck.setEnabled(true);
                    wakeUpCheck.setChecked(true);
                    sundayPref.setEnabled(true);
                    mondayPref.setEnabled(true);
                    tuesdayPref.setEnabled(true);
                    wednesdayPref.setEnabled(true);
                    thursdayPref.setEnabled(true);
                    fridayPref.setEnabled(true);
                    saturdayPref.setEnabled(true);
                    // A summary with text selects switch_pref_setting_row1, and a null, empty or
                    // "null" summary selects switch_pref_setting_row. For example, a null Sunday
                    // summary becomes "null" through "" +, isValidValue returns false, and
                    // sundayPref gets switch_pref_setting_row.
                    try {
                        if (isValidValue("" + sundayPref.getSummary())) {

                            sundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + mondayPref.getSummary())) {

                            mondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            mondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + tuesdayPref.getSummary())) {

                            tuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            tuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + wednesdayPref.getSummary())) {

                            wednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            wednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + thursdayPref.getSummary())) {

                            thursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            thursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + fridayPref.getSummary())) {

                            fridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            fridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + saturdayPref.getSummary())) {

                            saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // The off branch removes the rows first, then unchecks the box and disables
                    // the rows. Unlike the on branch, it leaves the master box's enabled state
                    // unchanged.
                    mainCategory.removePreference(sundayPref);
                    mainCategory.removePreference(mondayPref);
                    mainCategory.removePreference(thursdayPref);
                    mainCategory.removePreference(wednesdayPref);
                    mainCategory.removePreference(tuesdayPref);
                    mainCategory.removePreference(fridayPref);
                    mainCategory.removePreference(saturdayPref);
                    wakeUpCheck.setChecked(false);
                    sundayPref.setEnabled(false);
                    mondayPref.setEnabled(false);
                    tuesdayPref.setEnabled(false);
                    wednesdayPref.setEnabled(false);
                    thursdayPref.setEnabled(false);
                    fridayPref.setEnabled(false);
                    saturdayPref.setEnabled(false);
                    // Layouts are assigned even though the rows are now hidden, so they are
                    // correct when a later call adds the rows back.
                    try {
                        if (isValidValue("" + sundayPref.getSummary())) {

                            sundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + mondayPref.getSummary())) {

                            mondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            mondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + tuesdayPref.getSummary())) {

                            tuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            tuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + wednesdayPref.getSummary())) {

                            wednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            wednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + thursdayPref.getSummary())) {

                            thursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            thursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + fridayPref.getSummary())) {

                            fridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            fridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + saturdayPref.getSummary())) {

                            saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * Sleep counterpart of toggleWakeUpSchedule, with the same screen-only effect and the
             * same null restriction. In the on branch the rows are enabled before they are added,
             * and they are added in weekday order from Sunday to Saturday.
             */
            public void toggleSleepSchedule(Boolean isSleepOn) {
                if (isSleepOn) {
                    sleepCheck.setEnabled(true);
                    sleepCheck.setChecked(true);
                    sleepSundayPref.setEnabled(true);
                    sleepMondayPref.setEnabled(true);
                    sleepTuesdayPref.setEnabled(true);
                    sleepWednesdayPref.setEnabled(true);
                    sleepThursdayPref.setEnabled(true);
                    sleepFridayPref.setEnabled(true);
                    sleepSaturdayPref.setEnabled(true);
                    mainCategory.addPreference(sleepSundayPref);
                    mainCategory.addPreference(sleepMondayPref);
                    mainCategory.addPreference(sleepTuesdayPref);
                    mainCategory.addPreference(sleepWednesdayPref);
                    mainCategory.addPreference(sleepThursdayPref);
                    mainCategory.addPreference(sleepFridayPref);
                    mainCategory.addPreference(sleepSaturdayPref);

                    // The same summary-based layout rule is applied to the seven sleep rows inside
                    // one try block.
                    try {
                        if (isValidValue("" + sleepSundayPref.getSummary())) {

                            sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepMondayPref.getSummary())) {

                            sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepTuesdayPref.getSummary())) {

                            sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepWednesdayPref.getSummary())) {

                            sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepThursdayPref.getSummary())) {

                            sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepFridayPref.getSummary())) {

                            sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepSaturdayPref.getSummary())) {

                            sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // The off branch removes the sleep rows, unchecks sleepCheck and disables the
                    // rows. sleepCheck's own enabled state is not changed.
                    mainCategory.removePreference(sleepSundayPref);
                    mainCategory.removePreference(sleepMondayPref);
                    mainCategory.removePreference(sleepTuesdayPref);
                    mainCategory.removePreference(sleepWednesdayPref);
                    mainCategory.removePreference(sleepThursdayPref);
                    mainCategory.removePreference(sleepFridayPref);
                    mainCategory.removePreference(sleepSaturdayPref);
                    sleepCheck.setChecked(false);
                    sleepSundayPref.setEnabled(false);
                    sleepMondayPref.setEnabled(false);
                    sleepTuesdayPref.setEnabled(false);
                    sleepWednesdayPref.setEnabled(false);
                    sleepThursdayPref.setEnabled(false);
                    sleepFridayPref.setEnabled(false);
                    sleepSaturdayPref.setEnabled(false);

                    // Hidden sleep rows still get the layout that matches their summary.
                    try {
                        if (isValidValue("" + sleepSundayPref.getSummary())) {

                            sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepMondayPref.getSummary())) {

                            sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepTuesdayPref.getSummary())) {

                            sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepWednesdayPref.getSummary())) {

                            sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepThursdayPref.getSummary())) {

                            sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepFridayPref.getSummary())) {

                            sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + sleepSaturdayPref.getSummary())) {

                            sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            /**
             * Shows or hides the single restart-time row and checks or unchecks appRestartCheck.
             * Like the other toggles, it writes nothing to settings or to ScheduleManager, and its
             * layout choice is not inside a try block.
             */
            public void toggleAppRestart(Boolean shouldAppRestart) {
                if (shouldAppRestart) {
                    appRestartCheck.setEnabled(true);
                    appRestartCheck.setChecked(true);
                    restartTimePref.setEnabled(true);
                    mainCategory.addPreference(restartTimePref);

                    // A restart-time summary with text selects switch_pref_setting_row1. A null
                    // summary becomes "null" and selects switch_pref_setting_row.
                    if (isValidValue("" + restartTimePref.getSummary())) {

                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    } else {
                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row);
                    }
                } else {
                    // The row is removed before the box is unchecked and the row disabled, and its
                    // layout is still refreshed below.
                    mainCategory.removePreference(restartTimePref);
                    appRestartCheck.setChecked(false);
                    restartTimePref.setEnabled(false);

                    if (isValidValue("" + restartTimePref.getSummary())) {

                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    } else {
                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row);
                    }
                }
            }

            /**
             * Reboot counterpart of the weekday toggles. On: enable and check rebootCheck, enable
             * the rows, then add them. Off: remove the rows, uncheck the box, disable the rows.
             * Only the screen changes.
             */
            public void toggleRebootSchedule(Boolean isRebootOn) {
                if (isRebootOn) {
                    rebootCheck.setEnabled(true);
                    rebootCheck.setChecked(true);
                    rebootSundayPref.setEnabled(true);
                    rebootMondayPref.setEnabled(true);
                    rebootTuesdayPref.setEnabled(true);
                    rebootWednesdayPref.setEnabled(true);
                    rebootThursdayPref.setEnabled(true);
                    rebootFridayPref.setEnabled(true);
                    rebootSaturdayPref.setEnabled(true);

                    mainCategory.addPreference(rebootSundayPref);
                    mainCategory.addPreference(rebootMondayPref);
                    mainCategory.addPreference(rebootTuesdayPref);
                    mainCategory.addPreference(rebootWednesdayPref);
                    mainCategory.addPreference(rebootThursdayPref);
                    mainCategory.addPreference(rebootFridayPref);
                    mainCategory.addPreference(rebootSaturdayPref);
                    // One try covers the seven reboot layout choices, and the rule is the same
                    // summary test used by the other schedules.
                    try {
                        if (isValidValue("" + rebootSundayPref.getSummary())) {

                            rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootMondayPref.getSummary())) {

                            rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootTuesdayPref.getSummary())) {

                            rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootWednesdayPref.getSummary())) {

                            rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootThursdayPref.getSummary())) {

                            rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootFridayPref.getSummary())) {

                            rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootSaturdayPref.getSummary())) {

                            rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // rebootCheck keeps its enabled state in the off branch; only its check mark
                    // is cleared.
                    mainCategory.removePreference(rebootSundayPref);
                    mainCategory.removePreference(rebootMondayPref);
                    mainCategory.removePreference(rebootTuesdayPref);
                    mainCategory.removePreference(rebootWednesdayPref);
                    mainCategory.removePreference(rebootThursdayPref);
                    mainCategory.removePreference(rebootFridayPref);
                    mainCategory.removePreference(rebootSaturdayPref);
                    rebootCheck.setChecked(false);
                    rebootSundayPref.setEnabled(false);
                    rebootMondayPref.setEnabled(false);
                    rebootTuesdayPref.setEnabled(false);
                    rebootWednesdayPref.setEnabled(false);
                    rebootThursdayPref.setEnabled(false);
                    rebootFridayPref.setEnabled(false);
                    rebootSaturdayPref.setEnabled(false);

                    try {
                        if (isValidValue("" + rebootSundayPref.getSummary())) {

                            rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootMondayPref.getSummary())) {

                            rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootTuesdayPref.getSummary())) {

                            rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootWednesdayPref.getSummary())) {

                            rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootThursdayPref.getSummary())) {

                            rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootFridayPref.getSummary())) {

                            rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                        if (isValidValue("" + rebootSaturdayPref.getSummary())) {

                            rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

            /**
             * Returns false for every click on the six checkboxes registered in onCreate, so the
             * click is left unhandled here and the framework continues with its own tree-click and
             * intent handling. The check-mark change goes through the change listeners.
             */
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return false;
            }

            /**
             * Handles edits from the weekday and restart-time rows. For each schedule whose master
             * box is checked, it re-adds that schedule's rows; then, if the key part names one of
             * them, it sets that row's layout from the action part. An action of "insert" selects
             * switch_pref_setting_row1, and any other action selects switch_pref_setting_row.
             * Returning false means the framework does not store newValue as the row's value.
             */
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // the new value has the form "<preference key>:<action>"
                String[] newTime = newValue.toString().split(":");
                // The blocks run for every checked schedule, not only the one that owns the edited
                // row. For example, with wake-up and reboot on and sleep off, the
                // R.string.reboot_monday_key text followed by ":insert" re-adds the wake-up rows
                // without a key match, skips sleep, re-adds the reboot rows and gives
                // rebootMondayPref switch_pref_setting_row1.
                if (wakeUpCheck.isChecked()) {
                    try {
                        mainCategory.addPreference(sundayPref);
                        mainCategory.addPreference(mondayPref);
                        mainCategory.addPreference(thursdayPref);
                        mainCategory.addPreference(wednesdayPref);
                        mainCategory.addPreference(tuesdayPref);
                        mainCategory.addPreference(fridayPref);
                        mainCategory.addPreference(saturdayPref);
                        // Index 1 is read only after index 0 matches a key. A matching value
                        // without a colon has no index 1 and throws
                        // ArrayIndexOutOfBoundsException, which the catch below prints and then
                        // ignores.
                        if (newTime[0].equals(getString(R.string.sunday_key))) {
                            if (newTime[1].equals("insert")) {
                                sundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                sundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.monday_key))) {
                            if (newTime[1].equals("insert")) {
                                mondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                mondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.tuesday_key))) {
                            if (newTime[1].equals("insert")) {
                                tuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                tuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.wednesday_key))) {
                            if (newTime[1].equals("insert")) {
                                wednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                wednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.thursday_key))) {
                            if (newTime[1].equals("insert")) {
                                thursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                thursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.friday_key))) {
                            if (newTime[1].equals("insert")) {
                                fridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                fridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.saturday_key))) {
                            if (newTime[1].equals("insert")) {
                                saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The sleep rows are re-added only while sleepCheck is checked. Their keys are the
                // sleep_* string resources, which are compared against the part before the colon.
                if (sleepCheck.isChecked()) {
                    try {
                        mainCategory.addPreference(sleepSundayPref);
                        mainCategory.addPreference(sleepMondayPref);
                        mainCategory.addPreference(sleepTuesdayPref);
                        mainCategory.addPreference(sleepWednesdayPref);
                        mainCategory.addPreference(sleepThursdayPref);
                        mainCategory.addPreference(sleepFridayPref);
                        mainCategory.addPreference(sleepSaturdayPref);
                        if (newTime[0].equals(getString(R.string.sleep_sunday_key))) {
                            if (newTime[1].equals("insert")) {
                                sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.sleep_monday_key))) {
                            if (newTime[1].equals("insert")) {
                                sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.sleep_tuesday_key))) {
                            if (newTime[1].equals("insert")) {
                                sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.sleep_wednesday_key))) {
                            if (newTime[1].equals("insert")) {
                                sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.sleep_thursday_key))) {
                            if (newTime[1].equals("insert")) {
                                sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.sleep_friday_key))) {
                            if (newTime[1].equals("insert")) {
                                sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.sleep_saturday_key))) {
                            if (newTime[1].equals("insert")) {
                                sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // There is no try around this block, so a value carrying the restart-time key has
                // to include a colon for index 1 to exist.
                if (appRestartCheck.isChecked()) {
                    mainCategory.addPreference(restartTimePref);
                    if (newTime[0].equals(getString(R.string.restart_time_key_schedule_app))) {
                        if (newTime[1].equals("insert")) {
                            restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row1);
                        } else {
                            restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row);
                        }
                    }
                }
                // The reboot rows are handled like the wake-up and sleep rows, matched against the
                // reboot_* string resources.
                if (rebootCheck.isChecked()) {
                    try {
                        mainCategory.addPreference(rebootSundayPref);
                        mainCategory.addPreference(rebootMondayPref);
                        mainCategory.addPreference(rebootTuesdayPref);
                        mainCategory.addPreference(rebootWednesdayPref);
                        mainCategory.addPreference(rebootThursdayPref);
                        mainCategory.addPreference(rebootFridayPref);
                        mainCategory.addPreference(rebootSaturdayPref);
                        if (newTime[0].equals(getString(R.string.reboot_sunday_key))) {
                            if (newTime[1].equals("insert")) {
                                rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.reboot_monday_key))) {
                            if (newTime[1].equals("insert")) {
                                rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.reboot_tuesday_key))) {
                            if (newTime[1].equals("insert")) {
                                rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.reboot_wednesday_key))) {
                            if (newTime[1].equals("insert")) {
                                rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.reboot_thursday_key))) {
                            if (newTime[1].equals("insert")) {
                                rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.reboot_friday_key))) {
                            if (newTime[1].equals("insert")) {
                                rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        } else if (newTime[0].equals(getString(R.string.reboot_saturday_key))) {
                            if (newTime[1].equals("insert")) {
                                rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                            } else {
                                rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }
        }
        /**
         * Sets the shared context, runs the framework setup, then sets the title, the up arrow and
         * the theme, and finally places a new ScheduleSettingsFragment in the content area.
         */
        @Override
    protected void onCreate(Bundle bundle){
            // The fragment's onCreate reads appContext for string lookups and settings, so it must
            // be assigned before super.onCreate, which recreates a saved fragment.
            appContext = getApplicationContext();
        super.onCreate(bundle);
            // The screen title comes from a string resource, and the up arrow is enabled only when
            // an action bar is present.
            setTitle(R.string.scheduled_setting_activity);

            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // The theme resource from KioskUtil is applied to the activity, and ThemeHelper then
            // styles the window and the action bar, which may be null here.
            setTheme(KioskUtil.THEME_RES);
            new ThemeHelper(this);
            Window window = getWindow();
            ThemeHelper.applyTheme(window, actionBar);

            // replace removes any fragment already in android.R.id.content, including one restored
            // by the framework after recreation, so only one schedule fragment remains once the
            // transaction runs. commit is asynchronous, so the fragment's onCreate runs later,
            // after appContext has been set.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(android.R.id.content, new ScheduleSettingsFragment(), "ScheduledSettingFragment").commit();
        }

    /**
     * Detaches the static child listeners from databaseReference. The fragment's own value
     * listeners are removed separately in the fragment's onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (childListener != null) {
            databaseReference.removeEventListener(childListener);
        }
        if (secondChildListener != null) {
            databaseReference.removeEventListener(secondChildListener);
        }
        if (thirdChildListener != null) {
            databaseReference.removeEventListener(thirdChildListener);
        }
        if (fourthChildListener != null) {
            databaseReference.removeEventListener(fourthChildListener);
        }
    }

    /**
     * The up arrow (android.R.id.home) behaves like the Back key through onBackPressed. Every
     * other item also returns true, so no item reaches super.onOptionsItemSelected.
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
     * Each time the screen returns to the foreground with a non-blank activation code saved, the
     * ScheduleManager singleton is initialised with this activity. The fragment's checkbox
     * handlers report their changes through that same singleton.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String savedActivationCode = KioskUtil.getAppSettingString(getApplicationContext(), "activation_code", "");
        if (savedActivationCode != null && !savedActivationCode.trim().isEmpty()) {
            ScheduleManager.getInstance().init(this);
        }
    }
}
