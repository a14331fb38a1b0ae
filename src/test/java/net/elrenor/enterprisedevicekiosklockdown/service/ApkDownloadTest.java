/*
 * Runs the APK download job synchronously and checks how a failed download is reported through a
 * progress broadcast, a missing file and a static flag on HomeActivity. runJob is public and
 * static because the store tests call it too.
 */
package net.elrenor.enterprisedevicekiosklockdown.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisestore.ActivityEnterpriseHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the work intent the job reads: the URL is the host plus /store/, the file name
     * travels separately, and job_id is a string, here "31".
     */
    private Intent job(String host, String fileName) {
        Intent intent = new Intent(app, DownloadAPKJobService.class);
        intent.putExtra("apk_download_url", host + "/store/");
        intent.putExtra("apk_file_name", fileName);
        intent.putExtra("job_id", "31");
        return intent;
    }

    /** Runs a download job's work as the job scheduler would: Robolectric records enqueued work without running it. */
    public static void runJob(Intent work) {
        Robolectric.buildService(DownloadAPKJobService.class).create().get().onHandleWork(work);
    }

    /**
     * Scans every broadcast sent so far and keeps the last progress-dialog update, or returns null
     * when none was sent, so the test sees the job's final report.
     */
    private Intent lastProgress() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        for (Intent intent : sent) {
            if (ActivityEnterpriseHome.ACTION_UPDATE_PROGRESS_DIALOG.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void anUnreachableServerReportsAFailedDownloadAndFreesTheNext() {
        // Starting from false means the final assertion shows that the job itself set the flag
        // back after failing.
        HomeActivity.canStartDownload = false;
        // The test treats this address as one where no server answers.
        runJob(job("http://127.0.0.1:9", "missing.apk"));

        // The default -1 separates a missing extra from 0; a value of 1 means the failure was
        // reported.
        assertEquals(1, lastProgress().getIntExtra("failed", -1));
        // No partial file may remain at the sdcard/GoKiosk path under the public Downloads folder.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + "/sdcard/GoKiosk/missing.apk").exists());
        assertTrue(HomeActivity.canStartDownload);
    }
}
