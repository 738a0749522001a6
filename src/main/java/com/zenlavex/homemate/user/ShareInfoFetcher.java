/*
 * Fetches a social-platform profile through Umeng's UMShareAPI for the activity given at
 * construction. login asks for platform info, which authorizes if needed. The completion map is
 * copied into a ThirdAccount, and the platform is mapped to a register type. The result, a cancel,
 * or error code 1 is forwarded to the optional listener. logout removes the stored authorization.
 */
package com.zenlavex.homemate.user;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.common.log.DebugLog;

import java.util.Map;

/**
 * 通过友盟授权获取微信/QQ/微博的用户信息，转换为第三方账号交给监听器
 */
public class ShareInfoFetcher {

    private final Activity activity;
    private final UMShareAPI shareApi;
    /**
     * May stay unset, and every callback checks for null, so results are silently dropped without
     * a listener.
     */
    private ShareInfoListener listener;

    public ShareInfoFetcher(Activity activity, UMShareAPI shareApi) {
        this.activity = activity;
        this.shareApi = shareApi;
    }

    public void setListener(ShareInfoListener listener) {
        this.listener = listener;
    }

    /**
     * 授权并获取用户信息
     */
    public void login(SHARE_MEDIA platform) {
        // Each call registers a new anonymous listener, so overlapping logins each report
        // separately to the same ShareInfoListener.
        shareApi.getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                DebugLog.getThirdLogin().debug("platform:" + platform + ",data:" + data);
                ThirdAccount account = new ThirdAccount();
                // Map.get returns null for a missing key, so a platform that omits e.g. "iconurl"
                // leaves that account field null.
                account.setThirdId(data.get("uid"));
                account.setThirdUserName(data.get("name"));
                account.setToken(data.get("accessToken"));
                account.setFile(data.get("iconurl"));
                account.setRegisterType(getRegisterType(platform));
                if (listener != null) {
                    listener.onShareAccountReceived(account);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                DebugLog.getThirdLogin().warn("platform:" + platform + ",error:" + t);
                if (listener != null) {
                    // Every failure is reported as error code 1. The Throwable only reaches the
                    // log.
                    listener.onError(1);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (listener != null) {
                    listener.onThirdAuthCancelled();
                }
            }
        });
    }

    /**
     * 取消授权
     */
    public void logout(SHARE_MEDIA platform) {
        // With a null listener, the outcome of revoking is never reported.
        shareApi.deleteOauth(activity, platform, null);
    }

    /**
     * 注册类型：1微信 2QQ 3微博
     */
    private static int getRegisterType(SHARE_MEDIA platform) {
        // Any platform other than WEIXIN or QQ falls to default and is typed 3, not just Weibo.
        switch (platform) {
            case WEIXIN:
                return 1;
            case QQ:
                return 2;
            default:
                return 3;
        }
    }

    public interface ShareInfoListener {
        void onShareAccountReceived(ThirdAccount thirdAccount);

        void onThirdAuthCancelled();

        void onError(int errorCode);
    }
}
