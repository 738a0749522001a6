package com.zenlavex.homemate.view.custom.wheelview;

import java.io.Serializable;

/**
 * One entry of a wheel: an id and the name shown.
 */
public class WheelBo implements Serializable {
    private final String id;
    private final String name;

    public WheelBo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "WheelBo{id='" + id + "', name='" + name + "'}";
    }
}
