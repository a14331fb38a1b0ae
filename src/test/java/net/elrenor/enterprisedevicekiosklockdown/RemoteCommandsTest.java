/*
 * Feeds push payloads to MyFirebaseMessagingService and checks what each command leaves behind:
 * rows in KioskDatabase, settings read through KioskUtil, started activities, children of the
 * device node in the Firebase Realtime Database, and form posts recorded by VendorServer. setUp
 * stores the activation code ACT-1 and device token device-1, the same pair deviceNode reads
 * under, so it must run before any push. Work posted to the main looper is flushed with idle. Work
 * on real background threads is awaited with Loopers.waitFor, which polls up to 500 times, 20 ms
 * apart, for about ten seconds.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static net.elrenor.enterprisedevicekiosklockdown.Loopers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.firebasenotify.MyFirebaseMessagingService;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AdminMessageEntities;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.stubs.VendorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RemoteCommandsTest {

    private Application app;

    /**
     * VendorServer is started and cleared before each test so that request() scans only this
     * test's posts. Then the code and token are written that the device node path and the server
     * forms are checked against.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        VendorServer.start();
        VendorServer.clear();
        KioskUtil.putAppSettingString(app, "activation_code", "ACT-1");
        KioskUtil.putAppSettingString(app, "device_token", "device-1");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes alternating keys and values and delivers them as one RemoteMessage to a freshly
     * created service. An odd argument count throws ArrayIndexOutOfBoundsException at the last
     * key. The idle afterwards runs whatever the service posted to the main looper, so the next
     * assertion sees its effects.
     */
    private void push(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        idle();
    }

    /**
     * Reads ACT-1/device-1 once. The one-element array lets the anonymous listener hand the
     * snapshot back. The result is null if idle did not deliver the callback, and also when
     * onCancelled fires instead.
     */
    private DataSnapshot deviceNode() {
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference("ACT-1").child("device-1")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        read[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return read[0];
    }

    /**
     * Returns the first recorded request whose path matches exactly, or null while none has
     * arrived, which is the condition waitFor polls on.
     */
    private VendorServer.Request request(String path) {
        for (VendorServer.Request request : VendorServer.requests()) {
            if (request.path.equals(path)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Each call opens a new KioskDatabase on the application, so assertions read the rows the
     * service and activities wrote.
     */
    private KioskDatabase database() {
        KioskDatabase db = new KioskDatabase(app);
        db.openDatabase();
        return db;
    }

    /**
     * message_from_admin is sent Base64 encoded and the inbox later shows the plain text. NO_WRAP
     * keeps the encoded value free of line breaks.
     */
    private String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void adminMessagePushIsStoredAndTheInboxListsItNewestFirst() throws Exception {
        // The first message starts AdminMessageDialog. Its host is built from that intent so the
        // second push, job 8, can update the open dialog's unread line to 2.
        push("title", "admin_message", "job_id", "7", "admin_name", "Ops", "message_from_admin", base64("First"));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(AdminMessageDialog.class.getName(), prompt.getComponent().getClassName());
        ActivityController<AdminMessageDialog> dialogHost = Robolectric.buildActivity(AdminMessageDialog.class, prompt).setup();
        push("title", "admin_message", "job_id", "8", "admin_name", "Ops", "message_from_admin", base64("Second"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You have 2 unread message from Admin",
                ((TextView) dialog.findViewById(R.id.unreadmsg)).getText().toString());

        // Read starts the inbox. Built from that intent, it lists two messages with Second first,
        // and opening it leaves the unread count at 0.
        dialog.findViewById(R.id.btnRead).performClick();
        Intent inbox = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAdminMessage.class.getName(), inbox.getComponent().getClassName());
        ActivityController<ActivityAdminMessage> controller = Robolectric.buildActivity(ActivityAdminMessage.class, inbox).setup();
        ListView list = controller.get().findViewById(R.id.listAdminMessage);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Second", ((AdminMessageEntities) list.getAdapter().getItem(0)).getAdminMessage());
        assertEquals("First", ((AdminMessageEntities) list.getAdapter().getItem(1)).getAdminMessage());
        assertEquals(0, database().countUnreadMessages());

        // The broadcast status post is made off the main thread, so it is awaited. The first
        // matching post carries the first message's job_id, 7.
        waitFor(() -> request("/activated-device/broadcaststatus") != null);
        assertEquals("7", request("/activated-device/broadcaststatus").form.get("job_id"));
        // Both controllers are driven through pause, stop and destroy, so each activity's
        // lifecycle ends within this test.
        controller.pause().stop().destroy();
        dialogHost.pause().stop().destroy();
    }

    @Test
    public void anOpenInboxRefreshesWhenAMessageArrives() {
        // Opened with no messages, the inbox has a null adapter. The push must fill that same list
        // in place, mark the message read, and start no new activity.
        ActivityController<ActivityAdminMessage> controller = Robolectric.buildActivity(ActivityAdminMessage.class).setup();
        ListView list = controller.get().findViewById(R.id.listAdminMessage);
        assertEquals(null, list.getAdapter());

        push("title", "admin_message", "job_id", "9", "admin_name", "Ops", "message_from_admin", base64("Hello"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, database().countUnreadMessages());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void deleteDataPushRemovesThatWebsite() {
        KioskDatabase db = database();
        // Two sites are stored so the test can tell deleting one link apart from emptying the
        // table.
        for (String link : new String[]{"https://keep.example", "https://drop.example"}) {
            WebsiteNames website = new WebsiteNames();
            website.setWebsiteName(link);
            website.setWebsiteDisplay(link);
            db.insertWebsiteName(website);
        }

        // delete_weburl names the link to drop. Afterwards only that row is gone, and HomeActivity
        // is started.
        push("title", "delete_data", "delete_weburl", "https://drop.example");

        assertEquals(0, database().getWebsiteNamesByLink("https://drop.example").getCount());
        assertEquals(1, database().getWebsiteNamesByLink("https://keep.example").getCount());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browserSettingUpdatePushChangesTheStoredBrowserSettings() {
        // The JSON carries flags as 0 or 1 numbers. The assertions expect them as booleans:
        // idletime 1 gives idle_page_time_out true, screenmode 1 gives full_screen_mode true, and
        // toolbarhide 0 gives hide_toolbar false. The values of timout, orientation, delayload and
        // blacklisturl are copied into their own keys.
        push("title", "browser_setting_update", "browser_data", "{\"idletime\":1,\"timout\":45,\"screenmode\":1,"
                + "\"toolbarhide\":0,\"swipetoolbar\":1,\"orientation\":\"Landscape\",\"screensaver\":0,"
                + "\"screensavertimeout\":0,\"homeicon\":1,\"restartapp\":0,\"clearcookies\":1,\"clearform\":0,"
                + "\"reloadon\":1,\"delayload\":5,\"enableblacklist\":1,\"blacklisturl\":\"bad.example\"}");

        assertTrue(KioskUtil.getAppSettingBoolean(app, "idle_page_time_out", false));
        assertEquals(45, KioskUtil.getAppSettingInt(app, "timeout", 0));
        assertTrue(KioskUtil.getAppSettingBoolean(app, "full_screen_mode", false));
        assertFalse(KioskUtil.getAppSettingBoolean(app, "hide_toolbar", true));
        assertEquals("Landscape", KioskUtil.getAppSettingString(app, "orientation", ""));
        assertEquals(5, KioskUtil.getAppSettingInt(app, "delayed_load_on_startup", 0));
        assertEquals("bad.example", KioskUtil.getAppSettingString(app, "black_list_urls", ""));
    }

    @Test
    public void appAndDeviceBroadcastsWriteTheirRecordsUnderTheDeviceNode() throws Exception {
        // is_subscribe is set to 1 before the broadcasts. A launcher ResolveInfo makes
        // com.example.notes resolvable with the label Notes, which is what appLabel is compared
        // with.
        KioskUtil.putAppSettingInt(app, "is_subscribe", 1);
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.MainActivity";
        notes.activityInfo.nonLocalizedLabel = "Notes";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "com.example.notes";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, notes);

        // Package added writes a record under application_details. Package removed for the same,
        // only package leaves that child absent.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        idle();
        DataSnapshot apps = deviceNode().child("application_details");
        DataSnapshot added = apps.getChildren().iterator().next();
        assertEquals("com.example.notes", added.child("appPackageName").getValue());
        assertEquals("Notes", added.child("appLabel").getValue());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        idle();
        assertFalse(deviceNode().child("application_details").exists());

        // sendAllAppsBroadcast finishes off the main thread, hence waitFor. The loop looks for the
        // notes package anywhere among the records instead of relying on its position.
        HomeActivity.sendAllAppsBroadcast(app);
        waitFor(() -> deviceNode().child("application_details").exists());
        boolean listed = false;
        for (DataSnapshot record : deviceNode().child("application_details").getChildren()) {
            listed |= "com.example.notes".equals(record.child("appPackageName").getValue());
        }
        assertTrue(listed);

        // sendDeviceDetails fills several children of the node, and one value in each is checked.
        // The screencast flag is stored as the string false, and pull as the long 0.
        HomeActivity.sendDeviceDetails(app);
        idle();
        DataSnapshot device = deviceNode();
        assertEquals("Online", device.child("device_details").child("deviceStatus").getValue());
        assertEquals("false", device.child("remote_settings").child("screencast").getValue());
        assertEquals(0L, device.child("import_export").child("import_export_child").child("pull").getValue());
        assertTrue(device.child("samsung_knox").hasChild("hardware_keys"));
    }

    @Test
    public void getLocationPostsTheGpsPosition() throws Exception {
        // Location permissions, an enabled location service and a network provider whose last
        // known fix is 48.5, 9.25 give the get_location command a position to read.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(9.25);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        // The post is made on a background thread. Its form holds the fix as lat and log, the
        // check_geofencing value from the push, and the stored activation code.
        push("title", "get_location", "check_geofencing", "1");

        waitFor(() -> request("/activated-device/getalllocation") != null);
        VendorServer.Request sent = request("/activated-device/getalllocation");
        assertEquals("48.5", sent.form.get("lat"));
        assertEquals("9.25", sent.form.get("log"));
        assertEquals("1", sent.form.get("check_geofencing"));
        assertEquals("ACT-1", sent.form.get("activation_code"));
    }

    @Test
    public void revokeAndResetAreRefusedByTheLicenceServerAndChangeNothing() throws Exception {
        // The admin is made active so that a missing admin cannot be why no wipe follows the reset
        // command.
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));

        // revoke_license must post to /deactive_device.php. The refusal toast appears after the
        // server replies, off the main thread, so it is awaited, and the stored activation code
        // must be unchanged.
        push("title", "revoke_license");
        waitFor(() -> VendorServer.REFUSAL.equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(request("/deactive_device.php"));
        assertEquals("ACT-1", KioskUtil.getAppSettingString(app, "activation_code", ""));

        // The toast shadow is reset so the second waitFor cannot pass on the toast left by
        // revoke_license.
        ShadowToast.reset();
        push("title", "reset_factory");
        waitFor(() -> VendorServer.REFUSAL.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
        assertEquals("ACT-1", KioskUtil.getAppSettingString(app, "activation_code", ""));
    }
}
