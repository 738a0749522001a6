/*
 * Carries one int to EventBus subscribers; the static post helper publishes only values greater
 * than zero and silently drops the rest.
 */
package com.zenlavex.homemate.common.event;

import de.greenrobot.event.EventBus;

public class ValueEvent {
    private int value;

    public ValueEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static void post(int value){
        if (value > 0){
            EventBus.getDefault().post(new ValueEvent(value));
        }
    }
}
