/*
 * Diagnostic screen whose buttons toggle log printing and log-file saving, back up the local
 * database, search the LAN for gateways, probe the server with a heartbeat, rotate the server IP
 * and log in again, check Play services and the Firebase token, report arrive-home or leave-home
 * state, and pause or resume geofences. Every action goes through onClick, which picks a branch by
 * the clicked view id. The info text view shows the stored server IP and Play status. It is filled
 * in onCreate, after a heartbeat result and after each login result delivered to onLoginResult.
 * The server IP list and its cursor carry state from one click to the next.
 */
package com.zenlavex.homemate.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.hzy.tvmao.KookongSDK;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.AppSetting;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.util.DeviceIdManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.log.FileUtil;
import com.zenlavex.homemate.common.log.LogConfig;
import com.zenlavex.homemate.common.log.LogFileWriter;
import com.zenlavex.homemate.dao.AppSettingDao;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.family.UploadTerminalInfoModel;
import com.zenlavex.homemate.model.family.UserTerminalInfo;
import com.zenlavex.homemate.model.heartbeat.HeartbeatRequest;
import com.zenlavex.homemate.model.geofence.GeoFenceManager;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.prefs.RoomStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.LanguageUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.MyCountdownTextView;
import com.zenlavex.searchgateway.BaseGatewaySearcher;
import com.zenlavex.searchgateway.bo.GatewayInfo;

import java.util.ArrayList;
import java.util.List;

public class DebugActivity extends BaseActivity implements LoginCallback {

    private TextView infoView;
    private MyCountdownTextView countdownView;
    /**
     * Rotation pool for the server-switch button. It is filled once in onCreate, and serverIndex
     * always points into it.
     */
    private List<String> serverIps = new ArrayList<>(4);
    /**
     * Cursor for the next server switch. It wraps from the last index back to 0.
     */
    private int serverIndex = 0;
    int pollInterval = 200;
    String mode = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        infoView = (TextView) findViewById(R.id.tv_info);
        // First display of the server IP and Play status. Heartbeat and login callbacks refresh it
        // later.
        infoView.setText(getInfoText());
        countdownView = (MyCountdownTextView) findViewById(R.id.tv_temporary_password_item_countdown);

