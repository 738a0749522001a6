/*
 * Sends control commands to devices and hubs and matches each reply to the command that caused it.
 * Each startControlDevice overload builds a Command through RequestFactory, stores an Action under
 * the command's serial in mActions, and passes the command to control. control may switch the
 * command to local delivery, registers it in CommandRegistry and sends it asynchronously. The LAN
 * overload stores no Action and does not register the command. Replies arrive as
 * ControlDeviceEvent on the main thread, where onEventMainThread removes the Action, updates
 * online state or deletes local data according to the result code, may rewrite that code, and then
 * runs the callbacks. Asynchronous failures are re-posted as the same event, so they follow the
 * same path.
 */
package com.zenlavex.homemate.model.control;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.RequestConf;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.LinkageConditionDao;
import com.zenlavex.homemate.dao.LinkageDao;
import com.zenlavex.homemate.dao.LinkageOutputDao;
import com.zenlavex.homemate.dao.RemoteBindDao;
import com.zenlavex.homemate.dao.SceneBindSaver;
import com.zenlavex.homemate.event.ControlDeviceEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.base.CommandRegistry;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;
import com.zenlavex.homemate.prefs.MixpadUidHelper;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.BuildUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DataCleaner;
import com.zenlavex.homemate.util.UidUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 设备控制基类
 * Base device control. A device control should inherit this class.
 */
public abstract class BaseDeviceControl extends BaseRequest {
    /**
     * Set through setForAllDevice and passed to RequestFactory only when
     * DeviceCapabilities.isModelE1b7Uid(deviceId) is also true, so it has no effect for other
     * device ids.
     */
    private boolean forAllDevice = false;

    protected DeviceStatusDao mDeviceStatusDao = DeviceStatusDao.getInstance();
    protected DeviceDao mDeviceDao = DeviceDao.getInstance();
    /**
     * Maps a command serial to the Action recorded when the command was sent. An entry is removed
     * when its result is handled and is scanned to match retried events that carry cmd 42. The
     * stop methods clear the whole map.
     */
    private ConcurrentHashMap<Long, Action> mActions = new ConcurrentHashMap<Long, Action>();

    /**
     * Every caller passes the signed-in account's user name as the first argument; the request
     * carries the current family (FamilyManager) as its familyId.
     */
    public void startControlDevice(String familyId, String uid, String deviceId, String command,
                                   int value1, int value2, int value3, int value4,
                                   int value5, boolean isChangeState, int timerDay,
                                   int timerTime) {
        // The null argument selects the RequestConfig overload, so this call ends with subCmd 0,
        // no RequestConfig and no extension object.
        startControlDevice(familyId, uid, deviceId, command,
                value1, value2, value3, value4,
                value5, isChangeState, timerDay,
                timerTime, null);
    }

    public void startControlDevice(String familyId, String uid, String deviceId, String command,
                                   int value1, int value2, int value3, int value4,
                                   int value5, boolean isChangeState, int timerDay,
                                   int timerTime, int subCmd) {
        // Forwards with no RequestConfig and no extension object. A null config is what lets the
        // hub check in the full overload supply one.
        startControlDevice(familyId, uid, deviceId, command,
                value1, value2, value3, value4,
                value5, isChangeState, timerDay,
                timerTime, subCmd, null, null);
    }

    public void startControlDevice(String familyId, String uid, String deviceId, String command,
                                   int value1, int value2, int value3, int value4,
                                   int value5, boolean isChangeState, int timerDay,
                                   int timerTime, int subCmd, JSONObject extendObject) {
        // Keeps the caller's extension object but passes no RequestConfig.
        startControlDevice(familyId, uid, deviceId, command,
                value1, value2, value3, value4,
                value5, isChangeState, timerDay,
                timerTime, subCmd, null, extendObject);
    }

    public void startControlDevice(String familyId, String uid, String deviceId, String command,
                                   int value1, int value2, int value3, int value4,
                                   int value5, boolean isChangeState, int timerDay,
                                   int timerTime, RequestConfig requestConfig) {
        // subCmd defaults to 0 and there is no extension object.
        startControlDevice(familyId, uid, deviceId, command,
                value1, value2, value3, value4,
                value5, isChangeState, timerDay,
                timerTime, 0, requestConfig, null);
    }

