package com.zenlavex.homemate.ap;

/**
 * One reading of a CO or formaldehyde sensor (cmd 143).
 */
public class EntityMeasureData {
    private int coConcentration;
    private int hchoConcentration;

    public int getCoConcentration() {
        return coConcentration;
    }

    public int getHchoConcentration() {
        return hchoConcentration;
    }
}
