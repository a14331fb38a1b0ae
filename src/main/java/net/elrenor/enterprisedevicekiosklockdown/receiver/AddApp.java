/*
 * Records a newly installed app in Firebase when it receives the ADD_APP broadcast, which
 * OpenAppReceiver sends with the package name and whether the app is allowed. It reads the saved
 * activation code and device key, finds the package's launcher activities through PackageManager,
 * and pushes one ApplicationDetails entry per activity under
 * activation_code/deviceKey/application_details, with label, component name, allowed flag and a
 * Base64 icon. Nothing is written unless both the code and the key are non-blank.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.pojo.ApplicationDetails;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class AddApp extends BroadcastReceiver {
    DatabaseReference databaseReference;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The action is compared ignoring case; an intent with no action throws here and is
            // caught below, so nothing is recorded.
            if (intent.getAction().equalsIgnoreCase("net.elrenor.enterprisedevicekiosklockdown.ADD_APP")) {

                /*--- Get activation code from app setting for database reference ---*/
                String activation_code = KioskUtil.getAppSettingString(context,
                        "activation_code", "");

                if (activation_code != null && !activation_code.trim().isEmpty()) {
                    /*--- Get values from intent ---*/
                    String packageName = intent.getStringExtra("PACKAGE");
                    // Defaults to false when the sender leaves out the extra, so the entry is then
                    // stored as not allowed.
                    boolean isAllowedApp = intent.getBooleanExtra("IS_ALLOWED_APP", false);
                    String generatedKey = KioskUtil.getSavedDeviceKey(context);

                    /*--- Check firebase key ---*/
                    if (generatedKey != null && !generatedKey.trim().isEmpty()) {

                        /*--- Declare required objects ---*/
                        PackageManager packageManager = context.getPackageManager();
                        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Only activities answering MAIN with the LAUNCHER category are listed, so
                        // a package with no launcher icon produces no entry at all.
                        final List pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);

                        /*--- Get details of all applications one by one ---*/
                        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                        // Reconnects the Firebase client in case it was taken offline elsewhere,
                        // so the writes below can reach the server.
                        mFirebaseDatabase.goOnline();
                        databaseReference = mFirebaseDatabase.getReference(activation_code).child(generatedKey).child("application_details");

                        /*--- add app details to firebase as an application ---*/
                        for (Object object : pkgAppsList) {
                            ResolveInfo resolveInfo = (ResolveInfo) object;
                            String pkgName = resolveInfo.activityInfo.packageName;

                            // If the PACKAGE extra is missing, equalsIgnoreCase(null) is false for
                            // every row and nothing is pushed; a package with two launcher
                            // activities yields two entries.
                            if (pkgName.equalsIgnoreCase(packageName)) {
                                // push() creates a new unique child key each call, so repeated
                                // broadcasts for the same package add further entries rather than
                                // replacing one.
                                String key = databaseReference.push().getKey();
                                String componentName = resolveInfo.activityInfo.name;
                                String appLabel = resolveInfo.activityInfo.loadLabel(packageManager).toString();
                                String iconBase64 = SendAllApps.getAppIconBase64(pkgName, componentName, packageManager);

                                ApplicationDetails appDetails = new ApplicationDetails();
                                appDetails.setAppPackageName(packageName);
                                appDetails.setAppLabel(appLabel);
                                appDetails.setAppComponentName(componentName);
                                appDetails.setAllowedApp(isAllowedApp);
                                appDetails.setIconbase64(iconBase64);

                                databaseReference.child(key).setValue(appDetails);
                            }
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            // Failures are only printed; the broadcast ends without retrying the write.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
