/*
 * Uploads one local file to a server URL as a multipart/form-data POST on an AsyncTask background
 * thread, deleting the local file after an HTTP 200 reply. The constructor fixes the URL, path,
 * name and label, and doInBackground calls uploadFile. The result string "1" or "0" reaches
 * handleResult on the UI thread; handleResult and handleProgress are empty hooks that a subclass
 * can override.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UploadFileAsync extends AsyncTask {

    private String logTag = "Util";

    private String serverUrl;
    private String filePath;
    private String fileName;
    private String fileLabel;
    /**
     * This stays 0 unless the server answers HTTP 200, so any error or missing file yields "0".
     */
    private int uploadStatus = 0;
    private int responseCode;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The raw Object[] arguments are copied into a String[], and copyOf throws
        // ArrayStoreException if any argument is not a String; uploadFile itself works from the
        // constructor fields.
        return uploadFile(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread with the string that doInBackground returned.
        handleResult((String) result);
    }

    protected void handleResult(String value) {

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        handleProgress((Void[]) values);
    }

    protected void handleProgress(Void... values) {

    }

    public UploadFileAsync(String url, String _filePath, String _fileName, String _fileLabel) {
        super();
        serverUrl = url;
        filePath = _filePath;
        fileName = _fileName;
        fileLabel = _fileLabel;
        Log.i(logTag, "UploadFileAsync " + url + " # " + _filePath + " # " + _fileName + " # " + _fileLabel);
    }

    protected String uploadFile(String... args) {
        try {
            String sourceFile = filePath;
            String crlf = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            String urlAddress = serverUrl;
            File file = new File(sourceFile);
            // Only a regular file is sent; a directory or missing path skips the request entirely
            // and returns "0".
            if (file.isFile()) {
                FileInputStream fileInputStream = null;
                DataOutputStream dataOutputStream = null;
                HttpURLConnection connection = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    URL url = new URL(urlAddress);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                    // The boundary declared here must match the delimiter lines written into the
                    // body below.
                    connection.setRequestProperty("Content-Type", "multipart/form-data;"
                            + "boundary=" + boundary);
                    connection.setRequestProperty("bill", sourceFile);
                    Log.d(logTag, "sending file >> " + fileName + " # " + filePath);
                    dataOutputStream = new DataOutputStream(connection.getOutputStream());
                    // The body is a delimiter line, then a part header naming field bill with the
                    // full source path as filename, a blank line, the raw bytes, CRLF, and the
                    // closing delimiter with trailing hyphens.
                    dataOutputStream.writeBytes(twoHyphens + boundary + crlf);
                    dataOutputStream.writeBytes("Content-Disposition: form-data; "
                            + "name=\"bill\";filename=\""
                            + sourceFile + "\"" + crlf);
                    dataOutputStream.writeBytes(crlf);
                    int bytesRead, bytesAvailable, bufferSize;
                    byte[] buffer;
                    // Chunks are capped at 1 MiB, so a 2.5 MiB file is read as 1 MiB, 1 MiB, then
                    // 0.5 MiB. The loop stops once available() reaches 0, because read then
                    // returns 0.
                    int maxBufferSize = 1 * 1024 * 1024;
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    buffer = new byte[bufferSize];
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    while (bytesRead > 0) {
                        dataOutputStream.write(buffer, 0, bufferSize);
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }
                    dataOutputStream.writeBytes(crlf);
                    dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                    // Reading the response code completes the request, so it must come after the
                    // closing delimiter is written.
                    responseCode = connection.getResponseCode();
                    connection.getResponseMessage();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Log.d(logTag, "File uploaded successfully");
                        uploadStatus = 1;
                        // The local file is deleted only after HTTP 200; with any other status it
                        // is kept.
                        String filepath = KioskUtil.deleteUploadedFile(filePath);
                        Log.v("Util", "delete uploaded file [" + filePath + "]filepath[" + filepath + "]");
                    } else {
                        uploadStatus = 0;
                        Log.v("Util", "file upload failed and won't be deleted : " + filePath);
                    }
                    fileInputStream.close();
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This also runs after the explicit closes, and closing twice is harmless; the
                    // connection is disconnected in every case.
                    closeQuietly(fileInputStream);
                    closeQuietly(dataOutputStream);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "" + uploadStatus;
    }

    /**
     * A failure here is printed rather than thrown, so cleanup never masks the upload result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
