// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.comm.entity;

public enum ApiType {
    VIDEO
}
