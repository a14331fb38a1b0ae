/*
 * Shows the apps stored in the kiosk database as a list, with an add button that opens the
 * installed-app picker and a per-row path into a customization screen. queryAppDetails reads each
 * database row into two lists built side by side: kioskAppList, which keeps the row id and is
 * looked up by position in editAllowedApp, and a returned AppDetails list that feeds the adapter.
 * LoadAppsTask runs that query off the UI thread, then attaches the adapter and toggles the
 * empty-state image on the UI thread. The list view, image, database helper and activity are
 * static fields set in onCreate, so loadApps must not run before onCreate. When either child
 * screen returns, the list is loaded again.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.adapter.AllowedAppAdapter;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Defines the UI and functionality for displaying the white listed applications.
 */
public class AllowedApplicationListActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    public static String logTag = InstalledApplicationListActivity.class.getSimpleName();
    private static ListView listView;
    /**
     * Both lists and the adapter are replaced on every load, so they always reflect the most
     * recent query rather than accumulating rows.
     */
    private static List<AppDetails> appDetailsList = null;
    /**
     * Filled in the same row order as appDetailsList, so a list position also indexes this list;
     * it carries the database id that the display list lacks.
     */
    private static List<KioskAppDetail> kioskAppList = null;
    private static AllowedAppAdapter appListAdapter = null;
    /**
     * Created and opened in onCreate, closed in onDestroy and reopened in onResume; the static
     * query method depends on it being set.
     */
    protected static KioskDatabase databaseHelper;
    public static ImageView noWebImage;
    boolean addAppEnabled = true;
    androidx.appcompat.app.ActionBar actionBar;
    ThemeHelper themeHelper;
    AppCompatButton addAppButton;
    /**
     * Set in onCreate; used for the PackageManager lookup, the adapter context, the progress
     * dialog and starting the customization screen.
     */
    static Activity activity;

    /**
     * Reads every stored app row in cursor order; any exception is printed and the rows collected
     * before it are returned, and the cursor is closed in every case.
     */
    public static List<AppDetails> queryAppDetails() {
        List<AppDetails> appList = new ArrayList<AppDetails>();
        Cursor cursorForApps = null;
        try {
            kioskAppList = new ArrayList<KioskAppDetail>();
            // Reopens the connection if it was closed, so a reload still reads after the helper
            // has been closed.
            if (!databaseHelper.isDatabaseOpen()) {
                databaseHelper.openDatabase();
            }
            cursorForApps = databaseHelper.getApps();
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // runs zero times and an empty list is returned.
            cursorForApps.moveToFirst();
            while (!cursorForApps.isAfterLast()) {
                KioskAppDetail appDetails = new KioskAppDetail();
                String packageName = cursorForApps.getString(cursorForApps.getColumnIndex("package_name"));
                String className = cursorForApps.getString(cursorForApps.getColumnIndex("component_name"));
                int is_system_app = cursorForApps.getInt(cursorForApps.getColumnIndex("is_system_app"));
                int hide_iconin_homescreen = cursorForApps.getInt(cursorForApps.getColumnIndex("hide_iconin_homescreen"));
                String label = cursorForApps.getString(cursorForApps.getColumnIndex("label"));

                // Only non-system apps with no stored component (null, blank or the text "null")
                // get the launcher activity class from the PackageManager; if the package has no
                // launch intent the stored value is kept. System apps always keep the stored
                // value.
                if (is_system_app == 0) {
                    if (className == null || className.trim().isEmpty()
                            || className.equalsIgnoreCase("null")) {
                        PackageManager pm = activity.getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(packageName);
                        if (intent != null) {
                            className = intent.getComponent().getClassName();
                        }
                    }
                }

                // The id is set only on the KioskAppDetail copy; the AppDetails copy shown in the
                // list has none.
                appDetails.setPackageName(packageName);
                appDetails.setAppLable(label);
                int _id = cursorForApps.getInt(cursorForApps.getColumnIndex("_id"));
                appDetails.setId(_id);
                appDetails.setComponentName(className);
                appDetails.setSystemApp(is_system_app);
                appDetails.setHideIconinHomescreen(hide_iconin_homescreen);
                kioskAppList.add(appDetails);
                AppDetails kioskApp = new AppDetails();
                kioskApp.setPackageName(packageName);
                kioskApp.setComponentName(className);
                kioskApp.setAppLable(label);
                kioskApp.setSystemApp(is_system_app);
                kioskApp.setHideIconinHomescreen(hide_iconin_homescreen);
                appList.add(kioskApp);
                cursorForApps.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorForApps != null) {
                cursorForApps.close();
            }
        }
        return appList;
    }

    /**
     * Each call starts a fresh task; tasks already running are not cancelled.
     */
    public static void loadApps() {
        new LoadAppsTask().execute();
    }

    /**
     * The position must come from the list built by the most recent load, since it indexes
     * kioskAppList; request code 1 makes onActivityResult reload on return.
     */
    public static void editAllowedApp(int position) {
        KioskAppDetail app = kioskAppList.get(position);
        Intent intent = new Intent(activity, AllowedAppCustomizationActivity.class);
        intent.putExtra("extrapkgname", app.getPackageName());
        intent.putExtra("extraappid", app.getId());
        intent.putExtra("extrappname", app.getAppLable());
        intent.putExtra("extracomponentname", app.getComponentName());
        activity.startActivityForResult(intent, 1);
    }

    private void reloadApps() {
        loadApps();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from the customization screen and 2 from the installed-app picker; both
        // reload the list and re-arm the add button, whatever the result code.
        if (requestCode == 1 || requestCode == 2) {
            reloadApps();
            addAppEnabled = true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_allowed_appslist);
        // Must be assigned before reloadApps below, since LoadAppsTask uses it for the dialog and
        // adapter.
        activity = this;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle((R.string.activity_title_allowedapplist));
        }
        themeHelper = new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        noWebImage = (ImageView) findViewById(R.id.ivNoWeb);
        // The screen is kept on unless the stored "screen_timeout" setting is true.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            Log.i(logTag, "Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        databaseHelper = new KioskDatabase(this);
        databaseHelper.openDatabase();
        // Any "upgrade_status" other than "0" logs the view under the "Activiy-Pro" category; the
        // default "0" uses "Activiy".
        if (!KioskUtil.getAppSettingString(getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("0")) {
            Tracker mTracker = GoKioskApp.getTracker();
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Activiy-Pro", "View");
            eventBuilder.setLabel("Allowed Applications");
            mTracker.send(eventBuilder.build());
        } else {
            Tracker mTracker = GoKioskApp.getTracker();
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Activiy", "View");
            eventBuilder.setLabel("Allowed Applications");
            mTracker.send(eventBuilder.build());
        }

        getPackageManager();
        addAppButton = findViewById(R.id.btnadd_app);
        addAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag blocks a second picker from opening on repeated taps; it is set back to
                // true in onActivityResult and onResume.
                if (addAppEnabled) {
                    addAppEnabled = false;
                    Intent intent = new Intent(AllowedApplicationListActivity.this, InstalledApplicationListActivity.class);
                    startActivityForResult(intent, 2);
                }
            }
        });

        reloadApps();
        int primaryColor = KioskUtil.getAppSettingInt(AllowedApplicationListActivity.this, "strPrimaryColor", 0);
        // A stored primary colour of 0 counts as unset, so the button is tinted with a fixed
        // colour instead.
        if (primaryColor != 0) {
            Drawable backgrounds = androidx.core.graphics.drawable.DrawableCompat.wrap(
                    androidx.appcompat.content.res.AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            androidx.core.graphics.drawable.DrawableCompat.setTint(backgrounds, primaryColor);
            addAppButton.setBackgroundDrawable(backgrounds);
        } else {
            Drawable backgrounds = androidx.core.graphics.drawable.DrawableCompat.wrap(
                    androidx.appcompat.content.res.AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            androidx.core.graphics.drawable.DrawableCompat.setTint(backgrounds, Color.parseColor("#990D00"));
            addAppButton.setBackgroundDrawable(backgrounds);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        databaseHelper.close();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // A row tap opens the context menu for that row rather than acting on the app directly.
        listView.showContextMenuForChild(arg1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button behaves like back; true is returned for every item, handled or not.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the current KioskUtil.THEME_RES and ThemeHelper styling, reopens the database
        // closed in onDestroy paths, and re-arms the add button.
        setTheme(KioskUtil.THEME_RES);
        themeHelper = new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), actionBar);
        databaseHelper.openDatabase();
        addAppEnabled = true;


    }

    /**
     * Static nested task working through the activity's static fields: onPreExecute shows a
     * progress dialog, doInBackground queries and builds the adapter, onPostExecute dismisses the
     * dialog and attaches the adapter.
     */
    private static class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog = null;

        @Override
        protected Void doInBackground(Void... voids) {
            // These static fields are written on the background thread and only read in
            // onPostExecute, after the background step has finished.
            appDetailsList = queryAppDetails();
            appListAdapter = new AllowedAppAdapter(activity, R.layout.app_list, appDetailsList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A failure while dismissing is printed and the list is still updated.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With zero rows the placeholder image is shown and the empty list is attached;
            // otherwise the image is hidden.
            if (appListAdapter.getCount() == 0) {
                noWebImage.setVisibility(View.VISIBLE);
            } else {
                noWebImage.setVisibility(View.GONE);
            }
            listView.setAdapter(appListAdapter);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, "Loading application info..");

            super.onPreExecute();
        }

    }
}
