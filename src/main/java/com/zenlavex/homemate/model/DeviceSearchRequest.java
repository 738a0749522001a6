/*
 * Opens and closes a device's add mode with a search command and reports the outcome through hooks
 * that subclasses override. open and close record the intended state in isOpen and send the "open"
 * or "close" operation through sendSearchRequest, which checks the network and sends a remote-only
 * command. The DeviceSearchEvent reply with command code 5 calls onOpenSuccess or onCloseSuccess
 * depending on isOpen, or onError on a non-zero result.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.DeviceSearchEvent;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

public class DeviceSearchRequest extends BaseRequest {
    private static final String TAG = DeviceSearchRequest.class.getSimpleName();

    private Context context;

    private volatile String uid;
    /**
     * Holds the kind of the last call, open or close. The reply handler reads this flag rather
     * than the operation that was sent, so the flag decides which success hook runs.
     */
    private volatile boolean isOpen = false;


    public DeviceSearchRequest(Context context, String uid) {
        this.context = context;
        this.uid = uid;
    }

    /**
     * 发送打开添加模式请求
     */
    public void open(String uid, boolean verifyUser) {
        // A houseId of -1 is used when no house is given; verifyUser is not forwarded.
        open(uid, -1, verifyUser);
    }

    /**
     * 发送打开添加模式请求
     */
    public void open(String uid, int houseId, boolean verifyUser) {
        isOpen = true;
        this.uid = uid;
        sendSearchRequest("open", houseId);
    }

    private void sendSearchRequest(String operate, int houseId) {
        if (NetUtils.isNetworkAvailable(context)) {
            DebugLog.getComm().info("request()-registerEvent DeviceSearchEvent");
            String userName = UserPrefs.getLastLoginUserName(context);
            Command command = RequestFactory.createSearchCommand(context, uid, userName, operate, houseId);
            command.setRequestConfig(RequestConfig.getOnlyRemoteConfig());
            doRequestAsync(context, this, command);
        } else {// 判断网络是否正常，如果不正常不需要再去请求了
            // Without a network nothing is sent, and onError gets code 319 directly rather than
            // through the event handler.
            onError(319);
        }
    }

    public void close() {
        isOpen = false;
        // With an empty uid no close command is sent; this object only unregisters and stops its
        // requests.
        if (!StringUtil.isEmpty(uid)) {
            sendSearchRequest("close", -1);
        } else {
            unregisterEvent(this);
            stopRequest();
        }
    }

    /**
     * 打开/关闭添加模式请求结果
     *
     */
    public final void onEventMainThread(DeviceSearchEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 5) {
            unregisterEvent(this);
            DebugLog.getComm().warn("onEventMainThread()-unregisterEvent " +
                    "DeviceSearchEvent");
            boolean isUpdate = isUpdateData(reSerial, event.getResult());
            if (!isUpdate) {
                stopRequest(reSerial);
                int result = event.getResult();
                DebugLog.getComm().debug("onEventMainThread( " + result + ")-isOpen:" + isOpen);
                if (result == 0) {
                    // isOpen reflects the latest open or close call at the moment the reply
                    // arrives.
                    if (isOpen) {
                        onOpenSuccess();
                    } else {
                        onCloseSuccess();
                    }
                } else {
                    // Error results from the reply end here, as does the missing-network case
                    // above.
                    onError(result);
                }
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    public void onOpenSuccess() {

    }

    public void onCloseSuccess() {

    }

    public void onError(int errorCode) {

    }

    /**
     * Send failures are posted as a DeviceSearchEvent with code 5 so they go through the same
     * handler.
     */
    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        DebugLog.getComm().error("onAsyncException()-uid:" + uid + ",serial:" + serial + ",errorCode:" + errorCode);
        EventBus.getDefault().post(new DeviceSearchEvent(5, serial, uid, errorCode));
    }

}
