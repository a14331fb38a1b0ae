/*
 * Robolectric tests that drive the import/export settings screen the way an admin would. They open
 * Settings, tap the Import/Export row and build the next activity from the captured intent. They
 * then tap rows and fill dialogs, and assert on the dialogs, toasts and started intents, on the
 * settings file, on the kiosk database and on the requests VendorServer recorded. setUp resets the
 * server, grants storage and camera permissions and deletes the settings file. Work posted to the
 * main looper runs only when idle() drains it, so helpers idle after clicks. Server answers arrive
 * later, so awaitAnswerDialog and Loopers.waitFor poll for them.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.enterprisedevicekiosklockdown.util.SettingsFileManager;
import net.elrenor.stubs.VendorServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /**
     * Activation code used by most tests. Dialogs show its first five characters ("ACT12"), and
     * the admin must type the remaining three ("3", "4", "5") into three separate fields to
     * confirm it.
     */
    private static final String CODE = "ACT12345";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        VendorServer.start();
        // Several tests assert that VendorServer.requests() is empty or read its last entry, so
        // the recorded requests are cleared before each test.
        VendorServer.clear();
        // Granted up front so file export/import and QR scanning run without stopping at a runtime
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Without an existing file, the first export in a test writes directly;
        // aSecondExportAsksBeforeItReplacesTheFile depends on this to get the overwrite prompt
        // only on its second tap.
        SettingsFileManager.getSettingsFile().delete();
    }

    private void idle() {
        // Runs every task queued on the paused main looper, such as fragment commits and posted
        // dialog work, so assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings, then its Import/Export row: the way the admin reaches the screen. */
    private PreferenceFragment openImportExport() {
        PreferenceFragment settings = fragmentOf(Robolectric.buildActivity(UserSettingsActivity.class).setup().get());
        tap(settings, R.string.pref_key_import_exportsetting);
        // Pops the intent the row started; the screen is then built from that same intent so any
        // extras reach it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImportExportSettings.class.getName(), intent.getComponent().getClassName());
        return fragmentOf(Robolectric.buildActivity(ImportExportSettings.class, intent).setup().get());
    }

    private PreferenceFragment fragmentOf(Activity activity) {
        // The settings fragment is added by a fragment transaction, which runs only after the
        // looper is idled; before that, findFragmentById would return null.
        idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void tap(PreferenceFragment fragment, int keyRes) {
        Preference preference = fragment.findPreference(app.getString(keyRes));
        // Passing the preference screen lets performClick run the row's click listener or start
        // its intent, as a real tap would.
        preference.performClick(fragment.getPreferenceScreen());
        idle();
    }

    private static String textOf(Dialog dialog, int id) {
        // Throws NullPointerException if the dialog has no view with this id, which makes a wrong
        // dialog fail the test loudly.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for the next dialog that is not a progress dialog (a server answer). */
    private AlertDialog awaitAnswerDialog(Dialog before) throws InterruptedException {
        // Polls for up to 10 seconds, idling every 20 ms so callbacks posted back from network
        // threads can run, and returns null on timeout. The dialog passed as before is skipped, so
        // a dialog that is already open is not mistaken for the answer. ProgressDialog subclasses
        // AlertDialog, so it is excluded explicitly.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != before && !(dialog instanceof ProgressDialog)) {
                return dialog;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private KioskDatabase database() {
        // Each caller opens its own instance and must close it when done.
        KioskDatabase db = new KioskDatabase(app);
        db.openDatabase();
        return db;
    }

    private void storeDevice(String appPackage, String password, int timeout) {
        KioskDatabase db = database();
        // The component name is derived from the package; for example "com.example.notes" gives
        // "com.example.notes.Main", as the round-trip test expects.
        KioskAppDetail detail = new KioskAppDetail();
        detail.setPackageName(appPackage);
        detail.setComponentName(appPackage + ".Main");
        detail.setAppLable("Label " + appPackage);
        db.insertApp(detail);
        WebsiteNames site = new WebsiteNames();
        site.setWebsiteName("www.example.org");
        site.setWebsiteDisplay("Example");
        site.setWebsiteProtocol(1);
        // The row id returned by insertWebsiteName links the link settings to the site; the export
        // shows them as location_setting 1 and incognito_mode 1.
        db.insertWebsiteLinkSetting((int) db.insertWebsiteName(site), 1, 0, 1);
        db.updatePassword(password);
        db.close();
        // These four settings come back in the exported file as browser_setting[0].timeout,
        // homescreen_wallpaper[0].textColor, number_of_taps and peripheral_settings[0].wifi.
        KioskUtil.putAppSettingInt(app, "timeout", timeout);
        KioskUtil.putAppSettingString(app, "text_color", "Blue");
        KioskUtil.putAppSettingInt(app, "blocked_status", 7);
        KioskUtil.putAppSettingBoolean(app, "Wifi Setting", true);
    }

    @Test
    public void exportActionsOnAnUnactivatedDeviceAskForActivation() {
        // No activation code is stored here, so each of the three export rows must show the
        // please-activate dialog instead of exporting.
        PreferenceFragment fragment = openImportExport();
        int[] exports = {R.string.pref_key_export_file, R.string.pref_key_export_cloud, R.string.pref_key_export_cloud_qr};
        for (int key : exports) {
            tap(fragment, key);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The key's string is the assertion message, so a failure names the row that
            // misbehaved.
            assertEquals(app.getString(key), app.getString(R.string.please_activate_app), textOf(dialog, R.id.txtViewId));
            dialog.dismiss();
        }
        // None of the rows may have written the file, started a screen or contacted the server.
        assertFalse(SettingsFileManager.getSettingsFile().exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(VendorServer.requests().isEmpty());
    }

    @Test
    public void aPlayInstallIsOfferedSalesInsteadOfImportOrExport() {
        // Marking the app as installed from the store makes both export and import rows show the
        // sales contact dialog instead of doing any work.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        KioskUtil.putAppSettingString(app, "activation_code", CODE);
        PreferenceFragment fragment = openImportExport();
        tap(fragment, R.string.pref_key_export_file);
        assertEquals("sales@vendor.example", textOf(ShadowAlertDialog.getLatestAlertDialog(), R.id.txtEmailAddress));
        tap(fragment, R.string.pref_key_import_cloud);
        assertEquals("sales@vendor.example", textOf(ShadowAlertDialog.getLatestAlertDialog(), R.id.txtEmailAddress));
        assertFalse(SettingsFileManager.getSettingsFile().exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theExportedFileHoldsWhatTheImportReads() throws Exception {
        // Stores one of each kind of setting before exporting, so every exported section can be
        // checked against a known value.
        storeDevice("com.example.notes", "4321", 9);
        KioskUtil.putAppSettingString(app, "activation_code", CODE);
        PreferenceFragment fragment = openImportExport();
        tap(fragment, R.string.pref_key_export_file);
        assertEquals(app.getString(R.string.settings_saved_successfully), ShadowToast.getTextOfLatestToast());

        // Reads back the file the export just wrote and checks each section against storeDevice's
        // values.
        JSONObject file = new JSONObject(new SettingsFileManager().readSettingsFile(app));
        JSONObject exportedApp = file.getJSONArray("allowed_apps").getJSONObject(0);
        assertEquals("com.example.notes", exportedApp.getString("packageName"));
        assertEquals("Label com.example.notes", exportedApp.getString("appLabel"));
        assertEquals("com.example.notes.Main", exportedApp.getString("componentName"));
        JSONObject site = file.getJSONArray("allowed_websites").getJSONObject(0);
        assertEquals("www.example.org", site.getString("websitelink"));
        assertEquals("Example", site.getString("websitename"));
        assertEquals(1, site.getInt("location_setting"));
        assertEquals(1, site.getInt("incognito_mode"));
        assertEquals("4321", file.getString("admin_password"));
        assertEquals(9, file.getJSONArray("browser_setting").getJSONObject(0).getInt("timeout"));
        assertTrue(file.getJSONArray("peripheral_settings").getJSONObject(0).getBoolean("wifi"));
        assertEquals("Blue", file.getJSONArray("homescreen_wallpaper").getJSONObject(0).getString("textColor"));
        assertEquals(7, file.getInt("number_of_taps"));
        assertEquals(CODE, file.getString("activation_code"));

        // Importing the file opens the activation-code dialog with the first five characters of
        // the code that was stored in the file.
        tap(fragment, R.string.pref_key_import_file);
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ACT12", textOf(codeDialog, R.id.txtActivationCode));
    }

    @Test
    public void aSecondExportAsksBeforeItReplacesTheFile() throws Exception {
        KioskUtil.putAppSettingString(app, "activation_code", CODE);
        // Values 6 and then 8 tell the two exports apart in the file's number_of_taps.
        KioskUtil.putAppSettingInt(app, "blocked_status", 6);
        PreferenceFragment fragment = openImportExport();
        tap(fragment, R.string.pref_key_export_file);
        KioskUtil.putAppSettingInt(app, "blocked_status", 8);

        tap(fragment, R.string.pref_key_export_file);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Another file with name Gokiosk.settings already exist.", textOf(ask, R.id.txtViewId1));
        // Declining the overwrite must leave the first file, still holding 6.
        ask.findViewById(R.id.tvNo).performClick();
        assertEquals(6, new JSONObject(new SettingsFileManager().readSettingsFile(app)).getInt("number_of_taps"));

        // Clears earlier toasts so the success toast checked below can only come from the
        // confirmed overwrite.
        ShadowToast.reset();
        tap(fragment, R.string.pref_key_export_file);
        // Confirming writes the second state, 8, and the write completes once the looper is idled.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvOk).performClick();
        idle();
        assertEquals(8, new JSONObject(new SettingsFileManager().readSettingsFile(app)).getInt("number_of_taps"));
        assertEquals(app.getString(R.string.settings_saved_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importFromFileIsRefusedByTheLicenceServerAndChangesNothing() throws Exception {
        // The file is exported with app com.example.old and password 1111, so the helper can tell
        // whether the refused import restored them.
        storeDevice("com.example.old", "1111", 3);
        KioskUtil.putAppSettingString(app, "activation_code", CODE);
        PreferenceFragment fragment = openImportExport();
        tap(fragment, R.string.pref_key_export_file);
        tap(fragment, R.string.pref_key_import_file);
        confirmCodeAndSeeItRefused(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Changes the device, confirms the code's ending in the activation code dialog and sees the
     * licence stand-in refuse it: none of the imported settings is applied.
     */
    private void confirmCodeAndSeeItRefused(AlertDialog codeDialog) throws Exception {
        assertEquals("ACT12", textOf(codeDialog, R.id.txtActivationCode));
        // Empties the apps and sets password 2222. An import that applied the file would bring
        // back the app row and password 1111, which the checks below rule out.
        KioskDatabase db = database();
        db.deleteAllApps();
        db.updatePassword("2222");
        db.close();
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode1)).setText("3");
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode2)).setText("4");
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode3)).setText("5");
        // The typed ending "345" matches the code's last three characters, so the app goes on to
        // ask the server.
        codeDialog.findViewById(R.id.tvOk).performClick();

        // Passing the code dialog as before keeps it from being taken for the server's answer.
        AlertDialog answer = awaitAnswerDialog(codeDialog);
        assertNotNull(answer);
        assertEquals(VendorServer.REFUSAL, textOf(answer, R.id.txtViewId));
        List<VendorServer.Request> requests = VendorServer.requests();
        // The latest request must be the activation check, carrying the full code and not only the
        // typed ending.
        assertEquals("/realtime_activated_device.php", requests.get(requests.size() - 1).path);
        assertEquals(CODE, requests.get(requests.size() - 1).form.get("activated_code"));
        db = database();
        Cursor apps = db.getApps();
        assertEquals(0, apps.getCount());
        apps.close();
        assertEquals("2222", db.getPassword());
        db.close();
        // Both settings still read as their defaults, so the refusal did not mark the device
        // upgraded or activated.
        assertEquals("0", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));
        assertEquals(-1, KioskUtil.getAppSettingInt(app, "activation_status", -1));
    }

    @Test
    public void aWrongCodeEndingIsRefusedBeforeAnyRequest() throws Exception {
        KioskUtil.putAppSettingString(app, "activation_code", CODE);
        PreferenceFragment fragment = openImportExport();
        tap(fragment, R.string.pref_key_export_file);
        tap(fragment, R.string.pref_key_import_file);
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode1)).setText("9");
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode2)).setText("9");
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode3)).setText("9");
        codeDialog.findViewById(R.id.tvOk).performClick();
        idle();
        assertEquals(app.getString(R.string.invalid_activation_code), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != codeDialog);
        assertTrue(VendorServer.requests().isEmpty());
    }

    @Test
    public void exportToCloudWithQrShowsTheNewCloudIdAsQrAndInTheCloudIdDialog() throws Exception {
        KioskUtil.putAppSettingString(app, "activation_code", CODE);
        PreferenceFragment fragment = openImportExport();
        tap(fragment, R.string.pref_key_export_cloud_qr);
        // The QR screen starts only after the server has returned a new cloud ID, so the test
        // waits for the started intent instead of checking it at once.
        Loopers.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent qr = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityViewQRCloudID.class.getName(), qr.getComponent().getClassName());
        String cloudId = qr.getStringExtra("cloud_id");

        ActivityViewQRCloudID screen = Robolectric.buildActivity(ActivityViewQRCloudID.class, qr).setup().get();
        // Decodes the shown bitmap and checks that it holds exactly the ID passed in the
        // "cloud_id" extra.
        assertEquals(cloudId, decode(((ImageView) screen.findViewById(R.id.imgDisplayQR))));
        screen.findViewById(R.id.btnGoBack).performClick();
        // Hands the QR screen's result back to the settings activity, which then shows the Cloud
        // ID dialog with the same ID.
        shadowOf(fragment.getActivity()).receiveResult(qr, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        assertEquals("Cloud ID: " + cloudId, textOf(ShadowDialog.getLatestDialog(), R.id.txtCloudId));
    }

    @Test
    public void importFromCloudGetsTheExportedSettingsAndIsRefusedByTheLicenceServer() throws Exception {
        storeDevice("com.example.old", "1111", 3);
        KioskUtil.putAppSettingString(app, "activation_code", CODE);
        // Exports to a fresh cloud ID, then imports it through a newly opened Import/Export
        // screen.
        String cloudId = exportToNewCloudId(openExportToCloud());

        tap(openImportExport(), R.string.pref_key_import_cloud);
        submitCloudId(cloudId);
        // There is no earlier answer dialog here, so null is passed as before; the dialog that
        // appears is the imported settings' activation-code dialog.
        confirmCodeAndSeeItRefused(awaitAnswerDialog(null));
    }

    @Test
    public void exportToAnExistingCloudIdReplacesTheSettingsKeptThere() throws Exception {
        KioskUtil.putAppSettingString(app, "activation_code", CODE);
        ActivityExportToCloud export = openExportToCloud();
        String cloudId = exportToNewCloudId(export);
        // Changing the stored code before the second export makes its settings distinguishable:
        // the import below must show "NEW98", the first five characters of "NEW98765", and not
        // "ACT12".
        KioskUtil.putAppSettingString(app, "activation_code", "NEW98765");
        export.findViewById(R.id.btnExportToExistingId).performClick();
        submitCloudId(cloudId);
        Loopers.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtCloudId) != null);
        assertEquals("Cloud ID: " + cloudId, textOf(ShadowDialog.getLatestDialog(), R.id.txtCloudId));

        tap(openImportExport(), R.string.pref_key_import_cloud);
        submitCloudId(cloudId);
        assertEquals("NEW98", textOf(awaitAnswerDialog(null), R.id.txtActivationCode));
    }

    @Test
    public void anUnknownCloudIdIsRefusedWithTheServersMessage() throws Exception {
        tap(openImportExport(), R.string.pref_key_import_cloud);
        // This ID was never exported, so the server's not-found message must appear in the answer
        // dialog.
        submitCloudId("CID-0815");
        assertEquals(VendorServer.NOT_FOUND, textOf(awaitAnswerDialog(null), R.id.txtViewId));
        KioskDatabase db = database();
        // A failed import must not add the ID to the cloud history.
        Cursor rows = db.getCloudHistory();
        assertEquals(0, rows.getCount());
        rows.close();
        db.close();
    }

    /** Import/Export's "Export to cloud" row opens this screen. */
    private ActivityExportToCloud openExportToCloud() {
        tap(openImportExport(), R.string.pref_key_export_cloud);
        return Robolectric.buildActivity(ActivityExportToCloud.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** "Export to a new Cloud ID": returns the ID its Cloud ID dialog shows. */
    private String exportToNewCloudId(ActivityExportToCloud export) throws InterruptedException {
        export.findViewById(R.id.btnExportToNewId).performClick();
        Loopers.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtCloudId) != null);
        // Strips the dialog's "Cloud ID: " prefix; for example "Cloud ID: X" yields "X".
        return textOf(ShadowDialog.getLatestDialog(), R.id.txtCloudId).substring("Cloud ID: ".length());
    }

    /** Types cloudId into the cloud ID screen the app just started and taps Import (or Export). */
    private void submitCloudId(String cloudId) {
        // Uses the next started activity, so this must follow the tap that opened the cloud ID
        // screen. The same screen serves both import and export.
        ActivityImportOrExportSettings screen = Robolectric.buildActivity(ActivityImportOrExportSettings.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.edtTxtCloudID)).setText(cloudId);
        screen.findViewById(R.id.btnImportExport).performClick();
    }

    @Test
    public void aScannedCloudIdComesBackToTheImportScreen() {
        tap(openImportExport(), R.string.pref_key_import_cloud);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The default is true, so a missing extra would fail here as well as a true one.
        assertFalse(intent.getBooleanExtra("is_from_export", true));
        ActivityImportOrExportSettings screen = Robolectric.buildActivity(ActivityImportOrExportSettings.class, intent).setup().get();
        screen.findViewById(R.id.btnScanQR).performClick();
        // The scanner is started for a result, so the scanned text comes back through
        // onActivityResult.
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        // Feeds a decoded QR result directly, as if the camera had read "CID-0815"; the scanner
        // must then finish.
        scanner.handleResult(new Result("CID-0815", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        // Delivering the scanner's result to the import screen must fill the cloud ID field.
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("CID-0815", ((EditText) screen.findViewById(R.id.edtTxtCloudID)).getText().toString());
    }

    @Test
    public void aHistoryRowFillsTheCloudIdAndClearHistoryEmptiesTheList() {
        KioskDatabase db = database();
        // Two saved IDs must give two list rows.
        db.saveCloudHistory("CID-1", "1");
        db.saveCloudHistory("CID-2", "2");
        db.close();
        // With is_from_export true, the same screen labels its button "Export".
        Intent intent = new Intent(app, ActivityImportOrExportSettings.class).putExtra("is_from_export", true);
        ActivityImportOrExportSettings screen = Robolectric.buildActivity(ActivityImportOrExportSettings.class, intent).setup().get();
        assertEquals("Export", ((TextView) screen.findViewById(R.id.btnImportExport)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.listHistory);
        // RecyclerView creates its child rows only after a measure and layout pass; without these
        // calls getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        String shown = ((TextView) list.getChildAt(0).findViewById(R.id.txtCloudID)).getText().toString();
        list.getChildAt(0).performClick();
        // A row shows "Cloud ID: " followed by the ID, and tapping it puts only the ID into the
        // field.
        assertEquals(shown, "Cloud ID: " + ((EditText) screen.findViewById(R.id.edtTxtCloudID)).getText());

        screen.findViewById(R.id.txtClearHistory).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms clearing; both the adapter and the database table must then
        // be empty.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        db = database();
        Cursor rows = db.getCloudHistory();
        assertEquals(0, rows.getCount());
        rows.close();
        db.close();
    }

    private static String decode(ImageView view) throws Exception {
        // Copies the ARGB pixels into a luminance source and decodes them with the QR reader. A
        // bitmap without a readable code makes decode throw, failing the test.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void anImportAnswerThatIsNoSettingsIsReported() throws Exception {
        // Makes the import endpoint return a non-JSON body, which the screen must report as a
        // generic error.
        VendorServer.serve("/app-cloud-settings/import", "<html>Bad Gateway</html>".getBytes());
        tap(openImportExport(), R.string.pref_key_import_cloud);
        submitCloudId("CID-0815");
        assertEquals(app.getString(R.string.something_went_wrong), textOf(awaitAnswerDialog(null), R.id.txtViewId));
    }

    @Test
    public void aCloudIdImportedOnAScreenWithoutHistoryShowsInItsList() throws Exception {
        KioskUtil.putAppSettingString(app, "activation_code", CODE);
        String cloudId = exportToNewCloudId(openExportToCloud());
        KioskDatabase db = database();
        // The export itself saved a history row, so it is deleted to start the import screen with
        // an empty list.
        db.deleteCloudHistory();
        db.close();
        tap(openImportExport(), R.string.pref_key_import_cloud);
        ActivityImportOrExportSettings screen = Robolectric.buildActivity(ActivityImportOrExportSettings.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.edtTxtCloudID)).setText(cloudId);
        screen.findViewById(R.id.btnImportExport).performClick();
        assertNotNull(awaitAnswerDialog(null));
        // The ID just imported must now be the single history row.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.listHistory)).getAdapter().getItemCount());
    }

    @Test
    public void anExportToAServerThatNeverAnswersEndsWithAMessage() throws Exception {
        KioskUtil.putAppSettingString(app, "activation_code", CODE);
        ActivityExportToCloud export = openExportToCloud();
        // Port 0 picks a free loopback port. The socket never accepts or replies, so the export's
        // connection gets no answer and the screen must give up with an error within
        // awaitAnswerDialog's 10 seconds.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            System.setProperty("kiosk.server", "http://127.0.0.1:" + silent.getLocalPort());
            export.findViewById(R.id.btnExportToNewId).performClick();
            assertEquals(app.getString(R.string.something_went_wrong), textOf(awaitAnswerDialog(null), R.id.txtViewId));
        } finally {
            // Runs even when an assertion fails, so later tests get the vendor server again.
            VendorServer.start();
        }
    }
}
