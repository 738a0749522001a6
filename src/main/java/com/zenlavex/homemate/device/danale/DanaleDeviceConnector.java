/*
 * Finds one camera on the Danale platform for a local Device in three asynchronous steps. connect
 * asks the app server for a Danale token, onResultReturn logs in with it, and the login success
 * handler fetches the account's device list and searches it for the matching ID. Each round ends
 * in a single DeviceCallback call, onDeviceFound or onDeviceNotFound, when a listener is set, or
 * it starts again from the token request on two kinds of list failure. The device and listener
 * fields are shared by all steps and are overwritten by each connect, so one instance serves one
 * lookup at a time.
 */
package com.zenlavex.homemate.device.danale;

import com.danale.video.comm.entity.AppType;
import com.danale.video.sdk.Danale;
import com.danale.video.sdk.http.exception.HttpClientException;
import com.danale.video.sdk.http.exception.HttpException;
import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.constant.GetType;
import com.danale.video.sdk.platform.entity.Session;
import com.danale.video.sdk.platform.handler.PlatformResultHandler;
import com.danale.video.sdk.platform.result.GetDeviceListResult;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.SdkManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.danale.secondstage.DanaleSessionSaver;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.danale.DanaleGetTokenEvent;
import com.zenlavex.homemate.model.danale.DanaleGetTokenBean;
import com.zenlavex.homemate.model.family.FamilyManager;

/**
 * 大拿设备连接类
 */
public class DanaleDeviceConnector implements ResultListener{
    private Device device;
    private DeviceCallback listener;

    /**
     * The SDK is set up here, before any session call made later in the flow.
     */
    public DanaleDeviceConnector(){
        SdkManager.getInstance().initDanale(ViHomeApplication.getAppContext());
    }

    public static interface DeviceCallback{

        void onDeviceNotFound();

        void onDeviceFound(com.danale.video.sdk.platform.entity.Device device);
    }

    /**
     * Stores the target and callback for the later async steps and then starts with the token
     * request; calling it again mid-flow replaces both.
     */
    public void connect(Device device,DeviceCallback listener){
        this.device = device;
        this.listener = listener;
        requestAccessToken();
    }

    protected void requestAccessToken() {
        // Sends the current family ID with an empty second argument; the reply arrives in
        // onResultReturn because this object is passed as the ResultListener.
        ClotheShorseControl.getDanaleToken(FamilyManager.getCurrentFamilyId(), "", this);
    }

    /**
     * Runs the SDK token login; each of the three handlers either moves on to fetchDeviceList or
     * ends the round with onDeviceNotFound.
     */
    protected void loginWithToken(String token, String tokenSecret) {
        //sdk接口
        Session.loginWithTokenAuth(0, token, tokenSecret, AppType.ANDROID, null, null, new PlatformResultHandler() {
            public void onSuccess(PlatformResult platformResult) {
                DebugLog.getCamera().info(" login danale server success ");
                // The session is handed to DanaleSessionSaver before fetchDeviceList, which reads
                // it again through Danale.getSession().
                new DanaleSessionSaver().save(Danale.getSession());
                fetchDeviceList();
            }

            public void onCommandExecFailure(PlatformResult platformResult, int errorCode) {
                // Login failures are logged here and reported as not found.
                DebugLog.getCamera().info(" login danale server fail i = " + errorCode);
                if(listener!=null)listener.onDeviceNotFound();
            }

            public void onOtherFailure(PlatformResult platformResult, HttpException httpException) {
                DebugLog.getCamera().info(" login danale server fail e = onOtherFailure ");
                if(listener!=null)listener.onDeviceNotFound();
            }

        });
    }

    private void fetchDeviceList() {
        DebugLog.getCamera().info(" get danale device list ");
        // Makes one request with GetType.MINE and the arguments 1 and 30; a device missing from
        // this single response is reported as not found.
        Danale.getSession().getDeviceList(0, GetType.MINE, 1, 30, new PlatformResultHandler() {

            public void onCommandExecFailure(final PlatformResult platformResult, int errorCode) {
                // Error code 1005 restarts the whole flow from a fresh token. Other codes are
                // reported as not found.
                if (errorCode == 1005) {
                    connect(device,listener);
                } else {
                    if(listener!=null)listener.onDeviceNotFound();
                }
            }

            public void onOtherFailure(PlatformResult platformResult, HttpException httpException) {
                // The cast to HttpClientException is made only after the type check confirms a
                // client exception.
                if (httpException.getType() == HttpException.ExceptionType.client) {
                    HttpClientException.ClientException clientException = ((HttpClientException) httpException).getExceptionType();
                    // Only a LoginStatusError client exception triggers a new connect. Other
                    // failures are reported as not found.
                    if (clientException == HttpClientException.ClientException.LoginStatusError) {
                        DebugLog.getCamera().info("get danale device fail clientException = " + clientException.reason);
                        connect(device,listener);
                        return;
                    }
                }
                if(listener!=null)listener.onDeviceNotFound();
            }

            public void onSuccess(PlatformResult platformResult) {
                DebugLog.getCamera().info(" get danale device success ");
                GetDeviceListResult deviceListResult = null;

                deviceListResult = (GetDeviceListResult) platformResult;
                if (deviceListResult != null && deviceListResult.getDeviceList() != null && deviceListResult.getDeviceList().size() > 0) {
                    for (int i = 0; i < deviceListResult.getDeviceList().size(); i++) {
                        // Matches the platform device ID against the local device's UID; the first
                        // match wins and ends the search.
                        if (deviceListResult.getDeviceList().get(i).getDeviceId().equals(device.getUid())) {
                            // 找到后通过回调返回该设备
                            if(listener!=null)listener.onDeviceFound(deviceListResult.getDeviceList().get(i));
                            return;
                        }
                    }
                }
                // Reached for a null or empty list as well as when no ID matched.
                if(listener!=null)listener.onDeviceNotFound();
            }
        });
    }

    @Override
    public void onResultReturn(BaseEvent result) {
        int cmd = result.getCmd();
        // 148: 获取大拿accessToken的结果
        if (148 == cmd) {
            if (result.isSuccess()) {
                DebugLog.getCamera().info(" get danale accessToken success ");
                DanaleGetTokenBean bean = ((DanaleGetTokenEvent) result).getDanaleGetTokenBean();
                // Login needs both token and secret. A successful event without them is
                // reported as not found.
                if (bean != null && bean.getAccessToken() != null && bean.getTokenSecret() != null) {
                    loginWithToken(bean.getAccessToken(), bean.getTokenSecret());
                    return;
                }
                if(listener!=null)listener.onDeviceNotFound();
            } else {
                DebugLog.getCamera().info(" get danale accessToken fail ");
                if(listener!=null)listener.onDeviceNotFound();
            }
        }
    }
}
