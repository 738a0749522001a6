package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Makes the lock forget its key.
 */
public class ClearKeyRequest extends BleRequest<BaseBleResponse> {
    private ClearKeyListener listener;

    public void setListener(ClearKeyListener listener) {
        this.listener = listener;
    }

    public void start() {
        sendRequest(this, BleCommandFactory.buildSixthBaseCommand());
    }

    @Override
    protected void onResult(int status, BaseBleResponse response) {
        if (listener != null) {
            listener.onResult(status);
        }
    }

    public interface ClearKeyListener {
        void onResult(int result);
    }
}
