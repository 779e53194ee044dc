package garmevo.infogeonlib.ImageDownload;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a bitmap to a file in the app's private external storage.
 */
public class StoreImageInDevice {

    /** Writes the bitmap to dir/fileName (JPEG for a .jpg/.jpeg name, else PNG), making dir first. */
    public void saveExternalPrivateStorage(File dir, String fileName, Bitmap bitmap) {
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            String name = fileName.toLowerCase();
            Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
                    ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(format, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            System.out.println("image stored>>>" + file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
