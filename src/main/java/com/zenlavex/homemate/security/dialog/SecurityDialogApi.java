package com.zenlavex.homemate.security.dialog;

import android.content.Context;
import android.os.Bundle;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.LocalSecuritySort;
import com.zenlavex.homemate.bo.Security;

import java.util.ArrayList;
import java.util.List;

/**
 * The security dialogs and the work behind them: the sensor list, arming and disarming, unlocking.
 */
public interface SecurityDialogApi {

    interface SecurityArmCallback {
        /**
         * ready: the family's security is set up; items: the state row, the sensors and the foot
         * row.
         */
        void onResult(boolean ready, ArrayList<Object> items);
    }

    interface SecurityArmResultCallback {
        void onArmed(Security security);

        /**
         * Arming failed because hubs are offline (their uids).
         */
        void onArmStatus(int mode, int hubCount, ArrayList<String> offlineUids);
    }

    interface UnlockResultCallback {
        void onUnlockResult(String accountId, String lockId, int resultCode);

        void onPasswordError();
    }

    void loadSecurityItemsAsync(String familyId, List<LocalSecuritySort> sorts, SecurityArmCallback callback);

    void requestArm(Context context, String familyId, int mode, int type, SecurityArmResultCallback callback);

    void openAddDeviceList(Context context, Bundle bundle);

    ArrayList<Object> buildSecurityItems(boolean isReady, String familyId);

    void showNoDeviceDialog(Context context);

    void openDevice(Context context, Device device);

    void refreshLatestMessage(Context context);

    void showUnlockPopup(Context context, String familyId, String uid, String deviceId);
}
