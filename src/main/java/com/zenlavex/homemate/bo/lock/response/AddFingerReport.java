package com.zenlavex.homemate.bo.lock.response;

/**
 * A step of enrolling a fingerprint (cmd 161): status 48/49 a press taken, 0 done, 37 already
 * enrolled, 1 failed.
 */
public class AddFingerReport extends PropertyReport {
    private int cur_valid_nbr;
    private int cur_sum_nbr;
    private long timestamp;

    public int getCur_valid_nbr() {
        return cur_valid_nbr;
    }

    public int getCur_sum_nbr() {
        return cur_sum_nbr;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