    public void startControlDevice(String familyId, String uid, String deviceId, String command,
                                   int value1, int value2, int value3, int value4,
                                   int value5, boolean isChangeState, int timerDay,
                                   int timerTime, int subCmd, RequestConfig requestConfig, JSONObject extendObject) {
        // The flag is 1 only for "disalarm" and 0 for every other command. It is stored in the
        // Action, not in the Command.
        int createTimeFlag = 0;
        if ("off".equals(command)) {
            createTimeFlag = 0;
            // For "off", value2 to value4 are replaced with the device's last stored status, so
            // the off command carries the device's current settings. If no status row exists, the
            // caller's values are sent unchanged.
            DeviceStatus deviceStatus = mDeviceStatusDao.getStatusByDeviceId(deviceId);
            if (deviceStatus != null) {
                // 关闭设备时带着被关闭设备的各个属性
                value2 = deviceStatus.getValue2();
                value3 = deviceStatus.getValue3();
                value4 = deviceStatus.getValue4();
            }
        } else if ("alarm".equals(command)) {
            createTimeFlag = 0;
        } else if ("disalarm".equals(command)) {
            createTimeFlag = 1;
        }

        // When uid equals the hub uid from MixpadUidHelper, any caller config is replaced by a
        // no-network config: target 0, state 1 and the hub default RequestConf. Only the caller's
        // type is kept, or 0 if the caller passed no config.
        if (BuildUtils.isSameUid(uid, MixpadUidHelper.getMixpadUid())) {
            DebugLog.getCommAlt().debug("直接与MixPad主机通信，不走服务器");
            RequestConfig mixpadConfig = new RequestConfig();
            mixpadConfig.isNoNeedNetwork = true;
            mixpadConfig.target = 0;
            mixpadConfig.state = 1;
            mixpadConfig.originalTarget = 0;
            mixpadConfig.requestConf = RequestConf.getHubDefaultRequestConf();
            if (requestConfig == null) {
                mixpadConfig.type = 0;
            } else {
                mixpadConfig.type = requestConfig.type;
            }
            requestConfig = mixpadConfig;
        }
        boolean isRagentCommand = false;
        if (requestConfig == null) {
            isRagentCommand = true;
        }


        // The device type and subtype arguments are 0. The final false is the only argument that
        // differs from the LAN path's call.
        Command controlCommand = RequestFactory.createCommand(mContext, uid,
                FamilyManager.getCurrentFamilyId(), deviceId, 0, 0, command, value1, value2,
                value3, value4, value5, timerDay, timerTime, subCmd, forAllDevice && DeviceCapabilities.isModelE1b7Uid(deviceId),
                requestConfig, extendObject, false);
        if (isRagentCommand) {
            if (requestConfig != null) {
                controlCommand.getConfig().type = isChangeState ? 1 : 0;
            }
        }
        // The serial assigned by RequestFactory is the key that a later ControlDeviceEvent must
        // carry for its result to be found.
        long newSerial = controlCommand.getSerial();

        // The Action records the values actually sent, including any substituted by the "off"
        // branch. Action.isValueEqual later compares them against retried events.
        Action action = new Action(deviceId, command, value1, value2,
                value3, value4, null, 0, createTimeFlag);
        action.setUid(uid);
        // The Action is stored before the command is handed to control, so it is in place when the
        // result event looks up this serial.
        synchronized (this) {
            mActions.put(newSerial, action);
        }
        control(controlCommand);
    }


