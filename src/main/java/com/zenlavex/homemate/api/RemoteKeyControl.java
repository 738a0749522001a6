package com.zenlavex.homemate.api;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.family.FamilyManager;

/**
 * Sends a key of a remote by its ids (the remote's rid, the key's fid) rather than by its code:
 * the IR blaster looks the code up among the keys it learned.
 */
public class RemoteKeyControl {

    /**
     * order null sends "ir control"; type is passed as value3.
     */
    public static void sendKey(String userName, String uid, String deviceId, String order, int type,
                               String bindDeviceId, int rid, int fid,
                               final ResultListener.ResultEventListener listener) {
        new CommandRequest() {
            @Override
            void onResult(BaseEvent event) {
                listener.onResult(event, new Object[]{bindDeviceId, rid, fid});
            }
        }.send(RequestFactory.createCommand(ViHomeApplication.getAppContext(), uid, FamilyManager.getCurrentFamilyId(),
                bindDeviceId, 0, 0, order == null ? "ir control" : order, rid, fid, type, 0, 0, 0, 0, 0, false,
                null, null, false));
    }
}
