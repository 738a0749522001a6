/*
 * Connects to the Danale platform and runs two flows for cameras. In the first, a successful token
 * event logs in with the token pair, searches the LAN for devices, asks the platform which found
 * ids are not yet added, and reports those to the listener. In the second, unbindBoundDevice looks
 * up the device's info and unbinds it; a successful unbind binds the camera again with its product
 * code and the stored access token, and a successful bind adds it to Danale under a display name.
 * If that add fails, rollbackUnbind unbinds the device once more. deviceInfoMap and accessToken
 * link the flows, so the token event and the info lookup must come before the unbind result.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Context;
import android.util.Log;

import com.danale.video.comm.entity.AppType;
import com.danale.video.sdk.Danale;
import com.danale.video.sdk.device.constant.DeviceCmd;
import com.danale.video.sdk.device.entity.Connection;
import com.danale.video.sdk.device.handler.DeviceResultHandler;
import com.danale.video.sdk.device.result.DeviceResult;
import com.danale.video.sdk.device.result.SearchLanDeviceResult;
import com.danale.video.sdk.http.exception.HttpException;
import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.constant.AddType;
import com.danale.video.sdk.platform.constant.DeviceType;
import com.danale.video.sdk.platform.entity.DeviceAddState;
import com.danale.video.sdk.platform.entity.DeviceOtherInfo;
import com.danale.video.sdk.platform.entity.Session;
import com.danale.video.sdk.platform.handler.PlatformResultHandler;
import com.danale.video.sdk.platform.result.GetDeviceAddStateResult;
import com.danale.video.sdk.platform.result.GetDeviceOtherInfoResult;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.bo.DeviceQueryUnbind;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.danale.DanaleGetTokenEvent;
import com.zenlavex.homemate.model.DeviceBindRequest;
import com.zenlavex.homemate.model.DeviceUnbindRequest;
import com.zenlavex.homemate.model.danale.DanaleGetTokenBean;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.DeviceDisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 调用顺序 ：
 * 1.解绑设备
 * 2.绑定摄像头
 * 3.将设备（带名称）添加到大拿
 */
public class DanaleDeviceManager implements ResultListener {

    private static final String TAG = DanaleDeviceManager.class.getSimpleName();
    /**
     * Filled, together with unaddedDevices, by each add-state check; both lists are replaced
     * rather than cleared each time.
     */
    private List<DeviceAddState> addedDevices;

    private List<DeviceAddState> unaddedDevices;

    /**
     * Ids whose add to Danale succeeded, appended in addDanaleDevice.
     */
    private List<String> addedDeviceIds;

    private Context context;

    /**
     * Device info keyed by device id, written by unbindBoundDevice and read by the unbind callback
     * to get a product code.
     */
    private ConcurrentHashMap<String, DeviceOtherInfo> deviceInfoMap;

    private DeviceBindRequest bindCallback;

    private DeviceUnbindRequest unbindCallback;

    /**
     * Unbinds a device whose add to Danale failed; its result is ignored, so no new bind starts.
     */
    private DeviceUnbindRequest rollbackUnbind = new DeviceUnbindRequest();

    private DeviceCheckListener listener;

    /**
     * Rebuilt at the start of every search, so ids from an earlier search are not sent again.
     */
    private List<String> lanDeviceIds;

    private String accessToken;
    private String tokenSecret;

    /**
     * Keeps the application context, which outlives the passed one. It also builds the bind and
     * unbind callbacks before any public method can start an unbind.
     */
    public DanaleDeviceManager(Context context) {
        deviceInfoMap = new ConcurrentHashMap<>();
        this.context = context.getApplicationContext();
        addedDeviceIds = new ArrayList<>();
        initBindCallbacks();
    }

