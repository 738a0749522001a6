/*
 * Holds the four countdown times of one clothes horse device as ints keyed by deviceId. It can
 * copy itself, so a caller can edit the copy and keep the original intact.
 */
package com.zenlavex.homemate.bo.clotheshorse;

import com.zenlavex.homemate.bo.BaseBo;

/**
 * One row of the clotheShorseCountdown table (field names as the server JSON and the columns name them).
 */
public class ClotheShorseCountdown extends BaseBo implements Cloneable {

    private String deviceId;
    private int lightingTime;
    private int sterilizingTime;
    private int heatDryingTime;
    private int windDryingTime;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getLightingTime() {
        return lightingTime;
    }

    public void setLightingTime(int lightingTime) {
        this.lightingTime = lightingTime;
    }

    public int getSterilizingTime() {
        return sterilizingTime;
    }

    public void setSterilizingTime(int sterilizingTime) {
        this.sterilizingTime = sterilizingTime;
    }

    public int getHeatDryingTime() {
        return heatDryingTime;
    }

    public void setHeatDryingTime(int heatDryingTime) {
        this.heatDryingTime = heatDryingTime;
    }

    public int getWindDryingTime() {
        return windDryingTime;
    }

    public void setWindDryingTime(int windDryingTime) {
        this.windDryingTime = windDryingTime;
    }

    /**
     * Object.clone makes a field-by-field copy. Because the fields declared here are a String and
     * ints, the copy's fields can change without touching the original. Implementing Cloneable
     * lets Object.clone succeed, and the checked exception is turned into IllegalStateException so
     * callers need no try block.
     */
    @Override
    public ClotheShorseCountdown clone() {
        try {
            return (ClotheShorseCountdown) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
