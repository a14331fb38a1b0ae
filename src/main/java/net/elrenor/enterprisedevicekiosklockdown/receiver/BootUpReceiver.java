/*
 * Restores kiosk state at device start-up: it opens the local kiosk database, enables the kiosk
 * policy, caches the activation code, starts the expiry service when needed, launches every app
 * flagged to start at boot, and last brings up the boot progress screen. All of these steps run in
 * that order inside one onReceive call.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import net.elrenor.enterprisedevicekiosklockdown.BootUpProgressBarActivity;
import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.service.ExpService;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class BootUpReceiver extends BroadcastReceiver {
    Context context;
    KioskDatabase dbHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        dbHelper = new KioskDatabase(context);
        dbHelper.openDatabase();

        KioskPolicy.getInstance(this.context).setEnabled(true);
        HomeActivity.cachedActivationCode(this.context);

        /*--- This is used to start the App expiry service ---*/
        try {
            String activationExpireDate = KioskUtil.getAppSettingString(context,
                    "activation_expire_date", "");
            // ExpService starts only when an expiry date is stored and single app mode is on; a
            // missing setting or an exception lets start-up continue without it.
            if (activationExpireDate != null && !activationExpireDate.trim().isEmpty()) {
                boolean isSingleModeActive = KioskUtil.getAppSettingBoolean(this.context, "single_app_mode", false);
                if (isSingleModeActive) {
                    Intent intents = new Intent(this.context, ExpService.class);
                    this.context.startService(intents);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Cursor cursor = dbHelper.getAppsLaunchingAtStartup();
        if (cursor != null) {
            // Walks the cursor from the last row back to the first, reading the package before
            // stepping back, so rows A, B, C are launched C, B, A. An empty cursor is already
            // before the first row, so nothing launches.
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                cursor.moveToPrevious();

                Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(packageName);

                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(launchIntent);
                } else {
                    // An unknown package only shows a toast; the remaining rows are still
                    // launched.
                    Toast.makeText(this.context, "Package not found", Toast.LENGTH_SHORT).show();
                }
            }
            cursor.close();
        }

        // Started after all boot apps, so the progress screen is the last activity opened.
        Intent bootIntent = new Intent(this.context, BootUpProgressBarActivity.class);
        bootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(bootIntent);
    }
}
