/*
 * Routes each JSON message that arrives on a server or gateway socket to a handler chosen by its
 * numeric cmd. Each handler parses the payload with AuthorityParser, Gson or org.json, writes some
 * results to DAOs or preference stores, and posts a typed event on the default greenrobot
 * EventBus. For every message except status 17, dispatch first posts a generic BaseEvent, then
 * runs the command handler, then applies status-driven follow-ups such as reloading server data,
 * switching a gateway to local socket mode or re-sending a hub login. It then forwards the message
 * to MessageDispatcher. The handlers share the Android context and the DAO, load-counter and
 * loader objects set up in the constructor. Exceptions raised while handling are caught and logged
 * in dispatch, so the caller never sees them.
 */
package com.zenlavex.homemate.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenlavex.homemate.ble.record.DeviceRecordScheduler;
import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.bo.AuthUnlockData;
import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.ChannelCollection;
import com.zenlavex.homemate.bo.Countdown;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.bo.DeviceJoinIn;
import com.zenlavex.homemate.bo.DeviceQueryUnbind;
import com.zenlavex.homemate.bo.DeviceSetting;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.DistributionBoxData;
import com.zenlavex.homemate.bo.DoorUserData;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.FrequentlyMode;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.KKDevice;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageFail;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.bo.MessageLast;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.bo.MessageSecurity;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.bo.QueryNotificationData;
import com.zenlavex.homemate.bo.RemoteBind;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.bo.SecLeftCallCount;
import com.zenlavex.homemate.bo.SensorData;
import com.zenlavex.homemate.bo.SensorEvent;
import com.zenlavex.homemate.bo.SensorHourData;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.bo.TimingGroup;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.bo.authority.AuthorityDevice;
import com.zenlavex.homemate.bo.authority.AuthorityRoom;
import com.zenlavex.homemate.bo.authority.AuthorityScene;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseAllStatus;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseCountdown;
import com.zenlavex.homemate.bo.statistics.TableStatistics;
import com.zenlavex.homemate.common.util.GsonManager;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.message.CommandNames;
import com.zenlavex.homemate.core.message.MessageDispatcher;
import com.zenlavex.homemate.core.load.LoadManager;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.ReadDataResult;
import com.zenlavex.homemate.core.load.ServerLoader;
import com.zenlavex.homemate.core.load.TableLoadStatistics;
import com.zenlavex.homemate.core.load.table.LoadTableCache;
import com.zenlavex.homemate.core.load.table.TableUpdateTimes;
import com.zenlavex.homemate.dao.CameraInfoDao;
import com.zenlavex.homemate.dao.ClotheShorseCountdownDao;
import com.zenlavex.homemate.dao.ClotheShorseStatusDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceJoinInDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.dao.FrequentlyModeDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.KKDeviceManager;
import com.zenlavex.homemate.dao.KKIrDao;
import com.zenlavex.homemate.dao.LinkageConditionDao;
import com.zenlavex.homemate.dao.LinkageDao;
import com.zenlavex.homemate.dao.LinkageOutputDao;
import com.zenlavex.homemate.dao.MessageLastDao;
import com.zenlavex.homemate.dao.PowerStatusDao;
import com.zenlavex.homemate.dao.SceneBindSaver;
import com.zenlavex.homemate.dao.SensorDataDao;
import com.zenlavex.homemate.dao.SensorEventDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.event.ActivateCountdownEvent;
import com.zenlavex.homemate.event.ActivateLinkageEvent;
import com.zenlavex.homemate.event.ActivateTimerEvent;
import com.zenlavex.homemate.event.AddCameraEvent;
import com.zenlavex.homemate.event.AddCountdownEvent;
import com.zenlavex.homemate.event.AddDeviceEvent;
import com.zenlavex.homemate.event.AddFloorAndRoomEvent;
import com.zenlavex.homemate.event.AddFloorEvent;
import com.zenlavex.homemate.event.AddIrKeyEvent;
import com.zenlavex.homemate.event.AddLinkageEvent;
import com.zenlavex.homemate.event.AddModifyTimingGroupEvent;
import com.zenlavex.homemate.event.AddRoomEvent;
import com.zenlavex.homemate.event.AddRoomsEvent;
import com.zenlavex.homemate.event.AddSceneBindEvent;
import com.zenlavex.homemate.event.AddSceneEvent;
import com.zenlavex.homemate.event.AddTimerEvent;
import com.zenlavex.homemate.event.AlarmLevelSetEvent;
import com.zenlavex.homemate.event.AlarmMuteSetEvent;
import com.zenlavex.homemate.event.AlloneLearnedEvent;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.BrightnessControlEvent;
import com.zenlavex.homemate.event.CancelCollectChannelEvent;
import com.zenlavex.homemate.event.CheckEmailCodeEvent;
import com.zenlavex.homemate.event.CheckSmsCodeEvent;
import com.zenlavex.homemate.event.ClearArmEvent;
import com.zenlavex.homemate.event.ClockSyncEvent;
import com.zenlavex.homemate.event.CollectChannelEvent;
import com.zenlavex.homemate.event.ControlDeviceEvent;
import com.zenlavex.homemate.event.ControllerDataQueryEvent;
import com.zenlavex.homemate.event.ControllerOnOffEvent;
import com.zenlavex.homemate.event.ControllerProtectEvent;
import com.zenlavex.homemate.event.ControllerQueryPowerEvent;
import com.zenlavex.homemate.event.ControllerSortEvent;
import com.zenlavex.homemate.event.DeleteActivateTimingGroupEvent;
import com.zenlavex.homemate.event.DeleteCountdownEvent;
import com.zenlavex.homemate.event.DeleteDeviceEvent;
import com.zenlavex.homemate.event.DeleteFamilyMemberEvent;
import com.zenlavex.homemate.event.DeleteFloorEvent;
import com.zenlavex.homemate.event.DeleteIrKeyEvent;
import com.zenlavex.homemate.event.DeleteLinkageEvent;
import com.zenlavex.homemate.event.DeleteRoomEvent;
import com.zenlavex.homemate.event.DeleteSceneBindEvent;
import com.zenlavex.homemate.event.DeleteSceneBindReportEvent;
import com.zenlavex.homemate.event.DeleteSceneEvent;
import com.zenlavex.homemate.event.DeleteTimerEvent;
import com.zenlavex.homemate.event.DeleteUserEvent;
import com.zenlavex.homemate.event.DeviceBindEvent;
import com.zenlavex.homemate.event.DeviceJoinEvent;
import com.zenlavex.homemate.event.DeviceQueryUnbindEvent;
import com.zenlavex.homemate.event.DeviceSearchEvent;
import com.zenlavex.homemate.event.DeviceSettingEvent;
import com.zenlavex.homemate.event.DeviceUnbindEvent;
import com.zenlavex.homemate.event.DistributionBoxCacheDataEvent;
import com.zenlavex.homemate.event.DistributionBoxDataQueryEvent;
import com.zenlavex.homemate.event.EnableSceneServiceEvent;
import com.zenlavex.homemate.event.FamilyMemberResponseEvent;
import com.zenlavex.homemate.event.GatewayBindingEvent;
import com.zenlavex.homemate.event.GetEmailCodeEvent;
import com.zenlavex.homemate.event.GetSecurityCallCountEvent;
import com.zenlavex.homemate.event.GetSmsCodeEvent;
import com.zenlavex.homemate.event.HeartbeatEvent;
import com.zenlavex.homemate.event.InfoPushEvent;
import com.zenlavex.homemate.event.InviteFamilyMemberEvent;
import com.zenlavex.homemate.event.InviteUserEvent;
import com.zenlavex.homemate.event.LevelDelayTimeEvent;
import com.zenlavex.homemate.event.LogoutEvent;
import com.zenlavex.homemate.event.ModifyCountdownEvent;
import com.zenlavex.homemate.event.ModifyDeviceEvent;
import com.zenlavex.homemate.event.ModifyFloorEvent;
import com.zenlavex.homemate.event.ModifyHomeNameEvent;
import com.zenlavex.homemate.event.ModifyIrKeyEvent;
import com.zenlavex.homemate.event.ModifyNicknameEvent;
import com.zenlavex.homemate.event.ModifyPasswordEvent;
import com.zenlavex.homemate.event.ModifyRoomEvent;
import com.zenlavex.homemate.event.ModifySceneBindEvent;
import com.zenlavex.homemate.event.ModifySceneEvent;
import com.zenlavex.homemate.event.ModifyTimerEvent;
import com.zenlavex.homemate.event.NewSecurityEvent;
import com.zenlavex.homemate.event.OOReportEvent;
import com.zenlavex.homemate.event.OffDelayTimeEvent;
import com.zenlavex.homemate.event.PowerStatusEvent;
import com.zenlavex.homemate.event.PropertyReportEvent;
import com.zenlavex.homemate.event.QueryDataEvent;
import com.zenlavex.homemate.event.QueryFrimwareVersionEvent;
import com.zenlavex.homemate.event.QueryLastMessageEvent;
import com.zenlavex.homemate.event.QuerySearchSpecialDataEvent;
import com.zenlavex.homemate.event.QueryStatisticsEvent;
import com.zenlavex.homemate.event.QueryUserMessageEvent;
import com.zenlavex.homemate.event.QueryWifiDeviceDataEvent;
import com.zenlavex.homemate.event.RegisterEvent;
import com.zenlavex.homemate.event.RequestKeyEvent;
import com.zenlavex.homemate.event.ResetEvent;
import com.zenlavex.homemate.event.ResetPasswordEvent;
import com.zenlavex.homemate.event.SceneBindReportEvent;
import com.zenlavex.homemate.event.SensorAverageEvent;
import com.zenlavex.homemate.event.SensorDataReportEvent;
import com.zenlavex.homemate.event.SensorReportEvent;
import com.zenlavex.homemate.event.SetDistributionBoxMainBreakEvent;
import com.zenlavex.homemate.event.SetFrequentlyModeEvent;
import com.zenlavex.homemate.event.SetLinkageEvent;
import com.zenlavex.homemate.event.SetMessagePushEvent;
import com.zenlavex.homemate.event.SetSecurityWarningEvent;
import com.zenlavex.homemate.event.SetSubDeviceTypeEvent;
import com.zenlavex.homemate.event.StartLearningEvent;
import com.zenlavex.homemate.event.StartLearningResultEvent;
import com.zenlavex.homemate.event.StatusRecordEvent;
import com.zenlavex.homemate.event.StopLearningEvent;
import com.zenlavex.homemate.event.SyscnDataEvent;
import com.zenlavex.homemate.event.ThemeSettingEvent;
import com.zenlavex.homemate.event.ThirdBindEvent;
import com.zenlavex.homemate.event.ThirdRegisterEvent;
import com.zenlavex.homemate.event.ThirdUnbindEvent;
import com.zenlavex.homemate.event.ThirdVerifyEvent;
import com.zenlavex.homemate.event.TokenReportEvent;
import com.zenlavex.homemate.event.UserBindEvent;
import com.zenlavex.homemate.event.WifiUpdateEvent;
import com.zenlavex.homemate.event.bindaction.remote.DeleteRemoteBindReportEvent;
import com.zenlavex.homemate.event.bindaction.remote.NRemoteBindEvent;
import com.zenlavex.homemate.event.bindaction.remote.RemoteBindEvent;
import com.zenlavex.homemate.event.bindaction.remote.RemoteBindEventAction;
import com.zenlavex.homemate.event.bindaction.remote.RemoteBindReportEvent;
import com.zenlavex.homemate.event.clotheshorse.ClotheShorseAllStatusEvent;
import com.zenlavex.homemate.event.clotheshorse.ClotheShorseControlEvent;
import com.zenlavex.homemate.event.clotheshorse.ClotheShorseStatusReportEvent;
import com.zenlavex.homemate.event.clotheshorse.ClotheShorseTimeReportEvent;
import com.zenlavex.homemate.event.clotheshorse.ClotheshorseTimeSetEvent;
import com.zenlavex.homemate.event.danale.DanaleApplyServiceEven;
import com.zenlavex.homemate.event.danale.DanaleGetTokenEvent;
import com.zenlavex.homemate.event.danale.DanaleQueryShareUsersEvent;
import com.zenlavex.homemate.event.danale.DanaleSearchUserNameEvent;
import com.zenlavex.homemate.event.family.AddFamilyEvent;
import com.zenlavex.homemate.event.family.DeleteFamilyEvent;
import com.zenlavex.homemate.event.family.DeleteFamilyUserEvent;
import com.zenlavex.homemate.event.family.InviteFamilyEvent;
import com.zenlavex.homemate.event.family.JoinFamilyAsAdminEvent;
import com.zenlavex.homemate.event.family.JoinFamilyEvent;
import com.zenlavex.homemate.event.family.JoinFamilyResponseEvent;
import com.zenlavex.homemate.event.family.LeaveFamilyEvent;
import com.zenlavex.homemate.event.family.ModifyAdminAuthroityEvent;
import com.zenlavex.homemate.event.family.ModifyAuthroityDeviceEvent;
import com.zenlavex.homemate.event.family.ModifyAuthroityRoomEvent;
import com.zenlavex.homemate.event.family.ModifyAuthroityUserEvent;
import com.zenlavex.homemate.event.family.ModifyFamilyEvent;
import com.zenlavex.homemate.event.family.ModifyFamilyMemberEvent;
import com.zenlavex.homemate.event.family.QueryAdminFamilyEvent;
import com.zenlavex.homemate.event.family.QueryFamilyDeviceAuthroityEvent;
import com.zenlavex.homemate.event.family.QueryFamilyEvent;
import com.zenlavex.homemate.event.family.QueryFamilyInfoEvent;
import com.zenlavex.homemate.event.family.QueryFamilyRoomAuthroityEvent;
import com.zenlavex.homemate.event.family.QueryFamilySceneAuthroityEvent;
import com.zenlavex.homemate.event.family.QueryFamilyUsersEvent;
import com.zenlavex.homemate.event.family.QueryNotificationAuthEvent;
import com.zenlavex.homemate.event.family.RecoveryFamilyEvent;
import com.zenlavex.homemate.event.gateway.HubUpgradeEvent;
import com.zenlavex.homemate.event.gateway.HubUpgradeState;
import com.zenlavex.homemate.event.gateway.UdpSearchGatewayEvent;
import com.zenlavex.homemate.event.lock.AuthCancelUnlockEvent;
import com.zenlavex.homemate.event.lock.AuthClearRecordEvent;
import com.zenlavex.homemate.event.lock.AuthResendUnlockEvent;
import com.zenlavex.homemate.event.lock.AuthSetNameEvent;
import com.zenlavex.homemate.event.lock.AuthUnlockEvent;
import com.zenlavex.homemate.model.base.BaseResult;
import com.zenlavex.homemate.model.danale.DanaleApplyServiceResponeBean;
import com.zenlavex.homemate.model.danale.DanaleGetTokenBean;
import com.zenlavex.homemate.model.danale.DeviceShareBean;
import com.zenlavex.homemate.model.device.DeviceDeletedReportEvent;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.model.login.LoginRequest;
import com.zenlavex.homemate.model.main.MainEvent;
import com.zenlavex.homemate.model.power.DevicePower;
import com.zenlavex.homemate.model.power.QueryPowerEvent;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;
import com.zenlavex.homemate.prefs.DeviceStatusPrefs;
import com.zenlavex.homemate.prefs.LockPrefs;
import com.zenlavex.homemate.prefs.SessionKeyPrefs;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.SocketModeStore;
import com.zenlavex.homemate.prefs.UpdateTimeStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DataCleaner;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.LoginNotifier;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeUtil;
import com.zenlavex.homemate.util.UidUtil;
import com.zenlavex.searchgateway.cache.GatewayWifiMacCache;
import com.zenlavex.searchgateway.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket指令处理分发器
 */
public class ServerMessageDispatcher {

    /**
     * Android context used for preference stores, network checks, login requests and parsers that
     * need it; infoPush receives it as an explicit argument.
     */
    private Context context;
    /**
     * Device-status DAO singleton; propertyReport writes status values through it and onlineReport
     * updates the per-device online flag through it.
     */
    private DeviceStatusDao deviceStatusTable;
    /**
     * Device DAO singleton used to resolve a deviceId to a stored Device and to save devices
     * announced by new-device reports.
     */
    private DeviceDao deviceTable;
    /**
     * Load bookkeeping singleton consulted only for status 41. It decides, per message serial,
     * whether a reload was already tried too often and whether the stored update time should be
     * cleared first.
     */
    private LoadManager loadCounter;

    /**
     * Loader owned by this dispatcher instance and built from the same context; it runs the full
     * server load triggered by status 41.
     */
    private ServerLoader serverLoader;

    /**
     * Takes the shared singletons once, so every handler of this instance uses the same DAO and
     * load-counter objects. Only the ServerLoader is created per instance. The context is stored
     * as given and is used for every preference and network call below.
     */
    public ServerMessageDispatcher(Context context) {
        this.context = context;
        deviceStatusTable = DeviceStatusDao.getInstance();
        deviceTable = DeviceDao.getInstance();
        loadCounter = LoadManager.getInstance();
        serverLoader = new ServerLoader(context);
    }