    /**
     * 局域网控制
     *
     * @param subCmd 子命令
     */
    public void startControlDeviceLan(String familyId, String uid, String deviceId,
                                      String command, int value1, int value2, int value3,
                                      int value4, int value5, boolean isChangeState,
                                      int timerDay, int timerTime, int subCmd,
                                      RequestConfig requestConfig,
                                      JSONObject extendObject) {
        // The LAN path applies the same "off" substitution but has no hub override and no
        // createTimeFlag, and it records no Action. A result event for this serial therefore finds
        // nothing in mActions.
        if ("off".equals(command)) {
            DeviceStatus deviceStatus = mDeviceStatusDao.getStatusByDeviceId(deviceId);
            if (deviceStatus != null) {
                // 关闭设备时带着被关闭设备的各个属性
                value2 = deviceStatus.getValue2();
                value3 = deviceStatus.getValue3();
                value4 = deviceStatus.getValue4();
            }
        }
        boolean isRagentCommand = false;
        if (requestConfig == null) {
            isRagentCommand = true;
        }
        // The final argument true is the only difference from the command built on the non-LAN
        // path.
        Command controlCommand = RequestFactory.createCommand(mContext, uid,
                FamilyManager.getCurrentFamilyId(), deviceId, 0, 0, command, value1, value2,
                value3, value4, value5, timerDay, timerTime, subCmd, forAllDevice && DeviceCapabilities.isModelE1b7Uid(deviceId),
                requestConfig, extendObject, true);
        if (isRagentCommand) {
            if (requestConfig != null) {
                controlCommand.getConfig().type = isChangeState ? 1 : 0;
            }
        }
        controlLan(controlCommand);
    }


    public void startControlDevice(String familyId, String uid, String deviceId, String command,
                                   int value1, int value2, int value3, int value4,
                                   int value5, boolean isChangeState, int timerDay,
                                   int timerTime, int subCmd, int serialFlag, String randomId) {
        // This overload passes serialFlag and randomId through to RequestFactory. It does not
        // apply the "off" substitution.
        Command controlCommand = RequestFactory.createCommand(mContext, uid,
                FamilyManager.getCurrentFamilyId(), deviceId, command, value1, value2, value3, value4, value5,
                timerDay, timerTime, subCmd, serialFlag, randomId);
        // Unlike the other overloads, the type is always set here: 1 when isChangeState is true,
        // otherwise 0.
        controlCommand.getConfig().type = isChangeState ? 1 : 0;

        // The flag follows the same rule as the main overload: 1 for "disalarm", otherwise 0.
        int createTimeFlag = 0;
        if ("alarm".equals(command)) {
            createTimeFlag = 0;
        } else if ("disalarm".equals(command)) {
            createTimeFlag = 1;
        }
        long newSerial = controlCommand.getSerial();
        Action action = new Action(deviceId, command, value1, value2,
                value3, value4, null, 0, createTimeFlag);
        action.setUid(uid);
        synchronized (this) {
            mActions.put(newSerial, action);
        }
        control(controlCommand);
    }

    /**
     * The caller's deviceType and subCmd go straight to RequestFactory, and the trailing argument
     * passes no RequestConfig.
     */
    public void startControlDevice(String familyId, String uid, String deviceId, int deviceType,
                                   int subCmd, String command,
                                   int value1, int value2, int value3, int value4,
                                   int value5, boolean isChangeState, int timerDay,
                                   int timerTime) {
        int createTimeFlag = 0;
        if ("off".equals(command)) {
            createTimeFlag = 0;
            DeviceStatus deviceStatus = mDeviceStatusDao.getStatusByDeviceId(deviceId);
            if (deviceStatus != null) {
                // 关闭设备时带着被关闭设备的各个属性
                value2 = deviceStatus.getValue2();
                value3 = deviceStatus.getValue3();
                value4 = deviceStatus.getValue4();
            }
        } else if ("alarm".equals(command)) {
            createTimeFlag = 0;
        } else if ("disalarm".equals(command)) {
            createTimeFlag = 1;
        }

        Command controlCommand = RequestFactory.createCommand(mContext, uid,
                FamilyManager.getCurrentFamilyId(), deviceId, deviceType, subCmd, command, value1, value2,
                value3, value4, value5, timerDay, timerTime, forAllDevice && DeviceCapabilities.isModelE1b7Uid(deviceId), null);
        // The type is set unconditionally from isChangeState, as in the serialFlag overload.
        controlCommand.getConfig().type = isChangeState ? 1 : 0;
        long newSerial = controlCommand.getSerial();

        Action action = new Action(deviceId, command, value1, value2,
                value3, value4, null, 0, createTimeFlag);
        action.setUid(uid);
        synchronized (this) {
            mActions.put(newSerial, action);
        }
        control(controlCommand);
    }

