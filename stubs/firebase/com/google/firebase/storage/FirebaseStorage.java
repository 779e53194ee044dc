// Stand-in for Firebase Storage's FirebaseStorage (firebase-storage is not served): the bucket is
// a local folder, the Java system property "firebase.storage.dir" (default
// <java.io.tmpdir>/firebase-storage); objects are files under it at their storage paths.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    static final String BUCKET = "local-bucket";
    private static FirebaseStorage instance;
    final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("firebase.storage.dir",
                    new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath())));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
