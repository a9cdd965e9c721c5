// Stand-in for Firebase Storage's OnPausedListener: told when a transfer pauses.
package com.google.firebase.storage;

public interface OnPausedListener<T> {
    void onPaused(T snapshot);
}
