package com.zenlavex.homemate.model.danale;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * The accounts a camera is shared with (cmd 198): the camera's uid and one entry per user.
 */
public class DeviceShareBean implements Serializable {
    private String uid;
    private transient List<JSONObject> shareAccoutBeenList;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<JSONObject> getShareAccoutBeenList() {
        return shareAccoutBeenList;
    }

    public void setShareAccoutBeenList(List<JSONObject> shareAccoutBeenList) {
        this.shareAccoutBeenList = shareAccoutBeenList;
    }
}
