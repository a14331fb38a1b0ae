/*
 * Checks the schedule settings screen against the device's schedule node in the Firebase Realtime
 * Database, against AlarmManager and against the keyguard. Tests write at the node to act as the
 * remote console, tap preferences to act as the user, then read back the node, the app settings,
 * the scheduled alarms and whether the keyguard is locked. ScheduleManager keeps its state in
 * static fields, so setUp clears them before each test, and openScreen wires it to the screen only
 * for activated runs.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.elrenor.enterprisedevicekiosklockdown.firebase.ScheduleManager;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * The device's schedule node is {@code <activation code>/<device key>/Setting/schedule};
 * a test that needs it stores an activation code and a device key (as an activated device holds
 * them) and makes the three ScheduleManager calls a successful activation makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Every helper path is appended to this prefix, which ends in a slash so children such as
     * schedule_wake_up/isenable can follow directly. It matches the code and key that
     * openScreen(true) stores.
     */
    private static final String NODE = "ACT-LOOK-1/device-key-1/Setting/schedule/";

    private Application app;
    private ScheduledSetting screen;
    private PreferenceFragment fragment;

    /**
     * ScheduleManager's singleton, activity and database references are static. Without this
     * reset, one test's screen and listeners would carry into the next.
     */
    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        ScheduleManager.instance = null;
        ScheduleManager.activity = null;
        ScheduleManager.settingRef = null;
        ScheduleManager.browserSettingRef = null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a value as the remote console would, then idles so the app's listeners have run
     * before the next assertion.
     */
    private void console(String path, String value) {
        FirebaseDatabase.getInstance().getReference(NODE + path).setValue(value);
        idle();
    }

    /**
     * Reads one child once as a String. The result is null when nothing is stored there, which the
     * no-activation test relies on.
     */
    private String database(String path) {
        final String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference(NODE + path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * With activated true, the code and key are stored before the activity is built, and the
     * ScheduleManager calls run only once the screen and its fragment exist. With false, the
     * screen opens with no ScheduleManager setup at all.
     */
    private void openScreen(boolean activated) {
        if (activated) {
            KioskUtil.putAppSettingString(app, "activation_code", "ACT-LOOK-1");
            KioskUtil.putAppSettingString(app, "device_token", "device-key-1");
        }
        screen = Robolectric.buildActivity(ScheduledSetting.class).setup().get();
        idle();
        // The fragment is looked up by tag after idling, because the transaction that adds it runs
        // on the main looper.
        fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentByTag("ScheduledSettingFragment");
        assertNotNull(fragment);
        if (activated) {
            ScheduleManager.getInstance().init(screen);
            ScheduleManager.getInstance().disableAllSchedules();
            ScheduleManager.getInstance().addListeners();
            idle();
        }
    }

    private Preference pref(int keyRes) {
        return fragment.findPreference(app.getString(keyRes));
    }

    /**
     * Clicks the preference through the preference screen, as a user tap would, then idles so any
     * resulting database write and listener callback finish.
     */
    private void tap(int keyRes) {
        pref(keyRes).performClick(fragment.getPreferenceScreen());
        idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Each alarm's PendingIntent carries, in the schedule extra, the key of the slot it was set
     * for, e.g. monday_key.
     */
    private String scheduleOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("schedule");
    }

    private boolean locked() {
        return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    @Test
    public void enablingWeekdayWakeUpSchedulesItsAlarmAndDisablingCancelsIt() {
        // The Monday time is stored before the screen opens, yet no alarm exists until the wake-up
        // checkbox is enabled.
        console("schedule_wake_up/monday_key", "07:30");
        openScreen(true);
        assertTrue(alarms().isEmpty());

        // Enabling writes isenable true and schedules one RTC_WAKEUP alarm at the Monday time. The
        // second tap turns the local setting off and removes the alarm, and the third tap shows it
        // can be scheduled again.
        tap(R.string.scheduled_wakeup_key);
        assertEquals("true", database("schedule_wake_up/isenable"));
        assertEquals(1, alarms().size());
        assertEquals("monday_key", scheduleOf(alarms().get(0)));
        assertEquals(ScheduleManager.parseTimeToMillis("07:30"), alarms().get(0).triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().get(0).type);

        tap(R.string.scheduled_wakeup_key);
        assertFalse(KioskUtil.getAppSettingBoolean(app, "schedule_wake_up", true));
        assertTrue(alarms().isEmpty());

        tap(R.string.scheduled_wakeup_key);
        assertEquals(1, alarms().size());
    }

    @Test
    public void scheduleSetInTheDatabaseUpdatesTheScreenAndTheAlarm() {
        openScreen(true);
        // Both the time and the enabled flag arrive from the node. The summary, the checkbox and
        // exactly one alarm must follow, and moving the time to 23:00 replaces that alarm instead
        // of adding one.
        console("schedule_sleep/sleep_friday_key", "22:15");
        console("schedule_sleep/isenable", "true");

        assertEquals("22:15", pref(R.string.sleep_friday_key).getSummary().toString());
        assertTrue(((CheckBoxPreference) pref(R.string.schedule_sleep_key)).isChecked());
        assertEquals(1, alarms().size());
        assertEquals("sleep_friday_key", scheduleOf(alarms().get(0)));
        assertEquals(ScheduleManager.parseTimeToMillis("22:15"), alarms().get(0).triggerAtTime);

        console("schedule_sleep/sleep_friday_key", "23:00");
        assertEquals(1, alarms().size());
        assertEquals(ScheduleManager.parseTimeToMillis("23:00"), alarms().get(0).triggerAtTime);
        assertEquals("23:00", pref(R.string.sleep_friday_key).getSummary().toString());
    }

    @Test
    public void restartAlarmBringsHomeUp() {
        openScreen(true);
        // Started activities are cleared before the restart alarm fires, so the next started
        // intent must be the one it produces. That intent is HomeActivity with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        console("schedule_app_restart/restart_time_key_schedule_app", "03:00");
        console("schedule_app_restart/isenable", "true");
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.peekNextScheduledAlarm();
        assertNotNull(alarm);
        shadowOf(app).clearNextStartedActivities();

        alarmManager.fireAlarm(alarm);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void powerDisconnectedWithSleepOnDisconnectLocksTheScreen() {
        openScreen(true);
        // The tap writes the string true to schedule_power_disconnect. The keyguard is checked as
        // unlocked first, so the later locked state comes from the power disconnected broadcast.
        tap(R.string.sleep_on_power_disconnect_key);
        assertTrue(((CheckBoxPreference) pref(R.string.sleep_on_power_disconnect_key)).isChecked());
        assertEquals("true", database("schedule_power_disconnect"));
        assertFalse(locked());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertTrue(locked());
    }

    @Test
    public void powerAndAlwaysWakeCheckboxesReachTheDatabaseBothWays() {
        openScreen(true);
        tap(R.string.sleep_on_power_connect_key);
        assertEquals("true", database("schedule_power_connect"));
        assertTrue(KioskUtil.getAppSettingBoolean(app, "schedule_power_connect", false));

        // Two taps leave the disconnect option off, and that must reach both the node and the
        // local setting. Since it ends off, the disconnect broadcast at the end must not lock.
        tap(R.string.sleep_on_power_disconnect_key);
        tap(R.string.sleep_on_power_disconnect_key);
        assertFalse(((CheckBoxPreference) pref(R.string.sleep_on_power_disconnect_key)).isChecked());
        assertEquals("false", database("schedule_power_disconnect"));
        assertFalse(KioskUtil.getAppSettingBoolean(app, "schedule_power_disconnect", true));

        tap(R.string.schedule_always_wake_device_key);
        assertEquals("true", database("schedule_always_wake_up"));
        tap(R.string.schedule_always_wake_device_key);
        assertFalse(((CheckBoxPreference) pref(R.string.schedule_always_wake_device_key)).isChecked());
        assertEquals("false", database("schedule_always_wake_up"));
        assertFalse(KioskUtil.getAppSettingBoolean(app, "schedule_always_wakeup", true));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertFalse(locked());
    }

    @Test
    public void withoutActivationCodeTheScreenKeepsItsLocalSettings() {
        // Without an activation code, taps change only local settings and nothing is written at
        // the node. A newly built screen still shows both ticks.
        openScreen(false);
        tap(R.string.scheduled_wakeup_key);
        tap(R.string.schedule_always_wake_device_key);

        assertTrue(KioskUtil.getAppSettingBoolean(app, "schedule_wake_up", false));
        assertTrue(KioskUtil.getAppSettingBoolean(app, "schedule_always_wakeup", false));
        assertTrue(((CheckBoxPreference) pref(R.string.scheduled_wakeup_key)).isChecked());
        assertNull(database("schedule_wake_up/isenable"));

        screen.finish();
        openScreen(false);
        assertTrue(((CheckBoxPreference) pref(R.string.scheduled_wakeup_key)).isChecked());
        assertTrue(((CheckBoxPreference) pref(R.string.schedule_always_wake_device_key)).isChecked());
    }

    @Test
    public void screenComesBackAfterTheProcessWasKilled() {
        // State is saved from a first screen, the static appContext is cleared, and a second
        // screen is restored from the Bundle, imitating a process restart. The fragment must still
        // be found by its tag.
        ActivityController<ScheduledSetting> first = Robolectric.buildActivity(ScheduledSetting.class).setup();
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        ScheduledSetting.appContext = null;
        screen = Robolectric.buildActivity(ScheduledSetting.class).setup(state).get();
        idle();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("ScheduledSettingFragment"));
    }

    @Test
    public void powerConnectStillLocksAfterPowerDisconnectIsSwitchedOff() {
        openScreen(true);
        // Turning the disconnect option on and off again must not clear the connect option, so
        // power connected still locks the screen.
        tap(R.string.sleep_on_power_connect_key);
        tap(R.string.sleep_on_power_disconnect_key);
        tap(R.string.sleep_on_power_disconnect_key);

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertTrue(locked());
    }
}
