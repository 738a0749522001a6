/*
 * Serializable holder for one int type tag, set in the constructor and never changed.
 */
package com.zenlavex.homemate.device.ap;

import java.io.Serializable;

public class Section implements Serializable {

    private int type;

    public Section(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
