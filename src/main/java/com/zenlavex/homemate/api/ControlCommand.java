package com.zenlavex.homemate.api;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.family.FamilyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device control commands (cmd 15) whose result goes to a listener.
 */
public class ControlCommand {

    /**
     * Sends an IR code through the IR blaster uid: "ir control" with the carrier frequency, the
     * number of pulse values and the pulse train ("9000,4500,560,..."). defaultResponse asks the
     * hub to answer at once, before the code is out.
     */
    public static void sendIrCommand(String uid, String deviceId, int freq, int pluseNum, String pluseData,
                                     boolean defaultResponse, final ResultListener listener) {
        JSONObject ir = new JSONObject();
        try {
            ir.put("freq", freq);
            ir.put("pluseNum", pluseNum);
            ir.put("pluseData", pluseData);
            ir.put("defaultResponse", defaultResponse ? 1 : 0);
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
        }.send(RequestFactory.createCommand(ViHomeApplication.getAppContext(), uid, FamilyManager.getCurrentFamilyId(),
                deviceId, 0, 0, "ir control", 0, 0, 0, 0, 0, 0, 0, 0, false, null, ir, false));
    }

    /**
     * Sends a control (cmd 15) with order and values to deviceId under uid, e.g. "rf control" with
     * the RF code in value1 for the devices an RF hub drives. userName is the account that sends it.
     */
    public static void sendCommand(String userName, String uid, String deviceId, String order, int value1, int value2,
                                   int value3, int value4, int delayTime, final ResultListener listener) {
        Command command = RequestFactory.createCommand(ViHomeApplication.getAppContext(), uid, FamilyManager.getCurrentFamilyId(),
                deviceId, 0, delayTime, order, value1, value2, value3, value4, 0, 0, 0, 0, false, null, null, false);
        try {
            command.getJsonObject().put("userName", userName);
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
