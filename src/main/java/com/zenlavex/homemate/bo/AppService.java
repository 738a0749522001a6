package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.util.StringUtil;

/**
 * 特殊面板服务
 */
public class AppService extends BaseBo {
    /**
     * Same number as AppMyCenter; serialVersionUID is checked per class, so they do not conflict.
     */
    private static final long serialVersionUID = -7481149122171746338L;

    /**
     * 服务ID
     */
    private String id;

    /**
     * 工厂ID
     */
    private String factoryId;

    /**
     * 服务名
     */
    private String name;

    /**
     * 服务组ID
     */
    private String groupId;

    /**
     * 服务组的序号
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
     * 跳转Fragment
     */
    private String viewId;

    /**
     * 服务ID
     *
     * @return 服务ID
     */
    public String getId() {
        return id;
    }

    /**
     * 服务ID
     *
     * @param id 服务ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 工厂ID
     *
     * @return 工厂ID
     */
    public String getFactoryId() {
        return factoryId;
    }

    /**
     * 工厂ID
     *
     * @param factoryId 工厂ID
     */
    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    /**
     * 服务名
     *
     * @return 服务名
     */
    public String getName() {
        return name;
    }

    /**
     * 服务名
     *
     * @param name 服务名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 服务组ID
     *
     * @return 服务组ID
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * 服务组ID
     *
     * @param groupId 服务组ID
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * 服务组的序号
     *
     * @return 服务组的序号
     */
    public int getGroupIndex() {
        return groupIndex;
    }

    /**
     * 服务组的序号
     *
     * @param groupIndex 服务组的序号
     */
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * 数据显示顺序
     *
     * @return 数据显示顺序
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * 数据显示顺序
     *
     * @param sequence 数据显示顺序
     */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * 配置的版本号
     *
     * @return 配置的版本号
     */
    public int getVerCode() {
        return verCode;
    }

    /**
     * 配置的版本号
     *
     * @param verCode 配置的版本号
     */
    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    /**
     * 图标
     *
     * @return 图标
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * 图标
     *
     * @param iconUrl 图标
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * 跳转Fragment
     *
     * @return 跳转Fragment
     */
    public String getViewId() {
        return viewId;
    }

    /**
     * 跳转Fragment
     *
     * @param viewId 跳转Fragment
     */
    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument, or one of another type, returns false.
        boolean result = false;
        if (obj instanceof AppService) {
            AppService appService = (AppService) obj;
            // This normalizes this object's null strings to "", so calling equals changes its
            // state. The other object's fields are read as they are.
            if (id == null) {
                id = "";
            }
            if (factoryId == null) {
                factoryId = "";
            }
            if (name == null) {
                name = "";
            }
            if (groupId == null) {
                groupId = "";
            }
            if (iconUrl == null) {
                iconUrl = "";
            }
            if (viewId == null) {
                viewId = "";
            }
            // Every field takes part, including groupIndex, sequence and verCode. Two services
            // with the same id but a different config version are therefore not equal.
            if (StringUtil.isSame(id, appService.getId()) &&
                    StringUtil.isSame(factoryId, appService.getFactoryId()) &&
                    StringUtil.isSame(name, appService.getName()) &&
                    StringUtil.isSame(groupId, appService.getGroupId()) &&
                    StringUtil.isSame(iconUrl, appService.getIconUrl()) &&
                    StringUtil.isSame(viewId, appService.getViewId()) &&
                    groupIndex == appService.getGroupIndex() &&
                    sequence == appService.getSequence() &&
                    verCode == appService.getVerCode()) {
                result = true;
            }
        }
        return result;
    }
}
