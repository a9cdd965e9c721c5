// Stand-in for Play services Tasks' Task: a result that completes once, or an exception.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every listener is called on the main looper, also one added after completion.
 */
public class Task<T> {
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    private boolean done;
    private T result;
    private Exception error;

    protected Task() {
    }

    /** The listener is dropped if the activity is destroyed before the outcome is delivered. */
    public Task<T> addOnCompleteListener(final Activity activity, final OnCompleteListener<T> listener) {
        return whenDone(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    listener.onComplete(Task.this);
                }
            }
        });
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        return whenDone(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        return whenDone(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onFailure(error);
                }
            }
        });
    }

    /** Completed without an exception. */
    public synchronized boolean isSuccessful() {
        return done && error == null;
    }

    /** The failure's exception, or null. */
    public synchronized Exception getException() {
        return error;
    }

    private Task<T> whenDone(Runnable delivery) {
        synchronized (this) {
            if (!done) {
                waiting.add(delivery);
                return this;
            }
        }
        onMain(delivery);
        return this;
    }

    /** Completes the task once (later calls return false) and delivers to waiting listeners. */
    protected final boolean complete(T result, Exception error) {
        List<Runnable> deliveries;
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            this.result = result;
            this.error = error;
            deliveries = new ArrayList<Runnable>(waiting);
            waiting.clear();
        }
        for (Runnable delivery : deliveries) {
            onMain(delivery);
        }
        return true;
    }

    protected static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
