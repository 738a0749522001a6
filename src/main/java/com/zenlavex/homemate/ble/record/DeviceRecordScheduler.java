/*
 * Debounces per-device status checks. scheduleCheck queues one delayed main-thread message per
 * device, and when that message fires, handleMessage asks the server for the device's latest
 * status record. Each queued message gets its own code from a growing counter, stored in
 * pendingMessages, so a repeat request while one is still queued is ignored. A successful result
 * with records posts view refresh events and calls the DeviceListener set.
 */
package com.zenlavex.homemate.ble.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.StatusRecordRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceRecordScheduler implements Handler.Callback {

    private static DeviceRecordScheduler instance;

    /**
     * The handler is bound to the main looper, so handleMessage runs on the main thread.
     */
    private Handler handler;
    private Set<DeviceListener> listeners = new HashSet();
    private Map<String, Integer> pendingMessages = new HashMap<>();
    /**
     * The counter is incremented before each use, so the first message code is 2, and codes are
     * not handed out twice.
     */
    private volatile int sequence = 1;
    /**
     * Holds each in-flight StatusRecordRequest until its result callback removes it.
     */
    private List<BaseRequest> requests = new ArrayList<>();

    public static DeviceRecordScheduler getInstance() {
        if (instance == null) {
            instance = new DeviceRecordScheduler();
        }
        return instance;
    }

    public DeviceRecordScheduler() {
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * 延迟 1 秒查询设备的最新状态记录；同一设备已有待处理的查询时不重复发送。
     */
    public void scheduleCheck(String familyId, Device device) {
        synchronized (DeviceRecordScheduler.class) {
            // Example: a call for device A at time 0 queues code 2 for 1000 ms. A second call at
            // 500 ms finds code 2 still queued and does nothing. A call after the message has run
            // finds no entry and queues code 3. An entry whose message is no longer queued is
            // replaced with a new code.
            if (pendingMessages.containsKey(device.getDeviceId())) {
                int msgId = pendingMessages.get(device.getDeviceId());
                if (!handler.hasMessages(msgId)) {
                    sequence++;
                    pendingMessages.put(device.getDeviceId(), sequence);
                    sendCheckMessage(familyId, device, sequence);
                } else {
                    DebugLog.getCommAlt().info("have check status action,do nothing.");
                }
            } else {
                sequence++;
                pendingMessages.put(device.getDeviceId(), sequence);
                sendCheckMessage(familyId, device, sequence);
            }
        }
    }

    private void sendCheckMessage(String familyId, Device device, int sequence) {
        // The device travels in obj and the family id in the data Bundle. handleMessage ignores
        // any message whose obj is not a Device.
        Message message = handler.obtainMessage(sequence);
        message.obj = device;
        Bundle bundle = message.getData();
        bundle.putString("familyId", familyId);
        message.setData(bundle);
        handler.sendMessageDelayed(message, 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj != null && msg.obj instanceof Device) {
            Device device = (Device) msg.obj;
            synchronized (DeviceRecordScheduler.class) {
                // The pending entry is cleared as soon as the message runs, before the request
                // finishes, so a scheduleCheck call during the request queues another check.
                pendingMessages.remove(device.getDeviceId());
            }
            String familyId = msg.getData().getString("familyId");
            StatusRecordRequest request = new StatusRecordRequest(ViHomeApplication.getContext()) {
                @Override
                public void onStatusRecordResult(int result, List<StatusRecord> recrods, int flag) {
                    // The request removes itself first, whatever the result, so the list does not
                    // keep finished requests.
                    requests.remove(this);
                    DebugLog.getCommAlt().debug("mRequests:" + requests + ",this:" + this);
                    // Only a zero result with at least one record triggers the refresh events and
                    // listener calls; failures and empty results produce nothing.
                    if (result == 0) {
                        if (CollectionUtil.isNotEmpty(recrods)) {
                            ViewEvent.postViewEvent("device");
                            EventBus.getDefault().post(new ViewEvent(FamilyManager.getCurrentFamilyId(), 6, "messageLast", 0));
                            notifyListeners(device);
                        }
                    }
                }
            };
            request.loadLatest(UserPrefs.getLastLoginUserName(ViHomeApplication.getContext()), familyId, device);
            requests.add(request);
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    private void notifyListeners(Device device) {
        for (DeviceListener listener : listeners) {
            listener.onDeviceChecked(device);
        }
    }

    public interface DeviceListener {
        void onDeviceChecked(Device device);
    }
}
