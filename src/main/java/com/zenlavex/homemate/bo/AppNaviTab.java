/*
 * Describes one bottom navigation tab taken from configuration: its id, factory, display sequence,
 * config version, default and selected icon links and font colours, and the view id of the
 * fragment it shows. Accessors pass values through unchanged, except the selected font colour,
 * which is replaced by a fixed value when AppUtils.isZhiJiaBuild() is true.
 */
package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.util.AppUtils;

/**
 * app底部导航栏
 */
public class AppNaviTab extends BaseBo {

    /**
     * A fixed serial version for Java serialization of this bean, so stored instances stay
     * readable while fields stay compatible.
     */
    private static final long serialVersionUID = 6769260426930334695L;

    /**
     * 导航栏ID
     */
    private String naviTabId;

    /**
     * 工厂ID
     */
    private String factoryId;

    /**
     * 数据显示顺序
     */
    private int sequence;

    /**
     * 配置的版本号
     */
    private int verCode;

    /**
     * 默认的图标
     */
    private String defaultIconUrl;

    /**
     * 选中的图标链接
     */
    private String selectedIconUrl;

    /**
     * 默认的字体颜色
     */
    private String defaultFontColor;

    /**
     * 被选中的字体颜色
     */
    private String selectedFontColor;

    /**
     * fragment名：
     */
    private String viewId;

    public String getNaviTabId() {
        return naviTabId;
    }

    public void setNaviTabId(String naviTabId) {
        this.naviTabId = naviTabId;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public String getDefaultIconUrl() {
        return defaultIconUrl;
    }

    public void setDefaultIconUrl(String defaultIconUrl) {
        this.defaultIconUrl = defaultIconUrl;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }

    public void setSelectedIconUrl(String selectedIconUrl) {
        this.selectedIconUrl = selectedIconUrl;
    }

    public String getDefaultFontColor() {
        return defaultFontColor;
    }

    public void setDefaultFontColor(String defaultFontColor) {
        this.defaultFontColor = defaultFontColor;
    }

    public String getSelectedFontColor() {
        // When isZhiJiaBuild() is true the stored colour is ignored and "#F18F00" is returned, so
        // a configured selected colour only shows in other builds.
        return AppUtils.isZhiJiaBuild() ? "#F18F00" : selectedFontColor;
    }

    public void setSelectedFontColor(String selectedFontColor) {
        this.selectedFontColor = selectedFontColor;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    @Override
    public String toString() {
        // This prints the raw selectedFontColor field, not the getter, so in the isZhiJiaBuild()
        // case the printed colour can differ from the one the UI receives. BaseBo's toString is
        // appended at the end.
        return "AppNaviTab{" +
                "naviTabId='" + naviTabId + '\'' +
                ", factoryId='" + factoryId + '\'' +
                ", sequence=" + sequence +
                ", verCode=" + verCode +
                ", defaultIconUrl='" + defaultIconUrl + '\'' +
                ", selectedIconUrl='" + selectedIconUrl + '\'' +
                ", defaultFontColor='" + defaultFontColor + '\'' +
                ", selectedFontColor='" + selectedFontColor + '\'' +
                ", viewId='" + viewId + '\'' +
                "} " + super.toString();
    }
}