    /**
     * 处理联网模式下socket消息状态。
     *
     * @param jsonObject {@link JSONObject}
     * @param sessionId  sessionId
     * @param userName   userName
     */
    public void dispatch(JSONObject jsonObject, String sessionId, String userName,
                         int serversocketPort) {
        // Reads the envelope fields once and passes them to the handlers as plain values. Status
        // drives three stages: the generic event, the command handler and the follow-ups after the
        // switch. Everything runs inside one try, so an exception in a handler skips the remaining
        // steps for that message, including the status follow-ups and the MessageDispatcher call.
        try {
            // optInt returns 0 when cmd is missing, so such a message reaches the case 0 handler.
            // optLong and optInt give serial -1 and status -1 when absent. A status of -1 then
            // matches none of the follow-up branches below.
            int cmd = jsonObject.optInt("cmd");
            long serial = jsonObject.optLong("serial", -1);
            int status = jsonObject.optInt("status", -1);
            // uid is the envelope's gateway or device id. It becomes the uid of the generic event
            // and of the status follow-ups, whatever uid the individual handlers read for
            // themselves.
            String uid = jsonObject.optString("uid");
            if (jsonObject != null) {
                // The readable command name is used only in the debug log line; routing uses the
                // numeric cmd.
                String cmdStr = CommandNames.lookup(cmd);
                DebugLog.getCommAlt().debug("Handle " + cmdStr + "-" + cmd + ",serial:" + serial + ",sessionId:" + sessionId);
            }
            // Status 17 ends processing at once. Only an error naming the session id is logged. No
            // BaseEvent is posted, no handler runs, no follow-up runs and MessageDispatcher never
            // sees the message.
            if (status == 17) {
                DebugLog.getComm().error("sessionId:" + sessionId + "失效");
            } else {
                // This check needs all three conditions: the uid belongs to a controllable model,
                // SessionManager reports no logged-in user for it, and the gateway session id
                // stored in SessionPrefs equals the session this message came in on. When they all
                // hold, the code writes an error log and changes nothing else. Processing then
                // continues normally.
                if (status == 60 && DeviceCapabilities.getInstance().isControllableModelUid(uid) && !SessionManager.isUserLoggedIn(context, uid)) {
                    String sessionIdL = SessionPrefs.getGatewaySessionId(context, uid);
                    if (!TextUtils.isEmpty(sessionIdL) && sessionIdL.equals(sessionId)) {
                        DebugLog.getCommAlt().error(uid + "主机没有本地登录，但用户操作了其他接口导致主机返回无权限操作，通知重连主机");
                    }
                }
                // This BaseEvent is built once. Inline cases for family, remote-bind,
                // status-record and distribution-box messages wrap it into their own event types.
                // Handlers that build their own events ignore it. The postBaseEvent call that
                // follows posts a separate generic event carrying the raw JSON before the switch
                // runs.
                BaseEvent baseEvent = new BaseEvent(cmd, serial, uid, status);

                // 每条消息都先发出通用结果事件
                postBaseEvent(cmd, serial, status, uid, jsonObject);

                // Because the generic event has already been posted, subscribers to BaseEvent get
                // the raw result even when the specific handler below throws. Commands without a
                // case reach default and receive only that generic event, the status follow-ups
                // and the MessageDispatcher call. Several codes share one handler, and cmd is
                // passed through where the event must record which code arrived.
                switch (cmd) {
                    // cmd 0 carries the key reply; requestKey stores the key under the session id
                    // that dispatch received.
                    case 0:
                        requestKey(status, serial, jsonObject, sessionId);
                        break;
                    // Codes 2 and 87 have explicit empty cases. They get only the generic event,
                    // the follow-ups and the MessageDispatcher pass.
                    case 2:
                        break;
                    case 3:
                        queryStatistics(status, serial, jsonObject);
                        break;
                    case 4:
                        queryData(status, serial, jsonObject);
                        break;
                    case 5:
                        deviceSearch(status, serial, jsonObject);
                        break;
                    case 7:
                        addFloor(status, serial, jsonObject);
                        break;
                    case 8:
                        addRoom(status, serial, jsonObject);
                        break;
                    case 9:
                        modifyFloor(status, serial, jsonObject);
                        break;
                    case 10:
                        modifyRoom(status, serial, jsonObject);
                        break;
                    case 11:
                        modifyHomeName(status, serial, jsonObject);
                        break;
                    case 12:
                        deleteFloor(status, serial, jsonObject);
                        break;
                    case 13:
                        deleteRoom(status, serial, jsonObject);
                        break;
                    // Codes 14 and 73 both go to modifyDevice, which puts the received cmd into
                    // the event so subscribers can tell the two apart.
                    case 14:
                    case 73:
                        modifyDevice(cmd, status, serial, jsonObject);
                        break;
                    case 15:
                        controlDevice(status, serial, jsonObject);
                        break;
                    // Codes 17 and 115 share addDevice. That method reads cmd again from the JSON
                    // instead of taking it as a parameter, and the value matches the switch value.
                    case 17:
                    case 115:
                        addDevice(status, serial, jsonObject);
                        break;
                    case 18:
                        deleteDevice(status, serial, jsonObject);
                        break;
                    case 19:
                        addScene(status, serial, jsonObject);
                        break;
                    case 20:
                        modifyScene(status, serial, jsonObject);
                        break;
                    case 21:
                        deleteScene(status, serial, jsonObject);
                        break;
                    case 22:
                        addSceneBind(cmd, status, serial, jsonObject);
                        break;
                    case 23:
                        modifySceneBind(cmd, status, serial, jsonObject);
                        break;
                    case 24:
                        deleteSceneBind(cmd, status, serial, jsonObject);
                        break;
                    case 25:
                        startLearning(status, serial, jsonObject);
                        break;
                    case 26:
                        stopLearning(status, serial, jsonObject);
                        break;
                    // Codes 28, 29 and 30 share one handler. The RemoteBindEventAction argument
                    // (ADD, MODIFY, DELETE) tells subscribers which operation answered.
                    case 28:
                        remoteBind(RemoteBindEventAction.ADD, cmd, status, serial, jsonObject);
                        break;
                    case 29:
                        remoteBind(RemoteBindEventAction.MODIFY, cmd, status, serial, jsonObject);
                        break;
                    case 30:
                        remoteBind(RemoteBindEventAction.DELETE, cmd, status, serial, jsonObject);
                        break;
                    case 31:
                        deviceReset(status, serial, jsonObject);
                        break;
                    case 32:
                        heartbeat(status, serial, jsonObject);
                        break;
                    case 35:
                        deleteUser(status, serial, jsonObject);
                        break;
                    case 36:
                        modifyPassword(status, serial, jsonObject);
                        break;
                    // newDevice takes no status argument, so devices and conditions in the payload
                    // are parsed and saved whatever status the message carries.
                    case 37:
                        newDevice(serial, jsonObject);
                        break;
                    case 39:
                    case 40:
                        sceneBindReport(status, serial, jsonObject);
                        break;
                    case 41:
                        deleteSceneBindReport(cmd, status, serial, jsonObject);
                        break;
                    case 42:
                        propertyReport(status, serial, jsonObject);
                        break;
                    case 43:
                        learningResult(status, serial, jsonObject);
                        break;
                    case 44:
                    case 45:
                        remoteBindReport(status, serial, jsonObject);
                        break;
                    case 46:
                        deleteRemoteBindReport(cmd, status, serial, jsonObject);
                        break;
                    case 47:
                        timeSync(status, serial, jsonObject);
                        break;
                    case 48:
                        deviceBind(cmd, status, serial, jsonObject);
                        break;
                    case 49:
                        getSmsCode(status, serial, jsonObject);
                        break;
                    case 50:
                        checkSmsCode(status, serial, jsonObject);
                        break;
                    case 51:
                        register(status, serial, jsonObject);
                        break;
                    case 52:
                        addFloorAndRoom(status, serial, jsonObject);
                        break;
                    case 53:
                        onlineReport(status, serial, jsonObject);
                        break;
                    case 54:
                        addCamera(status, serial, jsonObject);
                        break;
                    // The timer handlers take (status, cmd, ...) while most other handlers take
                    // (cmd, status, ...). Both are ints, so swapping them still compiles; keep the
                    // order as written when adding cases.
                    case 55:
                    case 210:
                        addTimer(status, cmd, serial, jsonObject);
                        break;
                    case 56:
                        logout(cmd, status, serial, jsonObject);
                        break;
                    case 57:
                    case 212:
                        deleteTimer(status, cmd, serial, jsonObject);
                        break;
                    case 58:
                    case 213:
                        activateTimer(status, cmd, serial, jsonObject);
                        break;
                    case 59:
                    case 211:
                        modifyTimer(status, cmd, serial, jsonObject);
                        break;
                    case 60:
                    case 164:
                        addLinkage(cmd, status, serial, jsonObject);
                        break;
                    case 61:
                    case 165:
                        setLinkage(cmd, status, serial, jsonObject);
                        break;
                    case 62:
                    case 166:
                        deleteLinkage(cmd, status, serial, jsonObject);
                        break;
                    case 63:
                        addIrKey(status, serial, jsonObject);
                        break;
                    case 64:
                        modifyIrKey(status, serial);
                        break;
                    case 65:
                        deleteIrKey(status, serial, jsonObject);
                        break;
                    case 66:
                        deviceQueryUnbind(cmd, status, serial, jsonObject);
                        break;
                    case 67:
                        userBind(cmd, status, serial, jsonObject);
                        break;
                    case 68:
                        getEmailCode(status, serial, jsonObject);
                        break;
                    case 69:
                        checkEmailCode(status, serial, jsonObject);
                        break;
                    case 70:
                        modifyNickname(status, serial, jsonObject);
                        break;
                    case 72:
                        deviceUnbind(cmd, status, serial, jsonObject);
                        break;
                    case 74:
                        resetPassword(status, serial, jsonObject);
                        break;
                    case 76:
                        wifiUpdateReport(status, serial, uid, jsonObject);
                        break;
                    // infoPush receives only the context and the JSON. Status and serial are not
                    // forwarded into the push event.
                    case 82:
                        infoPush(context, jsonObject);
                        break;
                    case 83:
                        tokenReport(cmd, status, serial, jsonObject);
                        break;
                    case 85:
                    case 167:
                        activateLinkage(status, serial, jsonObject);
                        break;
                    case 86:
                        udpSearchGateway(cmd, status, serial, jsonObject, userName, serversocketPort);
                        break;
                    case 87:
                        break;
                    case 93:
                        inviteFamilyMember(cmd, status, serial, jsonObject);
                        break;
                    case 94:
                        deleteFamilyMember(cmd, status, serial, jsonObject);
                        break;
                    case 95:
                        familyMemberResponse(cmd, status, serial, jsonObject);
                        break;
                    case 97:
                        setMessagePush(cmd, status, serial, jsonObject);
                        break;
                    case 98:
                        clotheShorseControl(status, serial, jsonObject);
                        break;
                    case 99:
                        clotheShorseStatusReport(status, serial, jsonObject);
                        break;
                    case 100:
                        clotheShorseQueryAll(cmd, status, serial, jsonObject);
                        break;
                    case 101:
                        clotheShorseTimeSet(cmd, status, serial, jsonObject);
                        break;
                    case 102:
                        clotheShorseTimeReport(status, serial, jsonObject);
                        break;
                    case 104:
                        setFrequentlyMode(cmd, status, serial, jsonObject);
                        break;
                    case 105:
                        authUnlock(cmd, status, serial, jsonObject);
                        break;
                    case 106:
                        authCancelUnlock(cmd, status, serial, jsonObject);
                        break;
                    case 107:
                        authSetName(cmd, status, serial, jsonObject);
                        break;
                    case 108:
                        authResendUnlock(cmd, status, serial, jsonObject);
                        break;
                    case 109:
                        addCountdown(status, serial, jsonObject);
                        break;
                    case 110:
                        modifyCountdown(status, serial, jsonObject);
                        break;
                    case 111:
                        deleteCountdown(status, serial, jsonObject);
                        break;
                    case 112:
                        activateCountdown(status, serial, jsonObject);
                        break;
                    // Code 113 is handled as success whatever status arrived. queryDataStatus is
                    // called with 0, and status is then set to 0. None of the follow-up branches
                    // below match 0, and MessageDispatcher also receives 0 for this message.
                    case 113:
                        queryDataStatus(0, serial, jsonObject);
                        status = 0;
                        break;
                    case 114:
                        authClearRecord(cmd, status, serial, jsonObject);
                        break;
                    case 116:
                        alloneLearned(status, serial, jsonObject);
                        break;
                    case 117:
                        newSecurity(status, serial, jsonObject);
                        break;
                    case 118:
                        levelDelayTime(status, serial, jsonObject);
                        break;
                    case 119:
                        offDelayTime(status, serial, jsonObject);
                        break;
                    case 121:
                        thirdRegister(status, serial, jsonObject);
                        break;
                    case 122:
                        thirdBind(status, serial, jsonObject);
                        break;
                    case 123:
                        thirdVerify(status, serial, jsonObject, userName);
                        break;
                    case 126:
                        thirdUnbind(status, serial, jsonObject);
                        break;
                    case 128:
                        queryPower(status, serial, jsonObject);
                        break;
                    // statusRecord receives the shared BaseEvent instead of cmd and serial, and
                    // wraps it in its StatusRecordEvent.
                    case 130:
                        statusRecord(baseEvent, status, jsonObject);
                        break;
                    case 131:
                        setSecurityWarning(status, serial, jsonObject);
                        break;
                    case 132:
                        getSecurityCallCount(status, serial, jsonObject);
                        break;
                    // Codes 133 and 134 pass literal command values equal to their labels, so the
                    // timing-group event records create versus modify. Codes 135 and 136 do the
                    // same for delete versus activate.
                    case 133:
                        addModifyTimingGroup(133, status, serial, jsonObject);
                        break;
                    case 134:
                        addModifyTimingGroup(134, status, serial, jsonObject);
                        break;
                    case 135:
                        deleteActivateTimingGroup(135, status, serial, jsonObject);
                        break;
                    case 136:
                        deleteActivateTimingGroup(136, status, serial, jsonObject);
                        break;
                    case 137:
                        danaleSearchUserName(cmd, serial, status, jsonObject);
                        break;
                    // The upgrade-status report is called with a fixed result 0 and without the
                    // serial, so the envelope status and serial never reach its event.
                    case 138:
                        hubUpgradeStatusReport(0, jsonObject);
                        break;
                    case 139:
                        collectChannel(139, status, serial, jsonObject);
                        break;
                    case 140:
                        cancelCollectChannel(140, status, serial, jsonObject);
                        break;
                    case 141:
                        inviteUser(141, status, serial);
                        break;
                    case 142:
                    case 208:
                        hubUpgrade(cmd, status, serial, jsonObject);
                        break;
                    case 143:
                        sensorDataReport(status, serial, jsonObject);
                        break;
                    case 144:
                        sensorEventReport(status, serial, jsonObject);
                        break;
                    case 147:
                        queryWifiDeviceData(status, serial, jsonObject);
                        break;
                    case 148:
                        danaleGetToken(cmd, serial, status, jsonObject);
                        break;
                    case 149:
                        setAlarmLevel(status, serial, jsonObject);
                        break;
                    case 150:
                        brightnessControl(150, status, uid, serial);
                        break;
                    case 151:
                        clearArm(status, serial, jsonObject);
                        break;
                    case 152:
                        setAlarmMute(status, serial, jsonObject);
                        break;
                    // These three controller replies carry no payload worth parsing. The event is
                    // built directly from the envelope's serial, uid and status.
                    case 154:
                        EventBus.getDefault().post(new ControllerSortEvent(154, serial, uid, status));
                        break;
                    case 155:
                        EventBus.getDefault().post(new ControllerOnOffEvent(155, serial, uid, status));
                        break;
                    case 156:
                        EventBus.getDefault().post(new ControllerProtectEvent(156, serial, uid, status));
                        break;
                    case 159:
                        controllerQueryPower(status, serial, jsonObject);
                        break;
                    case 162:
                        deviceDeletedReport(status, serial, jsonObject);
                        break;
                    case 163:
                        sensorAverage(status, serial, jsonObject);
                        break;
                    case 168:
                        danaleApplyService(cmd, serial, status, jsonObject);
                        break;
                    case 169:
                        distributionBoxDataQuery(status, serial, jsonObject);
                        break;
                    // The cache list is parsed only when "data" is present and not JSON null;
                    // otherwise subscribers get an empty list, never null. getJSONArray throws
                    // when "data" holds a non-array, and that exception ends this message in
                    // dispatch's catch.
                    case 170:
                        List boxDataList = new ArrayList<>();
                        if (!jsonObject.isNull("data")) {
                            boxDataList = AuthorityParser.parseDistributionBoxCacheList(jsonObject.getJSONArray("data"));
                        }
                        EventBus.getDefault().post(new DistributionBoxCacheDataEvent(baseEvent, boxDataList));
                        break;
                    case 171:
                        queryLastMessage(status, serial, jsonObject);
                        break;
                    case 172:
                        queryUserMessage(status, cmd, serial, jsonObject);
                        break;

                    //----------家庭-------------
                    case 173:
                        // The family is parsed from the whole message rather than a nested object,
                        // and it rides on the shared BaseEvent so subscribers get both the result
                        // code and the family.
                        Family familyAdd = AuthorityParser.parseFamily(jsonObject);
                        EventBus.getDefault().post(new AddFamilyEvent(baseEvent, familyAdd));
                        break;

                    case 174:
                        Family familyModify = AuthorityParser.parseFamily(jsonObject);
                        EventBus.getDefault().post(new ModifyFamilyEvent(baseEvent, familyModify));
                        break;

                    case 175:
                        EventBus.getDefault().post(new DeleteFamilyEvent(baseEvent));
                        break;

                    // has() decides whether each optional field is read, so either value stays
                    // null when its key is absent. The invite event carries both values next to
                    // the shared BaseEvent.
                    case 176:
                        String inviteLoginName = null;
                        String inviteNickName = null;
                        if (jsonObject.has("userName")) {
                            inviteLoginName = jsonObject.optString("userName");
                        }
                        if (jsonObject.has("nickname")) {
                            inviteNickName = jsonObject.optString("nickname");
                        }
                        EventBus.getDefault().post(new InviteFamilyEvent(baseEvent,
                                inviteLoginName,
                                inviteNickName));
                        break;

                    // This response event is built from fixed cmd 178, serial and status only; uid
                    // is not included.
                    case 178:
                        EventBus.getDefault().post(new FamilyMemberResponseEvent(178, serial, status));
                        break;

                    case 179:
                        queryFamilyUsers(status, serial, jsonObject);
                        break;
                    case 185:
                        deviceSetting(status, serial, jsonObject);
                        break;
                    case 191:
                        addSceneInfo(status, serial, jsonObject);
                        break;
                    case 192:
                        modifySceneInfo(status, serial, jsonObject);
                        break;
                    case 193:
                        deleteSceneInfo(status, serial, jsonObject);
                        break;
                    case 194:
                        addSceneBindInfo(cmd, status, serial, jsonObject);
                        break;
                    case 195:
                        modifySceneBindInfo(cmd, status, serial, jsonObject);
                        break;
                    case 196:
                        deleteSceneBindInfo(cmd, status, serial, jsonObject);
                        break;
                    case 197:
                        enableSceneService(status, serial, jsonObject);
                        break;
                    case 198:
                        danaleQueryShareUsers(cmd, serial, status, jsonObject);
                        break;
                    case 201:
                        queryFamily(status, serial, jsonObject);
                        break;

                    // familyUserId is read whatever the status. optString gives an empty string
                    // when the key is absent, so the event never carries a null id.
                    case 202:
                        String familyUserId = jsonObject.optString("familyUserId");
                        EventBus.getDefault().post(new DeleteFamilyUserEvent(baseEvent, familyUserId));
                        break;

                    case 203:
                        EventBus.getDefault().post(new LeaveFamilyEvent(baseEvent));
                        break;

                    // Same pattern as the distribution-box cache case: "data" is parsed only when
                    // present and non-null, otherwise subscribers get an empty list.
                    case 206:
                        List infos = new ArrayList<>();
                        if (!jsonObject.isNull("data")) {
                            JSONArray json = jsonObject.getJSONArray("data");
                            infos = AuthorityParser.parseControllerDataList(json);
                        }
                        EventBus.getDefault().post(new ControllerDataQueryEvent(baseEvent, infos));
                        break;

                    case 207:
                        Family familyAddFamilyUser = AuthorityParser.parseFamily(jsonObject);
                        EventBus.getDefault().post(new ModifyFamilyMemberEvent(baseEvent, familyAddFamilyUser));
                        break;

                    // gatewayBind handles code 215. The status-68 follow-up below also skips its
                    // upgrade notice for this code.
                    case 215:
                        gatewayBind(status, serial, jsonObject);
                        break;

                    case 218:
                        EventBus.getDefault().post(new SetSubDeviceTypeEvent(218, serial, status));
                        break;

                    // Codes 219, 220 and 221 use three NRemoteBindEvent constructors. Add carries
                    // the parsed bind. Modify carries the parsed bind plus the id from
                    // deleteRemoteBindId. Delete carries only the remoteBindId string.
                    case 219:
                        //情景开关绑定
                        RemoteBind remoteBind = AuthorityParser.parseRemoteBind(jsonObject);
                        EventBus.getDefault().post(new NRemoteBindEvent(baseEvent, remoteBind));
                        break;
                    case 220:
                        //修改绑定
                        String oldRemInfoId = jsonObject.optString("deleteRemoteBindId");
                        RemoteBind remoteBindModify = AuthorityParser.parseRemoteBind(jsonObject);

                        EventBus.getDefault().post(new NRemoteBindEvent(baseEvent, remoteBindModify, oldRemInfoId));
                        break;
                    case 221:
                        //删除遥控器按键绑定
                        String rbId = jsonObject.optString("remoteBindId");

                        EventBus.getDefault().post(new NRemoteBindEvent(baseEvent, rbId));
                        break;

                    case 226:
                        EventBus.getDefault().post(new JoinFamilyEvent(baseEvent));
                        break;

                    case 227:
                        EventBus.getDefault().post(new JoinFamilyResponseEvent(baseEvent));
                        break;

                    case 231:
                        EventBus.getDefault().post(new ModifyAdminAuthroityEvent(231, serial, status));
                        break;

                    case 232:
                        EventBus.getDefault().post(new JoinFamilyAsAdminEvent(baseEvent));
                        break;

                    case 234:
                        queryRoomAuthority(status, serial, jsonObject);
                        break;

                    case 235:
                        queryDeviceAuthority(status, serial, jsonObject);
                        break;

                    case 236:
                        modifyRoomAuthority(status, serial, jsonObject);
                        break;

                    case 237:
                        EventBus.getDefault().post(new ModifyAuthroityDeviceEvent(237, serial, status));
                        break;

                    case 240:
                        queryAdminFamily(status, serial, jsonObject);
                        break;
                    case 241:
                        queryFamilyInfo(status, serial, jsonObject);
                        break;

                    case 245:
                        EventBus.getDefault().post(new SetDistributionBoxMainBreakEvent(245, serial, uid, status));
                        break;

                    case 250:
                        querySearchSpecialData(status, serial, jsonObject);
                        break;

                    case 253:
                        EventBus.getDefault().post(new SyscnDataEvent(253, serial, status));
                        break;

                    case 255:
                        EventBus.getDefault().post(new QueryFrimwareVersionEvent(255, serial, status, jsonObject));
                        break;

                    case 256:
                        EventBus.getDefault().post(new RecoveryFamilyEvent(baseEvent));
                        break;

                    case 259:
                        querySceneAuthority(status, serial, jsonObject);
                        break;

                    case 260:
                        EventBus.getDefault().post(new ModifyAuthroityUserEvent(260, serial, status));
                        break;

                    case 270:
                        addRooms(status, serial, jsonObject);
                        break;
                    case 271:
                        EventBus.getDefault().post(new ThemeSettingEvent(271, serial, status));
                        break;
                    case 276:
                        queryNotificationAuth(status, serial, jsonObject);
                        break;
                    default:
                        break;
                }

                // Follow-ups chosen by status. Status 26 triggers a full server load for the
                // current user and family unless UidUtil.isInvalidCmd excludes this cmd. Status 30
                // skips every follow-up. Any other status is matched in the chain below, and a
                // status that matches nothing only continues to MessageDispatcher.
                if (status == 26 && !UidUtil.isInvalidCmd(cmd)) {
                    DebugLog.getCommAlt().warn(uid + "数据不存在，通知读取数据");
                    LoadParam loadParam = LoadParam.getLoadServerParam(context, UserPrefs.getCurrentUserId(context), FamilyManager.getCurrentFamilyId());
                    LoginNotifier.sendLoadParamIfOnline(loadParam);
                } else if (status != 30) {
                    // Status 7 changes the socket mode only when the phone is on Wi-Fi and the
                    // gateway is either on the local LAN or already connected through
                    // ConnectionManager. It then stores mode 0 for that uid, which the log line
                    // calls local.
                    if (status == 7 && NetUtils.isWifiConnected(context)
                            && (NetUtils.isLocalLan(context, uid)
                            || ConnectionManager.isConnected(uid))) {
                        DebugLog.getComm().info("Set " + uid + " to local.");
                        SocketModeStore.setSocketMode(context, uid, 0);
                    } else if (status == 41) {
                        // Status 41 is rate-limited per serial through LoadManager. Once the limit
                        // for this serial is reached, the code only logs; otherwise it starts a
                        // reload.
                        if (loadCounter.isLoadLimitReached(serial)) {
                            DebugLog.getComm().error("cmd:" + cmd + " Can not load " + uid +
                                    " data because " + serial + " has been loaded more than 3 count and reset " +
                                    uid + "'s latestUpdateTime.");
                        } else {
                            LoadParam loadParam;
                            // When LoadManager asks for it, the stored update time under the
                            // current family's server-target key is cleared before the load is
                            // built.
                            if (loadCounter.shouldResetUpdateTime(serial)) {
                                UpdateTimeStore.resetUpdateTime(context, LoadTarget.getServerTarget(FamilyManager.getCurrentFamilyId()).getUpdateTimeKey());
                            }
                            loadParam = LoadParam.getLoadServerParam(context, UserPrefs.getCurrentUserId(context), FamilyManager.getCurrentFamilyId());
                            // The load keeps the original serial. isLoadLimitReached and
                            // shouldResetUpdateTime take that serial, so a reply to this reload
                            // that again reports 41 is counted against the same serial.
                            loadParam.serial = serial;
                            serverLoader.load(loadParam);
                        }
                    } else if (status == 68) {
                        // For status 68 every command except 215 raises an upgrade notice. The
                        // MainEvent of type 4 carries a HubUpgradeEvent with serial -1 and zero
                        // values and is posted sticky, so subscribers that register later still
                        // receive the last one.
                        if (cmd != 215) {
                            MainEvent mainEvent = new MainEvent(4);
                            HubUpgradeEvent event = new HubUpgradeEvent(uid, -1L, 0, 0);
                            mainEvent.setHubUpgradeEvent(event);
                            DebugLog.getCommAlt().error("mainEvent:" + mainEvent);
                            EventBus.getDefault().postSticky(mainEvent);
                        }
                    } else if (status == 2) {
                        // Status 2 sends a fresh hub login for this uid. It uses the last-login
                        // user name, the MD5 password stored for that name and the current family
                        // id. No guard limits how often this happens.
                        LoginRequest loginRequest = new LoginRequest(context);
                        String loginUserName = UserPrefs.getLastLoginUserName(context);
                        String md5Password = UserPrefs.getMd5Password(context, loginUserName);
                        loginRequest.sendLogin(LoginParam.getLoginHubParam(uid, loginUserName, md5Password, FamilyManager.getCurrentFamilyId()));
                    } else if (status == 507) {
                        // Status 507 only asks MainEvent to show its notice dialog through a
                        // static call; no event from this dispatcher carries it.
                        MainEvent.noticeShowChinatelecomDialog();
                    }
                }
                // Every message that passed the status-17 check reaches MessageDispatcher after
                // local handling, including unknown commands. A handler exception skips this call.
                MessageDispatcher.getInstance().dispatch(cmd, status, serial, jsonObject);
            }
        } catch (JSONException e) {
            DebugLog.getTrace().errorTrace(e);
        } catch (Exception ex) {
            DebugLog.getTrace().errorTrace(ex);
        }
    }

