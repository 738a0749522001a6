// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.entity;

/**
 * Wi-Fi provisioning of a camera by sound/light; it never runs here, so stop has nothing to stop.
 */
public class AirLink {

    public static void stop() {
    }
}
