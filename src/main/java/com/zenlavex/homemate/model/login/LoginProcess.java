/*
 * Runs a login in stages: request a server key unless a session and socket already exist, send the
 * login, query the user's families, pick and store the family to enter, sync the gateway bind
 * table for it, then load that family's server data. Each stage starts from the callback of the
 * one before, with this object or an inner subclass listening to LoginRequest, QueryFamilyModel,
 * UserGatewayBindModel and DataLoader. Families and binds read from the database at login start
 * are kept in fields and later compared with the server's answers to choose which local family
 * data to delete.
 */
package com.zenlavex.homemate.model.login;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.constant.HomeMateActionState;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.core.load.loader.LoadListener;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.family.QueryFamilyEvent;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.base.KeyResultListener;
import com.zenlavex.homemate.model.base.ServerKeyManager;
import com.zenlavex.homemate.model.family.FamilyChangeManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.family.QueryFamilyModel;
import com.zenlavex.homemate.model.family.UserGatewayBindModel;
import com.zenlavex.homemate.model.gateway.GatewayOnlineStatusRequest;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录管理
 * <p>
 * 1、请求私钥，重新连接Socket
 * 2、查询家庭 （接口返回或者本地数据库）
 * 3、加载服务器数据
 */
public class LoginProcess implements LoadListener, KeyResultListener, UserGatewayBindModel.GatewayBindListener {
    /**
     * Shared DataLoader, fetched on the first data load and kept so that a failed login and
     * stopLogin can cancel its load and remove this listener.
     */
    private DataLoader loadManager;
    /**
     * Receives the results; the callbacks call it without a null check, so setLoginListener must
     * be called before login.
     */
    private LoginListener loginListener;
    /**
     * Created once by queryFamilies and reused on later logins; its callback sends a successful
     * answer to handleFamilyQuery.
     */
    private QueryFamilyModel queryFamilyRequest;
    private Context context;
    /**
     * Replaced on each loginServer call; stopRequests cancels only the latest one.
     */
    private LoginRequest serverKeyRequest;
    // login param
    private LoginParam loginParam;
    private ServerKeyManager serverKeyManager;
    // login start time.
    private long startTime;
    // login result
    private int resultCode = -1;
    private GatewayOnlineStatusRequest gatewayRequest;
    private UserGatewayBindModel gatewayBindRequest;
    // 登录状态 / Login状态
    private volatile HomeMateActionState actionState;
    /**
     * Set true only when login skips the key request because a session and socket exist; if that
     * direct login fails, onServerKeyResult retries once through a fresh key request, which clears
     * the flag so that a second failure is reported.
     */
    private volatile boolean loggedIn;
    /**
     * The user's families as stored before the server list is saved; read in queryFamilies and
     * used by handleFamilyQuery as the old list.
     */
    private List<Family> localFamilies;
    /**
     * Family list from the last successful family query; syncUserGatewayBinds saves it again when
     * it resets the current family.
     */
    private List<Family> serverFamilies;
    // 登录前本地缓存的所有UserGatewayBind
    private List<UserGatewayBind> localUserGatewayBinds;
    /**
     * Every family in the database at login start, for any user; findConflictingFamilies compares
     * it with the server list.
     */
    private List<Family> cachedFamilies;

    public LoginProcess(Context context) {
        this.context = context;
        serverKeyManager = ServerKeyManager.getInstance(context);
    }

    /**
     * 登录，请求服务器密钥等操作
     *
     * @param loginParam
     */
    public void login(LoginParam loginParam) {
        synchronized (this) {
            actionState = HomeMateActionState.DOING;
        }
        this.loginParam = loginParam;
        DebugLog.getCommAlt().debug("Start to login server." + loginParam);
        startTime = System.currentTimeMillis();
        // 默认登录失败
        resultCode = -1;
        // Empties the lists left by a previous login; cachedFamilies is then read afresh here, and
        // localFamilies is read again in queryFamilies.
        if (localFamilies != null) {
            localFamilies.clear();
        }
        if (cachedFamilies != null) {
            cachedFamilies.clear();
        }
        // Snapshots are taken before this login saves any server data, so later steps can compare
        // the old database contents with the server's answer.
        cachedFamilies = FamilyDao.getInstance().findAll();
        // 获取所有的UserGatewayBind放到Cache
        localUserGatewayBinds = UserGatewayBindDao.getInstance().findAll();
        // With a live session and socket, the key request is skipped and the login is sent
        // directly; loggedIn records this, so a failed direct login gets one retry with a new key.
        if (isLoggedInAndConnected()) {
            DebugLog.getCommAlt().info("User is login success and socket is connected," + "do search family action.");
            loggedIn = true;
            loginServer(loginParam);
        } else {
            DebugLog.getCommAlt().warn("User is not login or socket is disconnect,do request server key action.");
            requestServerKey();
        }
    }


