package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BleQueryDeviceInfoResponse;

/**
 * Asks the lock for its addresses, model and versions.
 */
public class BleDeviceInfoQuerier extends BleRequest<BleQueryDeviceInfoResponse> {
    private QueryCallback listener;

    public void setListener(QueryCallback listener) {
        this.listener = listener;
    }

    public void start() {
        sendRequest(this, BleCommandFactory.buildThirdBaseCommand());
    }

    @Override
    protected void onResult(int status, BleQueryDeviceInfoResponse response) {
        if (listener != null) {
            listener.onQueryResult(status, response);
        }
    }

    public interface QueryCallback {
        void onQueryResult(int errorCode, BleQueryDeviceInfoResponse response);
    }
}
