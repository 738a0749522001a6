package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Sets the lock's clock to the phone's.
 */
public class TimeSyncer extends BleRequest<BaseBleResponse> {
    private SyncListener listener;

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    public void start() {
        sendRequest(this, BleCommandFactory.buildTimestampCommand());
    }

    public void cancel() {
        listener = null;
        stopRequest();
    }

    @Override
    protected void onResult(int status, BaseBleResponse response) {
        if (listener != null) {
            listener.onSyncResult(status);
        }
    }

    public interface SyncListener {
        void onSyncResult(int errorCode);
    }
}
