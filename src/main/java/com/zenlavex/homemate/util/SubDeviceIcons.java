package com.zenlavex.homemate.util;

import com.zenlavex.anxinzhineng.R;

/**
 * Icons of outlets and lamps by sub device type (the device type of what the device powers), for
 * DeviceDisplayUtil.getSubDeviceIconRes. Sub types missing here show the device type's own icon.
 */
class SubDeviceIcons {
    /** An outlet powering a lamp, an air conditioner, a TV, a sound system, a fan, a TV box, a projector. */
    static final int[] OUTLET_SUB_TYPES = {1, 5, 6, 7, 58, 59, 60};
    static final int[] OUTLET_ICONS = {R.drawable.home_icon_lamp_off, R.drawable.home_icon_air_condition,
            R.drawable.home_icon_tv, R.drawable.home_icon_sound, R.drawable.home_icon_fan, R.drawable.home_icon_tv_box,
            R.drawable.home_icon_projector};
    static final int[] OUTLET_ON_ICONS = {R.drawable.home_icon_lamp_on, R.drawable.home_icon_air_condition,
            R.drawable.home_icon_tv, R.drawable.home_icon_sound, R.drawable.home_icon_fan, R.drawable.home_icon_tv_box,
            R.drawable.home_icon_projector};
    /** A switch powering an outlet, a fan, a colour light. */
    static final int[] LAMP_SUB_TYPES = {2, 58, 116};
    static final int[] LAMP_ICONS = {R.drawable.home_icon_outlet_off, R.drawable.home_icon_fan,
            R.drawable.home_icon_colorful_light};
    static final int[] LAMP_ON_ICONS = {R.drawable.home_icon_outlet_on, R.drawable.home_icon_fan,
            R.drawable.home_icon_colorful_light_on};
}
