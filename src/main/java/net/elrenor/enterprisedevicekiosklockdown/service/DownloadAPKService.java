package net.elrenor.enterprisedevicekiosklockdown.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.bd;

import d.ar;

import f.ao;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.Download;
import net.elrenor.enterprisedevicekiosklockdown.util.DownloadApi;
import net.elrenor.enterprisestore.ActivityEnterpriseHome;

public class DownloadAPKService extends IntentService {
    String downloadUrl = null;
    String fileName = null;
    String jobId = null;
    private bd notificationBuilder;
    private NotificationManager notificationManager;
    private float totalSizeMb;

    public DownloadAPKService() {
        super("Download Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new bd(this)
                .a(R.drawable.ic_download)
                .a("Downloading...")
                .b("Downloading APK")
                .a(true);

        notificationManager.notify(0, notificationBuilder.a());
        downloadUrl = intent.getStringExtra("apk_download_url");
        fileName = intent.getStringExtra("apk_file_name");
        jobId = intent.getStringExtra("job_id");
        downloadApk();
    }

    private void downloadApk() {
        f.h<ar> call = new ao()
                .a(downloadUrl)
                .a()
                .a(DownloadApi.class)
                .downloadFile(fileName);
        try {
            ar responseBody = call.a().a();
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
    private void saveResponseBody(ar body) {
        try {
            int count;
            byte[] data = new byte[4096];
            long fileSize = body.b();
            InputStream bis = new BufferedInputStream(
                    body.c(),
                    8192
            );
            File file = new File("/sdcard/GoKiosk");

            if (!file.exists()) {
                file.mkdirs();
            }
            String outputFile = file + "/" + fileName;
            File apkFile = new File(outputFile);
            String basePath = file.getCanonicalPath() + File.separator;
            if (!apkFile.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            if (apkFile.exists()) {
                apkFile.delete();
            }

            OutputStream output = new FileOutputStream(apkFile);
            long total = 0;
            long startTime = System.currentTimeMillis();
            int timeCount = 1;
            Download download;

            while ((count = bis.read(data)) != -1) {
                total += count;
                totalSizeMb = (float) (fileSize / (Math.pow(1024, 2)));
                double current = total / (Math.pow(1024, 2));
                int progress = (int) (total * 100 / fileSize);

                long currentTime = System.currentTimeMillis() - startTime;

                download = new Download();
                download.setTotalFileSize(totalSizeMb);

                if (currentTime > 1000 * timeCount) {
                    download.setCurrentFileSize((float) current);
                    download.setProgress(progress);
                    publishProgress(download);
                    timeCount++;
                }

                output.write(data, 0, count);
            }
            finishDownload();
            output.flush();
            output.close();
            bis.close();
        } catch (Exception e) {
            finishDownload();
            HomeActivity.downloadFinished = true;
            e.printStackTrace();
            Intent in = new Intent();
            in.putExtra("failed", 1);
            in.setAction(ActivityEnterpriseHome.ACTION_DOWNLOAD);
            sendBroadcast(in);
        }
    }

    private void publishProgress(Download download) {
        broadcastDownload(download);

        notificationBuilder.a(100, download.getProgress(), false);
        notificationBuilder.b(String.format("Downloaded (%.2f/%.2f) MB", download.getCurrentFileSize(), download.getTotalFileSize()));
        notificationManager.notify(0, notificationBuilder.a());
    }

    private void broadcastDownload(Download download) {
        Intent in = new Intent();
        in.putExtra("download", download);
        in.putExtra("failed", 0);
        in.setAction(ActivityEnterpriseHome.ACTION_DOWNLOAD);
        sendBroadcast(in);
    }

    private void finishDownload() {
        Download download = new Download();
        download.setProgress(100);
        download.setJobId(jobId);
        broadcastDownload(download);
        HomeActivity.downloadFinished = true;
        notificationManager.cancel(0);
        notificationBuilder.a(0, 0, false);
        notificationBuilder.b("File Downloaded");
        notificationBuilder.a("Downloaded");
        notificationManager.notify(0, notificationBuilder.a());
        notificationManager.cancelAll();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        notificationManager.cancel(0);
    }
}
