/*
 * Stores a settings JSON string as UTF-8 text in one fixed file below the public Downloads
 * directory and reads the whole file back. Both methods find the file through the static
 * getSettingsFile, so saving and reading use the same path. Saving reports an int status. Reading
 * returns "0" when the file is missing or unreadable instead of throwing.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes and reads the exported settings file Gokiosk.settings in Downloads/sdcard/GoKiosk.
 */
public class SettingsFileManager {

    private static String logTag = "SettingsFileManager";
    private static final int SAVED = 1;
    private static final int FILE_EXISTS = 2;
    private static final int FAILED = 0;

    public static File getSettingsFile() {
        // The parent of the returned file is this folder, which saveSettings creates when it is
        // missing.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/sdcard/GoKiosk");
        return new File(folder, "Gokiosk.settings");
    }

    /** Returns 1 when saved, 2 when the file exists and isReplace is false, 0 on an error. */
    public int saveSettings(String json, boolean isReplace, Context context) {
        File file = getSettingsFile();
        if (file.exists() && !isReplace) {
            return FILE_EXISTS;
        }
        File folder = file.getParentFile();
        // The exists check comes first because mkdirs returns false when nothing was created, so
        // an existing folder must not count as a failure. mkdirs also creates any missing parent
        // folders.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(logTag, "Cannot create " + folder);
            return FAILED;
        }
        // Passing false truncates the file, so a shorter JSON leaves no tail of the old text.
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            return SAVED;
        } catch (IOException e) {
            Log.e(logTag, "Cannot write " + file + ": " + e.getMessage());
            return FAILED;
        }
    }

    /** Returns the file's text, or "0" when there is no file or it cannot be read. */
    public String readSettingsFile(Context context) {
        File file = getSettingsFile();
        if (!file.exists()) {
            return "0";
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The buffer is sized from the file length when the file is opened. readFully throws
            // EOFException, an IOException, if fewer bytes arrive, and that case returns "0".
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(logTag, "Cannot read " + file + ": " + e.getMessage());
            return "0";
        }
    }
}
