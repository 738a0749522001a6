package com.zenlavex.homemate.util;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * An outlet or switch shows the icon of what it powers (its sub device type), on or off; an unknown
 * sub type shows the device's own icon.
 */
@RunWith(RobolectricTestRunner.class)
public class SubDeviceIconsTest {
    @Test
    public void iconFollowsWhatTheDevicePowers() {
        assertEquals(R.drawable.home_icon_lamp_on, DeviceDisplayUtil.getDeviceIconRes(device(2, 1), false, true));
        assertEquals(R.drawable.home_icon_lamp_off, DeviceDisplayUtil.getDeviceIconRes(device(2, 1), false, false));
        assertEquals(R.drawable.home_icon_outlet_on, DeviceDisplayUtil.getDeviceIconRes(device(1, 2), false, true));
        assertEquals(R.drawable.home_icon_outlet_off, DeviceDisplayUtil.getDeviceIconRes(device(2, 99), false, false));
    }

    private static Device device(int type, int subType) {
        Device device = new Device();
        device.setDeviceType(type);
        device.setSubDeviceType(subType);
        return device;
    }
}
