// Stand-in for Firebase Storage's FileDownloadTask: copies the stored object into a local file.
package com.google.firebase.storage;

import java.io.File;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(File stored, File local) {
        // A missing object fails with a FileNotFoundException here, where Firebase Storage gives a
        // StorageException.
        copy(stored, local, "Object does not exist at location.");
    }

    @Override
    protected TaskSnapshot snapshot(long transferred, long total) {
        return new TaskSnapshot(transferred, total);
    }

    public static class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
