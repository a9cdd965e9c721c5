// Stand-in for Firebase Storage's OnProgressListener: told the bytes moved so far.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
