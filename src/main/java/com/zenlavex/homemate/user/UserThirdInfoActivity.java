/*
 * Shows and changes the binding of one third-party account, chosen by the register_type and
 * third_account extras that UserThirdActivity sends. The button either starts an authorization for
 * that type or, when an account is already held, runs checkUnbind. Authorization results come back
 * through onShareAccountReceived or onAccountReceived, which keep the account and pass its details
 * to bindRequest. The results of bindRequest and unbindRequest then update thirdAccount and call
 * refreshBindView. registerType, thirdAccount and shareMedia are the state these steps share.
 */
package com.zenlavex.homemate.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.colourlife.oauthlogin.utils.CzyOauthManager;

import com.ali.auth.third.ui.context.CallbackContext;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.model.ThirdBindRequest;
import com.zenlavex.homemate.model.ThirdUnbindRequest;
import com.zenlavex.homemate.user.thirduser.colourlife.AuthResult;
import com.zenlavex.homemate.user.thirduser.colourlife.OAuthClient;
import com.zenlavex.homemate.user.thirduser.taobao.TaobaoAuthManager;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.zenlavex.homemate.view.custom.progress.CustomizecProgress;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;

public class UserThirdInfoActivity extends BaseActivity implements ShareInfoFetcher.ShareInfoListener, OAuthClient.OAuthCallback {

