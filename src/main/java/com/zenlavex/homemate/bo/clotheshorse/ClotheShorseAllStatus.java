/*
 * Adds four countdown times to the clothes horse state it inherits, so one object carries both the
 * state fields and the times for lighting, sterilising, heat drying and wind drying.
 */
package com.zenlavex.homemate.bo.clotheshorse;

/**
 * The state of a clothes horse with its countdown times (cmd 99/102 reports).
 */
public class ClotheShorseAllStatus extends ClotheShorseStatus {

    /**
     * These four ints match ClotheShorseCountdown's fields by name but are separate copies, so
     * changing one object does not update the other.
     */
    private int lightingTime;
    private int sterilizingTime;
    private int heatDryingTime;
    private int windDryingTime;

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
}
