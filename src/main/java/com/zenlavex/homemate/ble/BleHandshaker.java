package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Handshake: 0 the lock takes the key in use (or has none yet), 2 it holds another key, 3 it must
 * be reset.
 */
public class BleHandshaker extends BleRequest<BaseBleResponse> {
    private HandshakeListener listener;

    public void setListener(HandshakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        sendRequest(this, BleCommandFactory.buildBaseCommandAlt());
    }

    @Override
    protected void onResult(int status, BaseBleResponse response) {
        if (listener != null) {
            listener.onHandshakeResult(status);
        }
    }

    public interface HandshakeListener {
        void onHandshakeResult(int result);
    }
}
