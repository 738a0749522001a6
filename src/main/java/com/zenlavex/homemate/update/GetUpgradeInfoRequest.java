/*
 * Asks the server for the app's upgrade info with a GET request whose parameters are taken from
 * the app, the device and the current user when the object is built. request() sends it, stores
 * the returned UpdateInfo in UpdateInfoCache on success, and passes the outcome to
 * onGetUpgradeInfoResult. That method does nothing here; a subclass overrides it to receive 0 and
 * the info on success, or the error code and null on failure.
 */
package com.zenlavex.homemate.update;

import android.content.Context;

import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RequiredParam;
import com.zenlavex.common.http.annotations.RestMethodExtUrlParam;
import com.zenlavex.common.http.annotations.RestMethodUrl;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.model.base.HMHttpRequest;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.PhoneInfo;

/**
 * 获取app升级模块
 */
@HttpMethod("GET")
@RestMethodExtUrlParam("getAppUpgradeInfo")
@RestMethodUrl("https://update-server.example/")
public class GetUpgradeInfoRequest extends HMHttpRequest<UpdateInfo> {

    private Context mContext;

    /**
     * Each annotated field supplies the request parameter named in its annotation; userId is
     * optional and the others are required.
     */
    @RequiredParam("source")
    private String source;
    @RequiredParam("packageName")
    private String packageName;
    @OptionalParam("userId")
    private String userId;
    @RequiredParam("versionCode")
    private int versionCode;
    @RequiredParam("language")
    private String language;
    @RequiredParam("os")
    private String os;

    /**
     * All values are read once here, so a request object reflects the user, version and language
     * at the time it was built, not at the time it is sent.
     */
    public GetUpgradeInfoRequest(Context context) {
        mContext = context;
        source=AppConfig.AppConfig;
        packageName = mContext.getPackageName();
        userId = UserPrefs.getCurrentUserId(context);

        versionCode = AppUtils.getVersionCode(context);

        language = PhoneInfo.getLanguage(context);
        os = "Android";
    }

    public void request() {
        request(new HttpCallBack<UpdateInfo>() {

            @Override
            public void onSuccess(HttpResult<UpdateInfo> result) {
                DebugLog.getCommAlt().info(result);
                UpdateInfo info = result.getData();
                UpdateInfoCache.saveUpgradeInfo(info);
                onGetUpgradeInfoResult(0, info);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                DebugLog.getCommAlt().warn("Fail to get app upgrade info."+"errorCode:"+errorCode+",msg:"+msg);
                // Only error code 506 also clears the cached upgrade info; other failures keep
                // whatever was cached before.
                if(errorCode==506){
                    UpdateInfoCache.clearUpgradeInfo();
                }
                onGetUpgradeInfoResult(errorCode, null);
            }
        });
    }

    /**
     * 获取升级信息结果
     */
    public void onGetUpgradeInfoResult(int result, UpdateInfo updateInfo) {

    }
}
