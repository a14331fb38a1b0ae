/*
 * Robolectric tests that drive the kiosk app's settings screens the way a user would: they build
 * activities, tap preference rows by their string-resource keys and click dialog buttons. They
 * then check which intent was started, what dialog or toast appeared and what reached the database
 * and the app settings. All helpers share one Application context and the shadow's queue of
 * started intents, which each check pops with nextStarted, so helpers that start screens of their
 * own drain that queue first. Pro rows need buyPro, which records a purchase in the stub billing
 * service before a settings screen is built; setUp resets that service so each test starts in the
 * free tier. Network cases talk to the local VendorServer stub and poll until its answer shows as
 * a dialog.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.manageshortcuts.ManageShortcutsActivity;
import net.elrenor.stubs.VendorServer;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs on the JVM under Robolectric, so screens, dialogs, the package manager and device policy
 * are shadows that the tests can set up and query directly.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    /**
     * Application context set in setUp, used for string lookups, app settings, the database and
     * the shadow that records started activities.
     */
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Clears any purchase an earlier test set, so every test begins without the pro upgrade
        // unless it calls buyPro.
        InAppBillingService.reset();
    }

    private void idle() {
        // Runs the tasks queued on the main looper, so posted work such as showing a dialog or
        // starting a screen after a click has happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Pops the oldest recorded start request, or returns null when none is left; each intent
        // can be read only once, which is why helpers drain the queue.
        return shadowOf(app).getNextStartedActivity();
    }

    private PreferenceFragment fragmentOf(android.app.Activity activity) {
        // Idles first so the fragment transaction the screen committed while being set up has run
        // and the fragment can be found in the content container.
        idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void tap(PreferenceFragment fragment, int keyRes) {
        Preference preference = fragment.findPreference(app.getString(keyRes));
        // Uses the key text as the failure message, so a row missing from the screen names itself.
        assertNotNull(app.getString(keyRes), preference);
        // Goes through the framework click path, where a disabled row does nothing; the free-tier
        // test relies on that.
        preference.performClick(fragment.getPreferenceScreen());
        idle();
    }

    private String storedPassword() {
        KioskDatabase db = new KioskDatabase(app);
        db.openDatabase();
        try {
            return db.getPassword();
        } finally {
            db.close();
        }
    }

    private void allowApps(String... packages) {
        KioskDatabase db = new KioskDatabase(app);
        db.openDatabase();
        for (String pkg : packages) {
            KioskAppDetail detail = new KioskAppDetail();
            detail.setPackageName(pkg);
            // The component name is derived from the package, e.g. com.example.one becomes
            // com.example.one.MainActivity, and the label is the package name itself.
            detail.setComponentName(pkg + ".MainActivity");
            detail.setAppLable(pkg);
            db.insertApp(detail);
        }
        db.close();
    }

    private void buyPro() {
        // From here the stub billing service reports this purchase, so the upgrade button on the
        // screen below completes the buy.
        InAppBillingService.setPurchase("upggrade_to_pro", "GPA.ADMIN-0001");
        UpgradeToProActivity upgrade = Robolectric.buildActivity(UpgradeToProActivity.class).setup().get();
        idle();
        upgrade.findViewById(R.id.btnUpgrade).performClick();
        idle();
        // The default "0" means this passes only if the purchase actually stored "1".
        assertEquals("1", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));
        // Empties the start queue so that the next nextStarted call in the test sees only what the
        // test itself triggers.
        while (nextStarted() != null) {
            // drop what the purchase screen started
        }
    }

    @Test
    public void eachPreferenceRowStartsItsScreen() {
        // Makes the app's admin receiver an active device admin before the settings screen is
        // built.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        // LinkedHashMap keeps insertion order, so the rows are tapped in the listed order and a
        // failure points at the same row on every run.
        Map<Integer, Class<?>> targets = new LinkedHashMap<>();
        targets.put(R.string.pref_allowed_allapplicaton, AllowedApplicationListActivity.class);
        targets.put(R.string.pref_allapplicaton, InstalledApplicationListActivity.class);
        targets.put(R.string.pref_key_manage_shortcuts, ManageShortcutsActivity.class);
        targets.put(R.string.pref_key_import_exportsetting, ImportExportSettings.class);
        targets.put(R.string.pref_key_comp_name, AppInfoActivity.class);
        targets.put(R.string.pref_key_setup_gokiosk_permissions, GoKioskPermissionSetting.class);
        targets.put(R.string.pref_key_scheduling, ScheduledSetting.class);
        targets.put(R.string.pref_key_upgrade_to_pro, UpgradToProUserDetails.class);
        targets.put(R.string.pref_key_customize_look_feel, CustomizeLookFeelActivity.class);

        ActivityController<UserSettingsActivity> controller =
                Robolectric.buildActivity(UserSettingsActivity.class).setup();
        PreferenceFragment fragment = fragmentOf(controller.get());
        // The default 0 means this passes only if opening settings stored user_mode as 1.
        assertEquals(1, KioskUtil.getAppSettingInt(app, "user_mode", 0));
        for (Map.Entry<Integer, Class<?>> target : targets.entrySet()) {
            tap(fragment, target.getKey());
            Intent started = nextStarted();
            assertNotNull(app.getString(target.getKey()), started);
            assertEquals(target.getValue().getName(), started.getComponent().getClassName());
            // A row may finish the settings screen; only a live screen is paused and resumed, as
            // when the user comes back from the started screen.
            if (!controller.get().isFinishing()) {
                controller.pause().resume();
            }
        }

        // A fresh screen for the rows whose intents carry an action, a data URI or a wrapped mail
        // intent rather than a component.
        controller = Robolectric.buildActivity(UserSettingsActivity.class).setup();
        fragment = fragmentOf(controller.get());
        tap(fragment, R.string.pref_key_open_systemsetting);
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
        tap(fragment, R.string.pref_key_other_gobrowser);
        assertEquals("market://details?id=net.elrenor.gobrowserkiosklockdown",
                nextStarted().getData().toString());
        tap(fragment, R.string.pref_key_support_email);
        // The support row starts a wrapper intent whose EXTRA_INTENT holds the mail intent, so the
        // subject is read from that inner intent.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Support for GoKiosk App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Storage write permission is granted before the log-dump row, which also ends in a mail
        // intent.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(fragment, R.string.pref_dump_appusagelog);
        mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("GoKiosk app usage", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // After the purchase, the three pro rows must start their screens; a new screen is built
        // so that it reads the upgraded state.
        buyPro();
        targets.clear();
        targets.put(R.string.pref_key_change_password, Change_Password.class);
        targets.put(R.string.pref_key_single_application_mode, SingleAppModeActivity.class);
        targets.put(R.string.pref_key_peripheral_setting, AllowedSettingsActivity.class);
        controller = Robolectric.buildActivity(UserSettingsActivity.class).setup();
        fragment = fragmentOf(controller.get());
        for (Map.Entry<Integer, Class<?>> target : targets.entrySet()) {
            tap(fragment, target.getKey());
            assertEquals(target.getValue().getName(), nextStarted().getComponent().getClassName());
            controller.pause().resume();
        }
    }

    @Test
    public void proRowsStayClosedInTheFreeTier() {
        // Without buyPro, the reset in setUp leaves the free tier, so each of these five rows must
        // be disabled and a tap on it must start nothing.
        PreferenceFragment fragment = fragmentOf(
                Robolectric.buildActivity(UserSettingsActivity.class).setup().get());
        int[] proRows = {R.string.pref_key_change_password, R.string.pref_key_single_application_mode,
                R.string.pref_key_peripheral_setting, R.string.pref_key_manage_websites,
                R.string.pref_key_deactivate_license};
        for (int key : proRows) {
            assertFalse(app.getString(key), fragment.findPreference(app.getString(key)).isEnabled());
            tap(fragment, key);
            assertNull(app.getString(key), nextStarted());
        }
    }

    @Test
    public void uninstallAndResetAreRefusedWithoutALicence() {
        PreferenceFragment fragment = fragmentOf(
                Robolectric.buildActivity(UserSettingsActivity.class).setup().get());
        // With no licence, uninstall opens a dialog with the activation-failure text instead of
        // starting anything.
        tap(fragment, R.string.pref_uninstall);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtViewId);
        assertEquals(app.getString(R.string.message_of_activation_fail_from_server_dialog), message.getText().toString());
        // Reset shows a contact dialog; neither row starts a screen, and the stored password keeps
        // its default "0000".
        tap(fragment, R.string.pref_key_reset_settings);
        TextView sales = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtEmailAddress);
        assertEquals("sales@vendor.example", sales.getText().toString());
        assertNull(nextStarted());
        assertEquals("0000", storedPassword());
    }

    @Test
    public void afterTheUpgradeResetRestoresDefaultsAndDeactivateNeedsALicence() {
        buyPro();
        // 9 differs from the value 5 that reset is expected to restore, so the restore can be
        // seen.
        KioskUtil.putAppSettingInt(app, "blocked_status", 9);
        // Moving the password to 4711 lets the later "0000" check prove that reset put it back.
        changePassword("0000", "4711", "4711");
        ActivityController<UserSettingsActivity> controller =
                Robolectric.buildActivity(UserSettingsActivity.class).setup();
        PreferenceFragment fragment = fragmentOf(controller.get());
        tap(fragment, R.string.pref_key_deactivate_license);
        // Confirms the deactivate dialog; with no licence on record the answer is the
        // activation-failure dialog, and the pro status stays "1".
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvOk).performClick();
        idle();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtViewId);
        assertEquals(app.getString(R.string.message_of_activation_fail_from_server_dialog), message.getText().toString());
        assertEquals("1", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));

        tap(fragment, R.string.pref_key_reset_settings);
        // Confirms reset: the password and blocked_status return to their defaults, the pro status
        // is kept, home is started and settings finishes.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvOk).performClick();
        idle();
        assertEquals("0000", storedPassword());
        assertEquals("1", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));
        assertEquals(5, KioskUtil.getAppSettingInt(app, "blocked_status", 0));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backFromSettingsReturnsHomeInUserMode() {
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        // Calls onKeyDown directly instead of dispatching the key through the window.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The default 1 means this passes only if user mode was explicitly stored as 0.
        assertEquals(0, KioskUtil.getAppSettingInt(app, "user_mode", 1));
    }

    @Test
    public void versionCheckShowsTheServersAnswer() throws Exception {
        VendorServer.start();
        // Clearing the stub before the screen opens lets requests().get(0) below refer to this
        // test's request.
        VendorServer.clear();
        PreferenceFragment fragment = fragmentOf(
                Robolectric.buildActivity(UserSettingsActivity.class).setup().get());
        tap(fragment, R.string.pref_key_check_for_new_version);
        // Polls for up to 10000 ms of wall time, idling the main looper on each pass, because the
        // answer depends on a real request to the stub that idling alone does not finish; progress
        // dialogs are skipped since they show while the request is pending.
        long end = System.currentTimeMillis() + 10000;
        AlertDialog dialog = null;
        while (System.currentTimeMillis() < end) {
            idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && !(dialog instanceof android.app.ProgressDialog)) {
                break;
            }
            Thread.sleep(20);
        }
        // The request must go to the version path and send the app's version code in the
        // current_vid form field.
        assertEquals("/check_version.php", VendorServer.requests().get(0).path);
        assertEquals(KioskUtil.getAppVersionCode(app), VendorServer.requests().get(0).form.get("current_vid"));
        // The dialog shows the stub's refusal text as it was sent.
        assertEquals(VendorServer.REFUSAL, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void searchFindsALabelAndOpensItsScreen() {
        buyPro();
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        // The menu click must report the search item as handled; it starts the search screen,
        // whose intent is used to build that screen.
        assertTrue(shadowOf(settings).clickMenuItem(R.id.searchlist));
        Intent search = nextStarted();
        SearchViewActivity activity = Robolectric.buildActivity(SearchViewActivity.class, search).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        ((EditText) activity.findViewById(R.id.inputSearch)).setText("Export");
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getCount() != 1 && System.currentTimeMillis() < end) {
            idle();
        }
        // Advances the main looper clock by 200 ms so that delayed posts, such as showing the
        // list, have run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Export Settings", list.getAdapter().getItem(0));
        // Tapping "Export Settings" must open the import/export screen in export mode and close
        // the search screen.
        list.performItemClick(null, 0, 0);
        Intent started = nextStarted();
        assertEquals(ActivityImportOrExportSettings.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_from_export", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchOpensManageWebsitesOnlyWithAWebSubscription() {
        SearchViewActivity activity = Robolectric.buildActivity(SearchViewActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // If several rows match, the last row labelled "Manage Websites" is used.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Manage Websites".equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        // Without a web subscription the tap starts nothing and the search screen stays open.
        list.performItemClick(null, position, position);
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
    }

    /**
     * Returns the screen so that callers can check whether it finished, which happens on a
     * successful change.
     */
    private Change_Password changePassword(String current, String newPassword, String confirm) {
        Change_Password activity = Robolectric.buildActivity(Change_Password.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_Current_Password)).setText(current);
        ((EditText) activity.findViewById(R.id.edit_New_Password)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.edit_Confirm_Password)).setText(confirm);
        activity.findViewById(R.id.change_password).performClick();
        idle();
        return activity;
    }

    private AlertDialog openAdminDialog(HomeActivity home) {
        GridView grid = home.findViewById(R.id.gvHomeApps);
        // Taps as many times as blocked_status says, 5 when it is unset; after a reset to 5 that
        // is five taps.
        for (int i = 0; i < KioskUtil.getAppSettingInt(app, "blocked_status", 5); i++) {
            long now = SystemClock.uptimeMillis();
            // Each tap is a DOWN then an UP at the same instant, 10 px in from the left and bottom
            // edges of the app grid.
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, grid.getHeight() - 10, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, grid.getHeight() - 10, 0));
        }
        idle();
        // The latest dialog is expected to be the admin password prompt.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void changedPasswordIsTheOneHomeAccepts() {
        Change_Password activity = changePassword("0000", "4711", "4711");
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.password_change_sucess), ShadowToast.getTextOfLatestToast());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Drains what home started during its own setup, so the later null check concerns only the
        // wrong password.
        while (nextStarted() != null) {
            // drop what home started on its own
        }
        AlertDialog dialog = openAdminDialog(home);
        EditText password = dialog.findViewById(R.id.EditText_Password);
        // The old password is refused and nothing starts; the new one opens the settings screen.
        password.setText("0000");
        dialog.findViewById(R.id.btnGoToAdminSettings).performClick();
        idle();
        assertNull(nextStarted());
        password.setText("4711");
        dialog.findViewById(R.id.btnGoToAdminSettings).performClick();
        idle();
        assertEquals(UserSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongCurrentPasswordOrMismatchChangesNothing() {
        // Three rejections, each with its own toast: a wrong current password, a mismatched
        // confirmation and a 16-character password; the screen stays open and "0000" stays stored.
        Change_Password activity = changePassword("9999", "4711", "4711");
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.password_donot_match), ShadowToast.getTextOfLatestToast());
        activity = changePassword("0000", "4711", "4712");
        assertEquals(app.getString(R.string.error_password_dotmatch), ShadowToast.getTextOfLatestToast());
        activity = changePassword("0000", "1234567890123456", "1234567890123456");
        assertEquals(app.getString(R.string.password_lenght_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("0000", storedPassword());
    }

    @Test
    public void passwordToggleShowsAndHidesTheText() {
        Change_Password activity = Robolectric.buildActivity(Change_Password.class).setup().get();
        EditText field = activity.findViewById(R.id.edit_New_Password);
        // The first click shows plain text; the second masks it again.
        activity.findViewById(R.id.iv_new_showPassword).performClick();
        assertTrue(field.getTransformationMethod() instanceof android.text.method.HideReturnsTransformationMethod);
        activity.findViewById(R.id.iv_new_showPassword).performClick();
        assertTrue(field.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }

    private CheckBoxPreference tapSingleAppMode() {
        PreferenceFragment fragment = fragmentOf(
                Robolectric.buildActivity(SingleAppModeActivity.class).setup().get());
        // Returns the checkbox so callers can see whether the tap was accepted.
        tap(fragment, R.string.pref_key_single_app_mode);
        return (CheckBoxPreference) fragment.findPreference(app.getString(R.string.pref_key_single_app_mode));
    }

    @Test
    public void singleAppModeNeedsExactlyOneAllowedApp() {
        // With two allowed apps the tick is refused, the setting stays false and a dialog explains
        // why.
        allowApps("com.example.one", "com.example.two");
        CheckBoxPreference refused = tapSingleAppMode();
        assertFalse(refused.isChecked());
        assertFalse(KioskUtil.getAppSettingBoolean(app, "single_app_mode", false));
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content_desc_id);
        assertEquals(app.getString(R.string.message_of_single_app_mode_more_than_one_app_dialog), message.getText().toString());

        // Clears the table so exactly one app remains; now the tick sticks and all three
        // single-app flags are set.
        KioskDatabase db = new KioskDatabase(app);
        db.openDatabase();
        db.deleteAllApps();
        db.close();
        allowApps("com.example.one");
        CheckBoxPreference accepted = tapSingleAppMode();
        assertTrue(accepted.isChecked());
        assertTrue(KioskUtil.getAppSettingBoolean(app, "single_app_mode", false));
        assertTrue(KioskUtil.getAppSettingBoolean(app, "single_app_mode_checkbox", false));
        assertTrue(KioskUtil.getAppSettingBoolean(app, "is_singlemode_app_active", false));
    }

    @Test
    public void aboutShowsTheVersionAndTheDistribution() throws Exception {
        PreferenceFragment fragment = fragmentOf(
                Robolectric.buildActivity(AppInfoActivity.class).setup().get());
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Summary format is "App Version : " + versionName + ", " + versionCode; e.g. name 1.0 and
        // code 3 give "App Version : 1.0, 3".
        assertEquals("App Version : " + info.versionName + ", " + info.versionCode,
                fragment.findPreference(app.getString(R.string.pref_key_gokiosk_company_name)).getSummary().toString());
        assertEquals(app.getString(R.string.pref_distributed_gokiosk_website),
                fragment.findPreference(app.getString(R.string.pref_key_distribute)).getSummary().toString());
        // The activation-code row is disabled here, with no purchase made.
        assertFalse(fragment.findPreference(app.getString(R.string.pref_key_activation_code)).isEnabled());
    }

    @Test
    public void permissionRowsAreTickedOnlyWhenGranted() {
        // An active admin gives a ticked but locked admin box, and installing the download
        // provider package ticks its box; the overlay box stays clear, and tapping it opens the
        // system overlay permission settings.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        android.content.pm.PackageInfo downloads = new android.content.pm.PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        PreferenceFragment fragment = fragmentOf(
                Robolectric.buildActivity(GoKioskPermissionSetting.class).setup().get());
        CheckBoxPreference admin = (CheckBoxPreference) fragment.findPreference(app.getString(R.string.pref_active_device_admin));
        assertTrue(admin.isChecked());
        assertFalse(admin.isEnabled());
        assertTrue(((CheckBoxPreference) fragment.findPreference(
                app.getString(R.string.pref_key_enable_download_manager))).isChecked());
        CheckBoxPreference overlay = (CheckBoxPreference) fragment.findPreference(
                app.getString(R.string.pref_key_permit_drawing_over_other_apps));
        assertFalse(overlay.isChecked());
        tap(fragment, R.string.pref_key_permit_drawing_over_other_apps);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
    }

    @Test
    public void exitDialogDisablesTheHomeComponent() {
        PreferenceFragment fragment = fragmentOf(
                Robolectric.buildActivity(UserSettingsActivity.class).setup().get());
        tap(fragment, R.string.pref_key_exit);
        // Reads the dialog from the static field the settings screen sets.
        AlertDialog dialog = UserSettingsActivity.exitDialog;
        assertTrue(dialog.isShowing());
        // System.exit goes through SecurityManager.checkExit, so this manager turns the exit into
        // a SecurityException that the test catches; the empty checkPermission allows everything
        // else, including restoring the old manager.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        boolean exited = false;
        try {
            dialog.findViewById(R.id.ok_btn).performClick();
        } catch (SecurityException e) {
            exited = true;
        } finally {
            // Restored in finally so later tests never run under the throwing manager.
            System.setSecurityManager(previous);
        }
        assertTrue(exited);
        // After the exit, the HomeActivity component is disabled, a HOME intent has been started
        // and the exit flag is stored in app_setting.
        ComponentName home = new ComponentName(app, HomeActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(home));
        Intent started = nextStarted();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(app.getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                .getBoolean(app.getString(R.string.pref_keyvalue_exit), false));
    }

    /** A screen the system rebuilds from its saved state in a new process, where no static is set yet. */
    private <T extends android.app.Activity> void reopenInNewProcess(Class<T> screen, Runnable killProcess) {
        android.os.Bundle state = new android.os.Bundle();
        // Saves the state of a first, fully set-up instance.
        Robolectric.buildActivity(screen).setup().saveInstanceState(state);
        // Clearing the static field before rebuilding leaves it unset as in a new process, so the
        // rebuilt screen must still produce its fragment from the saved state.
        killProcess.run();
        assertNotNull(fragmentOf(Robolectric.buildActivity(screen).setup(state).get()));
    }

    @Test
    public void settingsScreensOpenAgainAfterTheProcessWasKilled() {
        // The same download provider setup as in the permission test, so the permission screen
        // opens as it does there.
        android.content.pm.PackageInfo downloads = new android.content.pm.PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        reopenInNewProcess(GoKioskPermissionSetting.class, () -> GoKioskPermissionSetting.appContext = null);
        reopenInNewProcess(CustomizeLookFeelActivity.class, () -> CustomizeLookFeelActivity.activityContext = null);
        reopenInNewProcess(BrowserSettingActivity.class, () -> BrowserSettingActivity.activityContext = null);
    }

    @Test
    public void refusedUninstallKeepsRowsWorkingAndErrorPageShowsFailureText() throws Exception {
        VendorServer.start();
        VendorServer.clear();
        // A 502 HTML page is served as the version answer.
        VendorServer.serve("/check_version.php", "<html>502 Bad Gateway</html>".getBytes("UTF-8"));
        PreferenceFragment fragment = fragmentOf(
                Robolectric.buildActivity(UserSettingsActivity.class).setup().get());
        tap(fragment, R.string.pref_uninstall);
        // Keeps the refusal dialog so that the wait below can ignore it.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        tap(fragment, R.string.pref_key_check_for_new_version);
        // Waits until the latest dialog is neither the refusal nor a progress dialog.
        Loopers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refusal
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        VendorServer.clear();
        // The garbled answer shows the activation-failure text, and the version row still responds
        // after the refused uninstall.
        assertEquals(app.getString(R.string.message_of_activation_fail_from_server_dialog),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void launcherModeBoxIsClearedForTwoUserAppsBesideASystemApp() {
        // Two user apps, the app itself and com.example.one, plus a system app flagged with
        // setSystemApp(1).
        allowApps(app.getPackageName(), "com.example.one");
        KioskAppDetail system = new KioskAppDetail();
        system.setPackageName("com.android.settings");
        system.setSystemApp(1);
        KioskDatabase db = new KioskDatabase(app);
        db.openDatabase();
        db.insertApp(system);
        db.close();
        KioskPolicy.getInstance(app).setKioskIncluded(true);
        // The box is stored as ticked beforehand; when the screen opens it must be unticked.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_single_app_mode), true).commit();
        PreferenceFragment fragment = fragmentOf(
                Robolectric.buildActivity(SingleAppModeActivity.class).setup().get());
        assertFalse(((CheckBoxPreference) fragment.findPreference(app.getString(R.string.pref_key_single_app_mode))).isChecked());
    }
}
