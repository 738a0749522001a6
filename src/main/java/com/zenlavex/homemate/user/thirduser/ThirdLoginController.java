/*
 * Runs a chained third-party login in three steps: request a server key for the user, log in with
 * the MD5 password saved in UserPrefs, then bind the third-party identity through
 * ThirdBindRequest. Each step starts the next from its result callback, using the fields saved by
 * startThirdLogin. Any nonzero result ends the chain, cancels pending work and is reported through
 * ThirdLoginCallback. On success, the account is read from ThirdAccountDao by thirdId. Call
 * setCallback before startThirdLogin, because results that arrive with no callback set are
 * dropped.
 */
package com.zenlavex.homemate.user.thirduser;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.model.ThirdBindRequest;
import com.zenlavex.homemate.model.base.KeyResultListener;
import com.zenlavex.homemate.model.base.ServerKeyManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.model.login.LoginRequest;
import com.zenlavex.homemate.prefs.UserPrefs;

public class ThirdLoginController implements KeyResultListener{
    private Context context;
    private LoginRequest loginModel;
    private ThirdBindRequest thirdLoginModel;
    private ThirdLoginCallback callback;
    private String userName;
    private String openId;
    private String thirdId;
    private String accessToken;
    private int loginType;
    private String nickname;
    private String headImageUrl;
    public ThirdLoginController(Context context){
        this.context=context;
    }

    /**
     * All fields are overwritten on each call, so a second login started before the first finishes
     * makes later steps of both use the new values.
     */
    public void startThirdLogin(String userName,String openId,String thirdId,String accessToken,int loginType,String nickname,String headImageUrl){
        this.userName=userName;
        this.openId=openId;
        this.thirdId= thirdId;
        this.accessToken=accessToken;
        this.loginType=loginType;
        this.nickname=nickname;
        this.headImageUrl=headImageUrl;
        connectServer();
    }

    private void connectServer(){
        final ServerKeyManager manager = ServerKeyManager.getInstance(context);
        // The listener is registered before the request is sent, so the result cannot arrive
        // unheard. onKeyResult unregisters it again.
        manager.addServerKeyListener(this);
        manager.requestServerKey(userName, false, true);
    }

    @Override
    public void onKeyResult(String userName, int resultCode) {
        // Detaches and ends the key request before acting on the code, so later key results do not
        // re-enter this chain.
        ServerKeyManager.getInstance(context).removeServerKeyListener(this);
        ServerKeyManager.getInstance(context).finishServerRequest();
        if (resultCode == 0) {
            loginWithStoredPassword();
        } else {
            onLoginFinished(resultCode,null);
        }
    }

    private void loginWithStoredPassword(){
        // The request object is created once and reused. Its server-login result either continues
        // to loginToThirdServer or ends the chain through onLoginFinished.
        if (loginModel == null) {
            loginModel = new LoginRequest(context) {
                @Override
                public void onServerLoginResult(String serverIp, int errorCode) {
                    if (errorCode == 0) {
                        loginToThirdServer(serverIp);
                    } else {
                        onLoginFinished(errorCode,null);
                    }
                }
            };
        }
        String md5Password = UserPrefs.getMd5Password(context, userName);
        // If no password is saved for userName, the login ends with code 321 and no login request
        // is sent.
        if (TextUtils.isEmpty(md5Password)) {
            onLoginFinished(321,null);
        } else {
            LoginParam loginParam = LoginParam.getLoginServerParam(userName, md5Password, null);
            loginModel.sendLogin(loginParam);
        }
    }

    private void loginToThirdServer(String token){
        if (thirdLoginModel == null) {
            thirdLoginModel = new ThirdBindRequest(context) {
                @Override
                public void onThirdBindResult(int resultCode) {
                    if(resultCode==0){
                        ThirdAccountDao thirdAccountDao = new ThirdAccountDao();
                        // The account is read back from local storage by thirdId, so it is null if
                        // nothing is stored for that id.
                        ThirdAccount account= thirdAccountDao.getAccountByThirdId(thirdId);
                        onLoginFinished(resultCode,account);
                    }else{
                        onLoginFinished(resultCode,null);
                    }

                }
            };
        }
        // The bind uses the current user id from UserPrefs, the fixed value 9 and the remaining
        // values given to startThirdLogin.
        thirdLoginModel.setBindParams(UserPrefs.getCurrentUserId(context), openId, thirdId, accessToken, 9,nickname,headImageUrl);
    }

    /**
     * Can be called at any stage. It detaches from the key manager and cancels whichever request
     * objects exist; ones not yet created are skipped by the null checks.
     */
    public void cancel(){
        final ServerKeyManager manager = ServerKeyManager.getInstance(context);
        manager.removeServerKeyListener(this);
        manager.finishServerRequest();

        if(loginModel!=null){
            loginModel.cancelAll();
        }

        if(thirdLoginModel!=null){
            thirdLoginModel.cancel();
        }
    }

    private void onLoginFinished(int resultCode,ThirdAccount account){
        // On failure, cancel() runs before the callback to release the key listener and stop
        // pending requests. On success, the callback runs without cancel().
        if(resultCode!=0){
            cancel();
        }
        if(callback!=null){
            callback.onLoginFinished(resultCode,account);
        }
    }

    public void setCallback(ThirdLoginCallback callback) {
        this.callback = callback;
    }

    public interface ThirdLoginCallback{
        void onLoginFinished(int resultCode,ThirdAccount account);
    }
}
