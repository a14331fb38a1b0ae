/*
 * Presents the kiosk browser settings: the activity shows a PreferenceFragment whose rows are
 * loaded from an XML resource, filled from values read through KioskUtil, and written back through
 * KioskUtil when changed. Timeout, startup delay, screensaver timeout and blacklist values are
 * typed into four dialogs built by static helpers. Each of those dialogs is held in a static field
 * that its own buttons dismiss through, while orientation uses a separate chooser dialog. Single
 * URL mode is checked against the KioskDatabase app and website lists in the fragment's onCreate,
 * in onResume and in its change listener. The activity must set activityContext before the
 * fragment's onResume reads it.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.firebase.ScheduleManager;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Activity shell around SettingsFragment: it sets up the action bar, theme and keep-screen-on
 * flag, then places the fragment as its whole content. The static helpers below build the dialogs
 * the fragment opens, and each takes the fragment's activity as a parameter rather than using this
 * instance.
 */
public class BrowserSettingActivity extends AppCompatActivity {
    /**
     * Holds the most recently created BrowserSettingActivity. SettingsFragment uses it to reach
     * KioskPolicy after its onCreate.
     */
    public static Context activityContext;
    /**
     * The idle-timeout dialog that is open, or the last one opened. The caller assigns the return
     * value of createTimeoutDialog here before showing it, because that dialog's cancel and OK
     * listeners dismiss through this field. Calling the helper without storing its result would
     * leave those buttons acting on an older dialog, or on null if none was stored yet.
     */
    private static AlertDialog timeoutDialog;
    /**
     * Blacklist URL dialog opened from the fragment; its close icon dismisses through this field,
     * so it is assigned before show like the other three.
     */
    private static AlertDialog blacklistDialog;
    /**
     * Startup-delay dialog; both buttons of createDelayDialog dismiss through this field, so it
     * must hold the dialog those buttons belong to.
     */
    private static AlertDialog delayDialog;
    /**
     * Screensaver-timeout dialog; the listeners in createScreensaverDialog dismiss it through this
     * field.
     */
    private static AlertDialog screensaverDialog;
    /**
     * Support action bar fetched in onCreate; it can be null when the theme has no action bar,
     * which onCreate checks before enabling the up arrow.
     */
    androidx.appcompat.app.ActionBar actionBar;
    ThemeHelper toolbarStyler;
    /**
     * Reassigned by each of the four create...Dialog helpers from the activity it is given, and
     * used at once to inflate that dialog's layout; the value left afterwards is whichever helper
     * ran last.
     */
    public static LayoutInflater layoutInflater;


    /**
     * Preference screen for the browser settings. Rows are looked up by key in onCreate, and each
     * checkbox is mirrored from a KioskUtil setting and gets its own anonymous change listener
     * that stores the new value. Rows that edit numbers, URLs or orientation open dialogs from the
     * outer class. The fragment itself handles clicks only for the whitelist row.
     */
    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
        CheckBoxPreference singleUrlModePref;
        CheckBoxPreference idlePageTimeoutPref;
        CheckBoxPreference fullScreenPref;
        CheckBoxPreference hideToolbarPref;
        Preference timeoutCustomizePref;
        Preference screensaverTimeoutPref;
        Preference delayedLoadPref;
        CheckBoxPreference swipeToolbarPref;
        CheckBoxPreference screensaverPref;
        Preference orientationPref;
        CheckBoxPreference homeIconPref;
        CheckBoxPreference restartAppPref;
        CheckBoxPreference clearCookiesPref;
        CheckBoxPreference clearFormsPref;
        CheckBoxPreference reloadOnNetworkPref;
        /**
         * Stops the whitelist row from starting ManageWebsitesActivity more than once: the first
         * click clears it, and onResume sets it back when the fragment is shown again.
         */
        boolean clickEnabled = true;
        CheckBoxPreference zoomPref;
        /**
         * Edits the idle timeout as text but is taken out of its category in onCreate, so it is
         * not shown. The code still sets its text and enabled state to match the stored timeout,
         * and its change listener writes the timeout key.
         */
        EditTextPreference timeoutPref;
        /**
         * Category that holds timeoutPref in the XML; here it is used only to remove that row.
         */
        PreferenceCategory timeoutCategory;
        Preference whiteListPref;
        CheckBoxPreference enableBlacklistPref;
        Preference blacklistUrlsPref;

