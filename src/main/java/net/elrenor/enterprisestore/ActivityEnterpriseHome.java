/*
 * Shows the enterprise store's app list, read from the local kiosk database, and keeps it current
 * from broadcasts. onCreate themes the toolbar and status bar from a stored primary color, opens
 * the database, fills the list through cursorToAppList, and registers three receivers that
 * onDestroy unregisters. Progress broadcasts drive the download panel. At 100 percent the receiver
 * records the file in the database using the static pending fields, may store the archive's
 * version and label, clears those fields and reloads the list. A list-update broadcast reloads the
 * list the same way, and an exit broadcast finishes the activity and asks for the single-mode app.
 */
package net.elrenor.enterprisestore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.customview.NumberProgressBar;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.Download;
import net.elrenor.enterprisedevicekiosklockdown.service.DownloadAPKJobService;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.enterprisestore.adapter.EnterpriseStoreAppAdapter;
import net.elrenor.enterprisestore.entities.EnterpriseStoreAppEntities;

public class ActivityEnterpriseHome extends AppCompatActivity {
    LinearLayout noAppsLayout;
    LinearLayout appListLayout;
    ListView listView;
    EnterpriseStoreAppAdapter adapter;
    Toolbar toolbar;
    /**
     * Starts empty so the receivers can call clear() even when onCreate found no rows. Each reload
     * replaces it with a new list and builds a new adapter around that list.
     */
    ArrayList<EnterpriseStoreAppEntities> apps = new ArrayList<>();
    protected KioskDatabase dbHelper;

    /**
     * The action string the download receiver listens for. ACTION_DOWNLOAD below holds the same
     * string, so a broadcast sent with either name reaches that receiver.
     */
    public static String ACTION_UPDATE_PROGRESS_DIALOG = "update_progress_dialog";
    public static String ACTION_UPDATE_ENTERPRISE_LIST = "update_update_enterprise_list";
    public static String ACTION_DOWNLOAD = ACTION_UPDATE_PROGRESS_DIALOG;
    LinearLayout downloadProgressLayout;
    TextView downloadSizeText;
    NumberProgressBar downloadProgressBar;

