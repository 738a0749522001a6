/*
 * Handles WeChat SDK callbacks on top of the Umeng callback activity. An incoming request sends
 * the user to the main screen, the family-join screen or the login screen, based on the status
 * stored for the last logged-in user name. A response shows a share-result toast before the base
 * class handles it. Every path ends by finishing this activity.
 */
package com.zenlavex.homemate.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.user.LoginActivity;
import com.zenlavex.homemate.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    private static final int WEIXIN_AUTHOR_LOGIN = 1;
    private static final int WEIXIN_SHARE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq req) {

        int lastLoinStatus = UserPrefs.getUserStatus(this, UserPrefs.getLastLoginUserName(this));
        Intent intent;
        // 状态为0或-1时视为已登录
        if (lastLoinStatus == 0 || lastLoinStatus == -1) {
            intent = new Intent(WXEntryActivity.this, MainActivity.class);
            // A logged-in user with no current family goes to the family-join screen instead, and
            // the early return keeps MainActivity from also starting.
            if (TextUtils.isEmpty(FamilyManager.getCurrentFamilyId())) {
                FamilyManager.startFamilyJoinActivity(this);
                finish();
                return;
            }
        } else {
            intent = new Intent(WXEntryActivity.this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        int type = resp.getType();
        DebugLog.getWeixinLog().debug("weixin type = " + type);
        String msg = null;
        // Only share responses (type 2) show a toast: errCode 0 counts as success and any other
        // code as failure. Other types skip the toast and go straight to the base class.
        if (type == WEIXIN_SHARE) {// 分享
            switch (resp.errCode) {
                case 0:
                    msg = "分享成功";
                    break;
                default:
                    msg = "分享失败";
            }
            ToastUtil.showToast(msg);
        }
        // Exceptions from the base handling are logged and swallowed so that finish() below still
        // runs.
        try {
            super.onResp(resp);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().exception(e);
        }
        finish();
    }
}
