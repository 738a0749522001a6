// Stand-in for Firebase messaging/instance id (not served): a plain stand-in, only what the app calls.
// No Firebase backend is reachable, so no instance id or token is ever issued.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A failed task: no id without the Firebase backend. */
    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(null);
    }

    /** The token of this instance; null: none was issued. */
    public String getToken() {
        return null;
    }
}
