package com.zenlavex.homemate.bo;

import java.io.Serializable;

/**
 * A device type choice: the type, its picture and its name (resource ids; -1 for an empty cell).
 */
public class ImageName implements Serializable {
    private int deviceType;
    private int imageRes;
    private int nameRes;

    public ImageName(int deviceType, int imageRes, int nameRes) {
        this.deviceType = deviceType;
        this.imageRes = imageRes;
        this.nameRes = nameRes;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getNameRes() {
        return nameRes;
    }
}
