// Stand-in for Firebase Storage's UploadTask: copies a local file into the stored object.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final File stored;

    UploadTask(File local, File stored) {
        this.stored = stored;
        copy(local, stored, "File does not exist: " + local);
    }

    @Override
    protected TaskSnapshot snapshot(long transferred, long total) {
        return new TaskSnapshot(transferred, total, Uri.fromFile(stored));
    }

    public static class TaskSnapshot {
        private final long transferred;
        private final long total;
        private final Uri downloadUri;

        TaskSnapshot(long transferred, long total, Uri downloadUri) {
            this.transferred = transferred;
            this.total = total;
            this.downloadUri = downloadUri;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }

        /** The file Uri of the stored object. */
        public Uri getDownloadUrl() {
            // Here this is a local file Uri, where Firebase Storage gives an HTTPS download URL.
            return downloadUri;
        }
    }
}