    /**
     * 判断用户是否登录，以及Socket是否连接
     *
     * @return
     */
    private boolean isLoggedInAndConnected() {
        return SessionManager.getInstance(context).isCurrentUserLoggedIn()
                && ConnectionManager.isServerConnected()
                && !TextUtils.isEmpty(UserPrefs.getCurrentUserId(context));
    }

    /**
     * 请求服务器密钥
     */
    private void requestServerKey() {
        // Cleared so that a failure after this key request is reported rather than retried again.
        loggedIn = false;
        // 监听服务器私钥的返回
        serverKeyManager.addServerKeyListener(this);
        serverKeyManager.requestServerKey(loginParam.userName, true, true);
    }

    /**
     * 服务器数据加载结束
     *
     * @param uids
     * @param result
     */
    @Override
    public final void onLoadFinished(List<String> uids, int result) {
        // Reached when the DataLoader started by loadServerData finishes. The load result goes to
        // onFamilyFailed, which LoginListener documents as also covering the end of server data
        // loading. The listener is then removed so that later loads by the shared loader do not
        // call back here.
        logLoginCost();
        this.loginListener.onFamilyFailed(result);
        loadManager.removeLoadListener(this);
        synchronized (this) {
            actionState = HomeMateActionState.DONE;
        }
    }

    /**
     * The key listener is removed first, so each key request is handled only once. A result of 0
     * continues to the login request; any other value ends the login, with that value as the
     * failure code.
     */
    @Override
    public final void onKeyResult(String key, int result) {
        DebugLog.getCommAlt().debug("key:" + key + ",result:" + result);
        // 停止监听服务器密钥的返回
        serverKeyManager.removeServerKeyListener(this);
        if (result == 0) {
            loginServer(loginParam);
        } else {
            synchronized (this) {
                actionState = HomeMateActionState.DONE;
            }
            logLoginCost();
            resultCode = result;
            // 返回登录结果
            loginListener.onLoginFailed(resultCode);

        }
    }

    /**
     * 发送登录请求
     *
     * @param param
     */
    private void loginServer(LoginParam param) {
        // A new LoginRequest is built for each call; its answer first stops the pending requests
        // and then goes to onServerKeyResult.
        serverKeyRequest = new LoginRequest(context) {
            @Override
            public void onServerLoginResult(String userId, int result) {
                LoginProcess.this.stopRequests();
                LoginProcess.this.onServerKeyResult(userId, result);
            }
        };
        serverKeyRequest.sendLogin(param);
    }

    /**
     * 登录请求返回结果
     *
     * @param userId
     * @param result
     */
    private void onServerKeyResult(String userId, int result) {
        DebugLog.getCommAlt().debug("userId:" + userId + ",result:" + result);
        // A code other than 319 is replaced by 319 when no network is available, so a dead network
        // never takes the retry branch. Example: a direct login returns 5 with no network; result
        // becomes 319, loggedIn is ignored, and onLoginFailed(319) is called.
        if (result != 319) {
            if (!NetUtils.isNetworkAvailable(context)) {
                result = 319;
            }
        }
        // Success is reported at once, and the login moves on to the family query; the action
        // state stays DOING until data loading or a later failure ends it.
        if (result == 0) {
            resultCode = result;
            // 登录成功，回调后继续查询家庭
            loginListener.onLoginSuccess(userId);
            queryFamilies(userId);
        } else if (loggedIn && result != 319) {
            // 直接登录失败，重新请求私钥后再登录一次
            loggedIn = false;
            DebugLog.getCommAlt().debug("Fail to request server key and ready to reconnect socket " + "and request server key again.");
            // requestServerKey leads back to loginServer through onKeyResult; because loggedIn is
            // now false, a second failure falls to the branch below.
            requestServerKey();
        } else {
            // 登录失败或网络不可用
            loggedIn = false;
            synchronized (this) {
                actionState = HomeMateActionState.DONE;
            }
            resultCode = result;
            logLoginCost();
            // 返回登录结果
            loginListener.onLoginFailed(resultCode);
            // Stops any load that the shared loader is running for this object.
            if (loadManager != null) {
                loadManager.cancelLoad();
            }
        }
    }

