package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Makes the lock delete a member with its credentials.
 */
public class DeleteMemberRequest extends BleRequest<BaseBleResponse> {
    private DeleteMemberListener listener;
    private int userId;

    public void setListener(DeleteMemberListener listener) {
        this.listener = listener;
    }

    public void delete(int userId) {
        this.userId = userId;
        sendRequest(this, BleCommandFactory.buildQueryUserAltCommand(userId));
    }

    @Override
    protected void onResult(int status, BaseBleResponse response) {
        if (listener != null) {
            listener.onResult(status, userId);
        }
    }

    public interface DeleteMemberListener {
        void onResult(int result, long userId);
    }
}
