/*
 * Turns each incoming push event into a typed message, updates local timing, countdown,
 * push-setting and online-status records to match, and hands the result to the registered
 * listener. setListener subscribes the singleton to the event bus, and each event is handled under
 * the instance lock. handlePush first deduplicates by message id and acknowledges new ids. It then
 * dispatches on infoType: a branch wraps the raw message in a type-specific subclass, runs its
 * processData, and applies side effects through the DAOs. A null result means the message is
 * dropped and the listener is not called.
 */
package com.zenlavex.homemate.model.push;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.callback.InfoPushListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.CountdownDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.dao.PushMessageRecord;
import com.zenlavex.homemate.dao.TimingDao;
import com.zenlavex.homemate.bo.Countdown;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.InfoPushCountdownInfo;
import com.zenlavex.homemate.bo.InfoPushDeviceOnlineInfo;
import com.zenlavex.homemate.bo.InfoPushPropertyReportInfo;
import com.zenlavex.homemate.bo.InfoPushSensorSetInfo;
import com.zenlavex.homemate.bo.InfoPushTimerInfo;
import com.zenlavex.homemate.bo.InfoPushTimerSetInfo;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.ble.record.DeviceRecordScheduler;
import com.zenlavex.homemate.event.InfoPushEvent;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.model.base.BaseRequestModel;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

import org.apache.mina.util.ConcurrentHashSet;

/**
 * Description:处理{@link InfoPushEvent}中的推送消息
 */
public class InfoPushHandler extends BaseRequestModel {
    /**
     * Created lazily. The unlocked null check in ensureInstance avoids the lock once the instance
     * exists. The recheck inside the synchronized createInstance stops a second construction when
     * two callers pass the first check at the same moment.
     */
    private static InfoPushHandler instance;
    private InfoPushListener listener;
    /**
     * Message ids seen while this handler lives, filled and checked by handlePush so a redelivered
     * push is acknowledged and processed only once. The set only grows until clearHandledMessages
     * empties it.
     */
    private ConcurrentHashSet<String> handledMessageIds = new ConcurrentHashSet<>();
    /**
     * 推送消息记录
     */
    private PushMessageRecord messageRecord;

    private MessagePushDao messagePushDao;
    private DeviceStatusDao onlineStatusManager;
    private TimingDao timingDao;
    private CountdownDao countdownDao;

    public static InfoPushHandler getInstance(Context context) {
        return ensureInstance(context);
    }

