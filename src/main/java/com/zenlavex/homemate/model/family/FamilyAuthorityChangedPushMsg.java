/*
 * Parses a push reporting that the user's level in a family changed, and acts on it. processData
 * reads familyId, familyName and userType from the JSON payload and keeps the level stored locally
 * before the change in curUserType. It then writes the new level to the local family table.
 * Further action happens only when the changed family is the currently selected one: a new level
 * of 1 triggers a family-info query, and any other level posts a home-view refresh and restarts
 * the login service. Whenever a payload exists, the message is marked to show as a dialog in the
 * app and after entering it, and same-type message views are closed.
 */
package com.zenlavex.homemate.model.family;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.LoginNotifier;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 修改用户在家庭中的用户等级的推送
 * "userType" 字段为 1 时向服务器查询最新的用户家庭信息, 否则通知刷新界面
 */
public class FamilyAuthorityChangedPushMsg extends InfoPushMsg implements Serializable {

    /**
     * familyId 字段, 修改权限的家庭Id
     */
    private String dataFamilyId;

    /**
     * 当前家庭Id
     */
    private String curFamilyId;

    /**
     * familyName 字段, 修改权限的家庭名称
     */
    private String familyName;
    /**
     * userType 字段, 用户在该家庭的用户等级
     */
    private int userType;
    /**
     * {@link #dataFamilyId}的家庭在本地保存的当前用户的用户等级
     */
    private int curUserType;

    public String getDataFamilyId() {
        return dataFamilyId;
    }

    public void setDataFamilyId(String dataFamilyId) {
        this.dataFamilyId = dataFamilyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getCurUserType() {
        return curUserType;
    }

    public void setCurUserType(int curUserType) {
        this.curUserType = curUserType;
    }

    @Override
    public String getCurFamilyId() {
        return curFamilyId;
    }

    @Override
    public void setCurFamilyId(String curFamilyId) {
        this.curFamilyId = curFamilyId;
    }

    @Override
    public boolean isSameFamily() {
        // curFamilyId is captured inside processData, so this comparison only reflects the current
        // selection after processData has run.
        return isSameFamily(getCurFamilyId(), getDataFamilyId());
    }

    @Override
    public String getMsgKey() {
        // Info type and family id form the key, so repeated authority changes for one family share
        // a key; for example, info type 5 and family "f1" give "5_f1".
        return getInfoType() + "_" + getDataFamilyId();
    }

    @Override
    public void processData() {
        super.processData();
        JSONObject data = getJsonObjectData();
        if (data != null) {
            Context context = ViHomeApplication.getContext();
            setDataFamilyId(data.optString("familyId"));
            setFamilyName(data.optString("familyName"));
            // A missing userType becomes -1, which is not 1, so it takes the refresh-and-login
            // branch below rather than the family-info query.
            setUserType(data.optInt("userType", -1));
            setNotificationActivityUrl("com.zenlavex.homemate.common.main.MainActivity");
            setMsgActivityUrl("com.zenlavex.homemate.common.main.MainActivity");
            setShowDialogActivityUrl("com.zenlavex.homemate.common.infopush.PushDialogActivity");
            setCurFamilyId(FamilyManager.getCurrentFamilyId());
            // The old level must be read before updateUserType overwrites it; swapping these two
            // steps would make curUserType equal the new level.
            Family family = FamilyDao.getInstance().findById(getDataFamilyId());
            if (family != null) {
                curUserType = family.getUserType();
            }
            //更新当前的用户类型
            FamilyDao.getInstance().updateUserType(getDataFamilyId(), getUserType());
            if (isSameFamily()) {//同一个家庭内才处理
                // Level 1 re-queries family information instead of refreshing directly; the other
                // branch tags the login-service start with this class's simple name.
                if (getUserType() == 1) {//重新查询家庭信息
                    AppUtils.requestFamilyInfo(ViHomeApplication.getAppContext());
                } else {
                    EventBus.getDefault().post(new HomeViewRefreshEvent(2));//刷新界面
                    LoginNotifier.startLoginService(context, LoginParam.getCurrentLoginServerParam(context), FamilyAuthorityChangedPushMsg.class.getSimpleName());
                }
            } else {
                // For a family other than the selected one, only the local level update above has
                // been applied.
                DebugLog.getCommAlt().warn("Not the same family,only query user family info.");
            }
            setShowDialogAfterEnterApp(true);
            setShowDialogOnApp(true);
            closeSameMessageView();//关闭同类型消息
        }
    }

    @Override
    public String toString() {
        return "FamilyAuthorityChangedPushMsg{" +
                "dataFamilyId='" + dataFamilyId +
                "'curFamilyId='" + curFamilyId +
                "',familyName='" + familyName +
                "',userType='" + userType +
                "',curUserType='" + curUserType + "'" +
                log() +
                "} ";
    }
}
