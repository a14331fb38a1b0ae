/*
 * Reacts to package install and removal broadcasts. For an install of the package HomeActivity is
 * currently installing, it looks up the enterprise app row, reports the install status, marks the
 * row installed, adds the app to the local launcher list, uploads its details with a Base64 icon
 * to the server when the row's flag is 1, and broadcasts UI refresh or kiosk-exit intents. For any
 * install or removal it forwards the package to AddApp or RemoveApp when the device is subscribed,
 * and on upgraded devices of signature type 2 writes current storage figures to Firebase.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.elrenor.enterprisedevicekiosklockdown.server.AppStatusReporter;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.enterprisestore.ActivityEnterpriseHome;

/**
 * This class receives broadcast intents when an application is installed or removed from the device.
 * It handles tasks such as adding or removing the app from the kiosk's allowed list,
 * uploading app details to the server, storage details to Firebase, and performing actions
 * based on the app's installation state.
 */
public class OpenAppReceiver extends BroadcastReceiver {
    /**
     * Application context set in onReceive and later used by uploadAppDetails for the Volley
     * queue, so it must be assigned before forward is called.
     */
    Context appContext;
    /**
     * Stays empty unless the installed app's icon loads, in which case it holds that icon as PNG
     * in Base64 without line breaks.
     */
    String iconBase64 = "";
    protected KioskDatabase dbHelper;
    String logTag = "OpenAppReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The data string has the form package:<name>; the prefix is stripped below to leave
            // the bare package name.
            String packageName = intent.getDataString();
            appContext = context.getApplicationContext();
            // A broadcast without data is ignored entirely, including the AddApp forward and the
            // storage update.
            if (packageName == null) return;
            packageName = packageName.replace("package:", "");
            String applicationName = "";
            boolean isAllowedApp = false;

