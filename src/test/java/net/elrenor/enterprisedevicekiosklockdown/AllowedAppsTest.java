/*
 * Robolectric tests of the allowed-apps flow. setUp installs three launchable packages (Notes,
 * Camera, Clock) into the shadow package manager and opens the kiosk database. Each test then
 * seeds app rows directly or picks apps through InstalledApplicationListActivity, and checks the
 * database rows, AllowedApplicationListActivity's list and HomeActivity's grid. Picking is a round
 * trip for a result: openPicker keeps the intent started for request code 2, and returnTo answers
 * it with RESULT_OK so the list reloads. waitFor is used where a list adapter or its rows appear
 * later. Cloud tests seed Firebase nodes under the activation code and token and read the flags
 * back.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static net.elrenor.enterprisedevicekiosklockdown.Loopers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.InAppBillingService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.fragment.AllowedAppsFragment;
import net.elrenor.enterprisedevicekiosklockdown.pojo.ApplicationDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllowedAppsTest {

    private Application app;
    private KioskDatabase db;
    /**
     * The intent of the most recent start-for-result. openPicker and the edit tests set it, and
     * returnTo answers it.
     */
    private Intent lastRequest;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The pro test sets a purchase on InAppBillingService, so reset() runs before each test
        // and the free-tier tests start without one.
        InAppBillingService.reset();
        db = new KioskDatabase(app);
        db.openDatabase();
        for (String label : new String[]{"Notes", "Camera", "Clock"}) {
            // "Camera" becomes com.example.camera with com.example.camera.MainActivity. app()
            // builds the same names, so seeded rows match installed packages.
            String packageName = "com.example." + label.toLowerCase();
            ShadowPackageManager packages = shadowOf(app.getPackageManager());
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            packages.installPackage(info);
            ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
            // The label is set on both the application and the activity, so either lookup returns
            // the same text.
            packages.addActivityIfNotPresent(main).nonLocalizedLabel = label;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            // The MAIN and LAUNCHER filter makes the activity show up in launcher queries, which
            // is how the picker can find all three apps.
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a row with the same package and component names setUp installs. A label such as
     * "Gone" gives names for a package that is not installed.
     */
    private KioskAppDetail app(String label) {
        KioskAppDetail detail = new KioskAppDetail();
        detail.setPackageName("com.example." + label.toLowerCase());
        detail.setComponentName(detail.getPackageName() + ".MainActivity");
        detail.setAppLable(label);
        return detail;
    }

    /**
     * Reads each row's text from unattached views built by the adapter.
     */
    private static List<String> texts(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private List<String> homeLabels() {
        // A fresh HomeActivity on each call, so it reads the database as it is at that moment.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return texts(home.findViewById(R.id.gvHomeApps), R.id.tvHomeLabel);
    }

    private ListView startAllowedList() throws InterruptedException {
        ListView list = Robolectric.buildActivity(AllowedApplicationListActivity.class).setup().get().findViewById(android.R.id.list);
        // Waits until the adapter is set; reading it earlier would find null.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private Activity host(View view) {
        return (Activity) view.getContext();
    }

    /** Taps the list's Add button and opens the picker it starts for result 2. */
    private InstalledApplicationListActivity openPicker(ListView list) throws InterruptedException {
        // The Add button must start the picker for a result with request code 2.
        host(list).findViewById(R.id.btnadd_app).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host(list)).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        lastRequest = started.intent;
        InstalledApplicationListActivity picker = Robolectric.buildActivity(InstalledApplicationListActivity.class, started.intent).setup().get();
        // Waits until the first pager page exists and its listView field has been set.
        waitFor(() -> installedPage(picker) != null && installedPage(picker).listView != null);
        return picker;
    }

    private AllowedAppsFragment installedPage(InstalledApplicationListActivity picker) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // tag finds page 0.
        return (AllowedAppsFragment) picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    private void tickAndAdd(InstalledApplicationListActivity picker, String... labels) {
        ListView list = installedPage(picker).listView;
        for (String label : labels) {
            // Each tap must leave that row's checkbox ticked before Add is pressed.
            int position = texts(list, R.id.app_name).indexOf(label);
            View row = list.getAdapter().getView(position, null, list);
            list.performItemClick(row, position, position);
            assertTrue(((CheckBox) row.findViewById(R.id.cb_app)).isChecked());
        }
        picker.findViewById(R.id.button_appslist_add).performClick();
        idle();
    }

    private void returnTo(ListView list, Activity finished) {
        assertTrue(finished.isFinishing());
        // Delivers RESULT_OK for the saved request to the list screen, as the system would once
        // the other screen had closed.
        shadowOf(host(list)).receiveResult(lastRequest, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void pickingTwoInstalledAppsStoresThemAndTheyShowInTheListAndOnHome() throws Exception {
        // ivNoWeb is visible while the list is empty.
        ListView list = startAllowedList();
        assertEquals(View.VISIBLE, host(list).findViewById(R.id.ivNoWeb).getVisibility());

        InstalledApplicationListActivity picker = openPicker(list);
        tickAndAdd(picker, "Notes", "Camera");

        assertEquals(2, db.getApps().getCount());
        returnTo(list, picker);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Notes was ticked first, yet both the list and home show "Camera" before "Notes", so both
        // screens sort by label.
        assertEquals(List.of("Camera", "Notes"), texts(list, R.id.app_name));
        assertEquals(View.GONE, host(list).findViewById(R.id.ivNoWeb).getVisibility());
        assertEquals(List.of("Camera", "Notes"), homeLabels());
    }

    @Test
    public void aThirdAppIsRefusedOnTheFreeTier() throws Exception {
        // Two apps are already stored, so a third is over the free limit.
        db.insertApp(app("Notes"));
        db.insertApp(app("Camera"));
        InstalledApplicationListActivity picker = openPicker(startAllowedList());
        tickAndAdd(picker, "Clock");

        // The count stays 2, an "Upgrade Now!!" dialog is shown, and the picker stays open.
        assertEquals(2, db.getApps().getCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade Now!!", ((TextView) dialog.findViewById(R.id.title_id)).getText().toString());
        assertFalse(picker.isFinishing());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the upgrade button starts counts
        }
        // The upgrade button must start UpgradToProUserDetails and finish the picker.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(UpgradToProUserDetails.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void editingAnAppOnItsScreenStoresLabelAndHideFlagAndKeepsTheOtherColumns() throws Exception {
        KioskAppDetail imported = app("Notes");
        // Folder 3, icon 7, password "4321" and both flags 1 stand for imported values that the
        // edit must leave alone.
        imported.setFoderId(3);
        imported.setAppIcon(7);
        imported.setAppPassword("4321");
        imported.setLaunchatStartup(1);
        imported.setRestartAppOnRelaunch(1);
        db.insertApp(imported);
        ListView list = startAllowedList();
        // Opening the list sets "admin_of_app". It is cleared here so the later check shows the
        // customization screen sets it again itself.
        assertTrue(KioskUtil.getAppSettingBoolean(app, "admin_of_app", false));
        KioskUtil.putAppSettingBoolean(app, "admin_of_app", false);

        // editAllowedApp is static and takes a list position. It must start the customization
        // screen for request code 1.
        AllowedApplicationListActivity.editAllowedApp(0);
        ShadowActivity.IntentForResult started = shadowOf(host(list)).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        lastRequest = started.intent;
        AllowedAppCustomizationActivity edit = Robolectric.buildActivity(AllowedAppCustomizationActivity.class, started.intent).setup().get();
        EditText label = edit.findViewById(R.id.editTextChangeAppLabel);
        assertEquals("Notes", label.getText().toString());
        assertTrue(KioskUtil.getAppSettingBoolean(app, "admin_of_app", false));
        label.setText("My Notes");
        edit.findViewById(R.id.chkHideAtHomeScreen).performClick();
        edit.findViewById(R.id.buttonSaveApp).performClick();

        // Rows are looked up by component name. Only label and hide flag may change; every other
        // column must keep its imported value.
        Cursor row = db.getAppCursor("com.example.notes.MainActivity", true);
        row.moveToFirst();
        assertEquals("My Notes", row.getString(row.getColumnIndex("label")));
        assertEquals(1, row.getInt(row.getColumnIndex("hide_iconin_homescreen")));
        assertEquals(1, row.getInt(row.getColumnIndex("launch_at_startup")));
        assertEquals(3, row.getInt(row.getColumnIndex("folder_id")));
        assertEquals(7, row.getInt(row.getColumnIndex("icon")));
        assertEquals("4321", row.getString(row.getColumnIndex("password")));
        assertEquals(1, row.getInt(row.getColumnIndex("restart_app_onrelaunch")));
        returnTo(list, edit);
        // After the result comes back, the list must show the new label.
        waitFor(() -> texts(list, R.id.app_name).equals(List.of("My Notes")));
    }

    @Test
    public void editingAnAppInItsListPanelStoresLabelAndHideFlagAndKeepsTheOtherColumns() throws Exception {
        KioskAppDetail imported = app("Notes");
        imported.setAppPassword("4321");
        db.insertApp(imported);
        ListView list = startAllowedList();
        View row = list.getAdapter().getView(0, null, list);

        // The arrow opens the row's in-place edit panel.
        row.findViewById(R.id.iv_down).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit_layout).getVisibility());
        ((EditText) row.findViewById(R.id.editTextChangeAppLabel)).setText("Notebook");
        row.findViewById(R.id.chkHideAtHomeScreen).performClick();
        row.findViewById(R.id.buttonSaveApp).performClick();

        assertEquals("Notebook", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        Cursor stored = db.getAppCursor("com.example.notes.MainActivity", true);
        stored.moveToFirst();
        assertEquals("Notebook", stored.getString(stored.getColumnIndex("label")));
        assertEquals("4321", stored.getString(stored.getColumnIndex("password")));
        // The hidden app drops off home, which leaves it empty.
        assertEquals(List.of(), homeLabels());
    }

    @Test
    public void deletingAnAppRemovesItsRowAndItLeavesHome() throws Exception {
        db.insertApp(app("Notes"));
        db.insertApp(app("Camera"));
        assertEquals(List.of("Camera", "Notes"), homeLabels());
        ListView list = startAllowedList();

        // Position 0 is Camera because the list is sorted, so deleting it leaves Notes.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_website).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnDelete).performClick();

        assertEquals(1, db.getApps().getCount());
        assertEquals(List.of("Notes"), texts(list, R.id.app_name));
        assertEquals(List.of("Notes"), homeLabels());
    }

    @Test
    public void theSearchFiltersThePickerByLabel() throws Exception {
        InstalledApplicationListActivity picker = openPicker(startAllowedList());
        ListView list = installedPage(picker).listView;
        int all = list.getAdapter().getCount();
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // "CAM" matches "Camera" only if the filter ignores case. The empty query brings back the
        // full count.
        search.setQuery("CAM", false);
        assertEquals(List.of("Camera"), texts(list, R.id.app_name));
        search.setQuery("", false);
        assertEquals(all, list.getAdapter().getCount());
    }

    private void subscribeWithCloudList(boolean notesAllowed, boolean clockAllowed) {
        // Marks the device as subscribed and sets the code and token that make up the path
        // CODE1/TOKEN1.
        KioskUtil.putAppSettingInt(app, "is_subscribe", 1);
        KioskUtil.putAppSettingString(app, "activation_code", "CODE1");
        KioskUtil.putAppSettingString(app, "device_token", "TOKEN1");
        DatabaseReference apps = FirebaseDatabase.getInstance().getReference("CODE1/TOKEN1/application_details");
        // k1 holds Notes and k2 holds Clock, each with the given allowed flag.
        apps.child("k1").setValue(new ApplicationDetails("Notes", "com.example.notes", "com.example.notes.MainActivity", notesAllowed, "", false));
        apps.child("k2").setValue(new ApplicationDetails("Clock", "com.example.clock", "com.example.clock.MainActivity", clockAllowed, "", false));
        idle();
    }

    private boolean allowedInCloud(String key) {
        final boolean[] allowed = new boolean[1];
        // Reads one node once. The idle runs the callback before returning; if it never runs,
        // false is returned.
        FirebaseDatabase.getInstance().getReference("CODE1/TOKEN1/application_details/" + key)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        allowed[0] = snapshot.getValue(ApplicationDetails.class).isAllowedApp();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return allowed[0];
    }

    @Test
    public void removingAnAppWhileSubscribedMarksItNotAllowedInTheCloudList() throws Exception {
        subscribeWithCloudList(true, true);
        db.insertApp(app("Notes"));
        ListView list = startAllowedList();

        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_website).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnDelete).performClick();
        idle();

        // Deleting Notes must set k1 to not allowed and leave Clock's k2 as it was.
        assertFalse(allowedInCloud("k1"));
        assertTrue(allowedInCloud("k2"));
    }

    @Test
    public void addingAnAppAsProWhileSubscribedMarksItAllowedInTheCloudList() throws Exception {
        // A purchase for the pro product is set. Clicking upgrade must store "1" as
        // "upgrade_status".
        InAppBillingService.setPurchase("upggrade_to_pro", "GPA.1000-2000");
        UpgradeToProActivity upgrade = Robolectric.buildActivity(UpgradeToProActivity.class).setup().get();
        idle();
        upgrade.findViewById(R.id.btnUpgrade).performClick();
        idle();
        assertEquals("1", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));
        subscribeWithCloudList(true, false);

        InstalledApplicationListActivity picker = openPicker(startAllowedList());
        // Clock starts not allowed in the cloud. Picking it as pro must finish the picker and set
        // k2 to allowed.
        tickAndAdd(picker, "Clock");

        assertTrue(picker.isFinishing());
        assertTrue(allowedInCloud("k2"));
    }

    @Test
    public void savingAnUninstalledAppOnItsScreenKeepsItsStoredFlags() throws Exception {
        // "Gone" has no installed package.
        KioskAppDetail gone = app("Gone");
        gone.setLaunchatStartup(1);
        gone.setHideIconinHomescreen(1);
        db.insertApp(gone);
        ListView list = startAllowedList();

        AllowedApplicationListActivity.editAllowedApp(0);
        Intent started = shadowOf(host(list)).getNextStartedActivityForResult().intent;
        AllowedAppCustomizationActivity edit = Robolectric.buildActivity(AllowedAppCustomizationActivity.class, started).setup().get();
        // Saving without changes must keep launch_at_startup and hide_iconin_homescreen at 1.
        edit.findViewById(R.id.buttonSaveApp).performClick();

        Cursor row = db.getAppCursor("com.example.gone.MainActivity", true);
        row.moveToFirst();
        assertEquals(1, row.getInt(row.getColumnIndex("launch_at_startup")));
        assertEquals(1, row.getInt(row.getColumnIndex("hide_iconin_homescreen")));
    }
}
