/*
 * Drives the add-device flow for a gateway and reports progress to one JoinCallback. startJoin
 * lazily creates the helpers, registers the DeviceJoinManager, then asks for gateway online
 * status; the first gateway reported online starts a camera search, while the DeviceSearchRequest
 * reports connection open, close and errors. Devices and cameras from the join manager and the
 * camera searcher reach the callback through the forward methods, which do nothing while no
 * callback is set. cancel and stopJoin release the helpers.
 */
package com.zenlavex.homemate.model.devicejoin;

import android.content.Context;

import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.callback.OnNewDeviceListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.CameraSearcher;
import com.zenlavex.homemate.model.DeviceJoinManager;
import com.zenlavex.homemate.model.DeviceSearchRequest;
import com.zenlavex.homemate.model.gateway.GatewayOnlineStatusRequest;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.Map;

public class DeviceJoining implements OnNewDeviceListener {

    private Context context;
    /**
     * 添加设备状态回调
     */
    private JoinCallback listener;
    private DeviceJoinManager joinHelper;
    private DeviceSearchRequest connectTask;

    /**
     * watch camera discovery. 摄像头搜索
     */
    private CameraSearcher deviceWatcher;
    /**
     * Cleared at the start of startJoin and set once registration is done; the connect task's
     * callbacks also change it.
     */
    private volatile boolean joining = false;

    ///////////////////////Parms////////////////////////
    private String hubUid;
    ///////////////////////Helpers////////////////////////
    private GatewayOnlineStatusRequest hubChecker;

    /**
     * Registering this object as the join manager's callback makes onNewDevice and onNewCamera
     * forward to the listener; startJoin sets it again.
     */
    public DeviceJoining(Context context) {
        this.context = context;
        joinHelper = new DeviceJoinManager();
        joinHelper.setCallback(this);
        //监听添加设备
        DebugLog.getComm().debug("DeviceJoinin()-setOnNewDeviceListener");
    }

    /**
     * 开始加设备的一系列操作（先确认是否在线，监听发现摄像头，连接设备）
     *
     * @param hubUidParam            网关uid
     * @param needCameraJoinDeviceId 加摄像头时传过来的deviceId
     */
    public void startJoin(String hubUidParam, boolean needCameraJoinDeviceId) {
        joining = false;
        // Helpers are built only once, so a hub uid passed on a later call does not reach an
        // existing connect task, though it is still used for the status request.
        initHelpers(hubUidParam);
        // The listener is replaced on each call, so repeated startJoin calls do not stack
        // listeners on the searcher.
        deviceWatcher.setListener(new CameraSearcher.OnDeviceFoundListener() {
            @Override
            public void onDeviceFound(Device device) {
                DebugLog.getComm().debug("onNewCamera()-device:" + device);
                forwardDevice(device);
            }
        });
        joinHelper.register(context);
        joining = true;
        // The status request comes last because its result uses deviceWatcher, which initHelpers
        // has just made sure exists.
        hubChecker.requestOnlineStatus(hubUidParam);
    }

    /**
     * 初始化Helpers
     *
     * @param hubUidParam 网关UID
     */
    private void initHelpers(String hubUidParam) {
        joinHelper.setCallback(this);
        //创建Task
        if (connectTask == null) {
            createConnectTask(hubUidParam);
        }
        //摄像头搜索监听器
        if (deviceWatcher == null) {
            createWatcher();
        }
        //网关状态请求
        if (hubChecker == null) {
            createHubChecker();
        }
    }

    /**
     * 取消添加设备
     */
    public void cancel() {
        // Each helper is null-checked because cancel may run before startJoin has created any of
        // them.
        if (connectTask != null) {
            connectTask.close();
        }
        if (joinHelper != null) {
            joinHelper.unregister();
        }
        if (deviceWatcher != null) {
            deviceWatcher.stopSearch();
        }
        if (hubChecker != null) {
            hubChecker.stopProcessResult();
        }
    }

