package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Asks the lock to scan for Wi-Fi networks; the networks come as reports 162.
 */
public class BleScanner extends BleRequest<BaseBleResponse> {
    private StatusListener listener;

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    public void requestSsidList() {
        sendRequest(this, BleCommandFactory.buildSeventhBaseCommand());
    }

    public void stop() {
        stopRequest();
    }

    @Override
    protected void onResult(int status, BaseBleResponse response) {
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    public interface StatusListener {
        void onStatusChanged(int status);
    }
}
