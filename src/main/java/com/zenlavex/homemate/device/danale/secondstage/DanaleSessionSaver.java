/*
 * Holds a session in a static field shared by all instances and connects a SecondStageListener's
 * results to one CloudStateListener. Callers register a listener per camera uid with addListener,
 * then call bindListener with that same listener object. bindListener installs both callbacks and
 * starts the two queries. Cloud state answers are filtered to the bound uid, and only the first
 * entry of the account cloud answer is passed on.
 */
package com.zenlavex.homemate.device.danale.secondstage;

import com.danale.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.danale.video.sdk.cloud.storage.entity.UserCloudInfo;
import com.danale.video.sdk.platform.entity.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the logged-in camera session, and reports the cloud recording state of the cameras bound to
 * it to the given CloudStateListener.
 */
public class DanaleSessionSaver {
    /**
     * Static, so a session saved by one instance is visible to every other instance.
     */
    private static Session savedSession;
    private final CloudStateListener cloudStateListener;
    private final Map<String, SecondStageListener> listeners = new HashMap<>();

    public DanaleSessionSaver() {
        // With no CloudStateListener, bindListener returns at once and no query runs.
        this(null);
    }

    public DanaleSessionSaver(CloudStateListener cloudStateListener) {
        this.cloudStateListener = cloudStateListener;
    }

    public void save(Session session) {
        savedSession = session;
    }

    public void setSession(Session session) {
        save(session);
    }

    public void addListener(String uid, SecondStageListener listener) {
        // Sets the uid on the listener so that its no-argument queryCloudState asks about this
        // camera.
        listener.setDeviceId(uid);
        listeners.put(uid, listener);
    }

    /**
     * Queries the camera's cloud state and the account's cloud service through the listener added
     * for uid, and passes the answers on.
     */
    public void bindListener(final String uid, SecondStageListener listener) {
        // This is an identity comparison: the listener must be the very object registered for uid,
        // or nothing is bound or queried.
        if (cloudStateListener == null || listeners.get(uid) != listener) {
            return;
        }
        listener.setCloudStateCallback(new CloudStateCallback() {
            @Override
            public void onCloudStateLoaded(List<CloudStateInfo> cloudStateInfoList) {
                for (CloudStateInfo info : cloudStateInfoList) {
                    // The answer may include other devices. Only entries whose device id equals
                    // uid reach the listener, and each matching entry calls it once.
                    if (uid.equals(info.getDeviceId())) {
                        cloudStateListener.onCloudStateChanged(info);
                    }
                }
            }

            @Override
            public void onCloudStateFailed(String error) {
                cloudStateListener.onCloudNotice(error);
            }
        });
        listener.setUserCloudCallback(new UserCloudCallback() {
            @Override
            public void onUserCloudLoaded(List<UserCloudInfo> userCloudInfoList) {
                // An empty list is dropped without any call; otherwise only the first entry is
                // reported.
                if (!userCloudInfoList.isEmpty()) {
                    cloudStateListener.onUserCloudChanged(userCloudInfoList.get(0));
                }
            }

            @Override
            public void onUserCloudFailed(String error) {
                cloudStateListener.onCloudMessage(error);
            }
        });
        // The callbacks are set before the queries, so any answer has a target.
        listener.queryCloudState();
        listener.queryUserCloud();
    }
}
