package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Sends the lock the Wi-Fi network (seq from its scan) and password to give the hub; how the hub
 * does comes later as report 163.
 */
public class WifiConfigurator extends BleRequest<BaseBleResponse> {
    private ResultListener listener;

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void send(int seq, String pwd) {
        sendRequest(this, BleCommandFactory.buildSetSsidCommand(seq, pwd));
    }

    public void cancel() {
        stopRequest();
    }

    @Override
    protected void onResult(int status, BaseBleResponse response) {
        if (listener != null) {
            listener.onSendResult(status);
        }
    }

    public interface ResultListener {
        void onSendResult(int status);
    }
}
