package com.zenlavex.homemate.event.clotheshorse;

import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseAllStatus;
import com.zenlavex.homemate.event.BaseEvent;

import java.util.ArrayList;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class ClotheShorseAllStatusEvent extends BaseEvent {
    private ArrayList<ClotheShorseAllStatus> statusList;

    public ClotheShorseAllStatusEvent(ArrayList<ClotheShorseAllStatus> statusList, int cmd, long serial, int result) {
        super(cmd, serial, result);
        this.statusList = statusList;
    }
}
