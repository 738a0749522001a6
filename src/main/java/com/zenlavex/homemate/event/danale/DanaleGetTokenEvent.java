/*
 * Pairs the token reply bean with the cmd, serial and result that BaseEvent holds. The getter
 * returns the same reference passed to the constructor, with no copy and no null check.
 */
package com.zenlavex.homemate.event.danale;

import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.danale.DanaleGetTokenBean;

/**
 * Answer to the camera token request (cmd 148).
 */
public class DanaleGetTokenEvent extends BaseEvent {
    private DanaleGetTokenBean danaleGetTokenBean;

    public DanaleGetTokenEvent(int cmd, long serial, int result, DanaleGetTokenBean danaleGetTokenBean) {
        super(cmd, serial, result);
        this.danaleGetTokenBean = danaleGetTokenBean;
    }

    public DanaleGetTokenBean getDanaleGetTokenBean() {
        return danaleGetTokenBean;
    }
}
