package com.zenlavex.homemate.api;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.google.gson.Gson;
import com.zenlavex.homemate.bo.AuthUnlockData;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.DistributionBoxData;
import com.zenlavex.homemate.bo.DoorUserData;
import com.zenlavex.homemate.bo.lock.BleLockAuthUnLock;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.core.AuthorityParser;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.AddDeviceEvent;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.DistributionBoxDataQueryEvent;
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
            protected boolean isProcessResult(BaseEvent event) {
                // a success is taken from the event that carries the added device, not the generic one
                return super.isProcessResult(event) && (event.getResult() != 0 || event instanceof AddDeviceEvent);
            }

            @Override
            void onResult(BaseEvent event) {
                callback.onResult(event, event instanceof AddDeviceEvent ? ((AddDeviceEvent) event).getDevice() : null);
            }
        }.send(command);
    }

    /**
     * Moves the clothes horse (cmd 98): order "up", "stop" or "down", or switches one of its
     * functions; the values that are given go along with it. The device reports its new state
     * (cmd 99) once it moves.
     */
    public static void sendCommand(String userName, String uid, String deviceId, String order, Integer value1,
                                   Integer value2, Integer value3, Integer value4, Integer delayTime, Integer subCmd,
                                   ResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("userName", userName).put("uid", uid).put("deviceId", deviceId).put("order", order)
                    .putOpt("value1", value1).putOpt("value2", value2).putOpt("value3", value3)
                    .putOpt("value4", value4).putOpt("delayTime", delayTime).putOpt("subCmd", subCmd);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(json, 98, listener);
    }

    /**
     * Sets the clothes horse's function durations in minutes (cmd 101); a value below 0 leaves
     * that duration as it is.
     */
    public static void setCountdown(String userName, String uid, String deviceId, int lightingTime, int sterilizingTime,
                                    int heatDryingTime, int windDryingTime, ResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("userName", userName).put("uid", uid).put("deviceId", deviceId);
            String[] keys = {"lightingTime", "sterilizingTime", "heatDryingTime", "windDryingTime"};
            int[] values = {lightingTime, sterilizingTime, heatDryingTime, windDryingTime};
            for (int i = 0; i < keys.length; i++) {
                if (values[i] >= 0) {
                    json.put(keys[i], values[i]);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(json, 101, listener);
    }

    /**
     * Reads one attribute of a distribution-box breaker (cmd 169); the answer is a
     * DistributionBoxDataQueryEvent.
     */
    public static void queryAttribute(String uid, String deviceId, int attributeId, final ResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid).put("deviceId", deviceId).put("attributeId", attributeId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(json, 169, new ResultListener() {
            @Override
            public void onResultReturn(BaseEvent event) {
                JSONObject payload = event.getPayloadJson();
                DistributionBoxData data = event.isSuccess() && payload != null
                        ? AuthorityParser.parseDistributionBoxData(payload.toString()) : null;
                listener.onResultReturn(new DistributionBoxDataQueryEvent(169, event.getSerial(), event.getUid(),
                        event.getResult(), data));
            }
        });
    }

    /**
     * Renames a device or moves it to another room or type (cmd 14).
     */
    public static void modifyDevice(String userName, String uid, String deviceId, String deviceName, int deviceType,
                                    String roomId, String irDeviceId, RequestConfig config, ResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("userName", userName).put("uid", uid).put("deviceId", deviceId).put("deviceName", deviceName)
                    .put("deviceType", deviceType).put("roomId", roomId).put("irDeviceId", irDeviceId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(json, 14, config, listener);
    }

    /**
     * Renames a door user of a lock (cmd 307; doorUserId the door user's id).
     */
    public static void setDoorUserName(String userName, String uid, String doorUserId, String name,
                                       ResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("userName", userName).put("uid", uid).put("doorUserId", doorUserId).put("name", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(json, 307, listener);
    }

    /**
     * Grants a temporary user unlock rights (cmd 306); the listener gets the grant
     * (AuthUnlockData) and the door user made for it (DoorUserData).
     */
    public static void authUnlock(BleLockAuthUnLock lockAuth, final ResultListener.DataResultListener listener) {
        JSONObject json;
        try {
            json = new JSONObject(new Gson().toJson(lockAuth));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(json, 306, new ResultListener() {
            @Override
            public void onResultReturn(BaseEvent event) {
                JSONObject payload = event.getPayloadJson();
                Object[] results = null;
                if (event.getResult() == 0 && payload != null) {
                    results = new Object[]{
                            new Gson().fromJson(payload.optString("authorizedUnlock"), AuthUnlockData.class),
                            new Gson().fromJson(payload.optString("doorUser"), DoorUserData.class)};
                }
                listener.onDataReturn(event, results);
            }
        });
    }

    static void send(JSONObject json, int cmd, ResultListener listener) {
        send(json, cmd, null, listener);
    }

    private static void send(JSONObject json, int cmd, RequestConfig config, final ResultListener listener) {
        Command command;
        try {
            command = RequestFactory.buildCommand(ViHomeApplication.getAppContext(), json, cmd, RequestFactory.DEFAULT_PARAM, config);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new CommandRequest() {
            @Override
            void onResult(BaseEvent event) {
                if (listener != null) {
                    listener.onResultReturn(event);
                }
            }
        }.send(command);
    }
}
