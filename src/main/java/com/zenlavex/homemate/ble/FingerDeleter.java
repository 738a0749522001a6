package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Makes the lock delete a credential (fp1-fp4, pwd1-pwd2) of a member. The lock answers with the
 * time its member list changed.
 */
public class FingerDeleter extends BleRequest<FingerDeleter.DeleteResponse> {
    private DeleteListener listener;
    private String field;

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public void deleteFinger(int userId, String field) {
        this.field = field;
        sendRequest(this, BleCommandFactory.buildAddIdentifierCommand(userId, field));
    }

    @Override
    protected void onResult(int status, DeleteResponse response) {
        long updateTime = response == null ? 0 : response.timestamp;
        if (listener != null) {
            listener.onPropertyDeleted(status, field, updateTime);
            listener.onDeleted(status, updateTime);
        }
    }

    public interface DeleteListener {
        void onDeleted(int errorCode, long updateTime);

        void onPropertyDeleted(int errorCode, String propertyField, long updateTime);
    }

    public static class DeleteResponse extends BaseBleResponse {
        private long timestamp;
    }
}
