// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's background service; it has nothing to do here.
 */
public class DanaleService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
