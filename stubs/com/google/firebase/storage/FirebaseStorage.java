// Stand-in for Firebase Storage's FirebaseStorage: buckets kept as local folders.
package com.google.firebase.storage;

import java.io.File;

/**
 * The root folder is named by the system property "simplepie.storage.dir" (default: the folder
 * "simplepie-storage" in java.io.tmpdir); gs://bucket/path is stored at root/bucket/path.
 */
public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The reference of a "gs://bucket/path" URL. */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith("gs://") || url.length() == 5 || url.charAt(5) == '/') {
            throw new IllegalArgumentException("Not a gs://bucket/path URL: " + url);
        }
        String rest = url.substring(5);
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        String root = System.getProperty("simplepie.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "simplepie-storage").getPath());
        StorageReference reference = new StorageReference(new File(root, bucket));
        return slash < 0 ? reference : reference.child(rest.substring(slash + 1));
    }
}
