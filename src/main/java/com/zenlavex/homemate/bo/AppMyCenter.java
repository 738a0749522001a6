/*
 * Holds one entry of the "my" section configuration: module id, factory, group index and sequence
 * for ordering, config version, icon link and the view id it opens. Each accessor reads or writes
 * its field unchanged.
 */
package com.zenlavex.homemate.bo;

/**
 * 我的权限
 */

public class AppMyCenter extends BaseBo {

    /**
     * A fixed serial version keeps Java-serialized instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -7481149122171746338L;

    /**
     * 我的模块
     */
    private String myCenterId;

    /**
     * 工厂ID
     */
    private String factoryId;

    /**
     * 分组id
     */
    private int groupIndex;

    /**
     * 数据显示顺序
     */
    private int sequence;

    /**
     * 配置的版本号
     */
    private int verCode;

    /**
     * 图标
     */
    private String iconUrl;

    /**
     * 权限viewId
     */
    private String viewId;

    public String getMyCenterId() {
        return myCenterId;
    }

    public void setMyCenterId(String myCenterId) {
        this.myCenterId = myCenterId;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    @Override
    public String toString() {
        // Only this class's own fields are printed; nothing from BaseBo is appended, unlike
        // AppNaviTab.toString.
        return "AppMyCenter{" +
                "myCenterId='" + myCenterId + '\'' +
                ", factoryId='" + factoryId + '\'' +
                ", groupIndex=" + groupIndex +
                ", sequence=" + sequence +
                ", verCode=" + verCode +
                ", iconUrl='" + iconUrl + '\'' +
                ", viewId='" + viewId + '\'' +
                '}';
    }
}
