/*
 * Describes one widget entry: its numeric id and name, the table and table id it points at, and a
 * scene number or device with its device type, icon, status, room and position. Fields are stored
 * as given, and only some have getters or setters here.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the widget table (field names as the server JSON and the columns name them).
 */
public class WidgetItem extends BaseBo {

    /**
     * widgetId and tableId are ints, so they read 0 when unset, while the string fields read null.
     */
    private int widgetId;
    private String widgetName;
    private String tableName;
    private int tableId;
    private String sceneNo;
    private String typle;
    /**
     * deviceType is a string here but an int in StatusRecord, so the two cannot be compared
     * directly without converting one of them.
     */
    private String deviceType;
    private String deviceId;
    private String iconId;
    private String status;
    private String roomId;
    private String position;

    public String getWidgetName() {
        return widgetName;
    }

    public String getSceneNo() {
        return sceneNo;
    }

    public void setSceneNo(String sceneNo) {
        this.sceneNo = sceneNo;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }
}
