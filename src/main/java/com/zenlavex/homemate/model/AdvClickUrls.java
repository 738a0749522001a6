/*
 * Supplies the fixed address that AdvClickReporter resolves and sends ad-click reports to.
 */
package com.zenlavex.homemate.model;

public class AdvClickUrls {

    /**
     * 获取上报广告点击地址
     *
     * @return
     */
    public static String getAdvClickUrl() {
        return "http://app.example/uploadAdvClick";
    }
}
