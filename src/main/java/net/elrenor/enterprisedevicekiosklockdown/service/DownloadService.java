/*
 * Fetches one fixed file from the configured server with a blocking Retrofit call, streams it into
 * the public downloads directory, and reports progress by broadcast. download() builds the client
 * and runs the call. saveResponse() copies the body in 4 KB chunks and works out megabyte and
 * percent figures. broadcastProgress() wraps a Download object in a "message_progress" intent.
 * Progress broadcasts are limited to roughly one per elapsed second, and a final broadcast carries
 * 100 percent. An IOException deletes the partial file and is shown as a toast.
 */
package net.elrenor.enterprisedevicekiosklockdown.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.elrenor.enterprisedevicekiosklockdown.pojo.Download;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.network.FileDownloadApi;

/**
 * Downloads a file into the public downloads directory and broadcasts the progress.
 */
public class DownloadService extends IntentService {

    /**
     * Kept as a field so each loop pass in saveResponse overwrites it. When the server sends no
     * length, it falls back to the bytes read so far.
     */
    private int totalSizeMb;

    public DownloadService() {
        super("Download Service");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        // Intent extras are not read, so every request downloads the same file.
        download();
    }


    private void download() {

        // A new client is built for each intent. No converter is added, so the call must return a
        // raw ResponseBody.
        FileDownloadApi downloadapi = new Retrofit.Builder()
                .baseUrl(AppConstants.serverUrl(AppConstants.BASE_URL))
                .build()
                .create(FileDownloadApi.class);

        Call<ResponseBody> call = downloadapi.downloadFile(AppConstants.FILE_NAME);

        try {
            // execute() blocks, which is allowed because onHandleIntent runs off the main thread.
            // An unsuccessful response gives a null body, which is turned into an IOException
            // below.
            ResponseBody body = call.execute().body();
            if (body == null) {
                throw new IOException("Download failed: empty response");
            }
            saveResponse(body);
        }catch (IOException e) {
            e.printStackTrace();

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {}


    private void saveResponse(ResponseBody response) throws IOException {

        byte data[] = new byte[4096];
        long total = 0;
        double current;
        int count;

        // contentLength() is -1 when the length is unknown. The fileSize > 0 checks below then
        // report 0 percent.
        long fileSize = response.contentLength();
        InputStream input = new BufferedInputStream(response.byteStream(), 8192);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppConstants.FILE_NAME);
        OutputStream output = new FileOutputStream(file);   //new file will be created

        int progress;
        int seconds = 1;
        long startTime = System.currentTimeMillis();

        try {
        while ((count = input.read(data)) != -1) {

            total += count;
            // Example: a fileSize of 5,242,880 bytes gives 5. The int cast truncates, so a file
            // under 1 MB reports 0.
            totalSizeMb = (int) ((fileSize > 0 ? fileSize : total) / (Math.pow(1024, 2)));
            // Rounded rather than truncated: 1.6 MB read gives 2.
            current = Math.round(total / (Math.pow(1024, 2)));
            // total * 100 is computed as a long before the division, so large files do not
            // overflow an int. Example: 2,621,440 of 5,242,880 bytes gives 50.
            progress = fileSize > 0 ? (int) ((total * 100) / fileSize) : 0;
            long timeDiff = System.currentTimeMillis() - startTime;

            Download download = new Download();
            download.setTotalFileSize(totalSizeMb);

            // seconds is the next whole-second threshold, so a broadcast fires once the elapsed
            // time passes 1 s, then 2 s, and so on. After a stalled read, later passes fire one
            // after another until the threshold catches up.
            if (timeDiff > (1000 * seconds)) {
                download.setCurrentFileSize((int) current);
                download.setProgress(progress);
                sendProgress(download);
                seconds += 1;
            }

            output.write(data, 0, count);
        }
        sendComplete();
        output.flush();
        } catch (IOException e) {
            // A download that fails midway leaves no partial file behind.
            file.delete();
            // Rethrown so download() reports the message in a toast.
            throw e;
        } finally {
            // The nested finally closes the input even if closing the output throws.
            try {
                output.close();
            } finally {
                input.close();
            }
        }
    }


    private void sendProgress(Download download) {

        broadcastProgress(download);
    }


    /**
     * Convenience method for broadcasting the download state.
     */
    private void broadcastProgress(Download download) {

        Intent intent = new Intent();
        intent.putExtra("download", download);
        intent.setAction("message_progress");

        sendBroadcast(intent);
    }


    /**
     * Send a complete state
     */
    private void sendComplete() {

        Download download = new Download();
        // Only progress is set; the size fields are left unset.
        download.setProgress(100);

        broadcastProgress(download);
    }
}
