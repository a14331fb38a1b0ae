/*
 * Lets the user pick installed apps for the kiosk home screen and saves the picks in the kiosk
 * database. onCreate sets up the toolbar, tabs, buttons and theme colours and checks the stored
 * app count against the non-upgraded limit. It then starts LoadAppsTask, which builds two lists
 * off the UI thread and hands both to a tabbed pager: launcher activities not yet stored, and
 * system packages. The Add button copies whatever is in the shared KioskUtil.appDetailsList into
 * the database, subject to the upgrade check, and closes the screen with RESULT_OK. The database
 * helper, the package manager and the stored-component list are shared fields that must be set
 * before the background task reads them.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.adapter.AppsPagerAdapter;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.fragment.AllowedAppsFragment;
import net.elrenor.enterprisedevicekiosklockdown.fragment.HiddenAppsFragment;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.pojo.PkgComponent;
import net.elrenor.enterprisedevicekiosklockdown.receiver.UpdateAppReceiver;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Serves as the click listener for both bottom buttons; onClick dispatches on the clicked view's
 * id.
 */
public class InstalledApplicationListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Launcher entries whose package/component pair is not yet in the database; LoadAppsTask fills
     * it, and it is passed to the pager adapter as the first list.
     */
    public ArrayList<AppDetails> installedApps = new ArrayList<AppDetails>();
    /**
     * System packages from getInstalledAppDetails, sorted by label; it stays null until the
     * background task assigns it.
     */
    public ArrayList<AppDetails> availableApps = null;
    /**
     * Stored row count plus the number of current selections, recomputed on each non-upgraded Add
     * click and compared against 3.
     */
    int appCount;
    AppCompatButton addButton, cancelButton;
    ThemeHelper themeManager;
    ActionBar actionBar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressDialog loadingDialog;
    private AppsPagerAdapter pagerAdapter;
    /**
     * Assigned in onCreate before LoadAppsTask starts, because getLauncherAppDetails uses it on
     * the background thread to load activity labels.
     */
    private PackageManager packageManager = null;
    private List<ResolveInfo> launcherActivities = null;
    private List<String> packageNames = null;
    private List<String> componentNames = null;
    /**
     * Stored package/component pairs, rebuilt by getLauncherAppDetails and then read by
     * getInstalledAppDetails, so the launcher scan has to run first.
     */
    private List<PkgComponent> existingComponents = null;
    protected net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase dbHelper;
    /**
     * Static so the tab listener can reach it; it is assigned in onCreate, and tabs only exist
     * after setupWithViewPager in onPostExecute, so it is set before any tab selection callback
     * can fire.
     */
    public static LinearLayout buttonBar;

    // Returns the launcher activities that are not already stored in the database
    private ArrayList<AppDetails> getLauncherAppDetails(
            List<ResolveInfo> installedActivities) {
        String appComponentName, packageName;
        // The three shared lists are replaced on every call, so repeated runs never pile up
        // duplicate stored rows.
        packageNames = new ArrayList<String>();
        componentNames = new ArrayList<String>();
        existingComponents = new ArrayList<PkgComponent>();
        ArrayList<AppDetails> installlauncherApps = new ArrayList<AppDetails>();
        // Reopens the helper if it was closed so that getApps can query it.
        if (!dbHelper.isDatabaseOpen()) {
            dbHelper.openDatabase();
        }
        Cursor cursor_apps = dbHelper.getApps();
        // Copies each stored row into the shared lists; with an empty table the cursor is after
        // the last row at once and the lists stay empty.
        cursor_apps.moveToFirst();
        while ((!cursor_apps.isAfterLast())) {
            String selectedpackageName = cursor_apps.getString(cursor_apps
                    .getColumnIndex("package_name"));
            String selectedcomponentName = cursor_apps.getString(cursor_apps
                    .getColumnIndex("component_name"));
            packageNames.add(selectedpackageName);
            componentNames.add(selectedcomponentName);
            PkgComponent pkgComponent = new PkgComponent(selectedpackageName,
                    selectedcomponentName);
            existingComponents.add(pkgComponent);
            cursor_apps.moveToNext();
        }
        cursor_apps.close();
        ArrayList<ResolveInfo> filteredActivities = new ArrayList<ResolveInfo>();
        for (ResolveInfo activity : installedActivities) {
            try {
                ActivityInfo activityInfo = activity.activityInfo;
                packageName = activityInfo.packageName;
                appComponentName = activityInfo.name;
                // Any exception for one activity is printed, that activity is skipped and the loop
                // carries on with the next one.
                String appName = activityInfo.loadLabel(packageManager).toString();
                // This app's own RunTimePermissionInfoActivity is never offered in the list.
                if (packageName.equalsIgnoreCase("net.elrenor.enterprisedevicekiosklockdown")
                        && appComponentName
                        .equalsIgnoreCase("net.elrenor.enterprisedevicekiosklockdown.RunTimePermissionInfoActivity"))
                    continue;
                Boolean isExisting = false;
                // Matches case-insensitively on both package and component name, and the first
                // match ends the scan. Example: a stored pair (com.a, com.a.Main) excludes
                // com.A/com.a.MAIN but not com.a/com.a.Other.
                if (existingComponents != null
                        && !existingComponents.isEmpty()) {
                    for (int i = 0; i < existingComponents.size(); i++) {
                        String selectedpackageName = existingComponents
                                .get(i).getPackageName();
                        String selectedcomponentName = existingComponents
                                .get(i).getComponentName();
                        if (packageName
                                .equalsIgnoreCase(selectedpackageName)
                                && appComponentName
                                .equalsIgnoreCase(selectedcomponentName)) {
                            isExisting = true;
                            break;
                        } else {
                            isExisting = false;
                        }
                    }
                }

                // Only unmatched activities are returned, in the order of installedActivities,
                // which the caller has already sorted by display name.
                if (!isExisting) {
                    AppDetails app = new AppDetails(packageName, appName,
                            appComponentName);
                    filteredActivities.add(activity);
                    installlauncherApps.add(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return installlauncherApps;
    }

    // Builds the list of installed system packages, skipping those that are
    // already stored and also have a launcher entry
    private ArrayList<AppDetails> getInstalledAppDetails(
            ArrayList<AppDetails> installedLauncherApps) {
        ArrayList<AppDetails> appDetails = new ArrayList<AppDetails>();
        boolean isSystemPkg = false;
        String appComponentName = "";
        // Flag 0 requests basic PackageInfo only; every installed package is scanned and the
        // non-system ones are dropped by isSystemPackage.
        List<PackageInfo> packinfo = getPackageManager()
                .getInstalledPackages(0);
        for (int n = 0; n < packinfo.size(); n++) {
            try {
                PackageInfo pinfo = packinfo.get(n);
                isSystemPkg = isSystemPackage(pinfo);
                if (isSystemPkg) {

                    String appName = pinfo.applicationInfo
                            .loadLabel(getPackageManager()).toString();
                    String pkgName = pinfo.packageName;
                    // The component here is the package's Application class name from
                    // ApplicationInfo.name, which can be null; the null checks below then make
                    // both matches fail.
                    appComponentName = pinfo.applicationInfo.name;
                    AppDetails app = new AppDetails(pkgName, appName,
                            appComponentName);

                    Boolean hasLauncher = false;
                    Log.i("=appComponentName==", "==" + appComponentName);
                    // Check against installedLauncherApps to get differential
                    for (int i = 0; i < installedLauncherApps.size(); i++) {
                        if (pkgName
                                .equalsIgnoreCase(installedLauncherApps.get(i)
                                        .getPackageName())
                                && appComponentName != null
                                && appComponentName
                                .equalsIgnoreCase(installedLauncherApps.get(i)
                                        .getComponentName())) {
                            hasLauncher = true;
                            break;
                        }
                    }

                    Boolean isExisting = false;
                    // Uses the same stored-pair test as getLauncherAppDetails, against the
                    // existingComponents list that call left behind.
                    if (existingComponents == null
                            || existingComponents.isEmpty()) {
                        isExisting = false;
                    } else {
                        for (int i = 0; i < existingComponents.size(); i++) {
                            String selectedpackageName = existingComponents
                                    .get(i).getPackageName();
                            String selectedcomponentName = existingComponents
                                    .get(i).getComponentName();
                            if (pkgName
                                    .equalsIgnoreCase(selectedpackageName)
                                    && appComponentName != null
                                    && appComponentName
                                    .equalsIgnoreCase(selectedcomponentName)) {
                                isExisting = true;
                                break;
                            } else {
                                isExisting = false;
                            }
                        }
                    }

                    // A package is left out only when it both matches a stored pair and matches a
                    // launcher entry; otherwise it is kept. Example: a null class name makes both
                    // flags false, so the package is added.
                    if (!isExisting || !hasLauncher) {
                        appDetails.add(app);
                    }
                }
            } catch (Exception e) {
                // A failure on one package is printed and the loop moves on to the next package.
                e.printStackTrace();
            }
        }
        return appDetails;
    }

    // Checks if the package is system package
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // A nonzero FLAG_SYSTEM bit in the application flags marks the package as a system app.
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true
                : false;
    }




    /**
     * Loads both app lists off the UI thread, between a progress dialog shown in onPreExecute and
     * the pager setup in onPostExecute. The inner class keeps a reference to the activity, and the
     * annotation silences the lint check for that.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                PackageManager pm = getPackageManager();

                // ACTION_MAIN together with CATEGORY_LAUNCHER matches the activities that appear
                // in a home-screen app drawer.
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launcherActivities = pm.queryIntentActivities(mainIntent, 0);
                // Sorting by label before filtering keeps installedApps in display-name order.
                Collections.sort(launcherActivities, new ResolveInfo.DisplayNameComparator(
                        pm));
                // Order matters here: getLauncherAppDetails refills existingComponents, which
                // getInstalledAppDetails then reads.
                installedApps = getLauncherAppDetails(launcherActivities);
                availableApps = getInstalledAppDetails(installedApps);

                // Sorts the system list by label, ignoring case.
                Collections.sort(availableApps, new Comparator<AppDetails>() {

                    @Override
                    public int compare(AppDetails o1, AppDetails o2) {
                        return o1.getAppLable().compareToIgnoreCase(
                                o2.getAppLable());
                    }
                });

            } catch (Exception e) {
                // A failure is only printed; onPostExecute still runs and builds the adapter with
                // whatever the fields hold, which can include a null availableApps.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                // Runs on the UI thread after doInBackground and dismisses the dialog from
                // onPreExecute if it is still showing.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // Converts 4 dp to pixels for the screen density; for example, a density of 2.0
                // gives 8 px.
                int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                viewPager.setPageMargin(pageMargin);
                // The adapter receives the launcher list first and the system list second, and
                // setupWithViewPager later builds the tabs from its pages.
                pagerAdapter = new AppsPagerAdapter(

                        getSupportFragmentManager(), installedApps, availableApps);


                viewPager.setAdapter(pagerAdapter);

                // Creates the tabs from the adapter; selecting one triggers the listener set in
                // onCreate, which shows or hides buttonBar.
                tabLayout.setupWithViewPager(viewPager);

            } catch (Exception e) {
                e.printStackTrace();
            }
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
            try {
                // Shows an untitled progress dialog with the loading message before the background
                // work starts; the reference is kept so that onPostExecute can dismiss it.
                loadingDialog = ProgressDialog.show(
                        InstalledApplicationListActivity.this,
                        "",
                        getResources()
                                .getString(
                                        R.string.dialog_app_loading_message));
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

    }

    /**
     * Dismisses the upgrade dialog, opens the distribution screen through KioskUtil and finishes
     * this activity, so the user does not return to the selection list.
     */
    private void closeOnUpgradeConfirm(final AlertDialog mAlertDialog,
                                       final View v) {
        mAlertDialog.dismiss();
        KioskUtil.openDistributionActivity(getApplicationContext());
        finish();

    }

    /**
     * Builds, but does not show, a non-cancelable upgrade dialog from a custom layout with the
     * given title and body, so callers must call show(). The close icon only dismisses it, while
     * the button goes through closeOnUpgradeConfirm.
     */
    public AlertDialog showUpgradeDialog(String title, String content) {
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.upgread_plan_dailog, null);
        Button btnCancel = (Button) view.findViewById(R.id.ok_btn);
        ImageView closeImg = (ImageView) view
                .findViewById(R.id.imgCloseDialog);
        TextView contents = (TextView) view.findViewById(R.id.content_desc_id);
        TextView titleTxt = (TextView) view.findViewById(R.id.title_id);
        titleTxt.setText(title);
        contents.setText(content);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                InstalledApplicationListActivity.this,
                R.style.MyDialogStyle1);
        alertDialogBuilder.setView(view);

        AlertDialog dialog = alertDialogBuilder.create();
        try {
            // Asks for the soft keyboard to be visible with the dialog; a failure here is only
            // printed and the dialog is still returned.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Neither the back key nor a touch outside closes it; only the close icon or the upgrade
        // button does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        closeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A stored primary colour of 0 means none has been chosen, so the button falls back to the
        // fixed default colour.
        int primaryColor = KioskUtil.getAppSettingInt(getApplicationContext(),
                "strPrimaryColor", 0);
        btnCancel.setTextColor(primaryColor == 0 ? Color.parseColor("#990D00")
                : primaryColor);
        btnCancel.setText("Upgrade Now");
        // close current dialog and leave this screen
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeOnUpgradeConfirm(dialog, v);
            }

        });

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // On Add, both branches insert every entry of the shared KioskUtil.appDetailsList as a
            // new database row.
            case R.id.button_appslist_add:
                if (!dbHelper.isDatabaseOpen()) {
                    dbHelper.openDatabase();
                }


                // The upgraded path, where "upgrade_status" is "1", has no count limit; an empty
                // selection only shows a toast and keeps the screen open.
                if (KioskUtil.getAppSettingString(getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("1")) {
                    if (KioskUtil.appDetailsList.size() > 0) {
                        for (int i = 0; i < KioskUtil.appDetailsList.size(); i++) {
                            KioskAppDetail app = new KioskAppDetail();
                            app.setPackageName(KioskUtil.appDetailsList.get(i)
                                    .getPackageName());
                            app.setAppLable(KioskUtil.appDetailsList.get(i).getAppLable());
                            // New rows start with launch-at-startup off and no custom icon; the
                            // remaining fields are copied from the selection.
                            app.setLaunchatStartup(0);
                            app.setDefaultAppIcon(null);

                            app.setComponentName(KioskUtil.appDetailsList.get(i).getComponentName());
                            app.setSystemApp(KioskUtil.appDetailsList.get(i).isSystemApp());
                            app.setHideIconinHomescreen(KioskUtil.appDetailsList.get(i).getHideIconinHomescreen());
                            dbHelper.insertApp(app);
                        }
                        // The helper is closed before finishing, and onResume reopens it if the
                        // activity comes back.
                        dbHelper.close();
                        setResult(RESULT_OK, null);
                        finish();
                        // When "is_subscribe" is 1, an explicit UPDATE_APP broadcast goes to
                        // UpdateAppReceiver after finish() has been requested.
                        if (KioskUtil.getAppSettingInt(getApplicationContext(), "is_subscribe", 0) == 1) {
                            Intent i = new Intent("net.elrenor.enterprisedevicekiosklockdown.UPDATE_APP");
                            i.setClass(getApplicationContext(), UpdateAppReceiver.class);
                            sendBroadcast(i);
                        }

                    } else
                        Toast.makeText(getApplicationContext(), "Please select at least one app.", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    // On the non-upgraded path, stored rows plus selected apps must stay below 3.
                    // Example: 1 stored and 2 selected gives 3, so the upgrade dialog appears,
                    // nothing is saved and the screen stays open; 0 stored and 2 selected gives 2,
                    // so both are inserted.
                    Cursor countCursor = dbHelper.getApps();
                    appCount = countCursor.getCount();
                    countCursor.close();
                    // Adds one for each selected entry, which amounts to adding the list size.
                    for (int i = 0; i < KioskUtil.appDetailsList.size(); i++) {
                        appCount++;
                    }
                    if (appCount >= 3) {
                        appCount = 0;
                        AlertDialog mAlertDialog = showUpgradeDialog(
                                "Upgrade Now!!",
                                "In free version you can add 2 application to Kiosk home screen.\n\nTo remove limitation and other Pro features, kindly Upgrade. ");
                        mAlertDialog.setCanceledOnTouchOutside(false);
                        mAlertDialog.show();
                        return;
                    }
                    for (int i = 0; i < KioskUtil.appDetailsList.size(); i++) {
                        KioskAppDetail app = new KioskAppDetail();
                        app.setPackageName(KioskUtil.appDetailsList.get(i)
                                .getPackageName());
                        app.setAppLable(KioskUtil.appDetailsList.get(i).getAppLable());
                        app.setLaunchatStartup(0);
                        app.setDefaultAppIcon(null);

                        app.setComponentName(KioskUtil.appDetailsList.get(i).getComponentName());
                        app.setSystemApp(KioskUtil.appDetailsList.get(i).isSystemApp());
                        app.setHideIconinHomescreen(KioskUtil.appDetailsList.get(i).getHideIconinHomescreen());
                        dbHelper.insertApp(app);

                    }
                    // No break follows, so after saving, control runs into the cancel case, where
                    // finish() closes the screen with RESULT_OK already set.
                    setResult(RESULT_OK, null);
                }
            // Reached directly, Cancel finishes without setting a result, so the caller gets
            // RESULT_CANCELED.
            case R.id.button_appslist_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_title_all_applications);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        addButton = (AppCompatButton) findViewById(R.id.button_appslist_add);
        cancelButton = (AppCompatButton) findViewById(R.id.button_appslist_cancel);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e("Tab", String.valueOf(tab.getPosition()));
                // the button bar is hidden on the third tab
                if (tab.getPosition() == 2) {
                    buttonBar.setVisibility(View.GONE);
                } else {
                    buttonBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Applies the theme held in the shared KioskUtil.THEME_RES, which the colour switch below
        // may change for onResume and later screens.
        setTheme(KioskUtil.THEME_RES);
        themeManager = new ThemeHelper(this);
        ThemeHelper.applyWindowTheme(getWindow(), actionBar);

        // Drops selections left over from an earlier visit, so Add only saves apps picked on this
        // screen.
        KioskUtil.appDetailsList.clear();
        buttonBar = (LinearLayout) findViewById(R.id.linear_button);
        // The screen is kept on unless the "screen_timeout" setting is true.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(),
                "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Opened here and kept open for LoadAppsTask and onClick; the count cursor below is closed
        // once the checks are done.
        dbHelper = new KioskDatabase(InstalledApplicationListActivity.this);
        dbHelper.openDatabase();
        final Cursor AppsCursor = dbHelper.getApps();
        installedApps = new ArrayList<AppDetails>();

        // Non-upgraded users get a "View" analytics event and, if more than 2 apps are already
        // stored, the upgrade dialog at once; upgraded users only get a differently named event.
        if (KioskUtil.getAppSettingString(getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("0")) {
            Tracker mTracker = GoKioskApp.getTracker();
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Activity", "View");
            eventBuilder.setLabel("All Applications");
            mTracker.send(eventBuilder.build());
            if (AppsCursor.getCount() > 2) {
                AlertDialog mAlertDialog = showUpgradeDialog("Upgrade Now!!",
                        "In free version you can add 2 application to Kiosk home screen.\n\nTo remove limitation and other Pro features, kindly Upgrade. ");
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.show();
            }
        } else {
            Tracker mTracker = GoKioskApp.getTracker();
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Activiy-Pro", "View");
            eventBuilder.setLabel("All Applications");
            mTracker.send(eventBuilder.build());
        }

        AppsCursor.close();
        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        packageManager = getPackageManager();
        try {
            // Runs asynchronously, so the lists and the pager are only ready after onPostExecute,
            // which comes after onCreate has returned.
            new LoadAppsTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A stored colour of 0 takes the else branch: the tab strip and action bar are tinted with
        // the fixed default, and the Add button gets the default background.
        int selectedThemeColor = KioskUtil.getAppSettingInt(this, "strPrimaryColor", 0);

        if (selectedThemeColor != 0) {

            // Wraps the drawable so DrawableCompat can tint it; the tab strip and the action bar
            // both take the chosen colour.
            Drawable drawble = DrawableCompat.wrap(androidx.appcompat.content.res.AppCompatResources.getDrawable(getApplicationContext(), R.drawable.app_theme_bg_tab));
            DrawableCompat.setTint(drawble, selectedThemeColor);
            tabLayout.setBackground(drawble);

            Drawable drawble_bar = DrawableCompat.wrap(androidx.appcompat.content.res.AppCompatResources.getDrawable(getApplicationContext(), R.drawable.actionbar_bg1));
            DrawableCompat.setTint(drawble_bar, selectedThemeColor);
            actionBar.setBackgroundDrawable(drawble_bar);
            // Each known colour value selects a matching app theme, stored in KioskUtil.THEME_RES,
            // and a matching Add button background. The theme only takes effect on later setTheme
            // calls such as the one in onResume, because this screen's own call already ran above.
            switch (KioskUtil.getAppSettingInt(getApplicationContext(), "strPrimaryColor", 0)) {
                case -8825528:
                    KioskUtil.THEME_RES = R.style.AppTheme_Brown;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_brown_bg_15));
                    break;
                case -6746880:
                    KioskUtil.THEME_RES = R.style.AppTheme;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));
                    break;
                case -10453621:
                    KioskUtil.THEME_RES = R.style.AppTheme_BlueGrey;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_gray_bg_17));
                    break;
                case -1762269:
                    KioskUtil.THEME_RES = R.style.AppTheme_Red;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_red_bg_2));
                    break;
                case -16777216:
                    KioskUtil.THEME_RES = R.style.AppTheme_Black;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_black_bg_19));
                    break;
                case -43230:
                    KioskUtil.THEME_RES = R.style.AppTheme_Orange;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_orange_bg_14));
                    break;
                case -1499549:
                    KioskUtil.THEME_RES = R.style.AppTheme_DarkPink;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_darkpink_bg_3));
                    break;
                case -6543440:
                    KioskUtil.THEME_RES = R.style.AppTheme_Violet;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_violet_bg_4));
                    break;
                case -16537100:
                    KioskUtil.THEME_RES = R.style.AppTheme_SkyBlue;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_skyblue_bg_7));
                    break;
                case -11110404:
                    KioskUtil.THEME_RES = R.style.AppTheme_Blue;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_bg_6));
                    break;
                case -10011977:
                    KioskUtil.THEME_RES = R.style.AppTheme_Indigo;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_indigo_bg_5));
                    break;
                case -16728876:
                    KioskUtil.THEME_RES = R.style.AppTheme_Cyan;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_cyan_bg_8));
                    break;
                case -14312668:
                    KioskUtil.THEME_RES = R.style.AppTheme_Green;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_green_bg_10));
                    break;
                case -7617718:
                    KioskUtil.THEME_RES = R.style.AppTheme_LightGreen;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_green_bg_11));
                    break;
                case -3285959:
                    KioskUtil.THEME_RES = R.style.AppTheme_Lime;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_lime_bg_20));
                    break;
                case -16738680:
                    KioskUtil.THEME_RES = R.style.AppTheme_Teal;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app__theme_teal_bg_9));
                    break;
                case -5317:
                    KioskUtil.THEME_RES = R.style.AppTheme_Yellow;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_yellow_bg_12));
                    break;
                case -6381922:
                    KioskUtil.THEME_RES = R.style.AppTheme_Gray;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_gray_bg_16));
                    break;
                case -26624:
                    KioskUtil.THEME_RES = R.style.AppTheme_LightOrange;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_orange_13));
                    break;
                case -144437:
                    KioskUtil.THEME_RES = R.style.AppTheme_LightPink;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_pink_bg_18));
                    break;
                // An unknown colour value falls back to AppTheme and stores a fixed
                // "strPrimaryDarkColor" setting; the Add button keeps its layout background.
                default:
                    KioskUtil.THEME_RES = R.style.AppTheme;
                    KioskUtil.setAppSettingInt(getApplicationContext(), "strPrimaryDarkColor", -3840487);

            }
        }else{
            addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));

            Drawable drawble = DrawableCompat.wrap(androidx.appcompat.content.res.AppCompatResources.getDrawable(getApplicationContext(), R.drawable.app_theme_bg_tab));
            DrawableCompat.setTint(drawble, Color.parseColor("#990D00"));
            tabLayout.setBackground(drawble);

            Drawable drawble_bar = DrawableCompat.wrap(androidx.appcompat.content.res.AppCompatResources.getDrawable(getApplicationContext(), R.drawable.actionbar_bg1));
            DrawableCompat.setTint(drawble_bar, Color.parseColor("#990D00"));
            actionBar.setBackgroundDrawable(drawble_bar);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        // The search field is expanded and focused as soon as the menu is built, and has no width
        // limit, so it fills the toolbar.
        searchView.setQueryHint("Search");
        searchView.setActivated(true);
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.requestFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                Fragment fragment = null;
                // tag under which the pager adapter registers its page fragments
                String name = "android:switcher:" + R.id.pager + ":"
                        + viewPager.getCurrentItem();

                // Finds the current page by the tag format "android:switcher:<pager
                // id>:<position>" that fragment pager adapters give their fragments; before the
                // pager is set up, no fragment is found and nothing is filtered.
                fragment = getSupportFragmentManager().findFragmentByTag(name);
                // Page 0 filters the allowed list and page 1 the hidden list; queries on any other
                // page are ignored.
                if (viewPager.getCurrentItem() == 0 && fragment != null) {
                    AllowedAppsFragment all = (AllowedAppsFragment) fragment;
                    all.adapter.filter(query);
                }

                if (viewPager.getCurrentItem() == 1 && fragment != null) {
                    HiddenAppsFragment hidden = (HiddenAppsFragment) fragment;
                    hidden.adapter.filter(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                try {

                    // Tapping the search item asks the keyboard to appear for the view that
                    // currently has focus.
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm2 != null) {
                        imm2.showSoftInput(getWindow().getCurrentFocus(),
                                0);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;


            case android.R.id.home:
                // The toolbar up arrow behaves like the back key.
                onBackPressed();
                break;
            default:
                break;

        }

        // Reports every item as handled, so the superclass is never consulted.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies THEME_RES, which onCreate may have changed after its own setTheme call, and
        // reopens the database that the upgraded Add path closes.
        setTheme(KioskUtil.THEME_RES);
        themeManager = new ThemeHelper(this);
        ThemeHelper.applyWindowTheme(getWindow(), actionBar);
        dbHelper.openDatabase();
    }

}
