package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;

/**
 * Makes the lock add a member; it answers with the member's id.
 */
public class AddMemberRequest extends BleRequest<BaseBleResponse> {
    private AddMemberListener listener;

    public void setListener(AddMemberListener listener) {
        this.listener = listener;
    }

    public void start() {
        sendRequest(this, BleCommandFactory.buildFifthBaseCommand());
    }

    @Override
    protected void onResult(int status, BaseBleResponse response) {
        int memberId = response == null ? 0 : response.getUserId();
        if (listener != null) {
            listener.onResult(status, memberId, memberId);
        }
    }

    public interface AddMemberListener {
        void onResult(int result, int memberId, long userId);
    }
}
