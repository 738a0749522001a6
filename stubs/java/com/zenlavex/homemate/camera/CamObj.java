// Stand-in for the camera P2P library's Java entry (the native P2P SDK is not served): only what the
// app calls. The LAN search runs with no P2P network here, so it reports no camera.
package com.zenlavex.homemate.camera;

public class CamObj {
    private static boolean initialised;
    private static boolean searching;

    public static void initAPI() {
        initialised = true;
    }

    public static void deinitAPI() {
        searching = false;
        initialised = false;
    }

    public static void startSearchInLAN() {
        searching = initialised;
    }

    public static void stopSearchInLAN() {
        searching = false;
    }
}
