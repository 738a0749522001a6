package com.zenlavex.homemate.ble.callback;

/**
 * Told how the writing of a command's frame goes.
 */
public interface BleCallback {

    /**
     * @param address  lock address without colons, lower case
     * @param progress bytes written so far
     * @param total    bytes of the frame
     */
    void onProgress(String address, long progress, long total);

    /**
     * The whole frame has been written.
     */
    void onFinish();
}
