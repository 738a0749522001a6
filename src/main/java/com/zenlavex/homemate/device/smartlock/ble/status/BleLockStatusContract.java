package com.zenlavex.homemate.device.smartlock.ble.status;

import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * What BleLockStatusPresenter tells the lock's status screen.
 */
public class BleLockStatusContract {

    public interface StatusView {
        void showDeviceStatus(DeviceStatus deviceStatus);

        void showHubOffline();

        /**
         * An alarm to show (null: none).
         */
        void showSafetyProblem(LockSafetyProblem lockSafetyProblem);

        /**
         * A warning to show (null: none).
         */
        void showWarnProblem(LockSafetyProblem lockSafetyProblem);

        void updateLowBatteryTip(boolean showTip);

        void showStatusRecords(LinkedHashMap<String, List<StatusRecord>> statusRecordsMap);

        void handleResultCode(int result);
    }

    public interface RecordListener {
        /**
         * @param needUpgrade 1 when firmware is waiting to be installed
         */
        void onFirmwareVersionQueried(int needUpgrade, List<FirmwareUpGrateInfo> firmwareUpdateInfos);
    }
}
