package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Gives a member a password (pwd1/pwd2 with its digits) or starts enrolling a fingerprint
 * (fp1-fp4; the steps come as AddFingerReport).
 */
public class AddCredentialRequest extends BleRequest<BaseBleResponse> {
    private AddCredentialListener listener;
    private int userId;

    public void setListener(AddCredentialListener listener) {
        this.listener = listener;
    }

    public void addPassword(int userId, String field, String password) {
        this.userId = userId;
        sendRequest(this, BleCommandFactory.buildAddIdentifierWithValueCommand(userId, field, password));
    }

    public void addFingerprint(int userId, String field) {
        addPassword(userId, field, null);
    }

    @Override
    protected void onResult(int status, BaseBleResponse response) {
        if (listener != null) {
            listener.onResult(status, userId, userId);
        }
    }

    public interface AddCredentialListener {
        void onResult(int result, int memberId, long userId);
    }
}
