package garmevo.infogeonlib.ImageDownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a chat image stored on the device, under the app's external "Garmevo/ChatImages" folder.
 */
public class ImageLocalLoader {

    private final File chatImageDir;

    public ImageLocalLoader(Context context) {
        chatImageDir = new File(context.getExternalFilesDir("Garmevo"), "/ChatImages");
    }

    /** Shows the file at the given path below ChatImages, sampled down to about requiredSize pixels. */
    public void DisplayImage(String relativePath, ImageView imageView, int requiredSize) {
        Bitmap bitmap = ImageLoader.decodeFile(new File(chatImageDir, relativePath), requiredSize);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
