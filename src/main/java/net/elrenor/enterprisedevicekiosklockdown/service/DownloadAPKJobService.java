/*
 * Downloads an APK named in the work intent into a folder under the public Downloads directory,
 * showing a notification and broadcasting progress. enqueue hands the intent to JobIntentService,
 * which runs onHandleWork on a worker thread. There the notification is set up, the extras are
 * read, and startDownload runs the Retrofit call synchronously. downloadFile streams the body to
 * disk and reports progress at most about once per second. Success broadcasts progress 100 with
 * the job id; any exception broadcasts failed=1. Both paths set the HomeActivity flags isActive
 * and canStartDownload back to true.
 */
package net.elrenor.enterprisedevicekiosklockdown.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.network.FileDownloadApi;
import net.elrenor.enterprisedevicekiosklockdown.network.RetrofitClient;
import net.elrenor.enterprisedevicekiosklockdown.pojo.Download;
import net.elrenor.enterprisestore.ActivityEnterpriseHome;

import retrofit2.Call;

public class DownloadAPKJobService extends JobIntentService {


    /**
     * Total size in MB, recomputed for each chunk read and copied into every Download sent.
     */
    private float totalFileSize;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    String downloadUrl = "", fileName = "", jobId = "";

    @Override
    protected void onHandleWork(Intent intent) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O; older versions use the channel id
            // as a plain builder argument.
            notificationManager.createNotificationChannel(new NotificationChannel("APK_DOWNLOAD_CHANNEL", "APK download", NotificationManager.IMPORTANCE_LOW));
        }
        notificationBuilder = new NotificationCompat.Builder(this, "APK_DOWNLOAD_CHANNEL");
        notificationBuilder.setSmallIcon(R.drawable.ic_download);
        notificationBuilder.setContentTitle("Downloading...");
        notificationBuilder.setContentText("Downloading APK");
        notificationBuilder.setAutoCancel(true);
        // Notification id 0 is reused throughout, so each later notify replaces this one.
        notificationManager.notify(0, notificationBuilder.build());

        downloadUrl = intent.getStringExtra("apk_download_url");
        fileName = intent.getStringExtra("apk_file_name");
        jobId = intent.getStringExtra("job_id");
        startDownload();
    }

    public static void enqueue(Context context, Intent intent) {
        // All work shares job id 1000, and JobIntentService processes queued intents one after
        // another.
        enqueueWork(context, DownloadAPKJobService.class, 1000, intent);
    }

    private void startDownload() {

        FileDownloadApi downloadService = RetrofitClient.getClient(downloadUrl).create(FileDownloadApi.class);
        Call<ResponseBody> downloadResult = downloadService.downloadFile(fileName);

        try {
            // execute blocks this worker thread. Retrofit returns a null body for a non-2xx
            // response, which makes downloadFile throw and leads to the failure path below.
            downloadFile(downloadResult.execute().body());


        } catch (Exception e) {
            e.printStackTrace();
            // The failure path sends no Download extra, only failed=1, and clears every
            // notification of this app.
            HomeActivity.canStartDownload = true;
            notificationManager.cancelAll();
            HomeActivity.isActive = true;
            Intent intent = new Intent();
            intent.putExtra("failed", 1);
            intent.setAction(ActivityEnterpriseHome.ACTION_UPDATE_PROGRESS_DIALOG);
            sendBroadcast(intent);
        }
    }

    private void downloadFile(ResponseBody body) throws IOException {

        int count;
        byte[] data = new byte[4096];
        long fileSize = body.contentLength();
        InputStream inputStream = new BufferedInputStream(body.byteStream(), 8192);
        File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/sdcard/GoKiosk");
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }
        String path = outputFile + "/" + fileName;

        File file = new File(path);
        // The separator is appended so a sibling folder whose name starts with the same text can't
        // pass the prefix test. For example, a file name "../x.apk" resolves outside the folder
        // and is rejected with an IOException.
        String basePath = outputFile.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            inputStream.close();
            throw new IOException("Invalid file name");
        }
        // An earlier file of the same name is removed so the new download fully replaces it.
        if (file.exists()) {
            file.delete();
        }

        OutputStream output = null;
        try {
        output = new FileOutputStream(file);
        long total = 0;
        long startTime = System.currentTimeMillis();
        int timeCount = 1;
        while ((count = inputStream.read(data)) != -1) {

            total += count;
            // contentLength is -1 when the server sends no length, so the bytes read so far stand
            // in. For example, 5,242,880 bytes / 1,048,576 = 5.00 MB.
            totalFileSize = (float) ((fileSize > 0 ? fileSize : total) / (Math.pow(1024, 2)));
            double current = total / (Math.pow(1024, 2));

            // For example, 1,048,576 of 4,194,304 bytes gives 104,857,600 / 4,194,304 = 25. With
            // an unknown size the progress stays 0. The multiply is done in long.
            int progress = fileSize > 0 ? (int) ((total * 100) / fileSize) : 0;

            long currentTime = System.currentTimeMillis() - startTime;

            Download download = new Download();
            download.setTotalFileSize(totalFileSize);

            // report progress at most once per second
            if (currentTime > 1000 * timeCount) {

                download.setCurrentFileSize((float) current);
                download.setProgress(progress);
                updateProgress(download);
                timeCount++;
            }

            output.write(data, 0, count);
        }
        onDownloadComplete();
        output.flush();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } finally {
                inputStream.close();
            }
        }
    }

    private void sendDownloadBroadcast(Download download) {

        Intent intent = new Intent();
        intent.putExtra("download", download);
        // failed=0 lets the receiver tell progress updates from the failure broadcast.
        intent.putExtra("failed", 0);
        intent.setAction(ActivityEnterpriseHome.ACTION_UPDATE_PROGRESS_DIALOG);
        sendBroadcast(intent);
    }

    private void updateProgress(Download download) {
        sendDownloadBroadcast(download);

        notificationBuilder.setProgress(100, download.getProgress(), false);
        // Locale.ENGLISH keeps a dot as the decimal mark, e.g. "Downloaded (2.50/10.00) MB".
        notificationBuilder.setContentText(String.format(Locale.ENGLISH, "Downloaded (%.2f/%.2f) MB", download.getCurrentFileSize(), download.getTotalFileSize()));
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void onDownloadComplete() {

        // The completion Download sets only progress 100 and the job id; no sizes are set on it.
        Download download = new Download();
        download.setProgress(100);
        download.setJobId(jobId);
        sendDownloadBroadcast(download);
        HomeActivity.isActive = true;
        HomeActivity.canStartDownload = true;
        notificationManager.cancel(0);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("File Downloaded");
        notificationBuilder.setContentTitle("Downloaded");
        notificationManager.notify(0, notificationBuilder.build());
        // Ends with cancelAll, so the "File Downloaded" notice posted just above is removed as
        // well.
        notificationManager.cancelAll();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task clears the download notification, id 0.
        notificationManager.cancel(0);
    }

}
