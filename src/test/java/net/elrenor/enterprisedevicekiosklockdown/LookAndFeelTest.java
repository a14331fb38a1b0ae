/*
 * Checks the look-and-feel settings screens end to end. Values entered on
 * CustomizeLookFeelActivity, CustmizationActivity and ChangeMainScreenActivity are read back from
 * stored app settings and then observed on HomeActivity, which is built over a database seeded
 * with one app. Pro-only controls are checked on the free tier and again after a purchase made
 * through the billing service. The colour picker is followed through to the theme the next screen
 * resolves. Billing state and the static KioskUtil.THEME_RES are reset around every test because
 * both are held outside any one activity.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.android.vending.billing.InAppBillingService;

import net.elrenor.enterprisedevicekiosklockdown.customview.ColorPickerDialog;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The look-and-feel screens and what they store for the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LookAndFeelTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // THEME_RES is a static field that the colour-picker test changes; setting it here and in
        // tearDown gives each test the default theme.
        KioskUtil.THEME_RES = R.style.AppTheme;
    }

    @After
    public void tearDown() {
        InAppBillingService.reset();
        KioskUtil.THEME_RES = R.style.AppTheme;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the look-and-feel activity and idles so its fragment transaction has run, then
     * returns the PreferenceFragment it places in android.R.id.content.
     */
    private PreferenceFragment lookScreen() {
        Activity activity = Robolectric.buildActivity(CustomizeLookFeelActivity.class).setup().get();
        idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(PreferenceFragment fragment, int keyRes) {
        Preference preference = fragment.findPreference(app.getString(keyRes));
        // The key's text is the failure message, so a missing preference is reported by name.
        assertNotNull(app.getString(keyRes), preference);
        return preference;
    }

    /**
     * Opens the tap-count dialog, types the count into its EditText_Password field and presses OK;
     * the dialog is returned so the caller can tell acceptance (dismissed) from refusal (still
     * showing).
     */
    private AlertDialog enterTapCount(PreferenceFragment fragment, String count) {
        pref(fragment, R.string.pref_key_customize_number_of_taps).performClick(fragment.getPreferenceScreen());
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.EditText_Password)).setText(count);
        dialog.findViewById(R.id.ok_btn).performClick();
        idle();
        return dialog;
    }

    private HomeActivity startHomeWithOneApp() {
        KioskAppDetail notes = new KioskAppDetail();
        notes.setPackageName("com.example.notes");
        notes.setAppLable("Notes");
        KioskDatabase db = new KioskDatabase(app);
        db.openDatabase();
        // insertApp writes through the real database, so HomeActivity lists this app when it is
        // built next.
        db.insertApp(notes);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    private void tapHomeEmptySpace(HomeActivity home, int times) {
        GridView grid = home.findViewById(R.id.gvHomeApps);
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            // Each pass sends a DOWN and an UP at the same time and point near the grid's
            // bottom-left corner, which the tests treat as empty space; the looper is idled once
            // after all taps.
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, grid.getHeight() - 10, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, grid.getHeight() - 10, 0));
        }
        idle();
    }

    /** The pro upgrade bought through the billing stand-in, the way UpgradeToProActivity finds it. */
    private void becomePro() {
        InAppBillingService.setPurchase("upggrade_to_pro", "GPA.LOOK-0001");
        Robolectric.buildActivity(UpgradeToProActivity.class).setup();
        // Idles at most 100 times while waiting for upgrade_status to become 1, because the
        // purchase is found through tasks the upgrade screen posts; the assertion below fails if
        // it never does.
        for (int i = 0; i < 100 && !"1".equals(KioskUtil.getAppSettingString(app, "upgrade_status", "0")); i++) {
            idle();
        }
        assertEquals("1", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));
    }

    @Test
    public void tapCountSetHereIsTheCountHomeAsksFor() {
        PreferenceFragment fragment = lookScreen();
        // 12 is accepted: the dialog closes, blocked_status holds 12 instead of its default 5, and
        // the summary names the count.
        AlertDialog dialog = enterTapCount(fragment, "12");

        assertFalse(dialog.isShowing());
        assertEquals(12, KioskUtil.getAppSettingInt(app, "blocked_status", 5));
        assertTrue(pref(fragment, R.string.pref_key_customize_number_of_taps).getSummary().toString().startsWith("Tap 12 times"));

        HomeActivity home = startHomeWithOneApp();
        // With a count of 12, eleven taps leave admin_mode off, and the twelfth turns it on and
        // shows a dialog.
        tapHomeEmptySpace(home, 11);
        assertFalse(KioskUtil.getAppSettingBoolean(app, "admin_mode", false));
        tapHomeEmptySpace(home, 1);
        assertTrue(KioskUtil.getAppSettingBoolean(app, "admin_mode", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void outOfRangeTapCountIsRefusedWithItsToast() {
        PreferenceFragment fragment = lookScreen();
        // Both 4 and 51 are refused with the same toast and leave the dialog open, so it is
        // dismissed before the next value is tried.
        for (String count : new String[]{"4", "51"}) {
            AlertDialog dialog = enterTapCount(fragment, count);
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.toast_wrongtapcounts), ShadowToast.getTextOfLatestToast());
            dialog.dismiss();
        }
        assertEquals(5, KioskUtil.getAppSettingInt(app, "blocked_status", 5));
    }

    @Test
    public void proOnlyRowsStayDisabledOnTheFreeTier() {
        PreferenceFragment fragment = lookScreen();
        // Without a purchase these rows are disabled, while the Wi-Fi, Bluetooth and tap-count
        // rows below stay usable; the background colour row on the customization screen is
        // disabled as well.
        for (int key : new int[]{R.string.pref_key_wall_navigation, R.string.pref_key_wall_set, R.string.pref_key_lock_screen,
                R.string.pref_key_customize_home_text, R.string.pref_key_customize_home_screen_timeout,
                R.string.pref_key_enable_full_screen, R.string.pref_key_advance_setting}) {
            assertFalse(app.getString(key), pref(fragment, key).isEnabled());
        }
        for (int key : new int[]{R.string.pref_key_wifi_settings, R.string.pref_key_bluetooth_settings,
                R.string.pref_key_customize_number_of_taps}) {
            assertTrue(app.getString(key), pref(fragment, key).isEnabled());
        }
        Activity custom = Robolectric.buildActivity(CustmizationActivity.class).setup().get();
        assertFalse(custom.findViewById(R.id.llBackgroungColor).isEnabled());
    }

    @Test
    public void iconSizeAndTextColourChosenInCustomizationChangeHomesIconsAndLabels() {
        CustmizationActivity custom = Robolectric.buildActivity(CustmizationActivity.class).setup().get();
        custom.findViewById(R.id.btnLargeIcon).performClick();
        custom.findViewById(R.id.btnRed).performClick();

        // Choosing Large and Red stores these four values; the preview and the home grid must then
        // show the same icon width, dpToPx(110), and the same text colour.
        assertEquals("Large", KioskUtil.getAppSettingString(app, "icon_size", ""));
        assertEquals("200", KioskUtil.getAppSettingString(app, "icon_size_dp", ""));
        assertEquals("200", KioskUtil.getAppSettingString(app, "text_size_sp", ""));
        assertEquals("Red", KioskUtil.getAppSettingString(app, "text_color", ""));
        assertEquals(custom.dpToPx(110), custom.findViewById(R.id.ivImage1).getLayoutParams().width);
        // 0xFFFF0000 is opaque red in ARGB.
        assertEquals(0xFFFF0000, ((TextView) custom.findViewById(R.id.tvText1)).getCurrentTextColor());

        GridView grid = startHomeWithOneApp().findViewById(R.id.gvHomeApps);
        // getView with a null convertView inflates a fresh cell for position 0, the seeded Notes
        // app.
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals(custom.dpToPx(110), item.findViewById(R.id.ivHomeIcon).getLayoutParams().width);
        TextView label = item.findViewById(R.id.tvHomeLabel);
        assertEquals("Notes", label.getText().toString());
        assertEquals(0xFFFF0000, label.getCurrentTextColor());
        // Dividing the label's pixel size by scaledDensity gives sp, so the label must be 28sp
        // within 0.01.
        assertEquals(28f, label.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void customFontSizeIsStoredAsCustomAndShownOnReturn() {
        CustmizationActivity custom = Robolectric.buildActivity(CustmizationActivity.class).setup().get();
        ((EditText) custom.findViewById(R.id.edtFontSize)).setText("120");
        custom.findViewById(R.id.btnSetFontSize).performClick();
        // A typed size is stored with the text_size value Custom Font Size and its number in
        // text_size_sp.
        assertEquals("Custom Font Size", KioskUtil.getAppSettingString(app, "text_size", ""));
        assertEquals("120", KioskUtil.getAppSettingString(app, "text_size_sp", ""));

        // A fresh activity reads the stored choice back: the set button is visible again and the
        // preview text is expected at 16sp.
        custom = Robolectric.buildActivity(CustmizationActivity.class).setup().get();
        assertEquals(View.VISIBLE, custom.findViewById(R.id.btnSetFontSize).getVisibility());
        assertEquals(16f, ((TextView) custom.findViewById(R.id.tvText1)).getTextSize()
                / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void wallpaperChosenInChangeMainScreenIsStoredOnOkOnly() {
        Activity screen = Robolectric.buildActivity(ChangeMainScreenActivity.class).setup().get();
        screen.findViewById(R.id.radiosystem).performClick();
        // Cancel finishes the screen without storing the radio choice.
        screen.findViewById(R.id.btncancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("", KioskUtil.getAppSettingString(app, "select_setting", ""));

        screen = Robolectric.buildActivity(ChangeMainScreenActivity.class).setup().get();
        screen.findViewById(R.id.radionone).performClick();
        // Selecting a radio button alone stores nothing; only OK writes.
        assertEquals("", KioskUtil.getAppSettingString(app, "select_setting", ""));
        screen.findViewById(R.id.btnok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("no_wallpaper", KioskUtil.getAppSettingString(app, "select_setting", ""));
        // The default x tells an empty stored path apart from a missing key: choosing no wallpaper
        // writes an empty image_path.
        assertEquals("", KioskUtil.getAppSettingString(app, "image_path", "x"));
        assertEquals("Fill", KioskUtil.getAppSettingString(app, "fill_type", ""));
    }

    @Test
    public void homeOpensWithTheSystemWallpaperChosenInChangeMainScreen() {
        Activity screen = Robolectric.buildActivity(ChangeMainScreenActivity.class).setup().get();
        screen.findViewById(R.id.radiosystem).performClick();
        screen.findViewById(R.id.btnok).performClick();
        assertEquals("system_wallpaper", KioskUtil.getAppSettingString(app, "select_setting", ""));

        // HomeActivity is built after system_wallpaper is stored, and with that setting it must
        // keep running and list the one seeded app.
        HomeActivity home = startHomeWithOneApp();
        assertFalse(home.isFinishing());
        assertEquals(1, ((GridView) home.findViewById(R.id.gvHomeApps)).getAdapter().getCount());
    }

    @Test
    public void colourPickedInColorPickerChangesTheThemeOfTheNextScreen() {
        // The colour row is enabled only on pro, so the purchase is made first.
        becomePro();
        CustmizationActivity custom = Robolectric.buildActivity(CustmizationActivity.class).setup().get();
        View colourRow = custom.findViewById(R.id.llBackgroungColor);
        assertTrue(colourRow.isEnabled());
        colourRow.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        // Picker swatches carry their colour int as a view tag; this one is found by its tag and
        // clicked, which stores the colour and closes the picker.
        picker.findViewById(android.R.id.content).findViewWithTag(-1762269).performClick();
        idle();

        assertFalse(picker.isShowing());
        assertEquals(-1762269, KioskUtil.getAppSettingInt(app, "strPrimaryColor", 0));
        // The picked colour selects AppTheme_Red in the static THEME_RES, and the next screen
        // built takes that theme.
        assertEquals(R.style.AppTheme_Red, KioskUtil.THEME_RES);

        Activity next = Robolectric.buildActivity(CustomizeLookFeelActivity.class).setup().get();
        TypedValue primary = new TypedValue();
        // resolveAttribute with resolveRefs set to true leaves the resolved colour value in
        // primary.data.
        assertTrue(next.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true));
        assertEquals(0xFFE51C23, primary.data);
    }

    @Test
    public void pickedImageWithoutAFilePathLeavesTheStoredPathAsItWas() {
        KioskUtil.putAppSettingString(app, "image_path", "/sdcard/old.png");
        // The storage read permission is granted in advance, so the select button goes straight to
        // the image picker.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(ChangeMainScreenActivity.class).setup().get();
        screen.findViewById(R.id.btnselect).performClick();
        android.content.Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Returns a content URI for request code 1; such a URI is not a file path, so after OK the
        // stored path must still be /sdcard/old.png.
        shadowOf(screen).receiveResult(pick, 1, new android.content.Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        screen.findViewById(R.id.radiocustom).performClick();
        screen.findViewById(R.id.btnok).performClick();
        assertEquals("/sdcard/old.png", KioskUtil.getAppSettingString(app, "image_path", ""));
    }

    @Test
    public void overlongCustomSizesAreRefusedAndNothingIsStored() {
        CustmizationActivity custom = Robolectric.buildActivity(CustmizationActivity.class).setup().get();
        ((EditText) custom.findViewById(R.id.edtFontSize)).setText("99999999999");
        custom.findViewById(R.id.btnSetFontSize).performClick();
        ((EditText) custom.findViewById(R.id.edtCustomSize)).setText("99999999999");
        custom.findViewById(R.id.btnSetCustomSize).performClick();
        assertEquals("", KioskUtil.getAppSettingString(app, "text_size_sp", ""));
        assertEquals("", KioskUtil.getAppSettingString(app, "icon_size_dp", ""));
        assertEquals(app.getString(R.string.toast_wronglimitvalue), ShadowToast.getTextOfLatestToast());
    }
}
