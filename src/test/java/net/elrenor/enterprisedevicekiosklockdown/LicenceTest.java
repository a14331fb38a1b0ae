/*
 * Exercises the licence, activation and pro-upgrade paths against a local VendorServer and an
 * in-app billing service. VendorServer records each form post and answers with its default reply
 * unless a test serves another body for a path; the billing service's purchase and availability
 * are set per test. Screens are built with Robolectric. Because the server answers on other
 * threads, the helpers poll with real-time sleeps while idling the main looper, so the callbacks
 * posted back from those threads run. Results are read from stored app settings, the recorded
 * request forms, dialogs, toasts and the next started intent.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.android.vending.billing.InAppBillingService;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.iaps.ManageSubscriptionActivity;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.service.CheckExpireService;
import net.elrenor.enterprisedevicekiosklockdown.service.ExpService;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.stubs.VendorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // The server is started and then cleared, so requests and served replies left by an
        // earlier test cannot satisfy this test's lookups such as requests().get(0).
        VendorServer.start();
        VendorServer.clear();
        // Resets purchase and availability, so a purchase set by one test does not make a later
        // one pro.
        InAppBillingService.reset();
    }

    private void idle() {
        // Runs every task queued on the paused main looper, including tasks posted from network
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to ten seconds of wall-clock time until a request to the given path has been
     * recorded, idling the main looper on each pass; on timeout it returns quietly and the
     * caller's own assertions report the result.
     */
    private void awaitRequest(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (VendorServer.Request request : VendorServer.requests()) {
                if (request.path.equals(path)) {
                    // The request is recorded before the app receives the reply, so this short
                    // wait and one more idle let the reply be handled on the main thread before
                    // the caller checks settings or toasts.
                    Thread.sleep(100);
                    idle();
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits up to ten seconds for a visible AlertDialog that is not a ProgressDialog and returns
     * null on timeout; ProgressDialog extends AlertDialog, so without the check the busy indicator
     * shown during the request would be returned instead of the answer.
     */
    private AlertDialog awaitAnswerDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                return dialog;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The purchase screen, opened the way a Play install opens it. */
    private UpgradeToProActivity openUpgradeScreen() {
        // Records the Play Store package as this app's installer, the condition under which
        // openDistributionActivity is asserted to start UpgradeToProActivity.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        KioskUtil.openDistributionActivity(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeToProActivity.class.getName(), intent.getComponent().getClassName());
        UpgradeToProActivity screen = Robolectric.buildActivity(UpgradeToProActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Seeds two kiosk apps into the database, selects one more in the installed-app list, presses
     * add, and returns how many apps the database then holds: 2 means the third was refused, 3
     * that it was stored.
     */
    private int appsAfterAddingAThirdApp() {
        KioskDatabase db = new KioskDatabase(app);
        db.openDatabase();
        for (String pkg : new String[]{"com.example.one", "com.example.two"}) {
            KioskAppDetail detail = new KioskAppDetail();
            detail.setPackageName(pkg);
            detail.setComponentName(pkg + ".Main");
            db.insertApp(detail);
        }
        db.close();
        InstalledApplicationListActivity list = Robolectric.buildActivity(InstalledApplicationListActivity.class).setup().get();
        idle();
        // Cleared after the list screen is set up, so the add button sees only the single app put
        // in next.
        KioskUtil.appDetailsList.clear();
        KioskUtil.appDetailsList.add(new AppDetails("com.example.three", "Three", "com.example.three.Main"));
        list.findViewById(R.id.button_appslist_add).performClick();
        idle();
        // The database was closed after seeding, so it is reopened to read the count.
        db.openDatabase();
        Cursor apps = db.getApps();
        int count = apps.getCount();
        apps.close();
        db.close();
        return count;
    }

    @Test
    public void activationByCodeIsRefusedByTheLicenceServer() throws Exception {
        // Submits a code on the activation screen; the server's refusal must leave every
        // activation setting at its default, while the device token generated for the request is
        // kept in settings.
        ActivateAppActivity screen = Robolectric.buildActivity(ActivateAppActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editActivateCode)).setText("987654");
        screen.findViewById(R.id.btnOk).performClick();

        AlertDialog answer = awaitAnswerDialog();
        assertNotNull(answer);
        assertEquals(VendorServer.REFUSAL, shadowOf(answer).getMessage().toString());
        // get(0) is this activation post, because setUp cleared everything recorded earlier.
        VendorServer.Request request = VendorServer.requests().get(0);
        assertEquals("/realtime_activated_device.php", request.path);
        assertEquals("987654", request.form.get("activated_code"));
        assertEquals("1", request.form.get("product_type"));
        String token = request.form.get("device_token");
        assertFalse(token.isEmpty());
        assertEquals(token, KioskUtil.getAppSettingString(app, "device_token", ""));
        // Defaults such as unset tell a key that was never written apart from one written with an
        // empty string.
        assertEquals("unset", KioskUtil.getAppSettingString(app, "activation_status", "unset"));
        assertEquals("", KioskUtil.getAppSettingString(app, "activation_code", ""));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearActivationCode).getVisibility());
    }

    @Test
    public void theUpgradeScreenShowsTheProductAndAnUnpaidPurchaseStaysFree() {
        UpgradeToProActivity screen = openUpgradeScreen();
        assertEquals(app.getString(R.string.upgrade_sku_name), UpgradeToProActivity.skuNameView.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtSkuDescription).getVisibility());

        // Without a purchase, pressing upgrade leaves upgrade_status at 0, keeps the order layout
        // hidden and the button shown, and the free tier refuses the third kiosk app.
        UpgradeToProActivity.upgradeButton.performClick();
        idle();
        assertEquals("0", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));
        assertEquals(View.GONE, UpgradeToProActivity.orderIdLayout.getVisibility());
        assertEquals(View.VISIBLE, UpgradeToProActivity.upgradeButton.getVisibility());
        assertEquals(2, appsAfterAddingAThirdApp());
    }

    @Test
    public void aPurchaseSetInTheBillingStandInUpgradesToPro() {
        // Sets a purchase for the SKU id the app queries, with an order id that must then appear
        // in settings and on screen.
        InAppBillingService.setPurchase("upggrade_to_pro", "GPA.1234-5678");
        UpgradeToProActivity screen = openUpgradeScreen();
        UpgradeToProActivity.upgradeButton.performClick();
        idle();

        assertEquals("1", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));
        assertEquals("GPA.1234-5678", KioskUtil.getAppSettingString(app, "order_id", ""));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearOrderId).getVisibility());
        assertEquals("GPA.1234-5678", ((TextView) screen.findViewById(R.id.txtOrderId)).getText().toString());
        assertEquals(app.getString(R.string.pref_upgraded_to_pro),
                ((TextView) screen.findViewById(R.id.txtUpgradeStatus)).getText().toString());
        // Pro status lets the third app be stored.
        assertEquals(3, appsAfterAddingAThirdApp());
    }

    @Test
    public void withoutGooglePlayTheSupportPageOpens() {
        // With billing unavailable, the upgrade screen finishes itself and starts the redirection
        // page.
        InAppBillingService.setBillingAvailable(false);
        UpgradeToProActivity screen = openUpgradeScreen();
        assertTrue(screen.isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RedirectionActivity.class.getName(), intent.getComponent().getClassName());

        RedirectionActivity page = Robolectric.buildActivity(RedirectionActivity.class, intent).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.textredirect)).getText().toString().contains("couldn't find Google PlayService"));
        page.findViewById(R.id.btnsendEmail).performClick();
        // The email button starts a chooser, so the mail intent itself is read from the chooser's
        // EXTRA_INTENT extra.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Upgarde to Pro - PlayStore not found", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("0", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));
    }

    @Test
    public void anExpiredStoredDateIsAnnouncedByTheExpiryCheck() throws Exception {
        // Stores an expiry time 3,600,000 ms (one hour) before now, so the expiry service sees a
        // date that has already passed.
        KioskUtil.putAppSettingString(app, "activation_expire_date", String.valueOf(System.currentTimeMillis() - 3600000L));
        ServiceController<ExpService> bought = Robolectric.buildService(ExpService.class).create();
        assertTrue(awaitBroadcast("trial_nearto_expire"));
        bought.destroy();
        // The expiry is counted once and the expiry flag is persisted.
        assertEquals(1, KioskPolicy.getInstance(app).getExpiryCounter());
        assertTrue(KioskUtil.getAppSettingBoolean(app, "expiry_flag", false));
    }

    @Test
    public void thePeriodicLicenceCheckPostsTheStoredCodeAndTheRefusalChangesNothing() throws Exception {
        KioskUtil.putAppSettingString(app, "activation_code", "343434");
        // Creating the service starts the licence check, which posts the stored activation code.
        ServiceController<CheckExpireService> check = Robolectric.buildService(CheckExpireService.class).create();
        awaitRequest("/realtime_activated_device.php");
        // The service is destroyed only after the request has been recorded and its reply handled.
        check.destroy();
        assertEquals("343434", VendorServer.requests().get(0).form.get("activated_code"));
        assertEquals("0", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));
        assertEquals("unset", KioskUtil.getAppSettingString(app, "activation_expire_date", "unset"));
    }

    /**
     * Waits up to five seconds for a broadcast with the given action; getBroadcastIntents lists
     * every broadcast sent so far and is not consumed, so a broadcast sent early is still found.
     */
    private boolean awaitBroadcast(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                if (action.equals(intent.getAction())) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void anAppUpdateRechecksTheLicenceAndTheRefusalChangesNothing() throws Exception {
        KioskUtil.putAppSettingString(app, "activation_code", "555666");
        // setPackage limits delivery to this app's receivers, matching how MY_PACKAGE_REPLACED
        // reaches an updated app.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        awaitRequest("/realtime_activated_device.php");
        assertEquals("555666", VendorServer.requests().get(0).form.get("activated_code"));
        assertEquals("0", KioskUtil.getAppSettingString(app, "upgrade_status", "0"));
        assertEquals("unset", KioskUtil.getAppSettingString(app, "activation_status", "unset"));
    }

    @Test
    public void theContactFormPostsAndShowsTheServersAnswer() throws Exception {
        UpgradToProUserDetails screen = openContactForm();
        fillContactForm(screen);
        screen.findViewById(R.id.btnProceed).performClick();
        // Waiting for the path also lets the reply run; with the server's default answer, that
        // shows the Received toast and starts no screen.
        awaitRequest("/activated-device/upgradetoprouser");

        VendorServer.Request request = VendorServer.requests().get(0);
        assertEquals("admin@example.org", request.form.get("email"));
        assertEquals("Example Org", request.form.get("organization_name"));
        assertEquals("Ada", request.form.get("person_name"));
        assertEquals("5550100", request.form.get("conatct_no"));
        assertEquals(KioskUtil.getImeiOrId(app), request.form.get("imeiormac"));
        assertEquals("Received", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAcceptedContactRequestLeadsToTheSubscriptionScreen() throws Exception {
        // Serves a status 100 reply for the contact path, the answer that moves the flow on to the
        // subscription screen.
        VendorServer.serve("/activated-device/upgradetoprouser", "{\"status\":\"100\",\"msg\":\"We will contact you\"}".getBytes("UTF-8"));
        UpgradToProUserDetails screen = openContactForm();
        fillContactForm(screen);
        screen.findViewById(R.id.btnProceed).performClick();
        awaitRequest("/activated-device/upgradetoprouser");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ManageSubscriptionActivity.class.getName(), intent.getComponent().getClassName());

        ManageSubscriptionActivity subscription = Robolectric.buildActivity(ManageSubscriptionActivity.class, intent).setup().get();
        assertEquals("Ada", ((TextView) subscription.findViewById(R.id.txtPersonName)).getText().toString());
        assertEquals("admin@example.org", ((TextView) subscription.findViewById(R.id.txtEmailAddress)).getText().toString());
        ((EditText) subscription.findViewById(R.id.edtTxtSubscriptionCode)).setText("777888");
        subscription.findViewById(R.id.btnActivateSubscription).performClick();
        Intent activate = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivateAppActivity.class.getName(), activate.getComponent().getClassName());

        // Clears the contact request, so requests().get(0) below is the activation post triggered
        // by the subscription code.
        VendorServer.clear();
        // No click follows: ActivateAppActivity submits the code from its starting intent when it
        // is set up.
        Robolectric.buildActivity(ActivateAppActivity.class, activate).setup();
        AlertDialog answer = awaitAnswerDialog();
        assertEquals(VendorServer.REFUSAL, shadowOf(answer).getMessage().toString());
        assertEquals("777888", VendorServer.requests().get(0).form.get("activated_code"));
        // The refused code leaves no upgrade type stored.
        assertEquals("unset", KioskUtil.getAppSettingString(app, KioskUtil.upgradeTypeKey, "unset"));
    }

    @Test
    public void theOlderActivationScreenActivatesItsCodeOnOpenAndIsRefused() throws Exception {
        // The code travels as the activation_code extra, and the screen posts it as soon as it is
        // set up.
        Intent intent = new Intent(app, ActivateActivity.class).putExtra("activation_code", "121212");
        Robolectric.buildActivity(ActivateActivity.class, intent).setup();
        AlertDialog answer = awaitAnswerDialog();
        assertEquals(VendorServer.REFUSAL, shadowOf(answer).getMessage().toString());
        assertEquals("121212", VendorServer.requests().get(0).form.get("activated_code"));
        assertFalse(KioskUtil.isActivated(app));
    }

    /**
     * Opens user settings, clicks the upgrade-to-pro preference in the PreferenceFragment placed
     * in android.R.id.content, and builds the contact form from the intent that click started.
     */
    private UpgradToProUserDetails openContactForm() {
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference upgrade = fragment.findPreference(app.getString(R.string.pref_key_upgrade_to_pro));
        // This framework Preference.performClick takes the owning PreferenceScreen as its
        // argument.
        upgrade.performClick(fragment.getPreferenceScreen());
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradToProUserDetails.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpgradToProUserDetails.class, intent).setup().get();
    }

    /**
     * Fills the four fields the contact tests read back, from the posted form and from the
     * subscription screen.
     */
    private void fillContactForm(UpgradToProUserDetails screen) {
        ((EditText) screen.findViewById(R.id.edtTxtEmailAddress)).setText("admin@example.org");
        ((EditText) screen.findViewById(R.id.edtTxtOrgName)).setText("Example Org");
        ((EditText) screen.findViewById(R.id.edtTxtYourName)).setText("Ada");
        ((EditText) screen.findViewById(R.id.edtTxtPhoneNo)).setText("5550100");
    }
}
