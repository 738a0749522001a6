// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.comm.constant;

public enum PushMsgType {
    MOTION, SOUND
}
