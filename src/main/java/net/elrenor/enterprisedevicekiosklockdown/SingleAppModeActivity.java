/*
 * Shows a preference screen that turns Single App Mode on or off, and allows it only when the app
 * database holds the right number of non-system apps. The activity styles its window, opens the
 * database and stores itself in static fields before it commits SettingsFragment, which reads
 * those statics. On creation the fragment syncs the checkbox with the stored
 * "single_app_mode_checkbox" flag. On a click it recounts the apps, writes the three mode flags
 * and explains the result in a dialog. The required count is two in app launcher mode and one
 * otherwise.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

@SuppressWarnings({"deprecation"})
public class SingleAppModeActivity extends AppCompatActivity {
    private static String logTag = SingleAppModeActivity.class.getSimpleName();
    // Holds the dialog most recently shown by showDialog; the OK button dismisses through this
    // field, so it must point at the dialog that button belongs to.
    public static AlertDialog currentDialog;
    // Shared by the activity and the fragment; the fragment's onCreate replaces the activity's
    // instance with its own, so later queries go through the fragment's helper.
    protected static KioskDatabase dbHelper;
    static ActionBar actionBar;
    // Set to the activity in onCreate and used by the fragment as the context for its dialogs and
    // for KioskPolicy.
    static Context appContext;
    ThemeHelper windowStyler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTheme(KioskUtil.THEME_RES);
        windowStyler = new ThemeHelper(this);
        ThemeHelper.applyStyle(getWindow(), actionBar);
        setTitle(R.string.activity_title_singleAppMode);

        // When "screen_timeout" is false, which is also the default when it is unset, the window
        // keeps the screen on while this activity is visible.
        boolean active = KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false);
        if (!active) {
            Log.i(logTag, "Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        dbHelper = new KioskDatabase(this);
        dbHelper.openDatabase();
        // Assigned before the fragment transaction below because SettingsFragment reads appContext
        // in onCreate and in createDialog.
        appContext = this;

        // The fragment replaces the activity's whole content area; the activity sets no layout of
        // its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled and it routes to normal back behaviour; every item,
        // handled or not, is reported as consumed.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

        CheckBoxPreference singleAppModePref;
        Preference howItWorksPref;


        /**
         * Builds a non-cancelable dialog with the given title and body and tints its OK button
         * with the primary color. The close icon dismisses this dialog and the OK button dismisses
         * currentDialog. It does not show the dialog: showDialog does that and also sets
         * currentDialog, which the OK button needs.
         */
        public AlertDialog createDialog(String title, String content) {
            LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.single_app_mode_item_layout, null);
            AppCompatButton btnOkpress = (AppCompatButton) view.findViewById(R.id.ok_btn);
            ImageView imgCloseDialog = (ImageView) view.findViewById(R.id.imgCloseDialog);
            TextView tvcontent = (TextView) view.findViewById(R.id.content_desc_id);
            TextView tvtitle = (TextView) view.findViewById(R.id.title_id);
            tvtitle.setText(title);
            tvcontent.setText(content);
            KioskUtil.applyPrimaryColor(btnOkpress, getActivity());
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyDialogStyle1);
            builder.setView(view);
            AlertDialog alertDialog = builder.create();
            try {
                alertDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            imgCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();

                }
            });


            btnOkpress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    currentDialog.dismiss();
                }
            });
            return alertDialog;
        }

        /**
         * Replaces currentDialog with a fresh dialog and shows it, then allows dismissal by an
         * outside touch, which createDialog had turned off.
         */
        public void showDialog(String title, String content) {

            currentDialog = createDialog(title, content);
            currentDialog.setCanceledOnTouchOutside(true);
            currentDialog.show();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            dbHelper = new KioskDatabase(getActivity());
            dbHelper.openDatabase();

            if (!dbHelper.isDatabaseOpen()) {
                dbHelper.openDatabase();
            }
            addPreferencesFromResource(R.xml.single_app_mode);

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("app_setting", MODE_PRIVATE);
            singleAppModePref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_single_app_mode));
            singleAppModePref.setOnPreferenceClickListener(this);

            howItWorksPref = findPreference(getString(R.string.pref_key_how_single_mode_app_works));
            howItWorksPref.setOnPreferenceClickListener(this);

            // Counts rows whose is_system_app column is 0; for example, rows flagged 0, 1, 0 give
            // a count of 2.
            int countPackages = 0;
            Cursor cursor = dbHelper.getApps();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("is_system_app")) == 0) {
                    countPackages = countPackages + 1;
                }
            }
            cursor.close();

            // The box is restored from the stored flag only when the count fits the mode. In
            // launcher mode a count of 1 unchecks the box and clears the flag, a count above 2, or
            // 2 with the flag false, unchecks it but leaves the flag, and 2 with the flag true
            // checks it.
            if (KioskPolicy.getInstance(appContext).isAppLauncherMode()) {
                if (countPackages == 1) {
                    singleAppModePref.setChecked(false);
                    KioskUtil.putAppSettingBoolean(getActivity(), "single_app_mode_checkbox", false);
                } else if (countPackages > 2 || countPackages == 2 && !KioskUtil.getAppSettingBoolean(getActivity(), "single_app_mode_checkbox", false)) {
                    singleAppModePref.setChecked(false);

                } else if (KioskUtil.getAppSettingBoolean(getActivity(), "single_app_mode_checkbox", false)) {
                    singleAppModePref.setChecked(true);

                }

            } else {
                // Outside launcher mode the same rule is shifted down by one: 0 unchecks and
                // clears the flag, more than 1, or 1 with the flag false, unchecks, and 1 with the
                // flag true checks.
                if (countPackages == 0) {
                    singleAppModePref.setChecked(false);
                    KioskUtil.putAppSettingBoolean(getActivity(), "single_app_mode_checkbox", false);
                } else if (countPackages > 1 || countPackages == 1 && !KioskUtil.getAppSettingBoolean(getActivity(), "single_app_mode_checkbox", false)) {
                    singleAppModePref.setChecked(false);

                } else if (KioskUtil.getAppSettingBoolean(getActivity(), "single_app_mode_checkbox", false)) {
                    singleAppModePref.setChecked(true);

                }
            }


        }


        @Override
        public void onPause() {
            super.onPause();

        }


        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            String key = preference.getKey();
            if (key.equals(getString(R.string.pref_key_single_app_mode))) {

            }

            return true;
        }


        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if (key.equals(getString(R.string.pref_key_single_app_mode))) {
                // The checkbox has already toggled by the time this listener runs, so isChecked()
                // gives the state the user asked for.
                if (singleAppModePref.isChecked()) {
                    int countPackages = 0;
                    // Rescans the apps: a row with this app's own package marks the kiosk as
                    // included in the policy, and user rows are counted as in onCreate.
                    Cursor cursor = dbHelper.getApps();

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        if (cursor.getString(cursor.getColumnIndex("package_name")).equals("net.elrenor.enterprisedevicekiosklockdown")) {
                            KioskPolicy.getInstance(appContext).setKioskIncluded(true);
                        }
                        if (cursor.getInt(cursor.getColumnIndex("is_system_app")) == 0) {
                            countPackages = countPackages + 1;
                        }


                    }
                    cursor.close();
                    // Enabling succeeds only with exactly two user apps in launcher mode, or
                    // exactly one otherwise. Any other count, such as three in launcher mode,
                    // shows the more-than-one-app message, unchecks the box and clears only
                    // is_singlemode_app_active. On success all three flags are set true.
                    if (KioskPolicy.getInstance(appContext).isAppLauncherMode()) {
                        if (countPackages == 1 || countPackages != 2) {
                            showDialog(getString(R.string.title_of_single_app_mode_dialog), getString(R.string.message_of_single_app_mode_more_than_one_app_dialog));
                            singleAppModePref.setChecked(false);
                            KioskUtil.putAppSettingBoolean(getActivity(), "is_singlemode_app_active", false);

                        } else {
                            KioskUtil.putAppSettingBoolean(getActivity(), "single_app_mode_checkbox", true);
                            KioskUtil.putAppSettingBoolean(getActivity(), "single_app_mode", true);
                            KioskUtil.putAppSettingBoolean(getActivity(), "is_singlemode_app_active", true);
                            showDialog(getString(R.string.title_of_single_app_mode_dialog), getString(R.string.message_of_single_app_mode_one_app_dialog));
                            singleAppModePref.setChecked(true);
                        }

                    } else {
                        if (countPackages == 0 || countPackages != 1) {
                            showDialog(getString(R.string.title_of_single_app_mode_dialog), getString(R.string.message_of_single_app_mode_more_than_one_app_dialog));
                            singleAppModePref.setChecked(false);
                            KioskUtil.putAppSettingBoolean(getActivity(), "is_singlemode_app_active", false);
                        } else {
                            KioskUtil.putAppSettingBoolean(getActivity(), "single_app_mode_checkbox", true);
                            KioskUtil.putAppSettingBoolean(getActivity(), "single_app_mode", true);
                            KioskUtil.putAppSettingBoolean(getActivity(), "is_singlemode_app_active", true);
                            showDialog(getString(R.string.title_of_single_app_mode_dialog), getString(R.string.message_of_single_app_mode_one_app_dialog));
                            singleAppModePref.setChecked(true);

                        }

                    }

                } else {
                    // Disabling clears all three flags and removes the kiosk from the policy,
                    // whatever the app count.
                    KioskUtil.putAppSettingBoolean(getActivity(), "single_app_mode_checkbox", false);

                    KioskUtil.putAppSettingBoolean(getActivity(), "single_app_mode", false);
                    KioskUtil.putAppSettingBoolean(getActivity(), "is_singlemode_app_active", false);
                    singleAppModePref.setChecked(false);
                    KioskPolicy.getInstance(appContext).setKioskIncluded(false);
                }


            }
            // This test runs separately from the one above, so a click on the how-it-works
            // preference only shows the fixed exit steps.
            if (key.equals(getString(R.string.pref_key_how_single_mode_app_works))) {
                showDialog("How to exit from Single App Mode", "To disable Single App Mode " +
                        "follow these steps \n\n" +
                        "1. Reboot Device\n\n2. You will see a screen with loading icon for 10 seconds.\nTap this screen for number of times Defined to open Admin Settings (Default: 5 times)\n\n3. From Admin setting you can disable Single Application Mode\n\n" +
                       "For further help contact support@company.example");

            }
            return true;
        }

        /**
         * Reopens the shared helper if it was closed, because the click handler queries it
         * directly.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (!dbHelper.isDatabaseOpen()) {
                dbHelper.openDatabase();
            }
        }


    }


}
