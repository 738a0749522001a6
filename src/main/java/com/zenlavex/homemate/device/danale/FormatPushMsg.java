package com.zenlavex.homemate.device.danale;

import com.danale.video.sdk.platform.entity.PushMsg;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An alarm message with the day it belongs to, by which the lists group their rows.
 */
public class FormatPushMsg implements Serializable {
    private final transient PushMsg pushMsg;
    private final String date;

    public FormatPushMsg(PushMsg pushMsg) {
        this.pushMsg = pushMsg;
        this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(pushMsg.getCreateTime()));
    }

    public PushMsg getPushMsg() {
        return pushMsg;
    }

    public String getDate() {
        return date;
    }
}
