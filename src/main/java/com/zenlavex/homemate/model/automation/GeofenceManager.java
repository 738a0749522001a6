/*
 * Keeps this phone's single geofence in step with the current family's location automations and
 * reports fence crossings to the server. Table-change events from EventBus and successful replies
 * to four command codes call checkPositionAutomation, which posts one delayed handler message so
 * that a burst of calls becomes a single check. The check runs as a ThreadManager task. It reads
 * this device's location conditions for the family and then either removes all fences or queries
 * the server's family geofences. The query callback creates or recreates the fence when it is
 * missing or its center or radius differ, which also registers this object as fence listener. Each
 * IN or OUT trigger is uploaded unless a successful upload for that family was recorded less than
 * 300 seconds before; locationMap holds those times and is shared by the worker task, the
 * callbacks and the trigger handler.
 */
package com.zenlavex.homemate.model.automation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.fence.GeoFence;
import com.amap.api.location.DPoint;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.DeviceIdManager;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.core.message.MessageDispatcher;
import com.zenlavex.homemate.core.message.MessageListener;
import com.zenlavex.homemate.dao.LinkageConditionDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.family.UploadTerminalInfoModel;
import com.zenlavex.homemate.model.family.UserTerminalInfo;
import com.zenlavex.homemate.model.geofence.GeoFenceManager;
import com.zenlavex.homemate.model.geofence.GeoFenceManager.HMGeofenceListener;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceManager implements Handler.Callback, MessageListener, HMGeofenceListener {
    /**
     * Only what handleMessage acts on; any other what value is ignored.
     */
    private static final int MSG_CHECK_LOCATION_AUTOMATION = 1;

    //检测位置自动化的延迟时间，毫秒
    private static final int DELAY = 2000;
    /**
     * Cleared by release, so the next getInstance call builds a fresh manager and registers
     * everything again.
     */
    private static GeofenceManager instance;
    private Context context;
    private Handler handler;
    private UploadTerminalInfoModel uploadTerminalInfoModel;
    private QueryUserGeofence queryUserGeofence;
    private GeoFenceManager fenceClient;
    /**
     * Family id mapped to the time, in seconds, of the last successful terminal upload; a
     * concurrent map because checkFences clears it from a ThreadManager task while callbacks write
     * and read it.
     */
    private ConcurrentHashMap<String, Integer> locationMap = new ConcurrentHashMap<>(5);

    private GeofenceManager() {
        context = ViHomeApplication.getContext();
        fenceClient = GeoFenceManager.getInstance();
        // Handler(Callback) binds to the Looper of the constructing thread, so getInstance must
        // first run on a thread that has one; its messages come back to handleMessage.
        handler = new Handler(this);
        initQueryUserGeofence();
        initUploadTerminalInfo();
        MessageDispatcher.getInstance().addListener(this);
        // EventBus throws if this subscriber is already registered; the exception is only logged
        // so construction still finishes.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
            DebugLog.getCommAlt().warn("多次注册同一个eventbus");
        }
    }

    public static GeofenceManager getInstance() {
        if (instance == null) {
            instance = new GeofenceManager();
        }
        return instance;
    }

    /**
     * 延迟检测位置自动化
     */
    public void checkPositionAutomation() {
        if (AppConfig.isFamilyLocationSupported()) {
            DebugLog.getCommAlt().debug("Start to check location automation after " + DELAY + " ms");
            // Debounces: with a check already pending, later calls add nothing, e.g. events at 0,
            // 0.5 and 1.5 s yield one checkFences at 2 s.
            if (!handler.hasMessages(MSG_CHECK_LOCATION_AUTOMATION))
                handler.sendEmptyMessageDelayed(MSG_CHECK_LOCATION_AUTOMATION, DELAY);
        } else {
            DebugLog.getCommAlt().debug("不支持位置自动化功能，不做任何处理");
        }
    }

    /**
     * 检测当前家庭是否有当前手机位置相关的自动化，有则查询终端围栏，没有则移除所有地理围栏。
     */
    private void checkFences() {
        DebugLog.getCommAlt().debug("Start to check location automation.");
        // The DAO lookup and fence changes happen inside this submitted task rather than directly
        // in handleMessage.
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                String familyId = FamilyManager.getCurrentFamilyId();
                if (TextUtils.isEmpty(familyId)) {//当前账号没有家庭
                    DebugLog.getCommAlt().warn("当前账号没有创建家庭，结束.familyId:" + familyId);
                    //移除所有地理围栏
                    fenceClient.removeAllGeoFences();
                    //更新上报缓存
                    locationMap.clear();
                    return;
                }
                // Only whether any condition exists for this family and this device id matters
                // here; the contents are not inspected.
                Collection<?> locationConditions = LinkageConditionDao.getInstance().findByFamilyAndDevice(familyId, DeviceIdManager.getDeviceId(context));
                if (CollectionUtil.isEmpty(locationConditions)) {
                    DebugLog.getCommAlt().debug(familyId + "家庭下没有当前手机位置相关的自动化");
                    //移除所有地理围栏
                    fenceClient.removeAllGeoFences();
                    //更新上报缓存
                    locationMap.clear();
                } else {
                    DebugLog.getCommAlt().debug(familyId + "家庭下有当前手机位置相关的自动化，查询终端围栏");
                    // The answer arrives in onGeofencesResult, set up in initQueryUserGeofence.
                    queryUserGeofence.query(UserPrefs.getCurrentUserId(context), DeviceIdManager.getDeviceId(context));
                }
            }
        });
    }

    /**
     * 初始化查询用户的地理围栏（家庭地理围栏）的接口，收到结果后判断是否需要设置地理围栏
     */
    private void initQueryUserGeofence() {
        queryUserGeofence = new QueryUserGeofence() {
            @Override
            public void onGeofencesResult(int result, List<FamilyGeofence> familyGeofences) {
                // A non-zero result leaves whatever fences exist untouched.
                if (result == 0) {
                    FamilyGeofence familyGeofence = findCurrentGeofence(familyGeofences);
                    if (familyGeofence != null) {
                        // Fences are looked up by custom id equal to the family id, the same id
                        // createFence hands over through FamilyGeofence.
                        GeoFence geoFence = fenceClient.findFenceByCustomId(familyGeofence.familyId);
                        if (geoFence == null) {
                            DebugLog.getCommAlt().warn("当前没有创建地理围栏，准备创建地理围栏。familyGeofence:" + familyGeofence);
                            createFence(familyGeofence);
                        } else {//已有地理围栏
                            if (isGeofenceChanged(familyGeofence, geoFence)) {
                                DebugLog.getCommAlt().debug("地理围栏数据已改变，重新创建地理围栏");
                                createFence(familyGeofence);
                            } else {
                                DebugLog.getCommAlt().debug("地理围栏数据没有变化，不需要重新创建地理围栏");
                            }
                        }
                    } else {//当前家庭没有设置围栏
                        //删除所有围栏
                        fenceClient.removeAllGeoFences();
                        DebugLog.getCommAlt().warn("当前家庭没有设置地理围栏，不创建地理围栏。familyGeofences：" + familyGeofences);
                    }
                } else {
                    DebugLog.getCommAlt().warn("查询用户地理围栏失败。result:" + result);
                }
            }
        };
    }

    /**
     * 初始化终端信息上报接口，上报成功后记录上报时间
     */
    private void initUploadTerminalInfo() {
        uploadTerminalInfoModel = new UploadTerminalInfoModel() {
            @Override
            public void onUploadResult(int result, List<UserTerminalInfo> userTerminalInfoList) {
                DebugLog.getCommAlt().debug("上报地理围栏结果。result:" + result + ",userTerminalInfoList:" + userTerminalInfoList);
                // A stored time blocks uploads of triggers for that family for the next 300
                // seconds; failed uploads record nothing.
                if (result == 0 && CollectionUtil.isNotEmpty(userTerminalInfoList)) {
                    for (UserTerminalInfo userTerminalInfo : userTerminalInfoList) {
                        if (userTerminalInfo != null) {
                            locationMap.put(userTerminalInfo.familyId, TimeUtil.currentTimeSeconds());
                        }
                    }
                }
            }
        };
    }

    /**
     * 创建地理围栏
     *
     * @param familyGeofence 家庭围栏信息
     */
    private void createFence(QueryUserGeofence.FamilyGeofence familyGeofence) {
        DebugLog.getCommAlt().debug("Start to create geofence." + familyGeofence);
        //先移除所有的地理围栏，再添加家庭地理围栏
        fenceClient.removeAllGeoFences();
        fenceClient.addListener(GeofenceManager.this);
        List<QueryUserGeofence.FamilyGeofence> list = new ArrayList<>(1);
        list.add(familyGeofence);
        fenceClient.addFamilyGeofences(list);
    }

    /**
     * 从地理围栏列表中查找当前家庭的地理围栏
     */
    private QueryUserGeofence.FamilyGeofence findCurrentGeofence(List<QueryUserGeofence.FamilyGeofence> familyGeofences) {
        String familyId = FamilyManager.getCurrentFamilyId();
        for (QueryUserGeofence.FamilyGeofence familyGeofence : familyGeofences) {
            if (StringUtil.isEqual(familyId, familyGeofence.familyId)) {
                return familyGeofence;
            }
        }
        return null;
    }

    /**
     * 判断家庭地理围栏是否发生了改变
     *
     * @param familyGeofence 家庭地理围栏，从服务器获取
     * @param geoFence       手机生成的地理围栏
     */
    private boolean isGeofenceChanged(QueryUserGeofence.FamilyGeofence familyGeofence, GeoFence geoFence) {
        // Any missing input counts as changed, so the caller rebuilds the fence rather than keep
        // one it cannot verify.
        if (familyGeofence == null || geoFence == null) {
            DebugLog.getCommAlt().error("数据异常，无法判断地理围栏是否变化。familyGeofence:" + familyGeofence + ",geoFence:" + geoFence);
            return true;
        }
        // The phone radius is truncated to int, e.g. 200.7 becomes 200; the server radius falls
        // back to 200 when absent or not positive, so a server 0 against a 200 m fence counts as
        // unchanged.
        int curRadius = (int) geoFence.getRadius();
        int radius = familyGeofence.getRadius();
        if (radius != curRadius) {
            DebugLog.getCommAlt().debug("地理围栏半径不一样。curRadius:" + curRadius + ",familyGeofence:" + familyGeofence);
            return true;
        }
        DPoint dPoint = geoFence.getCenter();
        DPoint newDPoint = familyGeofence.getDPoint();
        if (dPoint == null || newDPoint == null) {
            DebugLog.getCommAlt().warn("有数据为空，无法继续判断地理围栏是否变化。dPoint:" + dPoint + ",newDPoint:" + newDPoint);
            return true;
        }
        // Exact double comparison: any difference in either coordinate, however small, leads to
        // recreation.
        if (dPoint.getLatitude() == newDPoint.getLatitude() && dPoint.getLongitude() == newDPoint.getLongitude()) {
            DebugLog.getCommAlt().debug("地理围栏数据没有变化");
            return false;
        }
        DebugLog.getCommAlt().debug("地理围栏数据已改变");
        return true;
    }

    @Override
    public final void onFenceCreateResult(List<GeoFence> geoFenceList, int customId) {
        // The second value is logged under the label errorCode; nothing else happens on
        // completion.
        DebugLog.getCommAlt().debug("完成创建地理围栏。errorCode:" + customId + ",geoFenceList:" + geoFenceList);
    }

    /**
     * 当前地理围栏上报时间是否在5min之内
     */
    private boolean isRecentlyReported(String familyId) {
        // True only when a time is stored and now minus it is under 300, e.g. stored 1000, now
        // 1299 gives true and 1300 gives false; any exception from the read is logged and counts
        // as not recent.
        boolean report = false;
        if (locationMap.containsKey(familyId)) {
            try {
                int time = locationMap.get(familyId);
                //距离上一次上报是否不足300秒
                int nowSeconds = TimeUtil.currentTimeSeconds();
                report = nowSeconds - time < 300;
            } catch (Exception ex) {
                DebugLog.getCommAlt().warn(ex.getMessage());
            }
        }
        return report;
    }

    @Override
    public final void onHMGeofenceTriggered(String familyId, String fenceIdentifier, int status, GeoFence geoFence) {
        String curFamilyId = FamilyManager.getCurrentFamilyId();
        if (status == 1 || status == 2) {//有效动作，IN或OUT
            // Triggers for any family other than the current one are only logged.
            if (StringUtil.isEqual(familyId, curFamilyId)) {
                if (isRecentlyReported(familyId)) {
                    DebugLog.getCommAlt().warn("上一次上报地理围栏时间与当前要上报时间间隔时间小于300秒，不上报地理围栏触发。familyId:" + familyId);
                    return;
                }
                //移除这条记录
                if (locationMap.containsKey(familyId)) {
                    locationMap.remove(familyId);
                }
                DebugLog.getCommAlt().info("地理围栏触发。familyId:" + familyId + ",fenceId:" + fenceIdentifier + ",status:" + status + ",geoFence:" + geoFence);
                UserTerminalInfo userTerminalInfo = new UserTerminalInfo();
                userTerminalInfo.familyId = familyId;
                //当前后台识别码，简称deviceId
                userTerminalInfo.identifier = DeviceIdManager.getDeviceId(context);
                // The raw trigger status, 1 or 2, is sent as the value.
                userTerminalInfo.value = status;
                DPoint dPoint = geoFence.getCenter();
                try {
                    int radius = (int) geoFence.getRadius();
                    // Same JSON shape FamilyGeofence parses: longitude and latitude as strings,
                    // radius as an int.
                    JSONObject jo = new JSONObject();
                    jo.put("longitude", dPoint.getLongitude() + "");
                    jo.put("latitude", dPoint.getLatitude() + "");
                    jo.put("radius", radius);
                    userTerminalInfo.geofence = jo.toString();
                } catch (JSONException e) {
                    DebugLog.getCommAlt().errorTrace(e);
                }
                List<UserTerminalInfo> list = new ArrayList<>();
                list.add(userTerminalInfo);
                // The reply reaches onUploadResult, which records the time on success.
                uploadTerminalInfoModel.uploadTerminalInfos(UserPrefs.getCurrentUserId(context), list);
            } else {
                DebugLog.getCommAlt().warn("地理围栏触发的家庭不是当前家庭，不处理地理围栏结果。familyId:" + familyId + ",curFamilyId:" + curFamilyId);
            }
        } else {
            DebugLog.getCommAlt().debug("地理围栏触发，非IN和OUT动作，不处理");
        }
    }

    /**
     * 释放位置自动化相关资源
     */
    public void release() {
        DebugLog.getCommAlt().debug("释放位置自动化资源");
        // Stops pending requests of both models before removing fences, the fence listener and any
        // queued check, so no late result recreates a fence.
        BaseRequest.stopRequests(uploadTerminalInfoModel, queryUserGeofence);
        fenceClient.removeAllGeoFences();
        fenceClient.removeListener(this);
        handler.removeCallbacksAndMessages(null);
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            DebugLog.getCommAlt().debug("注销eventbus异常");
        }
        MessageDispatcher.getInstance().removeListener(this);
        instance = null;
    }

    /**
     * 收到联动、联动条件或家庭表变化通知，处理位置自动化
     */
    public final void onEventMainThread(ViewEvent event) {
        List<String> tableNames = event.tableNames;
        // Only changes to the linkage, linkageCondition or family tables start a check.
        if (CollectionUtil.isNotEmpty(tableNames)
                && (tableNames.contains("linkage")
                || tableNames.contains("linkageCondition")
                || tableNames.contains("family"))) {
            DebugLog.getCommAlt().debug(tableNames + " changed,start to check position automation.");
            checkPositionAutomation();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_LOCATION_AUTOMATION:
                checkFences();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onMessage(int cmd, int result, long sessionId, JSONObject payload) {
        // Only successful replies count; failures cannot have changed the automations.
        if (result == 0 && isLocationCmd(cmd)) {
            DebugLog.getCommAlt().debug("收到自动化相关接口结果，检测是否需要添加地理围栏。cmd:" + cmd);
            checkPositionAutomation();
        }
    }

    /**
     * 判断当前cmd是否可能影响到地理围栏
     */
    private boolean isLocationCmd(int cmd) {
        // These four command codes are the ones treated as able to change which fence is needed.
        return cmd == 164 || cmd == 165
                || cmd == 166 || cmd == 167;
    }
}