    /**
     * Wi-Fi升级进度上报
     *
     * @param result     状态
     * @param serial     序列号
     * @param uid        uid
     * @param jsonObject 返回数据
     */
    private void wifiUpdateReport(int result, long serial, String uid, JSONObject jsonObject) {

        // Progress is read only on success and the error reason only on failure; the other field
        // keeps its default. For example, result 0 with progress 40 posts progress 40 and an empty
        // reason, and result 3 with err_reason "x" posts progress 0 and "x".
        int progress = 0;
        String errReason = "";
        if (result == 0) {
            if (!jsonObject.isNull("progress")) {
                progress = jsonObject.optInt("progress");

            }
        } else {
            if (!jsonObject.isNull("err_reason")) {
                errReason = jsonObject.optString("err_reason");
            }
        }

        WifiUpdateEvent event = new WifiUpdateEvent(76, serial, result, uid
                , progress, errReason);
        EventBus.getDefault().post(event);

    }

    /**
     * The payload is ignored. The event carries fixed cmd 49 with the serial and result, and
     * checkSmsCode, getEmailCode and checkEmailCode below follow the same pattern with their own
     * codes.
     */
    private void getSmsCode(int result, long serial, JSONObject jsonObject) throws JSONException {
        GetSmsCodeEvent event = new GetSmsCodeEvent(49, serial, result);
        EventBus.getDefault().post(event);
    }

    private void getEmailCode(int result, long serial, JSONObject jsonObject) throws JSONException {
        GetEmailCodeEvent event = new GetEmailCodeEvent(68, serial, result);
        EventBus.getDefault().post(event);
    }

    private void checkSmsCode(int result, long serial, JSONObject jsonObject) throws JSONException {
        CheckSmsCodeEvent event = new CheckSmsCodeEvent(50, serial, result);
        EventBus.getDefault().post(event);
    }

    private void checkEmailCode(int result, long serial, JSONObject jsonObject) throws JSONException {
        CheckEmailCodeEvent event = new CheckEmailCodeEvent(69, serial, result);
        EventBus.getDefault().post(event);
    }

    /**
     * userId is taken only when registration succeeded and the field is non-null. Otherwise the
     * event carries an empty string instead of null.
     */
    private void register(int result, long serial, JSONObject jsonObject) throws JSONException {
        String userId = "";
        if (result == 0 && !jsonObject.isNull("userId")) {
            userId = jsonObject.optString("userId");
        }
        RegisterEvent event = new RegisterEvent(51, serial, result, userId);
        EventBus.getDefault().post(event);
    }

    /**
     * familyId is read whatever the result and is empty when absent; the event keeps the search
     * result paired with the family it belongs to.
     */
    private void deviceSearch(int result, long serial, JSONObject jsonObject) throws JSONException {
        String familyId = jsonObject.optString("familyId");
        DeviceSearchEvent event = new DeviceSearchEvent(5, serial, familyId, result);
        EventBus.getDefault().post(event);
    }

    /**
     * On success the key is saved in SessionKeyPrefs under the session id before the event is
     * posted, so a subscriber reacting to RequestKeyEvent can already read it there. On failure
     * nothing is stored and the event carries a null key.
     */
    private void requestKey(int result, long serial, JSONObject jsonObject, String sessionId) {
        String key = null;
        if (result == 0) {
            key = jsonObject.optString("key");
            SessionKeyPrefs.saveServerKey(context, sessionId, key);
        }
        RequestKeyEvent event = new RequestKeyEvent(0, serial, result, key, sessionId);
        DebugLog.getComm().debug("resquestKey()-event:" + event);
        EventBus.getDefault().post(event);
    }

