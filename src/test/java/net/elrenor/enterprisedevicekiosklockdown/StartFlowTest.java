/*
 * Walks the app's first-run path under Robolectric: launch intent to splash, the runtime
 * permission screen, PermissionInfoActivity and its setup rows, onboarding that makes HomeActivity
 * the home screen, and the boot screen. Each test builds the activity it needs and drives clicks,
 * activity results or broadcasts. It then reads started intents, toasts, drawables and package
 * manager state through shadows. setUp installs the downloads provider package that the download
 * manager row inspects. KioskUtil.THEME_RES is static and changed by the theme test, so it is
 * captured per instance and restored after every test.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.elrenor.enterprisedevicekiosklockdown.service.GlobalActionBarService;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private Application app;
    private PackageManager pm;
    /**
     * Captured when JUnit creates the test instance, before the test body can change the static
     * theme.
     */
    private final int themeBefore = KioskUtil.THEME_RES;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pm = app.getPackageManager();
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(pm).installPackage(downloads);
    }

    @After
    public void tearDown() {
        KioskUtil.THEME_RES = themeBefore;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Overlay and accessibility access are always granted, and usage access only when asked, so
     * one test can isolate the usage access check. The accessibility setting holds
     * GlobalActionBarService's flattened component name.
     */
    private void grantSetup(boolean usageAccess) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(),
                usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, GlobalActionBarService.class).flattenToString());
    }

    @Test
    public void launchIntentOpensSplashAndAnimationEndOpensRuntimePermissions() {
        // The launcher intent for this package must resolve to SplashActivity.
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch);
        // Nothing starts while the window is not yet visible. visible plus idle runs the splash
        // animation to its end, which shows image2, starts the runtime permission screen and
        // finishes the splash.
        splash.create().start().resume();
        assertNull(nextStarted());
        splash.visible();
        idle();

        assertTrue(splash.get().findViewById(R.id.tvSplash).getAnimation().hasEnded());
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.image2).getVisibility());
        assertEquals(RunTimePermissionInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void acceptAsksForThePermissionsThenOpensPermissionInfo() {
        RunTimePermissionInfoActivity activity = Robolectric.buildActivity(RunTimePermissionInfoActivity.class).setup().get();
        // Accept is clicked twice, yet one permission request with code 4 and one
        // ACTION_REQUEST_PERMISSIONS intent are expected, with no further started activity.
        activity.findViewById(R.id.btn_accept).performClick();
        activity.findViewById(R.id.btn_accept).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4, request.requestCode);
        assertEquals(Arrays.asList(UserSettingsActivity.permissions), Arrays.asList(request.requestedPermissions));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());

        // All four permissions are granted, and four zeros (PERMISSION_GRANTED) are passed as
        // results. That moves on to PermissionInfoActivity and finishes this screen.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{0, 0, 0, 0});
        assertEquals(PermissionInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allPermissionsGrantedSkipsStraightToPermissionInfoWithStoredTheme() {
        // With every permission already granted, the screen goes straight on. The first stored
        // primary colour must select AppTheme_Red. The second falls back to AppTheme and stores
        // the dark colour value the assertion names.
        shadowOf(app).grantPermissions(UserSettingsActivity.permissions);
        KioskUtil.putAppSettingInt(app, "strPrimaryColor", -1762269);
        Robolectric.buildActivity(RunTimePermissionInfoActivity.class).setup();
        assertEquals(R.style.AppTheme_Red, KioskUtil.THEME_RES);
        assertEquals(PermissionInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

        KioskUtil.putAppSettingInt(app, "strPrimaryColor", 0x123456);
        Robolectric.buildActivity(RunTimePermissionInfoActivity.class).setup();
        assertEquals(R.style.AppTheme, KioskUtil.THEME_RES);
        assertEquals(-3840487, KioskUtil.getAppSettingInt(app, "strPrimaryDarkColor", 0));
    }

    /**
     * Opens the admin row's dialog, confirms it, and checks that ACTION_ADD_DEVICE_ADMIN names
     * AdminReceiver. It then delivers the result as the system would: -1 (RESULT_OK) with the
     * admin made active, or 0 (RESULT_CANCELED) without.
     */
    private PermissionInfoActivity adminRowComesBack(boolean granted) {
        PermissionInfoActivity activity = Robolectric.buildActivity(PermissionInfoActivity.class).setup().get();
        activity.findViewById(R.id.ll_activate_device_admin).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
        ComponentName admin = asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(new ComponentName(app, AdminReceiver.class), admin);
        if (granted) {
            shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        }
        shadowOf(activity).receiveResult(asked, granted ? -1 : 0, null);
        idle();
        return activity;
    }

    @Test
    public void rowShowsTickWhenGrantedAndErrorWhenRefused() {
        // A refusal shows the error icon and keeps the activate button. A grant shows the check
        // icon and hides the button.
        PermissionInfoActivity refused = adminRowComesBack(false);
        ImageView icon = refused.findViewById(R.id.imgGreenDeviceAdmin);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.ic_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.btnActiveDeviceAdmin).getVisibility());

        PermissionInfoActivity granted = adminRowComesBack(true);
        icon = granted.findViewById(R.id.imgGreenDeviceAdmin);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.ic_check_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, granted.findViewById(R.id.btnActiveDeviceAdmin).getVisibility());
    }

    @Test
    public void downloadManagerRowTicksWhenTheProviderIsEnabledAgain() {
        // The provider starts disabled by the user, so its row needs action. Clicking the row asks
        // for a screen whose data is that package's URI.
        pm.setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        PermissionInfoActivity activity = Robolectric.buildActivity(PermissionInfoActivity.class).setup().get();
        activity.findViewById(R.id.ll_enable_download_manager).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("package:com.android.providers.downloads", asked.getDataString());

        // The provider is re-enabled before the result comes back, and the result code is 0. After
        // idle the row shows the check icon and hides its message.
        pm.setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        shadowOf(activity).receiveResult(asked, 0, null);
        idle();
        ImageView icon = activity.findViewById(R.id.imgGreenDownloadManager);
        assertEquals(R.drawable.ic_check_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.txtMsgEnableDownloadManager).getVisibility());
    }

    @Test
    public void knoxRowOnlyOnSamsungWhereItTakesTheLegacyLicenceResult() {
        // The row is hidden for the default manufacturer and shown once the manufacturer string is
        // overridden. The license status broadcast with error code 201 must then set the error
        // icon, show the invalid licence toast and leave enableKnox false.
        PermissionInfoActivity activity = Robolectric.buildActivity(PermissionInfoActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.cvSamsungKnox).getVisibility());

        ShadowBuild.setManufacturer("samsung");
        activity = Robolectric.buildActivity(PermissionInfoActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvSamsungKnox).getVisibility());

        app.sendBroadcast(new Intent("com.samsung.android.knox.intent.action.LICENSE_STATUS")
                .putExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", 201));
        idle();
        ImageView icon = activity.findViewById(R.id.imgGreenSamsungKNOX);
        assertEquals(R.drawable.ic_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.err_licence_invalid_license), ShadowToast.getTextOfLatestToast());
        assertEquals(false, KioskUtil.getAppSettingBoolean(app, "enableKnox", false));
    }

    @Test
    public void completeSetupOpensOnboard() {
        // With usage access granted, Complete Setup starts OnboardActivity and finishes this
        // screen.
        grantSetup(true);
        PermissionInfoActivity activity = Robolectric.buildActivity(PermissionInfoActivity.class).setup().get();
        activity.findViewById(R.id.btnCompleteSetup).performClick();
        assertEquals(OnboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completeSetupWithoutUsageAccessStaysAndShowsTheError() {
        // With usage access refused, nothing starts, a toast asks for it, and its row switches to
        // the error icon.
        grantSetup(false);
        PermissionInfoActivity activity = Robolectric.buildActivity(PermissionInfoActivity.class).setup().get();
        activity.findViewById(R.id.btnCompleteSetup).performClick();
        idle();
        assertNull(nextStarted());
        assertEquals("Please enable Usage Access Permission to continue", ShadowToast.getTextOfLatestToast());
        ImageView icon = activity.findViewById(R.id.imgGreenUsageAccess);
        assertEquals(R.drawable.ic_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bootOpensTheBootScreenWhoseTapsAndPasswordOpenUserSettings() {
        // The boot broadcast must start the boot screen, and that started intent is then used to
        // build it.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        idle();
        Intent started = nextStarted();
        assertEquals(BootUpProgressBarActivity.class.getName(), started.getComponent().getClassName());

        BootUpProgressBarActivity activity = Robolectric.buildActivity(BootUpProgressBarActivity.class, started).setup().get();
        // Six taps, each a down then an up event, 10 pixels above the decor view's bottom edge,
        // open the password dialog.
        int y = activity.getWindow().getDecorView().getHeight() - 10;
        for (int i = 0; i < 6; i++) {
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        }
        // A wrong password shows the wrong-password toast, starts nothing, and leaves the dialog
        // showing. The second password entered is accepted and opens UserSettingsActivity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.EditText_Password)).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.toast_wrongpassword), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.EditText_Password)).setText("0000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(UserSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The main looper is advanced one second before the set-default-home click, so anything the
     * screen posts with a delay up to then has run.
     */
    private OnboardActivity openOnboardDialog() {
        OnboardActivity activity = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.buttonSetDefaultHome).performClick();
        return activity;
    }

    private int homeState() {
        return pm.getComponentEnabledSetting(new ComponentName(app, HomeActivity.class));
    }

    @Test
    public void confirmingOnboardingLeavesHomeActivityEnabledAsHome() {
        ((ShadowRoleManager) Shadow.extract(app.getSystemService(RoleManager.class))).addAvailableRole(RoleManager.ROLE_HOME);
        // ROLE_HOME is made available, so confirming asks for the home role. Afterwards
        // HomeActivity is enabled, FakeHomeLauncherActivity keeps its default state, and a home
        // intent resolves to HomeActivity.
        OnboardActivity activity = openOnboardDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        idle();

        Intent roleRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RoleManager.ROLE_HOME, roleRequest.getStringExtra(Intent.EXTRA_ROLE_NAME));

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, homeState());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                pm.getComponentEnabledSetting(new ComponentName(app, FakeHomeLauncherActivity.class)));
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        assertEquals(HomeActivity.class.getName(),
                pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }

    @Test
    public void countdownSwitchesHomeOnItsOwnAndCancelStopsIt() {
        // Cancelling and then waiting twelve seconds leaves HomeActivity at its default state.
        // Without cancelling, the same twelve seconds enables it, so the dialog's countdown ends
        // within that time.
        openOnboardDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, homeState());

        openOnboardDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, homeState());
    }

    @Test
    public void aWrongPasswordOnTheBootScreenLeavesAdminModeOff() {
        // Here six ACTION_UP events alone at (10, 10) open the dialog. A wrong password must leave
        // admin_mode false.
        BootUpProgressBarActivity activity = Robolectric.buildActivity(BootUpProgressBarActivity.class).setup().get();
        for (int i = 0; i < 6; i++) {
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.EditText_Password)).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(false, KioskUtil.getAppSettingBoolean(app, "admin_mode", false));
    }

    @Test
    public void backOnTheCountdownDialogStopsItToo() {
        // Back on the countdown dialog must stop the switch just as Cancel does.
        openOnboardDialog();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, homeState());
    }
}
