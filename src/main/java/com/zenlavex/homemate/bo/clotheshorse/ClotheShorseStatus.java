/*
 * Holds the last known state of one clothes horse device: motor state and position, the lighting,
 * sterilising, heat drying, wind drying and main switch states, an exception text and an online
 * flag. Most states keep a matching time string beside them. Every accessor stores or returns one
 * field only, so keeping a state and its time in step is up to whoever sets them.
 */
package com.zenlavex.homemate.bo.clotheshorse;

import com.zenlavex.homemate.bo.BaseBo;

/**
 * One row of the clotheShorseStatus table (field names as the server JSON and the columns name them).
 */
public class ClotheShorseStatus extends BaseBo {

    private String deviceId;
    /**
     * States are strings, not ints, so callers compare them as text, and a state that was never
     * set reads null, which differs from any reported value.
     */
    private String motorState;
    /**
     * Each ...Time string sits beside the field it is named after; nothing here parses it or
     * checks its format, so comparing times needs parsing first.
     */
    private String motorStateTime;
    /**
     * motorPosition is the only state kept as an int, so it reads 0 when unset, while its time
     * partner stays a string that reads null.
     */
    private int motorPosition;
    private String motorPositionTime;
    private String lightingState;
    private String lightingStateTime;
    private String sterilizingState;
    private String sterilizingStateTime;
    private String heatDryingState;
    private String heatDryingStateTime;
    private String windDryingState;
    private String windDryingStateTime;
    private String mainSwitchState;
    private String mainSwitchStateTime;
    /**
     * exceptionInfo is free text with its own time. A null means it was never set, and an empty
     * string is stored as given.
     */
    private String exceptionInfo;
    private String exceptionInfoTime;
    /**
     * online is a plain int flag with no values defined or checked here, and unlike the other
     * states it has no time partner.
     */
    private int online;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMotorState() {
        return motorState;
    }

    /**
     * Each setter changes one field only; setting a state does not touch its time, so both must be
     * set together for them to agree.
     */
    public void setMotorState(String motorState) {
        this.motorState = motorState;
    }

    public String getMotorStateTime() {
        return motorStateTime;
    }

    public void setMotorStateTime(String motorStateTime) {
        this.motorStateTime = motorStateTime;
    }

    public int getMotorPosition() {
        return motorPosition;
    }

    public void setMotorPosition(int motorPosition) {
        this.motorPosition = motorPosition;
    }

    public String getMotorPositionTime() {
        return motorPositionTime;
    }

    public void setMotorPositionTime(String motorPositionTime) {
        this.motorPositionTime = motorPositionTime;
    }

    public String getLightingState() {
        return lightingState;
    }

    public void setLightingState(String lightingState) {
        this.lightingState = lightingState;
    }

    public String getLightingStateTime() {
        return lightingStateTime;
    }

    public void setLightingStateTime(String lightingStateTime) {
        this.lightingStateTime = lightingStateTime;
    }

    public String getSterilizingState() {
        return sterilizingState;
    }

    public void setSterilizingState(String sterilizingState) {
        this.sterilizingState = sterilizingState;
    }

    public String getSterilizingStateTime() {
        return sterilizingStateTime;
    }

    public void setSterilizingStateTime(String sterilizingStateTime) {
        this.sterilizingStateTime = sterilizingStateTime;
    }

    public String getHeatDryingState() {
        return heatDryingState;
    }

    public void setHeatDryingState(String heatDryingState) {
        this.heatDryingState = heatDryingState;
    }

    public String getHeatDryingStateTime() {
        return heatDryingStateTime;
    }

    public void setHeatDryingStateTime(String heatDryingStateTime) {
        this.heatDryingStateTime = heatDryingStateTime;
    }

    public String getWindDryingState() {
        return windDryingState;
    }

    public void setWindDryingState(String windDryingState) {
        this.windDryingState = windDryingState;
    }

    public String getWindDryingStateTime() {
        return windDryingStateTime;
    }

    public void setWindDryingStateTime(String windDryingStateTime) {
        this.windDryingStateTime = windDryingStateTime;
    }

    public String getMainSwitchState() {
        return mainSwitchState;
    }

    public void setMainSwitchState(String mainSwitchState) {
        this.mainSwitchState = mainSwitchState;
    }

    public String getMainSwitchStateTime() {
        return mainSwitchStateTime;
    }

    public void setMainSwitchStateTime(String mainSwitchStateTime) {
        this.mainSwitchStateTime = mainSwitchStateTime;
    }

    public String getExceptionInfo() {
        return exceptionInfo;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }

    public String getExceptionInfoTime() {
        return exceptionInfoTime;
    }

    public void setExceptionInfoTime(String exceptionInfoTime) {
        this.exceptionInfoTime = exceptionInfoTime;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
