/*
 * Sends the check-hub-upgrade command for a family and turns the HubUpgradeEvent reply into a list
 * of hub upgrade states passed to onUpgradeResult, which subclasses override. The command's cmd is
 * saved so only replies for it are accepted. Async failures are posted as a HubUpgradeEvent
 * carrying that cmd, so they take the same path.
 */
package com.zenlavex.homemate.model.gateway.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.gateway.HubUpgradeEvent;
import com.zenlavex.homemate.event.gateway.HubUpgradeState;
import com.zenlavex.homemate.model.BaseRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询网关升级状态请求
 */
public class HubUpgradeChecker extends BaseRequest {

    /**
     * Holds -1 until checkUpgrade stores the sent command's cmd; incoming events are matched
     * against it.
     */
    private int checkUpgradeCmd = -1;

    public HubUpgradeChecker(Context context) {
        this.mContext = context;
    }

    /**
     * 查询网关升级状态
     */
    public void checkUpgrade(String familyId) {
        DebugLog.getCommAlt().debug("familyId:" + familyId);
        Command command = RequestFactory.createCheckHubUpgradeCommand(mContext, familyId);
        checkUpgradeCmd = command.getCmd();
        doRequestAsync(mContext, this, command);
    }

    @SuppressWarnings("unused")
    public final void onEventMainThread(HubUpgradeEvent event) {
        long serial = event.getSerial();
        if (needProcess(event.getSerial()) && checkUpgradeCmd == event.getCmd()) {
            // Unregisters from events on the first matching reply.
            unregisterEvent(this);
            // 同一serial已处理过的结果不再重复处理
            if (!isUpdateData(serial, event.getResult())) {
                stopRequest(serial);
                DebugLog.getCommAlt().debug(event);
                List<HubUpgradeState> hubUpgradeStates = new ArrayList<>();
                // On failure the list stays empty. On success it is the event's own list, or a
                // one-item list built from the event's uid and status, or empty when neither
                // exists.
                if (event.getResult() == 0) {
                    if (event.getHubUpgradeStates() != null && !event.getHubUpgradeStates().isEmpty()) {
                        hubUpgradeStates = event.getHubUpgradeStates();
                    } else {
                        String uid = event.getUid();
                        if (!TextUtils.isEmpty(uid)) {
                            // 没有状态列表时，使用事件中单个uid的升级状态
                            HubUpgradeState hubUpgradeState = new HubUpgradeState();
                            hubUpgradeState.uid = uid;
                            hubUpgradeState.upgradeStatus = event.getUpgradeStatus();
                            hubUpgradeStates.add(hubUpgradeState);
                        }
                    }
                }
                onUpgradeResult(hubUpgradeStates, event.getResult());
            }
        } else {
            DebugLog.getComm().error(event + ",checkUpgradeCmd:" + checkUpgradeCmd);
        }
    }

    /**
     * 停止查询
     */
    public void cancelCheck() {
        // Removes the event registration as well as stopping the request.
        unregisterEvent(this);
        stopRequest();
    }

    @Override
    protected void onAsyncException(String uid, long serial, int result) {
        // Upgrade status -1 marks this failure event, and the cmd is set so the cmd check in
        // onEventMainThread passes.
        HubUpgradeEvent event = new HubUpgradeEvent(uid, serial, result, -1);
        event.setCmd(checkUpgradeCmd);
        EventBus.getDefault().post(event);
    }

    protected void onUpgradeResult(List<HubUpgradeState> hubUpgradeStates, int result) {
        DebugLog.getCommAlt().debug("result:" + result + ",hubUpgradeStates:" + hubUpgradeStates);
    }
}
