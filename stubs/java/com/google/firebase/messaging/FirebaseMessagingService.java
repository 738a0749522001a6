// Stand-in for Firebase messaging/instance id (not served): a plain stand-in, only what the app calls.
// No Firebase backend is reachable, so no instance id or token is ever issued.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
