/*
 * Holds one camera-info row as plain fields. Each field has a getter and a matching setter that
 * store and return values unchanged, and url, port and type are not validated.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the cameraInfo table (field names as the server JSON and the columns name them).
 */
public class CameraInfo extends BaseBo {

    private String cameraInfoId;
    private String deviceId;
    private String url;
    /**
     * Defaults to 0 when the source gives no port. The value is kept as set, with no range check.
     */
    private int port;
    private int type;
    private String cameraUid;
    /**
     * user and password are kept as set, and the same String objects are returned.
     */
    private String user;
    private String password;

    public String getCameraInfoId() {
        return cameraInfoId;
    }

    public void setCameraInfoId(String cameraInfoId) {
        this.cameraInfoId = cameraInfoId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCameraUid() {
        return cameraUid;
    }

    public void setCameraUid(String cameraUid) {
        this.cameraUid = cameraUid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
