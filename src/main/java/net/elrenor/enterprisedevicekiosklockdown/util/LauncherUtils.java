/*
 * Looks up the package of the activity that answers the home intent and asks the system to kill
 * that package's background processes, logging which package it was. If no home activity resolves,
 * it returns without doing anything.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class LauncherUtils {
    private static final String logTag = "LauncherUtils";

    public static void restartLauncher(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            return;
        }
        String launcherPackage = resolveInfo.activityInfo.packageName;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only processes the system regards as background are killed, and the caller needs the
        // KILL_BACKGROUND_PROCESSES permission.
        activityManager.killBackgroundProcesses(launcherPackage);
        Log.i(logTag, "restarted launcher " + launcherPackage);
    }
}