    private static InfoPushHandler ensureInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    private static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new InfoPushHandler(context);
        }
    }


    private InfoPushHandler(Context context) {
        // A null context is accepted only if mContext already holds one; otherwise construction
        // fails before any DAO is created.
        if (context == null && mContext == null) {
            throw new NullPointerException("Context is null." +
                    "Please call resetContext(Context context) first.");
        }
        if (context != null) {
            mContext = context;
        }
        messageRecord = new PushMessageRecord();
        messagePushDao = new MessagePushDao();
        onlineStatusManager = DeviceStatusDao.getInstance();
        timingDao = new TimingDao();
        countdownDao = new CountdownDao();
    }

    public void setListener(InfoPushListener listener) {
        DebugLog.getComm().debug("registerInfoPush()-listener:" + listener);
        // Registration happens on each call, so onEventMainThread receives InfoPushEvent only
        // after a listener has been set. A new listener replaces the earlier one.
        registerEvent(this);
        this.listener = listener;
    }

    public final void onEventMainThread(InfoPushEvent infoPushEvent) {
        // Holding the instance lock serializes event handling with any other code that
        // synchronizes on this handler.
        synchronized (this) {
            InfoPushMsg infoPushMsg = infoPushEvent.getInfoPushMsg();
            DebugLog.getComm().debug("infoPushMsg = " + infoPushMsg);
            infoPushMsg = handlePush(infoPushMsg);
            if (infoPushMsg != null && listener != null) {
                listener.onInfoPushMsg(infoPushMsg);
            }
        }
    }

    /**
     * 标记消息已处理
     */
    public void markMessageHandled(String messageId) {
        // Empty or null ids are never stored, so messages without an id are never treated as
        // duplicates.
        if (!TextUtils.isEmpty(messageId)) {
            handledMessageIds.add(messageId);
        }
    }

    /**
     * 判断消息是否已处理
     */
    public boolean isMessageHandled(String messageId) {
        return !TextUtils.isEmpty(messageId) && handledMessageIds.contains(messageId);
    }

    /**
     * 清除已处理消息记录
     */
    public void clearHandledMessages() {
        handledMessageIds.clear();
    }

    /**
     * Returns the typed message to deliver, or null in three cases: a duplicate id, a type-0 timer
     * push with an empty order, or an unlisted type for which createTypedMessage returns null,
     * which the final null check allows. The argument itself must not be null.
     */
    public InfoPushMsg handlePush(InfoPushMsg infoPushMsg) {
        String messageId = infoPushMsg.getMessageId();
        // Deduplication and the acknowledgement happen only for messages that carry an id. The id
        // is marked before the ack goes out, so a later redelivery returns null without a second
        // ack. The ack uses command type 82 and type 0, and the serial passes through an int cast.
        if (!StringUtil.isEmpty(messageId)) {
            if (isMessageHandled(messageId)) {
                DebugLog.getCommAlt().warn("This message already handled.infoPushMsg:" + infoPushMsg);
                return null;
            }
            markMessageHandled(messageId);
            // 回复推送确认
            sendAck(82, infoPushMsg.getMessageId(), (int) infoPushMsg.getSerial(), 0);
        }

        String userId = UserPrefs.getCurrentUserId(mContext);
        String familyId = infoPushMsg.getFamilyId();
        // Read from the raw message now because setPushMsg does not copy curFamilyId, so the
        // wrapper subclasses start without it. The value is put back after the dispatch.
        String curFamilyId = infoPushMsg.getCurFamilyId();
        // A push without its own family id is treated as belonging to the cached current family.
        // This id then drives the push-setting lookups and the lock-record scheduling below.
        if (TextUtils.isEmpty(familyId)) {
            familyId = FamilyCache.getCurrentFamilyId();
        }
        // Looked up once with the original message id and reused by every branch, including when
        // that id is empty.
        boolean hasRecord = messageRecord.hasRecord(messageId);
        if (infoPushMsg.getInfoType() == 0) {
            // 定时任务
            if (!hasRecord) {
                InfoPushTimerInfo timerInfo = new InfoPushTimerInfo();
                timerInfo.setPushMsg(infoPushMsg);
                timerInfo.processData();
                infoPushMsg = timerInfo;
                String order = timerInfo.getOrder();
                // A type-0 push with an empty order is dropped entirely. Otherwise the named
                // timing is loaded, and only if its week value is 0 is its pause flag reset to 0
                // and saved.
                if (!StringUtil.isEmpty(order)) {
                    String timingId = timerInfo.getTimingId();
                    TimingDao timingDao = this.timingDao;
                    Timing timing = timingDao.getTiming(timingId);
                    if (timing != null) {
                        int week = timing.getWeek();
                        if (week == 0) {
                            timing.setIsPause(0);
                            timingDao.updateTiming(timing);
                        }
                    }
                } else {
                    return null;
                }
            }
        } else if (infoPushMsg.getInfoType() == 39) {
            //门锁告警推送
            if (!hasRecord) {
                InfoPushDoorLockAlarm infoPushDoorLockAlarm = new InfoPushDoorLockAlarm();
                infoPushDoorLockAlarm.setPushMsg(infoPushMsg);
                infoPushDoorLockAlarm.processData();
                infoPushMsg = infoPushDoorLockAlarm;
            }
            // Unlike the wrapping, this lock-record check runs whether or not a record exists. For
            // a type-107 lock it comes on top of the check that InfoPushDoorLockAlarm.processData
            // already scheduled with the current family id.
            String deviceId = infoPushMsg.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                Device device = DeviceDao.getInstance().getDeviceById(deviceId);
                if (device != null) {
                    if (DeviceCapabilities.isType107Device(device)) {
                        //获取门锁记录数
                        DeviceRecordScheduler.getInstance().scheduleCheck(familyId, device);
                    }
                }
            }
        } else if (infoPushMsg.getInfoType() == 12 ||
                infoPushMsg.getInfoType() == 13) {
            // 门锁普通推送
            if (!hasRecord) {
                InfoPushDoorLockNormal infoPushDoorLockNormal = new InfoPushDoorLockNormal();
                infoPushDoorLockNormal.setPushMsg(infoPushMsg);
                infoPushDoorLockNormal.processData();
                infoPushMsg = infoPushDoorLockNormal;
            }
            // Same lock-record check as the alarm branch, also run whether or not a record exists.
            String deviceId = infoPushMsg.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                Device device = DeviceDao.getInstance().getDeviceById(deviceId);
                if (device != null) {
                    if (DeviceCapabilities.isType107Device(device)) {
                        //获取门锁记录数
                        DeviceRecordScheduler.getInstance().scheduleCheck(familyId, device);
                    }
                }
            }
        } else if (infoPushMsg.getInfoType() == 1) {
            // 属性上报
            if (!hasRecord) {
                InfoPushPropertyReportInfo propertyReportInfo = new InfoPushPropertyReportInfo();
                propertyReportInfo.setPushMsg(infoPushMsg);
                propertyReportInfo.processData();
                infoPushMsg = propertyReportInfo;
            }
        } else if (infoPushMsg.getInfoType() == 3) {
            // 定时启停暂停
            if (!hasRecord) {
                InfoPushTimerInfo timerInfo = new InfoPushTimerInfo();
                timerInfo.setPushMsg(infoPushMsg);
                timerInfo.processData();
                infoPushMsg = timerInfo;

                // The timing's pause flag is copied straight from the push status, so a status of
                // 1 pauses it and 0 resumes it. The save goes through a new TimingDao rather than
                // the shared field.
                String timingId = timerInfo.getTimingId();
                int status = timerInfo.getStatus();
                TimingDao timingDao = this.timingDao;
                Timing timing = timingDao.getTiming(timingId);
                if (timing != null) {
                    timing.setIsPause(status);
                    timingDao = new TimingDao();
                    timingDao.updateTiming(timing);
                }
            }
        } else if (infoPushMsg.getInfoType() == 4) {
            // 消息推送设置
            InfoPushTimerSetInfo timerSetInfo = new InfoPushTimerSetInfo();
            timerSetInfo.setPushMsg(infoPushMsg);
            timerSetInfo.processData();
            infoPushMsg = timerSetInfo;
            String deviceId = timerSetInfo.getDeviceId();
            int isPush = timerSetInfo.getStatus();
            MessagePush messagePush;
            // An empty device id means the master switch, looked up as type 0 without a device.
            // Otherwise the per-device switch of type 1 is used. A missing row is replaced by a
            // new MessagePush before it is saved.
            if (StringUtil.isEmpty(deviceId)) {
                // 设备Id为空，总开关
                messagePush = messagePushDao.getMessagePush(userId, familyId, 0);
                if (messagePush == null) {
                    messagePush = new MessagePush();
                }
                messagePush.setType(0);
            } else {
                // 指定设备开关
                messagePush = messagePushDao.getDeviceMessagePush(userId, familyId, deviceId,
                        1);
                if (messagePush == null) {
                    messagePush = new MessagePush();
                }
                messagePush.setType(1);
            }
            messagePush.setUserId(userId);
            messagePush.setTaskId(deviceId);
            messagePush.setIsPush(isPush);
            messagePush.setDelFlag(0);
            messagePushDao.updateMessagePush(messagePush);
            // A master switch change is copied to every type-1 device row of the family. Turning
            // one device off also turns the master row off, but turning one device on leaves the
            // master unchanged. Example: master isPush 0 sets all device rows to 0.
            if (StringUtil.isEmpty(deviceId)) {
                // 总开关处理其它设备的状态
                messagePushDao = new MessagePushDao();
                List<MessagePush> messagePushList = messagePushDao.getMessagePushList(userId, familyId,
                        1);

                for (MessagePush message : messagePushList) {
                    message.setIsPush(isPush);
                }
                messagePushDao.updateMessagePushList(messagePushList, new String[0]);
            } else {
                if (isPush == 0) {
                    //单个关闭时同时关闭总开关
                    messagePushDao = new MessagePushDao();
                    messagePush = messagePushDao.getMessagePush(userId, familyId, 0);
                    if (messagePush != null) {
                        messagePush.setIsPush(isPush);
                        messagePushDao.updateMessagePush(messagePush);
                    }
                }
            }
        } else if (infoPushMsg.getInfoType() == 8) {
            // 传感器推送设置
            InfoPushSensorSetInfo sensorSetInfo = new InfoPushSensorSetInfo();
            sensorSetInfo.setPushMsg(infoPushMsg);
            sensorSetInfo.processData();
            infoPushMsg = sensorSetInfo;
            String deviceId = sensorSetInfo.getDeviceId();
            int isPush = sensorSetInfo.getStatus();
            String startTime = sensorSetInfo.getStartTime();
            String endTime = sensorSetInfo.getEndTime();
            int week = sensorSetInfo.getWeek();
            if (week == 0) {
                week = 255;
            }

            // No existing row is looked up here. A new MessagePush is always built, of type 2
            // without a device or type 3 with one, and it carries the sensor time window and week.
            MessagePush messagePush = new MessagePush();
            messagePush.setUserId(userId);
            if (StringUtil.isEmpty(deviceId)) {
                messagePush.setType(2);
            } else {
                messagePush.setType(3);
            }
            messagePush.setTaskId(deviceId);
            messagePush.setIsPush(isPush);
            messagePush.setStartTime(startTime);
            messagePush.setEndTime(endTime);
            messagePush.setWeek(week);
            messagePush.setDelFlag(0);
            messagePushDao.updateMessagePush(messagePush);
            // Same cascade as the type-4 branch, but over type-3 device rows, with the type-2 row
            // acting as the master.
            if (StringUtil.isEmpty(deviceId)) {
                // 总开关处理其它设备的状态
                messagePushDao = new MessagePushDao();
                List<MessagePush> messagePushList = messagePushDao.getMessagePushList(userId, familyId,
                        3);

                for (MessagePush message : messagePushList) {
                    message.setIsPush(isPush);
                }
                messagePushDao.updateMessagePushList(messagePushList, new String[0]);
            } else {
                if (isPush == 0) {
                    //单个关闭时同时关闭总开关
                    messagePushDao = new MessagePushDao();
                    messagePush = messagePushDao.getMessagePush(userId, familyId, 2);
                    if (messagePush != null) {
                        messagePush.setIsPush(isPush);
                        messagePushDao.updateMessagePush(messagePush);
                    }
                }
            }
        } else if (infoPushMsg.getInfoType() == 5) {
            // 设备在离线
            InfoPushDeviceOnlineInfo infoPushDeviceOnlineInfo = new InfoPushDeviceOnlineInfo();
            infoPushDeviceOnlineInfo.setPushMsg(infoPushMsg);
            infoPushDeviceOnlineInfo.processData();
            infoPushMsg = infoPushDeviceOnlineInfo;
            String deviceId = infoPushDeviceOnlineInfo.getDeviceId();
            int online = infoPushDeviceOnlineInfo.getOnline();
            // Online state is written only when the push names a device. The wrapping itself
            // happens regardless of any record.
            if (!StringUtil.isEmpty(deviceId)) {
                onlineStatusManager.updateOnline(deviceId, online);
            }
        } else if (infoPushMsg.getInfoType() == 11) {
            if (!hasRecord) {
                // Applied only when no record exists and the push has text; otherwise the raw
                // message is returned unwrapped. The matching countdown is then marked unpaused.
                if (!StringUtil.isEmpty(infoPushMsg.getText())) {
                    // 倒计时开启
                    InfoPushCountdownInfo infoPushCountdownInfo = new InfoPushCountdownInfo();
                    infoPushCountdownInfo.setPushMsg(infoPushMsg);
                    infoPushCountdownInfo.processData();
                    String countdownId = infoPushCountdownInfo.getCountdownId();
                    Countdown countdown = countdownDao.findByCountdownId(countdownId);
                    if (countdown != null) {
                        countdown.setIsPause(0);
                        countdownDao.updateCountdown(countdown);
                    }
                    infoPushMsg = infoPushCountdownInfo;
                }
            }
        } else if (infoPushMsg.getInfoType() == 10) {
            // 倒计时设置
            if (!hasRecord) {
                InfoPushCountdownInfo infoPushCountdownInfo = new InfoPushCountdownInfo();
                infoPushCountdownInfo.setPushMsg(infoPushMsg);
                infoPushCountdownInfo.processData();
                infoPushMsg = infoPushCountdownInfo;
                String countdownId = infoPushCountdownInfo.getCountdownId();
                Countdown countdown = countdownDao.findByCountdownId(countdownId);
                if (countdown != null) {
                    int isPause = infoPushCountdownInfo.getStatus();
                    int startTime = infoPushCountdownInfo.getStartTime();
                    int seconds = infoPushCountdownInfo.getTime();
                    // The stored time is the whole number of minutes between startTime and the
                    // pushed value. Example: seconds 1800 and startTime 600 give (1800 - 600) / 60
                    // = 20, and integer division drops leftover seconds.
                    int time = (seconds - startTime) / 60;
                    countdown.setIsPause(isPause);
                    countdown.setStartTime(startTime);
                    countdown.setTime(time);
                    countdownDao.updateCountdown(countdown);
                }
            }

        } else if (infoPushMsg.getInfoType() == 42 ||
                infoPushMsg.getInfoType() == 43) {
            // 净水推送
            InfoPushWaterPurification infoPushWaterPurification = new InfoPushWaterPurification();
            infoPushWaterPurification.setPushMsg(infoPushMsg);
            infoPushWaterPurification.processData();
            infoPushMsg = infoPushWaterPurification;
        } else if (infoPushMsg.getInfoType() == 44) {
            // 喝水提醒
            InfoPushDrinkWaterRemind infoPushDrinkWaterRemind = new InfoPushDrinkWaterRemind();
            infoPushDrinkWaterRemind.setPushMsg(infoPushMsg);
            infoPushDrinkWaterRemind.processData();
            infoPushMsg = infoPushDrinkWaterRemind;
        } else {
            // Every infoType not handled above goes through the factory, with no record check.
            infoPushMsg = InfoPushMsgFactory.createTypedMessage(infoPushMsg);
        }
        // 给老数据没有curFamilyId赋值当前家庭
        if (infoPushMsg != null && TextUtils.isEmpty(infoPushMsg.getCurFamilyId())) {
            infoPushMsg.setCurFamilyId(curFamilyId);
        }
        return infoPushMsg;
    }

    protected void sendAck(int cmdType, String messageId, long serial, int type) {
        Command command = RequestFactory.createAckCommand(mContext, cmdType, messageId,
                serial, type);
        // The payload type is set to 1 after the factory builds the command and before it is sent.
        command.getPayload().type = 1;
        doRequestAsync(command);
    }
}
