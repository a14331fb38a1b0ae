/*
 * Edits the stored settings of one allowed app, looked up in KioskDatabase by the component or
 * package name given in the Intent extras. loadAppDetail reads the first matching row into
 * storedApp, and showAppDetail fills the icon, label fields and checkboxes from it. Saving writes
 * the edited label and checkbox states back into that same object, passes it to updateApp, and
 * finishes. The database is closed in onPause and reopened in onResume, so loadAppDetail opens it
 * itself if it is closed.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.CompoundButtonCompat;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class AllowedAppCustomizationActivity extends AppCompatActivity implements View.OnClickListener {

    private KioskDatabase database;
    ImageView appIconView;
    TextView appNameView, packageNameView;
    EditText appLabelEdit;
    Button saveAppButton, cancelButton;
    CheckBox launchAtStartupBox, hideOnHomeBox;
    /**
     * Copied from the row's is_system_app column. It is written back unchanged on save.
     */
    int systemAppFlag;
    /**
     * Replaced by the loaded row when one matches. If none matches, it stays a fresh detail, and
     * save still passes that object to updateApp.
     */
    KioskAppDetail storedApp = new KioskAppDetail();

    private PackageManager packageManager;
    private String componentName, packageName;
    ActionBar actionBar;
    net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper themeHelper;


    /**
     * Set to the activity itself in onCreate and used for package-manager lookups while choosing
     * the icon.
     */
    Context appContext;

    private void loadAppDetail()
    {
        Cursor cursor;

        if (!database.isDatabaseOpen())
        {
            database.openDatabase();
        }

        // A component name, when given, takes priority, and the flag passed is true. Otherwise the
        // lookup uses the package name with false.
        if (componentName != null && !componentName.trim().isEmpty())
        {
            cursor = database.getAppCursor(componentName, true);
        } else
        {

            cursor = database.getAppCursor(packageName, false);
        }


        // With no matching row, the views keep their layout defaults and storedApp is left as it
        // was.
        if (cursor != null && cursor.getCount() > 0)
        {



            // Any matching row clears the stored single_app_mode_checkbox setting.
            KioskUtil.putAppSettingBoolean(getApplicationContext(), "single_app_mode_checkbox", false);


            // Only the first row is read if several match.
            cursor.moveToFirst();
            KioskAppDetail app = new KioskAppDetail();

            app.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
            app.setAppLable(cursor.getString(cursor.getColumnIndex("label")));
            app.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            app.setLaunchatStartup(cursor.getInt(cursor.getColumnIndex("launch_at_startup")));
            app.setComponentName(cursor.getString(cursor.getColumnIndex("component_name")));
            app.setHideIconinHomescreen(cursor.getInt(cursor.getColumnIndex("hide_iconin_homescreen")));
            systemAppFlag = cursor.getInt(cursor.getColumnIndex("is_system_app"));
            app.setSystemApp(systemAppFlag);
            app.setFoderId(cursor.getInt(cursor.getColumnIndex("folder_id")));
            app.setAppIcon(cursor.getInt(cursor.getColumnIndex("icon")));
            app.setAppPassword(cursor.getString(cursor.getColumnIndex("password")));
            app.setRestartAppOnRelaunch(cursor.getInt(cursor.getColumnIndex("restart_app_onrelaunch")));
            // Because the loaded row becomes storedApp, a save keeps the row's _id, folder, icon,
            // password and relaunch values.
            storedApp = app;
            showAppDetail(app);
        }
        // The cursor is closed whether or not it returned any rows.
        if (cursor != null)
            cursor.close();
    }

    /**
     * The icon is chosen in order. With no component name, the package's application icon is used.
     * If the component resolves, that activity's icon is used. Otherwise the package's launch
     * activity icon is used, falling back to the application icon.
     */
    public void showAppDetail(KioskAppDetail app)
    {
        try
        {
            Drawable displayIcon = null;
            String packageName = app.getPackageName();
            String componentName = app.getComponentName();
            if (componentName == null || componentName.trim().isEmpty())
            {
                ApplicationInfo ai = packageManager.getApplicationInfo(app.getPackageName(), 0);
                displayIcon = ai.loadIcon(packageManager);
                appIconView.setImageDrawable(displayIcon);
            } else
            {
                Intent intent = new Intent();
                ComponentName cn = new ComponentName(packageName, componentName);
                intent.setComponent(cn);
                ResolveInfo info = getPackageManager().resolveActivity(intent, 0);

                if (info != null)
                {
                    displayIcon = info.activityInfo.loadIcon(packageManager);
                    appIconView.setImageDrawable(displayIcon);
                } else
                {

                    // getLaunchIntentForPackage can return null. The resulting exception is
                    // caught, className stays null, and the application icon is used instead.
                    String className = null;
                    try
                    {
                        className = appContext.getPackageManager().getLaunchIntentForPackage
                                (packageName).getComponent().getClassName();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    if (className != null)
                    {
                        {
                            Intent intentClass = new Intent();
                            ComponentName componentNameClass = new ComponentName(packageName, className);
                            intentClass.setComponent(componentNameClass);
                            ResolveInfo infoClass = packageManager.resolveActivity(intentClass, 0);

                            if (infoClass != null)
                            {
                                displayIcon = infoClass.activityInfo.loadIcon(appContext.getPackageManager());
                                appIconView.setImageDrawable(displayIcon);
                            } else
                            {
                                ApplicationInfo ai = packageManager.getApplicationInfo(app.getPackageName(), 0);
                                displayIcon = ai.loadIcon(packageManager);
                                appIconView.setImageDrawable(displayIcon);
                            }
                        }
                    } else
                    {
                        ApplicationInfo ai = packageManager.getApplicationInfo(app.getPackageName(), 0);
                        displayIcon = ai.loadIcon(packageManager);
                        appIconView.setImageDrawable(displayIcon);
                    }
                }
            }

            // If the icon lookup above throws NameNotFoundException, for example for an
            // uninstalled package, the catch below fills the label and checkboxes instead.
            appNameView.setText(app.getAppLable());

            packageNameView.setText(app.getPackageName());
            appLabelEdit.setText(app.getAppLable());
            int value = app.getLaunchatStartup();
            if (value == 1)
                launchAtStartupBox.setChecked(true);
            else
                launchAtStartupBox.setChecked(false);

            value = app.getHideIconinHomescreen();

            if (value == 1)
                hideOnHomeBox.setChecked(true);
            else
                hideOnHomeBox.setChecked(false);
            // A system app (flag 1) has every field and checkbox disabled. Otherwise the fields
            // are enabled and the cursor moves to the end of the label.
            if (app.isSystemApp() == 1) {
                appNameView.setEnabled(false);
                packageNameView.setEnabled(false);
                appLabelEdit.setEnabled(false);
                launchAtStartupBox.setEnabled(false);
                hideOnHomeBox.setEnabled(false);
            }
            else {
                appNameView.setEnabled(true);
                packageNameView.setEnabled(true);
                appLabelEdit.setEnabled(true);
                launchAtStartupBox.setEnabled(true);
                hideOnHomeBox.setEnabled(true);
                appLabelEdit.setSelection(appLabelEdit.getText().length());
            }
        }catch(PackageManager.NameNotFoundException nfe)
    {
        nfe.printStackTrace();
        appNameView.setText(app.getAppLable());
        packageNameView.setText(app.getPackageName());
        appLabelEdit.setText(app.getAppLable());
        // In this branch the enabled state of the views is not touched.
        launchAtStartupBox.setChecked(app.getLaunchatStartup() == 1);
        hideOnHomeBox.setChecked(app.getHideIconinHomescreen() == 1);
    } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel breaks out to finish() without writing anything. An unknown view id returns
        // without finishing.
        switch (v.getId())
        {
            case R.id.buttonCancel:
                break;

            case R.id.buttonSaveApp:

                // This is the same object as storedApp, so the edits change it in place.
                KioskAppDetail updatedApp = storedApp;
                // A blank label keeps the stored one.
                if (!TextUtils.isEmpty(appLabelEdit.getText().toString()))
                    updatedApp.setAppLable(appLabelEdit.getText().toString());

                // The package and component names come from the Intent extras, not from the loaded
                // row.
                updatedApp.setPackageName(packageName);
                // The checkbox state is stored as an int: checked is 1, unchecked is 0.
                int selectedValue = (launchAtStartupBox.isChecked()) ? 1 : 0;
                updatedApp.setLaunchatStartup(selectedValue);
                updatedApp.setComponentName(componentName);

                selectedValue = (hideOnHomeBox.isChecked()) ? 1 : 0;
                updatedApp.setHideIconinHomescreen(selectedValue);
                updatedApp.setSystemApp(systemAppFlag);
                // updateApp receives the record together with the _id copied in loadAppDetail.
                database.updateApp(updatedApp);

                break;

            default:
                return;
        }


        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_allowed_app_customization);
        appContext = this;

        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags
                    (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        themeHelper = new net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper(this);
        net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper.applyWindowTheme(getWindow(), actionBar);

        appIconView = (ImageView) findViewById(R.id.app_icon);
        appNameView = (TextView) findViewById(R.id.app_name);
        packageNameView = (TextView) findViewById(R.id.app_package_name);
        EditText editTextChangeAppIcon = (EditText) findViewById(R.id.editTextChangeAppIcon);
        appLabelEdit = (EditText) findViewById(R.id.editTextChangeAppLabel);
        EditText editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        Button buttonBrowseIcon = (Button) findViewById(R.id.buttonBrowseIcon);
        saveAppButton = (Button) findViewById(R.id.buttonSaveApp);
        saveAppButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);

        launchAtStartupBox = (CheckBox) findViewById(R.id.checkBoxLaunchAtStartup);
        hideOnHomeBox = (CheckBox) findViewById(R.id.chkHideAtHomeScreen);

        Spinner spinnerStartupDelay = (Spinner) findViewById(R.id.spinnerStartupDelay);


        database = new KioskDatabase(AllowedAppCustomizationActivity.this);
        // Opened here, then opened again in each onResume, which also runs after onCreate.
        database.openDatabase();
        packageManager = getPackageManager();

        Intent intent = getIntent();
        // Only the package and component name extras are kept. The id and app-name extras are read
        // but their values are not used.
        packageName = intent.getStringExtra("extrapkgname");
        intent.getIntExtra("extraappid", 0);
        intent.getStringExtra("extrappname");
        componentName = intent.getStringExtra("extracomponentname");

        loadAppDetail();
        // This runs after loadAppDetail, so the box holds the app's stored value here.
        if (launchAtStartupBox.isChecked())
            KioskUtil.putAppSettingBoolean(getApplicationContext(), "admin_of_app", true);
        else
            KioskUtil.putAppSettingBoolean(getApplicationContext(), "admin_of_app", false);
        // A value of 0 means no primary colour is stored, and the checkboxes get the fixed
        // fallback tint.
        int strPrimaryColor =  KioskUtil.getAppSettingInt(AllowedAppCustomizationActivity.this, "strPrimaryColor", 0);
        if (strPrimaryColor != 0)
        {


            cancelButton.setBackgroundColor(strPrimaryColor);
            saveAppButton.setBackgroundColor(strPrimaryColor);
            // Both the checked and unchecked states map to the same colour, so each box looks the
            // same tint either way.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            };

            int[] colors = new int[]{
                    strPrimaryColor,
                    strPrimaryColor
            };

            ColorStateList myList = new ColorStateList(states, colors);
            CompoundButtonCompat.setButtonTintList(launchAtStartupBox, myList);
            CompoundButtonCompat.setButtonTintList(hideOnHomeBox, myList);

        } else  {

            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            };

            int[] colors = new int[]{
                    Color.parseColor("#990D00"),
                    Color.parseColor("#990D00")
            };

            ColorStateList myList = new ColorStateList(states, colors);
            CompoundButtonCompat.setButtonTintList(launchAtStartupBox, myList);
            CompoundButtonCompat.setButtonTintList(hideOnHomeBox, myList);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // action bar home button clicked
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The connection is released whenever the screen leaves the foreground. onResume reopens
        // it.
        database.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The theme and window styling are applied again on every resume, not just on first
        // creation.
        setTheme(KioskUtil.THEME_RES);
        themeHelper = new net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper(this);
        net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper.applyWindowTheme(getWindow(), actionBar);

        database.openDatabase();
    }

}
