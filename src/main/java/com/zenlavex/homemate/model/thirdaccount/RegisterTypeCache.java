/*
 * Stores and reads an int register type per user name in SharedPrefs, keyed by "registerType"
 * combined with the name.
 */
package com.zenlavex.homemate.model.thirdaccount;

import com.zenlavex.homemate.common.config.SharedPrefs;

public class RegisterTypeCache {

    public static void setRegisterType(String userName, int registerType) {
        SharedPrefs.saveInt(SharedPrefs.concat("registerType", userName), registerType);
    }

    public static int getRegisterType(String userName) {
        return SharedPrefs.getInt(SharedPrefs.concat("registerType", userName));
    }
}
