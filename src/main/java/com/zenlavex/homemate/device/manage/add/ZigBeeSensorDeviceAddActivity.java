package com.zenlavex.homemate.device.manage.add;

/**
 * Adding a Zigbee sensor (smoke, CO, water, temperature, button): after the preparation steps,
 * Next opens the family's hub for joining, as for every Zigbee device.
 */
public class ZigBeeSensorDeviceAddActivity extends ZigBeeDeviceAddActivity {
}
