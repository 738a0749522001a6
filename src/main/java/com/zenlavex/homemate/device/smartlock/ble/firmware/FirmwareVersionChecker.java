/*
 * Asks the firmware version service whether newer software or system firmware exists and passes
 * the answer to one CheckListener. The single instance owns a FirmwareVersionQuery that reports
 * back through onQueryResult; startCheck marks the stage as running, and onQueryResult sets its
 * selected flag before forwarding.
 */
package com.zenlavex.homemate.device.smartlock.ble.firmware;

import android.content.Context;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareVersionQuery;
import com.zenlavex.homemate.update.NetStateFlags;
import com.zenlavex.homemate.util.PhoneInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询固件是否有新版本，并将回调返回
 */
public class FirmwareVersionChecker extends NetStateFlags implements FirmwareVersionQuery.OnQueryListener {

    private static FirmwareVersionChecker instance;

    private FirmwareVersionQuery checker;

    private CheckListener listener;

    /**
     * The query is created once, with this instance as its listener.
     */
    private FirmwareVersionChecker() {
        checker = new FirmwareVersionQuery();
        checker.setOnQueryListener(this);
    }

    public static synchronized FirmwareVersionChecker getInstance() {
        if (instance == null) {
            synchronized (FirmwareVersionChecker.class) {
                if (instance == null) {
                    instance = new FirmwareVersionChecker();
                }
            }
        }
        return instance;
    }

    public void setCheckListener(CheckListener listener) {
        this.listener = listener;
    }

    /**
     * Queries both types, which are the same strings SmartLockOtaManager maps to OTA types 0 and
     * 1, in the phone's language; the second argument is an empty string.
     */
    public void startCheck(Context context, boolean isDebug, String uid) {
        List<String> versionTypeList = new ArrayList<>();
        versionTypeList.add("softwareVersion");
        versionTypeList.add("systemVersion");
        setIgnored(true);
        checker.query(isDebug, "", uid, PhoneInfo.getLanguage(context), versionTypeList);
    }

    /**
     * When no listener is set the result is dropped, apart from a log line.
     */
    @Override
    public void onQueryResult(BaseEvent event, boolean isNewVersion, int version, List<FirmwareUpGrateInfo> firmwareInfos) {
        setSelected(true);
        if (listener != null) {
            DebugLog.getUpgradeLogger().info("查询固件是否有新版本成功");
            listener.onVersionChecked(event, isNewVersion, version, firmwareInfos);
        } else {
            DebugLog.getUpgradeLogger().info("查询固件是否有新版本成功，但是监听为null");
        }
    }

    public interface CheckListener {

        void onVersionChecked(BaseEvent event, boolean isNewVersion, int version, List<FirmwareUpGrateInfo> firmwareInfos);
    }
}
