package com.zenlavex.homemate.ble.frame;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The lock's state flags in its status value2 (bit positions counted from the top, as bitSlice
 * counts): leave-home (28), anti-lock (29) and locked (30) are one bit each, so a neighbouring bit
 * never makes a flag read other than 0 or 1.
 */
public class BleDeviceUtilsTest {
    @Test
    public void eachStateFlagIsOneBit() {
        assertEquals(1, BleDeviceUtils.extractBits30To31(0b0011));
        assertEquals(0, BleDeviceUtils.extractBits30To31(0b0001));
        assertEquals(1, BleDeviceUtils.extractBits29To30(0b0110));
        assertEquals(1, BleDeviceUtils.extractBits28To29(0b1100));
        assertEquals(0, BleDeviceUtils.extractBits28To29(0b0111));
    }
}
