/*
 * Drives the website-management screens end to end under Robolectric with a real KioskDatabase.
 * Tests either seed rows directly or walk the list screen, the add screen and the link-setting
 * screen, then read the stored rows back and check the list and the home grid. openAddScreen, next
 * and save must be called in that order, because save delivers its result for the request that
 * openAddScreen kept in lastRequest. Edits and removals are exercised only after buyPro has stored
 * a purchase, and the free-tier test checks the refusals without one.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static net.elrenor.enterprisedevicekiosklockdown.Loopers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.android.vending.billing.InAppBillingService;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebsitesTest {

    private Application app;
    /**
     * Opened in setUp for each test; tests use it both to seed websites and to check what the
     * screens wrote.
     */
    private KioskDatabase db;
    /**
     * Intent of the most recent add-or-edit request, kept so that save can hand the list a result
     * for that same request.
     */
    private Intent lastRequest;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets the billing stub before each test, because buyPro registers a purchase with it
        // and the free-tier test expects none.
        InAppBillingService.reset();
        db = new KioskDatabase(app);
        db.openDatabase();
    }

    private void idle() {
        // Runs every task queued on the main looper, so work the screens post happens before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a purchase with the billing stub, taps Upgrade and asserts that upgrade_status
     * became "1" (read with default "0"); the edit and delete tests call this first.
     */
    private void buyPro() {
        InAppBillingService.setPurchase("upggrade_to_pro", "GPA.1000-2000");
        UpgradeToProActivity upgrade = Robolectric.buildActivity(UpgradeToProActivity.class).setup().get();
        // Idling after setup lets queued startup work finish before the button is tapped.
        idle();
        upgrade.findViewById(R.id.btnUpgrade).performClick();
        idle();
        assertEquals("1", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));
    }

    /**
     * Seeds one website and its link-setting row directly, bypassing the screens; the setting row
     * gets 1, 0, 0, which the edit test reads back as location on and audio/video off.
     */
    private void storeWebsite(String link, String name, int protocol) {
        WebsiteNames website = new WebsiteNames();
        website.setWebsiteName(link);
        website.setWebsiteDisplay(name);
        website.setWebsiteProtocol(protocol);
        website.setSubdomain(0);
        website.setIconImagePath("");
        // insertWebsiteName returns the new row id, which then keys the link-setting row.
        long id = db.insertWebsiteName(website);
        db.insertWebsiteLinkSetting((int) id, 1, 0, 0);
    }

    /**
     * Builds the list screen and waits until its ListView has an adapter, because every later
     * check reads rows through that adapter.
     */
    private ManageWebsitesActivity startWebsiteList() throws InterruptedException {
        ManageWebsitesActivity list = Robolectric.buildActivity(ManageWebsitesActivity.class).setup().get();
        waitFor(() -> websiteList(list).getAdapter() != null);
        return list;
    }

    private ListView websiteList(Activity list) {
        return list.findViewById(android.R.id.list);
    }

    /**
     * Renders each row through the adapter with no recycled view and reads the text of the given
     * view id, so the result follows the adapter's current data; an empty adapter gives an empty
     * list.
     */
    private static List<String> texts(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private List<String> listedNames(Activity list) {
        return texts(websiteList(list), R.id.txtWebsiteName);
    }

    /**
     * Starts a fresh home screen and reads each grid label, which is how tests check that a
     * website appears among the home entries.
     */
    private List<String> homeLabels() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return texts(home.findViewById(R.id.gvHomeApps), R.id.tvHomeLabel);
    }

    /**
     * Renders a single row on demand so its buttons can be clicked; each call builds a new view
     * from the adapter's current data.
     */
    private View row(Activity list, int position) {
        ListView listView = websiteList(list);
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Clicks an add or edit button and checks that it started the add screen for result with
     * request code 2. Keeps that intent and builds the add screen from it, so an edit arrives with
     * the extras the list supplied.
     */
    private AddWebsiteActivity openAddScreen(ManageWebsitesActivity list, View button) {
        button.performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AddWebsiteActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        lastRequest = started.intent;
        return Robolectric.buildActivity(AddWebsiteActivity.class, started.intent).setup().get();
    }

    /**
     * Taps the add screen's forward button and builds the link-setting screen from the intent that
     * tap started.
     */
    private LinkSettingActivity next(AddWebsiteActivity add) {
        add.findViewById(R.id.addWebsite).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(LinkSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LinkSettingActivity.class, intent).setup().get();
    }

    /**
     * Saving must finish both the link-setting and the add screen. The list then receives
     * RESULT_CANCELED for the kept request, yet the tests still expect it to show the saved
     * change, so its refresh must not depend on RESULT_OK.
     */
    private void save(ManageWebsitesActivity list, AddWebsiteActivity add, LinkSettingActivity settings) {
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(add.isFinishing());
        shadowOf(list).receiveResult(lastRequest, Activity.RESULT_CANCELED, null);
        idle();
    }

    /**
     * Reads a website's link settings as {location, audio/video, incognito} and asserts that
     * exactly one row exists, so a duplicate row left by an edit fails here.
     */
    private int[] linkSettings(int websiteId) {
        Cursor cursor = db.getWebsiteLinkSetting(websiteId);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return new int[]{cursor.getInt(cursor.getColumnIndex("location_setting")),
                cursor.getInt(cursor.getColumnIndex("audio_video_setting")),
                cursor.getInt(cursor.getColumnIndex("enable_incognito_mode"))};
    }

    @Test
    public void addingAWebsiteStoresItWithItsLinkSettingsAndShowsItInTheListAndOnHome() throws Exception {
        ManageWebsitesActivity list = startWebsiteList();
        // With nothing stored, the empty-state image shows; after the save it must be gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivNoWeb).getVisibility());

        AddWebsiteActivity add = openAddScreen(list, list.findViewById(R.id.fab));
        add.findViewById(R.id.radiohttps).performClick();
        ((EditText) add.findViewById(R.id.editWebSite)).setText("example.org");
        ((EditText) add.findViewById(R.id.editDisplayName)).setText("Example");
        LinkSettingActivity settings = next(add);
        settings.findViewById(R.id.switch1).performClick();
        settings.findViewById(R.id.switch3).performClick();
        save(list, add, settings);

        Cursor stored = db.getWebsiteNames();
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals("https://example.org", stored.getString(stored.getColumnIndex("websitelink")));
        assertEquals("Example", stored.getString(stored.getColumnIndex("websitename")));
        assertEquals(1, stored.getInt(stored.getColumnIndex("protocol")));
        assertEquals(0, stored.getInt(stored.getColumnIndex("subdomain")));
        int id = stored.getInt(stored.getColumnIndex("_id"));
        assertEquals(1, linkSettings(id)[0]);
        assertEquals(0, linkSettings(id)[1]);
        assertEquals(1, linkSettings(id)[2]);
        waitFor(() -> listedNames(list).equals(List.of("Example")));
        assertEquals(View.GONE, list.findViewById(R.id.ivNoWeb).getVisibility());
        assertTrue(homeLabels().contains("Example"));
    }

    @Test
    public void editingAWebsiteUpdatesItsRowsInsteadOfAddingNew() throws Exception {
        buyPro();
        storeWebsite("https://example.org", "Example", 1);
        ManageWebsitesActivity list = startWebsiteList();

        AddWebsiteActivity edit = openAddScreen(list, row(list, 0).findViewById(R.id.edit_website));
        EditText name = edit.findViewById(R.id.editDisplayName);
        assertEquals("example.org", ((EditText) edit.findViewById(R.id.editWebSite)).getText().toString());
        name.setText("Example Org");
        LinkSettingActivity settings = next(edit);
        // switch1 starts checked from the seeded location value 1; clicking switch2 turns
        // audio/video from 0 to 1 while location stays 1.
        assertTrue(((CheckBox) settings.findViewById(R.id.switch1)).isChecked());
        settings.findViewById(R.id.switch2).performClick();
        save(list, edit, settings);

        Cursor stored = db.getWebsiteNames();
        // A count of one shows the save updated the existing row rather than inserting a second
        // one.
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals("https://example.org", stored.getString(stored.getColumnIndex("websitelink")));
        assertEquals("Example Org", stored.getString(stored.getColumnIndex("websitename")));
        assertEquals(1, stored.getInt(stored.getColumnIndex("protocol")));
        int id = stored.getInt(stored.getColumnIndex("_id"));
        assertEquals(1, linkSettings(id)[0]);
        assertEquals(1, linkSettings(id)[1]);
        waitFor(() -> listedNames(list).equals(List.of("Example Org")));
    }

    @Test
    public void deletingAWebsiteRemovesItsRowAndItsLinkSettings() throws Exception {
        buyPro();
        storeWebsite("https://example.org", "Example", 1);
        // The id is read before deletion so the link-setting table can be checked for leftovers
        // afterwards.
        Cursor stored = db.getWebsiteNames();
        stored.moveToFirst();
        int id = stored.getInt(stored.getColumnIndex("_id"));
        ManageWebsitesActivity list = startWebsiteList();

        row(list, 0).findViewById(R.id.delete_website).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm button is looked up inside the dialog's own layout, not as a standard dialog
        // button.
        dialog.findViewById(R.id.ok_btn).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(0, db.getWebsiteNames().getCount());
        assertEquals(0, db.getWebsiteLinkSetting(id).getCount());
        waitFor(() -> websiteList(list).getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivNoWeb).getVisibility());
        assertFalse(homeLabels().contains("Example"));
    }

    @Test
    public void onTheFreeTierASecondWebsiteAndEditsAndRemovalsAreRefused() throws Exception {
        // One stored website already fills the free quota, so the add button must show the limit
        // message and start nothing.
        storeWebsite("https://example.org", "Example", 1);
        ManageWebsitesActivity list = startWebsiteList();

        list.findViewById(R.id.fab).performClick();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        assertTrue(shadowOf(refusal).getMessage().toString().contains("only show 1 Website"));
        assertNull(shadowOf(list).getNextStartedActivity());

        row(list, 0).findViewById(R.id.edit_website).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("can not customize"));
        row(list, 0).findViewById(R.id.delete_website).performClick();
        AlertDialog removal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(removal).getMessage().toString().contains("can not remove"));
        assertNull(shadowOf(list).getNextStartedActivity());
        // After both refusals the website is still stored.
        assertEquals(1, db.getWebsiteNames().getCount());

        // Confirming the removal refusal must lead to the upgrade screen instead of deleting
        // anything.
        removal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(UpgradeToProActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addingAWebsiteWithoutTappingAProtocolStoresItAsHttp() throws Exception {
        ManageWebsitesActivity list = startWebsiteList();
        AddWebsiteActivity add = openAddScreen(list, list.findViewById(R.id.fab));
        ((EditText) add.findViewById(R.id.editWebSite)).setText("example.org");
        ((EditText) add.findViewById(R.id.editDisplayName)).setText("Example");
        // No protocol radio is tapped here, so the check below expects the plain http default.
        save(list, add, next(add));

        Cursor stored = db.getWebsiteNamesByLink("http://example.org");
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals(0, stored.getInt(stored.getColumnIndex("protocol")));
    }

    @Test
    public void editingKeepsAStoredIconAndOpensAWebsiteWithoutIconPath() throws Exception {
        buyPro();
        File icon = new File(app.getFilesDir(), "example.png");
        assertTrue(icon.createNewFile());
        // One site has a real file as its icon and the other a null path, which the three-string
        // overload stores as given.
        storeWebsite("https://example.org", "Example", icon.getPath());
        storeWebsite("https://other.org", "Other", null);
        ManageWebsitesActivity list = startWebsiteList();

        // Opening the null-icon row first checks that the editor opens and fills the host field
        // when the path is missing.
        AddWebsiteActivity other = openAddScreen(list, row(list, 1).findViewById(R.id.edit_website));
        assertEquals("other.org", ((EditText) other.findViewById(R.id.editWebSite)).getText().toString());
        // The cancelled result makes the list swap its adapter. Waiting on a reference change, not
        // on contents, ensures that row 0 is then taken from the new adapter.
        Object before = websiteList(list).getAdapter();
        shadowOf(list).receiveResult(lastRequest, Activity.RESULT_CANCELED, null);
        waitFor(() -> websiteList(list).getAdapter() != before);
        AddWebsiteActivity edit = openAddScreen(list, row(list, 0).findViewById(R.id.edit_website));
        // Saving without touching the icon must leave the stored path unchanged.
        save(list, edit, next(edit));

        Cursor stored = db.getWebsiteNamesByLink("https://example.org");
        stored.moveToFirst();
        assertEquals(icon.getPath(), stored.getString(stored.getColumnIndex("iconimage")));
    }

    /**
     * Variant for the icon test: protocol is fixed at 1, subdomain is left unset, and the icon
     * path is passed through as given, null included. The link-setting row gets the same 1, 0, 0
     * values.
     */
    private void storeWebsite(String link, String name, String icon) {
        WebsiteNames website = new WebsiteNames();
        website.setWebsiteName(link);
        website.setWebsiteDisplay(name);
        website.setWebsiteProtocol(1);
        website.setIconImagePath(icon);
        db.insertWebsiteLinkSetting((int) db.insertWebsiteName(website), 1, 0, 0);
    }
}