    /**
     * 请求服务器，获取用户所有家庭，保存家庭信息
     */
    private void queryFamilies(String userId) {
        // The model and its callback are built once. The callback stops further result processing,
        // passes success to handleFamilyQuery, and on failure ends the login with the event's
        // code. Events that are not a QueryFamilyEvent are ignored.
        if (queryFamilyRequest == null) {
            queryFamilyRequest = new QueryFamilyModel() {
                @Override
                public void onFamilyResult(BaseEvent event) {
                    stopProcessResult();
                    if (event instanceof QueryFamilyEvent) {
                        if (event.isSuccess()) {
                            handleFamilyQuery((QueryFamilyEvent) event);
                        } else {
                            synchronized (LoginProcess.this) {
                                actionState = HomeMateActionState.DONE;
                            }
                            resultCode = event.getResult();
                            logLoginCost();
                            // 返回登录结果
                            loginListener.onLoginFailed(resultCode);
                        }
                    }
                }
            };
        }
        // 获取本地家庭信息
        localFamilies = FamilyDao.getInstance().findByUserId(userId);
        // 请求服务器查询userId的家庭
        queryFamilyRequest.queryFamily(userId, 0);
    }

    /**
     * 查询到网络或者本地家庭
     *
     * @param familyEvent
     */
    private void handleFamilyQuery(QueryFamilyEvent familyEvent) {
        String userId;
        if (familyEvent.isSuccess()) {
            userId = familyEvent.getUserId();
            // 获取服务器上的所有家庭
            serverFamilies = familyEvent.getFamilyList();
        } else {
            // 默认是当前登录的userId
            userId = UserPrefs.getCurrentUserId(context);
        }
        // 获取用户登录上次用户所在的家庭id
        String lastFamilyId = FamilyManager.getFamilyIdForKey(userId);
        // 选择登录后进入的familyId
        String familyId = chooseFamilyId(userId, familyEvent);
        // lastFamilyId is read before saveFamilyIdForKey below overwrites it, and oldFamilies is
        // the list read before saveFamilies writes the server list; both feed
        // notifyFamilyChangedIfNeeded.
        List<Family> oldFamilies = localFamilies;
        List<Family> newFamilies = familyEvent.getFamilyList();
        // An empty id means no family could be chosen. Family listeners are told of a change, the
        // listener gets onFamilyFailed, and no gateway or data query follows.
        if (!TextUtils.isEmpty(familyId)) {
            // 查询家庭数据成功
            if (familyEvent.isSuccess()) {
                saveCurrentFamilyId(familyId);
                saveFamilies(userId, newFamilies);
            }
            FamilyManager.saveFamilyIdForKey(userId, familyId);
            FamilyManager.setCurrentFamilyId(familyId);
            // With reloadAllUserData, the chosen family's local data is deleted, and the server's
            // family list is then saved for the user again.
            if (loginParam != null && loginParam.reloadAllUserData) {
                FamilyManager.deleteFamily(context, familyId);
                FamilyDao.getInstance().saveForUser(userId, familyEvent.getFamilyList());
            }
            // Next stage: the gateway bind answer arrives in onGatewayBinds, which starts the data
            // load.
            queryUserGatewayBinds(userId, familyId);
        } else {
            DebugLog.getCommAlt().error("Could not get current familyId,callback now.");
            FamilyChangeManager.notifyFamilyChanged(userId);
            loginListener.onFamilyFailed(familyEvent.getResult());
        }
        if (familyEvent.isSuccess()) {
            // 查询家庭成功后，判断是否需要刷新主页面
            notifyFamilyChangedIfNeeded(lastFamilyId, familyId, oldFamilies, newFamilies);
        }
    }


