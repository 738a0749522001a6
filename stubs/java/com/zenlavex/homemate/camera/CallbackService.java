// Stand-in for the camera P2P library's callback service (the native P2P SDK is not served): only
// what the app calls. The library delivers each LAN search answer (SEARCH_RESP bytes) to the
// registered listener; with no P2P network here none arrives.
package com.zenlavex.homemate.camera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CallbackService extends Service {

    public interface ILANSearch {
        void onLANSearch(byte[] b, int ret);
    }

    private static ILANSearch lanSearch;

    public static void setLANSearchInterface(ILANSearch listener) {
        lanSearch = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
