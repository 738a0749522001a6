package com.zenlavex.homemate.data;

/**
 * One IR code ready to send: carrier frequency and pulse train ("560,1690,560,...").
 */
public class ControlData {
    private final int freq;
    private final String pulse;

    public ControlData(int freq, String pulse) {
        this.freq = freq;
        this.pulse = pulse;
    }

    public int getFreq() {
        return freq;
    }

    /**
     * The number of pulse values.
     */
    public int getPluseNum() {
        return pulse == null || pulse.isEmpty() ? 0 : pulse.split(",").length;
    }

    public String getPluseData() {
        return pulse;
    }

    public boolean isEmpty() {
        return pulse == null || pulse.isEmpty();
    }
}
