/*
 * Acts on scheduled alarms by reading the schedule extra and matching it, ignoring case, against
 * string resources: a sleep key for any weekday locks the screen, the restart key reopens
 * HomeActivity in a fresh task, a plain weekday key wakes the screen, and any other value reboots
 * the device. A broadcast without a schedule extra does nothing.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;

public class MyAlarmReceiver extends BroadcastReceiver {

    String schedule;
    DevicePolicyManager devicePolicyManager;

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onReceive(final Context context, Intent intent) {
        // getExtras() must not be null here; an alarm intent sent with no extras throws before any
        // check.
        schedule = intent.getExtras().getString("schedule");
        intent.getExtras().getLong("wakeup");

        if (schedule != null) {
            // The seven sleep keys are checked first, so a value equal to both a sleep key and a
            // later key is handled as sleep.
            if (schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_sunday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_monday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_tuesday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_wednesday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_thursday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_friday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_saturday_key))) {
                devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                ActivityManager activityManager = (ActivityManager) context.getSystemService(
                        Context.ACTIVITY_SERVICE);
                // lockNow works only while this app is an active device admin holding the
                // force-lock policy, and throws a SecurityException otherwise.
                devicePolicyManager.lockNow();
            } else if (schedule.equalsIgnoreCase(context.getResources().getString(R.string.schedule_app_restart_time_key))) {
                Intent mStartActivity = new Intent(context, HomeActivity.class);
                // CLEAR_TASK together with NEW_TASK drops the activities already in HomeActivity's
                // task and starts it as the new root, which restarts the kiosk home screen.
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mStartActivity);
            } else if (schedule.equalsIgnoreCase(context.getResources().getString(R.string.sunday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.monday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.tuesday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.wednesday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.thursday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.friday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.saturday_key))) {
                // Wake the screen
                PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken and
                    // ON_AFTER_RELEASE keeps it lit for a while after the immediate release, so
                    // the lock is held only long enough to wake the device.
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "gobrowser:TAG");
                    wakeLock.acquire();
                    wakeLock.release();
                }
            } else {
                // Every value not matched above ends here and reboots. The call runs off the main
                // thread in an AsyncTask; PowerManager.reboot needs the REBOOT permission, and the
                // null argument passes no reboot reason.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... args) {
                        /*--- Reboot device ---*/
                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        if (powerManager != null) {
                            powerManager.reboot(null);
                        }
                        return null;
                    }
                }.execute();
            }
        }
    }
}
