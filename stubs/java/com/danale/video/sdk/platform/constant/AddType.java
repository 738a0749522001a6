// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.constant;

public enum AddType {
    NO_ADDED, ADDED_BY_ME, ADDED_BY_OTHER
}
