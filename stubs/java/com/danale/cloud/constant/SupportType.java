// Stand-in for the Danale cloud-video module (not served): only what the app calls.
package com.danale.cloud.constant;

public enum SupportType {
    IPCAM
}
