package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.response.BleQueryMemberInfoResponse;

/**
 * Asks the lock for a member (userId -1: all members) and its credentials.
 */
public class MemberInfoQuerier extends BleRequest<BleQueryMemberInfoResponse> {
    private MemberInfoListener listener;

    public void setListener(MemberInfoListener listener) {
        this.listener = listener;
    }

    public void query(int userId) {
        sendRequest(this, BleCommandFactory.buildQueryUserCommand(userId));
    }

    @Override
    protected void onResult(int status, BleQueryMemberInfoResponse response) {
        if (listener != null) {
            listener.onResult(status, response);
        }
    }

    public interface MemberInfoListener {
        void onResult(int result, BleQueryMemberInfoResponse response);
    }
}
