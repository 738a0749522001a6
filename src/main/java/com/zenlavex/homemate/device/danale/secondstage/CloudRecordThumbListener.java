package com.zenlavex.homemate.device.danale.secondstage;

/**
 * Told when the preview picture of an alarm message's recording is ready.
 */
public interface CloudRecordThumbListener {
    void showThumbForMsg(String msgId);
}