    /**
     * Public static, so it holds its value across activity instances. The download receiver reads
     * it on completion to mark the app downloaded and resets it to "". A failure broadcast resets
     * it too.
     */
    public static String pendingPackageName = "";
    /**
     * File name joined to the download folder to build the path checked on completion. It is reset
     * to "" once a download completes.
     */
    public static String pendingApkName = "";
    /**
     * A value of 1 makes the completion step also read the version and label from the downloaded
     * archive. It is reset to -1 after completion.
     */
    public static int pendingInstallMode = -1;
    public static String downloadingAppId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_home);
        // The preference defaults to false, so the screen is kept on unless "screen_timeout" was
        // explicitly stored as true.
        if (!KioskUtil.getBooleanPreference(ActivityEnterpriseHome.this.getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        toolbar = (Toolbar) findViewById(R.id.enterPrise_toolBar);
        // A result of 0 counts as "no color stored" and selects the fallback branch. A stored
        // color whose int value is exactly 0 therefore also gets the fallback color.
        int primaryColor = KioskUtil.getIntPreference(this, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            // setStatusBarColor exists only from API 21, so older devices keep the default status
            // bar and get only the tinted toolbar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(KioskUtil.darkenColor(primaryColor));
            }
            Drawable shape = AppCompatResources.getDrawable(ActivityEnterpriseHome.this.getApplicationContext(), R.drawable.actionbar_bg);
            if (shape != null) {
                // DrawableCompat.wrap lets setTint work on older API levels. The tint is applied
                // to the wrapped drawable, and that drawable becomes the toolbar background.
                Drawable wrappedDrawable = DrawableCompat.wrap(shape);
                DrawableCompat.setTint(wrappedDrawable, primaryColor);
                toolbar.setBackgroundDrawable(wrappedDrawable);
            }
        } else {
            // Same steps as the branch above, with the fixed fallback color in place of the stored
            // one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(KioskUtil.darkenColor(Color.parseColor("#990D00")));
            }
            Drawable shape = AppCompatResources.getDrawable(ActivityEnterpriseHome.this.getApplicationContext(), R.drawable.actionbar_bg);
            if (shape != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(shape);
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#990D00"));
                toolbar.setBackgroundDrawable(wrappedDrawable);
            }
        }

        noAppsLayout = (LinearLayout) findViewById(R.id.linearNoAppsAvailable);
        appListLayout = (LinearLayout) findViewById(R.id.linearlistView);
        downloadProgressLayout = (LinearLayout) findViewById(R.id.linearDownloadProgress);
        downloadSizeText = (TextView) findViewById(R.id.txtDownloadSize);
        downloadProgressBar = (NumberProgressBar) findViewById(R.id.appDownloadProgressbar);
        listView = (ListView) findViewById(R.id.listViewEnterpriseStoreApp);

        // The helper stays open for the activity's life. Each receiver reopens it if it has been
        // closed before querying.
        dbHelper = new KioskDatabase(this.getApplicationContext());
        dbHelper.openDatabase();

        // If the cursor is null or empty, the empty-state layout is shown and adapter stays null.
        // This is why the download receiver checks adapter before notifying.
        Cursor cursor = dbHelper.getEnterpriseApps();
        if (cursor != null && cursor.getCount() > 0) {
            noAppsLayout.setVisibility(View.GONE);
            appListLayout.setVisibility(View.VISIBLE);
            apps = cursorToAppList(cursor);

            adapter = new EnterpriseStoreAppAdapter(this.getApplicationContext(), R.layout.store_raw_view, apps);
            listView.setAdapter(adapter);
        } else {
            noAppsLayout.setVisibility(View.VISIBLE);
            appListLayout.setVisibility(View.GONE);
        }
        // cursorToAppList copies every value into entity objects, so closing the cursor here
        // leaves the list intact.
        if (cursor != null) {
            cursor.close();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    int position, long id) {
                // A tap only shows the row position; no download or install starts from this
                // listener.
                Toast.makeText(ActivityEnterpriseHome.this.getApplicationContext(), "Clicked on : " + position, Toast.LENGTH_LONG).show();
            }
        });

        // Each of the three receivers registered here is unregistered in onDestroy, which keeps
        // registration paired with the activity's lifetime.
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(ACTION_UPDATE_PROGRESS_DIALOG);
        registerAppReceiver(this.downloadReceiver, downloadFilter);

        IntentFilter listUpdateFilter = new IntentFilter();
        listUpdateFilter.addAction(ACTION_UPDATE_ENTERPRISE_LIST);
        registerAppReceiver(this.listUpdateReceiver, listUpdateFilter);

        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction("exit_enterprise_app");
        registerAppReceiver(this.exitReceiver, exitFilter);
    }

    /**
     * From API 33, runtime receivers must declare whether they are exported. RECEIVER_NOT_EXPORTED
     * accepts only broadcasts from this app or the system, and older versions use the plain
     * overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("exit_enterprise_app")) {
                // finish() does not stop this method, so the "start_single_mode_app" broadcast
                // below is still sent after the activity is marked finishing.
                ActivityEnterpriseHome.this.finish();
                Intent newIntent = new Intent();
                newIntent.setAction("start_single_mode_app");
                ActivityEnterpriseHome.this.sendBroadcast(newIntent);
            }
        }
    };

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_UPDATE_PROGRESS_DIALOG)) {
                // A missing "failed" extra defaults to 0, so any broadcast without it is treated
                // as a progress update carrying a Download parcel.
                if (intent.getIntExtra("failed", 0) == 1) {
                    Toast.makeText(ActivityEnterpriseHome.this.getApplicationContext(), "Something went wrong. \nPlease upload apk again.", Toast.LENGTH_LONG).show();
                    downloadProgressLayout.setVisibility(View.GONE);
                    pendingPackageName = "";
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Download download = intent.getParcelableExtra("download");
                    downloadProgressLayout.setVisibility(View.VISIBLE);
                    downloadProgressBar.setProgress(download.getProgress());
                    // Locale.ENGLISH keeps a dot as the decimal separator on every device locale.
                    // For example, 3.2 of 10.0 MB shows "Downloaded (3.20/10.00) MB".
                    downloadSizeText.setText(String.format(Locale.ENGLISH, "Downloaded (%.2f/%.2f) MB", download.getCurrentFileSize(), download.getTotalFileSize()));
                    // Only a progress value of exactly 100 triggers the completion steps. Lower
                    // values only update the bar and the size text.
                    if (download.getProgress() == 100) {
                        HomeActivity.isActive = true;

                        // The download job service is stopped once the file reports complete, and
                        // the progress panel is hidden.
                        stopService(new Intent(getApplicationContext(), DownloadAPKJobService.class));
                        downloadProgressLayout.setVisibility(View.GONE);

                        // The folder is created if missing, so the path built below always has a
                        // parent directory.
                        File downloadFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/sdcard/GoKiosk");
                        if (!downloadFolder.exists()) {
                            downloadFolder.mkdirs();
                        }

                        String filePath = downloadFolder + "/" + pendingApkName;
                        Log.e("filePath:", "" + filePath);

                        // The app is marked downloaded, with its path, only when the file is
                        // present at the expected location.
                        if (new File(filePath).exists()) {
                            if (dbHelper != null) {
                                if (!dbHelper.isDatabaseOpen()) {
                                    dbHelper.openDatabase();
                                }
                                dbHelper.markAppDownloaded(pendingPackageName, filePath);
                            }
                        }

                        // Store the version and label read from the downloaded archive
                        if (pendingInstallMode == 1) {
                            // getPackageArchiveInfo returns null for a file it cannot parse, in
                            // which case nothing is stored. Any exception is printed and skipped,
                            // and the pending reset below still runs.
                            try {
                                PackageManager pm = getApplicationContext().getPackageManager();
                                PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
                                if (packageInfo != null) {
                                    int versionCode = packageInfo.versionCode;
                                    String versionName = packageInfo.versionName;
                                    // Pointing sourceDir and publicSourceDir at the archive lets
                                    // loadLabel read the label from the downloaded file's
                                    // resources rather than from an installed package.
                                    packageInfo.applicationInfo.sourceDir = filePath;
                                    packageInfo.applicationInfo.publicSourceDir = filePath;
                                    String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                                    String packageName = packageInfo.packageName;
                                    EnterpriseStoreAppEntities updateApp = new EnterpriseStoreAppEntities();
                                    updateApp.setVersionCode(versionCode);
                                    updateApp.setVersionName(versionName);
                                    updateApp.setAppName(appName);
                                    updateApp.setAppPackageName(packageName);
                                    if (dbHelper != null) {
                                        if (!dbHelper.isDatabaseOpen()) {
                                            dbHelper.openDatabase();
                                        }
                                        dbHelper.updateEnterpriseAppBasics(updateApp);
                                    }
                                }
                            } catch (Exception pex) {
                                pex.printStackTrace();
                            }
                        }

                        // The pending state is cleared after every completion, even when the file
                        // was missing or the archive could not be read.
                        pendingPackageName = "";
                        pendingApkName = "";
                        pendingInstallMode = -1;

                        if (dbHelper != null) {
                            if (!dbHelper.isDatabaseOpen()) {
                                dbHelper.openDatabase();
                            }
                            // Reloads the list from the database after the status change, then
                            // rebuilds the adapter or shows the empty layout, as onCreate does.
                            apps.clear();
                            Cursor cursor = dbHelper.getEnterpriseApps();
                            if (cursor != null && cursor.getCount() > 0) {
                                noAppsLayout.setVisibility(View.GONE);
                                appListLayout.setVisibility(View.VISIBLE);

                                apps = cursorToAppList(cursor);

                                Log.e("Response=>", "Inside cursor" + cursor.getCount());
                                adapter = new EnterpriseStoreAppAdapter(ActivityEnterpriseHome.this.getApplicationContext(), R.layout.store_raw_view, apps);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                noAppsLayout.setVisibility(View.VISIBLE);
                                appListLayout.setVisibility(View.GONE);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            // On the empty branch, adapter may still be the previous one holding
                            // the cleared list, so this notify makes it drop its rows.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    };

    BroadcastReceiver listUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs the same reload as the download completion step, but only when dbHelper exists.
            // It is triggered by an ACTION_UPDATE_ENTERPRISE_LIST broadcast.
            if (intent.getAction().equals(ACTION_UPDATE_ENTERPRISE_LIST)) {
                if (dbHelper != null) {
                    if (!dbHelper.isDatabaseOpen()) {
                        dbHelper.openDatabase();
                    }
                    apps.clear();
                    Cursor cursor = dbHelper.getEnterpriseApps();
                    if (cursor != null && cursor.getCount() > 0) {
                        noAppsLayout.setVisibility(View.GONE);
                        appListLayout.setVisibility(View.VISIBLE);

                        apps = cursorToAppList(cursor);
                        adapter = new EnterpriseStoreAppAdapter(ActivityEnterpriseHome.this.getApplicationContext(), R.layout.store_raw_view, apps);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        noAppsLayout.setVisibility(View.VISIBLE);
                        appListLayout.setVisibility(View.GONE);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the three receivers registered in onCreate, so none outlives the activity.
        if (exitReceiver != null) {
            this.unregisterReceiver(this.exitReceiver);
        }
        if (downloadReceiver != null) {
            this.unregisterReceiver(this.downloadReceiver);
        }
        if (listUpdateReceiver != null) {
            this.unregisterReceiver(this.listUpdateReceiver);
        }
    }

    /**
     * Copies each row from the first to the last into a new list and returns it; the caller closes
     * the cursor. A row whose read throws is printed and skipped, and the remaining rows are kept.
     * Downloaded size and progress are not read from the cursor; they start at "0.0" and 0.
     */
    public ArrayList<EnterpriseStoreAppEntities> cursorToAppList(Cursor cursor) {
        ArrayList<EnterpriseStoreAppEntities> apps = new ArrayList<>();
        // On an empty cursor, isAfterLast is true right after moveToFirst, so the loop never runs
        // and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                String apkName = cursor.getString(cursor.getColumnIndex("apk_name"));
                String apkPath = cursor.getString(cursor.getColumnIndex("apk_path"));
                String downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
                String appPackageName = cursor.getString(cursor.getColumnIndex("app_package_name"));
                int versionCode = cursor.getInt(cursor.getColumnIndex("version_code"));
                String versionName = cursor.getString(cursor.getColumnIndex("version_name"));
                String appSize = cursor.getString(cursor.getColumnIndex("app_size"));
                String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                int job_id = cursor.getInt(cursor.getColumnIndex("job_id"));
                int flag = cursor.getInt(cursor.getColumnIndex("flag"));
                int isDownloaded = cursor.getInt(cursor.getColumnIndex("is_app_downloaded"));
                int isInstalled = cursor.getInt(cursor.getColumnIndex("is_app_installed"));
                int isUpdateAvailable = cursor.getInt(cursor.getColumnIndex("is_update_available"));
                int isSingleModeActive = cursor.getInt(cursor.getColumnIndex("is_singlemode_active"));
                int isInstalledInDevice = cursor.getInt(cursor.getColumnIndex("is_app_installed_in_device"));
                String panelPkg = cursor.getString(cursor.getColumnIndex("single_mode_pkg"));

                EnterpriseStoreAppEntities app = new EnterpriseStoreAppEntities();
                app.setIsAppInstalled(isInstalled);
                app.setIsUpdateAvailable(isUpdateAvailable);
                app.setIsAppInstalledInDevice(isInstalledInDevice);
                app.setIsAppDownloaded(isDownloaded);
                app.setDownloadedSize("0.0");
                app.setDownloadProgress(0);
                app.setApkPath(apkPath);
                app.setAppName(appName);
                app.setAppSize(appSize);
                app.setApkName(apkName);
                app.setDownloadUrl(downloadUrl);
                app.setJobId(job_id);
                app.setFlag(flag);
                app.setVersionName(versionName);
                app.setVersionCode(versionCode);
                app.setAppPackageName(appPackageName);
                app.setIsSingleModeActive(isSingleModeActive);
                app.setSingleModePkg(panelPkg);
                apps.add(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cursor is advanced outside the try, so a failing row cannot stall the loop.
            cursor.moveToNext();
        }
        return apps;
    }

    @Override
    protected void onResume() {
        // Adds nothing to the base behaviour; the list refreshes only in onCreate and through the
        // receivers.
        super.onResume();
    }
}
