package com.zenlavex.homemate.bo;

/**
 * One row of the remoteBind table (field names as the server JSON and the columns name them).
 */
public class RemoteBind extends Action {

    private String remoteBindId;
    private int keyNo;
    private int keyAction;
    private String bindedDeviceId;

    public int getKeyNo() {
        return keyNo;
    }

    public void setKeyNo(int keyNo) {
        this.keyNo = keyNo;
    }

    public int getKeyAction() {
        return keyAction;
    }

    public void setKeyAction(int keyAction) {
        this.keyAction = keyAction;
    }
}
