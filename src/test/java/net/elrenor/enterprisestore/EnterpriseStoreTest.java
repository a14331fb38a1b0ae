/*
 * Follows an enterprise-store app from a push message through download to install, against the
 * local VendorServer stub that serves APK bytes. pushApp feeds a Firebase message into the
 * messaging service, and the store screen then lists the app. Its row button schedules a job,
 * which the test runs itself through ApkDownloadTest.runJob, after which the button offers
 * Install. Static pending fields on ActivityEnterpriseHome hold the package and APK name of the
 * current download, and the tests read or set them directly.
 */
package net.elrenor.enterprisestore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.firebasenotify.MyFirebaseMessagingService;
import net.elrenor.enterprisedevicekiosklockdown.service.ApkDownloadTest;
import net.elrenor.enterprisedevicekiosklockdown.service.DownloadAPKJobService;
import net.elrenor.enterprisestore.entities.EnterpriseStoreAppEntities;
import net.elrenor.stubs.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Delivers an install_new_app push and idles so the store screen handles it. The values are
     * pasted into the JSON unescaped, so they must not contain quotes or backslashes. job_id is
     * sent as the string "7" and appears on the listed entity as the int 7.
     */
    private void pushApp(String base, String name, String pkg, String apk) {
        Bundle data = new Bundle();
        data.putString("title", "install_new_app");
        data.putString("app_data", "{\"appName\":\"" + name + "\",\"appPackageName\":\"" + pkg + "\",\"apkName\":\""
                + apk + "\",\"downloadUrl\":\"" + base + "/store/\",\"versionName\":\"1.0\"}");
        data.putString("job_id", "7");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Renders a fresh row for the position and returns its install/uninstall button, whose label
     * follows the adapter's current data.
     */
    private Button rowButton(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.btnInstallUnInstallApp);
    }

    @Test
    public void aPushedAppIsListedDownloadedAndInstalled() throws Exception {
        // start returns the base URL; serving under /store/ matches the download URL that pushApp
        // builds as base + /store/ plus the file name.
        String base = VendorServer.start();
        byte[] apk = "timesheet apk".getBytes();
        VendorServer.serve("/store/timesheet.apk", apk);

        // The store is built from the intent that the splash screen started, and it begins with
        // the empty-state view showing.
        ActivityEnterpriseSplash splash = Robolectric.buildActivity(ActivityEnterpriseSplash.class).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        ActivityEnterpriseHome store = Robolectric.buildActivity(ActivityEnterpriseHome.class, home).setup().get();
        assertEquals(View.VISIBLE, store.findViewById(R.id.linearNoAppsAvailable).getVisibility());

        pushApp(base, "Timesheet", "com.example.timesheet", "timesheet.apk");
        pushApp(base, "Inventory", "com.example.inventory", "inventory.apk");
        ListView list = store.findViewById(R.id.listViewEnterpriseStoreApp);
        assertEquals(2, list.getAdapter().getCount());
        EnterpriseStoreAppEntities pushed = (EnterpriseStoreAppEntities) list.getAdapter().getItem(0);
        assertEquals("Timesheet", pushed.getAppName());
        assertEquals(7, pushed.getJobId());

        // Clicking Download only schedules job 1000 for the download service, so the test runs
        // that work itself with the entity's URL, file name and job id.
        rowButton(list, 0).performClick();
        assertEquals(DownloadAPKJobService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(1000).getService().getClassName());
        Intent work = new Intent(app, DownloadAPKJobService.class);
        work.putExtra("apk_download_url", pushed.getDownloadUrl());
        work.putExtra("apk_file_name", pushed.getApkName());
        work.putExtra("job_id", String.valueOf(pushed.getJobId()));
        ApkDownloadTest.runJob(work);
        shadowOf(Looper.getMainLooper()).idle();

        // The row is rendered again after the download and must read Install; tapping it starts a
        // view intent whose file holds exactly the served bytes.
        Button install = rowButton(list, 0);
        assertEquals("Install", install.getText().toString());
        install.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals(apk, Files.readAllBytes(new File(view.getData().getPath()).toPath()));

        // Tapping the second row, which has not been downloaded, records its package as pending.
        rowButton(list, 1).performClick();
        assertEquals("com.example.inventory", ActivityEnterpriseHome.pendingPackageName);
    }

    @Test
    public void aDownloadFinishingWhileTheStoreIsEmptyLeavesItEmpty() throws Exception {
        String base = VendorServer.start();
        VendorServer.serve("/store/notes.apk", "notes apk".getBytes());
        ActivityEnterpriseHome store = Robolectric.buildActivity(ActivityEnterpriseHome.class).setup().get();

        // This work carries no job_id and no app is listed, so the finished download must leave
        // the empty-state view showing.
        Intent work = new Intent(app, DownloadAPKJobService.class);
        work.putExtra("apk_download_url", base + "/store/");
        work.putExtra("apk_file_name", "notes.apk");
        ApkDownloadTest.runJob(work);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, store.findViewById(R.id.linearNoAppsAvailable).getVisibility());
    }

    @Test
    public void aFailedDownloadOverAnEarlierCopyOffersTheDownloadAgain() throws Exception {
        // An older copy already sits where downloads are written, so a Download label after the
        // failure shows the row does not switch to Install just because a file exists.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sdcard/GoKiosk");
        folder.mkdirs();
        Files.write(new File(folder, "timesheet.apk").toPath(), "older apk".getBytes());
        ActivityEnterpriseHome store = Robolectric.buildActivity(ActivityEnterpriseHome.class).setup().get();
        pushApp("http://127.0.0.1:9", "Timesheet", "com.example.timesheet", "timesheet.apk");
        ListView list = store.findViewById(R.id.listViewEnterpriseStoreApp);
        ActivityEnterpriseHome.pendingPackageName = "com.example.timesheet"; // as its Download button sets them
        ActivityEnterpriseHome.pendingApkName = "timesheet.apk";

        Intent work = new Intent(app, DownloadAPKJobService.class);
        work.putExtra("apk_download_url", "http://127.0.0.1:9/store/");
        work.putExtra("apk_file_name", "timesheet.apk");
        ApkDownloadTest.runJob(work);
        shadowOf(Looper.getMainLooper()).idle();
        // The row is rendered again after the failed job, and must offer Download.
        assertEquals("Download", rowButton(list, 0).getText().toString());
    }
}