    /**
     * When UidUtil.canControlLocally accepts the command, its config is changed to no-network,
     * state 1 and target 0. These are the same values the hub override uses. A command without a
     * config is sent as is.
     */
    private void control(Command controlCommand) {
        // 可本地控制时直接发给主机，不走服务器
        if (UidUtil.canControlLocally(mContext, controlCommand)) {
            RequestConfig requestConfig = controlCommand.getConfig();
            if (requestConfig != null) {
                requestConfig.isNoNeedNetwork = true;
                requestConfig.state = 1;
                requestConfig.target = 0;
                controlCommand.setConfig(requestConfig);
            }
        }
        // The command is registered before it is sent. onEventMainThread removes it only after the
        // callbacks have run and hands it to mIRequestCommandCallback.
        CommandRegistry.getInstance().register(controlCommand);

        doRequestAsync(mContext, this, controlCommand);
    }

    /**
     * 局域网控制
     *
     * @param controlCommand controlCommand
     */
    private void controlLan(Command controlCommand) {
        // 可本地控制时直接发给主机，不走服务器
        if (UidUtil.canControlLocally(mContext, controlCommand)) {
            // The local-control rewrite matches the one in control.
            RequestConfig requestConfig = controlCommand.getConfig();
            if (requestConfig != null) {
                requestConfig.isNoNeedNetwork = true;
                requestConfig.state = 1;
                requestConfig.target = 0;
                controlCommand.setConfig(requestConfig);
            }
        }
        // The command is sent without a CommandRegistry entry, so mIRequestCommandCallback is
        // never given it.
        doLanRequestAsync(controlCommand);
    }


    /**
     * Called on the main thread with the result code after any rewriting in onEventMainThread, and
     * before the overload that also receives the serial.
     */
    public abstract void onControlDeviceResult(String uid, String deviceId, int result);

    @Override
    public void stopRequest() {
        // The superclass stops the request first, then the pending Actions are dropped. Any later
        // result for those serials then finds no Action.
        super.stopRequest();

        synchronized (this) {
            mActions.clear();
        }
    }

    @Override
    public void stopProcessResult() {
        super.stopProcessResult();
        synchronized (this) {
            mActions.clear();
        }
    }

    /**
     * Unregisters from the event bus first so no further ControlDeviceEvent is delivered, then
     * clears the Actions and stops the request. stopRequest clears the map again.
     */
    public final void stopControl() {
        DebugLog.getComm().warn("stopControl()");
        unregisterEvent(BaseDeviceControl.this);
        synchronized (this) {
            mActions.clear();
        }
        stopRequest();
    }

