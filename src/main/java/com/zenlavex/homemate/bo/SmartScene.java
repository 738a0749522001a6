package com.zenlavex.homemate.bo;

import java.io.Serializable;

/**
 * One automation row of the smart scene list: the linkage it shows.
 */
public class SmartScene implements Serializable {
    public Linkage linkage;
    public Scene scene;
}
