/*
 * Checks, under Robolectric, that the settings store and the local database behave as the rest of
 * the app relies on. The settings tests write a value through one accessor of KioskUtil,
 * AppConstants or KioskPolicy and read it back through another, showing that they share one
 * preferences file. The theme test reads the stored primary colour back off a window's status bar.
 * The database tests run insert, update, delete and read on the apps, websites, link-setting and
 * password tables through a KioskDatabase that setUp opens fresh and tearDown closes.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Window;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private Context context;
    private KioskDatabase database;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = new KioskDatabase(context);
        database.openDatabase();
    }

    @After
    public void tearDown() {
        database.close();
    }

    /**
     * Builds an app row with an empty password; the component may be null, and the duplicate check
     * below relies on that.
     */
    private static KioskAppDetail app(String pkg, String label, String component) {
        KioskAppDetail app = new KioskAppDetail();
        app.setPackageName(pkg);
        app.setAppLable(label);
        app.setComponentName(component);
        app.setAppPassword("");
        return app;
    }

    /**
     * Returns the row count and closes the cursor, so a caller can count in one expression without
     * leaving the cursor open.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void valueStoredUnderOneNameIsReadUnderTheOthers() {
        // Every accessor in this test is expected to reach the same "app_setting" preferences
        // file, so a value written by one must come back from the others instead of the default
        // (5, 0, "GoKiosk" or false).
        KioskUtil.putIntPref(context, "blocked_status", 7);
        assertEquals(7, KioskUtil.getAppSettingInt(context, "blocked_status", 5));
        assertEquals(7, KioskUtil.getIntPreference(context, "blocked_status", 5));
        // OnboardActivity and UserSettingsActivity open the file by hand.
        assertEquals(7, context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).getInt("blocked_status", 5));

        KioskUtil.putColorPref(context, "strPrimaryColor", 0xFF3F51B5);
        // Colour writes and int reads share one key, so a colour is stored as a plain int; the
        // applyAppSettingInt call below must then overwrite it.
        assertEquals(0xFF3F51B5, KioskUtil.getIntPref(context, "strPrimaryColor", 0));
        KioskUtil.applyAppSettingInt(context, "strPrimaryColor", 0xFF009688);
        assertEquals(0xFF009688, KioskUtil.getAppSettingInt(context, "strPrimaryColor", 0));

        KioskUtil.putStringPref(context, "gokiosk_admin", "Lobby");
        assertEquals("Lobby", KioskUtil.getAppSettingString(context, "gokiosk_admin", "GoKiosk"));
        KioskUtil.putBooleanPref(context, "screen_timeout", true);
        assertTrue(KioskUtil.getAppSettingBoolean(context, "screen_timeout", false));
        assertTrue(KioskUtil.getBooleanPreference(context, "screen_timeout", false));

        // ActivateActivity writes the upgrade type under one pair of names, UserSettingsActivity
        // reads it under another.
        KioskUtil.putAppSettingString(context, KioskUtil.SUBSCRIPTION_ACTIVATION_KEY, KioskUtil.SUBSCRIPTION_ACTIVATED);
        // The key itself is passed as the default, so the check only passes if the activation
        // write really landed under upgradeTypeKey with the subscription value.
        assertTrue(KioskUtil.getAppSettingString(context, KioskUtil.upgradeTypeKey, KioskUtil.upgradeTypeKey)
                .equalsIgnoreCase(KioskUtil.upgradeTypeSubscription));
    }

    @Test
    public void appConstantsAndKioskPolicyShareTheStore() {
        // IabActivity records the purchase through AppConstants; the screens read it through KioskUtil.
        assertEquals("0", KioskUtil.getAppSettingString(context, "upgrade_status", "0"));
        // Before this write the default "0" came back, so the "1" read afterwards can only come
        // from the AppConstants write.
        AppConstants.setPreference(context, "upgrade_status", "1");
        assertEquals("1", KioskUtil.getAppSettingString(context, "upgrade_status", "0"));

        KioskPolicy policy = KioskPolicy.getInstance(context);
        policy.setSingleUrlMode(true);
        assertTrue(KioskUtil.getAppSettingBoolean(context, "single_url_mode", false));
        KioskUtil.putAppSettingBoolean(context, "single_url_mode", false);
        // The policy set true and KioskUtil then wrote false, so the policy must read the store
        // again rather than keep its own copy.
        assertFalse(policy.isSingleUrlMode());

        policy.setWifiStatus(context.getString(R.string.pref_on));
        assertEquals(context.getString(R.string.pref_on), policy.getWifiSetting());
        // Bluetooth was never set, so the expected pref_dont_care is what the policy reports by
        // default.
        assertEquals(context.getString(R.string.pref_dont_care), policy.getBluetoothStatus());
    }

    @Test
    public void themeRoutineColoursTheStatusBarFromTheStoredPrimaryColour() {
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // With no colour stored, the status bar gets the darkened default "#990D00"; once a colour
        // is stored, applyStyle must darken that one instead.
        ThemeHelper.applyWindowStyle(window, null);
        assertEquals(KioskUtil.darkenColor(Color.parseColor("#990D00")), window.getStatusBarColor());
        KioskUtil.putColorPref(context, "strPrimaryColor", 0xFF3F51B5);
        ThemeHelper.applyStyle(window, null);
        assertEquals(KioskUtil.darkenColor(0xFF3F51B5), window.getStatusBarColor());
    }

    @Test
    public void appsRowsInsertUpdateDeleteRead() {
        assertTrue(database.insertApp(app("com.example.one", "One", "com.example.one.Main")) > 0);
        assertTrue(database.insertApp(app("com.example.two", "Two", null)) > 0);
        // The same package without a component is refused.
        assertEquals(-1, database.insertApp(app("com.example.two", "Two again", null)));
        // Only the two accepted rows are counted.
        assertEquals(2, count(database.getApps()));

        KioskAppDetail edited = app("com.example.one", "First", "com.example.one.Main");
        edited.setHideIconinHomescreen(1);
        // updateApp must report one changed row, and the new label and hide flag must show when
        // the row is fetched back by its component.
        assertEquals(1, database.updateApp(edited));
        Cursor cursor = database.getAppCursor("com.example.one.Main", true);
        assertTrue(cursor.moveToFirst());
        assertEquals("First", cursor.getString(cursor.getColumnIndex("label")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("hide_iconin_homescreen")));
        cursor.close();

        // Deleting by package with a null component removes exactly the row that had no component,
        // leaving only com.example.one.
        assertEquals(1, database.deleteApp("com.example.two", null));
        cursor = database.getApps();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("com.example.one", cursor.getString(cursor.getColumnIndex("package_name")));
        cursor.close();
    }

    @Test
    public void websiteRowsAndLinkSettingsInsertUpdateDeleteRead() {
        WebsiteNames site = new WebsiteNames();
        site.setWebsiteName("www.example.org");
        site.setWebsiteDisplay("Example");
        site.setWebsiteProtocol(1);
        // The row id returned by the insert keys both the later update and the link-setting row.
        int id = (int) database.insertWebsiteName(site);
        database.insertWebsiteLinkSetting(id, 1, 0, 1);

        site.setId(id);
        site.setWebsiteDisplay("Example Org");
        assertEquals(1, database.updateWebsiteName(site));
        Cursor cursor = database.getWebsiteNamesByLink("www.example.org");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The test expects the edited display text to come back under the "websitename" column.
        assertEquals("Example Org", cursor.getString(cursor.getColumnIndex("websitename")));
        cursor.close();
        cursor = database.getWebsiteLinkSetting(id);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("enable_incognito_mode")));
        cursor.close();

        // The two tables are cleared separately; after both deletes, neither query returns a row.
        assertEquals(1, database.deleteWebsiteByLink("www.example.org"));
        database.deleteWebsiteLinkSetting(id);
        assertEquals(0, count(database.getWebsiteNames()));
        assertEquals(0, count(database.getWebsiteLinkSetting(id)));
    }

    @Test
    public void loginPasswordStartsAt0000AndIsUpdated() {
        // The password starts as "0000"; a second KioskDatabase sees the update, so it is written
        // to the shared database and not held in one instance.
        assertEquals("0000", database.getPassword());
        assertEquals(1, database.updatePassword("4321"));
        KioskDatabase other = new KioskDatabase(context);
        other.openDatabase();
        assertEquals("4321", other.getPassword());
        other.close();
    }
}
