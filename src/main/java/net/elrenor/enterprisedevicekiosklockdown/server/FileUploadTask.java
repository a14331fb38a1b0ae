/*
 * Uploads one local file to a given URL as a multipart/form-data POST on an AsyncTask background
 * thread, and deletes the file only after an HTTP 200. The constructor stores the URL, path and
 * name; doInBackground ignores its varargs and works from those fields. It writes the part header,
 * streams the file in reads of at most 1 MiB, writes the closing boundary, then reads the response
 * code. Toasts are posted to the main looper because the work runs off the UI thread. The returned
 * string is "1" on success and "0" otherwise.
 */
package net.elrenor.enterprisedevicekiosklockdown.server;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class FileUploadTask extends AsyncTask<String, Void, String> {

    private String logTag = "Util";

    Context context;

    private String url;
    private String filePath;
    private String fileName;

    /**
     * Per-execution state kept in fields; AsyncTask rejects a second execute on the same instance,
     * so each upload needs a new object.
     */
    private int responseCode = 0;
    private int result = 0;

    /**
     * type is only written to the log and is not stored.
     */
    public FileUploadTask(String url, String filePath, String fileName, String type, Context context) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.context = context;
        Log.i(logTag, "UploadFileAsync " + url + " # " + filePath + " # " + fileName + " # " + type);
    }

    @Override
    public String doInBackground(String... sUrl) {

        try {

            String sourceFileUri = filePath;

            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            // Cap on each read: a 2.5 MiB file, for example, goes out as reads of 1 MiB, 1 MiB and
            // then 0.5 MiB as available() shrinks.
            int maxBufferSize = 1 * 1024 * 1024;

            String pathToOurFile = sourceFileUri;
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // The same boundary must appear in the Content-Type header and in every delimiter line
            // of the body, or the server cannot split the parts.
            String boundary = "*****";

            File f = new File(pathToOurFile);

            // A path that is missing or names a directory skips the network entirely and returns
            // "0".
            if (!f.isFile()) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show());
            } else {
                HttpURLConnection connection = null;
                // try-with-resources closes the file stream on every path; connection is declared
                // outside the block so that finally can disconnect it.
                try (FileInputStream fileInputStream = new FileInputStream(f)) {

                    URL obj = new URL(url);
                    // Firebase Performance wraps the connection to time the request; the wrapper
                    // is still used as an HttpURLConnection.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());

                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
                    connection.setRequestProperty("bill", pathToOurFile);

                    Log.i(logTag, "sending file >> " + fileName + " # " + filePath);

                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    // The form field is named "bill", and the full local path, not fileName, is
                    // sent as the filename.
                    String connstr = "Content-Disposition: form-data; name=\"bill\";filename=\"" + pathToOurFile + "\"" + lineEnd;

                    outputStream.writeBytes(connstr);
                    outputStream.writeBytes(lineEnd);

                    // For a file, available() gives the bytes still unread. When it reaches 0, the
                    // next read asks for 0 bytes, returns 0, and ends the loop.
                    bytesAvailable = fileInputStream.available();

                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    buffer = new byte[bufferSize];

                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {
                        outputStream.write(buffer, 0, bufferSize);
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                    // getResponseCode sends the request and waits for the status line, so
                    // everything written above forms the body.
                    responseCode = connection.getResponseCode();

                    connection.getResponseMessage();

                    // Only exactly 200 counts as success; any other code, including other 2xx
                    // codes, leaves result at 0 and keeps the file.
                    if (responseCode == 200) {
                        Log.i(logTag, "File uploaded successfully");

                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "File uploaded successfully", Toast.LENGTH_SHORT).show());

                        result = 1;
                        // Deletion follows the server's acceptance, so a failed upload leaves the
                        // file in place for a later attempt.
                        String pathofdelete = KioskUtil.deleteUploadedFile(filePath);
                        Log.i("Util", "delete uploaded file" + " ["+filePath + "]" + "filepath" + "["+pathofdelete+"]");

                    } else {
                        result = 0;
                        Log.i("Util", "file upload failed" + " and" + " won't be deleted" + " : " + filePath);
                    }

                    outputStream.flush();
                    outputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Disconnecting also closes the request's output stream when a write failed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

        } catch (Exception ex) {
            // Catches failures outside the inner try, such as a null filePath reaching the File
            // constructor, and shows the same "File not found" toast.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show());
            ex.printStackTrace();
        }
        return result + "";
    }

    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPreExecute() {

    }

}
