package com.zenlavex.homemate.device.smartlock.auth.contract;

import com.zenlavex.homemate.bo.AuthUnlockData;
import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.lock.BleLockAuthUnLock;

import java.util.Map;

/**
 * What LockAuthManager tells the screen granting unlock rights.
 */
public interface AuthLockView {
    void showLockInfo(BleLockAuthUnLock lock);

    /**
     * @param recentUsers names and phones given rights before
     */
    void showRecentUsers(Map<String, String> recentUsers);

    void onPhoneRecordSelected(String phoneNumber, String phoneName);

    /**
     * @param baseBo the door user made for the grant (DoorUserBind or DoorUserData)
     */
    void onAuthResult(int result, AuthUnlockData authUnlockData, BaseBo baseBo);
}
