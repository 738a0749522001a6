package com.zenlavex.homemate.bo.ep;

import java.io.Serializable;

/**
 * A car of the parking service.
 */
public class Car implements Serializable {
    private String plate;

    public String getPlate() {
        return plate;
    }
}