    /**
     * stop join. 停止加设备，清除状态。
     */
    public void stopJoin(boolean allHubs) {
        // joinHelper is created in the constructor, so unlike the other helpers it is not
        // null-checked.
        joinHelper.unregister();
        if (connectTask != null) {
            connectTask.close();
        }
        if (deviceWatcher != null) {
            deviceWatcher.stopSearch();
        }
        if (hubChecker != null) {
            hubChecker.stopProcessResult();
        }
    }

    public interface JoinCallback {
        //1. find device
        void onDeviceFound(Device device);

        void onCameraFound(CameraInfo cameraInfo);

        //2. hub connection start
        void onConnectStart();

        //3. hub connection stop
        void onConnectStop();

        //4. join error
        void onJoinError(int errorType);
    }

    @Override
    public void onNewDevice(Device device) {
        forwardDevice(device);
    }

    @Override
    public void onNewCamera(CameraInfo camera) {
        forwardCamera(camera);
    }

    //创建一个监听连接网关的任务
    private void createConnectTask(String hubUidParam) {
        connectTask = new DeviceSearchRequest(context, hubUidParam) {

            @Override
            public void onOpenSuccess() {
                super.onOpenSuccess();
                joining = true;
                if (listener != null) {
                    listener.onConnectStart();
                }
            }

            @Override
            public void onCloseSuccess() {
                // Order: the join manager stops listening and the listener hears onConnectStop,
                // then joining is set back to true.
                super.onCloseSuccess();
                joining = false;
                joinHelper.unregister();
                if (listener != null) {
                    listener.onConnectStop();
                }
                joining = true;
            }

            @Override
            public void onError(int errorCode) {
                // Error codes are passed to onJoinError unchanged.
                super.onError(errorCode);
                joining = false;
                forwardError(errorCode);
            }
        };

    }

    //网关是否在线的状态query，第一个在线网关开始摄像头搜索
    private void createHubChecker() {
        hubChecker = new GatewayOnlineStatusRequest() {
            @Override
            protected void onOnlineStatusResult(int result, Map<String, Integer> statuses) {
                super.onOnlineStatusResult(result, statuses);
                // Only result 0 with a non-empty map is scanned; the first entry whose value is 1
                // becomes hubUid and starts the camera search, returning before the warning. With
                // several online gateways, which one is chosen depends on the map's iteration
                // order.
                if (result == 0 && CollectionUtil.isNotEmpty(statuses)) {
                    for (Map.Entry<String, Integer> stringIntegerEntry : statuses.entrySet()) {
                        String uid = stringIntegerEntry.getKey();
                        if (stringIntegerEntry.getValue() == 1) {
                            hubUid = uid;
                            deviceWatcher.startCameraSearch(hubUid, true);
                            return;
                        }
                    }
                }

                DebugLog.getCommAlt().warn("result:" + result + ",hubOnlineStatuses:" + statuses);
            }
        };
    }

    //创建摄像头搜索监听器
    private void createWatcher() {
        deviceWatcher = new CameraSearcher(context);
    }

    /**
     * Shared by the camera searcher and the join manager, so devices from either source reach the
     * same onDeviceFound.
     */
    private void forwardDevice(Device device) {
        if (hasListener()) {
            listener.onDeviceFound(device);
        }
    }

    private void forwardError(int errorType) {
        if (hasListener()) {
            listener.onJoinError(errorType);
        }
    }

    private void forwardCamera(CameraInfo cameraInfo) {
        if (hasListener()) {
            listener.onCameraFound(cameraInfo);
        }
    }

    private boolean hasListener() {
        return listener != null;
    }

    /**
     * set a listener for join state or error. 设置添加状态的监听器
     */
    public void setListener(JoinCallback callback) {
        this.listener = callback;
    }

    /**
     * Clears the listener whatever callback is passed in.
     */
    public void clearListener(JoinCallback callback) {
        this.listener = null;
    }


}
