package com.zenlavex.homemate.api;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;

import org.json.JSONException;

/**
 * Learning IR keys on the IR blaster uid (cmd 25 start, 26 stop) and deleting learned ones
 * (cmd 65). A learned key comes back as an allone report (cmd 116).
 */
public class IrCommand {

    /**
     * Puts the blaster into learning for the key fid of the remote deviceId; order is the order
     * the key will send ("ir control").
     */
    public static void learnIr(String userName, String uid, String deviceId, String order, int fid, String fKey,
                               String fName, ResultListener listener) {
        Command command = RequestFactory.createStartLearningCommand(ViHomeApplication.getAppContext(), uid, userName,
                deviceId, "", 0, String.valueOf(fid), fName);
        try {
            command.getJsonObject().put("order", order).put("fid", fid).put("fKey", fKey);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(command, listener);
    }

    /**
     * Deletes the learned key kkIrId (type 1) or the standard key deviceIrId.
     */
    public static void deleteIr(String userName, String uid, String deviceIrId, String kkIrId, int type,
                                ResultListener listener) {
        Command command = RequestFactory.deleteIrKey(ViHomeApplication.getAppContext(), deviceIrId, uid, "", kkIrId,
                type);
        try {
            command.getJsonObject().put("kkIrId", kkIrId).put("userName", userName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(command, listener);
    }

    public static void cancelLearn(String userName, String uid, String deviceId, ResultListener listener) {
        send(RequestFactory.createStopLearningCommand(ViHomeApplication.getAppContext(), uid, userName, deviceId),
                listener);
    }

    private static void send(Command command, final ResultListener listener) {
        new CommandRequest() {
            @Override
            void onResult(BaseEvent event) {
                listener.onResultReturn(event);
            }
        }.send(command);
    }
}
