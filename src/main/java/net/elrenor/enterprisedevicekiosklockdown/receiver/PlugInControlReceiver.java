/*
 * Locks the screen immediately whenever this receiver gets any broadcast, without checking the
 * action. DevicePolicyManager.lockNow requires this app to be an active device admin, otherwise it
 * throws a SecurityException.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlugInControlReceiver extends BroadcastReceiver {
    DevicePolicyManager devicePolicyManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        devicePolicyManager.lockNow();
    }
}
