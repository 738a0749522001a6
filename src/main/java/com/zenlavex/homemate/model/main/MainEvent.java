/*
 * Carries one instruction for the main screen over the greenrobot EventBus. Each constructor fills
 * just one group of fields; the rest keep Java defaults (0, false or null), so a receiver reads
 * the fields that match the way the event was built. Hub upgrade, location and latest-message
 * payloads are not set by any constructor and are attached afterwards through setters.
 * noticeShowChinatelecomDialog builds and posts one such event in a single call. Serialization
 * works only if the referenced event objects and list items are serializable too.
 */
package com.zenlavex.homemate.model.main;

import com.zenlavex.homemate.bo.MessageLast;
import com.zenlavex.homemate.event.LocationResultEvent;
import com.zenlavex.homemate.event.gateway.HubUpgradeEvent;
import com.zenlavex.homemate.event.login.Login365Event;
import com.zenlavex.homemate.event.main.LoadDataEvent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

/**
 * Title:MainEvent
 *
 */
public class MainEvent implements Serializable {
    /**
     * Set by the int and LoadDataEvent constructors or by the setter; every other constructor
     * leaves it 0.
     */
    private int mainActionType;
    /**
     * Filled only by the two-argument constructor or the setter.
     */
    private int bottomTabType;
    private boolean showFirstTab = false;
    private boolean toLoginActivity;
    private Login365Event login365Event;
    private LoadDataEvent mLoadDataEvent;
    private HubUpgradeEvent mHubUpgradeEvent;
    private LocationResultEvent mLocationResultEvent; //定位获取地址
    private List<MessageLast> mLatestMessages;

    /**
     * Filled only by the String constructor.
     */
    private String loadImportantDataUid;

    /**
     * @param mainActionType 主界面动作类型
     */
    public MainEvent(int mainActionType) {
        this.mainActionType = mainActionType;
    }

    /**
     * @param mainActionType 点击的底部菜单的类型
     * @param showFirstTab   底部菜单对应的Tab是否显示第一个子页面
     */
    public MainEvent(int mainActionType, boolean showFirstTab) {
        // The first argument goes into bottomTabType, not mainActionType, which stays 0 for events
        // built this way.
        this.bottomTabType = mainActionType;
        this.showFirstTab = showFirstTab;
    }

    public MainEvent(Login365Event login365Event) {
        this.login365Event = login365Event;
    }

    public MainEvent(LoadDataEvent loadDataEvent) {
        // Events built from a LoadDataEvent always carry action type 2 alongside that payload.
        this.mainActionType = 2;
        mLoadDataEvent = loadDataEvent;
    }

    public MainEvent(String loadImportantDataUid) {
        // Only the uid is set; mainActionType stays 0 and every other field is empty.
        this.loadImportantDataUid = loadImportantDataUid;
    }

    /**
     * 跳转到登录页面
     *
     * @param toLoginActivity true 跳转到登录界面
     */
    public MainEvent(boolean toLoginActivity) {
        // Only this flag is set; mainActionType stays 0.
        this.toLoginActivity = toLoginActivity;
    }

    public LoadDataEvent getLoadDataEvent() {
        return mLoadDataEvent;
    }

    public int getMainActionType() {
        return mainActionType;
    }

    public void setMainActionType(int mainActionType) {
        this.mainActionType = mainActionType;
    }

    public int getBottomTabType() {
        return bottomTabType;
    }

    public void setBottomTabType(int bottomTabType) {
        this.bottomTabType = bottomTabType;
    }

    public boolean getShowFirstTab() {
        return showFirstTab;
    }

    public void setShowFirstTab(boolean showFirstTab) {
        this.showFirstTab = showFirstTab;
    }

    public boolean isToLoginActivity() {
        return toLoginActivity;
    }

    public Login365Event getLogin365Event() {
        return login365Event;
    }

    public String getLoadImportantDataUid() {
        return loadImportantDataUid;
    }

    public HubUpgradeEvent getHubUpgradeEvent() {
        return mHubUpgradeEvent;
    }

    /**
     * Not filled by any constructor; callers attach it after building the event.
     */
    public void setHubUpgradeEvent(HubUpgradeEvent hubUpgradeEvent) {
        mHubUpgradeEvent = hubUpgradeEvent;
    }

    public LocationResultEvent getLocationResultEvent() {
        return mLocationResultEvent;
    }

    public void setLocationResultEvent(LocationResultEvent locationResultEvent) {
        mLocationResultEvent = locationResultEvent;
    }

    public List<MessageLast> getLatestMessages() {
        return mLatestMessages;
    }

    /**
     * The list is stored as given, so later changes to it by the caller show through this getter.
     */
    public void setLatestMessages(List<MessageLast> latestMessages) {
        mLatestMessages = latestMessages;
    }

    /**
     * 通知显示中国电信对话框
     */
    public static void noticeShowChinatelecomDialog() {
        // Posts an event of action type 13 on the default bus; every MainEvent subscriber receives
        // it and must check the type.
        MainEvent mainEvent = new MainEvent(13);
        EventBus.getDefault().post(mainEvent);
    }

    @Override
    public String toString() {
        // Includes every field, whichever constructor was used, so empty ones print as 0, false or
        // null.
        return "MainEvent{" +
                "mainActionType=" + mainActionType +
                ", bottomTabType=" + bottomTabType +
                ", showFirstTab=" + showFirstTab +
                ", toLoginActivity=" + toLoginActivity +
                ", login365Event=" + login365Event +
                ", mLoadDataEvent=" + mLoadDataEvent +
                ", mHubUpgradeEvent=" + mHubUpgradeEvent +
                ", mLocationResultEvent=" + mLocationResultEvent +
                ", mLatestMessages=" + mLatestMessages +
                ", loadImportantDataUid='" + loadImportantDataUid + '\'' +
                '}';
    }
}
