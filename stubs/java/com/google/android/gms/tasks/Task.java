// Stand-in for Google Play services (not served): a plain stand-in, only what the app calls.
// Availability is read from the host: without the Play services package the answer is SERVICE_MISSING.
// A task completes once; listeners are called on the main thread. A failed task's result is null.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
