/*
 * Gathers static helpers around the current family. The current family id lives in a volatile
 * field backed by FamilyCache, and most methods that take no id resolve it through
 * getCurrentFamilyId, so they share its lazy reload from the cache. Gateway uid lists come from
 * UserGatewayBindDao, filtered through DeviceCapabilities, and role checks read the Family row
 * from FamilyDao. deleteFamilyData clears every local table, cache, gateway and update time tied
 * to one family. The remaining helpers read a family id from JSON, trim the city off a stored
 * address and open the join screen.
 */
package com.zenlavex.homemate.model.family;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.HMAddress;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.table.LoadTableCache;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.prefs.SceneSortPrefs;
import com.zenlavex.homemate.prefs.UpdateTimeStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyManager {

    /**
     * In-memory copy of the current family id; volatile so a write on one thread is seen by
     * others, and an empty or null value makes the next read go back to FamilyCache.
     */
    private static volatile String currentFamilyId;

    /**
     * 获取当前家庭所有网关uid
     *
     * @return
     */
    public static List<String> getCurrentGatewayUids() {
        // Returns every bound uid for the current family with no controllability filter, unlike
        // the connected and online lists below.
        return UserGatewayBindDao.getInstance().getUidsByFamilyId(getCurrentFamilyId());
    }

    public static List<String> getGatewayUids(String familyId) {
        return UserGatewayBindDao.getInstance().getUidsByFamilyId(familyId);
    }

    /**
     * 获取当前家庭可控制联网设备Uid的并集
     *
     * @return
     */
    public static List<String> getCurrentConnectedUids() {
        return getConnectedUids(getCurrentFamilyId());
    }

    /**
     * 获取当前家庭在线联网设备Uid并集
     *
     * @return
     */
    public static List<String> getCurrentOnlineUids() {
        return getOnlineUids(getCurrentFamilyId());
    }

    /**
     * 获取家庭在线联网设备Uid并集
     *
     * @return
     */
    public static List<String> getOnlineUids(String familyId) {
        List<String> onlineUids = new ArrayList<>();
        List<UserGatewayBind> userGatewayBinds = UserGatewayBindDao.getInstance().findByFamilyId(familyId);
        if (CollectionUtil.isNotEmpty(userGatewayBinds)) {
            for (UserGatewayBind userGatewayBind : userGatewayBinds) {
                String uid = userGatewayBind.getUid();
                // Filters with isControllableModelByUid, a different check from the
                // isControllableModelUid used by getConnectedUids.
                if (DeviceCapabilities.getInstance().isControllableModelByUid(uid)) {
                    onlineUids.add(uid);
                }
            }
            // Sorted for a stable order; a null or empty bind list yields an empty list, never
            // null.
            Collections.sort(onlineUids);
        }
        return onlineUids;
    }

    /**
     * 获取家庭可控联网设备Uid并集
     *
     * @return
     */
    public static List<String> getConnectedUids(String familyId) {
        List<String> onlineUids = new ArrayList<>();
        List<UserGatewayBind> userGatewayBinds = UserGatewayBindDao.getInstance().findByFamilyId(familyId);
        if (CollectionUtil.isNotEmpty(userGatewayBinds)) {
            for (UserGatewayBind userGatewayBind : userGatewayBinds) {
                String uid = userGatewayBind.getUid();
                // Keeps uids accepted by isControllableModelUid; getCurrentDisconnectedUids
                // applies the negation of the same check, so for the current family the two lists
                // split the bound uids with no overlap.
                if (DeviceCapabilities.getInstance().isControllableModelUid(uid)) {
                    onlineUids.add(uid);
                }
            }
            Collections.sort(onlineUids);
        }
        return onlineUids;
    }

    /**
     * 判断uid是否在familyId中
     *
     * @return
     */
    public static boolean isUidInFamily(String familyId, String uid) {
        List<String> uids = getConnectedUids(familyId);
        // False for an empty list or empty uid; a uid that is bound but fails the controllability
        // check also counts as not in the family.
        return !CollectionUtil.isEmpty(uids) && !StringUtil.isEmpty(uid) && uids.contains(uid);
    }

    /**
     * 获取当前家庭非联网设备Uid的并集
     *
     * @return
     */
    public static List<String> getCurrentDisconnectedUids() {
        List<String> onlineUids = new ArrayList<>();
        List<UserGatewayBind> userGatewayBinds = UserGatewayBindDao.getInstance().findByFamilyId(getCurrentFamilyId());
        if (CollectionUtil.isNotEmpty(userGatewayBinds)) {
            for (UserGatewayBind userGatewayBind : userGatewayBinds) {
                String uid = userGatewayBind.getUid();
                if (!DeviceCapabilities.getInstance().isControllableModelUid(uid)) {
                    onlineUids.add(uid);
                }
            }
            Collections.sort(onlineUids);
        }
        return onlineUids;
    }


    /**
     * 判断当前家庭是否有设备
     *
     * @return
     */
    public static boolean hasCurrentFamilyDevices() {
        return hasFamilyDevices(getCurrentFamilyId());
    }

    /**
     * get current familyId
     *
     * @return familyId
     */
    public static String getCurrentFamilyId() {
        // Only an empty or null in-memory value triggers a read from FamilyCache; if the cache is
        // empty too, every call reads it again.
        if (TextUtils.isEmpty(currentFamilyId)) {
            currentFamilyId = FamilyCache.getCurrentFamilyId();
            DebugLog.getCommAlt().warn("Get current familyId(" + currentFamilyId + ") from cache");
        }
        return currentFamilyId;
    }

    /**
     * set current familyId to cache
     *
     * @param familyId current familyId
     */
    public static void setCurrentFamilyId(String familyId) {
        // Memory is set before the cache, so readers in this process see the new id at once; null,
        // as clearCurrentFamilyId passes, empties memory and sends the next read back to
        // FamilyCache.
        currentFamilyId = familyId;
        FamilyCache.setCurrentFamilyId(familyId);
        DebugLog.getCommAlt().fatal("Save current familyId:" + familyId);
    }

    /**
     * save familyId by scene
     *
     * @param scene    like onLine_
     * @param familyId familyId
     */
    public static void saveFamilyIdForKey(String scene, String familyId) {
        // FamilyCache appends scene to a fixed prefix, so each scene gets its own slot, apart from
        // the current-family slot.
        FamilyCache.setFamilyId(scene, familyId);
    }

    /**
     * get familyId by scene
     *
     * @param scene like online_
     * @return familyId from cache
     */
    public static String getFamilyIdForKey(String scene) {
        return FamilyCache.getFamilyId(scene);
    }

    /**
     * clear (current familyId=null)
     */
    public static void clearCurrentFamilyId() {
        setCurrentFamilyId(null);
    }

    /**
     * 判断用户是否系统/子系统管理员
     */
    public static boolean isCurrentFamilyAdmin() {
        String curUserId = UserPrefs.getCurrentUserId(ViHomeApplication.getContext());
        Family family = FamilyDao.getInstance().findById(getCurrentFamilyId());
        // Admin when the current user is the creator or the family's userType is 0; no Family row
        // for the current id gives false.
        if (family != null
                && ((!StringUtil.isEmpty(family.getCreator()) && family.getCreator().equals(curUserId)) || family.getUserType() == 0)) {
            return true;
        } else {
            DebugLog.getCommAlt().debug("Current family is member.curUserId:" + curUserId);
            return false;
        }
    }

    /**
     * 判断用户是否系统管理员
     */
    public static boolean isCurrentFamilyCreator() {
        String curUserId = UserPrefs.getCurrentUserId(ViHomeApplication.getContext());
        Family family = FamilyDao.getInstance().findById(getCurrentFamilyId());
        // Stricter than isCurrentFamilyAdmin: only the creator match counts and userType is
        // ignored.
        if (family != null && !StringUtil.isEmpty(family.getCreator()) && family.getCreator().equals(curUserId)) {
            return true;
        } else {
            DebugLog.getCommAlt().debug("Current family is member.curUserId:" + curUserId);
            return false;
        }
    }


    /**
     * 获取当前家庭名称
     *
     * @return familyName
     */
    public static String getCurrentFamilyName() {
        Family family = FamilyDao.getInstance().findById(getCurrentFamilyId());
        // Null when FamilyDao has no row for the current family id.
        return family != null ? family.getFamilyName() : null;
    }


    /**
     * 删除本地主机、主机下的设备和场景,删除所有与familyId相关的表数据
     *
     * @param baseContext
     * @param familyId
     */
    public static void deleteFamily(Context baseContext, String familyId) {
        // Same as deleteFamilyData with the family and member rows removed too.
        deleteFamilyData(baseContext, familyId, true);
    }

    public static void deleteFamilyData(Context baseContext, String familyId, boolean deleteFamilyTableData) {
        DebugLog.getCommAlt().warn("Start to delete family(" + familyId + ") all data.");
        // An empty id does nothing at all: no update time, table or gateway is touched.
        if (!TextUtils.isEmpty(familyId)) {
            // 设置本地数据更新时间为0
            UpdateTimeStore.resetUpdateTime(baseContext, LoadTarget.getServerTarget(familyId).getUpdateTimeKey());

            // Read before any of the deletes below, so the loop works on the bindings as they
            // stood when the call began.
            List<String> uids = getGatewayUids(familyId);
            // When false, the family and member rows stay; deleteWithRelated, the cache clear and
            // the gateway cleanup still run.
            if (deleteFamilyTableData) {
                // 删除本地家庭、家庭与关联的表中的相关数据
                FamilyDao.getInstance().deleteById(familyId);
                FamilyMemberDao.getInstance().deleteByFamilyId(familyId);
            }

            FamilyDao.getInstance().deleteWithRelated(familyId);
            // 清空LoadTableCache
            LoadTableCache.clearCache(baseContext, familyId);

            UserGatewayBindDao userGatewayBindDao = UserGatewayBindDao.getInstance();
            // For each hub of this family, other families bound to the same uid get their update
            // time reset before the gateway row is deleted; e.g. uid U bound to F1 and F2,
            // deleting F1 resets F2's time, then deletes U's gateway.
            for (String uid : uids) {
                List<String> familyIds = userGatewayBindDao.findFamilyIdsByUid(uid);
                DebugLog.getCommAlt().warn("Start to delete hub " + uid + ",familyIds:" + familyIds);
                if (CollectionUtil.isNotEmpty(familyIds)) {
                    // 多个账号，不同家庭绑定了同一个uid，将其他家庭的updateTime设置为0
                    for (String otherFamilyId : familyIds) {
                        // Skips the family being deleted, whose update time was already reset at
                        // the start.
                        if (!StringUtil.isSameFamily(familyId, otherFamilyId)) {
                            DebugLog.getCommAlt().warn("多个账号，不同家庭" + otherFamilyId + " 绑定了同一个uid：" + uid + ",将家庭的updateTime设置为0");
                            UpdateTimeStore.resetUpdateTime(baseContext, LoadTarget.getServerTarget(otherFamilyId).getUpdateTimeKey());
                        }
                    }
                }
                GatewayDao.getInstance().deleteGateway(baseContext, uid);
                // Each removed hub gets status 3 stored under its uid.
                UserPrefs.setUserStatus(baseContext, uid, 3);
            }
            SceneSortPrefs.setSceneSorted(familyId, false);
        }
    }

    /**
     * 判断某个家庭是否有设备
     *
     * @param familyId 家庭Id
     * @return true 表示有设备
     */
    public static boolean hasFamilyDevices(String familyId) {
        List<UserGatewayBind> userGatewayBinds = UserGatewayBindDao.getInstance().findByFamilyId(familyId);
        DebugLog.getCommAlt().debug(familyId + " have " + userGatewayBinds.size() + " wifiDevice and hub.");
        if (CollectionUtil.isNotEmpty(userGatewayBinds)) {
            for (UserGatewayBind userGatewayBind : userGatewayBinds) {
                String uid = userGatewayBind.getUid();
                // Returns on the first controllable bound uid; otherwise falls through to curtain
                // devices stored for the family, so a family with no controllable hub can still
                // report devices.
                if (DeviceCapabilities.getInstance().isControllableModelUid(uid)) {
                    return true;
                }
            }
        }
        List<Device> devices = DeviceDao.getInstance().queryCurtainsByFamily(familyId);
        if (CollectionUtil.isNotEmpty(devices)) {
            return true;
        }
        return false;
    }

    /**
     * 判断家庭列表是否为空
     *
     * @param context
     * @return
     */
    public static boolean isFamilyListEmpty(Context context) {
        String userId = UserPrefs.getCurrentUserId(context);
        List<Family> familyList = FamilyDao.getInstance().findByUserId(userId);
        // A null list and an empty list both count as empty.
        if (familyList == null || familyList.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 连接主机
     *
     * @param context
     */
    public static void startFamilyJoinActivity(Context context) {

        try {
            Intent intent = new Intent();
            // The target is named by a string, so renaming that activity shows up only at run
            // time, where the catch below swallows it.
            intent.setClassName(context, "com.zenlavex.homemate.user.family.join.FamilyJoinActivity");
            // Needed because the given context may not be an Activity, and Android requires a new
            // task to start an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Called after startActivity with the same class name, so ActivityStack acts once the
            // join screen has been requested.
            ActivityStack.getInstance().finishOtherActivitiesByName("com.zenlavex.homemate.user.family.join.FamilyJoinActivity");
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.getComm().errorTrace(ex);
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    public static boolean isFamilyIdInJson(String result) {
        boolean isFamilyId = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // isNull is true for a missing key or a JSON null, so {"familyId":null} gives
                // false while {"familyId":""} gives true; optString never returns null, so the
                // inner check passes once the key is present.
                if (!jsonObject.isNull("familyId")) {
                    String familyId = jsonObject.optString("familyId");
                    if (familyId != null) {
                        isFamilyId = true;
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and reported as false.
                DebugLog.getComm().errorTrace(e);
            }
        }
        return isFamilyId;
    }

    public static String getFamilyIdFromJson(String json) {
        String familyId = null;
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.isNull("familyId")) {
                    // A non-string value comes back in string form, e.g. {"familyId":12} gives
                    // "12"; a missing key, a null value or malformed JSON gives null.
                    familyId = jsonObject.optString("familyId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        return familyId;
    }


    public static String getFamilyAddress(Family family) {
        if (family != null) {
            // position holds a JSON form of HMAddress that Gson parses.
            String position = family.getPosition();
            if (!TextUtils.isEmpty(position)) {
                Gson gson = new Gson();
                HMAddress address = gson.fromJson(position, HMAddress.class);
                if (address != null) {
                    String city = address.getCity();
                    String mAddress = address.getAddress();
                    if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(mAddress)) {
                        try {
                            // Cuts everything up to and including the first match of the city,
                            // e.g. city "AB" and address "xxABzz" give "zz"; an address without
                            // the city is returned whole, and a missing family, position, city or
                            // address gives null.
                            if (mAddress.indexOf(city) >= 0) {
                                int indexOf = mAddress.indexOf(city);
                                mAddress = mAddress.substring(indexOf + city.length());
                            }
                            return mAddress;
                        } catch (Exception e) {
                            DebugLog.getCommAlt().errorTrace(e);
                        }
                    }
                }
            }
        }
        return null;
    }

}
