package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.ble.listener.PropertyCallback;
import com.zenlavex.homemate.ble.listener.SetSsidReportListener;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;
import com.zenlavex.homemate.bo.lock.response.SetSsidReport;

/**
 * Asks the lock for its Zigbee network state (nwkStatus 0x17: in a hub's network; 0x15/0x16: no
 * hub found) and whether it has an alarm hub preset. A lock with a hub then reports that hub (cmd
 * 163: 0x13 hub online, 0x14 hub without Wi-Fi, with its uid); 322 when no report came in time.
 */
public class ZigbeeHostQuerier extends TimedBleCallback<ZigbeeHostQuerier.ZigbeeStatus> implements SetSsidReportListener {
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        sendRequest(this, BleCommandFactory.buildFourthBaseCommand());
        startListening();
    }

    public void stop() {
        stopRequest();
    }

    @Override
    protected void onResult(int status, ZigbeeStatus response) {
        if (listener != null) {
            listener.onZigbeeStatus(status, response == null ? 0 : response.nwkStatus, response == null ? 0 : response.isPreset);
        }
    }

    @Override
    public void onReport(SetSsidReport report) {
        stopListening();
        if (listener != null) {
            listener.onSetSsidReport(report.getStatus(), report.getUid(), report.getStatus(), report.getVersionId());
        }
    }

    @Override
    protected PropertyCallback ensureHandler() {
        return this;
    }

    @Override
    protected int getCmd() {
        return 163;
    }

    public interface Listener {
        void onZigbeeStatus(int result, int nwkStatus, int isPreset);

        void onSetSsidReport(int errorCode, String uid, int status, int versionId);
    }

    public static class ZigbeeStatus extends BaseBleResponse {
        private int nwkStatus;
        private int isPreset;
    }
}
