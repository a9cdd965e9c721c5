// Stand-in for Firebase Storage's StorageTask: a local file copy reported like a transfer.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The copy runs on one shared background thread; progress and the outcome are reported on the
 * main looper.
 */
public abstract class StorageTask<S> extends Task<S> {
    private static final Executor IO = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "storage-io");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<OnProgressListener<? super S>> progressListeners =
            new ArrayList<OnProgressListener<? super S>>();
    private S lastProgress;
    private volatile boolean cancelled;

    @Override
    public StorageTask<S> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<S> addOnSuccessListener(OnSuccessListener<? super S> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    /** A listener added after progress was made is told the latest progress. */
    public StorageTask<S> addOnProgressListener(final OnProgressListener<? super S> listener) {
        final S last;
        synchronized (this) {
            progressListeners.add(listener);
            last = lastProgress;
        }
        if (last != null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(last);
                }
            });
        }
        return this;
    }

    /** Local copies never pause, so the listener is never called. */
    public StorageTask<S> addOnPausedListener(OnPausedListener<? super S> listener) {
        return this;
    }

    /** The copy stops and an unfinished task fails as cancelled. */
    public void cancel() {
        // Firebase Storage's cancel returns whether it took effect and fails the task with a
        // StorageException; this stub returns nothing and fails with a plain IOException.
        cancelled = true;
        complete(null, new IOException("The operation was cancelled."));
    }

    protected abstract S snapshot(long transferred, long total);

    /**
     * Copies from into to (through a ".part" file, creating folders), reporting progress per chunk
     * and then success, or failure; a missing source fails with the given message.
     */
    protected final void copy(final File from, final File to, final String missingMessage) {
        IO.execute(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                File part = new File(to.getPath() + ".part");
                try {
                    if (from == null || !from.isFile()) {
                        throw new FileNotFoundException(missingMessage);
                    }
                    File dir = to.getAbsoluteFile().getParentFile();
                    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("Cannot create folder " + dir);
                    }
                    long total = from.length();
                    long transferred = 0;
                    try (InputStream in = new FileInputStream(from);
                         OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[64 * 1024];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            if (cancelled) {
                                break;
                            }
                            out.write(buffer, 0, n);
                            transferred += n;
                            progress(snapshot(transferred, total));
                        }
                    }
                    if (cancelled) {
                        part.delete();
                        return;
                    }
                    if (transferred == 0) {
                        progress(snapshot(0, total));
                    }
                    Files.move(part.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    complete(snapshot(transferred, total), null);
                } catch (IOException | RuntimeException e) {
                    part.delete();
                    // Copy errors reach failure listeners as the raw IOException or
                    // RuntimeException, where Firebase Storage wraps every failure in a
                    // StorageException.
                    complete(null, e);
                }
            }
        });
    }

    private void progress(final S snapshot) {
        final List<OnProgressListener<? super S>> listeners;
        synchronized (this) {
            lastProgress = snapshot;
            listeners = new ArrayList<OnProgressListener<? super S>>(progressListeners);
        }
        for (final OnProgressListener<? super S> listener : listeners) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(snapshot);
                }
            });
        }
    }
}