    /**
     * 在ui线程，处理命令执行的结果
     * Process the result of the command.
     *
     * @param event the event which is posted to event bus.
     */
    public final void onEventMainThread(ControlDeviceEvent event) {
        long reSerial = event.getSerial();
        // Only serials accepted by needProcess are handled as replies. Any other serial falls
        // through to the cmd 42 retry lookup below.
        if (needProcess(reSerial)) {
            stopRequest(reSerial);
            int result = event.getResult();
            Action removeAction;
            synchronized (this) {
                removeAction = mActions.remove(reSerial);
            }
            // Without a stored Action, the event is only logged. No callback runs and the command
            // stays in CommandRegistry.
            if (removeAction == null) {
                DebugLog.getComm().warn("ControlDeviceEvent:action == null,the serial is " + reSerial);
            } else {
                String uid = event.getUid();
                // 设备ID或场景ID
                String id = removeAction.getDeviceId();
                // id may be a scene id, in which case this lookup may not find a device.
                Device device = mDeviceDao.getDeviceById(id);
                // For result 8, a supported device is marked offline, and when it is a bridge
                // every device under the uid is marked offline too. Otherwise, for a controllable
                // model uid, the hub is marked offline in prefs and the code becomes 373. For
                // example, 8 for an unsupported device on such a uid reaches the callbacks as 373.
                if (result == 8) {
                    if (DeviceCapabilities.getInstance().isSupportedDevice(device)) {
                        mDeviceStatusDao.updateOnline(id, 0);
                        if (DeviceCapabilities.isBridgeDevice(device)) {
                            mDeviceStatusDao.updateOnlineByUid(uid, 0);
                        }
                    } else if (DeviceCapabilities.getInstance().isControllableModelUid(uid)) {
                        DebugLog.getCommAlt().warn("Hub(" + uid + ") is offline.");
                        DeviceOnlinePrefs.setOffline(mContext, uid);
                        result = 373;
                    }
                } else if (result == 0) {
                    // For result 0, a bridge device marks every device under the uid online.
                    // Otherwise only this id is marked online, and only for a controllable uid.
                    if (DeviceCapabilities.isBridgeDevice(device)) {
                        mDeviceStatusDao.updateOnlineByUid(uid, 1);
                    } else if (DeviceCapabilities.getInstance().isControllableUid(uid)) {
                        mDeviceStatusDao.setOnline(id, 1);
                    }
                } else if (result == 322
                        || result == 286
                        || result == 141) {
                    // Codes 322, 286 and 141 are rewritten only for commands other than "scene
                    // control" whose device is stored as offline: to 372 for a controllable model
                    // uid, otherwise to 8. A rewritten 8 does not run the offline branch above.
                    if (!"scene control".equals(removeAction.getCommand())) {
                        if (!mDeviceStatusDao.isOnline(id)) {
                            if (DeviceCapabilities.getInstance().isControllableModelUid(uid)) {
                                result = 372;
                            } else {
                                result = 8;
                            }
                        }
                    }
                } else if (result == 26 || result == 30) {
                    // For code 30 with a non-empty uid, all data for the uid in the current family
                    // is deleted. For both 26 and 30, the device's linkages, device row and scene
                    // bindings are then deleted by id. The "device" view event is posted after
                    // that.
                    if (!TextUtils.isEmpty(uid) && event.getResult() == 30) {
                        DataCleaner.deleteDeviceData(mContext, FamilyManager.getCurrentFamilyId(), uid);
                    }

                    if (!TextUtils.isEmpty(id)) {
                        DebugLog.getCommAlt().warn("Start to delete device.deviceId:" + id);
                        LinkageDao linkageDao = new LinkageDao();
                        linkageDao.deleteByDeviceId(id);
                        DeviceDao.getInstance().deleteDevice(id);
                        new SceneBindSaver().deleteByDeviceId(id);
                    }
                    ViewEvent.postViewEvent("device");
                } else if (result == 6) {
                    // For code 6, the order is: linkage outputs, conditions and scene binds by
                    // uid, then remote binds for the uid's devices, then the uid's device data,
                    // then the "device" view event.
                    String currentFamilyId = FamilyManager.getCurrentFamilyId();
                    DebugLog.getCommAlt().debug("Delete " + uid + " from family " + currentFamilyId);
                    deleteLinkageByUid(mContext, uid);
                    delRemoteBindByUid(uid);
                    DataCleaner.deleteDeviceData(mContext, currentFamilyId, uid);
                    ViewEvent.postViewEvent("device");
                } else if (result == 60) {
                    // The disconnect and status change apply only when the uid's user is logged
                    // in. Status -1 goes with the logged intent to use the server next time.
                    if (SessionManager.isUserLoggedIn(mContext, uid)) {
                        ConnectionManager.disconnect(uid);
                        UserPrefs.setUserStatus(mContext, uid, -1);
                        DebugLog.getCommAlt().warn("No permission to control device,set to server next time.");
                    }
                }
                // Both callbacks, and the listener through event.setResult, receive the possibly
                // rewritten code. For example, a 322 reply for an offline device arrives as 8 or
                // 372.
                onControlDeviceResult(uid, id, result);
                onControlDeviceResult(event.getSerial(), uid, id, result);
                if (eventDataListener != null) {

                    event.setResult(result);
                    eventDataListener.onResultReturn(event);
                }

                // 到此，命令已经执行完成了，并且回调已经执行，所以可以移除这个命令了
                Command remove = CommandRegistry.getInstance().remove(reSerial);
                // Runs only after every callback has run. The registry entry is handed on with the
                // final result code.
                if (remove != null && mIRequestCommandCallback != null) {
                    mIRequestCommandCallback.onCommandResult(result, remove);
                }
            }
        } else {
            // 无效的序列号
            if (event.getCmd() == 42) {
                // 再次处理
                Action reAction = event.getAction();
                // A cmd 42 event whose serial was rejected is matched by value against the pending
                // Actions. The first equal Action supplies its serial. newSerial stays -1 unless a
                // match breaks the loop.
                Action action = null;
                long newSerial = -1;
                synchronized (this) {
                    if (mActions != null && !mActions.isEmpty()) {
                        for (Map.Entry<Long, Action> entry : mActions.entrySet()) {
                            Action value = entry.getValue();
                            if (Action.isValueEqual(value, reAction)) {
                                newSerial = entry.getKey();
                                action = value;
                                break;
                            } else {
                                // 如果没有通过这个Action，来找出一个新的serial，则还原。
                                newSerial = -1;
                            }
                        }
                    }
                }
                // On a match, the event is rewritten to cmd 15 with the found serial and result 0,
                // then handled again. Because cmd is now 15, a second rejection is only logged and
                // does not recurse.
                if (action != null && newSerial != -1) {
                    event.setCmd(15);
                    event.setSerial(newSerial);
                    event.setResult(0);
                    // 重新设置serial，组新分配指令。
                    onEventMainThread(event);
                } else {
                    // 已经处理过的序列号
                    DebugLog.getComm().warn("ControlDeviceEvent:Has been process " + reAction);
                }
            } else {
                // Events with other cmd values and a rejected serial are only logged, together
                // with the serials this request holds.
                DebugLog.getComm().warn(
                        "Serial not equal.reSerial:" + reSerial + ",serial:" + mSerials + ","
                                + this);
            }
        }
    }

