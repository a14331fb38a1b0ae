/*
 * Runs each incoming intent's APK download on the IntentService worker thread. onHandleIntent
 * posts notification 0 and stores the URL, file name and job id in fields. downloadApk then
 * fetches the file synchronously through Retrofit, and saveResponseBody streams it to a directory
 * on external storage. While copying, progress goes out as an ACTION_DOWNLOAD broadcast and into
 * notification 0 about once a second. finishDownload sends a last broadcast carrying the job id,
 * while each failure path sends the same action with "failed" set to 1, and both outcomes set
 * HomeActivity.downloadFinished to true.
 */
package net.elrenor.enterprisedevicekiosklockdown.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import androidx.core.app.NotificationCompat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.Download;
import net.elrenor.enterprisedevicekiosklockdown.network.FileDownloadApi;
import net.elrenor.enterprisestore.ActivityEnterpriseHome;

public class DownloadAPKService extends IntentService {
    /**
     * These are set from the current intent before downloadApk runs and read again by
     * saveResponseBody and finishDownload, so they hold only the job being handled.
     */
    String downloadUrl = null;
    String fileName = null;
    String jobId = null;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private float totalSizeMb;

    public DownloadAPKService() {
        super("Download Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The builder is kept in a field so publishProgress and finishDownload update the same
        // notification, id 0.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle("Downloading...")
                .setContentText("Downloading APK")
                .setAutoCancel(true);

        notificationManager.notify(0, notificationBuilder.build());
        downloadUrl = intent.getStringExtra("apk_download_url");
        fileName = intent.getStringExtra("apk_file_name");
        jobId = intent.getStringExtra("job_id");
        downloadApk();
    }

    private void downloadApk() {
        Call<ResponseBody> call = new Retrofit.Builder()
                .baseUrl(downloadUrl)
                .build()
                .create(FileDownloadApi.class)
                .downloadFile(fileName);
        try {
            // execute() blocks this worker thread; for an unsuccessful response body() is null,
            // which makes saveResponseBody throw inside its own catch and send the failure
            // broadcast.
            ResponseBody responseBody = call.execute().body();
            saveResponseBody(responseBody);
        } catch (IOException e) {
            HomeActivity.downloadFinished = true;
            e.printStackTrace();
            Intent in = new Intent();
            in.putExtra("failed", 1);
            in.setAction(ActivityEnterpriseHome.ACTION_DOWNLOAD);
            sendBroadcast(in);
        }
    }

    //save response to file in external storage
    private void saveResponseBody(ResponseBody body) {
        InputStream bis = null;
        OutputStream output = null;
        try {
            int count;
            byte[] data = new byte[4096];
            // This is -1 when the server sends no length; the loop then reports the bytes read so
            // far as the total, with progress 0.
            long fileSize = body.contentLength();
            bis = new BufferedInputStream(
                    body.byteStream(),
                    8192
            );
            File file = new File("/sdcard/GoKiosk");

            if (!file.exists()) {
                file.mkdirs();
            }
            String outputFile = file + "/" + fileName;
            File apkFile = new File(outputFile);
            // Canonical paths resolve ".." segments, so a fileName such as "../x.apk" points
            // outside the directory, fails this check and ends in the failure broadcast through
            // the catch.
            String basePath = file.getCanonicalPath() + File.separator;
            if (!apkFile.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            if (apkFile.exists()) {
                apkFile.delete();
            }

            output = new FileOutputStream(apkFile);
            long total = 0;
            long startTime = System.currentTimeMillis();
            int timeCount = 1;
            Download download;

            while ((count = bis.read(data)) != -1) {
                total += count;
                // Example: fileSize 10485760 and total 5242880 give totalSizeMb 10.0, current 5.0
                // and progress 50; total*100 is computed in long arithmetic, so large files do not
                // overflow int.
                totalSizeMb = (float) ((fileSize > 0 ? fileSize : total) / (Math.pow(1024, 2)));
                double current = total / (Math.pow(1024, 2));
                int progress = fileSize > 0 ? (int) (total * 100 / fileSize) : 0;

                long currentTime = System.currentTimeMillis() - startTime;

                download = new Download();
                download.setTotalFileSize(totalSizeMb);

                // Progress is published only once elapsed time passes the next whole second, and
                // timeCount grows by one per publish. After a 3.5 s stall, the next three reads
                // each publish before the throttle catches up.
                if (currentTime > 1000 * timeCount) {
                    download.setCurrentFileSize((float) current);
                    download.setProgress(progress);
                    publishProgress(download);
                    timeCount++;
                }

                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            bis.close();
            // This is reached only after the whole stream has been copied and both streams closed.
            finishDownload();
        } catch (Exception e) {
            // Every exception lands here, including the path check and a null body; it clears all
            // notifications and reports failure.
            notificationManager.cancelAll();
            HomeActivity.downloadFinished = true;
            e.printStackTrace();
            Intent in = new Intent();
            in.putExtra("failed", 1);
            in.setAction(ActivityEnterpriseHome.ACTION_DOWNLOAD);
            sendBroadcast(in);
        } finally {
            // On success these repeat the closes above, which is harmless; on error they are the
            // only closes.
            closeQuietly(output);
            closeQuietly(bis);
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The broadcast carries the Download object, and the notification shows the same numbers to
     * two decimals, e.g. "Downloaded (5.00/10.00) MB".
     */
    private void publishProgress(Download download) {
        broadcastDownload(download);

        notificationBuilder.setProgress(100, download.getProgress(), false);
        notificationBuilder.setContentText(String.format("Downloaded (%.2f/%.2f) MB", download.getCurrentFileSize(), download.getTotalFileSize()));
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void broadcastDownload(Download download) {
        Intent in = new Intent();
        in.putExtra("download", download);
        in.putExtra("failed", 0);
        in.setAction(ActivityEnterpriseHome.ACTION_DOWNLOAD);
        sendBroadcast(in);
    }

    /**
     * The success broadcast with progress 100 and the job id goes out first. The flag is then set
     * and the notification cancelled, updated, and finally cleared with all others, so nothing
     * stays visible.
     */
    private void finishDownload() {
        Download download = new Download();
        download.setProgress(100);
        download.setJobId(jobId);
        broadcastDownload(download);
        HomeActivity.downloadFinished = true;
        notificationManager.cancel(0);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("File Downloaded");
        notificationBuilder.setContentTitle("Downloaded");
        notificationManager.notify(0, notificationBuilder.build());
        notificationManager.cancelAll();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        notificationManager.cancel(0);
    }
}
