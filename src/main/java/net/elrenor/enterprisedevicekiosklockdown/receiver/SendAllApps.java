/*
 * Builds a list of the device's apps and uploads it to Firebase Realtime Database under the
 * activation code and the saved device key. onReceive accepts only the SEND_DEVICE_DETAILS action
 * with a non-blank activation code, stores the context and package manager in fields, and starts
 * AppListUploadTask. In the background, the task queries launcher activities and marks each as
 * allowed when it matches a non-system row of the local app table. It then appends system packages
 * not already listed, with icons encoded as Base64 PNG. onPostExecute pushes one child per app and
 * calls HomeActivity.cachedActivationCode.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ApplicationDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.PkgComponent;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class SendAllApps extends BroadcastReceiver {

    protected KioskDatabase dbHelper;
    private PackageManager packageManager = null;
    /**
     * Set in onReceive and read by the background task, so the task must only run after onReceive
     * has stored it.
     */
    Context context;
    String activationCode;
    private ArrayList<ApplicationDetails> appDetails;

    /**
     * Working state shared between the background task and its helpers. The three lists are
     * recreated on every buildLaunchableApps call.
     */
    private List<ResolveInfo> resolveInfos = null;
    private List<String> launchablePackageNames = null;
    private List<String> launchableComponentNames = null;
    private List<PkgComponent> allowedComponents = null;

    /**
     * Precondition: context must already be set. Opens the local database if needed and leaves
     * dbHelper open for collectInstalledApps, which reads from it again.
     */
    private ArrayList<ApplicationDetails> buildLaunchableApps(List<ResolveInfo> resolveInfos) {
        launchablePackageNames = new ArrayList<>();
        launchableComponentNames = new ArrayList<>();
        allowedComponents = new ArrayList<>();
        ArrayList<ApplicationDetails> appList = new ArrayList<>();

        dbHelper = new KioskDatabase(context);
        if (!dbHelper.isDatabaseOpen()) {
            dbHelper.openDatabase();
        }
        Cursor cursor = dbHelper.getApps();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String local_packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            String comp_name = cursor.getString(cursor.getColumnIndex("component_name"));
            int isSystem = cursor.getInt(cursor.getColumnIndex("is_system_app"));
            // Only rows flagged as non-system become allowed components. For example, a row
            // (com.example.a, com.example.a.Main, 0) marks that launcher entry allowed, while the
            // same row with 1 is ignored here.
            if (isSystem == 0) {
                launchablePackageNames.add(local_packageName);
                launchableComponentNames.add(comp_name);
                PkgComponent local_pkg_comp = new PkgComponent(local_packageName, comp_name);
                allowedComponents.add(local_pkg_comp);
            }

            cursor.moveToNext();
        }
        cursor.close();

        for (ResolveInfo resolveInfo : resolveInfos) {

            try {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String packageName = activityInfo.packageName;
                String name = activityInfo.name;
                packageManager = context.getPackageManager();
                String AppLabel = activityInfo.loadLabel(packageManager).toString();
                // This app's own permission-info activity is left out of the list entirely.
                if (packageName.equalsIgnoreCase("net.elrenor.enterprisedevicekiosklockdown")
                        && name.equalsIgnoreCase("net.elrenor.enterprisedevicekiosklockdown.RunTimePermissionInfoActivity")) {
                    continue;
                }
                boolean isAllowed = false;
                if (allowedComponents != null && !allowedComponents.isEmpty()) {
                    for (int j = 0; j < allowedComponents.size(); j++) {
                        String pName = allowedComponents.get(j).getPackageName();
                        String compName = allowedComponents.get(j).getComponentName();

                        // Package and class are both compared case-insensitively. An allowed row
                        // for one activity does not allow a second launcher activity of the same
                        // package.
                        if (packageName.equalsIgnoreCase(pName) && name.equalsIgnoreCase(compName)) {
                            // This is an allowed activity
                            isAllowed = true;
                            break;
                        }
                    }
                }

                String base64Str;
                base64Str = getAppIconBase64(packageName, name, packageManager);
                // The final false marks this as a launchable entry, as opposed to the
                // system-package entries built in collectInstalledApps.
                appList.add(new ApplicationDetails(AppLabel, packageName, name, isAllowed, base64Str, false));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return appList;

    }

    /**
     * Relies on dbHelper having been opened by buildLaunchableApps. Returns entries for packages
     * with FLAG_SYSTEM whose package name matches none of the launchable entries passed in.
     */
    private ArrayList<ApplicationDetails> collectInstalledApps(ArrayList<ApplicationDetails> appDetails) {

        ArrayList<ApplicationDetails> mInstalledApps = new ArrayList<>();
        ArrayList<String> system_pkg_names = new ArrayList<>();
        Cursor cursor = dbHelper.getApps();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String local_packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            int isSystem = cursor.getInt(cursor.getColumnIndex("is_system_app"));
            // Packages in rows flagged 1 are the ones that get isSystemApp true below.
            if (isSystem == 1) {
                system_pkg_names.add(local_packageName);
            }
            cursor.moveToNext();
        }
        cursor.close();
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            try {
                PackageInfo packageInfo = packageInfoList.get(i);
                if (isSystemPackage(packageInfo)) {
                    String appLabel = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    String packageName = packageInfo.packageName;
                    boolean isSystemApp = false;
                    boolean appPackageSame = false;
                    if (!system_pkg_names.isEmpty()) {
                        for (int j = 0; j < system_pkg_names.size(); j++) {
                            String sysPkgName = system_pkg_names.get(j);
                            if (packageName.equalsIgnoreCase(sysPkgName)) {
                                isSystemApp = true;
                                break;
                            }
                        }
                    }
                    // A system package that already has a launcher activity in appDetails is
                    // skipped. For example, a system settings app with a launcher icon appears
                    // once, as a launchable entry, not twice.
                    if (!appDetails.isEmpty()) {
                        for (int k = 0; k < appDetails.size(); k++) {
                            String allowedPackage = appDetails.get(k).getAppPackageName();

                            if (packageName.equalsIgnoreCase(allowedPackage)) {
                                appPackageSame = true;
                                break;
                            }
                        }
                    }
                    // Only system packages that are not already listed as launchable
                    if (!appPackageSame) {
                        String base64Str;
                        // With a null component name, the icon comes from the application info.
                        // The component name is stored as the literal string "null", and the final
                        // flag is true.
                        base64Str = getAppIconBase64(packageName, null, packageManager);
                        mInstalledApps.add(new ApplicationDetails(appLabel, packageName, "null", isSystemApp, base64Str, true));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return mInstalledApps;

    }

    /**
     * True when the application info carries FLAG_SYSTEM.
     */
    private boolean isSystemPackage(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Returns the icon as a Base64 PNG with no line breaks, or an empty string when no icon is
     * found or any step throws. With a component name, the activity's own icon is preferred, and
     * the application icon is the fallback when the activity does not resolve.
     */
    public static String getAppIconBase64(String packageName, String name, PackageManager packageManager) {

        String iStr = "";
        try {
            Drawable walletDrawable;
            if (name != null && !name.trim().isEmpty()) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, name));
                ResolveInfo ri = packageManager.resolveActivity(intent, 0);
                if (ri != null) {
                    walletDrawable = ri.activityInfo.loadIcon(packageManager);
                } else {
                    ApplicationInfo app = packageManager.getApplicationInfo(packageName, 0);
                    walletDrawable = app.loadIcon(packageManager);
                }
            } else {
                ApplicationInfo app = packageManager.getApplicationInfo(packageName, 0);
                walletDrawable = app.loadIcon(packageManager);

            }
            if (walletDrawable != null) {
                Bitmap bitmap = KioskUtil.drawableToBitmap(walletDrawable);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
                byte[] b = baos.toByteArray();
                iStr = Base64.encodeToString(b, Base64.NO_WRAP);
            }

        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iStr;
    }

    /**
     * Builds the list on a background thread and writes to Firebase back on the main thread. It
     * reads the outer receiver's fields, so it depends on the state that the onReceive call which
     * started it has set.
     */
    @SuppressLint("StaticFieldLeak")
    private class AppListUploadTask extends AsyncTask<Void, Void, ArrayList<ApplicationDetails>> {

        @Override
        protected void onPostExecute(ArrayList<ApplicationDetails> result) {
            super.onPostExecute(result);
            String cloudId = KioskUtil.getSavedDeviceKey(context);
            // Without a saved device key nothing is uploaded, and
            // HomeActivity.cachedActivationCode is not called.
            if (cloudId != null && !cloudId.trim().isEmpty()) {
                database = FirebaseDatabase.getInstance();
                database.goOnline();
                appsReference = database.getReference(activationCode).child(cloudId).child("application_details");
                for (int i = 0; i < result.size(); i++) {
                    // push() generates a new unique key on each call. Every run therefore adds new
                    // children under application_details rather than replacing earlier ones.
                    String appCode = appsReference.push().getKey();
                    String comp_name = result.get(i).getAppComponentName();
                    String AppLabel = result.get(i).getAppPackageName();
                    // Each entry is copied field by field into a fresh ApplicationDetails before
                    // being written.
                    ApplicationDetails appDetails = new ApplicationDetails();
                    appDetails.setAppPackageName(AppLabel);
                    appDetails.setAppLabel(result.get(i).getAppLabel());
                    appDetails.setAppComponentName(comp_name);
                    appDetails.setAllowedApp(result.get(i).isAllowedApp());
                    appDetails.setSystemApp(result.get(i).isSystemApp());
                    appDetails.setIconbase64(result.get(i).getIconbase64());

                    appsReference.child(appCode).setValue(appDetails);
                }
                HomeActivity.cachedActivationCode(context);
            }

        }

        @Override
        protected ArrayList<ApplicationDetails> doInBackground(Void... voids) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);


            // Only activities declaring both MAIN and LAUNCHER are returned; they are then sorted
            // by display label.
            resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);

            Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));

            appDetails = new ArrayList<>();
            appDetails = buildLaunchableApps(resolveInfos);
            ArrayList<ApplicationDetails> installedApps = collectInstalledApps(appDetails);
            // System-only entries are sorted by label ignoring case and appended after the
            // launchable ones. The result is the sorted launcher list followed by the sorted
            // system list.
            Collections.sort(installedApps, new Comparator<ApplicationDetails>() {
                @Override
                public int compare(ApplicationDetails appDetailsItem10, ApplicationDetails appDetailsItem2) {
                    return appDetailsItem10.getAppLabel().compareToIgnoreCase(appDetailsItem2.getAppLabel());
                }
            });
            appDetails.addAll(installedApps);
            return appDetails;
        }

        @Override
        protected void onProgressUpdate(Void... progressUpdate) {
            super.onProgressUpdate(progressUpdate);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    FirebaseDatabase database;
    DatabaseReference appsReference;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        String action = intent.getAction();
        if (action != null && action.equalsIgnoreCase("net.elrenor.enterprisedevicekiosklockdown.SEND_DEVICE_DETAILS")) {
            packageManager = this.context.getPackageManager();
            activationCode = KioskUtil.getAppSettingString(this.context, "activation_code", "");
            // An unactivated device uploads nothing.
            if (activationCode != null && !activationCode.trim().isEmpty()) {
                new AppListUploadTask().execute();
            }
        }
    }

}
