/*
 * Registers family geofences with the AMap GeoFenceClient, turns its trigger broadcasts into
 * callbacks on registered HMGeofenceListener objects, and throttles fence monitoring with two
 * handler messages. addFamilyGeofences sets up the client and receiver, resumes monitoring, adds
 * one fence per family, stamps each family's add time and arms a 5-second timeout. If that timeout
 * fires, or a trigger arrives while it is still queued, fences are paused and a 5-minute reload is
 * queued; each reload resumes fences and queues the next, so the cycle keeps running until
 * removeAllGeoFences clears the handler. Listeners, lastAddTimes and the handler are shared by the
 * receiver, the fence client callback and the public methods.
 */
package com.zenlavex.homemate.model.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.automation.QueryUserGeofence;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoFenceManager implements Handler.Callback , GeoFenceListener{

    private static GeoFenceManager sInstance;
    /**
     * Receives both trigger and creation callbacks; addListener keeps it free of duplicates (by
     * equals) and null entries.
     */
    private List<HMGeofenceListener> listeners;
    private Context context;
    private GeoFenceClient geoFenceClient;
    /**
     * Created with this object as its callback, so MSG_RELOAD and MSG_TIMEOUT end up in
     * handleMessage on the looper of the thread that first calls getInstance.
     */
    private Handler handler;
    /**
     * Maps familyId (the fence customId) to the wall-clock time its fence was last added; each
     * entry is consumed by the first trigger for that family.
     */
    private Map<String,Long> lastAddTimes = new HashMap<>();

    /**
     * Registered for two actions in addFamilyGeofences, but only the fence broadcast action is
     * handled here; connectivity broadcasts fall through with no effect.
     */
    private BroadcastReceiver geoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.location.apis.geofencedemo.broadcast")) {
                Bundle bundle = intent.getExtras();
                int status = bundle.getInt("event");
                String customDId = bundle.getString("customId");
                String fenceId = bundle.getString("fenceid");
                GeoFence fence = bundle.getParcelable("fence");

                DebugLog.getCommAlt().info("地理围栏触发：status:" + describeStatus(status) + ",customId(familyId):"
                        + customDId + ",fenceId:" + fenceId + ",fence:" + fence
                        + ",mGeoFenceReceiver:" + GeoFenceManager.this.geoFenceReceiver + ",HMGeofence:" + GeoFenceManager.this + "");

                // Drops a trigger that arrives within 1 ms of the fence being added for that
                // family, before any listener is told.
                if(isFenceCreatedRecently(customDId)){
                    DebugLog.getCommAlt().debug("地理围栏创建到触发时间小于1 ms，不处理此结果。");
                    return;
                }

                if (CollectionUtil.isNotEmpty(listeners)) {
                    DebugLog.getCommAlt().debug("mOnHMGeofenceListeners:" + listeners);
                    for (GeoFenceManager.HMGeofenceListener hmGeofenceListener : listeners) {
                        if (hmGeofenceListener != null) {
                            hmGeofenceListener.onHMGeofenceTriggered(customDId, fenceId, status, fence);
                        }
                    }
                } else {
                    DebugLog.getCommAlt().warn("没有监听接口，无法回调结果。mOnHMGeofenceListeners:" + listeners);
                }

                // A trigger that comes while the 5-second timeout is still queued cancels the
                // timeout and takes the same pause-then-reload path that the timeout itself would
                // take.
                if(handler.hasMessages(MSG_TIMEOUT)){
                    handler.removeMessages(MSG_TIMEOUT);
                    pauseFences();
                    scheduleReactivate();
                }
            }
        }
    };

    /**
     * Removes the entry whatever the outcome, so only the first trigger after an add is checked.
     * Example: added at t=1000, a trigger at t=1001 gives 1 <= 1 and is suppressed, while one at
     * t=1002 is delivered; an unknown familyId returns false.
     */
    private boolean isFenceCreatedRecently(String familyId){
        if(lastAddTimes.containsKey(familyId)){
            long lastAddTime = lastAddTimes.remove(familyId);
            return lastAddTime>0 && System.currentTimeMillis()-lastAddTime <= 1;
        }

        return false;
    }

    /**
     * Only codes 1 and 2 get a home/leave label for the log; any other code is printed as the bare
     * number.
     */
    private String describeStatus(int status){
        if(status==1){
            return "回家(" + status +")";
        }else if(status == 2){
            return "离家(" + status +")";
        }else{
            return status+"";
        }
    }

    /**
     * Lazily creates the single instance on first call; later calls return the same object.
     */
    public static GeoFenceManager getInstance() {
        if (sInstance == null) {
            sInstance = new GeoFenceManager();
        }
        return sInstance;
    }

    private GeoFenceManager() {
        listeners = new ArrayList<HMGeofenceListener>();
        context = ViHomeApplication.getContext();
        // The client and receiver are bound to the application context, not to a caller's context.
        geoFenceClient = new GeoFenceClient(context);
        handler = new Handler(this);
    }

    private static final int MSG_RELOAD = 1;
    private static final int MSG_TIMEOUT = 2;

    public void addFamilyGeofences(List<QueryUserGeofence.FamilyGeofence> familyGeofenceList) {
        try {
            geoFenceClient.setActivateAction(3);
            geoFenceClient.setGeoFenceListener(this);
            // The pending-intent action must match the filter action added below and the check in
            // onReceive, or triggers never reach the receiver.
            geoFenceClient.createPendingIntent("com.location.apis.geofencedemo.broadcast");

            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("com.location.apis.geofencedemo.broadcast");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(geoFenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(geoFenceReceiver, filter);
            }
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
        }

        // Removing before posting keeps at most one timeout queued, so every call restarts the
        // 5000 ms window.
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT,5000);

        geoFenceClient.resumeGeoFence();// 解除暂停的地理围栏监控。

        // One timestamp is shared by every fence in this batch; a repeated familyId overwrites the
        // earlier entry and adds another fence with the same customId.
        long now = System.currentTimeMillis();
        for(QueryUserGeofence.FamilyGeofence familyGeofence : familyGeofenceList){
            lastAddTimes.put(familyGeofence.familyId,now);
            geoFenceClient.addGeoFence(familyGeofence.getDPoint(), familyGeofence.getRadius(), familyGeofence.familyId);
        }
    }

    private void unregisterGeoFenceReceiver() {
        try {
            // unregisterReceiver throws if the receiver is not registered; that case is only
            // logged, so this can be called repeatedly.
            context.unregisterReceiver(geoFenceReceiver);
        } catch (Exception e) {
            DebugLog.getCommAlt().warn(e.getMessage());
        }
    }

    /**
     * 移除所有的地理围栏
     */
    public void removeAllGeoFences() {
        DebugLog.getCommAlt().debug("移除所有的地理围栏");
        geoFenceClient.removeGeoFence();
        unregisterGeoFenceReceiver();
        // Passing null removes every pending message, stopping both the timeout and the
        // self-repeating 5-minute reload cycle.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 通过家Id查找地理围栏，家Id就是地理围栏的customId
     */
    public GeoFence findFenceByCustomId(String familyId){
        // Linear scan that returns the first fence whose customId equals familyId, or null when
        // the client holds no fences or none match.
        List<GeoFence> fenceList = geoFenceClient.getAllGeoFence();
        if(CollectionUtil.isNotEmpty(fenceList)){
            for (GeoFence fence : fenceList) {
                if (StringUtil.isEqual(familyId, fence.getCustomId())) {
                    return fence;
                }
            }
        }
        return null;
    }

    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> list, int i, String s) {
        DebugLog.getCommAlt().debug("list:" + list + ",i:" + i + ",s:" + s);
        if (CollectionUtil.isNotEmpty(listeners)) {
            for (GeoFenceManager.HMGeofenceListener hmGeofenceListener : listeners) {
                if (hmGeofenceListener != null) {
                    // The client's code is reduced to two values: 0 stays 0 and every other value
                    // becomes 1.
                    hmGeofenceListener.onFenceCreateResult(list, i == 0 ? 0 : 1);
                }
            }
        }
    }

    /**
     * 已设置地理围栏时，激活地理围栏
     */
    public void resumeFences() {
        if(geoFenceClient!=null){
            // Resumes only when at least one fence exists, so a reload after all fences are
            // removed does nothing but log.
            List<GeoFence> fenceList = geoFenceClient.getAllGeoFence();
            if(CollectionUtil.isNotEmpty(fenceList)){
                geoFenceClient.resumeGeoFence();
            }else{
                DebugLog.getCommAlt().debug("没有设置地理围栏，不需要启动地理围栏");
            }
        }
    }

    /**
     * 暂停地理围栏
     */
    public void pauseFences() {
        // Skips pausing when the client is already paused; that case is logged as a warning.
        if (geoFenceClient != null && !geoFenceClient.isPause()) {
            geoFenceClient.pauseGeoFence();
        } else {
            DebugLog.getCommAlt().warn("无法暂停地理围栏。mGeoFenceClient:" + geoFenceClient);
        }
    }

    /**
     * 安排5分钟后，重新激活地理围栏。
     */
    private void scheduleReactivate() {
        // Removing first keeps a single reload pending; the delay is 5 * 60 * 1000 = 300000 ms.
        handler.removeMessages(MSG_RELOAD);
        handler.sendEmptyMessageDelayed(MSG_RELOAD, 5 * 60 * 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == MSG_RELOAD){
            DebugLog.getCommAlt().debug("准备激活地理围栏");
            resumeFences();
            // Rescheduling after each resume makes the reload repeat every 300000 ms indefinitely.
            scheduleReactivate();
        }else if(msg.what == MSG_TIMEOUT){
            DebugLog.getCommAlt().warn("超时时间内没有收到地理围栏上报的数据，暂停地理围栏执行");
            pauseFences();
            scheduleReactivate();
        }
        // Returning false lets Handler.handleMessage run as well after this callback.
        return false;
    }

    public void addListener(HMGeofenceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(HMGeofenceListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public interface HMGeofenceListener {
        /**
         * Arguments are passed through unchanged from the trigger broadcast extras.
         */
        void onHMGeofenceTriggered(String customDId, String fenceId, int status, GeoFence fence);
        /**
         * errorCode is 0 when the client reported 0, otherwise 1.
         */
        void onFenceCreateResult(List<GeoFence> list, int errorCode);
    }
}
