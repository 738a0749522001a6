package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Tells the lock to join a hub's Zigbee network (0), leave it (1) or stop (2).
 */
public class BleDeviceJoiner extends BleRequest<BaseBleResponse> {
    private JoinListener listener;

    public void setJoinListener(JoinListener listener) {
        this.listener = listener;
    }

    public void requestJoin(int nwkCmd) {
        sendRequest(this, BleCommandFactory.buildJoinCommand(nwkCmd));
    }

    public void cancel() {
        listener = null;
        stopRequest();
    }

    @Override
    protected void onResult(int status, BaseBleResponse response) {
        if (listener != null) {
            listener.onJoinResult(status);
        }
    }

    public interface JoinListener {
        void onJoinResult(int status);
    }
}
