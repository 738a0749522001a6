// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.constant;

public enum OnlineType {
    ONLINE, OFFLINE
}
