/*
 * Runs a third-party account login through the trade SDK and turns the resulting session into a
 * ThirdAccount. authorize first makes sure the SDK is initialized, then ends any existing session,
 * then shows the login page. Each step continues from the previous step's async callback. logout
 * takes the same init-if-needed route but only logs its outcome. The listener field is the only
 * state shared with the callbacks, and it is read when each callback fires, not when the flow
 * starts.
 */
package com.zenlavex.homemate.user.thirduser.taobao;

import android.app.Application;
import android.content.Context;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.InitState;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.user.ShareInfoFetcher;

/**
 * Wraps the Baichuan SDK init and login to produce a ThirdAccount. Results go only to the listener
 * from setListener. Every failure path calls onError(1) with no detail, and without a listener
 * the result is dropped.
 */
public class TaobaoAuthManager {
    private Context context;
    private ShareInfoFetcher.ShareInfoListener listener;
    public TaobaoAuthManager(Context context) {
        this.context = context;
    }

    /**
     * 淘宝授权
     */
    public void authorize(Application application) {
        // When the SDK already reports initialized, login starts at once. Otherwise startLogin
        // runs only from the init success callback, so login never begins before init has
        // completed.
        if (isSdkInitialized()) {
            startLogin();
        } else {
            initSdk(application);
        }
    }

    private void initSdk(Application application) {
        // Debug output is switched off before every async init attempt, including repeated
        // attempts after an earlier failure.
        AlibcTradeCommon.turnOffDebug();
        AlibcTradeSDK.asyncInit(application, new AlibcTradeInitCallback() {
            public void onSuccess() {
                DebugLog.getCommAlt().info("Init taobao success ");
                startLogin();
            }

            // An init failure ends the authorize flow here; the SDK's code and message reach only
            // the log.
            public void onFailure(int code, String msg) {
                DebugLog.getCommAlt().warn("Init taobao fail " + code + ",msg:" + msg);
                if (listener != null) {
                    listener.onError(1);
                }
            }
        });
    }

    private void startLogin() {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // An existing session blocks a fresh login, so it is ended first. The login page opens
        // only after logout succeeds, and a failed logout ends the flow.
        if (alibcLogin.isLogin()) {
            //如果已经登录的话这里需要调用一下退出登录然后才可以授权
            DebugLog.getCommAlt().debug("淘宝已在登录状态，先退出登录再授权");
            alibcLogin.logout(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int i) {
                    showLoginPage();
                }

                @Override
                public void onFailure(int i, String s) {
                    if (listener != null) {
                        listener.onError(1);
                    }
                }
            });
        } else {
            DebugLog.getCommAlt().debug("淘宝没有在登录状态，直接授权登录");
            showLoginPage();
        }
    }

    private void showLoginPage() {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i) {
                DebugLog.getCommAlt().info("Login taobao success " + i);
                // The account data comes from the login singleton's session after the success
                // callback. The int passed to onSuccess is only logged.
                Session session = AlibcLogin.getInstance().getSession();
                if (session != null) {
                    DebugLog.getCommAlt().info("获取淘宝用户信息: " + session);
                    ThirdAccount info = new ThirdAccount();
                    // The token, openId, nick and avatar URL are copied as-is, so null session
                    // fields become null account fields.
                    info.setToken(session.topAccessToken);
                    info.setThirdId(session.openId);
                    // 淘宝账号的注册类型
                    info.setRegisterType(8);
                    info.setThirdUserName(session.nick);
                    info.setFile(session.avatarUrl);
                    if (listener != null) {
                        listener.onShareAccountReceived(info);
                    }
                } else {
                    // A success callback with no session is reported the same way as a failed
                    // login.
                    if (listener != null) {
                        listener.onError(1);
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                DebugLog.getCommAlt().warn("Login taobao fail " + i + ",msg:" + s);
                if (listener != null) {
                    listener.onError(1);
                }
            }
        });
    }

    /**
     * 是否已初始化
     */
    private boolean isSdkInitialized() {
        // initState is a static SDK field that can be null before any init has started; null
        // counts as not initialized.
        InitState initState = AlibcTradeSDK.initState;
        return initState != null && initState.isInitialized();
    }

    /**
     * 退出登录
     */
    public void logout(Application application) {
        // Nothing in this path calls the listener. An init failure and the logout result are only
        // logged.
        if (isSdkInitialized()) {
            doLogout();
        } else {
            AlibcTradeSDK.asyncInit(application, new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    doLogout();
                }

                @Override
                public void onFailure(int code, String msg) {
                    DebugLog.getAccount().error("初始化淘宝SDK异常：" + msg);
                }
            });
        }
    }

    private void doLogout() {
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i) {
                DebugLog.getAccount().info("退出淘宝账号成功");
            }

            @Override
            public void onFailure(int i, String s) {
                DebugLog.getAccount().warn("退出淘宝账号异常：" + s);
            }
        });
    }

    /**
     * This replaces any earlier listener. Because the callbacks read the field when they fire, a
     * listener set during a running flow still receives that flow's result.
     */
    public void setListener(ShareInfoFetcher.ShareInfoListener listener) {
        this.listener = listener;
    }
}
