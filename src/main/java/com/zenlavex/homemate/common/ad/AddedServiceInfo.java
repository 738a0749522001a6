/*
 * Describes the value-added-service ad as parsed from JSON: the link and its type, the device
 * models whose owners see no ad, and pictures per screen density. The nested types are read-only
 * holders for the two lists.
 */
package com.zenlavex.homemate.common.ad;

import java.util.List;

/**
 * 增值服务广告（"我的"菜单 ad 项 viewId 第三段的 JSON）
 */
public class AddedServiceInfo {

    private String url_type;
    private String url;
    /**
     * Like the other fields, this list is null until something assigns it. Callers must check for
     * null before looping.
     */
    private List<NoDisplayModel> no_display;
    private List<AdPic> ad_pics;

    public String getUrl_type() {
        return url_type;
    }

    public String getUrl() {
        return url;
    }

    public List<NoDisplayModel> getNo_display() {
        return no_display;
    }

    public List<AdPic> getAd_pics() {
        return ad_pics;
    }

    /**
     * 拥有该型号设备的家庭不展示广告
     */
    public static class NoDisplayModel {
        private String model_id;

        public String getModel_id() {
            return model_id;
        }
    }

    /**
     * 按屏幕分辨率区分的广告图片
     */
    public static class AdPic {
        /**
         * Only a string label and a URL are held; nothing in this class matches it against the
         * real screen.
         */
        private String dpi;
        private String pic_url;

        public String getDpi() {
            return dpi;
        }

        public String getPic_url() {
            return pic_url;
        }
    }
}
