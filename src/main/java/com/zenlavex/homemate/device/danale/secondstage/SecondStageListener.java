/*
 * Runs two cloud queries against the SDK's global session and turns each reply into a callback
 * call. The list-based queryCloudState serves any caller that supplies its own callback. The
 * no-argument queryCloudState and queryUserCloud use the device id and callbacks set beforehand,
 * so setDeviceId and the setters must be called first. On success the result is cast to its typed
 * class, a command failure reports its error code, and any other failure reports the exception as
 * text.
 */
package com.zenlavex.homemate.device.danale.secondstage;

import android.content.Context;

import com.danale.video.sdk.Danale;
import com.danale.video.sdk.cloud.storage.result.GetCloudStateResult;
import com.danale.video.sdk.cloud.storage.result.GetUserCloudInfoResult;
import com.danale.video.sdk.http.exception.HttpException;
import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.entity.Session;
import com.danale.video.sdk.platform.handler.PlatformResultHandler;

import java.util.List;

/**
 * Asks the camera service, through the logged-in session, for the cloud recording state of a
 * camera and for the account's cloud services, and hands the answers to the callbacks set.
 */
public class SecondStageListener implements SecondStagePresenter {
    private String deviceId;
    private CloudStateCallback cloudStateCallback;
    private UserCloudCallback userCloudCallback;

    public SecondStageListener(Context context) {
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCloudStateCallback(CloudStateCallback cloudStateCallback) {
        this.cloudStateCallback = cloudStateCallback;
    }

    public void setUserCloudCallback(UserCloudCallback userCloudCallback) {
        this.userCloudCallback = userCloudCallback;
    }

    @Override
    public void queryCloudState(List<String> deviceIds, final CloudStateCallback callback) {
        Session session = Danale.getSession();
        // With no logged-in session, the failure is reported at once and no request is sent.
        if (session == null) {
            callback.onCloudStateFailed("no session");
            return;
        }
        session.getCloudState(0, deviceIds, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                // The cast expects the SDK to hand back a GetCloudStateResult for this request.
                callback.onCloudStateLoaded(((GetCloudStateResult) result).getCloudStateInfoList());
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {
                // Example: error code 5 reaches the callback as "error 5".
                callback.onCloudStateFailed("error " + errorCode);
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException e) {
                // String.valueOf turns a null exception into "null" instead of throwing.
                callback.onCloudStateFailed(String.valueOf(e));
            }
        });
    }

    /**
     * Queries the state of the set device for the set cloud state callback.
     */
    public void queryCloudState() {
        // Does nothing until both a callback and a device id have been set.
        if (cloudStateCallback != null && deviceId != null) {
            // Wraps the single id in a one-element list so the list-based query can be reused.
            queryCloudState(java.util.Collections.singletonList(deviceId), cloudStateCallback);
        }
    }

    public void queryUserCloud() {
        Session session = Danale.getSession();
        // The callback is checked first, so with no callback set nothing is sent, even when there
        // is no session.
        if (userCloudCallback == null) {
            return;
        }
        if (session == null) {
            userCloudCallback.onUserCloudFailed("no session");
            return;
        }
        session.getUserCloudInfo(0, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                // userCloudCallback is read only when the answer arrives, so if it is replaced in
                // the meantime the new callback gets the answer.
                userCloudCallback.onUserCloudLoaded(((GetUserCloudInfoResult) result).getUserCloudInfoList());
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {
                userCloudCallback.onUserCloudFailed("error " + errorCode);
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException e) {
                userCloudCallback.onUserCloudFailed(String.valueOf(e));
            }
        });
    }
}