    /**
     * 查询到服务器上的所有家庭了，那么我们这里需要决策是否刷新主页面
     *
     * @param lastFamilyId
     * @param familyId
     * @param oldFamilies
     * @param newFamilies
     */
    private void notifyFamilyChangedIfNeeded(String lastFamilyId, String familyId, List<Family> oldFamilies, List<Family> newFamilies) {
        // The refresh is skipped only when both lists are non-empty, the chosen id equals the last
        // id, both families are found, and creator, userType and isAdmin all match. Example: last
        // and chosen id f1, old f1 has userType 0, new f1 has userType 1; the fields differ, so
        // the event is posted. If the id moved from f1 to f2, the else branch posts it without
        // comparing.
        boolean noticeFamilyChanged = false;
        // 老的家庭选择了，等会要选择的家庭又等于老家庭，就判断多个字段是否相等，不相等就刷新
        if (CollectionUtil.isNotEmpty(oldFamilies) && CollectionUtil.isNotEmpty(newFamilies)
                && StringUtil.isEqual(lastFamilyId, familyId)) {
            Family oldFamily = null;
            for (Family family : oldFamilies) {
                if (StringUtil.isEqual(lastFamilyId, family.getFamilyId())) {
                    oldFamily = family;
                    break;
                }
            }
            Family newFamily = null;
            for (Family family : newFamilies) {
                if (StringUtil.isEqual(familyId, family.getFamilyId())) {
                    newFamily = family;
                    break;
                }
            }
            noticeFamilyChanged = !(oldFamily != null && newFamily != null && StringUtil.isEqual(oldFamily.getCreator(),
                    newFamily.getCreator()) && oldFamily.getUserType() == newFamily.getUserType() && oldFamily.getIsAdmin() == newFamily.getIsAdmin());
        } else {
            noticeFamilyChanged = true;
        }
        DebugLog.getCommAlt().debug("noticeFamilyChanged:" + noticeFamilyChanged);
        // 有风险的条件中，任意一条条件变化了，就刷新主页面。
        if (noticeFamilyChanged) {
            EventBus.getDefault().post(new HomeViewRefreshEvent(2));
        }
    }

    /**
     * 以选中的familyId发起网关请求
     *
     * @param familyId
     */
    private void saveCurrentFamilyId(String familyId) {
        // Only asks for the gateway online status of familyId; the id itself is stored by
        // handleFamilyQuery through FamilyManager. The request object is made once and reused.
        if (gatewayRequest == null) {
            gatewayRequest = new GatewayOnlineStatusRequest();
        }
        gatewayRequest.requestOnlineStatus(familyId);
    }

