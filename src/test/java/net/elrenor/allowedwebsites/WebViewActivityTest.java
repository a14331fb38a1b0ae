/*
 * Robolectric tests of the kiosk's website browser. setUp opens the kiosk database, storeWebsite
 * adds a site with its link-setting row, and openFromHome taps that site's icon on a fresh
 * HomeActivity and builds WebViewActivity from the intent home started. Browser options are
 * changed by tapping the real preferences of BrowserSettingActivity and answering their dialogs.
 * These store app settings that the browser reads when it starts, so tests change settings before
 * calling openFromHome. Loads and client callbacks are checked through the WebView shadow, and
 * refusals through the latest toast.
 */
package net.elrenor.allowedwebsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.BrowserSettingActivity;
import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private Application app;
    private KioskDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh database handle for each test. openDatabase must run before the helpers insert
        // rows, which the screens then read from the same application's storage.
        db = new KioskDatabase(app);
        db.openDatabase();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts the site with subdomains off (0), then a link-setting row keyed by the new row id
     * with the values 1, 0, 0. The id is returned so a test can change those values later.
     */
    private long storeWebsite(String link, String name) {
        WebsiteNames website = new WebsiteNames();
        website.setWebsiteName(link);
        website.setWebsiteDisplay(name);
        website.setSubdomain(0);
        long id = db.insertWebsiteName(website);
        db.insertWebsiteLinkSetting((int) id, 1, 0, 0);
        return id;
    }

    /** Taps the website's icon on home and opens the browser it starts. */
    private WebViewActivity openFromHome(String name) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Home may start activities by itself during setup. getNextStartedActivity removes each
        // intent it returns, so this empty loop empties the queue and the intent read after the
        // tap is the tap's own.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what home started on its own
        }
        // Matches the label against the display name exactly and with case. If no item matches,
        // the AssertionError at the end is thrown.
        GridView grid = home.findViewById(R.id.gvHomeApps);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) item.findViewById(R.id.tvHomeLabel)).getText().toString())) {
                grid.performItemClick(item, i, i);
                idle();
                Intent intent = shadowOf(app).getNextStartedActivity();
                assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
                WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
                idle();
                return browser;
            }
        }
        throw new AssertionError("no home item " + name);
    }

    private WebView webView(WebViewActivity browser) {
        return browser.findViewById(R.id.activity_main_webview);
    }

    private PreferenceFragment browserSettings() {
        // A fragment added straight to an activity lives in android.R.id.content, so the settings
        // fragment is found there.
        BrowserSettingActivity settings = Robolectric.buildActivity(BrowserSettingActivity.class).setup().get();
        idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference preference(PreferenceFragment fragment, int key) {
        // Preference keys are string resources, so they are resolved through the fragment before
        // the lookup.
        return fragment.findPreference(fragment.getString(key));
    }

    private void tap(PreferenceFragment fragment, int key) {
        // performClick with the preference screen follows the same path as a user tap: it toggles
        // a checkbox preference or opens its dialog. The idle lets posted work finish.
        preference(fragment, key).performClick(fragment.getPreferenceScreen());
        idle();
    }

    @Test
    public void theBrowserLoadsTheStoredWebsiteWithTheFreeVersionBanner() {
        // With default settings, the page loads the stored link, the action bar shows the display
        // name over the link, and the free-version banner is visible.
        storeWebsite("https://example.org", "Example");

        WebViewActivity browser = openFromHome("Example");

        assertEquals("https://example.org", shadowOf(webView(browser)).getLastLoadedUrl());
        assertEquals("Example", browser.getSupportActionBar().getTitle().toString());
        assertEquals("https://example.org", browser.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.linearFreeVersion).getVisibility());
        // A one-element array lets the lambda record whether geolocation was allowed.
        final boolean[] allowed = new boolean[1];
        shadowOf(webView(browser)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.org",
                (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
    }

    @Test
    public void withAudioAndVideoOnOnlyTheSiteItselfGetsTheCamera() {
        // The link-setting values are changed to 0, 1, 0 before home is opened. Video capture must
        // then be granted to a request from the stored site and denied to a request from another
        // host.
        db.updateWebsiteLinkSetting((int) storeWebsite("https://example.org", "Example"), 0, 1, 0);
        WebChromeClient client = shadowOf(webView(openFromHome("Example"))).getWebChromeClient();
        final List<String> answers = new ArrayList<>();
        for (String origin : new String[]{"https://example.org/", "https://ads.example.net/"}) {
            client.onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answers.add("granted " + origin); }
                public void deny() { answers.add("denied " + origin); }
            });
        }
        // Idle so that any grant or denial the client posted has run before the answers are
        // compared.
        idle();
        assertEquals(Arrays.asList("granted https://example.org/", "denied https://ads.example.net/"), answers);
    }

    @Test
    public void aUrlBlacklistedInTheBrowserSettingsIsRefused() {
        PreferenceFragment settings = browserSettings();
        // Enabling the blacklist comes first, then the URL dialog. Clicking OK stores the typed
        // host under "black_list_urls".
        tap(settings, R.string.pref_key_enable_blacklist);
        tap(settings, R.string.pref_key_blacklist_urls1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.EditText_Password)).setText("blocked.example.org");
        dialog.findViewById(R.id.tvOk).performClick();
        assertEquals("blocked.example.org", KioskUtil.getAppSettingString(app, "black_list_urls", ""));
        storeWebsite("https://blocked.example.org/news", "Blocked");
        storeWebsite("https://example.org", "Example");

        WebViewActivity blocked = openFromHome("Blocked");
        // A blocked site is refused on its first load: nothing is loaded and the toast reads
        // "Access denied [ <url> ]".
        assertNull(shadowOf(webView(blocked)).getLastLoadedUrl());
        assertEquals("Access denied [ https://blocked.example.org/news ]", ShadowToast.getTextOfLatestToast());

        WebViewActivity allowed = openFromHome("Example");
        WebView view = webView(allowed);
        assertEquals("https://example.org", shadowOf(view).getLastLoadedUrl());
        // true means the WebView does not load the URL itself. The browser also loads nothing, so
        // the last loaded URL stays the allowed site.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://blocked.example.org/x"));
        assertEquals("Access denied [ https://blocked.example.org/x ]", ShadowToast.getTextOfLatestToast());
        assertEquals("https://example.org", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void fullScreenZoomAndOrientationSetInTheBrowserSettingsAreApplied() {
        storeWebsite("https://example.org", "Example");
        PreferenceFragment settings = browserSettings();
        // Full screen and zoom are toggled on. The orientation preference opens a dialog, and
        // picking its landscape layout sets the summary to "Landscape".
        tap(settings, R.string.pref_key_full_screen_mode);
        tap(settings, R.string.pref_key_enable_zoom);
        tap(settings, R.string.pref_key_customize_home_orientation);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_landscape).performClick();
        assertTrue(((CheckBoxPreference) preference(settings, R.string.pref_key_enable_zoom)).isChecked());
        assertEquals("Landscape", preference(settings, R.string.pref_key_customize_home_orientation).getSummary().toString());

        WebViewActivity browser = openFromHome("Example");

        // FLAG_FULLSCREEN is a single bit, so a non-zero AND means full screen is set on the
        // window.
        assertTrue((browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(browser.getSupportActionBar().isShowing());
        assertTrue(webView(browser).getSettings().supportZoom());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
    }

    @Test
    public void singleUrlModeIsKeptOnlyWithOneWebsiteAndNoUserApp() {
        // One website plus one user app in the database.
        storeWebsite("https://example.org", "Example");
        KioskAppDetail notes = new KioskAppDetail();
        notes.setPackageName("com.example.notes");
        notes.setAppLable("Notes");
        db.insertApp(notes);
        PreferenceFragment settings = browserSettings();
        CheckBoxPreference singleUrl = (CheckBoxPreference) preference(settings, R.string.pref_key_single_url_mode);

        // With a user app stored, turning on single URL mode is refused: the dialog shows the
        // refusal text, and after OK the box and the setting both stay off.
        tap(settings, R.string.pref_key_single_url_mode);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_of_single_url_mode),
                ((TextView) refusal.findViewById(R.id.tvMessage)).getText().toString());
        refusal.findViewById(R.id.tvOk).performClick();
        assertFalse(singleUrl.isChecked());
        assertFalse(KioskUtil.getAppSettingBoolean(app, "single_url_mode", false));

        // The check reads the database on each tap, so removing the apps changes the result. This
        // time the confirm dialog is shown and OK turns the mode on.
        db.deleteAllApps();
        tap(settings, R.string.pref_key_single_url_mode);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_of_single_url_mode_one_app_dialog),
                ((TextView) confirm.findViewById(R.id.tvMessage)).getText().toString());
        confirm.findViewById(R.id.tvOk).performClick();
        assertTrue(singleUrl.isChecked());
        assertTrue(KioskUtil.getAppSettingBoolean(app, "single_url_mode", false));
    }

    @Test
    public void aReconnectReloadsThePageWhenTheSettingIsOn() {
        storeWebsite("https://example.org", "Example");
        // Reload on network connect is turned on before the browser opens.
        tap(browserSettings(), R.string.pref_key_reload_on_network_connect);
        WebViewActivity browser = openFromHome("Example");
        // A history entry makes the current page differ from the one first loaded, so a reload can
        // be told apart from a fresh load of the stored link.
        shadowOf(webView(browser)).pushEntryToHistory("https://example.org/news");

        // After a connectivity broadcast, the current page "/news" must be the last loaded URL.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();

        assertEquals("https://example.org/news", shadowOf(webView(browser)).getLastLoadedUrl());
    }

    @Test
    public void withoutSubdomainsAPageOfTheSiteOpensOnceAndAnotherSiteIsRefused() {
        // The stored link has a path and subdomains off (0).
        storeWebsite("https://example.org/news", "Example");
        WebView view = webView(openFromHome("Example"));
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Another path on the same host is loaded by the browser itself, so true is returned and
        // the last loaded URL becomes that path.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.org/about"));
        assertEquals("https://example.org/about", shadowOf(view).getLastLoadedUrl());
        String share = "https://www.facebook.com/sharer.php?u=https://example.org/about";
        // A URL on a different host is refused even though its query contains the site's address.
        // The check therefore does not just look for the site's text anywhere in the URL.
        assertTrue(client.shouldOverrideUrlLoading(view, share));
        assertEquals("Access denied [ " + share + " ]", ShadowToast.getTextOfLatestToast());
        assertEquals("https://example.org/about", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aCancelledFileChooserOrADeniedCameraPromptDoesNotCrashOrAskAgain() {
        storeWebsite("https://example.org", "Example");
        WebViewActivity browser = openFromHome("Example");

        // Calls the result callbacks directly with codes 100 and 1001: a cancelled result with
        // null data, an empty permission result, and a denied camera result. The test passes if
        // none of these throws and no permission is requested again.
        browser.onActivityResult(100, Activity.RESULT_CANCELED, null);
        browser.onRequestPermissionsResult(1001, new String[0], new int[0]);
        browser.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(browser).getLastRequestedPermission());
    }

    @Test
    public void anOverlongStartupDelayIsRefusedAndTheDialogStays() {
        tap(browserSettings(), R.string.pref_key_timeout_delayed);
        AlertDialog delay = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) delay.findViewById(R.id.EditText_Password)).setText("99999999999");
        delay.findViewById(R.id.ok_btn).performClick();
        assertTrue(delay.isShowing());
        assertEquals(0, KioskUtil.getAppSettingInt(app, "delayed_load_on_startup", 0));
    }
}
