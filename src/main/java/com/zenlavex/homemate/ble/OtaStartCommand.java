package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Starts a firmware transfer. The lock answers with what it already holds: the version, how many
 * bytes of it (-1 when it is complete) and their CRC32.
 */
public class OtaStartCommand extends BleRequest<OtaStartCommand.OtaStartResponse> {
    private Callback callback;
    private int packetSize;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * @param packetSize bytes of firmware per data frame
     */
    public void send(String version, long fileSize, long crc32, int type, int packetSize) {
        this.packetSize = packetSize;
        sendRequest(this, BleCommandFactory.buildOtaStartCommand(version, fileSize, crc32, type, packetSize));
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void cancel() {
        callback = null;
        stopRequest();
    }

    @Override
    protected void onResult(int status, OtaStartResponse response) {
        if (callback != null) {
            if (response == null) {
                callback.onResult(status, 0, null, 0);
            } else {
                callback.onResult(status, response.lastReceSize, response.version, response.fileCRC);
            }
        }
    }

    public interface Callback {
        void onResult(int errorCode, int lastReceSize, String version, long crc);
    }

    public static class OtaStartResponse extends BaseBleResponse {
        private int lastReceSize;
        private String version;
        private long fileCRC;
    }
}