    /**
     * Choose current familyId.
     *
     * @param userId
     * @param familyEvent
     *            {@link QueryFamilyEvent}
     * @return familyId
     */
    private String chooseFamilyId(String userId, QueryFamilyEvent familyEvent) {
        // The preferred id comes from, in order, loginParam.familyId, the last id saved for
        // userId, and the last id saved under the user name.
        String lastFamilyId = null;
        String finalfamilyId = null;
        // 登录参数中指定的家庭id
        if (loginParam != null) {
            lastFamilyId = loginParam.familyId;
        }
        if (TextUtils.isEmpty(lastFamilyId)) {
            // 获取该userId最后一次选择家庭的id
            lastFamilyId = FamilyManager.getFamilyIdForKey(userId);
        }
        if (TextUtils.isEmpty(lastFamilyId)) {
            DebugLog.getCommAlt().warn("Could not get familyId by " + userId + ",try use " + loginParam.userName);
            // 获取该用户名对应的家庭的id
            lastFamilyId = FamilyManager.getFamilyIdForKey(loginParam.userName);
        }
        DebugLog.getCommAlt().debug("userId:" + userId + ",lastFamilyId:" + lastFamilyId);

        // On success, the preferred id is kept only if the server list contains it; otherwise the
        // first server family is used, and an empty server list yields null. Example: list [f2,
        // f3] with preferred f3 gives f3; with preferred f9 it gives f2.
        if (familyEvent.isSuccess()) {
            List<Family> familyList = familyEvent.getFamilyList();
            if (CollectionUtil.isNotEmpty(familyList)) {
                // 返回的列表中包含上次的家庭id则使用它，否则使用第一个家庭
                if (!TextUtils.isEmpty(lastFamilyId)) {
                    for (Family family : familyList) {
                        if (lastFamilyId.equals(family.getFamilyId())) {
                            finalfamilyId = lastFamilyId;
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(finalfamilyId)) {
                    finalfamilyId = familyList.get(0).getFamilyId();
                }

            }
        } else {
            // return the first familyId from database.
            List<Family> families = FamilyDao.getInstance().findByUserId(userId);
            // 如果家庭数据不为空，那么就返回数据的第一个家庭id就好了
            if (CollectionUtil.isNotEmpty(families)) {
                // Without a server answer, the user's first stored family is used, and the
                // preferred id is returned only when the user has no stored families.
                finalfamilyId = families.get(0).getFamilyId();
            } else {
                //都没有的话，返回选择的家庭
                finalfamilyId = lastFamilyId;
            }
        }
        // finalfamilyId 可能为空，那么该函数返回为空
        return finalfamilyId;
    }

    /**
     * 删除已不存在或归属变化的本地家庭，保存服务器返回的家庭
     */
    private void saveFamilies(String userId, List<Family> newFamilies) {
        // Deletion has two sources: this user's families that the server no longer lists, and
        // families stored for any user whose id the server now lists under a different user.
        // findRemovedFamilies returns a new list, so the second result can be appended to it.
        List<Family> deletedFamilies = findRemovedFamilies(localFamilies, newFamilies);
        deletedFamilies.addAll(findConflictingFamilies(cachedFamilies, newFamilies));
        if (CollectionUtil.isNotEmpty(deletedFamilies)) {
            List<String> deleteFamilyIds = new ArrayList<>();
            for (Family family : deletedFamilies) {
                String familyId = family.getFamilyId();
                // An id can appear in both results, or more than once, so each id is deleted only
                // once. Example: local f1 is gone from the server, and cached f2 belongs to
                // another user; f1 and f2 are deleted, then f2 is written back by the save below
                // as part of the server list.
                if (!deleteFamilyIds.contains(familyId)) {
                    deleteFamilyIds.add(familyId);
                    FamilyManager.deleteFamily(context, familyId);
                }
            }
        }
        FamilyDao.getInstance().saveForUser(userId, newFamilies);
    }

    /**
     * 查找服务器上已不存在的本地家庭
     *
     * @param localFamilies
     * @param serverFamilies
     * @return
     */
    private List<Family> findRemovedFamilies(List<Family> localFamilies, List<Family> serverFamilies) {
        // Compares by family id only, in a nested loop; a local family is kept as soon as one
        // server family has the same id. Example: local [f1, f2] and server [f2, f3] return [f1].
        List<Family> deletedFamilies = new ArrayList<>();
        for (Family oldFamily : localFamilies) {
            DebugLog.getCommAlt().debug("oldFamily:" + oldFamily);
            boolean delete = true;
            String oldFamilyId = oldFamily.getFamilyId();
            for (Family curFamily : serverFamilies) {
                DebugLog.getCommAlt().debug("curFamily:" + curFamily);
                String curFamilyid = curFamily.getFamilyId();
                if (oldFamilyId.equals(curFamilyid)) {
                    delete = false;
                    break;
                }
            }
            if (delete) {
                DebugLog.getCommAlt().warn("Delete " + oldFamily);
                deletedFamilies.add(oldFamily);
            }
        }
        return deletedFamilies;
    }


    /**
     * 查找冲突的家庭id
     *
     * @param oldFamilies
     * @param newFamilies
     * @return 需要删除的本地家庭
     */
    private List<Family> findConflictingFamilies(List<Family> oldFamilies, List<Family> newFamilies) {
        // Returns a local entry for each server family that has the same id but a different user
        // id; repeated entries are possible, and saveFamilies removes them by id.
        List<Family> deletedFamilies = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(newFamilies)) {
            for (Family family : newFamilies) {
                String familyId = family.getFamilyId();
                String userId = family.getUserid();
                for (Family oldFamily : oldFamilies) {
                    String oldFamilyId = oldFamily.getFamilyId();
                    String oldUserId = oldFamily.getUserid();
                    // 家庭id相同但用户id不同，本地的那条要被删除
                    if (StringUtil.isEqual(familyId, oldFamilyId)) {
                        if (!StringUtil.isEqual(userId, oldUserId)) {
                            DebugLog.getCommAlt().warn("Need to delete family:" + oldFamily);
                            deletedFamilies.add(oldFamily);
                        }
                    }
                }
            }
        }
        return deletedFamilies;
    }

    /**
     * 加载服务器数据
     *
     * @param usrId       用户id
     * @param familyId 家庭id
     */
    private void loadServerData(String usrId, String familyId) {
        DebugLog.getCommAlt().debug("Start to load server data.");
        // Any running load is cancelled before this object registers as listener and starts the
        // load for usrId and familyId; onLoadFinished then ends the login.
        if (loadManager == null) {
            loadManager = DataLoader.getInstance(context);
        }
        loadManager.cancelLoad();
        loadManager.addLoadListener(this);
        LoadParam param = LoadParam.getLoadServerParam(context, usrId, familyId);
        loadManager.load(param);
    }

    /**
     * 取消监听服务器私钥的返回
     */
    private void unregisterKeyListener() {
        serverKeyManager.removeServerKeyListener(this);
    }

    /**
     * Stop all requests.
     */
    private void stopRequests() {
        // Called when the login answer arrives and by stopLogin; stops result handling of the
        // family and gateway status requests and cancels the login request.
        if (queryFamilyRequest != null) {
            queryFamilyRequest.stopProcessResult();
        }
        if (serverKeyRequest != null) {
            serverKeyRequest.cancelAll();
        }
        if (gatewayRequest != null) {
            gatewayRequest.stopProcessResult();
        }
    }

    /**
     * Cancel all requests, release requests resources.
     */
    private void cancelAllRequests() {
        // Detaches this object from the shared loader before cancelling its load, then stops the
        // family, gateway status and gateway bind requests.
        if (loadManager != null) {
            loadManager.removeLoadListener(this);
            loadManager.cancelLoad();
        }
        BaseRequest.stopRequests(queryFamilyRequest, gatewayRequest, gatewayBindRequest);
    }

    /**
     * Stop login
     */
    public void stopLogin() {
        // Unlike the other endings, this calls no listener method and sets the state to IDLE
        // rather than DONE. Removing the key listener keeps a late key answer from restarting the
        // login.
        DebugLog.getCommAlt().warn("");
        unregisterKeyListener();
        stopRequests();
        cancelAllRequests();
        BaseRequest.stopRequests(queryFamilyRequest, gatewayRequest, gatewayBindRequest);
        synchronized (this) {
            actionState = HomeMateActionState.IDLE;
        }
    }


    /**
     * Log login cost time.
     */
    private void logLoginCost() {
        // Measures from the last login() call; logged at each ending of the login.
        DebugLog.getCommAlt().info("Login server cost " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Listen login state.
     *
     * @param loginListener
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * 在获取到familyId后，请求服务器获取UserGatewayBinds
     *
     * @param familyId
     */
    private void queryUserGatewayBinds(String userId, String familyId) {
        // The bind model is made once, with this object as its listener, so its answer arrives in
        // onGatewayBinds.
        if (gatewayBindRequest == null) {
            gatewayBindRequest = new UserGatewayBindModel();
            gatewayBindRequest.setListener(this);
        }
        gatewayBindRequest.queryUserGateways(userId, familyId);
    }

    @Override
    public void onGatewayBinds(int result, String familyId, List<UserGatewayBind> gatewayBinds) {
        // On success, the bind sync and the data load run together as one ThreadManager task, and
        // the sync finishes before the load starts. On failure, the sync is skipped and data is
        // loaded for the family that handleFamilyQuery stored as current. Both paths use the
        // current user id from preferences.
        if (result == 0) {
            ThreadManager.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    syncUserGatewayBinds(familyId, gatewayBinds);
                    loadServerData(UserPrefs.getCurrentUserId(context), familyId);
                }
            });
        } else {
            String newFamilyId = FamilyManager.getCurrentFamilyId();
            DebugLog.getCommAlt().warn("查询家庭绑定关系失败，尝试读取家庭数据.curFamilyId:" + newFamilyId);
            loadServerData(UserPrefs.getCurrentUserId(context), newFamilyId);
        }
    }


