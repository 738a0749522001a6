package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Makes the lock drop the firmware it has received so far, which ends an upgrade.
 */
public class ClearVersionCommand extends BleRequest<BaseBleResponse> {
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void send() {
        sendRequest(this, BleCommandFactory.buildEmptyPayloadCommand());
    }

    public void cancel() {
        callback = null;
        stopRequest();
    }

    @Override
    protected void onResult(int status, BaseBleResponse response) {
        if (callback != null) {
            callback.onResult(status);
        }
    }

    public interface Callback {
        void onResult(int errorCode);
    }
}
