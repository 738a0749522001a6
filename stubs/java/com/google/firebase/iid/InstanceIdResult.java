// Stand-in for Firebase messaging/instance id (not served): a plain stand-in, only what the app calls.
// No Firebase backend is reachable, so no instance id or token is ever issued.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
