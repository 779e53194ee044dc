// Stand-in for Firebase Storage's StorageReference (firebase-storage is not served): a path in the
// local bucket folder; gs://<bucket>/<path> as text.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path; // no leading or trailing "/"

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) throw new IllegalArgumentException("Invalid path: " + pathString);
            if (p.length() > 0) p.append('/');
            p.append(part);
        }
        return new StorageReference(storage, p.toString());
    }

    private File file() {
        return new File(storage.folder, path);
    }

    /** Copies the content at uri (file or content scheme) to this object. */
    public UploadTask putFile(final Uri uri) {
        final UploadTask task = new UploadTask();
        // The copy runs at once on the calling thread and the task is already finished when it is
        // returned; the real putFile and getFile upload and download in the background.
        try {
            InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
            if (in == null) throw new FileNotFoundException(uri.toString());
            File target = file();
            target.getParentFile().mkdirs();
            copy(in, new FileOutputStream(target));
            task.succeed(new UploadTask.TaskSnapshot(new StorageMetadata(this)));
        } catch (Exception e) {
            task.fail(e);
        }
        return task;
    }

    /** Copies this object to destinationFile; fails when the object does not exist. */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        try {
            File source = file();
            if (!source.isFile()) throw new FileNotFoundException("Object does not exist at location: " + this);
            copy(new FileInputStream(source), new FileOutputStream(destinationFile));
            task.succeed(new FileDownloadTask.TaskSnapshot());
        } catch (Exception e) {
            task.fail(e);
        }
        return task;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    public String toString() {
        return "gs://" + FirebaseStorage.BUCKET + "/" + path;
    }
}