        /**
         * Static and opened lazily in onCreate, so later fragments reuse the same connection.
         * countWebsites and onResume read it without a null check and rely on onCreate having run
         * first.
         */
        protected static KioskDatabase database;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before any findPreference call, since the rows exist only once the XML has
            // been added.
            addPreferencesFromResource(R.xml.browser_setting);
            PreferenceScreen allPreferences = (PreferenceScreen) findPreference(getString(R.string.pref_key_myPreferenceScreen));
            // Each lookup casts to the row type declared in the XML. A missing key gives null, and
            // a row of another type throws ClassCastException here, so the XML and these casts
            // have to change together.
            timeoutPref = (EditTextPreference) findPreference(getString(R.string.pref_key_timeout));
            singleUrlModePref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_single_url_mode));
            idlePageTimeoutPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_idle_page_timeout));
            fullScreenPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_full_screen_mode));
            hideToolbarPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_hide_toolbar));
            swipeToolbarPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_show_toolbar_on_swipe_down));
            screensaverPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_screensaver));
            homeIconPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_homeicon));
            restartAppPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_show_restart_app));
            clearCookiesPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_clear_cookies));
            clearFormsPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_clear_forms));
            reloadOnNetworkPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_reload_on_network_connect));
            enableBlacklistPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_enable_blacklist));
            zoomPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_enable_zoom));
            orientationPref = findPreference(getString(R.string.pref_key_customize_home_orientation));
            timeoutCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_customize_timeout_remove));
            whiteListPref = findPreference(getString(R.string.pref_key_white_list_website));
            // The whitelist row is the only one routed to the fragment's own onPreferenceClick;
            // the other clickable rows get anonymous listeners below.
            whiteListPref.setOnPreferenceClickListener(this);
            // Taking timeoutPref out of the category hides it, but the object is still held in the
            // field, so later setText and setEnabled calls on it still work.
            timeoutCategory.removePreference(timeoutPref);
            timeoutCustomizePref = findPreference(getString(R.string.pref_key_customize_timeout));
            // The idle-timeout editor row starts disabled and greyed out; the idle block further
            // down enables it when the stored idle flag is on.
            timeoutCustomizePref.setEnabled(false);
            timeoutCustomizePref.setLayoutResource(R.layout.preference_raw_disable);
            screensaverTimeoutPref = findPreference(getString(R.string.pref_key_screensaver_timeout_new));
            delayedLoadPref = findPreference(getString(R.string.pref_key_timeout_delayed));
            blacklistUrlsPref = findPreference(getString(R.string.pref_key_blacklist_urls1));

            // Each dialog row follows the same pattern. It builds the dialog with the outer helper
            // and stores it in its static field before showing it, so the dialog's buttons can
            // dismiss it. It then returns true to mark the click as handled.
            blacklistUrlsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    blacklistDialog = createBlacklistDialog(getActivity());
                    // Touches outside the dialog do not close it, so it ends through its own
                    // buttons or the back key.
                    blacklistDialog.setCanceledOnTouchOutside(false);
                    blacklistDialog.show();
                    return true;
                }
            });
            // Opens the startup-delay editor, which stores its number under
            // delayed_load_on_startup.
            delayedLoadPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    delayDialog = createDelayDialog(getActivity());
                    delayDialog.setCanceledOnTouchOutside(false);
                    delayDialog.show();
                    return true;
                }
            });

            // Opens the idle-timeout editor; this row is disabled unless the idle flag is on, so
            // the dialog can only be reached then.
            timeoutCustomizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    timeoutDialog = createTimeoutDialog(getActivity());
                    timeoutDialog.setCanceledOnTouchOutside(false);
                    timeoutDialog.show();
                    return true;
                }
            });

            // The screensaver flag counts as off when it has never been stored, as in WebViewActivity.
            if (KioskUtil.getAppSettingBoolean(getActivity(), "screensaver", false)) {
                screensaverPref.setChecked(true);
                screensaverTimeoutPref.setEnabled(true);
                // Swapping between preference_raw and preference_raw_disable keeps the row's look
                // in step with setEnabled; the same pairing is repeated wherever a dependent row
                // is switched.
                screensaverTimeoutPref.setLayoutResource(R.layout.preference_raw);
            } else {
                screensaverPref.setChecked(false);
                screensaverTimeoutPref.setEnabled(false);
                screensaverTimeoutPref.setLayoutResource(R.layout.preference_raw_disable);
            }


            // The blacklist flag counts as off when it has never been stored, as in WebViewActivity.
            if (KioskUtil.getAppSettingBoolean(getActivity(), "enable_blacklist", false)) {
                enableBlacklistPref.setChecked(true);
                // The URL list row is clickable only while the blacklist is on; the stored URLs
                // are not touched either way.
                blacklistUrlsPref.setEnabled(true);
                blacklistUrlsPref.setLayoutResource(R.layout.preference_raw);
            } else {
                enableBlacklistPref.setChecked(false);
                blacklistUrlsPref.setEnabled(false);
                blacklistUrlsPref.setLayoutResource(R.layout.preference_raw_disable);
            }

            // Opens the screensaver-timeout editor; it can be reached only while the screensaver
            // flag has enabled this row.
            screensaverTimeoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    screensaverDialog = createScreensaverDialog(getActivity());
                    screensaverDialog.setCanceledOnTouchOutside(false);
                    screensaverDialog.show();
                    return true;
                }
            });
            // The row itself is passed in so the chooser can rewrite its summary after a choice.
            orientationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showOrientationDialog(orientationPref, getActivity());
                    return true;
                }
            });
            // Built from the application context, so it does not depend on activityContext.
            // The database is opened once and shared by later fragment creations.
            if (database == null) {
                database = new KioskDatabase(getActivity().getApplicationContext());
                database.openDatabase();
            }

            // Idle page timeout defaults to off. When it is on, the editor row is enabled and the
            // hidden timeoutPref mirrors the stored timeout. A stored 5 shows as "5", while a
            // stored or missing 0 shows as "0" and leaves timeoutPref's enabled state unchanged.
            if (KioskUtil.getAppSettingBoolean(getActivity(), "idle_page_time_out", false)) {
                idlePageTimeoutPref.setChecked(true);
                timeoutCustomizePref.setLayoutResource(R.layout.preference_raw);
                timeoutCustomizePref.setEnabled(true);
                if (KioskUtil.getAppSettingInt(getActivity(), "timeout", 0) != 0) {
                    int timeout = KioskUtil.getAppSettingInt(getActivity(), "timeout", 0);
                    timeoutPref.setText(String.valueOf(timeout));
                    timeoutPref.setEnabled(true);
                } else {
                    timeoutPref.setText("0");
                }

            } else {
                idlePageTimeoutPref.setChecked(false);
                timeoutCustomizePref.setEnabled(false);
                timeoutCustomizePref.setLayoutResource(R.layout.preference_raw_disable);
                timeoutPref.setEnabled(false);
                // With the idle flag off, timeoutPref is disabled and reset to "0" whatever number
                // is stored.
                timeoutPref.setText("0");
            }

            // Each of the next flags defaults to off when it was never stored and is copied to its
            // checkbox as is; the matching change listener further down writes the same key back.
            if (KioskUtil.getAppSettingBoolean(getActivity(), "full_screen_mode", false)) {
                fullScreenPref.setChecked(true);
            } else {
                fullScreenPref.setChecked(false);
            }

            if (KioskUtil.getAppSettingBoolean(getActivity(), "hide_toolbar", false)) {
                hideToolbarPref.setChecked(true);
            } else {
                hideToolbarPref.setChecked(false);
            }

            if (KioskUtil.getAppSettingBoolean(getActivity(), "show_toolbar_on_swipe_down", false)) {
                swipeToolbarPref.setChecked(true);
            } else {
                swipeToolbarPref.setChecked(false);
            }

            KioskUtil.getAppSettingString(getActivity(), "orientation", "Portrait");
            // The summary shows the stored orientation name, or "Portrait" when none was stored,
            // which is the same default showOrientationDialog uses.
            orientationPref.setSummary(KioskUtil.getAppSettingString(getActivity(), "orientation", "Portrait"));
            if (KioskUtil.getAppSettingBoolean(getActivity(), "homeicon", false)) {
                homeIconPref.setChecked(true);
            } else {
                homeIconPref.setChecked(false);
            }

            // The zoom checkbox is backed by the stored key hideUrl, not by a zoom key. Its
            // listener writes that same key, so both places must change together.
            if (!KioskUtil.getAppSettingBoolean(getActivity(), "hideUrl", false)) {
                zoomPref.setChecked(false);
            } else {
                zoomPref.setChecked(true);
            }

            if (KioskUtil.getAppSettingBoolean(getActivity(), "show_restart_app", false)) {
                restartAppPref.setChecked(true);
            } else {
                restartAppPref.setChecked(false);
            }

            if (KioskUtil.getAppSettingBoolean(getActivity(), "clear_cookies", false)) {
                clearCookiesPref.setChecked(true);
            } else {
                clearCookiesPref.setChecked(false);
            }

            if (KioskUtil.getAppSettingBoolean(getActivity(), "clear_forms", false)) {
                clearFormsPref.setChecked(true);
            } else {
                clearFormsPref.setChecked(false);
            }

            if (KioskUtil.getAppSettingBoolean(getActivity(), "reload_on_network_connect", false)) {
                reloadOnNetworkPref.setChecked(true);
            } else {
                reloadOnNetworkPref.setChecked(false);
            }

            // A stored false unchecks the box. A stored true leaves whatever checked state the row
            // already had, and the check below may still clear it.
            if (!KioskUtil.getAppSettingBoolean(getActivity(), "single_url_mode", false)) {
                singleUrlModePref.setChecked(false);
            }

            // Count the non-system apps; single URL mode is switched off when other apps or not exactly one website are set up
            Cursor cursor = database.getApps();
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and count stays 0.
            cursor.moveToFirst();
            int count = 0;
            while (!cursor.isAfterLast()) {
                // This app's own package in the app list switches KioskPolicy to single URL mode.
                // count gathers rows whose is_system_app column is 0, whether or not that row is
                // this app.
                if (cursor.getString(cursor.getColumnIndex("package_name")).equals("net.elrenor.enterprisedevicekiosklockdown")) {
                    KioskPolicy.getInstance(getActivity()).setSingleUrlMode(true);
                }
                if (cursor.getInt(cursor.getColumnIndex("is_system_app")) == 0) {
                    count++;
                }
                cursor.moveToNext();
            }
            cursor.close();

            // Clears the stored flag unless the setup fits a single website. With the policy off:
            // 2 non-system apps clear it, and 0 apps with 0 or 3 websites clear it, but 0 apps
            // with 1 website keep it. With the policy on, one non-system app (which can be this
            // app itself) keeps it, while 2 apps clear it.
            if (!KioskPolicy.getInstance(getActivity()).isSingleUrlMode()) {
                if (count > 0) {
                    singleUrlModePref.setChecked(false);
                    KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                } else if (countWebsites() == 1) {

                } else {
                    singleUrlModePref.setChecked(false);
                    KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                }
            } else {
                if (count > 1) {
                    singleUrlModePref.setChecked(false);
                    KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                }
            }


            // Ticking the box re-scans the apps and then shows one message dialog whose buttons
            // settle the final state; unticking just stores false. Returning true lets the
            // checkbox take the new value at once, so a button that later unchecks it is what
            // reverts the tick.
            if (singleUrlModePref != null) {
                singleUrlModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        // The framework passes a Boolean for checkbox rows; true means the user is
                        // ticking the box.
                        final boolean checked = (Boolean) newValue;
                        if (checked) {
                            // Same scan as in onCreate, repeated so the decision reflects the app
                            // list at the time of the tick; here the policy is reached through
                            // activityContext.
                            Cursor cursor = database.getApps();
                            cursor.moveToFirst();
                            int count = 0;
                            while (!cursor.isAfterLast()) {
                                if (cursor.getString(cursor.getColumnIndex("package_name")).equals("net.elrenor.enterprisedevicekiosklockdown")) {
                                    KioskPolicy.getInstance(activityContext).setSingleUrlMode(true);
                                }
                                if (cursor.getInt(cursor.getColumnIndex("is_system_app")) == 0) {
                                    count++;
                                }
                                cursor.moveToNext();
                            }
                            cursor.close();
                            AlertDialog.Builder mBuilder;
                            final AlertDialog mDialog;
                            View mView;
                            TextView tvOk;
                            TextView tvMsg;

                            ImageView ivClose;
                            // With the policy on, the mode is accepted when at most one non-system
                            // app is set up and exactly one website exists. With the policy off,
                            // it is accepted only with no non-system apps and exactly one website.
                            // Every other case shows a message whose buttons uncheck the box and
                            // store false.
                            if (KioskPolicy.getInstance(getActivity()).isSingleUrlMode()) {
                                if (count > 1) {
                                    final Activity activity = getActivity();
                                    // If the fragment has been detached, getActivity is null. The
                                    // listener then returns true with no dialog, so the tick
                                    // stands and this branch stores nothing.
                                    if (activity == null) {
                                        return true;
                                    }
                                    // True is stored before the dialog opens; both buttons below
                                    // write false again, so leaving through either of them undoes
                                    // it.
                                    KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", true);

                                    mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);
                                    // Only this branch makes the dialog non-cancelable, so the
                                    // back key cannot close it and one of the two buttons has to
                                    // be used.
                                    mBuilder.setCancelable(false);
                                    // Inflated with a null parent because
                                    // AlertDialog.Builder.setView attaches it; custom_alert
                                    // supplies the close icon, message text and OK text used
                                    // below.
                                    mView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);

                                    mBuilder.setView(mView);
                                    mDialog = mBuilder.create();
                                    ivClose = (ImageView) mView.findViewById(R.id.ivClose);
                                    ivClose.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View arg0) {
                                            singleUrlModePref.setChecked(false);
                                            KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                            mDialog.dismiss();
                                        }
                                    });

                                    tvMsg = (TextView) mView.findViewById(R.id.tvMessage);
                                    tvMsg.setText(getString(R.string.message_of_single_url_mode));
                                    tvOk = (TextView) mView.findViewById(R.id.tvOk);

                                    // A stored strPrimaryColor of 0 means no theme colour was
                                    // saved, so the OK text falls back to a fixed colour; any
                                    // other int is used directly as an ARGB colour. Every dialog
                                    // built in this listener uses the same fallback.
                                    int primaryColor = KioskUtil.getAppSettingInt(getActivity(), "strPrimaryColor", 0);
                                    tvOk.setTextColor(primaryColor == 0 ? Color.parseColor("#990D00") : primaryColor);
                                    tvOk.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View arg0) {
                                            singleUrlModePref.setChecked(false);
                                            KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                            mDialog.dismiss();
                                        }
                                    });
                                } else {
                                    // The policy is on and at most one non-system app is set up,
                                    // so the number of stored websites picks the message.
                                    int websiteCount = countWebsites();
                                    // Exactly one website: single URL mode is stored as on before
                                    // the dialog opens; OK keeps it and the close icon turns it
                                    // off.
                                    if (websiteCount == 1) {
                                        final Activity activity = getActivity();
                                        if (activity == null) {
                                            return true;
                                        }
                                        KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", true);

                                        mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);
                                        mView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);

                                        mBuilder.setView(mView);
                                        mDialog = mBuilder.create();
                                        ivClose = (ImageView) mView.findViewById(R.id.ivClose);
                                        ivClose.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                singleUrlModePref.setChecked(false);
                                                KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                                mDialog.dismiss();
                                            }
                                        });

                                        tvMsg = (TextView) mView.findViewById(R.id.tvMessage);
                                        tvMsg.setText(getString(R.string.message_of_single_url_mode_one_app_dialog));
                                        tvOk = (TextView) mView.findViewById(R.id.tvOk);

                                        int primaryColor = KioskUtil.getAppSettingInt(getActivity(), "strPrimaryColor", 0);
                                        tvOk.setTextColor(primaryColor == 0 ? Color.parseColor("#990D00") : primaryColor);
                                        tvOk.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                // OK only re-checks the box; the true written before
                                                // the dialog opened stays.
                                                singleUrlModePref.setChecked(true);
                                                mDialog.dismiss();
                                            }
                                        });
                                    } else if (websiteCount == 0) {
                                        final Activity activity = getActivity();
                                        if (activity == null) {
                                            return true;
                                        }
                                        mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);

                                        mView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);

                                        mBuilder.setView(mView);
                                        mDialog = mBuilder.create();
                                        ivClose = (ImageView) mView.findViewById(R.id.ivClose);
                                        ivClose.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                singleUrlModePref.setChecked(false);
                                                KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                                mDialog.dismiss();
                                            }
                                        });

                                        tvMsg = (TextView) mView.findViewById(R.id.tvMessage);
                                        tvMsg.setText(getString(R.string.messageof_single_url_only_one_url));
                                        tvOk = (TextView) mView.findViewById(R.id.tvOk);

                                        int primaryColor = KioskUtil.getAppSettingInt(getActivity(), "strPrimaryColor", 0);
                                        tvOk.setTextColor(primaryColor == 0 ? Color.parseColor("#990D00") : primaryColor);
                                        tvOk.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                singleUrlModePref.setChecked(false);
                                                KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                                mDialog.dismiss();
                                            }
                                        });
                                    } else {
                                        final Activity activity = getActivity();
                                        if (activity == null) {
                                            return true;
                                        }
                                        mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);
                                        mView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);

                                        mBuilder.setView(mView);
                                        mDialog = mBuilder.create();
                                        ivClose = (ImageView) mView.findViewById(R.id.ivClose);
                                        ivClose.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                singleUrlModePref.setChecked(false);
                                                KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                                mDialog.dismiss();
                                            }
                                        });

                                        tvMsg = (TextView) mView.findViewById(R.id.tvMessage);
                                        tvMsg.setText(getString(R.string.messageof_single_url_only_one_url));
                                        tvOk = (TextView) mView.findViewById(R.id.tvOk);

                                        int primaryColor = KioskUtil.getAppSettingInt(getActivity(), "strPrimaryColor", 0);
                                        tvOk.setTextColor(primaryColor == 0 ? Color.parseColor("#990D00") : primaryColor);
                                        tvOk.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                singleUrlModePref.setChecked(false);
                                                KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                                mDialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Policy off with any non-system app set up: the mode is refused,
                                // and the dialog's buttons uncheck the box and store false.
                                if (count > 0) {
                                    final Activity activity = getActivity();
                                    if (activity == null) {
                                        return true;
                                    }
                                    mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);

                                    mView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);

                                    mBuilder.setView(mView);
                                    mDialog = mBuilder.create();
                                    ivClose = (ImageView) mView.findViewById(R.id.ivClose);
                                    ivClose.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View arg0) {
                                            singleUrlModePref.setChecked(false);
                                            KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                            mDialog.dismiss();
                                        }
                                    });

                                    tvMsg = (TextView) mView.findViewById(R.id.tvMessage);
                                    tvMsg.setText(getString(R.string.message_of_single_url_mode));
                                    tvOk = (TextView) mView.findViewById(R.id.tvOk);

                                    int primaryColor = KioskUtil.getAppSettingInt(getActivity(), "strPrimaryColor", 0);
                                    tvOk.setTextColor(primaryColor == 0 ? Color.parseColor("#990D00") : primaryColor);
                                    tvOk.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View arg0) {
                                            singleUrlModePref.setChecked(false);
                                            KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                            mDialog.dismiss();
                                        }
                                    });

                                } else {
                                    int websiteCount = countWebsites();
                                    // Policy off, no non-system apps and one website. Unlike the
                                    // policy-on branch, nothing is stored before the dialog. The
                                    // flag becomes true only when OK is pressed, and the close
                                    // icon stores false.
                                    if (websiteCount == 1) {
                                        final Activity activity = getActivity();
                                        if (activity == null) {
                                            return true;
                                        }
                                        mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);

                                        mView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);

                                        mBuilder.setView(mView);
                                        mDialog = mBuilder.create();
                                        ivClose = (ImageView) mView.findViewById(R.id.ivClose);
                                        ivClose.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                singleUrlModePref.setChecked(false);
                                                KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                                mDialog.dismiss();
                                            }
                                        });

                                        tvMsg = (TextView) mView.findViewById(R.id.tvMessage);
                                        tvMsg.setText(getString(R.string.message_of_single_url_mode_one_app_dialog));
                                        tvOk = (TextView) mView.findViewById(R.id.tvOk);

                                        int primaryColor = KioskUtil.getAppSettingInt(getActivity(), "strPrimaryColor", 0);
                                        tvOk.setTextColor(primaryColor == 0 ? Color.parseColor("#990D00") : primaryColor);
                                        tvOk.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                singleUrlModePref.setChecked(true);
                                                KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", true);
                                                mDialog.dismiss();
                                            }
                                        });
                                    } else if (websiteCount == 0) {
                                        // Policy off with no websites: message only, and both
                                        // buttons store false.
                                        final Activity activity = getActivity();
                                        if (activity == null) {
                                            return true;
                                        }
                                        mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);

                                        mView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);

                                        mBuilder.setView(mView);
                                        mDialog = mBuilder.create();
                                        ivClose = (ImageView) mView.findViewById(R.id.ivClose);
                                        ivClose.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                singleUrlModePref.setChecked(false);
                                                KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                                mDialog.dismiss();
                                            }
                                        });

                                        tvMsg = (TextView) mView.findViewById(R.id.tvMessage);
                                        tvMsg.setText(getString(R.string.messageof_single_url_only_one_url));
                                        tvOk = (TextView) mView.findViewById(R.id.tvOk);

                                        int primaryColor = KioskUtil.getAppSettingInt(getActivity(), "strPrimaryColor", 0);
                                        tvOk.setTextColor(primaryColor == 0 ? Color.parseColor("#990D00") : primaryColor);
                                        tvOk.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                singleUrlModePref.setChecked(false);
                                                KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                                mDialog.dismiss();
                                            }
                                        });
                                    } else {
                                        // Policy off with two or more websites: the same refusal
                                        // as for no websites.
                                        final Activity activity = getActivity();
                                        if (activity == null) {
                                            return true;
                                        }
                                        mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);

                                        mView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);

                                        mBuilder.setView(mView);
                                        mDialog = mBuilder.create();
                                        ivClose = (ImageView) mView.findViewById(R.id.ivClose);
                                        ivClose.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                singleUrlModePref.setChecked(false);
                                                KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                                mDialog.dismiss();
                                            }
                                        });

                                        tvMsg = (TextView) mView.findViewById(R.id.tvMessage);
                                        tvMsg.setText(getString(R.string.messageof_single_url_only_one_url));
                                        tvOk = (TextView) mView.findViewById(R.id.tvOk);
                                        int primaryColor = KioskUtil.getAppSettingInt(getActivity(), "strPrimaryColor", 0);
                                        tvOk.setTextColor(primaryColor == 0 ? Color.parseColor("#990D00") : primaryColor);
                                        tvOk.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                singleUrlModePref.setChecked(false);
                                                KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                                                mDialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            }
                            // Every path that reaches this line has created mDialog, as the
                            // definite-assignment rule for the final local requires; the early
                            // returns for a detached fragment skip it.
                            mDialog.show();
                        } else {
                            // Unticking: checked is false here, so this stores false and keeps the
                            // box unchecked.
                            KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", checked);
                            singleUrlModePref.setChecked(false);
                        }
                        return true;
                    }
                });
            }

            // Turning the idle timeout on stores the flag and enables both timeout rows. Turning
            // it off also writes a timeout of 0 and blanks timeoutPref, so createTimeoutDialog
            // later pre-fills "0" instead of the old number.
            if (idlePageTimeoutPref != null) {
                idlePageTimeoutPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        if (boolValue) {

                            KioskUtil.putAppSettingBoolean(getActivity(), "idle_page_time_out", boolValue);
                            idlePageTimeoutPref.setChecked(true);
                            timeoutPref.setEnabled(true);
                            timeoutCustomizePref.setEnabled(true);
                            timeoutCustomizePref.setLayoutResource(R.layout.preference_raw);
                        } else {
                            KioskUtil.putAppSettingBoolean(getActivity(), "idle_page_time_out", false);
                            KioskUtil.putAppSettingInt(getActivity(), "timeout", 0);
                            idlePageTimeoutPref.setChecked(false);
                            timeoutPref.setEnabled(false);
                            timeoutPref.setText("");
                            timeoutCustomizePref.setLayoutResource(R.layout.preference_raw_disable);
                            timeoutCustomizePref.setEnabled(false);
                        }
                        return true;
                    }
                });
            }

            // The plain flags from here on follow one pattern. Each stores the new value under its
            // key, then sets the checkbox to the same value, which matches what returning true
            // applies anyway.
            if (fullScreenPref != null) {
                fullScreenPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        KioskUtil.putAppSettingBoolean(getActivity(), "full_screen_mode", boolValue);
                        if (boolValue) {
                            fullScreenPref.setChecked(true);
                        } else {
                            fullScreenPref.setChecked(false);
                        }

                        return true;
                    }
                });
            }

            if (hideToolbarPref != null) {
                hideToolbarPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        KioskUtil.putAppSettingBoolean(getActivity(), "hide_toolbar", boolValue);
                        if (boolValue) {
                            hideToolbarPref.setChecked(true);
                        } else {
                            hideToolbarPref.setChecked(false);
                        }

                        return true;
                    }
                });
            }

            if (swipeToolbarPref != null) {
                swipeToolbarPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        KioskUtil.putAppSettingBoolean(getActivity(), "show_toolbar_on_swipe_down", boolValue);
                        if (boolValue) {
                            swipeToolbarPref.setChecked(true);
                        } else {
                            swipeToolbarPref.setChecked(false);
                        }

                        return true;
                    }
                });
            }

            // Turning the screensaver off also resets screensaver_timeout to 0 and disables its
            // row, so createScreensaverDialog pre-fills "0" if the screensaver is turned on again.
            if (screensaverPref != null) {
                screensaverPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        if (boolValue) {
                            KioskUtil.putAppSettingBoolean(getActivity(), "screensaver", boolValue);
                            screensaverPref.setChecked(true);
                            screensaverTimeoutPref.setEnabled(true);
                            screensaverTimeoutPref.setLayoutResource(R.layout.preference_raw);
                        } else {
                            KioskUtil.putAppSettingBoolean(getActivity(), "screensaver", false);
                            KioskUtil.putAppSettingInt(getActivity(), "screensaver_timeout", 0);
                            screensaverPref.setChecked(false);
                            screensaverTimeoutPref.setEnabled(false);
                            screensaverTimeoutPref.setLayoutResource(R.layout.preference_raw_disable);
                        }


                        return true;
                    }
                });
            }

            if (homeIconPref != null) {
                homeIconPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        KioskUtil.putAppSettingBoolean(getActivity(), "homeicon", boolValue);
                        if (boolValue) {
                            homeIconPref.setChecked(true);
                        } else {
                            homeIconPref.setChecked(false);
                        }

                        return true;
                    }
                });
            }

            // Besides the hideUrl flag, the new state goes to ScheduleManager as the text "true"
            // or "false".
            if (zoomPref != null) {
                zoomPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        if (boolValue) {
                            KioskUtil.putAppSettingBoolean(getActivity(), "hideUrl", true);
                            zoomPref.setChecked(true);
                            ScheduleManager.getInstance().setZoomUrl(String.valueOf(true));
                        } else {
                            KioskUtil.putAppSettingBoolean(getActivity(), "hideUrl", false);
                            zoomPref.setChecked(false);
                            ScheduleManager.getInstance().setZoomUrl(String.valueOf(false));
                        }

                        return true;
                    }
                });
            }

            if (restartAppPref != null) {
                restartAppPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        KioskUtil.putAppSettingBoolean(getActivity(), "show_restart_app", boolValue);
                        if (boolValue) {
                            restartAppPref.setChecked(true);
                        } else {
                            restartAppPref.setChecked(false);
                        }

                        return true;
                    }
                });
            }

            if (clearCookiesPref != null) {
                clearCookiesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        KioskUtil.putAppSettingBoolean(getActivity(), "clear_cookies", boolValue);
                        if (boolValue) {
                            clearCookiesPref.setChecked(true);
                        } else {
                            clearCookiesPref.setChecked(false);
                        }

                        return true;
                    }
                });
            }

            if (clearFormsPref != null) {
                clearFormsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        KioskUtil.putAppSettingBoolean(getActivity(), "clear_forms", boolValue);
                        if (boolValue) {
                            clearFormsPref.setChecked(true);
                        } else {
                            clearFormsPref.setChecked(false);
                        }

                        return true;
                    }
                });
            }

            if (reloadOnNetworkPref != null) {
                reloadOnNetworkPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        KioskUtil.putAppSettingBoolean(getActivity(), "reload_on_network_connect", boolValue);
                        if (boolValue) {
                            reloadOnNetworkPref.setChecked(true);
                        } else {
                            reloadOnNetworkPref.setChecked(false);
                        }

                        return true;
                    }
                });
            }

            // Toggling the blacklist only enables or disables the URL row. black_list_urls is left
            // as stored, and createBlacklistDialog shows it again once the flag is back on.
            if (enableBlacklistPref != null) {
                enableBlacklistPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean boolValue = (boolean) newValue;
                        KioskUtil.putAppSettingBoolean(getActivity(), "enable_blacklist", boolValue);
                        if (boolValue) {
                            enableBlacklistPref.setChecked(true);
                            blacklistUrlsPref.setEnabled(true);
                            blacklistUrlsPref.setLayoutResource(R.layout.preference_raw);

                        } else {
                            enableBlacklistPref.setChecked(false);
                            blacklistUrlsPref.setEnabled(false);
                            blacklistUrlsPref.setLayoutResource(R.layout.preference_raw_disable);
                        }
                        return true;
                    }
                });
            }

            // Listener for the hidden timeoutPref: empty text stores 0, and any other text goes
            // through Integer.parseInt, so "15" stores 15.
            timeoutPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    if (!((String) newValue).equals("")) {
                        KioskUtil.putAppSettingInt(getActivity(), "timeout", Integer.parseInt((String) newValue));
                    } else {
                        KioskUtil.putAppSettingInt(getActivity(), "timeout", 0);
                    }
                    return true;
                }
            });

        }


        /**
         * Counts the rows returned by getWebsiteNames and closes the cursor before returning; it
         * relies on database having been opened in onCreate.
         */
        private int countWebsites() {
            Cursor websites = database.getWebsiteNames();
            int websiteCount = websites.getCount();
            websites.close();
            return websiteCount;
        }

        /**
         * No row in onCreate registers the fragment itself as a change listener, so the rows set
         * up there do not reach this; it would reject any change routed to it.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Log.e("Key is", preference.getKey());
            if (preference.getKey().equals(getString(R.string.pref_key_white_list_website))) {
                // The first click starts ManageWebsitesActivity and blocks further starts until
                // onResume runs again, so a quick double tap does not open it twice.
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent whiteListIntent = new Intent(getActivity(), ManageWebsitesActivity.class);

                    startActivity(whiteListIntent);

                }
            }
            return true;
        }

        @Override
        public void onResume() {
            super.onResume();
            clickEnabled = true;
            Cursor cursor = database.getApps();
            cursor.moveToFirst();
            int count = 0;
            while (!cursor.isAfterLast()) {
                if (cursor.getString(cursor.getColumnIndex("package_name")).equals("net.elrenor.enterprisedevicekiosklockdown")) {
                    KioskPolicy.getInstance(activityContext).setSingleUrlMode(true);
                }
                if (cursor.getInt(cursor.getColumnIndex("is_system_app")) == 0) {
                    count++;
                }
                cursor.moveToNext();
            }
            cursor.close();

            // Same rules as in onCreate. For example, with the policy off and no non-system apps,
            // returning with two websites where there was one unchecks the box and stores false.
            if (!KioskPolicy.getInstance(activityContext).isSingleUrlMode()) {
                if (count > 0) {
                    singleUrlModePref.setChecked(false);
                    KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                } else if (countWebsites() == 1) {

                } else {
                    singleUrlModePref.setChecked(false);
                    KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                }
            } else {
                if (count > 1) {
                    singleUrlModePref.setChecked(false);
                    KioskUtil.putAppSettingBoolean(getActivity(), "single_url_mode", false);
                }
            }
        }
    }


    /**
     * Shows a chooser with four orientations and marks the stored one with the check icon. A tap
     * stores the chosen name under orientation, updates orientationPref's summary and closes the
     * dialog. The names written here are the values this method compares on its next opening, so
     * they must stay spelled exactly as they are.
     */
    private static void showOrientationDialog(Preference orientationPref, final Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        View mView = activity.getLayoutInflater().inflate(R.layout.web_orientation_xml, null);
        mBuilder.setView(mView);
        final androidx.appcompat.app.AlertDialog mDialog = mBuilder.create();
        final ImageView landscape_iv = (ImageView) mView.findViewById(R.id.iv_landscape);
        final ImageView portait_iv = (ImageView) mView.findViewById(R.id.iv_portrait);
        final ImageView reverseportrait_iv = (ImageView) mView.findViewById(R.id.iv_portrait_reverse);
        ImageView cancle = (ImageView) mView.findViewById(R.id.iv_cancle);
        LinearLayout ll_landscape = (LinearLayout) mView.findViewById(R.id.layout_landscape);
        LinearLayout ll_portrait = (LinearLayout) mView.findViewById(R.id.layout_portrait);
        LinearLayout ll_reverseportrait = (LinearLayout) mView.findViewById(R.id.layout_portrait_reverse);
        LinearLayout ll_reverselandscape = (LinearLayout) mView.findViewById(R.id.layout_landscape_reverse);
        final ImageView reverselandscape_iv = (ImageView) mView.findViewById(R.id.iv_landscape_reverse);

        // Defaults to "Portrait" when nothing was stored, matching the summary set in onCreate.
        String orient = KioskUtil.getAppSettingString(activity, "orientation", "Portrait");

        // The matching branch writes the same name back and resets the summary, so opening the
        // chooser and cancelling leaves the setting as it was. A stored name outside the four
        // marks no icon.
        if (orient.equals("Reverse Portrait")) {
            reverselandscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            reverseportrait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
            landscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            portait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            KioskUtil.putAppSettingString(activity, "orientation", "Reverse Portrait");
            orientationPref.setSummary("Reverse Portrait");
        } else if (orient.equals("Portrait")) {
            reverselandscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            reverseportrait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            landscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            portait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
            KioskUtil.putAppSettingString(activity, "orientation", "Portrait");
            orientationPref.setSummary("Portrait");
        } else if (orient.equals("Landscape")) {
            reverselandscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            reverseportrait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            landscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
            portait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            KioskUtil.putAppSettingString(activity, "orientation", "Landscape");
            orientationPref.setSummary("Landscape");
        } else if (orient.equals("Reverse Landscape")) {
            reverselandscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
            reverseportrait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            landscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            portait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            KioskUtil.putAppSettingString(activity, "orientation", "Reverse Landscape");
            orientationPref.setSummary("Reverse Landscape");
        }


        // Each option marks its own icon checked and the other three unchecked, saves its name and
        // summary, then closes the dialog.
        ll_reverseportrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                reverselandscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                reverseportrait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
                landscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                portait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                KioskUtil.putAppSettingString(activity, "orientation", "Reverse Portrait");
                orientationPref.setSummary("Reverse Portrait");
                mDialog.dismiss();
            }
        });

        ll_reverselandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                reverselandscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
                reverseportrait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                landscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                portait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                KioskUtil.putAppSettingString(activity, "orientation", "Reverse Landscape");
                orientationPref.setSummary("Reverse Landscape");
                mDialog.dismiss();
            }
        });

        ll_portrait.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View v) {

                reverselandscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                reverseportrait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                landscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                portait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
                KioskUtil.putAppSettingString(activity, "orientation", "Portrait");
                orientationPref.setSummary("Portrait");
                mDialog.dismiss();
            }
        });

        ll_landscape.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View v) {

                reverselandscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                reverseportrait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                landscape_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
                portait_iv.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                KioskUtil.putAppSettingString(activity, "orientation", "Landscape");
                orientationPref.setSummary("Landscape");
                mDialog.dismiss();
            }
        });


        // The close icon only dismisses; the value rewritten when the dialog opened stays.
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }

        });

        mDialog.show();
    }

    /**
     * Builds, but does not show, the idle-timeout editor. The caller must assign the result to
     * timeoutDialog before the user can tap, since both buttons dismiss through that field. The
     * field accepts digits and is pre-filled with the stored timeout when the idle flag is on and
     * the value is non-zero, otherwise with "0".
     */
    public static AlertDialog createTimeoutDialog(final Activity activity) {
        layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_timeout, null);
        final EditText timeoutPref = (EditText) view.findViewById(R.id.EditText_Password);
        timeoutPref.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView error = (TextView) view.findViewById(R.id.tv_error);
        Button ok_btn = (AppCompatButton) view.findViewById(R.id.ok_btn);
        ImageView cancle = (ImageView) view.findViewById(R.id.iv_cancle);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        mBuilder.setView(view);
        AlertDialog dialogOK = mBuilder.create();
        // Asks for the soft keyboard whenever the dialog window takes focus, so the number can be
        // typed straight away.
        dialogOK.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        if (KioskUtil.getAppSettingBoolean(activity, "idle_page_time_out", false)
                && (KioskUtil.getAppSettingInt(activity, "timeout", 0) != 0)) {
            timeoutPref.setText(String.valueOf(KioskUtil.getAppSettingInt(activity, "timeout", 0)));
            timeoutPref.setEnabled(true);
        } else {
            timeoutPref.setText("0");
        }

        cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing dismisses through the static field without saving anything typed.
                timeoutDialog.dismiss();

            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Blank input shows a toast and turns the error text red, leaving the dialog open.
                // A number too large for an int, such as 9999999999 (above 2147483647), makes
                // parseInt throw, so the toast is shown and the dialog stays open with nothing
                // saved. Input such as 30 is stored and the dialog closes.
                if (timeoutPref.getText().toString().trim().length() != 0) {
                    try {
                        KioskUtil.putAppSettingInt(activity, "timeout", timeoutPref.getText().toString().equals("") ? 0 : Integer.parseInt(timeoutPref.getText().toString()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    timeoutDialog.dismiss();

                } else {
                    Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                    error.setTextColor(activity.getColor(R.color.gokiosk_red));

                }
            }
        });

        return dialogOK;
    }

    /**
     * Builds, but does not show, the blacklist editor, reusing the block_timeout layout with a new
     * title. When the blacklist is on, the field shows the stored comma-separated URLs; when it is
     * off, the field is emptied and disabled.
     */
    public static AlertDialog createBlacklistDialog(final Activity activity) {
        layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.block_timeout, null);
        final EditText blacklistPref = (EditText) view.findViewById(R.id.EditText_Password);
        TextView error = (TextView) view.findViewById(R.id.tv_error);
        TextView heading = (TextView) view.findViewById(R.id.tv_title);
        heading.setText(activity.getString(R.string.pref_title_blacklist_urls));
        TextView ok_btn = (TextView) view.findViewById(R.id.tvOk);
        ImageView cancle = (ImageView) view.findViewById(R.id.iv_cancle);
        TextView seconds = (TextView) view.findViewById(R.id.tv_minite);
        seconds.setText(activity.getString(R.string.seconds));
        // The unit label is set and then hidden, so the URL field is shown without a unit.
        seconds.setVisibility(View.GONE);

        // The OK text colour follows strPrimaryColor, with the same fixed fallback for 0 as the
        // single URL dialogs.
        int primaryColor = KioskUtil.getAppSettingInt(activity, "strPrimaryColor", 0);
        ok_btn.setTextColor(primaryColor == 0 ? Color.parseColor("#990D00") : primaryColor);

        if (KioskUtil.getAppSettingBoolean(activity, "enable_blacklist", false)) {
            if (KioskUtil.getAppSettingString(activity, "black_list_urls", "") != "") {
                blacklistPref.setText((KioskUtil.getAppSettingString(activity, "black_list_urls", "")));
                blacklistPref.setEnabled(true);
            }
        } else {
            blacklistPref.setText("");
            blacklistPref.setEnabled(false);
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        mBuilder.setView(view);
        final AlertDialog dialogOK = mBuilder.create();
        // Same keyboard request as the number dialogs, so typing can start at once.
        dialogOK.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blacklistDialog.dismiss();
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Text containing a comma is split on commas, so "one,two" gives two entries, and
                // each entry is checked with Patterns.WEB_URL. Text without a comma must match as
                // one URL, or a toast is shown and the dialog stays open.
                if (blacklistPref.getText().toString().trim().length() != 0) {
                    String s = blacklistPref.getText().toString();
                    if (s.contains(",")) {
                        boolean iswrong = false;
                        String[] urls = s.split(",");
                        Log.i("data", "onPreferenceChange: " + urls.length);
                        for (String str : urls) {
                            if (!Patterns.WEB_URL.matcher(str).matches()) {
                                blacklistDialog.dismiss();
                                iswrong = true;
                            }
                        }

                        KioskUtil.putAppSettingString(activity, "black_list_urls", s);
                        dialogOK.dismiss();

                        if (iswrong) {
                            Toast.makeText(activity, "Please Enter Valid Urls", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (Patterns.WEB_URL.matcher(s).matches()) {
                            KioskUtil.putAppSettingString(activity, "black_list_urls", s);
                            dialogOK.dismiss();

                        } else {
                            Toast.makeText(activity, "Please Enter Valid Url", Toast.LENGTH_SHORT).show();

                        }
                    }

                } else {
                    // Blank text shows a toast and turns the error label red; nothing is stored.
                    Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                    error.setTextColor(activity.getColor(R.color.gokiosk_red));

                }
            }
        });

        return dialogOK;
    }

    /**
     * Builds, but does not show, the startup-delay editor on the same layout as the timeout
     * dialog, titled for delayed load and labelled in seconds. Unlike the timeout and screensaver
     * editors, its pre-fill does not depend on any enable flag: a stored 10 shows "10", and a
     * stored or missing 0 shows "0".
     */
    public static AlertDialog createDelayDialog(final Activity activity) {
        layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_timeout, null);
        final EditText timeoutPref = (EditText) view.findViewById(R.id.EditText_Password);
        timeoutPref.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView error = (TextView) view.findViewById(R.id.tv_error);
        TextView heading = (TextView) view.findViewById(R.id.tv_title);
        heading.setText(activity.getString(R.string.pref_title_delayed_load_on_startup));
        Button ok_btn = (AppCompatButton) view.findViewById(R.id.ok_btn);
        ImageView cancle = (ImageView) view.findViewById(R.id.iv_cancle);
        TextView seconds = (TextView) view.findViewById(R.id.tv_minite);
        seconds.setText(activity.getString(R.string.seconds));

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        mBuilder.setView(view);
        AlertDialog dialogOK = mBuilder.create();
        dialogOK.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        if (KioskUtil.getAppSettingInt(activity, "delayed_load_on_startup", 0) != 0) {
            timeoutPref.setText(String.valueOf(KioskUtil.getAppSettingInt(activity, "delayed_load_on_startup", 0)));
        } else {
            timeoutPref.setText("0");
        }

        cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delayDialog.dismiss();

            }
        });
        // Same checks as the timeout dialog, but the value is written to delayed_load_on_startup;
        // delayDialog must already hold this dialog for the dismiss to close it.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (timeoutPref.getText().toString().trim().length() != 0) {
                    try {
                        KioskUtil.putAppSettingInt(activity, "delayed_load_on_startup", timeoutPref.getText().toString().equals("") ? 0 : Integer.parseInt(timeoutPref.getText().toString()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    delayDialog.dismiss();

                } else {
                    Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                    error.setTextColor(activity.getColor(R.color.gokiosk_red));
                }
            }
        });

        return dialogOK;
    }

    /**
     * Builds, but does not show, the screensaver-timeout editor. The field is pre-filled from
     * screensaver_timeout only when the screensaver flag is on and the value is non-zero;
     * otherwise it shows "0".
     */
    public static AlertDialog createScreensaverDialog(final Activity activity) {
        layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_timeout, null);
        final EditText timeoutPref = (EditText) view.findViewById(R.id.EditText_Password);
        timeoutPref.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView error = (TextView) view.findViewById(R.id.tv_error);
        TextView heading = (TextView) view.findViewById(R.id.tv_title);
        heading.setText(activity.getString(R.string.pref_title_screensaver_timeout));
        Button ok_btn = (AppCompatButton) view.findViewById(R.id.ok_btn);
        ImageView cancle = (ImageView) view.findViewById(R.id.iv_cancle);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        mBuilder.setView(view);
        AlertDialog dialogOK = mBuilder.create();
        dialogOK.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        if (KioskUtil.getAppSettingBoolean(activity, "screensaver", false)
                && (KioskUtil.getAppSettingInt(activity, "screensaver_timeout", 0) != 0)) {

            timeoutPref.setText(String.valueOf(KioskUtil.getAppSettingInt(activity, "screensaver_timeout", 0)));
        } else {
            timeoutPref.setText("0");
        }

        cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                screensaverDialog.dismiss();

            }
        });
        // Same checks as the other number dialogs. Blank input shows a toast and red error text,
        // and a value that does not fit an int shows a toast. Anything else is stored under
        // screensaver_timeout and closes the dialog through screensaverDialog.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (timeoutPref.getText().toString().trim().length() != 0) {
                    try {
                        KioskUtil.putAppSettingInt(activity, "screensaver_timeout", timeoutPref.getText().toString().equals("") ? 0 : Integer.parseInt(timeoutPref.getText().toString()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    screensaverDialog.dismiss();

                } else {
                    Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                    error.setTextColor(activity.getColor(R.color.gokiosk_red));

                }
            }
        });

        return dialogOK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment reads this static context for the policy once its onCreate has run.
        activityContext = this;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTheme(KioskUtil.THEME_RES);
        toolbarStyler = new ThemeHelper(this);
        ThemeHelper.applyStyle(this.getWindow(), actionBar);
        setTitle(R.string.browser_setting_activity);
        // A missing or false screen_timeout setting keeps the screen on while this screen is
        // shown; only a stored true clears the flag so the display may sleep.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            Log.i("data", "Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Replacing android.R.id.content makes the fragment the whole content view; a new
        // SettingsFragment is added on each onCreate.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

}
