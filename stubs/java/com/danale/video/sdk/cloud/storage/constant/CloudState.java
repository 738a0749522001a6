// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.cloud.storage.constant;

public enum CloudState {
    OPENED, NOT_OPEN
}
