package com.zenlavex.homemate.bo.lock.request;

import com.zenlavex.homemate.ble.core.BaseBleCmd;

/**
 * A credential of a member: item fp1-fp4 or pwd1-pwd2, value the password digits.
 */
public class BleAddIdentifyInfo extends BaseBleCmd {
    private Integer userId;
    private String item;
    private String value;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
