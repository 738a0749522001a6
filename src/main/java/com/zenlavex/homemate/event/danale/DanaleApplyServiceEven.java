/*
 * Wraps a cloud-service reply for the event bus: cmd, serial and result go to BaseEvent's
 * three-argument constructor, and the reply bean is stored beside them as given.
 */
package com.zenlavex.homemate.event.danale;

import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.danale.DanaleApplyServiceResponeBean;

/**
 * Result of applying for a camera cloud service (cmd 168).
 */
public class DanaleApplyServiceEven extends BaseEvent {
    private DanaleApplyServiceResponeBean responeBean;

    public DanaleApplyServiceEven(int cmd, long serial, int result, DanaleApplyServiceResponeBean responeBean) {
        super(cmd, serial, result);
        this.responeBean = responeBean;
    }
}
