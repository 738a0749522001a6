// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.result;

import com.danale.video.sdk.device.constant.DeviceCmd;

public class StartLiveVideoResult extends DeviceResult {

    /** The stream's picture size. */
    public static class VideoInfo {
        public final int width;
        public final int height;

        public VideoInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final VideoInfo videoInfo;

    public StartLiveVideoResult(int requestId, VideoInfo videoInfo) {
        super(requestId, DeviceCmd.startLiveVideo);
        this.videoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
