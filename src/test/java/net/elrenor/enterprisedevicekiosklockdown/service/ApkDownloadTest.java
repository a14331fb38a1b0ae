package net.elrenor.enterprisedevicekiosklockdown.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import net.elrenor.enterprisedevicekiosklockdown.pojo.Download;
import net.elrenor.enterprisestore.ActivityEnterpriseHome;
import net.elrenor.stubs.VendorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {

    private Application app;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        base = VendorServer.start();
        VendorServer.clear();
    }

    private Intent job(String host, String fileName) {
        Intent intent = new Intent(app, DownloadAPKJobService.class);
        intent.putExtra("apk_download_url", host + "/store/");
        intent.putExtra("apk_file_name", fileName);
        intent.putExtra("job_id", "31");
        return intent;
    }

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
    public void downloadJobWritesTheServedFileToItsFolder() throws Exception {
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        VendorServer.serve("/store/notes.apk", apk);

        Robolectric.buildService(DownloadAPKJobService.class).create().get().onHandleWork(job(base, "notes.apk"));

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + "/sdcard/GoKiosk/notes.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent done = lastProgress();
        assertEquals(0, done.getIntExtra("failed", -1));
        assertEquals(100, ((Download) done.getParcelableExtra("download")).getProgress());
    }

    @Test
    public void anUnreachableServerReportsAFailedDownload() {
        Robolectric.buildService(DownloadAPKJobService.class).create().get().onHandleWork(job("http://127.0.0.1:9", "missing.apk"));

        assertEquals(1, lastProgress().getIntExtra("failed", -1));
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + "/sdcard/GoKiosk/missing.apk").exists());
    }
}
