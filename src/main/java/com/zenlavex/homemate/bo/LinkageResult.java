package com.zenlavex.homemate.bo;

import java.io.Serializable;

/**
 * What one output of a linkage acts on, for the icons of the linkage list: the command, the
 * scene (picture, on/off flag) or the device (type, model).
 */
public class LinkageResult implements Serializable {
    private String command;
    private int pic;
    private int type;
    private String model;
    private int sceneOnOffFlag;
    private String deviceId;

    public LinkageResult(String command, int pic, int type, String model, int sceneOnOffFlag, String deviceId) {
        this.command = command;
        this.pic = pic;
        this.type = type;
        this.model = model;
        this.sceneOnOffFlag = sceneOnOffFlag;
        this.deviceId = deviceId;
    }

    public String getCommand() {
        return command;
    }

    public int getPic() {
        return pic;
    }

    public int getType() {
        return type;
    }

    public String getModel() {
        return model;
    }

    public int getSceneOnOffFlag() {
        return sceneOnOffFlag;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "LinkageResult{command='" + command + "', pic=" + pic + ", type=" + type + ", model='" + model
                + "', sceneOnOffFlag=" + sceneOnOffFlag + ", deviceId='" + deviceId + "'}";
    }
}
