/*
 * Drives adding one hub. addHub checks the network, marks the hub as in progress in the tracker
 * and sends a bind request for the current family. The bind request's completion callback may turn
 * result 117 into 0 and trigger a server data load, and then posts the result to a main-looper
 * handler; the offline code 319 is posted the same way. The handler informs the listener and then
 * asks the tracker to check for a hub upgrade. release cancels the request, releases the tracker
 * and drops queued messages.
 */
package com.zenlavex.homemate.model.gateway;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.constant.HomeMateActionState;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.LoginNotifier;
import com.zenlavex.homemate.util.NetUtils;

/**
 * 添加hub的管理类
 */
public class GatewayAddManager {

    // 内部变量
    private Context context; // 应用程序上下文
    /**
     * Main-looper handler, so listener callbacks run on the UI thread whichever thread posts the
     * result.
     */
    private Handler handler;
    private GatewayBindRequest bindRequest;
    private HubBindTracker hubBindTracker = new HubBindTracker();

    // 外部变量
    private AddHubListener listener;

    private boolean addAlarmHost; // 是否itc绑定（即添加报警主机）
    /**
     * Decremented on each addHub call made with isAddAlarmHost true; a 117 result runs the local
     * data check only when this is 0 or the add is not for an alarm host. Example: the third
     * alarm-host call takes it from 3 to 0.
     */
    private int tryNumber = 3; // 尝试获取gateway数据表的次数

    public GatewayAddManager(Context context) {
        this.context = context;
        initBindRequest();
        initHandler();
        // 默认为添加hub
        addAlarmHost = false;
        DebugLog.getCommAlt().warn("isAddAlarmHost =  " + addAlarmHost
                + " tryNumber = " + tryNumber);
    }

    /**
     * Throws NullPointerException for a null bean before any state changes; otherwise the outcome
     * always arrives later through the handler, never synchronously, even when offline.
     */
    public void addHub(HubBaseBean hubBaseBean, boolean isAddAlarmHost) {
        if (hubBaseBean == null) {
            throw new NullPointerException("hubBaseBean is null");
        }
        this.addAlarmHost = isAddAlarmHost;
        if (addAlarmHost) {
            // The decrement happens before the network check, so an offline attempt still uses up
            // one try.
            tryNumber--;
        }
        if (NetUtils.isNetworkAvailable(context)) {
            // Tracker state is set before sending so it reads DOING while the request is
            // outstanding.
            hubBindTracker.setBindState(hubBaseBean.getUid(), HomeMateActionState.DOING);
            hubBindTracker.setHub(hubBaseBean);
            bindRequest.sendBindRequest(hubBaseBean.getUid(), FamilyManager.getCurrentFamilyId());
        } else {
            // Offline is reported as 319 through the same handler path as a server result.
            sendResultMessage(hubBaseBean.getUid(), 319);
        }
    }

    public void checkHubUpgrade(String gatewayUid) {
        hubBindTracker.checkHubUpgrade(gatewayUid);
    }


    public void release() {
        bindRequest.cancel();
        hubBindTracker.release(); // 释放hubBindTracker
        // Runs last, so result messages queued before this call are never delivered to the
        // listener.
        handler.removeCallbacksAndMessages(null);
    }

    private void initBindRequest() {
        bindRequest = new GatewayBindRequest(context) {
            @Override
            public void onBindComplete(String gatewayUid, long serial, int result) {
                // Only result 117 gets special handling; every other code passes straight to
                // sendResultMessage.
                if (result == 117) {
                    DebugLog.getCommAlt().warn("isAddAlarmHost =  " + addAlarmHost
                            + " tryNumber = " + tryNumber);
                    // 不是添加报警主机，或重试次数已用完
                    if (!addAlarmHost || tryNumber == 0) {
                        // With both a uid and a current family id, a missing Gateway row or family
                        // bind row starts a server data load; the result is still reported at once
                        // without waiting for it.
                        if (!TextUtils.isEmpty(gatewayUid) && !TextUtils.isEmpty(FamilyManager.getCurrentFamilyId())) {
                            // 获取当前的Gateway数据
                            Gateway gateway = GatewayDao.getInstance().getGateway(gatewayUid);
                            UserGatewayBind userGatewayBind = UserGatewayBindDao.getInstance().getBind(FamilyManager.getCurrentFamilyId(), gatewayUid);
                            if (gateway == null || userGatewayBind == null) {
                                DebugLog.getCommAlt().warn("Could not load " + gatewayUid + " hub data ,start to load server data now.");
                                LoginNotifier.sendLoadServerParam();
                            }
                        }
                        // Example: a plain hub add with 117 is reported as 0 and reaches
                        // onAddHubSuccess, while an alarm-host add keeps 117 and reaches
                        // onAddHubFail.
                        if (addAlarmHost == false) {
                            // 如果不是添加报警主机的绑定动作时，把ITC_EMPTY_ZONE转换成成功
                            result = 0;
                        }
                    }
                }
                sendResultMessage(gatewayUid, result);
            }
        };
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Both codes run the same steps because notifyListener checks arg1 again.
                switch (msg.what) {
                    case 1:
                    case 2:
                        String gatewayUid = (String) msg.obj;
                        notifyListener(gatewayUid, msg.arg1);
                        // The upgrade check follows every result, failures included.
                        checkHubUpgrade(gatewayUid);
                        break;
                }
            }
        };
    }

    /**
     * 向Handler发送结果Message消息
     *
     * @param gatewayUid GatewayUid
     * @param result     绑定结果
     */
    private void sendResultMessage(String gatewayUid, int result) {
        // The message code comes from the result: 0 becomes 1, anything else 2; the raw result
        // rides in arg1 and the uid in obj.
        Message message = handler.obtainMessage(result == 0 ? 1 : 2);
        message.obj = gatewayUid;
        message.arg1 = result;
        handler.sendMessage(message);
    }

    private void notifyListener(String gatewayUid, int result) {
        // With no listener set, the result is dropped.
        if (listener != null) {
            if (result == 0) {
                listener.onAddHubSuccess(gatewayUid);
            } else {
                listener.onAddHubFail(gatewayUid, result);
            }
        }
    }

    public void setListener(AddHubListener listener) {
        this.listener = listener;
    }

}
