// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.base;

public class PlatformResult {

    private final int requestId;

    public PlatformResult(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }
}
