/*
 * Drives HomeActivity and the services and receivers around it under Robolectric, using fake
 * installed packages, rows written straight into KioskDatabase and settings written through
 * KioskUtil before the activity starts. startHome runs the main looper and empties the
 * started-activity queue, so later assertions see only what the step under test launched. Grid
 * tests read item views from the adapter and tap them. Other tests feed usage stats to the lock
 * monitor, write a schedule to Firebase, run the expiry service, send a boot broadcast or turn on
 * single-app mode, then inspect started intents, alarms, dialogs and toasts.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import net.elrenor.allowedwebsites.WebViewActivity;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.firebase.ScheduleManager;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.service.CheckExpireService;
import net.elrenor.enterprisedevicekiosklockdown.service.ExpService;
import net.elrenor.enterprisedevicekiosklockdown.service.MonitorLockService;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;
    private KioskDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new KioskDatabase(app);
        db.openDatabase();
        // appUsageList is static and outlives each test, so it is emptied here before the monitor
        // test polls it for its first entry.
        KioskUtil.appUsageList.clear();
    }

    private void idle() {
        // Runs work posted to the main thread, such as queued starts and handler callbacks, before
        // the test looks at the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the package with a launcher activity named <package>.MainActivity, so the package
     * manager can return a launch intent for it.
     */
    private void installApp(String packageName) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    /**
     * A hideOnHome value of 1 asks the home grid to leave the app out.
     */
    private void allowApp(String packageName, String label, int hideOnHome) {
        installApp(packageName);
        KioskAppDetail app = new KioskAppDetail();
        app.setPackageName(packageName);
        app.setAppLable(label);
        app.setHideIconinHomescreen(hideOnHome);
        db.insertApp(app);
    }

    private void allowWebsite(String link, String name) {
        WebsiteNames website = new WebsiteNames();
        website.setWebsiteName(link);
        website.setWebsiteDisplay(name);
        // The subdomain flag 1 is expected back as the "subdomain" extra when the website is
        // opened.
        website.setSubdomain(1);
        db.insertWebsiteName(website);
    }

    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // getNextStartedActivity removes each intent it returns, so the loop ends once the queue
        // is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        return home;
    }

    private String labelAt(GridView grid, int position) {
        // Builds a fresh item view from the adapter instead of reading a laid-out child, so it
        // works whatever the grid has drawn.
        View item = grid.getAdapter().getView(position, null, grid);
        return ((TextView) item.findViewById(R.id.tvHomeLabel)).getText().toString();
    }

    private void tapItem(GridView grid, int position) {
        // Passes the position as both position and id; idle lets the start caused by the click
        // reach the queue before the caller reads it.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    private void tapEmptySpace(HomeActivity home, int times) {
        GridView grid = home.findViewById(R.id.gvHomeApps);
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            // Down and up at 10 px from the left and 10 px above the bottom of the grid, a point
            // meant to miss the items so the touch counts as a tap on empty space.
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, grid.getHeight() - 10, 0);
            grid.dispatchTouchEvent(down);
            MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, grid.getHeight() - 10, 0);
            grid.dispatchTouchEvent(up);
        }
        idle();
    }

    @Test
    public void homeListsTheAllowedAppsAndWebsiteWithTheirLabels() {
        allowApp("com.example.notes", "Notes", 0);
        allowApp("com.example.camera", "Camera", 0);
        allowApp("com.example.hidden", "Hidden", 1);
        allowWebsite("https://example.org", "Example");

        GridView grid = startHome().findViewById(R.id.gvHomeApps);

        // The hidden app is left out; the apps come Camera then Notes even though Notes was
        // inserted first, and the website follows the apps.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Camera", labelAt(grid, 0));
        assertEquals("Notes", labelAt(grid, 1));
        assertEquals("Example", labelAt(grid, 2));
    }

    @Test
    public void tappingAnAppStartsItsLaunchIntent() {
        allowApp("com.example.notes", "Notes", 0);
        HomeActivity home = startHome();

        tapItem(home.findViewById(R.id.gvHomeApps), 0);

        Intent started = shadowOf(app).getNextStartedActivity();
        // The expected component is the fake launcher activity that installApp registered.
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.MainActivity"), started.getComponent());
    }

    @Test
    public void tappingAWebsiteOpensWebViewWithItsUrl() {
        allowWebsite("https://example.org", "Example");
        HomeActivity home = startHome();

        tapItem(home.findViewById(R.id.gvHomeApps), 0);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.org", started.getStringExtra("www.elrenor.net"));
        assertEquals("Example", started.getStringExtra("elrenor"));
        assertEquals(1, started.getIntExtra("subdomain", 0));
    }

    @Test
    public void storedTapCountOpensThePasswordDialogAndOnlyTheRightPasswordLeavesHome() {
        // blocked_status holds the number of empty-space taps that opens the password dialog: with
        // 6 stored, five taps show nothing and the sixth shows it.
        KioskUtil.putAppSettingInt(app, "blocked_status", 6);
        allowApp("com.example.notes", "Notes", 0);
        HomeActivity home = startHome();

        tapEmptySpace(home, 5);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tapEmptySpace(home, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.EditText_Password)).setText("1234");
        dialog.findViewById(R.id.btnGoToAdminSettings).performClick();
        idle();
        // A wrong password keeps the dialog open, shows the wrong-password toast and starts
        // nothing; the default "0000" then starts UserSettingsActivity and closes the dialog.
        assertEquals(app.getString(R.string.toast_wrongpassword), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.EditText_Password)).setText("0000");
        dialog.findViewById(R.id.btnGoToAdminSettings).performClick();
        idle();
        assertEquals(UserSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backDoesNotLeaveHome() {
        HomeActivity home = startHome();
        home.onBackPressed();
        // Back is swallowed, so the activity is not finishing afterwards.
        assertFalse(home.isFinishing());
    }

    @Test
    public void lookAndFeelSettingsStyleTheHomeGrid() {
        allowApp("com.example.notes", "Notes", 0);
        // The test expects different on-screen values from these stored ones: a 200 dp setting
        // gives a 110 dp icon and 50 sp gives a 7 sp label.
        KioskUtil.putAppSettingString(app, "icon_size_dp", "200");
        KioskUtil.putAppSettingString(app, "text_size_sp", "50");
        KioskUtil.putAppSettingString(app, "text_color", "Red");
        KioskUtil.putAppSettingString(app, "gokiosk_admin", "Lobby");
        KioskUtil.putAppSettingInt(app, "strPrimaryColor", Color.BLUE);

        HomeActivity home = startHome();
        GridView grid = home.findViewById(R.id.gvHomeApps);
        View item = grid.getAdapter().getView(0, null, grid);
        TextView label = item.findViewById(R.id.tvHomeLabel);

        // Converted with the app's own display metrics, so the check holds at any test density.
        int iconPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, app.getResources().getDisplayMetrics());
        assertEquals(iconPx, item.findViewById(R.id.ivHomeIcon).getLayoutParams().width);
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertEquals(7f * app.getResources().getDisplayMetrics().scaledDensity, label.getTextSize(), 0.01f);
        assertEquals("Lobby", ((TextView) home.findViewById(R.id.tvHomeTitle)).getText().toString());
        // The stored primary colour is expected as a plain ColorDrawable on the branding bar.
        assertEquals(Color.BLUE, ((ColorDrawable) home.findViewById(R.id.llHomeBranding).getBackground()).getColor());
    }

    @Test
    public void monitorSendsANonAllowedForegroundAppBackHome() throws InterruptedException {
        allowApp("com.example.notes", "Notes", 0);
        ServiceController<MonitorLockService> monitor = Robolectric.buildService(MonitorLockService.class).create();
        // Makes any bindService call for MonitorLockService receive this instance's binder, so the
        // monitor the test drives is the one that gets bound.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MonitorLockService.class), monitor.get().onBind(new Intent()));
        startHome();
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        long now = System.currentTimeMillis();
        // Notes was last used in the future (now + 30 s), so it is the newest usage entry; because
        // it is allowed, no start may follow.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.notes").setFirstTimeStamp(now - 5000)
                .setLastTimeStamp(now + 60000).setLastTimeUsed(now + 30000).build());
        monitor.startCommand(0, 1);
        try {
            // Sleeps and rechecks for up to 100 × 100 ms = 10 s, because the list fills without
            // the test running the looper.
            for (int i = 0; i < 100 && KioskUtil.appUsageList.isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals("com.example.notes", KioskUtil.appUsageList.get(0).getPkgName());
            assertNull(shadowOf(app).getNextStartedActivity());

            // Games is not allowed and was last used later than Notes (now + 40 s), so it becomes
            // the newest entry.
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName("com.example.games").setFirstTimeStamp(now - 5000)
                    .setLastTimeStamp(now + 60000).setLastTimeUsed(now + 40000).build());
            Intent started = null;
            // Each round calls idle so that a start posted to the main looper reaches the queue;
            // the expected start is home itself.
            for (int i = 0; i < 100 && started == null; i++) {
                Thread.sleep(100);
                idle();
                started = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(started);
            assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
            Loopers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The toast names the package that was turned away.
            assertEquals(app.getString(R.string.toast_app_not_allowed, "com.example.games"), ShadowToast.getTextOfLatestToast());
        } finally {
            monitor.destroy();
        }
    }

    @Test
    public void anActivatedHomeAfterARestartSchedulesATimeSetInTheConsole() {
        KioskUtil.putAppSettingString(app, "activation_code", "ACT-HOME-1");
        KioskUtil.putAppSettingInt(app, "activation_status", 1);
        KioskUtil.putAppSettingString(app, "device_token", "device-key-1");
        // These static fields survive from one test to the next; clearing them makes the schedule
        // manager start from nothing in this test.
        ScheduleManager.instance = null;
        ScheduleManager.settingRef = null;
        ScheduleManager.sleepListener = null;
        startHome();

        // The path is built from the stored activation code and device token, followed by
        // Setting/schedule/schedule_sleep/ and the key that is set.
        FirebaseDatabase.getInstance().getReference("ACT-HOME-1/device-key-1/Setting/schedule/schedule_sleep/sleep_friday_key").setValue("22:15");
        idle();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The test expects exactly one alarm, whose intent carries the changed key as "schedule"
        // and fires at the time parseTimeToMillis gives for "22:15".
        assertEquals("sleep_friday_key", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("schedule"));
        assertEquals(ScheduleManager.parseTimeToMillis("22:15"), alarms.get(0).triggerAtTime);
    }

    @Test
    public void anExpiredTrialSeenByTheExpiryCheckStartsTheLicenceRecheck() throws InterruptedException {
        // The expiry date is one hour (3,600,000 ms) in the past and the trial flag is set, so the
        // check sees an expired trial.
        KioskUtil.putAppSettingString(app, "activation_expire_date", String.valueOf(System.currentTimeMillis() - 3600000L));
        KioskUtil.putAppSettingInt(app, "activation_trail_status", 1);
        startHome();
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the monitor that home starts
        }
        ServiceController<ExpService> expiry = Robolectric.buildService(ExpService.class).create();
        try {
            // peek leaves the intent queued so the next line can take it.
            Loopers.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            assertEquals(CheckExpireService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        } finally {
            expiry.destroy();
        }
    }

    @Test
    public void bootCompletedBringsUpTheBootScreenAndTheStartupApps() {
        installApp("com.example.notes");
        KioskAppDetail notes = new KioskAppDetail();
        notes.setPackageName("com.example.notes");
        notes.setAppLable("Notes");
        notes.setLaunchatStartup(1);
        db.insertApp(notes);

        // BOOT_COMPLETED is expected to start the boot progress screen first and then the app
        // marked to launch at startup, in that order.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertEquals(BootUpProgressBarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void singleAppModeLaunchesTheOneAllowedApp() {
        allowApp("com.example.notes", "Notes", 0);
        KioskUtil.putAppSettingBoolean(app, "single_app_mode", true);

        // The activity is built directly and not through startHome, so the start of the progress
        // screen is not drained from the queue.
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        Intent progress = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleModeProgressBar.class.getName(), progress.getComponent().getClassName());
        assertEquals("SingleApp", progress.getStringExtra("key"));

        SingleModeProgressBar bar = Robolectric.buildActivity(SingleModeProgressBar.class, progress).setup().get();
        // Full progress (100 of 100) ends the wait: the one allowed app is launched and the bar
        // finishes.
        bar.onProgressChange(100, 100);

        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.MainActivity"), launched.getComponent());
        assertTrue(bar.isFinishing());
    }

    @Test
    public void singleAppModeLaunchesOnlyTheUserAppNotTheAllowedSystemApps() {
        allowApp("com.example.notes", "Notes", 0);
        installApp("com.android.settings");
        KioskAppDetail settings = new KioskAppDetail();
        settings.setPackageName("com.android.settings");
        settings.setAppLable("Settings");
        // Marked as a system app; this allowed row must not be launched alongside the user app.
        settings.setSystemApp(1);
        db.insertApp(settings);
        KioskUtil.putAppSettingBoolean(app, "single_app_mode", true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        Intent progress = shadowOf(app).getNextStartedActivity();

        Robolectric.buildActivity(SingleModeProgressBar.class, progress).setup().get().onProgressChange(100, 100);

        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Nothing else is started after the one user app.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aHiddenShortcutHidesOnlyItselfNotAnotherWithTheSameAction() {
        // Both shortcuts share ACTION_VIEW and differ only in their data, so hiding must match the
        // whole shortcut and not just the action.
        net.elrenor.manageshortcuts.ShortcutItem mail = new net.elrenor.manageshortcuts.ShortcutItem("Mail", "", "",
                Intent.ACTION_VIEW, "", "", "", "mailto:a@example.org", "", "", false, false, false);
        net.elrenor.manageshortcuts.ShortcutItem map = new net.elrenor.manageshortcuts.ShortcutItem("Map", "", "",
                Intent.ACTION_VIEW, "", "", "", "geo:0,0", "", "", false, false, false);
        // "manageArray" holds every shortcut and "manageArray_hideIcon" holds the ones to keep off
        // the home grid.
        KioskUtil.saveShortcuts(app, "manageArray", new java.util.ArrayList<>(java.util.Arrays.asList(mail, map)));
        KioskUtil.saveShortcuts(app, "manageArray_hideIcon", new java.util.ArrayList<>(java.util.Arrays.asList(mail)));

        GridView grid = startHome().findViewById(R.id.gvHomeApps);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Map", labelAt(grid, 0));
    }
}