        // Four candidate servers, cycled by btn_notify in this insertion order.
        serverIps.add("203.0.113.1");
        serverIps.add("203.0.113.2");
        serverIps.add("203.0.113.3");
        serverIps.add("203.0.113.4");
    }

    @Override
    public void onClick(View v) {
        // The base activity handles its own clicks first. After that, at most one branch below
        // matches the view id, and ids whose branches are empty do nothing here.
        super.onClick(v);
        if (v.getId() == R.id.btn_debug_print_log) {
            LogConfig.setPrintLog(true);
        } else if (v.getId() == R.id.btn_debug_no_print_log) {
            LogConfig.setPrintLog(false);
        } else if (v.getId() == R.id.btn_debug_save_log) {
            LogConfig.setSaveLog(true);
            // Turning saving on is paired with clearAndRotate on the shared writer, and turning it
            // off with close, so the writer follows the flag.
            LogFileWriter.getInstance(mAppContext).clearAndRotate();
        } else if (v.getId() == R.id.btn_debug_no_save_log) {
            LogConfig.setSaveLog(false);
            LogFileWriter.getInstance(mAppContext).close();
        } else if (v.getId() == R.id.btn_debug_save_vicenter_db) {
            FileUtil.backupDatabase(mAppContext, "vicenter.db");
        } else if (v.getId() == R.id.btn_add_device) {
        } else if (v.getId() == R.id.btn_check_xiaofang) {
            AppSettingDao appSettingDao = new AppSettingDao();
            // Looks up the stored setting for this app key on the Android platform. Its authority
            // string is what the SDK init below needs.
            final AppSetting appSetting = appSettingDao.getAppSetting(AppConfig.appKey, "Android");
            if (appSetting != null) {
                String authority = appSetting.getXiaoFAuthority();
                // The init result is both logged and toasted. On failure the authority is
                // appended, so a wrong or empty value shows up.
                boolean result = KookongSDK.init(getApplicationContext(), "android", authority, AppConfig
                        .appKey);
                String resultStr = "初始化小方结果：";
                if (result) {
                    resultStr += "Success";
                } else {
                    resultStr += "Fail -> " + authority;
                }
                DebugLog.getCommAlt().debug(resultStr);
                ToastUtil.showToast(resultStr);
            } else {
                ToastUtil.showToast("获取不到appSetting数据");
            }
        } else if (v.getId() == R.id.btn_other) {

        } else if (v.getId() == R.id.btn_search_hub) {
            // The anonymous subclass receives results after startSearch. An empty list only shows
            // a toast. Otherwise each gateway becomes one line of uid, model, ip and port, and the
            // lines replace the info text.
            BaseGatewaySearcher gatewaySearcher = new BaseGatewaySearcher(mContext) {
                @Override
                public void onSearchResult(List<GatewayInfo> gateInfoList) {
                    if (CollectionUtil.isEmpty(gateInfoList)) {
                        ToastUtil.showToast("没有搜索到主机");
                    } else {
                        ToastUtil.showToast("搜索到" + gateInfoList.size() + "个主机");
                        StringBuffer buffer = new StringBuffer();
                        for (GatewayInfo info : gateInfoList) {
                            String uid = info.uid;
                            String model = info.model;
                            String ip = info.ip;
                            int port = info.port;
                            buffer.append("uid:").append(uid)
                                    .append(",model:").append(model)
                                    .append(",ip:").append(ip)
                                    .append(",port:").append(port)
                                    .append("\n");
                        }
                        infoView.setText(buffer.toString());
                    }
                }
            };
            gatewaySearcher.startSearch();
        } else if (v.getId() == R.id.btn_check_server) {
            // The heartbeat uses the remote-only config from RequestConfig. Its result callback
            // cancels further heartbeats, toasts the result code and refreshes the info text.
            HeartbeatRequest heartbeatRequest = new HeartbeatRequest(mContext) {
                @Override
                public void onHeartbeatResult(int result) {
                    super.onHeartbeatResult(result);
                    cancelHeartbeat();
                    ToastUtil.showErrorCode(result);
                    infoView.setText(getInfoText());
                }
            };
            heartbeatRequest.sendHeartbeat(RequestConfig.getOnlyRemoteConfig());
        } else if (v.getId() == R.id.btn_search_hub_new) {
            final String phoneName = LanguageUtil.getPhoneName(mContext);
            DebugLog.getCommAlt().debug("phoneName:" + phoneName);
        } else if (v.getId() == R.id.btn_stop_search_hub_new) {
        } else if (v.getId() == R.id.btn_change_floor) {
            String userId = UserPrefs.getCurrentUserId(mContext);
            String currentFamilyId = FamilyManager.getCurrentFamilyId();
            // The remembered room is stored per user and per family, so both ids form the key for
            // reading and for writing it below.
            String currentRoomId = RoomStore.getRoomForFamily(mContext, userId, currentFamilyId);
            List<String> roomIds = RoomDao.getInstance().getRoomIdsByFamily(currentFamilyId);
            // switch to the first room that is not the current one
            for (String roomId : roomIds) {
                // With one room or none, nothing is saved and no event is posted. Example: rooms
                // [A, B] with A current, so B is saved and a "floor" view event is posted.
                if (!StringUtil.isEqual(roomId, currentRoomId)) {
                    RoomStore.saveRoomForFamily(mContext, userId, currentFamilyId, roomId);
                    ViewEvent.postViewEvent("floor");
                    break;
                }
            }
        } else if (v.getId() == R.id.btn_notify) {
            // Applies the IP at the cursor to the in-memory config, saves it for the last
            // logged-in user name and sets it in AppDataHelper, and only then advances. Example
            // with four IPs: at index 3 the fourth IP is applied, then the cursor resets to 0.
            AppConfig.serverIp = serverIps.get(serverIndex);
            AppDataHelper.saveServerIp(mAppContext, UserPrefs.getLastLoginUserName(mAppContext),
                    AppConfig.serverIp);
            AppDataHelper.setServerIp(AppConfig.serverIp);
            if (serverIndex >= serverIps.size() - 1) {
                serverIndex = 0;
            } else {
                ++serverIndex;
            }
            // Open connections are closed before the new login on the switched server.
            // reloadAllUserData asks for a full reload of user data, and the result arrives in
            // onLoginResult.
            ConnectionManager.closeAll();
            LoginManager loginManager = LoginManager.getInstance(mAppContext);
            LoginParam loginParam = LoginParam.getCurrentLoginServerParam(this);
            loginParam.reloadAllUserData = true;
            loginManager.addLoginListener(this);
            loginManager.login(loginParam);
        } else if(v.getId() == R.id.btn_fcm){
            // Check for google play available.
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // Two availability checks run here. The full API gives the status code used for the
            // error dialog, and the light API gives the readable error string for the log.
            int gpStatus =  googleApiAvailability.isGooglePlayServicesAvailable(mAppContext);

            GoogleApiAvailabilityLight apiAvailabilityLight = GoogleApiAvailabilityLight.getInstance();
            int status = apiAvailabilityLight.isGooglePlayServicesAvailable(mAppContext);
            String errStr = apiAvailabilityLight.getErrorString(status);
            DebugLog.getCommAlt().warn("gpStatus:" + gpStatus + ",errStr:" + errStr);
            // The status code is also passed as the dialog's request code.
            googleApiAvailability.showErrorDialogFragment(this, gpStatus, gpStatus);

            // The instance id is fetched asynchronously. The listener logs the token and id to the
            // push log, or logs a warning when the task or its result is null.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (task != null) {
                        InstanceIdResult result = task.getResult();
                        if (result != null) {
                            String token = result.getToken();
                            String id = result.getId();
                            DebugLog.getPush().info("token: " + token + ",id:" + id);
                        } else {
                            DebugLog.getCommAlt().warn("result is null.");
                        }
                    } else {
                        DebugLog.getCommAlt().warn("task is null.");
                    }
                }
            });

            // Also logs the token that getToken returns directly, separately from the listener
            // above.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            DebugLog.getPush().info("refreshedToken: " + refreshedToken);
        } else if (v.getId() == R.id.btn_reload_all_data) {
            // Same full-reload login as the server switch, but the server is kept and connections
            // are not closed first.
            LoginManager loginManager = LoginManager.getInstance(mAppContext);
            LoginParam loginParam = LoginParam.getCurrentLoginServerParam(this);
            loginParam.reloadAllUserData = true;
            loginManager.addLoginListener(this);
            loginManager.login(loginParam);
        } else if (v.getId() == R.id.btn_gohome || v.getId() == R.id.btn_leavehome) {
            // Runs only when the current family is found in the local store. Otherwise a toast
            // reports that it is missing.
            String currentFamilyId = FamilyManager.getCurrentFamilyId();
            Family family = FamilyDao.getInstance().findById(currentFamilyId);
            if (family != null) {
                UserTerminalInfo userTerminalInfo = new UserTerminalInfo();
                userTerminalInfo.familyId = family.getFamilyId();
                userTerminalInfo.identifier = DeviceIdManager.getDeviceId(mAppContext);
                // Terminal state is 1 for the go-home button and 2 for leave-home. It is sent
                // together with this device's id and the family's geofence.
                userTerminalInfo.value = v.getId() == R.id.btn_gohome ? 1 : 2;
                userTerminalInfo.geofence = family.getGeofence();
                List<UserTerminalInfo> infos = new ArrayList<>();
                infos.add(userTerminalInfo);

                // The upload callback stops result processing and toasts the result code.
                UploadTerminalInfoModel terminalInfoModel = new UploadTerminalInfoModel() {
                    @Override
                    public void onUploadResult(int result, List<UserTerminalInfo> infos) {
                        super.onUploadResult(result, infos);
                        stopProcessResult();
                        ToastUtil.showErrorCode(result);
                    }
                };
                // The single-entry list is uploaded under the current user id.
                terminalInfoModel.uploadTerminalInfos(UserPrefs.getCurrentUserId(mAppContext), infos);
            } else {
                ToastUtil.showToast("找不到当前家庭");
            }
        } else if (v.getId() == R.id.btn_geofence_pause) {
            // Pause and resume both act on the shared GeoFenceManager instance.
            GeoFenceManager.getInstance().pauseFences();
        } else if (v.getId() == R.id.btn_geofence_resume) {
            GeoFenceManager.getInstance().resumeFences();
        }
    }

    /**
     * Built anew on each call from the global server IP and Play status, so every refresh shows
     * the current values.
     */
    private String getInfoText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("server ip:").append(AppDataHelper.getServerIp()).append("\n");
        buffer.append("google play:").append(AppConfig.getGooglePlayStatus()).append("\n");
        return buffer.toString();
    }

    /**
     * Receives results of the logins started by btn_notify and btn_reload_all_data. Whatever the
     * result, it only refreshes the info text.
     */
    @Override
    public void onLoginResult(int result) {
        infoView.setText(getInfoText());
    }
}
