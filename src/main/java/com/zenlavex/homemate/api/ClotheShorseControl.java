package com.zenlavex.homemate.api;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.AddDeviceEvent;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.model.danale.DanaleTokenModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for the server requests the device screens send; each result comes back to
 * the given listener.
 */
public class ClotheShorseControl {

    /**
     * Asks the server for the camera account's token of the family (cmd 148); the answer is a
     * DanaleGetTokenEvent.
     */
    public static void getDanaleToken(String familyId, String uid, final ResultListener listener) {
        DanaleTokenModel model = DanaleTokenModel.getInstance();
        model.setEventDataListener(new EventDataListener() {
            @Override
            public void onResultReturn(BaseEvent event) {
                if (listener != null) {
                    listener.onResultReturn(event);
                }
            }
        });
        model.requestAccessToken(uid, familyId);
    }

    /**
     * Adds a device of deviceType under the hub uid (cmd 17), e.g. a remote of an IR blaster;
     * company "-1" marks a remote whose keys are learned. lan sends it to the hub over the LAN.
     * The callback gets the reply and the device created (null on failure).
     */
    public static void addDevice(String userName, String uid, int deviceType, String deviceName, String roomId,
                                 String sortNum, String extAddr, String company, boolean lan,
                                 final ResultListener.AddDeviceCallback callback) {
        addDevice(userName, uid, deviceType, deviceName, roomId, sortNum, extAddr, company, "", lan, callback);
    }

    /**
     * As above for a remote of the IR library: irDeviceId is its remote id (rid).
     */
    public static void addDevice(String userName, String uid, int deviceType, String deviceName, String roomId,
                                 String sortNum, String extAddr, String company, String irDeviceId, boolean lan,
                                 final ResultListener.AddDeviceCallback callback) {
        JSONObject json = new JSONObject();
        Command command;
        try {
            json.put("userName", userName).put("uid", uid).put("deviceType", deviceType)
                    .put("deviceName", deviceName).put("roomId", roomId).put("sortNum", sortNum)
                    .put("extAddr", extAddr).put("company", company).put("irDeviceId", irDeviceId);
            command = RequestFactory.buildCommand(ViHomeApplication.getAppContext(), json, 17, RequestFactory.DEFAULT_PARAM,
                    lan ? RequestConfig.getOnlyLocalConfig(true) : null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new CommandRequest() {
            @Override
            void onResult(BaseEvent event) {
                callback.onResult(event, event instanceof AddDeviceEvent ? ((AddDeviceEvent) event).getDevice() : null);
            }
        }.send(command);
    }
}