    /**
     * 数据更新通知
     */
    private void queryDataStatus(int result, long serial, JSONObject jsonObject) throws JSONException {
        // Handles a data-changed notice. Branches are tried in priority order, and only the first
        // match runs: lastTimeChanged true, then messageType, then tableNameList, then a single
        // tableName, then a non-empty uid, then no uid. A non-zero result only logs a warning,
        // although dispatch always calls this with 0.
        if (result != 0) {
            DebugLog.getComm().warn("Fail to update data because app received error[" + result + "]");
        } else {
            // uid stays empty when absent or JSON null. An empty uid later selects the full-family
            // reload branch.
            String uid = "";
            if (!jsonObject.isNull("uid")) {
                uid = jsonObject.optString("uid");
            }

            String familyId = jsonObject.optString("familyId");
            // The flag must be present and true. A false value falls through to the messageType
            // and table checks.
            if (!jsonObject.isNull("lastTimeChanged") && jsonObject.optBoolean("lastTimeChanged")) {
                LoginNotifier.sendQueryLatestMessage(familyId);
            } else if (!jsonObject.isNull("messageType")) {
                // The message type is passed on with the family id, so the user-message query
                // targets the family that changed.
                int messageType = jsonObject.optInt("messageType");
                LoginNotifier.sendQueryUserMessage(messageType, familyId);
            } else if (!jsonObject.isNull("tableNameList")) {
                // Each table entry is handled on its own. statusRecord entries are skipped, a
                // family entry requests fresh family info, and any other table is compared by
                // loadTable. A non-object entry makes getJSONObject throw, ending the loop and the
                // message.
                final JSONArray jsonArray = jsonObject.getJSONArray("tableNameList");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject tableObject = jsonArray.getJSONObject(i);
                            String tableName = tableObject.optString("tableName");
                            // statusRecord changes are skipped; this notice never loads them.
                            if ("statusRecord".equals(tableName)) {
                                continue;
                            }
                            // A family table change is answered with a family-info request instead
                            // of a table load.
                            if (!TextUtils.isEmpty(tableName)
                                    && tableName.equals("family")) {
                                AppUtils.requestFamilyInfo(context);
                            } else { // 比较两边数据更新时间，看是否需要读取数据
                                loadTable(familyId, uid, tableObject);
                            }
                        }
                    }
                }
            } else if (!jsonObject.isNull("tableName")) {
                // In the single-table form the message itself serves as the table object, so
                // tableName and lastUpdateTime are read from the top level.
                loadTable(familyId, uid, jsonObject);
            } else if (!TextUtils.isEmpty(uid)) {
                // dataSource defaults to 0, and only 1 acts. For the current family, a full load
                // is sent when online. For another family, a second BaseEvent with cmd 113 is
                // posted so subscribers can react without switching family.
                int dataSource = jsonObject.optInt("dataSource", 0);
                if (dataSource == 1) {
                    if (isCurrentFamily(familyId)) {
                        LoadParam loadParam = LoadParam.getLoadServerParam(context, UserPrefs.getCurrentUserId(context), familyId);
                        LoginNotifier.sendLoadParamIfOnline(loadParam);
                    } else {
                        postBaseEvent(113, serial, result, uid, jsonObject);
                    }
                }
            } else if (TextUtils.isEmpty(uid)) {
                // With no uid the whole family is reloaded, and here the serial is attached to the
                // load, unlike the dataSource branch. A different family again only gets the extra
                // cmd 113 BaseEvent.
                if (isCurrentFamily(familyId)) {
                    LoadParam loadParam = LoadParam.getLoadServerParam(context, UserPrefs.getCurrentUserId(context), familyId);
                    loadParam.serial = serial;
                    LoginNotifier.sendLoadParamIfOnline(loadParam);
                } else {
                    postBaseEvent(113, serial, result, uid, jsonObject);
                }
            }
        }
    }

    /**
     * @param cmd        指令
     * @param serial     序列
     * @param result     结果
     * @param uid        uid
     * @param jsonObject jsonObject
     */
    private void postBaseEvent(int cmd, long serial, int result, String uid, JSONObject jsonObject) {
        // Copies the envelope fields into a BaseResult and posts a BaseEvent holding it together
        // with the raw JSON, so subscribers can read payload fields no specific handler extracts.
        // dispatch calls it for each message, and queryDataStatus calls it again for changes in
        // another family.
        final BaseResult baseResult = new BaseResult();
        baseResult.cmd = cmd;
        baseResult.uid = uid;
        baseResult.result = result;
        baseResult.serial = serial;
        final BaseEvent event = new BaseEvent(baseResult, jsonObject);
        EventBus.getDefault().post(event);
    }

    /**
     * 数据更新所在的家庭是否是当前家庭，家庭id为空也视为当前家庭
     *
     * @param familyId 数据更新所在的家庭id
     * @return 是否是当前的家庭
     */
    private boolean isCurrentFamily(final String familyId) {
        // An empty familyId counts as the current family. For example, "" gives true, and "f2"
        // while the current id is "f1" gives false and writes a debug line naming both ids.
        boolean isCurrentFamily;
        String curFamilyId = FamilyManager.getCurrentFamilyId();
        if (TextUtils.isEmpty(familyId) || familyId.equals(curFamilyId)) {
            isCurrentFamily = true;
        } else {
            isCurrentFamily = false;
        }
        if (!isCurrentFamily) {
            DebugLog.getCommAlt().debug(familyId + " family data updated,curFamilyId:" + curFamilyId);
        }
        return isCurrentFamily;
    }

    /**
     * 根据一条表的信息，向服务器读取更新
     *
     * @param familyId    家庭id
     * @param uid         网关id
     * @param tableObject 表
     */
    private void loadTable(String familyId, String uid, JSONObject tableObject) throws JSONException {
        // Compares the server's lastUpdateTime for one table with the time cached locally under
        // the single-table target key, and sends a load only when the server is newer. Example:
        // server 1700, local 1600 loads; server 1600, local 1600 only warns. A missing
        // lastUpdateTime reads as 0, which never exceeds a cached value of 0 or more.
        String tableName = tableObject.optString("tableName");
        int lastUpdateTime = tableObject.optInt("lastUpdateTime");
        LoadParam loadParam = LoadParam.getLoadFamilySingleTableParam(context, familyId, tableName);
        final long curTime = LoadTableCache.getLatestUpdateTime(context, loadParam.loadTarget.getUpdateTimeKey());
        if (lastUpdateTime > curTime) {
            LoginNotifier.sendLoadParam(loadParam);
        } else {
            DebugLog.getComm().warn("lastUpdateTime:" + lastUpdateTime + ",curTime:" + curTime);
        }
    }

    /**
     * The uid is read from the payload whatever the result, so the event names the gateway whose
     * home name the reply concerns.
     */
    private void modifyHomeName(int result, long serial, JSONObject jsonObject) {
        final String uid = jsonObject.optString("uid");
        ModifyHomeNameEvent event = new ModifyHomeNameEvent(uid, 11, serial, result);
        EventBus.getDefault().post(event);
    }

    /**
     * The floor is parsed only on success. A failed reply posts the event with a null floor, and
     * modifyFloor, addRoom and modifyRoom follow the same rule.
     */
    private void addFloor(int result, long serial, JSONObject jsonObject) throws JSONException {
        Floor floor = null;
        if (result == 0) {
            floor = AuthorityParser.parseFloor(jsonObject);
        }
        AddFloorEvent event = new AddFloorEvent(7, serial, result, floor);
        EventBus.getDefault().post(event);
    }

    private void modifyFloor(int result, long serial, JSONObject jsonObject) throws JSONException {
        Floor floor = null;
        if (result == 0) {
            floor = AuthorityParser.parseFloor(jsonObject);
        }
        ModifyFloorEvent event = new ModifyFloorEvent(9, serial, result, floor);
        EventBus.getDefault().post(event);
    }

    /**
     * The floor id is read only on success; on failure the event carries null. deleteRoom below
     * does the same with roomId.
     */
    private void deleteFloor(int result, long serial, JSONObject jsonObject) {
        String floorId = null;
        if (result == 0) {
            floorId = jsonObject.optString("floorId");
        }
        DeleteFloorEvent event = new DeleteFloorEvent(12, serial, result, floorId);
        EventBus.getDefault().post(event);
    }

    /**
     * The raw JSON goes into the event unparsed, so subscribers read the floor and room fields
     * themselves.
     */
    private void addFloorAndRoom(int result, long serial, JSONObject jsonObject) {
        AddFloorAndRoomEvent event = new AddFloorAndRoomEvent(52, serial, result, jsonObject);
        EventBus.getDefault().post(event);
    }

    private void addRoom(int result, long serial, JSONObject jsonObject) throws JSONException {
        Room room = null;
        if (result == 0) {
            room = AuthorityParser.parseRoom(jsonObject);
        }
        AddRoomEvent event = new AddRoomEvent(8, serial, result, room);
        EventBus.getDefault().post(event);
    }

    private void modifyRoom(int result, long serial, JSONObject jsonObject) throws JSONException {
        Room room = null;
        if (result == 0) {
            room = AuthorityParser.parseRoom(jsonObject);
        }
        ModifyRoomEvent event = new ModifyRoomEvent(10, serial, result, room);
        EventBus.getDefault().post(event);
    }

    private void deleteRoom(int result, long serial, JSONObject jsonObject) throws JSONException {
        String roomId = null;
        if (result == 0) {
            roomId = jsonObject.optString("roomId");
        }
        DeleteRoomEvent event = new DeleteRoomEvent(13, serial, result, roomId);
        EventBus.getDefault().post(event);

    }

    /**
     * Builds the delete event from the payload uid, then saves any device objects listed under
     * "devices" before posting. This runs whatever the result. An entry without a uid of its own
     * takes gatewayUID from its JSON. Null entries from the parser are dropped.
     */
    private void deleteDevice(int result, long serial, JSONObject jsonObject) {
        String uid = jsonObject.optString("uid");
        DeleteDeviceEvent event = new DeleteDeviceEvent(uid, 18, serial, result);
        // 因为存在直接删除网关下设备的情况
        JSONArray devicesArr = jsonObject.optJSONArray("devices");
        // The "devices" array is optional; when absent only the event is posted.
        if(devicesArr != null){
            List<Device> deviceList = new ArrayList<>();
            try {
                int length = devicesArr.length();
                for (int i = 0; i < length; i++) {

                    JSONObject device = devicesArr.optJSONObject(i);
                    // Entries are parsed with an empty uid; the fallback below fills the uid from
                    // gatewayUID when the parser leaves it empty.
                    Device deviceObj = AuthorityParser.parseDevice("",device);
                    if (deviceObj != null) {
                        if (StringUtil.isEmpty(deviceObj.getUid())) {
                            deviceObj.setUid(device.optString("gatewayUID"));
                        }
                        deviceList.add(deviceObj);
                    }
                }
            } catch (JSONException e) {
                // A JSONException ends the loop, but devices parsed before it are still saved
                // below.
                DebugLog.getTrace().errorTrace(e);
                e.printStackTrace();
            }
            // saveAll runs only for a non-empty list and before the event is posted, so
            // subscribers reading the DAO already see these rows.
            if (!CollectionUtil.isEmpty(deviceList)) {
                DeviceDao.getInstance().saveAll(deviceList, new String[0]);
            }
        }

        EventBus.getDefault().post(event);
    }

    /**
     * cmd is read again from the JSON because codes 17 and 115 share this handler. The device is
     * parsed only on success, with the payload uid.
     */
    private void addDevice(int result, long serial, JSONObject jsonObject) throws JSONException {
        final String uid = jsonObject.optString("uid");
        int cmd = jsonObject.optInt("cmd");
        Device device = null;
        if (result == 0) {
            device = AuthorityParser.parseAddedDevice(uid, jsonObject);
        }
        AddDeviceEvent event = new AddDeviceEvent(cmd, serial, result, device);
        EventBus.getDefault().post(event);

    }

    private void modifyDevice(int cmd, int result, long serial, JSONObject jsonObject) {
        final String uid = jsonObject.optString("uid");
        // deviceId defaults to an empty string, so the event never carries a null id even when the
        // reply omits it.
        String deviceId = jsonObject.optString("deviceId", "");
        ModifyDeviceEvent event = new ModifyDeviceEvent(cmd, serial, result, uid, deviceId);
        EventBus.getDefault().post(event);

    }

    /**
     * On success each part is parsed only when its object is present. The device needs a parsed
     * gateway because it takes the gateway's uid. Linkage outputs are parsed when a device object
     * exists, with a null uid and an empty linkage id. The raw payload is also attached so
     * subscribers can read fields not extracted here. On failure every part stays null.
     */
    private void gatewayBind(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        Gateway gateway = null;
        UserGatewayBind userGatewayBind = null;
        Device device = null;
        List<LinkageOutput> linkageOutputList = null;
        if (result == 0) {
            final JSONObject gatewayObject = jsonObject.optJSONObject("gateway");
            if (gatewayObject != null) {
                gateway = AuthorityParser.parseGateway(null, gatewayObject);
            }
            final JSONObject userGatewayBindObject = jsonObject.optJSONObject("userGatewayBind");
            if (userGatewayBindObject != null) {
                userGatewayBind = AuthorityParser.parseUserGatewayBind(userGatewayBindObject);
            }
            final JSONObject deviceObject = jsonObject.optJSONObject("device");
            // The device is tied to the parsed gateway's uid, not the envelope uid; without a
            // gateway object no device is produced.
            if (deviceObject != null && gateway != null) {
                device = AuthorityParser.parseDevice(gateway.getUid(), deviceObject);
            }

            JSONArray jsonArray = jsonObject.optJSONArray("linkageOutput");
            if (deviceObject != null) {
                linkageOutputList = AuthorityParser.parseLinkageOutputs(null, "", jsonArray);
            }
        }

        GatewayBindingEvent event = new GatewayBindingEvent(215, serial, result, uid, gateway, userGatewayBind, device, linkageOutputList);
        event.setPayloadJson(jsonObject);
        EventBus.getDefault().post(event);
    }

    /**
     * Processes a new-device report. Arrays under device, linkageCondition, deviceStatus,
     * frequentlyMode and cameraInfo are each handled when present. Device statuses and frequently
     * modes are saved here. The event holds the device and camera parsed last, and saveNewDevice
     * stores those before the event is posted.
     */
    private void newDevice(long serial, JSONObject jsonObject) throws JSONException {
        DebugLog.getComm().debug("newDevice()");
        Device device = null;
        CameraInfo cameraInfo = null;
        List<LinkageCondition> conditionList = new ArrayList<>();

        final String uid = jsonObject.optString("uid");

        if (jsonObject.has("deviceJoinIn")) {
            JSONArray array = jsonObject.getJSONArray("deviceJoinIn");
            if (array != null && array.length() > 0) {
            }
        }

        // getJSONArray throws when the key holds something other than an array, and that exception
        // ends the whole message in dispatch.
        if (jsonObject.has("device")) {
            JSONArray array = jsonObject.getJSONArray("device");
            if (array != null) {
                final int length = array.length();
                if (length > 0) {
                    List<Device> deviceList = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject deviceObject = array.getJSONObject(i);
                        device = AuthorityParser.parseDevice(uid, deviceObject);
                        if (device != null) {
                            // Entries without a deviceId are logged and skipped before they are
                            // saved here.
                            if (TextUtils.isEmpty(device.getDeviceId())) {
                                DebugLog.getCommAlt().error("Could not get deviceId by " + deviceObject);
                                continue;
                            }
                            // Devices of type 8 and Bluetooth LE devices are not saved in this
                            // loop. saveNewDevice later stores only the device held after the
                            // loop, which is the last one parsed, and applies its Bluetooth
                            // address rule to it.
                            if (device.getDeviceType() != 8
                                    && !DeviceCapabilities.isBleDevice(device)) {
                                deviceTable.saveDevice(device);
                            }
                        }
                        deviceList.add(device);
                    }
                }
            }
        }

        if (jsonObject.has("linkageCondition")) {
            JSONArray array = jsonObject.getJSONArray("linkageCondition");
            if (array != null) {
                final int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject conditionObject = array.getJSONObject(i);
                        LinkageCondition condition = AuthorityParser.parseLinkageCondition(uid, conditionObject);
                        // A condition without an id is logged but still added, so it is saved with
                        // the rest in saveNewDevice.
                        if (condition != null && TextUtils.isEmpty(condition.getLinkageConditionId())) {
                            DebugLog.getComm().error("newDevice()-Could not get linkageCondition by " + conditionObject);
                        }
                        conditionList.add(condition);
                    }
                }
            }
        }

        if (jsonObject.has("deviceStatus")) {
            JSONArray got = jsonObject.getJSONArray("deviceStatus");
            // Statuses are saved under the report's uid whatever the device loop did.
            List<DeviceStatus> statuses = AuthorityParser.parseDeviceStatuses(got);
            DeviceStatusDao.getInstance().saveAll(statuses, uid);
        }
        if (jsonObject.has("frequentlyMode")) {
            JSONArray array = jsonObject.getJSONArray("frequentlyMode");
            List<FrequentlyMode> list = AuthorityParser.parseFrequentlyModes(array);
            // A fresh FrequentlyModeDao is created for each report, and the list is saved with no
            // extra key arguments.
            FrequentlyModeDao frequentlyModeDao = new FrequentlyModeDao();
            frequentlyModeDao.saveAll(list, new String[0]);
        }
        if (jsonObject.has("cameraInfo")) {
            JSONArray array = jsonObject.getJSONArray("cameraInfo");
            if (array != null) {
                final int length = array.length();
                if (length > 0) {
                    List<CameraInfo> cameraInfoList = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObj = array.getJSONObject(i);
                        // Each camera is parsed, but only the last one stays in cameraInfo for the
                        // event. The array's cameras are not saved here; saveNewDevice saves the
                        // camera only when no device was parsed.
                        cameraInfo = AuthorityParser.parseCameraInfo(uid, jsonObj);
                        cameraInfoList.add(cameraInfo);
                    }
                    //摄像头信息不在此处保存
                }
            }
        }

        // The join-in slot is passed as null. saveNewDevice runs before posting, so subscribers
        // that query the DAOs see the stored device and conditions.
        DeviceJoinEvent event = new DeviceJoinEvent(uid, serial, device, null,
                cameraInfo, conditionList);
        saveNewDevice(event);
        EventBus.getDefault().post(event);
    }

    private void saveNewDevice(DeviceJoinEvent event) {
        String uid = event.getUid();
        // Nothing is saved when the event's uid is empty; the event is still posted by the caller.
        if (!StringUtil.isEmpty(uid)) {
            Device device = event.getDevice();
            DeviceJoinIn deviceJoinIn = event.getDeviceJoinIn();
            // With no device, the report is treated as camera-only, and the camera info, if any,
            // is stored.
            if (device == null) {
                CameraInfo cameraInfo = event.getCameraInfo();
                if (cameraInfo != null) {
                    new CameraInfoDao().save(cameraInfo);
                }
            } else {
                // The report's uid is stamped on the device before saving, overriding whatever uid
                // the parser set.
                device.setUid(uid);
                if (DeviceCapabilities.isBleDevice(device)) {
                    final Device deviceL = deviceTable.getDeviceById(device.getDeviceId());
                    if (deviceL != null) {
                        // A stored Bluetooth LE device keeps its record when it has a Bluetooth
                        // address and the incoming one has none. For example, local "addr" and
                        // incoming empty keeps the local row. Any other combination, or no local
                        // row, saves the incoming device.
                        if (!StringUtil.isEmpty(deviceL.getBlueExtAddr()) && StringUtil.isEmpty(device.getBlueExtAddr())) {
                            DebugLog.getTrace().debug("本地有带蓝牙地址的设备，新设备上报上来的是无蓝牙地址的，不替换本地的");
                        } else {
                            deviceTable.saveDevice(device);
                        }
                    } else {
                        deviceTable.saveDevice(device);
                    }
                } else {
                    deviceTable.saveDevice(device);
                }
                if (deviceJoinIn != null) {
                    DeviceJoinInDao.getInstance().save(deviceJoinIn);
                }
                // Conditions are saved only when the list is non-empty, through the condition DAO
                // singleton.
                List<LinkageCondition> conditionList = event.getLinkageConditions();
                if (conditionList != null && conditionList.size() > 0) {
                    LinkageConditionDao.getInstance().saveAll(conditionList, new String[0]);
                }
            }

        }
    }

    /**
     * The userId is read whatever the result and is empty when absent; the event pairs it with the
     * reply code.
     */
    private void deleteUser(int result, long serial, JSONObject jsonObject) {
        String userId = jsonObject.optString("userId");
        DeleteUserEvent event = new DeleteUserEvent(35, serial, result, userId);
        EventBus.getDefault().post(event);
    }

    /**
     * The payload is ignored. The password event carries a null fourth argument, and
     * resetPassword, userBind and modifyNickname below likewise post only cmd, serial and result.
     */
    private void modifyPassword(int result, long serial, JSONObject jsonObject) throws JSONException {
        ModifyPasswordEvent event = new ModifyPasswordEvent(36, serial, result, null);
        EventBus.getDefault().post(event);
    }

    private void resetPassword(int result, long serial, JSONObject jsonObject) throws JSONException {
        ResetPasswordEvent event = new ResetPasswordEvent(74, serial, result);
        EventBus.getDefault().post(event);
    }

    private void userBind(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        UserBindEvent event = new UserBindEvent(cmd, serial, result);
        EventBus.getDefault().post(event);
    }

    private void modifyNickname(int result, long serial, JSONObject jsonObject) throws JSONException {
        ModifyNicknameEvent event = new ModifyNicknameEvent(70, serial, result);
        EventBus.getDefault().post(event);
    }

    /**
     * The clock-sync event carries the payload uid so subscribers know which gateway synchronised.
     */
    private void timeSync(int result, long serial, JSONObject jsonObject) throws JSONException {
        final String uid = jsonObject.optString("uid");
        ClockSyncEvent event = new ClockSyncEvent(47, serial, result, uid);
        EventBus.getDefault().post(event);
    }

    /**
     * The reset reply posts only fixed cmd 31, serial and result.
     */
    private void deviceReset(int result, long serial, JSONObject jsonObject) throws JSONException {
        ResetEvent event = new ResetEvent(31, serial, result);
        EventBus.getDefault().post(event);
    }

    /**
     * Collects paged table data for the current user. userId falls back to the stored current user
     * id, with an error log, when absent. On success every table named in tableNameList is parsed
     * from the array under its own key. The event carries the newest update time across those
     * tables. On failure tPage and pageIndex stay -1, time stays 0 and the table list stays null.
     */
    private void queryWifiDeviceData(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid;
        if (!jsonObject.isNull("userId")) {
            uid = jsonObject.optString("userId");
        } else {
            DebugLog.getComm().error("queryWifiDeviceData()-json没有userId参数");
            uid = UserPrefs.getCurrentUserId(context);
        }
        int tPage = -1;
        int pageIndex = -1;
        long time = 0;
        List<String> tableNameList = null;
        if (result == 0) {
            tPage = jsonObject.optInt("tPage");
            pageIndex = jsonObject.optInt("pageIndex");
            if (!jsonObject.isNull("tableNameList")) {
                JSONArray mTableNameListArray = jsonObject.getJSONArray("tableNameList");
                DebugLog.getComm().debug("tableNameListArray:" + mTableNameListArray);
                tableNameList = new ArrayList<>();
                int length = mTableNameListArray.length();
                for (int i = 0; i < length; i++) {
                    // Entries must be strings; any other JSON type throws ClassCastException,
                    // which dispatch catches, so no event is posted. getJSONArray also throws when
                    // a named table has no array under its name.
                    String tableName = (String) mTableNameListArray.get(i);
                    JSONArray array = jsonObject.getJSONArray(tableName);
                    List tableEntities = AuthorityParser.parseTableData(context, null, tableName, array);
                    long tTime = TableUpdateTimes.computeLatestUpdateTime(context, null, tableName, tableEntities);
                    // deviceStatus rows do not count toward the overall time. Example: device 500,
                    // deviceStatus 900 and room 700 give time 700.
                    if (!"deviceStatus".equals(tableName)) {
                        time = Math.max(tTime, time);
                    }
                    DebugLog.getCommAlt().debug("tableName:" + tableName + ",tTime:" + tTime + ",lastUpdateTime:" + time);
                    // Table names are kept once each, in first-seen order, even if the list
                    // repeats one.
                    if (!tableNameList.contains(tableName)) {
                        tableNameList.add(tableName);
                    }
                }
            }
        }
        QueryWifiDeviceDataEvent event = new QueryWifiDeviceDataEvent(147, serial, result, uid, tPage, pageIndex, time, tableNameList);
        EventBus.getDefault().post(event);
    }

    /**
     * Builds a per-table load plan from the statistics reply. Every top-level key is tried as a
     * table name. Keys that are null, reserved or not objects are skipped, and only tables
     * reporting at least one row and one page are kept. On failure the map stays null. The event
     * also carries the last login user name.
     */
    private void queryStatistics(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        ConcurrentHashMap<String, TableLoadStatistics> map = null;
        if (result == 0) {
            map = new ConcurrentHashMap<>();
            // keys() iterates every field, including envelope fields; getTableStatistics filters
            // reserved names, and a non-object value throws JSONException that the inner catch
            // turns into a warning for that key only.
            Iterator<String> iterator = jsonObject.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String modelName = iterator.next();
                    if (!TextUtils.isEmpty(modelName)) {
                        try {
                            TableStatistics statistics = getTableStatistics(jsonObject, modelName);
                            // Both allNum and allPageNum must be positive. For example {allNum:12,
                            // allPageNum:2} adds an entry, while {allNum:0, allPageNum:1} is
                            // dropped.
                            if (statistics != null && statistics.allNum > 0 && statistics.allPageNum > 0) {
                                map.put(modelName, new TableLoadStatistics(uid, modelName, statistics.allPageNum, statistics.allNum));
                            }
                        } catch (JSONException e) {
                            DebugLog.getCommAlt().warn("" + e.getMessage());
                        }
                    }
                }
            }
            DebugLog.getComm().debug("queryStatistics()-" + uid + " need to load " + map.keys());
        }
        final String userName = UserPrefs.getLastLoginUserName(context);
        QueryStatisticsEvent event = new QueryStatisticsEvent(uid, userName, 3, serial, result, map);
        EventBus.getDefault().post(event);
    }

    /**
     * object是否存在并且不为空
     *
     * @param jsonObject jsonObject
     * @param key        modelName
     * @return TableStatistics
     */
    private TableStatistics getTableStatistics(JSONObject jsonObject, String key) throws JSONException {
        // Returns null for JSON-null values and reserved keys; any other non-object value makes
        // getJSONObject throw, which the caller logs and skips.
        if (jsonObject.isNull(key) || UidUtil.isReservedKey(key)) {
            return null;
        }
        final JSONObject object = jsonObject.getJSONObject(key);
        return parseTableStatistics(object);
    }

    /**
     * 获取统计命令返回的某个表的统计
     *
     * @param jsonObject jsonObject
     * @return TableStatistics
     * @throws JSONException
     */
    private TableStatistics parseTableStatistics(JSONObject jsonObject) throws JSONException {
        // Each of the eight counts defaults to 0 when its key is missing or JSON null.
        // queryStatistics reads only allNum and allPageNum from the result.
        int addNum = 0;
        if (!jsonObject.isNull("addNum")) {
            addNum = jsonObject.optInt("addNum");
        }
        int addPageNum = 0;
        if (!jsonObject.isNull("addPageNum")) {
            addPageNum = jsonObject.optInt("addPageNum");
        }
        int modifyNum = 0;
        if (!jsonObject.isNull("modifyNum")) {
            modifyNum = jsonObject.optInt("modifyNum");
        }
        int modifyPageNum = 0;
        if (!jsonObject.isNull("modifyPageNum")) {
            modifyPageNum = jsonObject.optInt("modifyPageNum");
        }
        int deleteNum = 0;
        if (!jsonObject.isNull("deleteNum")) {
            deleteNum = jsonObject.optInt("deleteNum");
        }
        int deletePageNum = 0;
        if (!jsonObject.isNull("deletePageNum")) {
            deletePageNum = jsonObject.optInt("deletePageNum");
        }

        int allNum = 0;
        if (!jsonObject.isNull("allNum")) {
            allNum = jsonObject.optInt("allNum");
        }
        int allPageNum = 0;
        if (!jsonObject.isNull("allPageNum")) {
            allPageNum = jsonObject.optInt("allPageNum");
        }
        return new TableStatistics(addNum, addPageNum, modifyNum,
                modifyPageNum, deleteNum, deletePageNum, allNum, allPageNum);
    }

    /**
     * Converts one page of a table read into a QueryDataEvent. On success the first non-null list
     * among allList, addList, modifyList and deleteList is parsed, and dataType records which one.
     * If none is present the data list and type stay null. On failure uid is null and the data is
     * an empty list.
     */
    private void queryData(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = null;
        List tableList = null;
        ReadDataResult readDataResult = new ReadDataResult();
        if (result == 0) {
            uid = jsonObject.optString("uid");
            final String tableName = jsonObject.optString("tableName");
            int pageIndex = jsonObject.optInt("pageIndex");
            int tatolPage = -1;
            // tPage stays -1 when absent, so subscribers can tell an unknown page count from zero
            // pages; pageIndex defaults to 0.
            if (!jsonObject.isNull("tPage")) {
                tatolPage = jsonObject.optInt("tPage");
            }
            String dataType = null;
            if (!jsonObject.isNull("allList")) {
                // 全部
                JSONArray jsonArray = jsonObject.getJSONArray("allList");
                tableList = AuthorityParser.parseTableData(context, uid, tableName, jsonArray);
                dataType = "all";
            } else if (!jsonObject.isNull("addList")) {
                // 增
                JSONArray jsonArray = jsonObject.getJSONArray("addList");
                dataType = "add";
                tableList = AuthorityParser.parseTableData(context, uid, tableName, jsonArray);
            } else if (!jsonObject.isNull("modifyList")) {
                // 改
                JSONArray jsonArray = jsonObject.getJSONArray("modifyList");
                dataType = "modify";
                tableList = AuthorityParser.parseTableData(context, uid, tableName, jsonArray);
            } else if (!jsonObject.isNull("deleteList")) {
                // 删
                JSONArray jsonArray = jsonObject.getJSONArray("deleteList");
                dataType = "delete";
                tableList = AuthorityParser.parseTableData(context, uid, tableName, jsonArray);
            }
            // The newest update time is computed over the parsed rows for this uid and table, and
            // subscribers read it from latestTableUpdateTime.
            final long tTime = TableUpdateTimes.computeLatestUpdateTime(context, uid, tableName, tableList);
            readDataResult.dataType = dataType;
            readDataResult.latestTableUpdateTime = tTime;
            readDataResult.tableName = tableName;
            readDataResult.tPage = tatolPage;
            readDataResult.pageIndex = pageIndex;
        } else {
            // A failed reply posts an empty list rather than null, and the name, type and paging
            // fields keep whatever default ReadDataResult has.
            tableList = new ArrayList<>();
        }
        readDataResult.uid = uid;
        readDataResult.cmd = 4;
        readDataResult.result = result;
        readDataResult.serial = serial;
        readDataResult.datas = tableList;
        QueryDataEvent event = new QueryDataEvent(readDataResult);
        EventBus.getDefault().post(event);
    }

    /**
     * The control event is posted first, then the gateway's online flag is updated from the
     * result. 0 marks it online. 7 marks it offline and also posts an OOReportEvent with online 0
     * and no device id. Other results leave the flag unchanged.
     */
    private void controlDevice(int result, long serial, JSONObject jsonObject) throws JSONException {
        final String uid = jsonObject.optString("uid");
        ControlDeviceEvent event = new ControlDeviceEvent(uid, 15, serial, result);
        EventBus.getDefault().post(event);
        if (result == 0) {
            DeviceOnlinePrefs.setOnline(context, uid);
        } else if (result == 7) {
            DeviceOnlinePrefs.setOffline(context, uid);
            EventBus.getDefault().post(new OOReportEvent(uid, null, 0, serial, false));
        }
    }

    private void clotheShorseControl(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        ClotheShorseControlEvent event = new ClotheShorseControlEvent(uid, 98, serial, result);
        EventBus.getDefault().post(event);
        // Same online handling as controlDevice, except that result 8 as well as 7 marks the
        // gateway offline.
        if (result == 0) {
            DeviceOnlinePrefs.setOnline(context, uid);
        } else if (result == 8 || result == 7) {

            DeviceOnlinePrefs.setOffline(context, uid);
            EventBus.getDefault().post(new OOReportEvent(uid, null, 0, serial, false));

        }
    }

    /**
     * 晾衣架时间设定
     *
     * @param cmd        命令
     * @param result     返回数据
     * @param serial     序列号
     * @param jsonObject 返回数据
     * @throws JSONException 异常
     */
    private void clotheShorseTimeSet(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        // Nothing is posted when uid is absent or JSON null, so a waiting subscriber gets no reply
        // event for such a message.
        if (!jsonObject.isNull("uid")) {
            final String uid = jsonObject.optString("uid");
            ClotheshorseTimeSetEvent event = new ClotheshorseTimeSetEvent(uid, cmd, serial, result);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 授权、分享开锁，都用此命令
     *
     * @param cmd        命令
     * @param result     返回数据
     * @param serial     序列号
     * @param jsonObject 返回数据
     * @throws JSONException 异常
     */
    private void authUnlock(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        // Parses an authorised-unlock reply. When uid is present, the unlock record and door user
        // are parsed with Gson, the code is stored in LockPrefs, and on success the newer of the
        // two update times is saved for the uid. When uid is absent, nothing is parsed, and the
        // event is posted with nulls and the result.
        String uid = null;
        String smsCode = null;
        DoorUserData doorUser = null;
        AuthUnlockData authorizedUnlock = null;
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
            // 日志中不输出开锁码
            JSONObject logObject = new JSONObject(jsonObject.toString());
            // The log copy is a separate JSONObject, so removing "code" from it leaves the
            // original intact for the read below.
            logObject.remove("code");
            DebugLog.getVerbose().debug("object=" + logObject.toString());
            if (!jsonObject.isNull("authorizedUnlock")) {
                authorizedUnlock = GsonManager.getInstance().getGson().fromJson(jsonObject.optString("authorizedUnlock"), AuthUnlockData.class);
                // The code is stored only when the authorised-unlock record also parsed. The key
                // joins the current user id, the record's device id and its authorisation id, so
                // different authorisations keep separate codes.
                if (!jsonObject.isNull("code") && authorizedUnlock != null) {
                    smsCode = jsonObject.optString("code");
                    LockPrefs.saveSmsCode(UserPrefs.getCurrentUserId(context) + authorizedUnlock.getDeviceId() + authorizedUnlock.getAuthorizedUnlockId(), smsCode);
                }
            }
            if (!jsonObject.isNull("doorUser")) {
                doorUser = GsonManager.getInstance().getGson().fromJson(jsonObject.optString("doorUser"), DoorUserData.class);
            }

            // The update time is saved only on success and only when positive. Example: unlock
            // record 1000 and door user 1200 save 1200; both 0 save nothing.
            if (result == 0 && !TextUtils.isEmpty(uid)) {
                long updateTime = 0;
                if (authorizedUnlock != null) {
                    updateTime = authorizedUnlock.getUpdateTime();
                }
                if (doorUser != null) {
                    updateTime = Math.max(updateTime, doorUser.getUpdateTime());
                }
                if (updateTime > 0) {
                    UpdateTimeStore.saveUpdateTime(context, uid, updateTime);
                }
            }
        }
        AuthUnlockEvent event = new AuthUnlockEvent(authorizedUnlock, doorUser, cmd, serial, uid, result, smsCode);
        EventBus.getDefault().post(event);
    }

    /**
     * 取消授权开锁
     *
     * @param cmd        命令
     * @param result     返回数据
     * @param serial     序列号
     * @param jsonObject 返回数据
     * @throws JSONException 异常
     */
    private void authCancelUnlock(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        // uid stays null when absent or JSON null. authClearRecord, authSetName and
        // authResendUnlock below follow the same rule and post only cmd, serial, uid and result.
        String uid = null;
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
        }
        AuthCancelUnlockEvent event = new AuthCancelUnlockEvent(cmd, serial, uid, result);
        EventBus.getDefault().post(event);

    }

    /**
     * 清除开锁记录
     *
     * @param cmd        命令
     * @param result     返回数据
     * @param serial     序列号
     * @param jsonObject 返回数据
     * @throws JSONException 异常
     */
    private void authClearRecord(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = null;
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
        }
        AuthClearRecordEvent event = new AuthClearRecordEvent(cmd, serial, uid, result);
        EventBus.getDefault().post(event);

    }

    /**
     * 设置授权名称
     *
     * @param cmd        命令
     * @param result     返回数据
     * @param serial     序列号
     * @param jsonObject 返回数据
     * @throws JSONException 异常
     */
    private void authSetName(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = null;
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
        }
        AuthSetNameEvent event = new AuthSetNameEvent(cmd, serial, uid, result);
        EventBus.getDefault().post(event);

    }

    /**
     * 重发授权开锁
     *
     * @param cmd        命令
     * @param result     返回数据
     * @param serial     序列号
     * @param jsonObject 返回数据
     * @throws JSONException 异常
     */
    private void authResendUnlock(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = null;
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
        }
        AuthResendUnlockEvent event = new AuthResendUnlockEvent(cmd, serial, uid, result);
        EventBus.getDefault().post(event);

    }

    /**
     * 设备属性上报
     */
    private void propertyReport(int result, long serial, JSONObject jsonObject) {
        // Applies a device property report. The deviceId "0" resolves to the first device of the
        // gateway in sorted order; any other id is looked up directly. Report times are recorded.
        // A known device then gets either a status update or, for statusType 64 and 104,
        // power-field updates. An unknown device only produces a warning.
        if (jsonObject.isNull("deviceId")) {
            DebugLog.getComm().error("json not contain deviceId.");
        } else {
            String uid = jsonObject.optString("uid");
            String deviceId = jsonObject.optString("deviceId");
            Device deviceL = null;
            // For the "0" form, deviceId is replaced by the resolved device's id so the report
            // times and the event use a real id. With no devices under the uid, "0" is kept and
            // deviceL stays null.
            if ("0".equals(deviceId)) {
                List<Device> devices = deviceTable.queryDevicesByUidSorted(uid);
                if (CollectionUtil.isNotEmpty(devices)) {
                    deviceL = devices.get(0);
                    deviceId = deviceL.getDeviceId();
                    devices.clear();
                }
            } else {
                deviceL = deviceTable.getDeviceById(deviceId);
                if (deviceL != null) {
                    deviceId = deviceL.getDeviceId();
                }
            }
            // updateTimeSec takes precedence and is converted to milliseconds, so 1200 becomes
            // 1200000. Otherwise the updateTime string is parsed. With neither, time stays 0 and
            // no report time is saved.
            long time = 0;
            if (!jsonObject.isNull("updateTimeSec")) {
                time = jsonObject.optLong("updateTimeSec") * 1000L;
            } else if (!jsonObject.isNull("updateTime")) {
                time = TimeUtil.parseDateTime(jsonObject.optString("updateTime"));
            }
            if (time > 0) {
                DeviceStatusPrefs.saveReportTime(uid, deviceId, time);
            }
            // The phone-side receive time is saved for every report with a deviceId, even when the
            // device is unknown locally.
            DeviceStatusPrefs.savePhoneReportTime(uid, deviceId, System.currentTimeMillis());
            if (deviceL != null) {
                int type = jsonObject.optInt("statusType");
                int value1 = jsonObject.optInt("value1");
                int value2 = jsonObject.optInt("value2");
                int value3 = jsonObject.optInt("value3");
                int value4 = 0;
                if (!jsonObject.isNull("value4")) {
                    value4 = jsonObject.optInt("value4");
                }
                int alarmType = 0;
                if (!jsonObject.isNull("alarmType")) {
                    alarmType = jsonObject.optInt("alarmType");
                }
                // statusType 64 and 104 skip the status table and go to the power branch; every
                // other type updates the device status row.
                if (type != 64 && type != 104) {
                    PayloadData payloadData = null;
                    // The payload object is deserialized with Gson, an empty PayloadData replaces
                    // a null result, and the raw JSONObject is attached. Without a payload key
                    // payloadData stays null.
                    if (!jsonObject.isNull("payload")) {
                        payloadData = GsonManager.getInstance().getGson().fromJson(jsonObject.optString("payload"), PayloadData.class);
                        if (payloadData == null) {
                            payloadData = new PayloadData();
                        }
                        payloadData.setPayloadJSON(jsonObject.optJSONObject("payload"));
                    }
                    DeviceStatus deviceStatus;
                    // For Bluetooth LE devices reporting type 107, value3 is replaced by -1. The
                    // condition groups as (payload present and authorizedId 65535) or value1 being
                    // 10, 11 or 12. When it holds, value1 is also replaced by -1. A record check
                    // for the device is then scheduled for the current family.
                    if (type == 107 && DeviceCapabilities.isBleDevice(deviceL)) {
                        if (payloadData != null && payloadData.getAuthorizedId() == 65535
                                //清空温感/门磁的所有数据
                                || value1 == 10 || value1 == 11 || value1 == 12) {
                            deviceStatus = deviceStatusTable.updateStatus(uid, deviceL, -1, value2, -1, value4, alarmType, 1, time);
                        } else {
                            deviceStatus = deviceStatusTable.updateStatus(uid, deviceL, value1, value2, -1, value4, alarmType, 1, time);
                        }
                        DeviceRecordScheduler.getInstance().scheduleCheck(FamilyManager.getCurrentFamilyId(), deviceL);
                    } else {
                        deviceStatus = deviceStatusTable.updateStatus(uid, deviceL, value1, value2, value3, value4, alarmType, 1, time);
                    }

                    // The event is posted only when the DAO returns a status row. If that row
                    // reports the device as not online, the gateway is marked online and an
                    // OOReportEvent with online 1 is posted for the device.
                    if (deviceStatus != null) {
                        PropertyReportEvent event = new PropertyReportEvent(42, serial, result, uid, deviceId, type, deviceL.getDeviceType(), deviceL.getAppDeviceId(), value1, value2, value3, value4, alarmType, payloadData, deviceL, deviceStatus);
                        EventBus.getDefault().post(event);
                        if (!deviceStatus.isOnline()) {
                            DebugLog.getCommAlt().debug(deviceId + " is offline before,set it online now.");
                            DeviceOnlinePrefs.setOnline(context, uid);
                            EventBus.getDefault().post(new OOReportEvent(uid, deviceL.getDeviceId(), 1, serial, false));
                        }
                    } else {
                        DebugLog.getComm().error("deviceStatus is null.");
                    }
                } else {
                    //电量状态处理
                    if (value1 == 4178) {
                        // value1 selects which PowerStatusDao column receives value2: 4178 writes
                        // currentOverload, 4179 writes voltageOverload, and 16 writes the value
                        // together with the report time.
                        PowerStatusDao.getInstance().update(deviceId, "currentOverload", value2);
                    } else if (value1 == 4179) {
                        PowerStatusDao.getInstance().update(deviceId, "voltageOverload", value2);
                    } else if (value1 == 16) {
                        PowerStatusDao.getInstance().updateWithTime(deviceId, value2, time);
                    }

                    // Type 104 adds four more column mappings keyed by value1. Type 64 reports
                    // with these values write nothing here.
                    if (type == 104) {
                        if(value1 == 4161){
                            PowerStatusDao.getInstance().update(deviceId, "mainsCurrent", value2);
                        }else if(value1 == 4162){
                            PowerStatusDao.getInstance().update(deviceId, "power", value2);
                        }else if(value1 == 0){
                            PowerStatusDao.getInstance().update(deviceId, "mainsVoltage", value2);
                        }else if(value1 == 4188){
                            PowerStatusDao.getInstance().update(deviceId, "AlarmMask_16bit", value2);
                        }
                    }

                    // PowerStatusEvent is posted for every report on this branch, even when no
                    // column matched, so subscribers re-read the power rows themselves.
                    EventBus.getDefault().post(new PowerStatusEvent());
                }
            } else {
                DebugLog.getComm().warn("Not found the device which deviceId is " + deviceId + ",uid is " + uid);
            }
        }
    }

    /**
     * A report for a device not found locally is logged and dropped. A known device's status is
     * saved before two events are posted. The second is a ClotheShorseControlEvent with cmd 99,
     * status fixed at 0 and the device id.
     */
    private void clotheShorseStatusReport(int result, long serial, JSONObject jsonObject) throws JSONException {
        DebugLog.getComm().info("ProcessPayload clotheShorseStatusReport():payloadJsonObject=" + jsonObject);
        String uid = jsonObject.optString("uid");
        if (!jsonObject.has("deviceId")) {
            DebugLog.getComm().error("clotheShorseReport()-json not contain deviceId.");
        } else {
            String deviceId = jsonObject.optString("deviceId");
            if (deviceTable.getDeviceById(deviceId) != null) {
                ClotheShorseAllStatus status = AuthorityParser.parseClotheShorseStatus(jsonObject);
                new ClotheShorseStatusDao().save(status);
                EventBus.getDefault().post(new ClotheShorseStatusReportEvent(status, 99, serial, result));
                EventBus.getDefault().post(new ClotheShorseControlEvent(uid, 99, serial, 0, deviceId));
            } else {
                DebugLog.getComm().error("clotheShorseReport()-Not found the device which deviceId is " + deviceId);
            }
        }
    }

    private void clotheShorseTimeReport(int result, long serial, JSONObject jsonObject) throws JSONException {
        if (!jsonObject.has("deviceId")) {
            DebugLog.getComm().error("clotheShorseTimeReport()-json not contain deviceId.");
        } else {
            // The countdown is parsed from the whole message and saved before the report event is
            // posted; the device is not checked against the local table here.
            ClotheShorseCountdown countdown = AuthorityParser.parseClotheShorseCountdown(jsonObject);
            new ClotheShorseCountdownDao().save(countdown);
            EventBus.getDefault().post(new ClotheShorseTimeReportEvent(countdown, 99, serial, result));
        }
    }

    /**
     * The learned device and code are stored before the event is posted. The device goes through
     * KKDeviceManager as a save, and the code through KKIrDao as an update. The event always
     * reports result 0.
     */
    private void alloneLearned(int result, long serial, JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("kkDevice")) {
            KKDevice kkDevice = AuthorityParser.parseKKDevice(jsonObject.optString("kkDevice"));
            KKDeviceManager.getInstance().save(kkDevice);
        }
        if (!jsonObject.isNull("kkIr")) {
            KKIr kkIr = AuthorityParser.parseKKIr(jsonObject.optString("kkIr"));
            KKIrDao.getInstance().update(kkIr);
        }
        EventBus.getDefault().post(new AlloneLearnedEvent(116, serial, 0));
    }

    /**
     * Applies an online or offline report. When uid is set, deviceId is empty and the capability
     * check marks the uid as a host, the host's device id is filled in from the DAO. With a device
     * id, the device status row is updated; without one, the gateway online flag is set. online 1
     * means online, and any other value offline.
     */
    private void onlineReport(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        String deviceId = jsonObject.optString("deviceId");
        int online = jsonObject.optInt("online");
        if (!TextUtils.isEmpty(uid) && TextUtils.isEmpty(deviceId) && DeviceCapabilities.isMixpadHostUid(context, uid)) {
            Device device = DeviceDao.getInstance().queryDeviceByType(uid);
            if (device != null) {
                deviceId = device.getDeviceId();
            }
            DebugLog.getCommAlt().debug("MixPad status changed." + device);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            deviceStatusTable.updateOnline(deviceId, online);
        } else if (!TextUtils.isEmpty(uid)) {
            if (online == 1) {
                DeviceOnlinePrefs.setOnline(context, uid);
            } else {
                DeviceOnlinePrefs.setOffline(context, uid);
            }
        }
        // For uids that are not controllable models, the event is posted only when the device
        // exists locally and its type keeps an online status; otherwise the method returns after
        // the stored update. Controllable-model uids always get the event.
        if (!DeviceCapabilities.getInstance().isControllableModelUid(uid)) {
            Device device = deviceTable.getDeviceById(deviceId);
            if (device == null || device != null && !DeviceTypeUtil.hasOnlineStatus(device.getDeviceType())) {
                return;
            }
        }
        EventBus.getDefault().post(new OOReportEvent(uid, deviceId, online, serial, true));
    }

    private void startLearning(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        // Result 3 is reported to subscribers as 323; every other result passes unchanged.
        int status = result == 3 ? 323 : result;
        EventBus.getDefault().post(new StartLearningEvent(uid, 25, serial, status));
    }

    private void stopLearning(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        EventBus.getDefault().post(new StopLearningEvent(uid, 26, serial, result));
    }

    private void learningResult(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        // The learned code is parsed only on success; a failure posts a null code with the result.
        DeviceIr deviceIr = result == 0 ? AuthorityParser.parseDeviceIr(uid, jsonObject) : null;
        EventBus.getDefault().post(new StartLearningResultEvent(43, uid, serial, result, deviceIr));
    }

    /**
     * The timing is parsed only on success. cmd is passed through, so the event reports 55 or 210,
     * whichever arrived.
     */
    private void addTimer(int result, int cmd, long serial, JSONObject jsonObject) throws JSONException {
        Timing timing = result == 0 ? AuthorityParser.parseTiming(jsonObject) : null;
        EventBus.getDefault().post(new AddTimerEvent(cmd, serial, result, timing));
    }

    /**
     * The modify, delete and activate timer handlers ignore the payload and post cmd, serial and
     * result only.
     */
    private void modifyTimer(int result, int cmd, long serial, JSONObject jsonObject) throws JSONException {
        EventBus.getDefault().post(new ModifyTimerEvent(cmd, serial, result));
    }

    private void deleteTimer(int result, int cmd, long serial, JSONObject jsonObject) throws JSONException {
        EventBus.getDefault().post(new DeleteTimerEvent(cmd, serial, result));
    }

    private void activateTimer(int result, int cmd, long serial, JSONObject jsonObject) throws JSONException {
        EventBus.getDefault().post(new ActivateTimerEvent(cmd, serial, result));
    }

    /**
     * The countdown is parsed only on success, using the payload uid; modifyCountdown follows the
     * same rule.
     */
    private void addCountdown(int result, long serial, JSONObject jsonObject) throws JSONException {
        Countdown countdown = result == 0 ? AuthorityParser.parseCountdown(jsonObject.optString("uid"), jsonObject) : null;
        EventBus.getDefault().post(new AddCountdownEvent(109, serial, result, countdown));
    }

    private void modifyCountdown(int result, long serial, JSONObject jsonObject) throws JSONException {
        Countdown countdown = result == 0 ? AuthorityParser.parseCountdown(jsonObject.optString("uid"), jsonObject) : null;
        EventBus.getDefault().post(new ModifyCountdownEvent(110, serial, result, countdown));
    }

    private void deleteCountdown(int result, long serial, JSONObject jsonObject) throws JSONException {
        EventBus.getDefault().post(new DeleteCountdownEvent(111, serial, result));
    }

    private void activateCountdown(int result, long serial, JSONObject jsonObject) throws JSONException {
        int currentSeconds = TimeUtil.currentTimeSeconds();
        // The activation time defaults to the phone's current time in seconds when updateTimeSec
        // is missing. getInt throws when the field is present but not numeric.
        int updateTime = jsonObject.has("updateTimeSec") ? jsonObject.getInt("updateTimeSec") : currentSeconds;
        EventBus.getDefault().post(new ActivateCountdownEvent(112, serial, result, updateTime));
    }

    /**
     * Missing fields default to an empty uid, an empty linkageId and updateTime 0. The event
     * always uses cmd 167, whether 85 or 167 arrived.
     */
    private void activateLinkage(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.has("uid") ? jsonObject.getString("uid") : "";
        String linkageId = jsonObject.has("linkageId") ? jsonObject.getString("linkageId") : "";
        int updateTime = jsonObject.has("updateTime") ? jsonObject.getInt("updateTime") : 0;
        EventBus.getDefault().post(new ActivateLinkageEvent(167, serial, result, uid, linkageId, updateTime));
    }

    private void newSecurity(int result, long serial, JSONObject jsonObject) throws JSONException {
        String familyId = jsonObject.optString("familyId");
        List offLineList = new ArrayList<>();
        int hubCount = 0;
        // hubCount and the offline list are read only when both keys are present and non-null.
        // Otherwise hubCount is 0 and the list is empty. The list is deserialized by Gson as
        // strings.
        if (!jsonObject.isNull("hubCount") && !jsonObject.isNull("offLineList")) {
            hubCount = jsonObject.optInt("hubCount");
            JSONArray array = jsonObject.optJSONArray("offLineList");
            offLineList = GsonManager.getInstance().getGson().fromJson(array.toString(),
                    new TypeToken<List<String>>() {
                    }.getType());
        }
        EventBus.getDefault().post(new NewSecurityEvent(117, serial, familyId, result, hubCount, (ArrayList) offLineList));
    }

    /**
     * The delay-time handlers post the payload uid with the result; offDelayTime mirrors this with
     * its own event.
     */
    private void levelDelayTime(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        EventBus.getDefault().post(new LevelDelayTimeEvent(118, serial, uid, result));
    }

    private void offDelayTime(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        EventBus.getDefault().post(new OffDelayTimeEvent(119, serial, uid, result));
    }

    private void thirdRegister(int result, long serial, JSONObject jsonObject) throws JSONException {
        ThirdAccount thirdAccount = null;
        Account account = null;
        // On success both the account and thirdAccount objects are required; getJSONObject throws
        // when either is missing, which ends the message in dispatch without an event.
        if (result == 0) {
            JSONObject accountJson = jsonObject.getJSONObject("account");
            account = AuthorityParser.parseAccount(accountJson);
            JSONObject thirdAccountJson = jsonObject.getJSONObject("thirdAccount");
            thirdAccount = AuthorityParser.parseThirdAccount(null, thirdAccountJson);
        }
        ThirdRegisterEvent thirdRegisterEvent = new ThirdRegisterEvent(121, serial, result, account, thirdAccount);
        EventBus.getDefault().post(thirdRegisterEvent);
    }

    /**
     * 状态记录查询
     *
     * @param event
     * @param result
     * @param jsonObject
     * @throws JSONException
     */
    private void statusRecord(BaseEvent event, int result, JSONObject jsonObject) throws JSONException {
        // The record list is parsed only on success and is null otherwise. getJSONArray throws
        // when statusRecordList is missing on success.
        List list = null;
        if (result == 0) {
            JSONArray listJson = jsonObject.getJSONArray("statusRecordList");
            list = AuthorityParser.parseStatusRecords(listJson);
        }
        StatusRecordEvent statusReporEvent = new StatusRecordEvent(event, list);
        EventBus.getDefault().post(statusReporEvent);
    }

    /**
     * 功率查询
     *
     * @param result
     * @param serial
     * @param jsonObject
     * @throws JSONException
     */
    private void queryPower(int result, long serial, JSONObject jsonObject) throws JSONException {
        // uid and deviceId stay null when absent. On success the four readings are copied as
        // strings, without numeric conversion, into a DevicePower. On failure the event carries a
        // null DevicePower.
        String uid = null;
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
        }
        String deviceId = null;
        if (!jsonObject.isNull("deviceId")) {
            deviceId = jsonObject.optString("deviceId");
        }
        DevicePower devicePower = null;
        if (result == 0) {
            String power = jsonObject.optString("power");
            String powerFactor = jsonObject.optString("powerFactor");
            String current = jsonObject.optString("current");
            String voltage = jsonObject.optString("voltage");
            devicePower = new DevicePower();
            devicePower.setUid(uid);
            devicePower.setDeviceId(deviceId);
            devicePower.setPower(power);
            devicePower.setPowerFactor(powerFactor);
            devicePower.setCurrent(current);
            devicePower.setVoltage(voltage);
        }
        QueryPowerEvent event = new QueryPowerEvent(128, serial, uid, deviceId, result, devicePower);
        EventBus.getDefault().post(event);
    }

    /**
     * @param result
     * @param serial
     * @param jsonObject
     * @throws JSONException
     */
    private void thirdBind(int result, long serial, JSONObject jsonObject) throws JSONException {
        // The third-party account is parsed only on success and requires a thirdAccount object;
        // its absence throws out to dispatch.
        ThirdAccount thirdAccount = null;
        if (result == 0) {
            JSONObject thirdAccountJson = jsonObject.getJSONObject("thirdAccount");
            thirdAccount = AuthorityParser.parseThirdAccount(null, thirdAccountJson);
        }
        ThirdBindEvent thirdBindEvent = new ThirdBindEvent(122, serial, result, thirdAccount);
        EventBus.getDefault().post(thirdBindEvent);
    }

    /**
     * @param result
     * @param serial
     * @param jsonObject
     * @param userName
     * @throws JSONException
     */
    private void thirdVerify(int result, long serial, JSONObject jsonObject, String userName) throws JSONException {
        // On success the returned user id and password go into the event. When the id is
        // non-empty, the mapping from that id to the user name passed into dispatch is saved, and
        // the global third-party user name is set before posting.
        String switchdataId = null;
        String md5PassWord = null;
        if (result == 0) {
            switchdataId = jsonObject.optString("userId");
            md5PassWord = jsonObject.optString("password");
            if (!TextUtils.isEmpty(switchdataId)) {
                AppDataHelper.saveThirdAccount(context, switchdataId, userName);
                AppDataHelper.setThirdUserName(userName);
            }
        }
        ThirdVerifyEvent thirdVerifyEvent = new ThirdVerifyEvent(123, serial, result, switchdataId, md5PassWord);
        EventBus.getDefault().post(thirdVerifyEvent);
    }

    /**
     * @param result
     * @param serial
     * @param jsonObject
     * @throws JSONException
     */
    private void thirdUnbind(int result, long serial, JSONObject jsonObject) throws JSONException {
        // The unbind reply carries only fixed cmd 126, serial and result.
        ThirdUnbindEvent thirdUnbindEvent = new ThirdUnbindEvent(126, serial, result);
        EventBus.getDefault().post(thirdUnbindEvent);
    }

    private void setSecurityWarning(int result, long serial, JSONObject jsonObject) throws JSONException {
        // Each scalar field falls back to an empty string or 0. updateTime is parsed from its
        // string form. The three member lists are empty, never null, when their keys are missing.
        String secWarnindId = !jsonObject.isNull("secWarnindId") ? jsonObject.optString("secWarnindId") : "";
        int warningType = !jsonObject.isNull("warningType") ? jsonObject.optInt("warningType") : 0;
        long updateTime = !jsonObject.isNull("updateTime") ? TimeUtil.parseDateTime(jsonObject.optString("updateTime")) : 0L;
        List addList = new ArrayList<>();
        if (!jsonObject.isNull("warningMemberAddList")) {
            addList = AuthorityParser.parseWarningMembers(jsonObject.getJSONArray("warningMemberAddList"));
        }
        List modifyList = new ArrayList<>();
        if (!jsonObject.isNull("warningMemberModifyList")) {
            modifyList = AuthorityParser.parseWarningMembers(jsonObject.getJSONArray("warningMemberModifyList"));
        }
        List deleteList = new ArrayList<>();
        if (!jsonObject.isNull("warningMemberDeleteList")) {
            deleteList = AuthorityParser.parseWarningMembers(jsonObject.getJSONArray("warningMemberDeleteList"));
        }
        EventBus.getDefault().post(new SetSecurityWarningEvent(131, serial, result, secWarnindId, warningType, updateTime, addList, modifyList, deleteList));
    }

    /**
     * The remaining-call count is parsed only on success, with the context passed to the parser; a
     * failure posts null.
     */
    private void getSecurityCallCount(int result, long serial, JSONObject jsonObject) throws JSONException {
        SecLeftCallCount count = result == 0 ? AuthorityParser.parseSecLeftCallCount(context, jsonObject) : null;
        EventBus.getDefault().post(new GetSecurityCallCountEvent(132, serial, result, count));
    }

    /**
     * Posts a non-sticky MainEvent of type 4. The status-68 notice in dispatch uses the same type
     * but posts sticky, so only that one is kept for late subscribers.
     */
    private void hubUpgradeStatusReport(int result, JSONObject jsonObject) throws JSONException {
        String uid = !jsonObject.isNull("uid") ? jsonObject.optString("uid") : null;
        int upgradeStatus = jsonObject.optInt("upgradeStatus");
        HubUpgradeEvent event = new HubUpgradeEvent(uid, 138, upgradeStatus);
        MainEvent mainEvent = new MainEvent(4);
        mainEvent.setHubUpgradeEvent(event);
        EventBus.getDefault().post(mainEvent);
    }

    /**
     * Code 142 carries one upgradeStatus and code 208 carries a list of upgradeStatuses parsed
     * with Gson. Both are read only on success; otherwise upgradeStatus stays -1 and the cmd set
     * on the event tells which form arrived.
     */
    private void hubUpgrade(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = !jsonObject.isNull("uid") ? jsonObject.optString("uid") : null;
        HubUpgradeEvent event = new HubUpgradeEvent(uid, serial, result, -1);
        event.setCmd(cmd);
        if (result == 0) {
            if (cmd == 142) {
                event.setUpgradeStatus(jsonObject.optInt("upgradeStatus"));
            } else {
                // optJSONArray returns null when the key is missing, and the toString call on it
                // then throws, which dispatch catches.
                JSONArray array = jsonObject.optJSONArray("upgradeStatuses");
                List states = GsonManager.getInstance().getGson().fromJson(array.toString(),
                        new TypeToken<List<HubUpgradeState>>() {
                        }.getType());
                if (AppConfig.DEBUG) {
                }
                event.setHubUpgradeStates(states);
            }
        }
        EventBus.getDefault().post(event);
    }

    /**
     * The power list is empty when "data" is missing or null, so subscribers never get null.
     */
    private void controllerQueryPower(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = !jsonObject.isNull("uid") ? jsonObject.optString("uid") : null;
        List powerList = new ArrayList<>();
        if (!jsonObject.isNull("data")) {
            powerList = AuthorityParser.parseControllerPowerList(jsonObject.getJSONArray("data"));
        }
        EventBus.getDefault().post(new ControllerQueryPowerEvent(159, serial, uid, result, powerList));
    }

    /**
     * The box data is parsed from the whole message text only on success; a failure posts null.
     */
    private void distributionBoxDataQuery(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = !jsonObject.isNull("uid") ? jsonObject.optString("uid") : null;
        DistributionBoxData data = result == 0 ? AuthorityParser.parseDistributionBoxData(jsonObject.toString()) : null;
        EventBus.getDefault().post(new DistributionBoxDataQueryEvent(169, serial, uid, result, data));
    }

    /**
     * A report with a deviceId removes just that device. A report without one clears every stored
     * record for the uid in the current family, and an empty uid clears nothing. The event carries
     * whichever id applied, null for a whole-gateway clear.
     */
    private void deviceDeletedReport(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = null;
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
        }
        String deviceId;
        if (!jsonObject.isNull("deviceId")) {
            deviceId = jsonObject.optString("deviceId");
            DeviceTypeUtil.removeDevice(uid, deviceId);
        } else {
            if (!TextUtils.isEmpty(uid)) {
                DataCleaner.clearUserData(context, FamilyManager.getCurrentFamilyId(), uid);
            }
            deviceId = null;
        }
        EventBus.getDefault().post(new DeviceDeletedReportEvent(uid, deviceId, serial, result));
    }

    private void queryLastMessage(int result, long serial, JSONObject jsonObject) {
        QueryLastMessageEvent event = new QueryLastMessageEvent(171, serial, result);
        if (result == 0) {
            try {
                List<MessageLast> messageList = AuthorityParser.parseMessageLasts(jsonObject.getJSONArray("data"));
                // Messages are saved and attached only when the list is non-empty; a JSONException
                // is logged here so the event is still posted.
                if (messageList != null && messageList.size() > 0) {
                    new MessageLastDao().saveAll(messageList, new String[0]);
                    event.setMessageList(messageList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        EventBus.getDefault().post(event);
    }

    private void queryUserMessage(int result, int cmd, long serial, JSONObject jsonObject) {
        QueryUserMessageEvent event = new QueryUserMessageEvent(cmd, serial, result);
        event.setPayloadJson(jsonObject);
        if (result == 0) {
            try {
                String tableName = jsonObject.optString("tableName");
                // tableName decides which list is filled. Other names leave both lists unset, and
                // the raw payload is attached either way.
                if (tableName.equals("messageSecurity")) {
                    event.setMessageSecurityList(AuthorityParser.parseMessageSecurities(jsonObject.getJSONArray("data")));
                } else if (tableName.equals("messageCommon")) {
                    event.setMessageCommonList(AuthorityParser.parseMessageCommons(jsonObject.getJSONArray("data")));
                }
            } catch (JSONException e) {
                DebugLog.getComm().errorTrace(e);
            }
        }
        EventBus.getDefault().post(event);
    }

    /**
     * On success reads type, userId and familyList. Each family gets the user id and a sequence
     * starting at 1, so three families get 1, 2 and 3; this happens only when userId is non-empty.
     * For type 0 the list replaces the user's stored families, and an empty list deletes them.
     * Other types only post.
     */
    private void queryFamily(int result, long serial, JSONObject jsonObject) {
        QueryFamilyEvent event = new QueryFamilyEvent(new BaseEvent(201, serial, result));
        if (result == 0) {
            try {
                JSONObject object = new JSONObject(jsonObject.toString());
                int type = object.optInt("type");
                String userId = object.optString("userId");
                event.setUserId(userId);
                event.setType(type);
                List<Family> families = AuthorityParser.parseFamilies(jsonObject.getJSONArray("familyList"));
                if (families != null && families.size() > 0) {
                    for (int i = 0; i < families.size(); i++) {
                        Family family = families.get(i);
                        if (family != null && !StringUtil.isEmpty(userId)) {
                            family.setUserid(userId);
                            family.setSequence(i + 1);
                        }
                    }
                    if (type == 0) {
                        FamilyDao.getInstance().saveForUser(userId, families);
                    }
                    event.setFamilyList(families);
                } else if (type == 0) {
                    // An empty or missing family list with type 0 removes every stored family for
                    // that user.
                    FamilyDao.getInstance().deleteByUserId(userId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        EventBus.getDefault().post(event);
    }

    private void queryAdminFamily(int result, long serial, JSONObject jsonObject) {
        QueryAdminFamilyEvent event = new QueryAdminFamilyEvent(new BaseEvent(240, serial, result));
        if (result == 0) {
            try {
                // getString throws when userId is missing. The catch below then posts the event
                // without user id or list.
                event.setUserId(new JSONObject(jsonObject.toString()).getString("userId"));
                event.setFamilyList(AuthorityParser.parseFamilies(jsonObject.getJSONArray("familyList")));
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        EventBus.getDefault().post(event);
    }

    private void queryFamilyInfo(int result, long serial, JSONObject jsonObject) {
        QueryFamilyInfoEvent event = new QueryFamilyInfoEvent(new BaseEvent(241, serial, result));
        // The family is deserialized with Gson only on success and when the family object is
        // present; otherwise the event has no family.
        if (result == 0 && !jsonObject.isNull("family")) {
            try {
                JSONObject familyObject = jsonObject.getJSONObject("family");
                if (result == 0) {
                    event.setFamily(GsonManager.getInstance().getGson().fromJson(familyObject.toString(), Family.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        EventBus.getDefault().post(event);
    }

    private void queryFamilyUsers(int result, long serial, JSONObject jsonObject) {
        QueryFamilyUsersEvent event = new QueryFamilyUsersEvent(new BaseEvent(179, serial, result));
        if (result == 0) {
            try {
                List<FamilyMember> members = AuthorityParser.parseFamilyMembers(jsonObject.getJSONArray("fuList"));
                if (members != null) {
                    // Members are saved before the event is posted, so subscribers reading
                    // FamilyMemberDao see the new list.
                    FamilyMemberDao.getInstance().saveAll(members);
                    event.setFamilyUsersList(members);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        EventBus.getDefault().post(event);
    }

    /**
     * On success familyId and objId default to empty strings, and "data" is handed to the parser
     * with optJSONArray, so it may be null when the key is missing.
     */
    private void queryNotificationAuth(int result, long serial, JSONObject jsonObject) {
        QueryNotificationAuthEvent event = new QueryNotificationAuthEvent(new BaseEvent(276, serial, result));
        if (result == 0) {
            String familyId = jsonObject.optString("familyId");
            String objId = jsonObject.optString("objId");
            List<QueryNotificationData> data = AuthorityParser.parseNotificationData(jsonObject.optJSONArray("data"));
            event.setFamilyId(familyId);
            event.setObjId(objId);
            event.setData(data);
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Each authority query catches its own JSONException, so its event is always posted, without
     * the list when parsing failed. querySceneAuthority and queryDeviceAuthority follow the same
     * pattern.
     */
    private void queryRoomAuthority(int result, long serial, JSONObject jsonObject) {
        QueryFamilyRoomAuthroityEvent event = new QueryFamilyRoomAuthroityEvent(new BaseEvent(234, serial, result));
        if (result == 0) {
            try {
                List<AuthorityRoom> rooms = AuthorityParser.parseAuthorityRooms(jsonObject.getJSONArray("data"));
                if (rooms != null) {
                    event.setAuthorityRooms(rooms);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        EventBus.getDefault().post(event);
    }

    private void querySceneAuthority(int result, long serial, JSONObject jsonObject) {
        QueryFamilySceneAuthroityEvent event = new QueryFamilySceneAuthroityEvent(new BaseEvent(259, serial, result));
        if (result == 0) {
            try {
                List<AuthorityScene> scenes = AuthorityParser.parseAuthorityScenes(jsonObject.getJSONArray("data"));
                if (scenes != null) {
                    event.setAuthorityScenes(scenes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        EventBus.getDefault().post(event);
    }

    private void queryDeviceAuthority(int result, long serial, JSONObject jsonObject) {
        QueryFamilyDeviceAuthroityEvent event = new QueryFamilyDeviceAuthroityEvent(new BaseEvent(235, serial, result));
        if (result == 0) {
            // Only the device-authority reply attaches the raw payload, and only on success.
            event.setPayloadJson(jsonObject);
            try {
                List<AuthorityDevice> devices = AuthorityParser.parseAuthorityDevices(jsonObject.getJSONArray("data"));
                if (devices != null) {
                    event.setAuthorityDevices(devices);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        EventBus.getDefault().post(event);
    }

    private void modifyRoomAuthority(int result, long serial, JSONObject jsonObject) throws JSONException {
        String roomId = jsonObject.has("roomId") ? jsonObject.optString("roomId") : "";
        // roomId defaults to an empty string and isAuthorized to 1 when their keys are absent;
        // getInt throws for a non-numeric value.
        int isAuthorized = jsonObject.has("isAuthorized") ? jsonObject.getInt("isAuthorized") : 1;
        EventBus.getDefault().post(new ModifyAuthroityRoomEvent(236, serial, result, isAuthorized, roomId));
    }

    /**
     * Stamps every hourly row with the message's familyId, deviceId, dataType as a string and uid.
     * Example: dataType 2 stores "2", and a missing dataType stores "-1". A missing deviceId
     * stores an empty string. Without "data" the list is null.
     */
    public void sensorAverage(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = !jsonObject.isNull("uid") ? jsonObject.optString("uid") : null;
        String deviceId = null;
        if (!jsonObject.isNull("deviceId")) {
            deviceId = jsonObject.optString("deviceId");
        }
        List<SensorHourData> hourDataList = null;
        if (!jsonObject.isNull("data")) {
            hourDataList = AuthorityParser.parseSensorHourData(jsonObject.getJSONArray("data"));
        }
        int dataType = -1;
        if (!jsonObject.isNull("dataType")) {
            dataType = jsonObject.optInt("dataType");
        }
        String familyId = !jsonObject.isNull("familyId") ? jsonObject.optString("familyId") : "";
        if (hourDataList != null) {
            for (SensorHourData data : hourDataList) {
                data.setFamilyId(familyId);
                data.setDeviceId(deviceId != null ? deviceId : "");
                data.setDataType("" + dataType);
                data.setUid(uid);
            }
        }
        SensorAverageEvent event = new SensorAverageEvent(163, serial, result, hourDataList);
        event.setDataType(dataType);
        EventBus.getDefault().post(event);
    }

    /**
     * The three alarm handlers are public and post the payload uid, null when absent, with fixed
     * codes 151, 149 and 152.
     */
    public void clearArm(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = !jsonObject.isNull("uid") ? jsonObject.optString("uid") : null;
        EventBus.getDefault().post(new ClearArmEvent(151, serial, uid, result));
    }

    public void setAlarmLevel(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = !jsonObject.isNull("uid") ? jsonObject.optString("uid") : null;
        EventBus.getDefault().post(new AlarmLevelSetEvent(149, serial, uid, result));
    }

    public void setAlarmMute(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = !jsonObject.isNull("uid") ? jsonObject.optString("uid") : null;
        EventBus.getDefault().post(new AlarmMuteSetEvent(152, serial, uid, result));
    }

    /**
     * A heartbeat with a uid marks that gateway online before the event is posted; without a uid
     * nothing is marked.
     */
    private void heartbeat(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = null;
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
            DeviceOnlinePrefs.setOnline(context, uid);
        }
        EventBus.getDefault().post(new HeartbeatEvent(32, serial, result, uid));
    }

    /**
     * The scene is parsed only when uid is present and the result is success; otherwise the event
     * carries a null scene.
     */
    private void addScene(int result, long serial, JSONObject jsonObject) throws JSONException {
        Scene scene = null;
        String uid = null;
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
            if (result == 0) {
                scene = AuthorityParser.parseScene(uid, jsonObject);
            }
        }
        EventBus.getDefault().post(new AddSceneEvent(uid, scene, 19, serial, result));
    }

    private void addSceneInfo(int result, long serial, JSONObject jsonObject) throws JSONException {
        // The scene defaults to an empty Scene, never null, and is parsed from the nested scene
        // object only on success. The event always has a null uid and cmd 191.
        Scene scene = new Scene();
        if (!jsonObject.isNull("scene")) {
            JSONObject sceneObject = jsonObject.getJSONObject("scene");
            if (result == 0) {
                scene = AuthorityParser.parseSceneInfo(sceneObject);
            }
        }
        EventBus.getDefault().post(new AddSceneEvent(null, scene, 191, serial, result));
    }

    /**
     * Both modify-scene handlers post only uid, code, serial and result; they differ only in cmd
     * 20 versus 192.
     */
    private void modifyScene(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = !jsonObject.isNull("uid") ? jsonObject.optString("uid") : null;
        EventBus.getDefault().post(new ModifySceneEvent(uid, 20, serial, result));
    }

    private void modifySceneInfo(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = !jsonObject.isNull("uid") ? jsonObject.optString("uid") : null;
        EventBus.getDefault().post(new ModifySceneEvent(uid, 192, serial, result));
    }

    /**
     * With a uid present, success reads sceneNo and result 1 is turned into 0, so the event
     * reports 0 with an empty sceneNo. Without a uid, the result passes unchanged.
     */
    private void deleteScene(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = null;
        String sceneNo = "";
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
            if (result == 0) {
                sceneNo = jsonObject.optString("sceneNo");
            } else if (result == 1) {
                result = 0;
            }
        }
        EventBus.getDefault().post(new DeleteSceneEvent(uid, sceneNo, 21, serial, result));
    }

    private void deleteSceneInfo(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = null;
        String sceneNo = "";
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
        }
        if (jsonObject.has("sceneNo")) {
            sceneNo = jsonObject.optString("sceneNo");
        }
        // For a failed delete the first failList entry whose status is 8 or 73 replaces the
        // result. Example: result 1 with statuses 5 then 73 posts 73; no matching entry keeps 1.
        int status = result;
        if (result != 0) {
            // 失败列表中出现8或73时以该状态作为结果
            JSONArray array = jsonObject.optJSONArray("failList");
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject failObject = array.getJSONObject(i);
                    if (failObject != null) {
                        int failStatus = failObject.optInt("status");
                        if (8 == failStatus || 73 == failStatus) {
                            status = failStatus;
                            break;
                        }
                    }
                }
            }
        }
        EventBus.getDefault().post(new DeleteSceneEvent(uid, sceneNo, 193, serial, status));
    }

    /**
     * The payload is ignored; the event carries empty sceneNo and three empty lists.
     */
    private void addSceneBind(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        EventBus.getDefault()
                .post(new AddSceneBindEvent(cmd, serial, result, "", new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
    }

    /**
     * successList and exitList are null when missing. Failed binds are parsed as SceneBind objects
     * and wrapped into BindFail entries carrying the bind id, its status and the bind itself, so
     * the fail list is empty, never null.
     */
    private void addSceneBindInfo(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String sceneNo = jsonObject.optString("sceneNo");
        List successList = jsonObject.has("successList") ? AuthorityParser.parseSceneBinds(jsonObject.getJSONArray("successList")) : null;
        List<BindFail> failList = new ArrayList<>();
        if (jsonObject.has("failList")) {
            for (SceneBind bind : AuthorityParser.parseSceneBinds(jsonObject.getJSONArray("failList"))) {
                BindFail fail = new BindFail();
                fail.setBindId(bind.getSceneBindId());
                fail.setResult(bind.getStatus());
                fail.setSceneBind(bind);
                failList.add(fail);
            }
        }
        List exitList = jsonObject.has("exitList") ? AuthorityParser.parseExitList(jsonObject.getJSONArray("exitList")) : null;
        EventBus.getDefault().post(new AddSceneBindEvent(cmd, serial, result, sceneNo, successList, failList, exitList));
    }

    private void modifySceneBind(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        EventBus.getDefault().post(new ModifySceneBindEvent(cmd, serial, result, "", null, null, null));
    }

    /**
     * Unlike the add form, failList and exitList here are empty lists when missing; only
     * successList can be null.
     */
    private void modifySceneBindInfo(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String sceneNo = jsonObject.optString("sceneNo");
        List successList = jsonObject.has("successList") ? AuthorityParser.parseSceneBinds(jsonObject.getJSONArray("successList")) : null;
        List failList = new ArrayList<>();
        if (jsonObject.has("failList")) {
            failList = AuthorityParser.parseSceneBindFails(jsonObject.getJSONArray("failList"));
        }
        List exitList = new ArrayList<>();
        if (jsonObject.has("exitList")) {
            exitList = AuthorityParser.parseExitList(jsonObject.getJSONArray("exitList"));
        }
        EventBus.getDefault().post(new ModifySceneBindEvent(cmd, serial, result, sceneNo, successList, failList, exitList));
    }

    private void deleteSceneBind(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        EventBus.getDefault().post(new DeleteSceneBindEvent(cmd, serial, result, "", null, null));
    }

    /**
     * Successful bind ids are deleted from the local scene-bind store before the event is posted,
     * whatever the result. failList is null when missing.
     */
    private void deleteSceneBindInfo(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String sceneNo = jsonObject.optString("sceneNo");
        List<String> successList = null;
        if (!jsonObject.isNull("successList")) {
            successList = AuthorityParser.parseBindIds("", jsonObject.getJSONArray("successList"));
            new SceneBindSaver().deleteByIds(successList);
        }
        List failList = jsonObject.has("failList") ? AuthorityParser.parseSceneBindFails(jsonObject.getJSONArray("failList")) : null;
        EventBus.getDefault().post(new DeleteSceneBindEvent(cmd, serial, result, sceneNo, successList, failList));
    }

    private void enableSceneService(int result, long serial, JSONObject jsonObject) throws JSONException {
        String sceneNo = jsonObject.has("sceneNo") ? jsonObject.optString("sceneNo") : "";
        EventBus.getDefault().post(new EnableSceneServiceEvent(197, serial, result, sceneNo));
    }

    /**
     * The query-unbind and query-all handlers delegate parsing to helpers that never throw, so
     * their events are always posted.
     */
    private void deviceQueryUnbind(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        ArrayList<DeviceQueryUnbind> unbindList = parseQueryUnbindList(jsonObject, "deviceList");
        EventBus.getDefault().post(new DeviceQueryUnbindEvent(unbindList, cmd, serial, result));
    }

    private void clotheShorseQueryAll(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        ArrayList<ClotheShorseAllStatus> statusList = parseClotheShorseStatuses(jsonObject);
        EventBus.getDefault().post(new ClotheShorseAllStatusEvent(statusList, cmd, serial, result));
    }

    /**
     * optString returns an empty string for a missing key, and the JSONArray constructor throws on
     * it, so a missing list yields an empty result. A non-object entry raises ClassCastException,
     * which the Throwable catch absorbs, so the entries parsed before it are returned.
     */
    private ArrayList<DeviceQueryUnbind> parseQueryUnbindList(JSONObject jsonObject, String key) {
        ArrayList<DeviceQueryUnbind> unbindList = new ArrayList<>();
        try {
            String json = jsonObject.optString(key);
            JSONArray array = new JSONArray(json);
            int length = array.length();
            DebugLog.getComm().debug("count = " + length);
            for (int i = 0; i < length; i++) {
                JSONObject object = (JSONObject) array.opt(i);
                DeviceQueryUnbind unbind = new DeviceQueryUnbind();
                unbind.setUid(object.optString("uid"));
                unbind.setModel(object.optString("model"));
                unbindList.add(unbind);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (Throwable ignored) {
            // 其他异常忽略，返回已解析的部分
        }
        return unbindList;
    }

    /**
     * Same fallback as parseQueryUnbindList: a missing or malformed statusList returns the initial
     * empty list.
     */
    private ArrayList<ClotheShorseAllStatus> parseClotheShorseStatuses(JSONObject jsonObject) {
        ArrayList<ClotheShorseAllStatus> statusList = new ArrayList<>();
        try {
            String json = jsonObject.optString("statusList");
            statusList = AuthorityParser.parseClotheShorseStatusList(new JSONArray(json));
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (Throwable ignored) {
            // 其他异常忽略，返回空列表
        }
        return statusList;
    }

    /**
     * Nothing is posted when uid is absent or null; the log still records the cmd.
     */
    private void deviceUnbind(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        DebugLog.getComm().debug("deviceUnbind cmd:" + cmd);
        if (!jsonObject.isNull("uid")) {
            String uid = jsonObject.optString("uid");
            EventBus.getDefault().post(new DeviceUnbindEvent(uid, cmd, serial, result));
        }
    }

    /**
     * updateTime is parsed from its string form, and the event is posted only when uid is present.
     */
    private void setFrequentlyMode(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        DebugLog.getComm().debug("setFrequentlyMode cmd:" + cmd);
        if (!jsonObject.isNull("uid")) {
            String uid = jsonObject.optString("uid");
            long updateTime = TimeUtil.parseDateTime(jsonObject.optString("updateTime"));
            EventBus.getDefault().post(new SetFrequentlyModeEvent(uid, cmd, serial, result, updateTime));
        }
    }

    /**
     * For a gateway found by UDP search, its model is cached and the login user name is written to
     * the gateway row when known. The phone's current Wi-Fi MAC is stored against the gateway uid,
     * then the service port and work type are posted. A present but empty uid only logs.
     */
    private void udpSearchGateway(int cmd, int result, long serial, JSONObject jsonObject, String userName, int serversocketPort) throws JSONException {
        if (!jsonObject.isNull("uid")) {
            String uid = jsonObject.optString("uid");
            if (StringUtil.isEmpty(uid)) {
                DebugLog.getComm().warn("udpSearchGateway()-Data is wrong.");
            } else {
                if (!jsonObject.isNull("model")) {
                    String model = jsonObject.optString("model");
                    DeviceCapabilities.getInstance().cacheModel(uid, model);
                }
                if (!StringUtil.isEmpty(userName)) {
                    GatewayDao.getInstance().updateUserName(uid, userName);
                }
                GatewayWifiMacCache.saveWifiMac(context, uid, NetworkUtils.getWifiMac(context));
                int servicePort = jsonObject.optInt("servicePort");
                String workType = jsonObject.optString("workType");
                EventBus.getDefault().post(new UdpSearchGatewayEvent(uid, servicePort, workType, cmd, serial, result));
            }
        }
    }

    private void sceneBindReport(int result, long serial, JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("uid")) {
            String uid = jsonObject.optString("uid");
            // The bind command code comes from the payload, not from dispatch, so the event
            // reports the original bind request.
            int bindCmd = jsonObject.optInt("cmd");
            List exitList = null;
            List<BindFail> failList = null;
            List<SceneBind> successList = null;
            if (result == 0) {
                if (!jsonObject.isNull("successList")) {
                    successList = AuthorityParser.parseSceneBinds(jsonObject.getJSONArray("successList"));
                }
                if (!jsonObject.isNull("failList")) {
                    failList = AuthorityParser.parseBindFails(uid, jsonObject.getJSONArray("failList"));
                }
                if (!jsonObject.isNull("exitList")) {
                    exitList = AuthorityParser.parseExitList(jsonObject.getJSONArray("exitList"));
                }
                DebugLog.getVerbose().debug("succsize=" + (successList != null ? successList.size() : 0)
                        + "   failsize=" + (failList != null ? failList.size() : 0));
            }
            EventBus.getDefault().post(new SceneBindReportEvent(uid, bindCmd, serial, result, successList, failList, exitList));
        }
    }

    /**
     * Parses an add-linkage reply. For results 0, 71 and 1 the linkage, condition lists and output
     * lists are collected into maps keyed by fixed add and fail names. Conditions get the new
     * linkage id, while outputs get an empty linkage id. The exit list is read for every result.
     * The linkage is saved before the event is posted.
     */
    private void addLinkage(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        AddLinkageEvent event = new AddLinkageEvent(cmd, serial, result, uid);
        Map<String, List<LinkageOutput>> outputMap = new HashMap<>();
        Map<String, List<LinkageCondition>> conditionMap = new HashMap<>();
        // Results other than 0, 71 and 1 leave the linkage unset and both maps empty.
        if (result == 0 || result == 71 || result == 1) {
            String linkageId = "";
            if (jsonObject.has("linkage")) {
                Linkage linkage = AuthorityParser.parseLinkage(uid, jsonObject.optJSONObject("linkage"));
                event.setLinkage(linkage);
                if (linkage != null) {
                    linkageId = linkage.getLinkageId();
                }
            }
            if (!jsonObject.isNull("linkageConditionList")) {
                List<LinkageCondition> conditions = AuthorityParser.parseLinkageConditions(uid, linkageId, jsonObject.getJSONArray("linkageConditionList"));
                if (conditions != null) {
                    conditionMap.put("linkageConditionAddList", conditions);
                }
            }
            if (!jsonObject.isNull("linkageOutputList")) {
                List<LinkageOutput> outputs = AuthorityParser.parseLinkageOutputs(uid, "", jsonObject.getJSONArray("linkageOutputList"));
                if (outputs != null) {
                    outputMap.put("linkageOutputAddList", outputs);
                }
            }
            if (jsonObject.has("linkageConditionListFail")) {
                List<LinkageCondition> conditions = AuthorityParser.parseLinkageConditions(uid, linkageId, jsonObject.getJSONArray("linkageConditionListFail"));
                if (conditions != null) {
                    conditionMap.put("linkageConditionAddListFail", conditions);
                }
            }
            if (jsonObject.has("linkageOutputListFail")) {
                List<LinkageOutput> outputs = AuthorityParser.parseLinkageOutputs(uid, "", jsonObject.getJSONArray("linkageOutputListFail"));
                if (outputs != null) {
                    outputMap.put("linkageOutputAddListFail", outputs);
                }
            }
        }
        List exitList = jsonObject.has("exitList") ? AuthorityParser.parseExitList(jsonObject.getJSONArray("exitList")) : null;
        event.setLinkageConditionMap(conditionMap);
        event.setLinkageOutputMap(outputMap);
        event.setExitList(exitList);
        // Saving runs before posting so subscribers reading the linkage DAOs see the new rows.
        saveAddedLinkage(result, event);
        EventBus.getDefault().post(event);
    }

    private void saveAddedLinkage(int result, AddLinkageEvent event) {
        // Only results 0 and 71 are stored; result 1 is parsed for the event but not saved. The
        // linkage, its added conditions and its added outputs are written in that order.
        if (result == 0 || result == 71) {
            Linkage linkage = event.getLinkage();
            List<LinkageCondition> linkageConditionAddList = event.getLinkageConditionAddList();
            List<LinkageOutput> linkageOutputAddList = event.getLinkageOutputAddList();
            LinkageDao linkageDao = new LinkageDao();
            int sequence = linkageDao.getMaxSequence(linkage.getFamilyId());
            // The new linkage sorts after the family's highest sequence. For example, a maximum of
            // 5 gives 6. A maximum below 0 gives 0.
            if (sequence < 0) {
                sequence = 0;
            } else {
                sequence++;
            }
            linkage.setSequence(sequence);
            ArrayList<Linkage> linkages = new ArrayList<>();
            linkages.add(linkage);
            // The linkage is saved through a one-element list so saveAll can be used with no extra
            // key arguments.
            linkageDao.saveAll(linkages, new String[0]);
            LinkageConditionDao.getInstance().saveAll(linkageConditionAddList, new String[0]);
            new LinkageOutputDao().saveAll(linkageOutputAddList, new String[0]);
        }
    }

    /**
     * Parses a set-linkage reply and applies it to local storage. For results 0, 71 and 1 the
     * reply's id, name, relation and type are read, and every key listed in Linkage's output,
     * condition and delete key arrays is parsed into maps. Added and modified rows are then saved,
     * and listed deletions are removed. Other results leave every map empty.
     */
    private void setLinkage(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        long updateTime = 0L;
        String linkageName = null;
        String linkageId = null;
        int type = 0;
        if (!jsonObject.isNull("updateTime")) {
            updateTime = TimeUtil.parseDateTime(jsonObject.optString("updateTime"));
        }
        Map<String, List<LinkageOutput>> outputMap = new HashMap<>();
        Map<String, List<LinkageCondition>> conditionMap = new HashMap<>();
        Map<String, List<LinkageFail>> deleteMap = new HashMap<>();
        ArrayList exitList = new ArrayList<>();
        SetLinkageEvent event = new SetLinkageEvent(cmd, serial, result, uid, updateTime, null, null, 0);
        String conditionRelation;
        // Failed results keep conditionRelation empty and linkageId and linkageName null; the
        // event still gets the updateTime read above.
        if (result != 0 && result != 71 && result != 1) {
            conditionRelation = "";
        } else {
            linkageId = jsonObject.optString("linkageId");
            linkageName = jsonObject.optString("linkageName");
            conditionRelation = jsonObject.optString("conditionRelation");
            if (jsonObject.has("type")) {
                type = jsonObject.optInt("type");
            }
            // Only keys listed in Linkage.OUTPUT_LIST_KEYS are read, so a new list key must be
            // added there to be parsed.
            for (int i = 0; i < Linkage.OUTPUT_LIST_KEYS.length; i++) {
                String key = Linkage.OUTPUT_LIST_KEYS[i];
                JSONArray array = jsonObject.optJSONArray(key);
                if (array != null) {
                    List<LinkageOutput> outputs = AuthorityParser.parseLinkageOutputs(uid, linkageId, array);
                    if (outputs != null) {
                        outputMap.put(key, outputs);
                    }
                }
            }
            for (int i = 0; i < Linkage.CONDITION_LIST_KEYS.length; i++) {
                String key = Linkage.CONDITION_LIST_KEYS[i];
                JSONArray array = jsonObject.optJSONArray(key);
                if (array != null) {
                    List<LinkageCondition> conditions = AuthorityParser.parseLinkageConditions(uid, linkageId, array);
                    if (conditions != null) {
                        conditionMap.put(key, conditions);
                    }
                }
            }
            // Delete lists are parsed as LinkageFail entries rather than outputs or conditions.
            for (int i = 0; i < Linkage.DELETE_LIST_KEYS.length; i++) {
                String key = Linkage.DELETE_LIST_KEYS[i];
                JSONArray array = jsonObject.optJSONArray(key);
                if (array != null) {
                    List<LinkageFail> fails = AuthorityParser.parseLinkageFails(uid, array);
                    if (fails != null) {
                        deleteMap.put(key, fails);
                    }
                }
            }
        }
        event.setType(type);
        event.setConditionRelation(conditionRelation);
        event.setLinkageId(linkageId);
        event.setLinkageName(linkageName);
        event.setUpdateTime(updateTime);
        event.setLinkageConditionMap(conditionMap);
        event.setLinkageOutputMap(outputMap);
        event.setDeleteMap(deleteMap);
        LinkageConditionDao conditionDao = LinkageConditionDao.getInstance();
        conditionDao.saveAll(event.getLinkageConditionAddList(), new String[0]);
        conditionDao.saveAll(event.getLinkageConditionModifyList(), new String[0]);
        // Deleted condition rows are removed by the id each LinkageFail returns from getLinkageId;
        // the same is done for outputs below.
        if (!CollectionUtil.isEmpty(event.getLinkageConditionDeleteList())) {
            List<String> ids = new ArrayList<>();
            for (LinkageFail fail : event.getLinkageConditionDeleteList()) {
                ids.add(fail.getLinkageId());
            }
            conditionDao.deleteByIds(ids);
        }
        LinkageOutputDao outputDao = new LinkageOutputDao();
        outputDao.saveAll(event.getLinkageOutputAddList(), new String[0]);
        outputDao.saveAll(event.getLinkageOutputModifyList(), new String[0]);
        if (!CollectionUtil.isEmpty(event.getLinkageOutputDeleteList())) {
            List<String> ids = new ArrayList<>();
            for (LinkageFail fail : event.getLinkageOutputDeleteList()) {
                ids.add(fail.getLinkageId());
            }
            outputDao.deleteByIds(ids);
        }
        // The exit list falls back to an empty list, never null, when the reply has none.
        event.setExitList(jsonObject.has("exitList") ? AuthorityParser.parseExitList(jsonObject.getJSONArray("exitList")) : exitList);
        EventBus.getDefault().post(event);
    }

    /**
     * The success and fail lists default to empty lists; no local rows are deleted here.
     */
    private void deleteLinkage(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        String linkageId = jsonObject.optString("linkageId");
        List successList = new ArrayList<>();
        if (jsonObject.has("successList")) {
            successList = AuthorityParser.parseLinkageDeleteSuccessList(jsonObject.getJSONArray("successList"));
        }
        List failList = new ArrayList<>();
        if (jsonObject.has("failList")) {
            failList = AuthorityParser.parseLinkageDeleteFailList(jsonObject.getJSONArray("failList"));
        }
        EventBus.getDefault().post(new DeleteLinkageEvent(uid, linkageId, cmd, serial, result, successList, failList));
    }

    /**
     * Nothing is posted when uid is absent or null; the action distinguishes add, modify and
     * delete.
     */
    private void remoteBind(RemoteBindEventAction action, int cmd, int result, long serial, JSONObject jsonObject) {
        if (!jsonObject.isNull("uid")) {
            String uid = jsonObject.optString("uid");
            EventBus.getDefault().post(new RemoteBindEvent(action, uid, cmd, serial, result));
        }
    }

    private void remoteBindReport(int result, long serial, JSONObject jsonObject) {
        String uid = jsonObject.optString("uid");
        // An empty uid, missing or blank, drops the report. The bind command is read from the
        // payload, and the lists are parsed only on success and only when present.
        if (!TextUtils.isEmpty(uid)) {
            int bindCmd = jsonObject.optInt("cmd");
            List<BindFail> failList = null;
            List<RemoteBind> successList = null;
            if (result == 0) {
                JSONArray successArray = jsonObject.optJSONArray("successList");
                if (successArray != null) {
                    successList = AuthorityParser.parseRemoteBinds(successArray);
                }
                JSONArray failArray = jsonObject.optJSONArray("failList");
                if (failArray != null) {
                    failList = AuthorityParser.parseBindFails(uid, failArray);
                }
            }
            EventBus.getDefault().post(new RemoteBindReportEvent(uid, bindCmd, serial, result, successList, failList));
        }
    }

    /**
     * Unlike sceneBindReport, the event uses the dispatch cmd, not the payload cmd. The lists are
     * filled only on success.
     */
    private void deleteSceneBindReport(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("uid")) {
            String uid = jsonObject.optString("uid");
            List<BindFail> failList = null;
            List<String> successList = null;
            if (result == 0) {
                if (!jsonObject.isNull("successList")) {
                    successList = AuthorityParser.parseBindIds(uid, jsonObject.getJSONArray("successList"));
                }
                if (!jsonObject.isNull("failList")) {
                    failList = AuthorityParser.parseBindFails(uid, jsonObject.getJSONArray("failList"));
                }
            }
            DebugLog.getVerbose().debug("succsize=" + (successList != null ? successList.size() : 0)
                    + "   failsize=" + (failList != null ? failList.size() : 0));
            EventBus.getDefault().post(new DeleteSceneBindReportEvent(uid, cmd, serial, result, successList, failList));
        }
    }

    /**
     * Bind ids and failures are parsed only on success, and a missing array leaves its list null.
     */
    private void deleteRemoteBindReport(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("uid")) {
            String uid = jsonObject.optString("uid");
            List<BindFail> failList = null;
            List<String> successList = null;
            if (result == 0) {
                JSONArray successArray = jsonObject.optJSONArray("successList");
                if (successArray != null) {
                    successList = AuthorityParser.parseBindIds(uid, successArray);
                }
                JSONArray failArray = jsonObject.optJSONArray("failList");
                if (failArray != null) {
                    failList = AuthorityParser.parseBindFails(uid, failArray);
                }
            }
            EventBus.getDefault().post(new DeleteRemoteBindReportEvent(uid, cmd, serial, result, successList, failList));
        }
    }

    private void addIrKey(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        KKIr kkIr = null;
        DeviceIr deviceIr = null;
        if (result == 0) {
            // On success exactly one of the two is set: the kkIr object when present, otherwise a
            // device code parsed from the whole payload.
            if (!jsonObject.isNull("kkIr")) {
                kkIr = AuthorityParser.parseKKIr(jsonObject.optString("kkIr"));
            } else {
                deviceIr = AuthorityParser.parseDeviceIr(uid, jsonObject);
            }
        }
        EventBus.getDefault().post(new AddIrKeyEvent(63, serial, result, deviceIr, kkIr));
    }

    /**
     * Only the result and serial are forwarded; the payload is not passed in.
     */
    private void modifyIrKey(int result, long serial) {
        EventBus.getDefault().post(new ModifyIrKeyEvent(64, serial, result));
    }

    /**
     * Both ids default to null and type to 0 when missing, so subscribers can tell which kind of
     * key was removed.
     */
    private void deleteIrKey(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        String deviceIrId = !jsonObject.isNull("deviceIrId") ? jsonObject.optString("deviceIrId") : null;
        String kkIrId = !jsonObject.isNull("kkIrId") ? jsonObject.optString("kkIrId") : null;
        int type = !jsonObject.isNull("type") ? jsonObject.optInt("type") : 0;
        EventBus.getDefault().post(new DeleteIrKeyEvent(65, serial, result, deviceIrId, uid, kkIrId, type));
    }

    /**
     * uid is null when absent; the event forwards cmd as received.
     */
    private void logout(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = !jsonObject.isNull("uid") ? jsonObject.optString("uid") : null;
        EventBus.getDefault().post(new LogoutEvent(uid, cmd, serial, result));
    }

    private void infoPush(Context context, JSONObject jsonObject) {
        DebugLog.getVerbose().debug("payloadJsonObject=" + jsonObject);
        try {
            InfoPushMsg msg = AuthorityParser.parseInfoPushMsg(context, jsonObject);
            // The current family id is stamped on the message before posting. A parse failure is
            // logged here, and no push event is posted.
            msg.setCurFamilyId(FamilyManager.getCurrentFamilyId());
            EventBus.getDefault().post(new InfoPushEvent(msg));
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * The token reply posts fixed cmd 83 with serial and result, ignoring the payload.
     */
    private void tokenReport(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        EventBus.getDefault().post(new TokenReportEvent(83, serial, result));
    }

    /**
     * The push setting is parsed whatever the result, and type defaults to 0 when missing.
     */
    private void setMessagePush(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        int type = jsonObject.optInt("type");
        MessagePush messagePush = AuthorityParser.parseMessagePush(jsonObject);
        EventBus.getDefault().post(new SetMessagePushEvent(97, serial, result, type, messagePush));
    }

    /**
     * Missing ids become empty strings. deleteFamilyMember below treats userToken the same way.
     */
    private void inviteFamilyMember(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String inviteId = !jsonObject.isNull("inviteId") ? jsonObject.optString("inviteId") : "";
        String invitedToken = !jsonObject.isNull("invitedToken") ? jsonObject.optString("invitedToken") : "";
        EventBus.getDefault().post(new InviteFamilyMemberEvent(93, serial, result, inviteId, invitedToken));
    }

    private void deleteFamilyMember(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String userToken = !jsonObject.isNull("userToken") ? jsonObject.optString("userToken") : "";
        EventBus.getDefault().post(new DeleteFamilyMemberEvent(94, serial, result, userToken));
    }

    /**
     * The member-response reply posts fixed cmd 95 with serial and result only.
     */
    private void familyMemberResponse(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        EventBus.getDefault().post(new FamilyMemberResponseEvent(95, serial, result));
    }

    private void addCamera(int result, long serial, JSONObject jsonObject) throws JSONException {
        String uid = jsonObject.optString("uid");
        DebugLog.getComm().debug("addCamera() -" + jsonObject.toString());
        CameraInfo cameraInfo = null;
        Device device = null;
        if (result == 0) {
            JSONObject cameraObject;
            // The camera and device are parsed only on success and only when present; either may
            // be null in the event.
            if (!jsonObject.isNull("camera") && (cameraObject = jsonObject.getJSONObject("camera")) != null) {
                cameraInfo = AuthorityParser.parseCameraInfo(uid, cameraObject);
            }
            if (!jsonObject.isNull("device")) {
                JSONObject deviceObject = jsonObject.getJSONObject("device");
                if (deviceObject != null) {
                    device = AuthorityParser.parseDevice(uid, deviceObject);
                }
            }
        }
        EventBus.getDefault().post(new AddCameraEvent(54, serial, result, device, cameraInfo));
    }

    /**
     * Requires a uid; without one nothing is posted. Password and model are read whatever the
     * result. On success the gateway, device and binding are parsed, plus status, camera, timings,
     * timing groups and frequently modes when present. On failure only the binding is attempted.
     */
    private void deviceBind(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("uid")) {
            String uid = jsonObject.optString("uid");
            String password = null;
            if (!jsonObject.isNull("password")) {
                password = jsonObject.optString("password");
            }
            String model = null;
            if (!jsonObject.isNull("model")) {
                model = jsonObject.optString("model");
            }
            DeviceStatus deviceStatus = null;
            UserGatewayBind userGatewayBind = null;
            CameraInfo cameraInfo = null;
            List<Timing> timings = null;
            List<TimingGroup> timingGroups = null;
            List<FrequentlyMode> frequentlyModes = null;
            Device device;
            Gateway gateway;
            if (result == 0) {
                gateway = AuthorityParser.parseGateway(uid, jsonObject.optJSONObject("gateway"));
                if (jsonObject.has("deviceStatus")) {
                    deviceStatus = AuthorityParser.parseDeviceStatus(uid, jsonObject.optJSONObject("deviceStatus"));
                }
                device = AuthorityParser.parseDevice(uid, jsonObject.optJSONObject("device"));
                userGatewayBind = AuthorityParser.parseUserGatewayBind(jsonObject.optJSONObject("userGatewayBind"));
                if (jsonObject.has("camera")) {
                    cameraInfo = AuthorityParser.parseCameraInfo(uid, jsonObject.getJSONObject("camera"));
                }
                if (!jsonObject.isNull("timingList")) {
                    timings = AuthorityParser.parseTimings(uid, jsonObject.getJSONArray("timingList"));
                }
                if (!jsonObject.isNull("timingGroupList")) {
                    timingGroups = AuthorityParser.parseTimingGroups(uid, jsonObject.getJSONArray("timingGroupList"));
                }
                if (!jsonObject.isNull("frequentlyMode")) {
                    frequentlyModes = AuthorityParser.parseFrequentlyModes(jsonObject.getJSONArray("frequentlyMode"));
                }
            } else {
                gateway = null;
                device = null;
                // A parse failure of the binding on a failed reply is swallowed, so the event is
                // still posted without it.
                try {
                    userGatewayBind = AuthorityParser.parseUserGatewayBind(jsonObject.optJSONObject("userGatewayBind"));
                } catch (Exception e) {
                    // 解析失败时不带绑定信息
                }
            }
            EventBus.getDefault()
                    .post(new DeviceBindEvent(uid, password, model, gateway, device, deviceStatus, userGatewayBind, cameraInfo, cmd, serial, result, timings, timingGroups,
                    frequentlyModes));
        }
    }

    /**
     * 创建、修改定时组
     *
     * @param cmd        命令
     * @param result     返回状态0成功
     * @param serial     序列号
     * @param jsonObject 返回数据json串
     * @throws JSONException
     */
    private void addModifyTimingGroup(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        // The group and its timings are parsed only on success and only when present; cmd tells
        // create from modify.
        TimingGroup timingGroup = null;
        List<Timing> timings = null;
        if (result == 0) {
            if (!jsonObject.isNull("timingGroup")) {
                timingGroup = AuthorityParser.parseTimingGroup(jsonObject.getJSONObject("timingGroup"));
            }
            if (!jsonObject.isNull("timingList")) {
                timings = AuthorityParser.parseTimingList(jsonObject.getJSONArray("timingList"));
            }
        }
        AddModifyTimingGroupEvent event = new AddModifyTimingGroupEvent(cmd, serial, result, timingGroup, timings);
        EventBus.getDefault().post(event);
    }

    /**
     * 删除、激活定时组
     *
     * @param cmd        命令
     * @param result     返回状态0成功
     * @param serial     序列号
     * @param jsonObject 返回数据json串
     * @throws JSONException
     */
    private void deleteActivateTimingGroup(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        // The group id is read only on success and when non-null; cmd tells delete from activate.
        String timingGroupId = null;
        if (result == 0 && !jsonObject.isNull("timingGroupId")) {
            timingGroupId = jsonObject.optString("timingGroupId");
        }
        DeleteActivateTimingGroupEvent event = new DeleteActivateTimingGroupEvent(cmd, serial, result, timingGroupId);
        EventBus.getDefault().post(event);
    }

    private void collectChannel(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        ChannelCollection channelCollection = null;
        if (result == 0) {
            // On success the channelCollection object is required; its absence throws out to
            // dispatch, and no event is posted.
            final JSONObject object = jsonObject.getJSONObject("channelCollection");
            channelCollection = AuthorityParser.parseChannelCollection(object);
        }
        CollectChannelEvent event = new CollectChannelEvent(cmd, serial, result, channelCollection);
        EventBus.getDefault().post(event);
    }

    private void cancelCollectChannel(int cmd, int result, long serial, JSONObject jsonObject) throws JSONException {
        String channelCollectionId = null;
        if (result == 0) {
            channelCollectionId = jsonObject.optString("channelCollectionId");
        }
        CancelCollectChannelEvent event = new CancelCollectChannelEvent(cmd, serial, result, channelCollectionId);
        EventBus.getDefault().post(event);
    }

    /**
     * @param cmd
     * @param result
     * @param serial
     */
    private void inviteUser(int cmd, int result, long serial) {
        // Carries only cmd, serial and result; the payload is not passed in.
        InviteUserEvent event = new InviteUserEvent(cmd, serial, result);
        EventBus.getDefault().post(event);
    }

    /**
     * 大拿用户名搜索
     *
     * @param cmd        cmd.
     * @param serial     serial.
     * @param result     result.
     * @param jsonObject jsonObject.
     * @throws JSONException
     */
    private void danaleSearchUserName(int cmd, long serial, int result, JSONObject jsonObject) throws JSONException {
        List userNames = null;
        if (!jsonObject.isNull("userNameList")) {
            // The cast throws ClassCastException when userNameList is not an array, which dispatch
            // catches. When the list is missing, the event carries null.
            JSONArray array = (JSONArray) jsonObject.get("userNameList");
            userNames = AuthorityParser.parseUserNames(array);
        }

        DanaleSearchUserNameEvent event = new DanaleSearchUserNameEvent(cmd, serial, result, userNames);
        EventBus.getDefault().post(event);

    }

    /**
     * 大拿设备分享用户查询
     *
     * @param cmd        cmd.
     * @param serial     serial.
     * @param result     result.
     * @param jsonObject jsonObject.
     * @throws JSONException
     */
    private void danaleQueryShareUsers(int cmd, long serial, int result, JSONObject jsonObject) throws JSONException {
        // The bean always exists. The uid and share list are filled only when present and
        // non-null.
        DeviceShareBean acountBean = new DeviceShareBean();
        if (!jsonObject.isNull("uid")) {
            acountBean.setUid(jsonObject.optString("uid"));
        }
        if (!jsonObject.isNull("userList")) {
            JSONArray array = (JSONArray) jsonObject.get("userList");
            acountBean.setShareAccoutBeenList(AuthorityParser.parseShareAccounts(array));
        }

        DanaleQueryShareUsersEvent event = new DanaleQueryShareUsersEvent(cmd, serial, result, acountBean);
        EventBus.getDefault().post(event);

    }

    /**
     * 大拿获取token
     *
     * @param cmd        cmd.
     * @param serial     serial.
     * @param result     result.
     * @param jsonObject jsonObject.
     * @throws JSONException
     */
    private void danaleGetToken(int cmd, long serial, int result, JSONObject jsonObject) throws JSONException {
        // Each token field is copied only when present and non-null; the bean is posted whatever
        // the result.
        DanaleGetTokenBean getTokenBean = new DanaleGetTokenBean();
        if (!jsonObject.isNull("danaUserName")) {
            getTokenBean.setDanaUserName(jsonObject.optString("danaUserName"));
        }
        if (!jsonObject.isNull("danaUID")) {
            getTokenBean.setDanaUID(jsonObject.optString("danaUID"));
        }
        if (!jsonObject.isNull("accessToken")) {
            getTokenBean.setAccessToken(jsonObject.optString("accessToken"));
        }
        if (!jsonObject.isNull("tokenSecret")) {
            getTokenBean.setTokenSecret(jsonObject.optString("tokenSecret"));
        }

        DanaleGetTokenEvent event = new DanaleGetTokenEvent(cmd, serial, result, getTokenBean);
        EventBus.getDefault().post(event);

    }

    /**
     * 大拿申请服务
     *
     * @param cmd        cmd.
     * @param serial     serial.
     * @param result     result.
     * @param jsonObject jsonObject.
     * @throws JSONException
     */
    private void danaleApplyService(int cmd, long serial, int result, JSONObject jsonObject) throws JSONException {
        DanaleApplyServiceResponeBean applyServiceResponeBean = new DanaleApplyServiceResponeBean();
        if (!jsonObject.isNull("response")) {
            String responseJson = jsonObject.optString("response");
            // The response field is a string holding JSON and is parsed a second time. Invalid
            // text throws JSONException out to dispatch, and no event is posted.
            JSONObject resDataObject = new JSONObject(responseJson);
            if (!resDataObject.isNull("code")) {
                applyServiceResponeBean.setCode(resDataObject.optInt("code"));
            }
            if (!resDataObject.isNull("request_id")) {
                applyServiceResponeBean.setRequest_id(resDataObject.optInt("request_id"));
            }
            if (!resDataObject.isNull("code_msg")) {
                applyServiceResponeBean.setCode_msg(resDataObject.optString("code_msg"));
            }
            if (!resDataObject.isNull("body")) {
                applyServiceResponeBean.setBody(resDataObject.optString("body"));
            }
        }

        DanaleApplyServiceEven event = new DanaleApplyServiceEven(cmd, serial, result, applyServiceResponeBean);
        EventBus.getDefault().post(event);

    }

    /**
     * @param cmd
     * @param result
     * @param uid
     * @param serial
     */
    private void brightnessControl(int cmd, int result, String uid, long serial) {
        // The brightness reply uses the envelope uid passed from dispatch, not a payload field.
        BrightnessControlEvent event = new BrightnessControlEvent(cmd, serial, uid, result);
        EventBus.getDefault().post(event);
    }

    private void deviceSetting(int result, long serial, JSONObject jsonObject) throws JSONException {
        // The whole payload is deserialized as one DeviceSetting. When a deviceSettings key
        // exists, its list, converted by JsonConverter, is also set on the event.
        DeviceSetting deviceSettings = GsonManager.getInstance().getGson().fromJson(jsonObject.toString(), DeviceSetting.class);
        DeviceSettingEvent event = new DeviceSettingEvent(185, serial, result, deviceSettings);
        if (jsonObject.has("deviceSettings")) {
            String deviceSettingJson = jsonObject.optString("deviceSettings");
            event.setDeviceSettings(JsonConverter.getInstance().fromJsonList(deviceSettingJson, DeviceSetting[].class));
        }
        EventBus.getDefault().post(event);
    }

    private void sensorDataReport(int result, long serial, JSONObject jsonObject) throws JSONException {
        final String uid;
        if (!jsonObject.isNull("uid")) {
            uid = jsonObject.optString("uid");
        } else {
            uid = null;
        }
        final String deviceId;
        if (!jsonObject.isNull("deviceId")) {
            deviceId = jsonObject.optString("deviceId");
        } else {
            deviceId = null;
        }
        // Numeric fields default to 0 when missing. The reading is saved as a one-element list
        // before the event is posted, whatever the result.
        SensorData sensorData = new SensorData();
        int timestamp = jsonObject.optInt("timestamp");
        int batteryValue = jsonObject.optInt("batteryValue");
        int coConcentration = jsonObject.optInt("coConcentration");
        int hchoConcentration = jsonObject.optInt("hchoConcentration");
        int temperature = jsonObject.optInt("temperature");
        int humidity = jsonObject.optInt("humidity");
        int alarmStatus = jsonObject.optInt("alarmStatus");

        sensorData.setUid(uid);
        sensorData.setDeviceId(deviceId);
        sensorData.setTimestamp(timestamp);
        sensorData.setBatteryValue(batteryValue);
        sensorData.setCoConcentration(coConcentration);
        sensorData.setHchoConcentration(hchoConcentration);
        sensorData.setTemperature(temperature);
        sensorData.setHumidity(humidity);
        sensorData.setAlarmStatus(alarmStatus);

        List<SensorData> sensorDataList = new ArrayList<>();
        sensorDataList.add(sensorData);
        SensorDataDao sensorDataDao = new SensorDataDao();
        sensorDataDao.saveAll(sensorDataList, new String[0]);
        SensorDataReportEvent sensorDataReportEvent = new SensorDataReportEvent(143, serial, sensorData, result);
        EventBus.getDefault().post(sensorDataReportEvent);
    }

    /**
     * The whole payload is mapped to a SensorEvent with Gson and saved before the report event is
     * posted, whatever the result.
     */
    private void sensorEventReport(int result, long serial, JSONObject jsonObject) throws JSONException {
        SensorEvent sensorEvent = GsonManager.getInstance().getGson().fromJson(jsonObject.toString(), SensorEvent.class);
        SensorEventDao sensorEventDao = new SensorEventDao();
        sensorEventDao.save(sensorEvent);
        SensorReportEvent sensorReportEvent = new SensorReportEvent(144, serial, sensorEvent, result);
        EventBus.getDefault().post(sensorReportEvent);
    }

    /**
     * 查询特殊表数据
     *
     * @param result
     * @param serial
     * @param jsonObject
     */
    private void querySearchSpecialData(int result, long serial, JSONObject jsonObject) {
        // Only the messageSecurity table is extracted from the listed names. If it is listed
        // twice, the later parse wins. A JSONException on one entry is printed and skipped, while
        // a non-string entry throws ClassCastException out to dispatch.
        List<MessageSecurity> messageSecurityList = null;
        if (result == 0 && jsonObject != null) {
            JSONArray tableNameListArray = jsonObject.optJSONArray("tableNameList");
            if (tableNameListArray != null) {
                int length = tableNameListArray.length();
                for (int i = 0; i < length; i++) {
                    try {
                        String tableName = (String) tableNameListArray.get(i);
                        if (tableName.equals("messageSecurity")) {
                            JSONArray jsonArray = jsonObject.optJSONArray(tableName);
                            messageSecurityList = AuthorityParser.parseMessageSecurities(jsonArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        QuerySearchSpecialDataEvent event = new QuerySearchSpecialDataEvent(250, serial, result);
        event.setMessageSecurityList(messageSecurityList);
        EventBus.getDefault().post(event);
    }

    private void addRooms(int result, long serial, JSONObject jsonObject) {
        List rooms = null;
        if(result == 0 && jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("rooms");
            if (jsonArray != null) {
                // Rooms are deserialized with Gson as a list of Room only on success when the
                // array exists; otherwise the event carries null.
                rooms = GsonManager.getInstance().getGson().fromJson(jsonArray.toString(),
                        new TypeToken<List<Room>>() {
                        }.getType());
            }
        }
        AddRoomsEvent event = new AddRoomsEvent(270, serial, result, rooms);
        EventBus.getDefault().post(event);
    }
}
