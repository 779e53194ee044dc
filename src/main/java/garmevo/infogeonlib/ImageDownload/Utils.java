package garmevo.infogeonlib.ImageDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /** Copies the whole input stream to the output stream. */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Writes the whole input stream into the file. If writing or closing it fails, the partly
     * written file is deleted and the error is passed on.
     */
    public static void copyToFile(InputStream is, File file) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            CopyStream(is, os);
        } catch (IOException | RuntimeException e) {
            file.delete();
            throw e;
        }
    }
}
