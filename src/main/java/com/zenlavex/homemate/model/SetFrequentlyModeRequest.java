/*
 * Sends a set-frequently-mode command to the remote side only. On a successful reply with command
 * 104, it writes the sent name, command and value1 onto the locally stored mode, together with the
 * reply's update time. setFrequentlyMode saves those values in fields before sending, and
 * onEventMainThread reads them when the reply arrives. Async errors are posted as an event with
 * the same command, so they pass through the same handler to the listener.
 */
package com.zenlavex.homemate.model;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.FrequentlyMode;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.FrequentlyModeDao;
import com.zenlavex.homemate.event.SetFrequentlyModeEvent;
import com.zenlavex.homemate.model.base.RequestConfig;

import de.greenrobot.event.EventBus;

/**
 * 设置常用模式的请求类
 */
public class SetFrequentlyModeRequest extends BaseRequest {
    private static final String TAG = SetFrequentlyModeRequest.class.getSimpleName();
    /**
     * One DAO per request instance, used only in the success branch.
     */
    private FrequentlyModeDao frequentlyModeDao = new FrequentlyModeDao();
    /**
     * These four fields hold the values of the most recent call; a second call before the reply
     * overwrites them.
     */
    private String frequentlyModeId;
    private String name;
    private String command;
    private int value1;

    /**
     * 设置常用模式的方法
     *
     * @param uid               用户账号
     * @param familyId          家庭Id
     * @param frequentlyModeId  设置的常用模式的Id
     * @param name              名称
     * @param command           command
     * @param value1            空调命令的值
     */

    public void setFrequentlyMode(String uid, String familyId, String frequentlyModeId, String name,
                                  String command, int value1, int value2, int value3, int value4) {
        this.frequentlyModeId = frequentlyModeId;
        this.name = name;
        this.command = command;
        this.value1 = value1;
        Command cmd = RequestFactory.createSetFrequentlyModeCommand(mContext,
                uid, familyId, frequentlyModeId, name, command, value1, value2, value3, value4);
        // Replaces the factory's config with the remote-only configuration before sending.
        RequestConfig config = RequestConfig.getOnlyRemoteConfig();
        cmd.setConfig(config);
        doRequestAsync(mContext, this, cmd);
    }

    public final void onEventMainThread(SetFrequentlyModeEvent event) {
        long serial = event.getSerial();
        if (!needProcess(serial) || event.getCmd() != 104) {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + serial
                    + ",serial:" + mSerials);
            return;
        }
        // Called without a serial, unlike the other handlers, so all of this instance's tracked
        // serials are stopped.
        stopRequest();
        unregisterEvent(this);
        int result = event.getResult();
        if (result == 0) {
            // Only an existing local mode is updated; if the id is not found, nothing is inserted,
            // and value2 to value4 are never stored locally.
            FrequentlyMode mode = frequentlyModeDao.findById(frequentlyModeId);
            if (mode != null) {
                mode.setFrequentlyModeId(frequentlyModeId);
                mode.setName(name);
                mode.setCommand(command);
                mode.setValue1(value1);
                mode.setUpdateTime(event.getUpdateTime());
                frequentlyModeDao.update(mode);
            }
        }
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    @Override
    protected void onAsyncException(String uid, long serial, int errorCode) {
        //请求错误
        SetFrequentlyModeEvent event = new SetFrequentlyModeEvent(uid,
                104, serial, errorCode, 0l);
        EventBus.getDefault().post(event);
    }
}
