// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.constant;

public enum RecordPlanState {
    OPEN, CLOSE
}