            // Only the package whose install HomeActivity started gets the enterprise handling;
            // any other install skips to the AddApp and storage steps with isAllowedApp still
            // false.
            if (packageName.equalsIgnoreCase(HomeActivity.installingPackageName)) {
                dbHelper = new KioskDatabase(context);
                dbHelper.openDatabase();

                try {
                    String apkName = "";
                    String packagePath = "";

                    Cursor cursor = dbHelper.getEnterpriseAppByPackage(packageName);
                    String app_size = "";
                    String web_id = "";
                    int flag = 0;
                    int is_singlemode_active = 0;

                    // An install with no matching enterprise row does nothing here but still
                    // reaches the enterprise-app scan and the final refresh broadcast below.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        apkName = cursor.getString(cursor.getColumnIndex("apk_name"));
                        packagePath = cursor.getString(cursor.getColumnIndex("download_url"));
                        app_size = cursor.getString(cursor.getColumnIndex("app_size"));
                        web_id = cursor.getString(cursor.getColumnIndex("web_id"));
                        cursor.getInt(cursor.getColumnIndex("is_app_installed"));
                        flag = cursor.getInt(cursor.getColumnIndex("flag"));
                        int job_id = cursor.getInt(cursor.getColumnIndex("job_id"));
                        is_singlemode_active = cursor.getInt(cursor.getColumnIndex("is_singlemode_active"));

                        // Reports status "4" with the row's job id before any local change is
                        // made.
                        new AppStatusReporter(context, "4", String.valueOf(job_id)).start();

                        if (dbHelper != null) {
                            if (!dbHelper.isDatabaseOpen()) dbHelper.openDatabase();

                            // This will mark the installed state in the database
                            PackageManager manager = context.getPackageManager();
                            // Both lookups throw NameNotFoundException if the package is already
                            // gone; the catch below then skips marking, listing, upload and the
                            // final refresh broadcast.
                            PackageInfo info = manager.getPackageInfo(packageName, 0);
                            ApplicationInfo app = manager.getApplicationInfo(packageName, 0);

                            Drawable installedAppIcon = app.loadIcon(manager);

                            applicationName = app.loadLabel(manager).toString();
                            int versionCode = info.versionCode;
                            String versionName = info.versionName;

                            dbHelper.markAppInstalled(packageName);

                            Intent intentUpdateView = new Intent();
                            intentUpdateView.setAction(ActivityEnterpriseHome.ACTION_UPDATE_ENTERPRISE_LIST);
                            // Tells the enterprise store list to redraw now that its row is marked
                            // installed.
                            appContext.sendBroadcast(intentUpdateView);

                            // Each launcher activity of the package is inserted, so a package with
                            // two launcher entries adds two rows; the local icon is the default
                            // drawable, while the real icon goes only to the server.
                            if (!dbHelper.hasAppPackage(packageName)) { // Add the app to the local app list if it isn't there yet
                                Intent intent2 = new Intent(Intent.ACTION_MAIN, null);
                                intent2.addCategory(Intent.CATEGORY_LAUNCHER);

                                PackageManager localPackageManager = context.getPackageManager();
                                List localList2 = localPackageManager.queryIntentActivities(intent2, 0);

                                Iterator iterator = localList2.iterator();
                                while (iterator.hasNext()) {
                                    ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
                                    String currentAppPackageName = resolveInfo.activityInfo.packageName;

                                    if (currentAppPackageName.equalsIgnoreCase(packageName)) {
                                        String componentName = resolveInfo.activityInfo.name;
                                        String label = resolveInfo.activityInfo.loadLabel(localPackageManager).toString();

                                        KioskAppDetail appDetail = new KioskAppDetail();
                                        appDetail.setAppLable(label);
                                        appDetail.setPackageName(currentAppPackageName);
                                        appDetail.setAppIcon(R.drawable.default_icon);
                                        appDetail.setVersionName(versionName);
                                        appDetail.setVersionCode(versionCode);
                                        appDetail.setDefaultAppIcon(null);
                                        appDetail.setComponentName(componentName);
                                        appDetail.setSystemApp(0);
                                        appDetail.setHideIconinHomescreen(0);

                                        dbHelper.insertApp(appDetail);
                                    }
                                }
                            }
                            if (flag == 1) {
                                // Plain concatenation, so the stored download URL must end with a
                                // separator: "dir/" and "app.apk" give "dir/app.apk".
                                String path = packagePath + apkName;
                                if (installedAppIcon != null) {
                                    Drawable iconDrawable = installedAppIcon;
                                    Bitmap bitmap = KioskUtil.drawableToBitmap(iconDrawable);
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality argument of 70 has no effect
                                    // on the output.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
                                    byte[] byteArray = stream.toByteArray();
                                    iconBase64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                                }

                                // Every value put here must be non-null, because uploadAppDetails
                                // reads each key with toString; the version code is boxed and
                                // becomes its decimal text, so 12 becomes "12".
                                HashMap appDetails = new HashMap();
                                appDetails.put("packageName", packageName);
                                appDetails.put("appLabel", applicationName);
                                appDetails.put("packageVersion", versionName);
                                appDetails.put("packageVersionCode", versionCode);
                                appDetails.put("apk_path", path);
                                appDetails.put("size", app_size);
                                appDetails.put("id", web_id);
                                appDetails.put("appIcon", iconBase64);

                                AppDetailsForwarder appsDetail = new AppDetailsForwarder();
                                appsDetail.forward(appDetails);
                            }
                            // Reached only after the package lookups succeed, so the
                            // IS_ALLOWED_APP extra sent to AddApp is true only for the enterprise
                            // app just installed.
                            isAllowedApp = true;
                        }

                        // In single-app mode, exit_enterprise_app is sent only when the enterprise
                        // table holds exactly one app. Outside that mode a plain refresh_ui goes
                        // out here, and in both modes another refresh_ui carrying an extra follows
                        // below.
                        if (is_singlemode_active == 1) {
                            if (dbHelper != null) {
                                if (!dbHelper.isDatabaseOpen()) dbHelper.openDatabase();
                                Cursor appCursor = dbHelper.getEnterpriseApps();
                                if (appCursor != null && appCursor.getCount() == 1) {
                                    Intent exitKioskIntent = new Intent();
                                    exitKioskIntent.setAction("exit_enterprise_app");
                                    appContext.sendBroadcast(exitKioskIntent);
                                }
                                if (appCursor != null) appCursor.close();
                            }
                        } else {
                            Intent refreshIntent = new Intent();
                            refreshIntent.setAction("refresh_ui");
                            appContext.sendBroadcast(refreshIntent);
                        }
                    }

                    if (cursor != null) cursor.close();
                    // Scans all enterprise rows for one not yet installed: it stops at the first
                    // is_app_installed of 0 and otherwise ends with the last row's value. Rows
                    // 1,0,1 give 0; rows 1,1 give 1; an empty table leaves 0.
                    cursor = dbHelper.getEnterpriseApps();
                    int hideEnterpriseApp = 0;
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            try {
                                hideEnterpriseApp = cursor.getInt(cursor.getColumnIndex("is_app_installed"));
                                if (hideEnterpriseApp == 0) {
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cursor.moveToNext();
                        }
                    }
                    if (cursor != null) cursor.close();

                    Intent refreshUi = new Intent();
                    refreshUi.setAction("refresh_ui");
                    refreshUi.putExtra("HIDE_ENTERPRISE_APP", hideEnterpriseApp);
                    // Receivers get the scan result in HIDE_ENTERPRISE_APP.
                    appContext.sendBroadcast(refreshUi);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            /*--- Add package to AddApp class to show new installed package ---*/
            int isSubscribed = KioskUtil.getAppSettingInt(context, "is_subscribe", 0);
            if (isSubscribed == 1) {
                Intent add_app_intent = new Intent("net.elrenor.enterprisedevicekiosklockdown.ADD_APP");
                // setClass makes the broadcast explicit, so only AddApp receives it.
                add_app_intent.setClass(appContext, AddApp.class);
                add_app_intent.putExtra("PACKAGE", packageName);
                add_app_intent.putExtra("IS_ALLOWED_APP", isAllowedApp);
                appContext.sendBroadcast(add_app_intent);
            }

            // Storage figures are written only when upgrade_status is "1", the signature type is 2
            // and the device is subscribed; a blank activation code or device key ends onReceive.
            String upgrade_status = KioskUtil.getAppSettingString(appContext, "upgrade_status", "0");
            if (upgrade_status.equalsIgnoreCase("1")) {
                int type = KioskUtil.getSignatureType(appContext);
                if (type == 2 && KioskUtil.getAppSettingInt(appContext, "is_subscribe", 0) == 1) {
                    String activation_code = KioskUtil.getAppSettingString(appContext, "activation_code", "");
                    if (activation_code == null || activation_code.trim().isEmpty()) return;
                    String generatedKey = KioskUtil.getSavedDeviceKey(appContext);
                    if (generatedKey == null || generatedKey.trim().isEmpty()) return;
                    FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                    // Same path layout as AddApp uses, but under device_details; each of the three
                    // setValue calls is a separate write.
                    DatabaseReference firebaseRef = mFirebaseDatabase.getReference(activation_code).child(generatedKey).child("device_details");
                    firebaseRef.child("availableMemoryStorage").setValue(KioskUtil.getAvailableStorageSize());
                    firebaseRef.child("totalMemoryStorage").setValue(KioskUtil.getTotalStorageSize());
                    firebaseRef.child("date").setValue(KioskUtil.getCurrentTimestamp());
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = intent.getDataString();
            appContext = context.getApplicationContext();
            // A null data string skips the RemoveApp forward, but the storage update below still
            // runs.
            if (packageName != null) {
                packageName = packageName.replace("package:", "");

                /*--- Add package to RemoveApp class to remove uninstalled package ---*/
                int isSubscribed = KioskUtil.getAppSettingInt(context, "is_subscribe", 0);
                if (isSubscribed == 1) {
                    Intent remove_app_intent = new Intent("net.elrenor.enterprisedevicekiosklockdown.REMOVE_APP");
                    remove_app_intent.setClass(appContext, RemoveApp.class);
                    remove_app_intent.putExtra("PACKAGE", packageName);
                    appContext.sendBroadcast(remove_app_intent);
                }
            }

            String upgrade_status = KioskUtil.getAppSettingString(appContext, "upgrade_status", "0");
            if (upgrade_status.equalsIgnoreCase("1")) {
                int type = KioskUtil.getSignatureType(appContext);
                if (type == 2 && KioskUtil.getAppSettingInt(appContext, "is_subscribe", 0) == 1) {
                    String activation_code = KioskUtil.getAppSettingString(appContext, "activation_code", "");
                    if (activation_code == null || activation_code.trim().isEmpty()) return;
                    String generatedKey = KioskUtil.getSavedDeviceKey(appContext);
                    if (generatedKey == null || generatedKey.trim().isEmpty()) return;
                    FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                    DatabaseReference firebaseRef = mFirebaseDatabase.getReference(activation_code).child(generatedKey).child("device_details");
                    firebaseRef.child("availableMemoryStorage").setValue(KioskUtil.getAvailableStorageSize());
                    firebaseRef.child("totalMemoryStorage").setValue(KioskUtil.getTotalStorageSize());
                    firebaseRef.child("date").setValue(KioskUtil.getCurrentTimestamp());
                }
            }
        }
    }

    /**
     * Only delegates to the outer uploadAppDetails, which relies on the receiver's appContext.
     */
    private class AppDetailsForwarder {

        public void forward(HashMap hashMap) {
            uploadAppDetails(hashMap);
        }
    }

    /**
     * Sends the installed app's details as a form POST to the app detail API and only logs the
     * outcome; nothing is stored on success or failure.
     */
    private void uploadAppDetails(HashMap hashMap) {
        final String packageName = hashMap.get("packageName").toString();
        final String appLabel = hashMap.get("appLabel").toString();
        final String packageVersion = hashMap.get("packageVersion").toString();
        final String packageVersionCode = hashMap.get("packageVersionCode").toString();
        final String apkPath = hashMap.get("apk_path").toString();
        final String id = hashMap.get("id").toString();
        final String size = hashMap.get("size").toString();
        final String appIcon = hashMap.get("appIcon").toString();

        String url = AppConstants.serverUrl("https://app.vendor.example/enter-prise/appdetailapi");
        // Method 1 is Volley's POST, so the getParams map below is sent as the form-encoded
        // request body.
        Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                ResponseBean resBean = new ResponseBean();
                try {
                    resBean = gson.fromJson(response, ResponseBean.class);
                    if (resBean != null) {
                        // A parsed ResponseBean with status 1 counts as success; a body Gson
                        // cannot parse is caught and printed.
                        if (resBean.getStatus() == 1) {
                            Log.e(logTag, "successful");
                        } else {
                            Log.i(logTag, "Unsuccessful");
                        }
                    } else {
                        Log.e(logTag, "Server response null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Server response null");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("packageName", packageName);
                params.put("appLabel", appLabel);
                params.put("packageVersion", packageVersion);
                params.put("packageVersionCode", packageVersionCode);
                params.put("apk_path", apkPath);
                params.put("id", id);
                params.put("size", size);
                params.put("appIcon", appIcon);
                // product_type is always "1" for requests from this receiver.
                params.put("product_type", "1");
                return params;
            }
        };
        RequestQueue queue = KioskUtil.getRequestQueue(appContext);
        // Zero retries, so a single failed attempt goes straight to the error listener.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 0, 1.0F));
        queue.add(stringRequest);
    }
}
