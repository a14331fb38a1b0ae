/*
 * Stand-in for the QR generator library's saver (not the library's code): written from the calls
 * in ActivityViewQRCloudID. It writes the bitmap as <folder>/<name>.png.
 */
package g.a.a;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QRGSaver {

    public static boolean save(String saveLocation, String imageName, Bitmap bitmap, int imageType, Context context) {
        File folder = new File(saveLocation);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File file = new File(folder, imageName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
