// Stand-in for Google Play services (not served): a plain stand-in, only what the app calls.
// Availability is read from the host: without the Play services package the answer is SERVICE_MISSING.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
