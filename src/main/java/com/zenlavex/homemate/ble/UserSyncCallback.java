/*
 * Asks the lock for its user list since the last cached sync time for a uid and hands the
 * converted reply to one listener. sendPayload builds the sync command from BleDeviceCache's
 * timestamp and sends it through BleRequest. The reply arrives in onResult, which maps each user
 * to a BleUserAuth. It then passes the status, the reply timestamp and that list to the listener
 * set by executeCommand.
 */
package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.BleCommand;
import com.zenlavex.homemate.bo.lock.request.BleUserSync.BleUser;
import com.zenlavex.homemate.bo.lock.request.BleUserSync.BleUserAuth;
import com.zenlavex.homemate.bo.lock.response.BleUserSyncResponse;
import com.zenlavex.homemate.prefs.BleDeviceCache;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class UserSyncCallback extends BleRequest<BleUserSyncResponse> {

    public void sendPayload(String uid) {
        long timestamp = BleDeviceCache.getUpdateTime(uid);
        BleCommand command = BleCommandFactory.buildUserSyncCommand(timestamp);
        sendRequest(this, command);
    }

    @Override
    protected void onResult(int status, BleUserSyncResponse response) {
        // A null response or empty data yields an empty list, never null; each BleUser becomes a
        // BleUserAuth with its id as authorizedId and its identify copied.
        List<BleUserAuth> authList = new ArrayList<BleUserAuth>();
        List<BleUser> userList = new ArrayList<BleUser>();
        if (response != null && !CollectionUtil.isEmpty(response.getData())) {
            userList.addAll(response.getData());
            BleUserAuth auth;
            for (BleUser user : userList) {
                auth = new BleUserAuth();
                auth.setAuthorizedId(user.getId());
                auth.setIdentify(user.getIdentify());
                authList.add(auth);
            }
        }
        // Stays 0 when there is no response, so the listener cannot tell a missing reply from a
        // zero timestamp by this value alone.
        long timestamp = 0;
        if(response!=null){
            timestamp = response.getTimestamp();
        }
        // With no listener set, the result is dropped.
        if (userSyncListener != null) {
            userSyncListener.onUserSyncResult(status, timestamp, authList);
        }
    }

    private UserSyncListener userSyncListener;


    /**
     * 设置UserSync结果监听器。
     *
     * @param listener UserSyncListener [参见{@link UserSyncListener }]
     */
    public void executeCommand(UserSyncListener listener) {
        userSyncListener = listener;
    }

    /**
     * BLEUserSync接口回调。
     */
    public interface UserSyncListener {
        /**
         * UserSync回调方法。
         *
         * @param status    状态码
         * @param timestamp userSync用户同步时间戳
         * @param users     同步的用户列表(参见{@link BleUserAuth})
         */
        void onUserSyncResult(int status, long timestamp, List<BleUserAuth> users);
    }

}