    /**
     * 搜索局域网设备，并在结果返回时检测设备是否已添加
     */
    private void searchLanDevices() {
        lanDeviceIds = new ArrayList<>();
        Connection.searchLanDevice(0, DeviceType.ALL, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult deviceResult) {
                if (deviceResult.getRequestCommand() == DeviceCmd.searchLanDevice) {
                    SearchLanDeviceResult result = (SearchLanDeviceResult) deviceResult;

                    // An empty or null device list ends the search without any listener call.
                    if (result.getLanDeviceList() != null && result.getLanDeviceList().size() > 0) {
                        for(int i = 0 ; i < result.getLanDeviceList().size(); ++i) {
                            lanDeviceIds.add(result.getLanDeviceList().get(i).getDeviceId());
                        }
                        checkDeviceAddState(lanDeviceIds);
                    }
                }
            }

            @Override
            public void onFailure(DeviceResult deviceResult, int ec) {
                DebugLog.getBin().debug("searchDanaleDevice:onFailure()");
                if (listener != null) {
                    listener.onUnaddedDevicesFound(unaddedDevices);
                }
            }
        });
    }

    /**
     * Splits the given ids by AddType. For example, with three ids of which one reports NO_ADDED,
     * unaddedDevices gets one entry and addedDevices gets two.
     */
    private void checkDeviceAddState(List<String> list) {
        // Fresh lists each call, so a failure callback reports an empty list instead of the
        // previous round's result.
        unaddedDevices = new ArrayList<>();
        addedDevices = new ArrayList<>();
        Session session = Danale.getSession();
        // Without a session no request is sent and the listener is not told.
        if(session != null)
            session.getDeviceAddState(0, list, 1, list.size(), new PlatformResultHandler() {
                @Override
                public void onSuccess(PlatformResult platformResult) {
                    GetDeviceAddStateResult result = (GetDeviceAddStateResult) platformResult;
                    List<DeviceAddState> states= result.getDeviceState();
                    for(int i = 0 ; i < states.size(); ++i) {
                        if(AddType.NO_ADDED == states.get(i).getAddType())
                            unaddedDevices.add(states.get(i));
                        else
                            addedDevices.add(states.get(i));
                    }
                    if (listener != null) {
                        listener.onUnaddedDevicesFound(unaddedDevices);
                    }
                }

                @Override
                public void onCommandExecFailure(PlatformResult platformResult, int i) {
                    DebugLog.getBin().debug("checkDeviceAddState():onCommandExecFailure() ,platformResult=" + platformResult);
                    if (listener != null) {
                        listener.onUnaddedDevicesFound(unaddedDevices);
                    }
                }

                @Override
                public void onOtherFailure(PlatformResult platformResult, HttpException e) {
                    DebugLog.getBin().debug("checkDeviceAddState():onOtherFailure() ,platformResult=" + platformResult);
                    if (listener != null) {
                        listener.onUnaddedDevicesFound(unaddedDevices);
                    }
                }
            });
        else
            DebugLog.getComm().debug("Danale Session is null");
    }

    public void unbindBoundDevice(final DeviceQueryUnbind unbind) {
        List<String> list = new ArrayList<>();
        list.add(unbind.getUid());
        // Asks for the info of just the one uid being unbound.
        Danale.getSession().getDeviceOtherInfo(0, list, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult platformResult) {
                try {
                    List<DeviceOtherInfo> list = ((GetDeviceOtherInfoResult) platformResult).getDeviceOtherInfos();
                    // Every returned info is cached first, because onUnbindResult needs the
                    // product code after the asynchronous unbind finishes.
                    for(DeviceOtherInfo info : list) {
                        deviceInfoMap.put(info.getDeviceId(), info);
                    }
                    //找到匹配的设备并解绑
                    for(int i=0;i<list.size();i++){
                        if(list.get(i).getDeviceId().equals(unbind.getUid())){
                            unbindCallback.unBind(context, list.get(i).getDeviceId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }

            @Override
            public void onCommandExecFailure(PlatformResult platformResult, int i) {
                DebugLog.getBin().debug("checkDeviceModelIds():onCommandExecFailure() " + platformResult);
                // Failures pass on whatever unaddedDevices holds from the last check, which may
                // still be null.
                if (listener != null) {
                    listener.onUnaddedDevicesFound(unaddedDevices);
                }
            }

            @Override
            public void onOtherFailure(PlatformResult platformResult, HttpException e) {
                DebugLog.getBin().debug("checkDeviceModelIds():onOtherFailure() " + platformResult);
                if (listener != null) {
                    listener.onUnaddedDevicesFound(unaddedDevices);
                }
            }
        });
    }

    private void initBindCallbacks() {
        bindCallback = new DeviceBindRequest() {
            @Override
            public void onBindResult(String uid, long bindId, int result, UserGatewayBind ugb) {
                Log.d(TAG, "onBindResult result:" + result);
                // stopBind runs for every bind result, success or not.
                stopBind();
                // Only result 0 continues; any other result neither adds the device nor calls the
                // listener.
                if (result == 0) {
                    Log.i(TAG, uid + "绑定365成功");
                    // The Danale device name always comes from the xiao_ou_camera string resource.
                    addDanaleDevice(uid,context.getString(R.string.xiao_ou_camera));
                    if (listener != null) {
                        listener.onDeviceBound(uid, bindId, result);
                    }
                }
            }
        };
        unbindCallback = new DeviceUnbindRequest() {
            @Override
            public void onUnbindResult(String uid, long unbindId, int result) {
                if (result == 0) {
                    // The lookup relies on unbindBoundDevice having cached this uid.
                    String productCode = deviceInfoMap.get(uid).getProductCode();
                    // Passes an empty string as the fourth argument and the accessToken from the
                    // last token event, which is null if none has arrived yet.
                    bindCallback.bindCamera(context, uid, UserPrefs.getLastLoginUserName(context), "" , DeviceDisplayUtil.getDeviceKind(productCode), productCode,accessToken);
                    Log.i(TAG, uid + "解绑365成功");
                }
            }
        };
    }

    private void addDanaleDevice(final String uid, String name) {
        com.danale.video.sdk.platform.entity.Session session = Danale.getSession();
        // The null argument goes in the slot between the name and the handler.
        session.addDevice(0, uid, name, null, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult platformResult) {
                addedDeviceIds.add(uid);
            }

            @Override
            public void onCommandExecFailure(PlatformResult platformResult, int i) {
                // On failure the uid is unbound again through rollbackUnbind, without starting a
                // new bindCamera.
                rollbackUnbind.unBind(context, uid);
            }

            @Override
            public void onOtherFailure(PlatformResult platformResult, HttpException e) {
                // Same rollback as for a command failure, so a device that could not be added does
                // not stay bound.
                rollbackUnbind.unBind(context, uid);
            }
        });
    }


    /**
     * Receives bind successes and the unadded-device list. The list can be null when no add-state
     * check has run yet.
     */
    public interface DeviceCheckListener {
        void onDeviceBound(String uid, long bindId, int result);

        void onUnaddedDevicesFound(List<DeviceAddState> unaddedDevices);
    }


    @Override
    public void onResultReturn(BaseEvent event) {
        // Assumes a successful event is a DanaleGetTokenEvent. A missing bean, access token or
        // secret ends the flow without logging in.
        if (event.isSuccess()) {
            DanaleGetTokenEvent danaleGetTokenEvent = (DanaleGetTokenEvent) event;
            DanaleGetTokenBean danaleGetTokenBean = danaleGetTokenEvent.getDanaleGetTokenBean();
            if (danaleGetTokenBean != null && danaleGetTokenBean.getAccessToken() != null && danaleGetTokenBean.getTokenSecret() != null) {
                // Both values are kept in fields; accessToken is later passed to bindCamera.
                accessToken = danaleGetTokenBean.getAccessToken();
                tokenSecret = danaleGetTokenBean.getTokenSecret();
                loginWithToken(danaleGetTokenBean.getAccessToken(), danaleGetTokenBean.getTokenSecret());
            }
        }
    }

    private void loginWithToken(String accessToken, final String tokenSecret) {
        Session.loginWithTokenAuth(0, accessToken, tokenSecret, AppType.ANDROID, null, null, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                DebugLog.getBin().debug("loginByAccessToken:onSuccess");
                // The search is asynchronous, so the listener call below runs first with the
                // previous result, or null. The search then reports again through
                // checkDeviceAddState.
                searchLanDevices();

                if (listener != null) {
                    listener.onUnaddedDevicesFound(unaddedDevices);
                }
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int i) {
                DebugLog.getBin().debug("loginByAccessToken:onCommandExecFailure,PlatformResult=" + result);
                if (listener != null) {
                    listener.onUnaddedDevicesFound(unaddedDevices);
                }
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException e) {
                DebugLog.getBin().debug("loginByAccessToken:onOtherFailure,PlatformResult=" + result);
                if (listener != null) {
                    listener.onUnaddedDevicesFound(unaddedDevices);
                }
            }
        });
    }

    /**
     * May be left unset; every callback checks for null before calling it.
     */
    public void setListener(DeviceCheckListener listener) {
        this.listener = listener;
    }
}
