/*
 * Schedules one-shot wake-up broadcasts keyed by the intent's "schedule" extra and records each
 * key's request code in the private "alarm_scheduler" preferences. scheduleAlarm first cancels any
 * alarm already stored under that key, so a key has at most one pending alarm. cancelAlarm
 * rebuilds the PendingIntent from the stored code.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class AlarmScheduler {

    private static final String PREFS_NAME = "alarm_scheduler";

    public static void scheduleAlarm(Context context, Intent intent, int requestCode, long triggerAtMillis, String tagPrefix) {
        String key = intent.getStringExtra("schedule");
        cancelAlarm(context, intent, key);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts triggerAtMillis as wall-clock time and wakes the device when it fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        prefs(context).edit().putInt(key, requestCode).apply();
        Log.i(tagPrefix + "_alarm", "Scheduled " + key + " at " + triggerAtMillis);
    }

    public static void cancelAlarm(Context context, Intent intent, String key) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(key)) {
            return;
        }
        // The PendingIntent is found again by its request code and an intent matching the
        // scheduled one; extras take no part in that match, so the caller must pass the same
        // action and target.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, prefs.getInt(key, 0), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        // Removing the key makes a later cancel for it return at once, at the contains check.
        prefs.edit().remove(key).apply();
        Log.i("AlarmScheduler", "Cancelled " + key);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