    /**
     * Created in onCreate before thirdAuthHelper, which is built on it. It also receives the
     * forwarded activity results.
     */
    private UMShareAPI umShareApi; //友盟三方授权
    private NavigationBar navigationBar;
    private ImageView bindIconImageView;
    private TextView bindInfoTextView;
    private Button bindChangeButton;
    /**
     * Runs login and logout for register types 1 to 3, keyed by SHARE_MEDIA.
     */
    private ShareInfoFetcher thirdAuthHelper;
    /**
     * Fixed by the intent, except that onEventMainThread sets it to 9. refreshBindView, onClick
     * and the bind parameters all branch on it.
     */
    private int registerType;
    /**
     * Null means unbound. It is set from the intent and replaced by an authorization result before
     * binding. It is reloaded from thirdAccountDao after a successful bind, and cleared after a
     * failed bind or a successful unbind.
     */
    private ThirdAccount thirdAccount;
    private ThirdAccountDao thirdAccountDao;
    private ThirdBindRequest bindRequest;
    private ThirdUnbindRequest unbindRequest;
    /**
     * Set only in onClick, for types 1 to 3. unbindThirdAccount uses it to choose which login to
     * log out, and it stays null for types 8 and 9.
     */
    private SHARE_MEDIA shareMedia;
    private OAuthClient colourLifeLoginManager;
    private TaobaoAuthManager taobaoLoginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 1 when the extra is missing.
        registerType = intent.getIntExtra("register_type", 1);
        Serializable thirdAccountSerializable = intent.getSerializableExtra("third_account");
        // A missing extra leaves thirdAccount null, so the page opens in the unbound state.
        if (thirdAccountSerializable != null) {
            thirdAccount = (ThirdAccount) thirdAccountSerializable;
        }
        thirdAccountDao = new ThirdAccountDao();
        setContentView(R.layout.activity_user_bind_info);
        initViews();
        umShareApi = UMShareAPI.get(mAppContext);
        thirdAuthHelper = new ShareInfoFetcher(this, umShareApi);
        thirdAuthHelper.setListener(this);
        // Both request objects are created here in onCreate, so they already exist when onClick or
        // an authorization callback uses them.
        initBindRequest();
        initUnbindRequest();
        // Needs the views from initViews and the account read from the intent above.
        refreshBindView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each activity result goes to both UMShareAPI and CallbackContext, whichever flow it
        // belongs to.
        umShareApi.onActivityResult(requestCode, resultCode, data);
        //淘宝阿里登录
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        bindIconImageView = (ImageView) findViewById(R.id.bindIconImageView);
        bindInfoTextView = (TextView) findViewById(R.id.bindInfoTextView);
        bindChangeButton = (Button) findViewById(R.id.bindChangeButton);
        // The activity itself handles the button, and onClick first calls super.onClick.
        bindChangeButton.setOnClickListener(this);
    }

    /**
     * For each known type, sets the title, a bound or unbound icon, the info text and the button
     * label; any other value leaves the views untouched. Bound: the text is auth_bind_info
     * formatted with the target name, followed by the nickname, and the button reads auth_unbind.
     * Unbound: the text fills auth_bind_tips with the target and the app name, and the button
     * fills auth_bind_target with the target.
     */
    private void refreshBindView() {
        if (registerType == 1) {//微信
            navigationBar.setCenterTitleText(getString(R.string.auth_login_wechat_account));
            if (thirdAccount != null) {
                bindIconImageView.setImageResource(R.drawable.bg_wechat_binging);
                String bindTarget = getString(R.string.auth_login_wechat2);
                String bindInfoTitle = String.format(getString(R.string.auth_bind_info), bindTarget);
                String bindInfo = bindInfoTitle + thirdAccount.getThirdUserName();
                bindInfoTextView.setText(bindInfo);
                bindChangeButton.setText(R.string.auth_unbind);
            } else {
                bindIconImageView.setImageResource(R.drawable.bg_wechat_unbinging);
                String bindTarget = getString(R.string.auth_login_wechat2);
                String bindTip = String.format(getString(R.string.auth_bind_tips), bindTarget, getString(R.string.app_name));
                bindInfoTextView.setText(bindTip);
                bindChangeButton.setText(String.format(getString(R.string.auth_bind_target), bindTarget));
            }
        } else if (registerType == 2) {//QQ
            navigationBar.setCenterTitleText(getString(R.string.auth_login_qq_account));
            if (thirdAccount != null) {
                bindIconImageView.setImageResource(R.drawable.bg_qq_binging);
                String bindTarget = getString(R.string.auth_login_qq2);
                String bindInfoTitle = String.format(getString(R.string.auth_bind_info), bindTarget);
                String bindInfo = bindInfoTitle + thirdAccount.getThirdUserName();
                bindInfoTextView.setText(bindInfo);
                bindChangeButton.setText(R.string.auth_unbind);
            } else {
                bindIconImageView.setImageResource(R.drawable.bg_qq_unbinging);
                String bindTarget = getString(R.string.auth_login_qq2);
                String bindTip = String.format(getString(R.string.auth_bind_tips), bindTarget, getString(R.string.app_name));
                bindInfoTextView.setText(bindTip);
                bindChangeButton.setText(String.format(getString(R.string.auth_bind_target), bindTarget));
            }
        } else if (registerType == 3) {//新浪微博
            navigationBar.setCenterTitleText(getString(R.string.auth_login_sina_account));
            if (thirdAccount != null) {
                bindIconImageView.setImageResource(R.drawable.btn_bg_microblog_binging);
                String bindTarget = getString(R.string.auth_login_sina2);
                String bindInfoTitle = String.format(getString(R.string.auth_bind_info), bindTarget);
                String bindInfo = bindInfoTitle + thirdAccount.getThirdUserName();
                bindInfoTextView.setText(bindInfo);
                bindChangeButton.setText(R.string.auth_unbind);
            } else {
                bindIconImageView.setImageResource(R.drawable.btn_bg_microblog_unbinging);
                String bindTarget = getString(R.string.auth_login_sina2);
                String bindTip = String.format(getString(R.string.auth_bind_tips), bindTarget, getString(R.string.app_name));
                bindInfoTextView.setText(bindTip);
                bindChangeButton.setText(String.format(getString(R.string.auth_bind_target), bindTarget));
            }
        } else if (registerType == 8) {//淘宝登录
            navigationBar.setCenterTitleText(getString(R.string.auth_taobao_nick_name_tip));
            if (thirdAccount != null) {
                bindIconImageView.setImageResource(R.drawable.btn_bg_taobao_binging);
                String bindTarget = getString(R.string.auth_taobao_name);
                String bindInfoTitle = String.format(getString(R.string.auth_bind_info), bindTarget);
                String bindInfo = bindInfoTitle + thirdAccount.getThirdUserName();
                bindInfoTextView.setText(bindInfo);
                bindChangeButton.setText(R.string.auth_unbind);
            } else {
                bindIconImageView.setImageResource(R.drawable.btn_bg_taobao_unbinging);
                String bindTarget = getString(R.string.auth_taobao_name);
                // Only type 8 uses auth_taobao_bind_tip, which takes three arguments: the target
                // name, the app name, then the target name again.
                String bindTip = String.format(getString(R.string.auth_taobao_bind_tip), bindTarget, getString(R.string.app_name), getString(R.string.auth_taobao_name));
                bindInfoTextView.setText(bindTip);
                bindChangeButton.setText(String.format(getString(R.string.auth_bind_target), bindTarget));
            }
        } else if (registerType == 9) {//彩之云登录
            navigationBar.setCenterTitleText(getString(R.string.auth_colourlife_bind_tiel));
            if (thirdAccount != null) {
                bindIconImageView.setImageResource(R.drawable.btn_bg_caizhiyun_binging);
                String bindTarget = getString(R.string.auth_colourlife);
                String bindInfoTitle = String.format(getString(R.string.auth_bind_info), bindTarget);
                String bindInfo = bindInfoTitle + thirdAccount.getThirdUserName();
                bindInfoTextView.setText(bindInfo);
                bindChangeButton.setText(R.string.auth_unbind);
            } else {
                bindIconImageView.setImageResource(R.drawable.btn_bg_caizhiyun_unbinging);
                String bindTarget = getString(R.string.auth_colourlife);
                String bindTip = String.format(getString(R.string.auth_bind_tips), bindTarget, getString(R.string.app_name));
                bindInfoTextView.setText(bindTip);
                bindChangeButton.setText(String.format(getString(R.string.auth_bind_target), bindTarget));
            }
        }

        // This check runs last, so for any type the icon becomes about_logo when the config is not
        // ZhiJia365 and a font colour is set. It overrides the bound or unbound icon chosen above.
        if (!StringUtil.isEqual(AppConfig.AppConfig,"ZhiJia365") && !TextUtils.isEmpty(AppSettingUtil.getFontColor())) {
            bindIconImageView.setImageResource(R.drawable.about_logo);
        }
    }


    private void initBindRequest() {
        bindRequest = new ThirdBindRequest(mAppContext) {
            @Override
            public void onThirdBindResult(int resultCode) {
                dismissDialog();
                // A resultCode of 0 means success, and any other value is shown as an error code.
                if (resultCode == 0) {
                    // Replaces the account from the authorization with the stored record for the
                    // same thirdId. checkUnbind later unbinds this record by its thirdAccountId.
                    thirdAccount = thirdAccountDao.getAccountByThirdId(thirdAccount.getThirdId());
                    refreshBindView();
                } else {
                    // The authorization callback set thirdAccount without refreshing the view.
                    // Clearing it here puts the button back on the bind path that the view still
                    // shows.
                    thirdAccount = null;
                    ToastUtil.showErrorCode(resultCode);
                }
            }
        };
    }

    private void initUnbindRequest() {
        unbindRequest = new ThirdUnbindRequest() {
            @Override
            public void onUnbindResult(int result) {
                dismissDialog();
                if (result == 0) {
                    // Cleared first so refreshBindView shows the unbound state. unbindThirdAccount
                    // reads only shareMedia and registerType, not the account.
                    thirdAccount = null;
                    UserThirdInfoActivity.this.unbindThirdAccount();
                    refreshBindView();
                    CustomizeDialog singleKnowBtnDialog = new CustomizeDialog(UserThirdInfoActivity.this);
                    singleKnowBtnDialog.setDialogTitleText(getString(R.string.auth_unbind_success));
                    singleKnowBtnDialog.showSingleKnowBtnDialog(getString(R.string.auth_unbind_success_content));
                } else {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Checked before both binding and unbinding. 319 is passed to ToastUtil as an error code.
        if (!NetUtils.isNetworkAvailable(mAppContext)) {
            ToastUtil.showErrorCode(319);
            return;
        }
        if (registerType == 1) {
            // shareMedia is set on the unbind path too, so a later unbindThirdAccount knows which
            // login to log out.
            shareMedia = SHARE_MEDIA.WEIXIN;
            if (thirdAccount == null) {
                if (AppUtils.isWeChatInstalled(mAppContext)) {
                    // The login starts only when AppUtils reports the app installed. Its result
                    // returns through the listener set in onCreate.
                    thirdAuthHelper.login(SHARE_MEDIA.WEIXIN);
                } else {
                    ToastUtil.showToastResId(R.string.auth_login_not_install_wechat);
                }
            } else {
                checkUnbind();
            }
        } else if (registerType == 2) {
            shareMedia = SHARE_MEDIA.QQ;
            if (thirdAccount == null) {
                if (AppUtils.isQqInstalled(mAppContext)) {
                    thirdAuthHelper.login(SHARE_MEDIA.QQ);
                } else {
                    ToastUtil.showToastResId(R.string.auth_login_not_install_qq);
                }
            } else {
                checkUnbind();
            }
        } else if (registerType == 3) {
            shareMedia = SHARE_MEDIA.SINA;
            if (thirdAccount == null) {
                if (AppUtils.isWeiboInstalled(mAppContext)) {
                    thirdAuthHelper.login(SHARE_MEDIA.SINA);
                } else {
                    ToastUtil.showToastResId(R.string.auth_login_not_install_sina);
                }
            } else {
                checkUnbind();
            }
        } else if (registerType == 8) {
            if (thirdAccount == null) {
                //设置授权信息
                initTaobaoLogin();
                // Type 8 has no installed-app check. The manager is created on first use and
                // reports back to this activity.
                taobaoLoginManager.authorize(getApplication());
            } else {
                checkUnbind();
            }
        } else if (registerType == 9) {
            if (thirdAccount == null) {
                if (AppUtils.isCyberwayInstalled(mAppContext)) {
                    //设置授权信息
                    String AppKey = "YOUR_COLOURLIFE_APP_KEY";
                    // Nothing more happens on this path; binding goes on only when
                    // onEventMainThread receives an AuthResult with code 0.
                    CzyOauthManager.registerCzy(mAppContext, AppKey);
                } else {
                    ToastUtil.showToastResId(R.string.auth_login_not_install_colourlife);
                }
            } else {
                checkUnbind();
            }
        }
    }

    /**
     * Blocks the unbind when there is at most one active third account and the Account has neither
     * a phone nor an email, and shows the cannot-unbind dialog. Otherwise it asks unbindRequest to
     * remove thirdAccount. Example: one active account with an empty phone and email gives the
     * dialog. The same account with a phone number set, or two active accounts, sends the request.
     */
    private void checkUnbind() {
        //检查是否能解绑
        Account account = AccountDao.getInstance().findByUserName(userId);
        int activeAccountSize = thirdAccountDao.countActiveAccounts(userId);
        //第三方账号数大于1个,或有第三方账号,且有手机号或者邮箱,则可以解绑
        //只有第三方账号
        if (activeAccountSize <= 1 && TextUtils.isEmpty(account.getPhone()) && TextUtils.isEmpty(account.getEmail())) {
            showCannotUnbindDialog();
        } else {
            unbindRequest.unbindThirdAccount(thirdAccount.getThirdAccountId());
        }
    }

    /**
     * Logs out locally after a successful server unbind. It uses thirdAuthHelper when shareMedia
     * is set (types 1 to 3) and TaobaoAuthManager for type 8, and does nothing for type 9.
     */
    private void unbindThirdAccount() {
        if (shareMedia != null) {
            thirdAuthHelper.logout(shareMedia);
        } else if (registerType == 8) {
            //淘宝解除绑定关系
            initTaobaoLogin();
            taobaoLoginManager.logout(getApplication());
        }
    }

    /**
     * 配置淘宝认证服务
     */
    private void initTaobaoLogin() {
        // Created once and reused by authorize and logout. onDestroy detaches its listener.
        if (taobaoLoginManager == null) {
            taobaoLoginManager = new TaobaoAuthManager(mAppContext);
            taobaoLoginManager.setListener(this);
        }
    }

    /**
     * 弹出“无法解绑”的dialog.
     */
    private void showCannotUnbindDialog() {
        CustomizeDialog singleKnowBtnDialog = new CustomizeDialog(this);
        singleKnowBtnDialog.setDialogTitleText(getString(R.string.auth_cannot_unbind));
        singleKnowBtnDialog.showSingleKnowBtnDialog(getString(R.string.auth_cannot_unbind_content));
    }

    @Override
    public void onShareAccountReceived(ThirdAccount thirdAccount) {
        // A result can arrive after the user has left the screen, and binding is skipped then.
        if (isFinishingOrDestroyed()) {
            DebugLog.getHmDebug().warn("isFinishingOrDestroyed");
            return;
        }
        // The progress dialog is closed by dismissDialog in bindRequest's result handler.
        showDialog(null, getString(R.string.binding_progress));
        this.thirdAccount = thirdAccount;
        // Besides the provider's name, id, token, file and phone, the parameters carry userId and
        // registerType, which identifies the provider.
        bindRequest.setBindParams(userId, thirdAccount.getThirdUserName(), thirdAccount.getThirdId(), thirdAccount.getToken(),
                registerType, thirdAccount.getFile(),thirdAccount.getPhone());
    }

    public void onShareError() {
        ToastUtil.showErrorCode(1);
    }

    @Override
    public void onThirdAuthCancelled() {
        DebugLog.getHmDebug().warn("Auth canceled.");
    }

    @Override
    public void onAccountReceived(ThirdAccount thirdAccount) {
        // Same steps as onShareAccountReceived for the other callback interface, except that it
        // returns without logging when the activity is finishing.
        if (isFinishingOrDestroyed()) {
            return;
        }
        showDialog(null, getString(R.string.binding_progress));
        this.thirdAccount = thirdAccount;
        bindRequest.setBindParams(userId, thirdAccount.getThirdUserName(), thirdAccount.getThirdId(), thirdAccount.getToken(),
                registerType, thirdAccount.getFile(),thirdAccount.getPhone());
    }

    @Override
    public void onError(int code) {
        // The given code is ignored, and error code 1 is always shown, as in onShareError.
        ToastUtil.showErrorCode(1);
    }

    /**
     * 彩之云登录
     */
    public CustomizecProgress.ProgressCloseCallBack progressCloseCallback = new CustomizecProgress.ProgressCloseCallBack() {
        @Override
        public void callBack() {
            // Closing the progress view cancels any pending colourLifeLoginManager requests.
            DebugLog.getHmDebug().error("User has been canceled login.");
            colourLifeLoginManager.cancelRequests();
        }
    };

    @SuppressWarnings("unused")
    public void onEventMainThread(AuthResult result) {
        // Unregisters first, so each registration handles only one AuthResult.
        unregisterEvent(this);
        int code = result.getCode();
        String authCode = result.getMessage();
        if (code == 0) {//0唤醒彩之云登录成功
            // Forces type 9 so the bind that follows sends the matching register type.
            registerType = 9;
            // The client is created once, and the OAuth callback set here receives the account
            // that the token request yields.
            if (colourLifeLoginManager == null) {
                colourLifeLoginManager = new OAuthClient(mAppContext);
                colourLifeLoginManager.setCallback(this);
            }
            //根据authorizationCode去请求access_token
            colourLifeLoginManager.requestAccessToken(authCode);
        } else {
            // Any non-zero code is shown as an error code.
            ToastUtil.showErrorCode(code);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taobaoLoginManager != null) {
            // Detaching the listener keeps a late taobaoLoginManager callback from reaching this
            // destroyed activity.
            taobaoLoginManager.setListener((ShareInfoFetcher.ShareInfoListener) null);
            taobaoLoginManager = null;
        }
    }
}