    /**
     * 同步拉取到的uid绑定表
     *
     * @param currentFamilyId
     * @param gatewayBinds
     */
    private void syncUserGatewayBinds(String currentFamilyId, List<UserGatewayBind> gatewayBinds) {
        // 需要删除的uids
        List<String> deleteUids = new ArrayList<>();
        // 本地缓存中属于当前家庭的绑定关系
        List<UserGatewayBind> deleteUserGatewayBinds = new ArrayList<>();
        // Step one keeps the binds of the login-start snapshot that belong to the current family;
        // the snapshot was taken before this login saved anything.
        if (CollectionUtil.isNotEmpty(localUserGatewayBinds)) {
            for (UserGatewayBind userGatewayBind : localUserGatewayBinds) {
                if (StringUtil.isEqual(userGatewayBind.getFamilyId(), currentFamilyId)) {
                    deleteUserGatewayBinds.add(userGatewayBind);
                }
            }
        }
        boolean find;
        boolean isNewUserGatewayBindsEmpty = CollectionUtil.isEmpty(gatewayBinds);
        // Step two collects into deleteUids each uid that the snapshot binds to the current family
        // but the server list lacks; with an empty server list, every such uid is collected.
        for (UserGatewayBind userGatewayBind : deleteUserGatewayBinds) {
            String uid = userGatewayBind.getUid();
            find = false;
            if (!isNewUserGatewayBindsEmpty) {
                for (UserGatewayBind newUserGatewayBind : gatewayBinds) {
                    if (StringUtil.isEqual(uid, newUserGatewayBind.getUid())) {
                        find = true;
                        break;
                    }
                }
            }
            if (!find) {
                deleteUids.add(uid);
            }
        }
        // 需要重置的家庭id
        List<String> resetFamilyIds = new ArrayList<>();
        boolean isCacheGatewayBindsEmpty = CollectionUtil.isEmpty(localUserGatewayBinds);
        // Step three: a uid dropped from the current family that the snapshot still binds to
        // another family marks that other family for reset. Example: current F1, snapshot (A,F1),
        // (B,F1), (A,F2), server (B,F1), (C,F1); A is dropped, so F2 is reset.
        if (!isCacheGatewayBindsEmpty) {
            if (!isNewUserGatewayBindsEmpty && CollectionUtil.isNotEmpty(deleteUids)) {
                // 收集重置的家庭id列表
                for (UserGatewayBind cacheGatewayBind : localUserGatewayBinds) {
                    String uid = cacheGatewayBind.getUid();
                    String familyId = cacheGatewayBind.getFamilyId();
                    if (deleteUids.contains(uid) && !StringUtil.isEqual(familyId, currentFamilyId)) {
                        resetFamilyIds.add(familyId);
                    }
                }
            }
        }
        // Step four: a server bind whose uid the snapshot holds under a different family marks the
        // server bind's family for reset. Example: snapshot (C,F3) and server (C,F1) reset F1.
        // Families already marked are skipped, and nothing is reset when either list is empty.
        if (!isCacheGatewayBindsEmpty && !isNewUserGatewayBindsEmpty) {
            for (UserGatewayBind serverUserGatewayBind : gatewayBinds) {
                String familyId = serverUserGatewayBind.getFamilyId();
                if (resetFamilyIds.contains(familyId)) {
                    // 如果该家庭id需要重置，不需要再进行以下判断
                    continue;
                }
                String uid = serverUserGatewayBind.getUid();
                find = false;
                for (UserGatewayBind cacheGatewayBind : localUserGatewayBinds) {
                    if (StringUtil.isEqual(uid, cacheGatewayBind.getUid())) {
                        if (!StringUtil.isEqual(familyId, cacheGatewayBind.getFamilyId())) {
                            find = true;
                            break;
                        }
                    }
                }
                if (find) {
                    resetFamilyIds.add(familyId);
                }
            }

            // 重置这些家庭
            if (CollectionUtil.isNotEmpty(resetFamilyIds)) {
                // Each marked family is deleted through FamilyManager; when it is the current
                // family, the last server family list is saved again for the current user.
                for (String resetFamilyId : resetFamilyIds) {
                    FamilyManager.deleteFamily(context, resetFamilyId);
                    // 重置当前家庭时，保存当前查询到的家庭数据
                    if (StringUtil.isEqual(resetFamilyId, currentFamilyId)) {
                        FamilyDao.getInstance().saveForUser(UserPrefs.getCurrentUserId(context), serverFamilies);
                    }
                }
            }
        }

        DebugLog.getCommAlt().debug("newUserGatewayBinds:" + gatewayBinds);
        DebugLog.getCommAlt().debug("localUserGatewayBinds:" + deleteUserGatewayBinds);
        DebugLog.getCommAlt().debug("mLocalUserGatewayBinds:" + localUserGatewayBinds);
        DebugLog.getCommAlt().warn("Need delete uids " + deleteUids);
        DebugLog.getCommAlt().warn("Need reset families " + resetFamilyIds);
    }
}