    /**
     * 在ui线程，执行事件完成后调用
     * <p/>
     * <p/>
     * Invoked after device control is operated in ui thread.
     *
     * @param serial the serial of the command.
     * @param uid    the hub's uid.
     * @param id     the device id or scene id.
     * @param result the result of device control.
     */
    public void onControlDeviceResult(long serial, String uid, String id, int result) {

    }

    @Override
    protected void onAsyncException(String uid, long serial, int result) {
        // A failed asynchronous send is posted as a cmd 15 ControlDeviceEvent on the default
        // EventBus. onEventMainThread then treats it like a device reply for that serial and
        // result.
        EventBus.getDefault().post(new ControlDeviceEvent(uid, 15, serial, result));
    }

    public void setForAllDevice(boolean updataAllDevice) {
        // Affects only commands built after this call.
        this.forAllDevice = updataAllDevice;
    }

    public void deleteLinkageByUid(Context context, String uid) {
        // Deletes every linkage output, linkage condition and scene binding whose "uid" column
        // matches.
        LinkageOutputDao linkageOutputDao = new LinkageOutputDao();
        linkageOutputDao.deleteByColumn("uid", uid);

        LinkageConditionDao linkageConditionDao = LinkageConditionDao.getInstance();
        linkageConditionDao.deleteByColumn("uid", uid);

        SceneBindSaver sceneBindSaver = new SceneBindSaver();
        sceneBindSaver.deleteByColumn("uid", uid);
    }

    /**
     * 删除wifi设备，同时删除对应的遥控器绑定记录
     *
     * @param uid hubUid
     */
    private void delRemoteBindByUid(String uid) {
        // An empty uid deletes nothing. Otherwise every device stored under the uid has its remote
        // binding rows deleted by device id.
        if (!TextUtils.isEmpty(uid)) {
            DebugLog.getDeviceLog().info("删除wifi设备,同时删除对应的遥控器绑定 ； delete device uid = " + uid);
            List<Device> devices = DeviceDao.getInstance().queryDevicesOrderedByUpdate(uid);
            if (CollectionUtil.isNotEmpty(devices)) {
                RemoteBindDao remoteBindDao = new RemoteBindDao();
                for (Device device : devices) {
                    remoteBindDao.deleteByDeviceId(device.getDeviceId());
                }
            }
        }
    }
}
