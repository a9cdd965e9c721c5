// Stand-in for Firebase Storage's StorageReference: an object path, kept as a local file.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

/**
 * The file lies under the local storage folder (see FirebaseStorage).
 */
public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    /** A reference below this one; slashes at either end of the path are ignored. */
    public StorageReference child(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? this : new StorageReference(new File(file, trimmed));
    }

    /** Uploads the local file a file Uri names. */
    public UploadTask putFile(Uri fileUri) {
        String path = "file".equals(fileUri.getScheme()) ? fileUri.getPath() : null;
        return new UploadTask(path == null ? null : new File(path), file);
    }

    public FileDownloadTask getFile(File local) {
        return new FileDownloadTask(file, local);
    }
}
