package com.zenlavex.homemate.device.smartlock.ble.status;

import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * What BleLockRecordPresenter tells the lock's record screen.
 */
public class BleLockRecordContract {

    public interface RecordView {
        /**
         * @param recordsMap records by date
         */
        void onRecordsLoaded(LinkedHashMap<String, List<StatusRecord>> recordsMap);

        void onListViewStateChanged(PullListMaskController.ListViewState listViewState);

        /**
         * Loading records failed with count (the result code); readTime: it was a load of older
         * records.
         */
        void onReadRecordsResult(int count, boolean readTime);
    }

    public interface RecordListener {
        /**
         * @param needUpgrade 1 when firmware is waiting to be installed
         */
        void onQueryFirmwareVersion(int needUpgrade, List<FirmwareUpGrateInfo> firmwareInfo);
    }
}
