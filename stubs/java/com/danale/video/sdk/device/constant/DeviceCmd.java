// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.device.constant;

public enum DeviceCmd {
    searchLanDevice, startLiveVideo, stopLiveVideo, startLiveAudio, stopLiveAudio, startTalkBack, stopTalkBack, setVideoQuality, ptzCtrl, getDeviceDetail, formatSdcard, getRecordPlan, setRecordPlan, getTimeInfo, setTimeInfo, getRecordList, startRecordVideo
}
