/*
 * Requests a key from the device over BLE and hands the status and the response's private key to a
 * KeyListener. The request uses BleRequest's shared send, retry and result path. Errors are posted
 * on the EventBus as a BleEvent with command code 1, so they reach onResult the same way replies
 * do.
 */
package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.core.GatewayPasswordCache;
import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.BleEvent;
import com.zenlavex.homemate.bo.lock.response.BleKeyResponse;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

public class BleKeyRequest extends BleRequest<BleKeyResponse> {
    public void requestKey() {
        sendRequest(this, BleCommandFactory.buildBaseCommand());
    }

    @Override
    protected void onResult(int status, BleKeyResponse response) {
        // The listener receives an empty string rather than null when there is no parsed response.
        String privateKey = "";
        if (status == 2 && !StringUtil.isEmpty(GatewayPasswordCache.getCurrentPassword())) {

        }
        if (response != null) {
            privateKey = response.getPrivateKey();
        }
        if (listener != null) {
            listener.onKeyResult(status, privateKey);
        }
    }

    @Override
    protected final void postError(String mac, long serial, int errorCode) {
        BleEvent event = new BleEvent(serial, "");
        event.setCmd(1);
        event.setMac(mac);
        event.setStatus(errorCode);
        EventBus.getDefault().post(event);
    }

    public void setKeyListener(KeyListener keyListener) {
        listener = keyListener;
    }

    private KeyListener listener;

    public interface KeyListener {
        void onKeyResult(int status, String privateKey);
    }
}
