/*
 * Keeps a device's schedule settings in step between a Firebase Realtime Database tree and the
 * app's local settings, alarms and screen state. init stores the activity and builds three
 * database references under activationCode/deviceKey. The setter and remove methods write into the
 * "schedule" subtree of the Setting node. addListeners attaches value listeners that copy changed
 * times into local settings, schedule or cancel alarms, toggle keep-screen-on, register power
 * broadcast receivers and refresh the ScheduledSetting preference screen. All shared state is
 * static, so getInstance and then init must run before any setter or listener method, and release
 * undoes the listeners and receivers.
 */
package net.elrenor.enterprisedevicekiosklockdown.firebase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.elrenor.enterprisedevicekiosklockdown.ScheduledSetting;
import net.elrenor.enterprisedevicekiosklockdown.receiver.MyAlarmReceiver;
import net.elrenor.enterprisedevicekiosklockdown.receiver.PlugInControlReceiver;
import net.elrenor.enterprisedevicekiosklockdown.util.AlarmScheduler;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class ScheduleManager {
    /**
     * Created lazily by getInstance; since every other shared field is static, all callers see the
     * same references, listeners and activity whichever object they hold.
     */
    public static ScheduleManager instance;
    /**
     * Reassigned on every getInstance call, not only on first creation; init reads it, so
     * getInstance must have run before init.
     */
    public static FirebaseDatabase database;
    /**
     * Set by init and used as the Context for local settings, alarms and receivers, as the window
     * owner for keep-screen-on, and as the host searched for the preference fragment.
     */
    public static Activity activity;
    /**
     * Null until init finds both an activation code and a device key. The setters check for null,
     * but removeListeners, disableAllSchedules and every add*Listener method dereference it
     * directly.
     */
    public static DatabaseReference settingRef;
    public static DatabaseReference browserSettingRef;
    public static DatabaseReference appSettingRef;
    // Listeners
    public static ValueEventListener sleepListener;
    /**
     * Each add*Listener call overwrites its field with the newest registration, and
     * removeListeners detaches whatever object the field holds from the matching path.
     */
    public static ValueEventListener wakeUpListener;
    public static ValueEventListener rebootListener;
    public static ValueEventListener appRestartListener;
    public static ValueEventListener powerConnectListener;
    public static ValueEventListener powerDisconnectListener;
    public static ValueEventListener alwaysWakeUpListener;

    // Power receiver instance
    PlugInControlReceiver powerReceiver = new PlugInControlReceiver();
    /**
     * Two separate receiver objects let power-connected and power-disconnected handling be
     * registered and unregistered independently; unlike the listeners, these are instance fields,
     * not static.
     */
    PlugInControlReceiver powerDisconnectReceiver = new PlugInControlReceiver();

    // ---------- SINGLETON ----------
    public static ScheduleManager getInstance() {
        if (instance == null) {
            instance = new ScheduleManager();
        }
        // Runs even when the instance already exists, so each call refreshes the static database
        // handle.
        database = FirebaseDatabase.getInstance();
        return instance;
    }

    // Converts an "HH:mm" string to today's time at that hour and minute, or 0 if it can't be parsed
    public static long parseTimeToMillis(String timeStr) {
        long ms = 0;
        if (timeStr != null) {
            try {
                // The format is only used to check the text; parse throws on input such as "7h30",
                // the catch then leaves ms at 0, and null input skips the block and also returns
                // 0.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date date = sdf.parse(timeStr);
                // Hour and minute come straight from the text, split at the first and last colon;
                // for example "07:30" gives hour 7 and minute 30, so the result is today at
                // 07:30:00.000 local time, even if that moment has already passed.
                int minute = Integer.parseInt(timeStr.substring(timeStr.lastIndexOf(":") + 1));
                int hour = Integer.parseInt(timeStr.substring(0, timeStr.indexOf(':')));
                Calendar now = Calendar.getInstance();
                // Calendar is lenient by default, so an out-of-range hour rolls over rather than
                // failing; "25:00" is accepted by the format and becomes 01:00 on the next day.
                now.set(Calendar.HOUR_OF_DAY, hour);
                now.set(Calendar.MINUTE, minute);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                date = now.getTime();
                // ms is only assigned when the text parsed, so every failure path returns 0.
                if (sdf.parse(timeStr) != null) {
                    ms = date.getTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ms;
    }


    /**
     * Flags are stored as the strings "true" or "false" under the node's "isenable" child; the
     * time listener for that node reads only the exact text "false" as a request to cancel its
     * alarms.
     */
    public void setRebootEnabled(String rebootEnabled) {
        if (ScheduleManager.settingRef != null) {
            ScheduleManager.settingRef.child("schedule").child("schedule_reboot").child("isenable").setValue(rebootEnabled);
        }
    }

    public void setSleepEnabled(String sleepEnabled) {
        if (ScheduleManager.settingRef != null) {
            ScheduleManager.settingRef.child("schedule").child("schedule_sleep").child("isenable").setValue(sleepEnabled);
        }
    }

    public void setWakeUpEnabled(String wakeUpEnabled) {
        if (ScheduleManager.settingRef != null) {
            ScheduleManager.settingRef.child("schedule").child("schedule_wake_up").child("isenable").setValue(wakeUpEnabled);
        }
    }

    public void setAppRestartEnabled(String appRestartEnabled) {
        if (ScheduleManager.settingRef != null) {
            ScheduleManager.settingRef.child("schedule").child("schedule_app_restart").child("isenable").setValue(appRestartEnabled);
        }
    }

    /**
     * Power-connect, power-disconnect and always-wake-up are written as a single string on the
     * node itself, with no "isenable" child, because their listeners read the whole node as one
     * value.
     */
    public void setPowerConnectSchedule(String powerConnectSchedule) {
            if (ScheduleManager.settingRef != null) {
                ScheduleManager.settingRef.child("schedule").child("schedule_power_connect").setValue(powerConnectSchedule);
            }

    }

    public void setPowerDisconnectSchedule(String powerDisconnectSchedule) {
        if (ScheduleManager.settingRef != null) {
            ScheduleManager.settingRef.child("schedule").child("schedule_power_disconnect").setValue(powerDisconnectSchedule);
        }
    }

    public void setAlwaysWakeUp(String alwaysWakeUpEnabled) {
        if (ScheduleManager.settingRef != null) {
            ScheduleManager.settingRef.child("schedule").child("schedule_always_wake_up").setValue(alwaysWakeUpEnabled);
        }
    }

    /**
     * timeString is the child key and timeValue the "HH:mm" text. The listener takes the key text
     * before its first underscore as the alarm prefix, so a key without '_' makes that listener
     * throw.
     */
    public void setSleepSchedule(String timeString, String timeValue) {
        if (ScheduleManager.settingRef != null) {
            ScheduleManager.settingRef.child("schedule").child("schedule_sleep").child(timeString).setValue(timeValue);
        }
    }

    public void setWakeUpSchedule(String timeString, String timeValue) {
        if (ScheduleManager.settingRef != null) {
            ScheduleManager.settingRef.child("schedule").child("schedule_wake_up").child(timeString).setValue(timeValue);
        }
    }

    public void setRebootSchedule(String timeString, String timeValue) {
        if (ScheduleManager.settingRef != null) {
            ScheduleManager.settingRef.child("schedule").child("schedule_reboot").child(timeString).setValue(timeValue);
        }
    }

    public void setAppRestartSchedule(String timeString, String timeValue) {
        if (ScheduleManager.settingRef != null) {
            ScheduleManager.settingRef.child("schedule").child("schedule_app_restart").child(timeString).setValue(timeValue);
        }
    }

    /**
     * Writes to "zoomweb" under the Browser_Setting node rather than the schedule subtree.
     */
    public void setZoomUrl(String zoomUrl) {
        if (ScheduleManager.browserSettingRef != null) {
            ScheduleManager.browserSettingRef.child("zoomweb").setValue(zoomUrl);
        }
    }

    /**
     * Each listener is removed from the same path it was added on. Fields are not cleared
     * afterwards, so a second call tries to remove the same objects again.
     */
    public void removeListeners() {
        if (ScheduleManager.sleepListener != null)
            ScheduleManager.settingRef.child("schedule").child("schedule_sleep").removeEventListener(ScheduleManager.sleepListener);
        if (ScheduleManager.wakeUpListener != null)
            ScheduleManager.settingRef.child("schedule").child("schedule_wake_up").removeEventListener(ScheduleManager.wakeUpListener);
        if (ScheduleManager.rebootListener != null)
            ScheduleManager.settingRef.child("schedule").child("schedule_reboot").removeEventListener(ScheduleManager.rebootListener);
        if (ScheduleManager.appRestartListener != null)
            ScheduleManager.settingRef.child("schedule").child("schedule_app_restart").removeEventListener(ScheduleManager.appRestartListener);
        if (ScheduleManager.powerConnectListener != null)
            ScheduleManager.settingRef.child("schedule").child("schedule_power_connect").removeEventListener(ScheduleManager.powerConnectListener);
        if (ScheduleManager.powerDisconnectListener != null)
            ScheduleManager.settingRef.child("schedule").child("schedule_power_disconnect").removeEventListener(ScheduleManager.powerDisconnectListener);
        if (ScheduleManager.alwaysWakeUpListener != null)
            ScheduleManager.settingRef.child("schedule").child("schedule_always_wake_up").removeEventListener(ScheduleManager.alwaysWakeUpListener);

    }

    /**
     * Both settingRef and browserSettingRef must be non-null. The four time nodes get isenable
     * "false", which makes their listeners cancel any recorded alarms. The three flag nodes are
     * overwritten with "false", which clears keep-screen-on and unregisters the power receivers.
     * hideUrl under Browser_Setting is also reset.
     */
    public void disableAllSchedules() {
        ScheduleManager.settingRef.child("schedule").child("schedule_wake_up").child("isenable").setValue("false");
        ScheduleManager.settingRef.child("schedule").child("schedule_sleep").child("isenable").setValue("false");
        ScheduleManager.settingRef.child("schedule").child("schedule_app_restart").child("isenable").setValue("false");
        ScheduleManager.settingRef.child("schedule").child("schedule_always_wake_up").setValue("false");
        ScheduleManager.settingRef.child("schedule").child("schedule_power_disconnect").setValue("false");
        ScheduleManager.settingRef.child("schedule").child("schedule_power_connect").setValue("false");
        ScheduleManager.settingRef.child("schedule").child("schedule_reboot").child("isenable").setValue("false");
        ScheduleManager.browserSettingRef.child("hideUrl").setValue("false");
    }

    /**
     * Requires init to have built settingRef. Each listener first fires with the node's current
     * data and again on every later change, so this both restores and then tracks the schedules.
     */
    public void addListeners() {
        addSleepListener();
        addWakeUpListener();
        addRebootListener();
        addAppRestartListener();

        addAlwaysWakeUpListener();
        addPowerDisconnectListener();
        addPowerConnectListener();
    }

    // Remove listeners and clear stored settings
    public void release() {
        // Listeners are detached before the receivers are unregistered, so that a later callback
        // cannot register a power receiver again after this cleanup.
        removeListeners();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when that power schedule was never enabled; the catch lets
            // cleanup continue.
            activity.getApplicationContext().unregisterReceiver(powerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            activity.getApplicationContext().unregisterReceiver(powerDisconnectReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        KioskUtil.clearSettings(activity);
    }


    public Activity getActivity() {
        return activity;
    }

    /**
     * For each key, a locally stored value of "0" means no alarm is recorded, so that key is
     * skipped. Otherwise an intent with the same "schedule" and "timeString" extras used when
     * scheduling is rebuilt and passed to AlarmScheduler.cancelAlarm.
     */
    public void cancelAlarms(ArrayList<String> snapShotsKey) {
        for (int i = 0; i < snapShotsKey.size(); i++) {
            String savedSchedule = KioskUtil.getAppSettingString(getActivity(), snapShotsKey.get(i), "0");
            if (!(savedSchedule.equalsIgnoreCase("0"))) {

                Intent intent = new Intent(activity, MyAlarmReceiver.class);
                intent.putExtra("schedule", snapShotsKey.get(i));
                intent.putExtra("timeString", savedSchedule);
                AlarmScheduler.cancelAlarm(activity, intent, snapShotsKey.get(i));
                // Resetting to "0" means a later snapshot carrying the same time, such as "06:00",
                // no longer equals the saved value, so the listener schedules the alarm again when
                // the node is re-enabled.
                KioskUtil.putAppSettingString(activity, snapShotsKey.get(i), "0");
            }
        }
    }


    @SuppressLint("SuspiciousIndentation")
    public void removeAppRestart(String timeString) {
        if (ScheduleManager.settingRef != null) {
            // The child is first blanked and then deleted, so the app-restart listener fires with
            // the entry gone.
            ScheduleManager.settingRef.child("schedule").child("schedule_app_restart").child(timeString).setValue("");
            ScheduleManager.settingRef.child("schedule").child("schedule_app_restart").child(timeString).removeValue();
        }
    }

    public void removeReboot(String timeString) {
        if (ScheduleManager.settingRef != null) {
            // Same blank-then-delete steps as removeAppRestart, applied to the reboot node.
            ScheduleManager.settingRef.child("schedule").child("schedule_reboot").child(timeString).setValue("");
            ScheduleManager.settingRef.child("schedule").child("schedule_reboot").child(timeString).removeValue();
        }

    }

    @SuppressLint("SuspiciousIndentation")
    public void removeSleep(String timeString) {
        if (ScheduleManager.settingRef != null) {
            // Same blank-then-delete steps, applied to the sleep node.
            ScheduleManager.settingRef.child("schedule").child("schedule_sleep").child(timeString).setValue("");
            ScheduleManager.settingRef.child("schedule").child("schedule_sleep").child(timeString).removeValue();
        }
    }

    public void removeWakeUp(String timeString) {
        if (ScheduleManager.settingRef != null) {
            // Same blank-then-delete steps, applied to the wake-up node.
            ScheduleManager.settingRef.child("schedule").child("schedule_wake_up").child(timeString).setValue("");
            ScheduleManager.settingRef.child("schedule").child("schedule_wake_up").child(timeString).removeValue();
        }
    }


    public void addAlwaysWakeUpListener() {
        alwaysWakeUpListener = ScheduleManager.settingRef.child("schedule")
                .child("schedule_always_wake_up")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A missing node gives null, which leaves the local flag, window and
                        // checkbox untouched.
                        String value = snapshot.getValue(String.class);
                        if (value != null) {
                            // parseBoolean returns true only for "true" in any case; text such as
                            // "yes" or "1" counts as false and clears the flag.
                            boolean enabled = Boolean.parseBoolean(value);
                            KioskUtil.putAppSettingBoolean(activity,
                                    "schedule_always_wakeup", enabled);
                            if (enabled) {
                                // The flag goes on the stored activity's window, so it only keeps
                                // the screen on while that window is shown; the Firebase client
                                // delivers callbacks on the main thread, where window changes are
                                // allowed.
                                activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                setPreferenceChecked("schedule_always_wake_up", "true");

                            } else {
                                activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                setPreferenceChecked("schedule_always_wake_up", "false");
                            }
                        }
                    }

                    // Database errors are ignored, so the last applied state stays in place.
                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    public void addPowerConnectListener() {
        powerConnectListener = ScheduleManager.settingRef.child("schedule")
                .child("schedule_power_connect")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        String value = snapshot.getValue(String.class);
                        if (value != null) {
                            boolean enabled = Boolean.parseBoolean(value);
                            KioskUtil.putAppSettingBoolean(activity,
                                    "schedule_power_connect", enabled);

                            if (enabled) {
                                // Registered on the application context, so the receiver keeps
                                // getting ACTION_POWER_CONNECTED after this activity is gone,
                                // until release or a "false" value unregisters it.
                                IntentFilter filter = new IntentFilter();
                                filter.addAction(Intent.ACTION_POWER_CONNECTED);
                                activity.getApplicationContext().registerReceiver(powerReceiver, filter);
                                setPreferenceChecked("schedule_power_connect", "true");
                            } else {
                                // The first snapshot can already be "false" while nothing is
                                // registered, which makes unregisterReceiver throw; the catch
                                // keeps the checkbox update below running.
                                try {
                                    activity.getApplicationContext().unregisterReceiver(powerReceiver);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                setPreferenceChecked("schedule_power_connect", "false");
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    public void addPowerDisconnectListener() {
        powerDisconnectListener = ScheduleManager.settingRef.child("schedule")
                .child("schedule_power_disconnect")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        String value = snapshot.getValue(String.class);
                        if (value != null) {
                            boolean enabled = Boolean.parseBoolean(value);
                            KioskUtil.putAppSettingBoolean(activity,
                                    "schedule_power_disconnect", enabled);
                            if (enabled) {
                                IntentFilter filter = new IntentFilter();
                                // Mirrors the power-connect listener, but for
                                // ACTION_POWER_DISCONNECTED, using its own receiver object so the
                                // two can be toggled separately.
                                filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                                activity.getApplicationContext().registerReceiver(powerDisconnectReceiver, filter);
                                setPreferenceChecked("schedule_power_disconnect", "true");
                            } else {
                                try {
                                    // As in the connect listener, the catch covers a "false" value
                                    // arriving when this receiver was never registered.
                                    activity.getApplicationContext().unregisterReceiver(powerDisconnectReceiver);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                setPreferenceChecked("schedule_power_disconnect", "false");
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    public void addRebootListener() {
        rebootListener = ScheduleManager.settingRef.child("schedule")
                .child("schedule_reboot")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Collects the keys of every time entry in this snapshot, changed or not,
                        // so that an "isenable" of "false" can cancel all of them.
                        ArrayList<String> snapShotsKey = new ArrayList<String>();

                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            String timeString = dsp.getValue(String.class);
                            String key = dsp.getKey();


                            // "0" is the default, so a key never seen before always differs from
                            // the incoming time and gets scheduled.
                            String savedSchedule = KioskUtil.getAppSettingString(activity, key, "0");


                            // Every child except "isenable" is a time entry. The "isenable" child
                            // goes to the else branch and is stored locally under the plain key
                            // "isenable", the same local key the sleep, wake-up and app-restart
                            // listeners write.
                            if (key != null && !key.equalsIgnoreCase("isenable")) {

                                long timeValue = parseTimeToMillis(timeString);
                                snapShotsKey.add(key);

                                // An alarm is scheduled only when the time differs from the stored
                                // one. For example, saved "0" and remote "03:00" schedules and
                                // saves "03:00"; a later snapshot still holding "03:00" is
                                // skipped, so repeated callbacks do not add duplicate alarms.
                                if (!(savedSchedule.equalsIgnoreCase(timeString))) {

                                    KioskUtil.putAppSettingString(activity, key, timeString);
                                    // The time is saved to both the app settings and the default
                                    // settings; cancelAlarms resets only the app-settings copy.
                                    KioskUtil.putDefaultSettingString(activity, key, timeString);

                                    Intent intent = new Intent(activity, MyAlarmReceiver.class);
                                    intent.putExtra("schedule", key);
                                    intent.putExtra("timeString", timeString);
                                    // The request code is the low 32 bits of the current time in
                                    // milliseconds, so calls in different milliseconds get
                                    // different codes.
                                    int requestCode = (int) System.currentTimeMillis();
                                    // For a key such as "reboot_1" the prefix is "reboot"; the
                                    // text before the first underscore is passed on to
                                    // AlarmScheduler.
                                    String prefix = key.substring(0, key.indexOf('_'));
                                    AlarmScheduler.scheduleAlarm(activity, intent, requestCode, timeValue, prefix);
                                    ScheduleManager.this.updateSummary(key, timeString);

                                }
                            } else {
                                KioskUtil.putAppSettingString(activity, key, timeString);
                            }

                        }


                        // The enable flag is checked only after the loop. A snapshot that both
                        // changes a time and holds "false" first schedules the alarm and then
                        // cancels it, leaving the stored value at "0".
                        String isEnable = dataSnapshot.child("isenable").getValue(String.class);
                        // getKey on child("isenable") always returns "isenable", so the test below
                        // depends only on whether that child holds a value; a missing flag or
                        // "true" leaves alarms as they are.
                        String enableKey = dataSnapshot.child("isenable").getKey();

                        if (enableKey != null && isEnable != null) {
                            if (isEnable.equalsIgnoreCase("false")) {
                                ScheduleManager.this.cancelAlarms(snapShotsKey);
                            }

                        }


                    }

                    // Cancellation errors are ignored, and the alarms already scheduled stay as
                    // they are.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


    }

    public void addAppRestartListener() {


        // Same steps as the reboot listener, on the "schedule_app_restart" node: store and
        // schedule changed times, then cancel all listed keys when "isenable" is "false".
        appRestartListener = ScheduleManager.settingRef.child("schedule")
                .child("schedule_app_restart")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<String> snapShotsKey = new ArrayList<String>();

                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            String timeString = dsp.getValue(String.class);
                            String key = dsp.getKey();


                            String savedSchedule = KioskUtil.getAppSettingString(activity, key, "0");


                            // Keys here also need an underscore before the prefix split below; for
                            // "app_1" the prefix is "app".
                            if (key != null && !key.equalsIgnoreCase("isenable")) {

                                long timeValue = parseTimeToMillis(timeString);
                                snapShotsKey.add(key);
                                if (!(savedSchedule.equalsIgnoreCase(timeString))) {

                                    KioskUtil.putAppSettingString(activity, key, timeString);
                                    KioskUtil.putDefaultSettingString(activity, key, timeString);

                                    Intent intent = new Intent(activity, MyAlarmReceiver.class);
                                    intent.putExtra("schedule", key);
                                    intent.putExtra("timeString", timeString);
                                    int requestCode = (int) System.currentTimeMillis();

                                    String prefix = key.substring(0, key.indexOf('_'));
                                    AlarmScheduler.scheduleAlarm(activity, intent, requestCode, timeValue, prefix);
                                    // Calls updateSummary directly rather than through
                                    // ScheduleManager.this; both reach the same method of the
                                    // enclosing instance.
                                    updateSummary(key, timeString);

                                }
                            } else {
                                KioskUtil.putAppSettingString(activity, key, timeString);
                            }

                        }


                        String isEnable = dataSnapshot.child("isenable").getValue(String.class);
                        String enableKey = dataSnapshot.child("isenable").getKey();


                        // Only the exact text "false", in any case, cancels; the cancel uses keys
                        // from this snapshot, so a key already deleted from the node is not in the
                        // list.
                        if (enableKey != null && isEnable != null) {
                            if (isEnable.equalsIgnoreCase("false")) {
                                ScheduleManager.this.cancelAlarms(snapShotsKey);
                            }

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


    }

    public void addSleepListener() {
        // Same steps as the reboot listener, on the "schedule_sleep" node.
        sleepListener = ScheduleManager.settingRef.child("schedule")
                .child("schedule_sleep")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        ArrayList<String> snapShotsKey = new ArrayList<String>();

                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            String timeString = dsp.getValue(String.class);
                            String key = dsp.getKey();


                            String savedSchedule = KioskUtil.getAppSettingString(activity, key, "0");


                            if (key != null && !key.equalsIgnoreCase("isenable")) {

                                long timeValue = parseTimeToMillis(timeString);
                                snapShotsKey.add(key);

                                // Comparison is case-insensitive against the stored time, with "0"
                                // meaning never stored or cancelled.
                                if (!(savedSchedule.equalsIgnoreCase(timeString))) {
                                    KioskUtil.putAppSettingString(activity, key, timeString);
                                    KioskUtil.putDefaultSettingString(activity, key, timeString);

                                    Intent intent = new Intent(activity, MyAlarmReceiver.class);
                                    intent.putExtra("schedule", key);
                                    intent.putExtra("timeString", timeString);
                                    int requestCode = (int) System.currentTimeMillis();
                                    // A key such as "sleep_2" gives the prefix "sleep".
                                    String prefix = key.substring(0, key.indexOf('_'));
                                    AlarmScheduler.scheduleAlarm(activity, intent, requestCode, timeValue, prefix);
                                    ScheduleManager.this.updateSummary(key, timeString);

                                }
                            } else {
                                KioskUtil.putAppSettingString(activity, key, timeString);
                            }

                        }


                        String isEnable = dataSnapshot.child("isenable").getValue(String.class);
                        String enableKey = dataSnapshot.child("isenable").getKey();


                        if (enableKey != null && isEnable != null) {
                            // Cancels every time key in this snapshot and resets each stored copy
                            // to "0", so re-enabling reschedules them all.
                            if (isEnable.equalsIgnoreCase("false")) {
                                ScheduleManager.this.cancelAlarms(snapShotsKey);
                            }

                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


    }

    public void addWakeUpListener() {
        // Same steps as the reboot listener, on the "schedule_wake_up" node.
        wakeUpListener = ScheduleManager.settingRef.child("schedule")
                .child("schedule_wake_up")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<String> snapShotsKey = new ArrayList<String>();

                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            String timeString = dsp.getValue(String.class);
                            String key = dsp.getKey();


                            String savedSchedule = KioskUtil.getAppSettingString(activity, key, "0");


                            if (key != null && !key.equalsIgnoreCase("isenable")) {

                                long timeValue = parseTimeToMillis(timeString);
                                snapShotsKey.add(key);
                                // An unchanged time is skipped, so an "isenable" change alone does
                                // not reschedule existing alarms.
                                if (!(savedSchedule.equalsIgnoreCase(timeString))) {
                                    KioskUtil.putAppSettingString(activity, key, timeString);
                                    KioskUtil.putDefaultSettingString(activity, key, timeString);

                                    Intent intent = new Intent(activity, MyAlarmReceiver.class);
                                    intent.putExtra("schedule", key);
                                    intent.putExtra("timeString", timeString);
                                    int requestCode = (int) System.currentTimeMillis();
                                    // A key such as "wake_1" gives the prefix "wake".
                                    String prefix = key.substring(0, key.indexOf('_'));
                                    AlarmScheduler.scheduleAlarm(activity, intent, requestCode, timeValue, prefix);
                                    ScheduleManager.this.updateSummary(key, timeString);

                                }
                            } else {
                                KioskUtil.putAppSettingString(activity, key, timeString);
                            }

                        }


                        String isEnable = dataSnapshot.child("isenable").getValue(String.class);
                        String enableKey = dataSnapshot.child("isenable").getKey();


                        if (enableKey != null && isEnable != null) {
                            // As in the other time listeners, "true" or a missing flag cancels
                            // nothing.
                            if (isEnable.equalsIgnoreCase("false")) {
                                ScheduleManager.this.cancelAlarms(snapShotsKey);
                            }

                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                });
    }


    // Initialize DB refs
    public void init(Activity mactivity) {
        // The activity is stored even when the references below are not built, so updateSummary,
        // setPreferenceChecked and the local-settings calls still have a context.
        activity = mactivity;
        String activationCode = KioskUtil.getAppSettingString(activity, "activation_code", "");
        // With an empty or blank activation code, or no saved device key, the references keep
        // their earlier values, which are null on a first run, and the setters then do nothing.
        if (activationCode != null && !activationCode.trim().isEmpty()) {
            String deviceKey = KioskUtil.getSavedDeviceKey(activity);
            if (deviceKey != null && !deviceKey.trim().isEmpty()) {
                // Force Firebase online
                database.goOnline();
                // All three references share the path activationCode/deviceKey and differ only in
                // their last child: Setting, Browser_Setting and App_setting.
                ScheduleManager.settingRef = database.getReference(activationCode).child(deviceKey).child("Setting");
                ScheduleManager.browserSettingRef = database.getReference(activationCode).child(deviceKey).child("Browser_Setting");
                ScheduleManager.appSettingRef = database.getReference(activationCode).child(deviceKey).child("App_setting");


                // keepSynced keeps a local copy of each subtree current even while no listener is
                // attached, so listeners added later get data without a fresh fetch.
                ScheduleManager.settingRef.keepSynced(true);
                ScheduleManager.browserSettingRef.keepSynced(true);
                ScheduleManager.appSettingRef.keepSynced(true);
            }
        }

    }


    /**
     * Only acts while the current activity is ScheduledSetting. It then expects the fragment
     * tagged "ScheduledSettingFragment" to be attached; a row hidden from the screen is skipped.
     */
    public void updateSummary(String key, String timeString) {
        // The fragment lookup has no null check, so the tagged fragment must already be attached
        // whenever this activity is the current one.
        if (activity instanceof ScheduledSetting) {
            ScheduledSetting.ScheduleSettingsFragment settingsFragment = (ScheduledSetting.ScheduleSettingsFragment) ((Activity) activity)
                    .getFragmentManager().findFragmentByTag("ScheduledSettingFragment");

            // The database child key is used directly as the preference key, so only entries whose
            // key matches a preference on the screen get their summary updated.
            Preference prf = settingsFragment.findPreference(key);
            if (prf != null) {
                prf.setSummary(timeString);
            }

        }
    }

    /**
     * Used by the flag listeners to mirror remote values onto the checkboxes; like updateSummary
     * it does nothing unless the stored activity is ScheduledSetting.
     */
    public void setPreferenceChecked(String key, String enabled) {
        if (activity instanceof ScheduledSetting) {
            // The value goes through parseBoolean, so anything but "true" in any case unchecks the
            // box.
            boolean isChecked = Boolean.parseBoolean(enabled);
            ScheduledSetting.ScheduleSettingsFragment settingsFragment = (ScheduledSetting.ScheduleSettingsFragment) ((Activity) activity)
                    .getFragmentManager().findFragmentByTag("ScheduledSettingFragment");

            // The preference found under this key must be a CheckBoxPreference, or the cast
            // throws; a key with no matching preference gives null and is skipped.
            CheckBoxPreference checkBoxPref = (CheckBoxPreference) settingsFragment.findPreference(key);

            if (checkBoxPref != null) {
                checkBoxPref.setChecked(isChecked);

            }
        }
    }
}
