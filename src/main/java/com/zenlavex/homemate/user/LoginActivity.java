/*
 * Login screen that signs a user in with a typed or remembered account, or through one of several
 * third-party authorizations, then opens the main or family-join screen. Password login runs
 * through the login_btn branch of onClick, which hashes the input with MD5, starts the 60-second
 * loginTimer and hands a LoginParam to the shared LoginManager; the result comes back in
 * onLoginResult and then handleLoginResult. Third-party logins get a ThirdAccount in
 * onAccountReceived or onShareAccountReceived, verify it with ThirdVerifyRequest, and then either
 * log in with the returned credentials or register through ThirdRegisterRequest. The flags
 * useTypedUserName, passwordChanged, password and accountSelected are shared by the input
 * listeners, the account dropdown and the result handling. They decide whether login uses the
 * edit-box text or a stored account name and MD5 hash.
 */
package com.zenlavex.homemate.user;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.colourlife.oauthlogin.utils.CzyOauthManager;

import com.ali.auth.third.ui.context.CallbackContext;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.ap.ApConstants;
import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.appwidget.WidgetUpdateEvent;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.log.LogFileWriter;
import com.zenlavex.homemate.common.launch.LaunchActivity;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.common.main.MainPresenter;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.keeplive.KeepLiveManager;
import com.zenlavex.homemate.core.reconnect.ReconnectManager;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.dao.AppSettingDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.hmapi.AuthHelper;
import com.zenlavex.homemate.hmapi.HomeMateEntryActivity;
import com.zenlavex.homemate.hmapi.ThirdAuthParameter;
import com.zenlavex.homemate.model.AppSettingLoader;
import com.zenlavex.homemate.model.ThirdRegisterRequest;
import com.zenlavex.homemate.model.ThirdVerifyRequest;
import com.zenlavex.homemate.model.automation.GeofenceManager;
import com.zenlavex.homemate.model.base.ServerKeyManager;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.heartbeat.HeartbeatHelper;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.model.push.InfoPushHandler;
import com.zenlavex.homemate.model.thirdaccount.RegisterTypeCache;
import com.zenlavex.homemate.permission.LocationPermissionListener;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.prefs.AppBackgroundTime;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.push.huawei.HmsPushHelper;
import com.zenlavex.homemate.service.InfoPushService;
import com.zenlavex.homemate.service.ServiceStarter;
import com.zenlavex.homemate.service.ViCenterService;
import com.zenlavex.homemate.user.account.AccountAdapter;
import com.zenlavex.homemate.user.family.join.FamilyJoinActivity;
import com.zenlavex.homemate.user.password.PasswordForgotActivity;
import com.zenlavex.homemate.user.thirduser.colourlife.AuthResult;
import com.zenlavex.homemate.user.thirduser.colourlife.OAuthClient;
import com.zenlavex.homemate.user.thirduser.taobao.TaobaoAuthManager;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.BroadcastSender;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.FamilyPrefsSaver;
import com.zenlavex.homemate.util.LoginNotifier;
import com.zenlavex.homemate.util.Md5Utils;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.WifiUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.custom.MyListView;
import com.zenlavex.homemate.view.custom.ProgressDialogFragment;
import com.zenlavex.homemate.view.custom.progress.CustomizecProgress;
import com.zenlavex.homemate.view.gesturelock.AppUtil;
import com.tencent.stat.StatService;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.videogo.openapi.EZOpenSDK;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        LoginCallback, ShareInfoFetcher.ShareInfoListener, OAuthClient.OAuthCallback,
        ProgressDialogFragment.OnCancelClickListener {
    /**
     * Static and volatile so other code can read it without a reference to the activity; set true
     * in onCreate and false in onStop and onDestroy.
     */
    public static volatile boolean isForeground;
    private ImageView wechatLoginView;
    private ImageView qqLoginView;
    private ImageView sinaLoginView;
    private ImageView taobaoLoginView;
    /**
     * 彩之云登录按钮
     */
    private ImageView colourlifeLoginView;
    private EditTextWithCompound userNameEdit;
    private EditTextWithCompound passwordEdit;
    private Button loginButton;
    private ImageView dropdownImage;
    private TextView forgetPasswordText;
    private TextView registerText;
    private ShareInfoFetcher shareLogin;
    private TaobaoAuthManager taobaoLogin;
    private ImageView eyeImage;
    private String userName;
    private List<String> accounts;
    private List<String> matchedAccounts;
    /**
     * Read when loginTimer is built. That field initializer comes later in the class, so it sees
     * 60 and the timer runs for 60 * 1000 = 60000 ms.
     */
    public int timeoutSeconds = 60;
    /**
     * Mirrors whether the account dropdown list is meant to be open; the dropdown arrow click
     * flips it, and typing, focus changes and other clicks reset it.
     */
    private boolean dropdownOpen;
    /**
     * When false, the login button uses the userName field set from a saved or selected account
     * instead of the username box's text. Only the username input listener sets it back to true.
     */
    private boolean useTypedUserName = true;
    /**
     * False while the password box shows the masked placeholder for a saved MD5 hash, so login
     * sends the stored hash in password instead of hashing the box's text.
     */
    private boolean passwordChanged = true;
    /**
     * Always holds an MD5 hex digest (stored or freshly computed) or is empty, never the plain
     * text typed by the user.
     */
    private String password;
    /**
     * 0 means account/password login; the third-party paths set 1, 2, 3, 8 or 9 before
     * authorizing, and the same number is passed to requestVerify and RegisterTypeCache.
     * saveAccountHistory and fillSavedAccount only touch the account list when it is 0.
     */
    private int loginType = 0;


    /**
     * Receives the result of the colourlife_login authorization. A code of 0 carries a token in
     * the message, which starts an access-token request whose account reaches this activity
     * through the OAuthCallback methods; any other code is shown as an error toast.
     */
    public void onEventMainThread(AuthResult result) {
        int code = result.getCode();
        String token = result.getMessage();
        if (code == 0) {
            // The progress dialog is shown here and not in onAccountReceived, so the whole
            // token-to-login sequence runs under one dialog.
            showProgressDialog(getString(R.string.login_progress), false, progressCallback, false);
            loginType = 9;
            // The OAuthClient is made lazily and kept, so repeated authorizations reuse one client
            // with this activity as its callback.
            if (thirdUserHelper == null) {
                thirdUserHelper = new OAuthClient(mContext);
                thirdUserHelper.setCallback(this);
            }
            thirdUserHelper.requestAccessToken(token);
        } else {
            ToastUtil.showErrorCode(code);
        }
    }

    /**
     * 不设置默认的状态栏颜色
     */
    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // App data and the current family id are reset before super.onCreate, so nothing that runs
        // while the base class starts sees the previous session's family.
        isForeground = true;
        long beginTime = System.currentTimeMillis();
        AppDataHelper.reset();
        FamilyManager.clearCurrentFamilyId();
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_login);
        StatusBarHelper.setStatusBarColor(this,getResources().getColor(R.color.tran),true);
        initViews();
        if (StatusBarHelper.supportsStatusBarTint()) {
            int phoneStatusHeight = PhoneInfo.getStatusBarHeight(this);
            activityView.setPadding(0,  phoneStatusHeight, 0, 0);
        }

        Intent intent = getIntent();
        boolean isFromLaunchActivity = false;
        // Only the toMainSource extra tells whether this screen came from LaunchActivity; any
        // other source, or none, is treated as a fresh logout.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("toMainSource"))) {
            mainSource = intent.getStringExtra("toMainSource");
            DebugLog.getThirdLogin().debug("activitySource" + mainSource);
            isFromLaunchActivity = LaunchActivity.class.getSimpleName().equals(mainSource);
        }
        applyEntryIntent(getIntent());
        // When not opened from the launch screen, the background service is started and the stored
        // current user, last login user name and background time are cleared, so the app counts as
        // logged out.
        if (!isFromLaunchActivity) {
            startCenterService();
            ReconnectManager.getInstance().cancel();
            UserPrefs.removeCurrentUserId(mAppContext);
            UserPrefs.removeLastLoginUserName(mAppContext);
            AppBackgroundTime.clearBackgroundTime(mAppContext);
        }

        EZOpenSDK sdk = EZOpenSDK.getInstance();
        // Clears the video SDK's access token so a previous user's session is not reused after
        // logging out.
        if (sdk != null) sdk.setAccessToken(null);
        // Prefills the last account; if a hash is stored for it, the password box gets the masked
        // placeholder and login can proceed without typing.
        String userNameOfLastLogin = UserPrefs.getLastLoginAccount(mContext);
        if (userNameOfLastLogin != null) {
            userName = userNameOfLastLogin;
            fillSavedAccount();
        }
        DebugLog.getCommAlt().info("Cost " + (System.currentTimeMillis() - beginTime) + "ms-4");
        setupInputListeners();
        MainPresenter.hasCheckedUnbind = false;
        DebugLog.getCommAlt().info("Cost " + (System.currentTimeMillis() - beginTime) + "ms-5");
        // Runs after listeners are attached because an isAutoLogin extra triggers onClick on the
        // login button, which reads the edit boxes and flags set up above.
        handleIntentExtras(intent);
        DebugLog.getCommAlt().info("Cost " + (System.currentTimeMillis() - beginTime) + "ms-6");
        // Clears every other activity from the stack so the login screen is the only one left.
        ActivityStack.getInstance().popOtherActivities(this);
        InfoPushHandler.getInstance(mAppContext).clearHandledMessages();
        GeofenceManager.getInstance().release();
    }

    /**
     * Copies the entry extras onto getIntent(). onNewIntent does not replace getIntent(), and
     * autoLoginFromIntent and handleThirdAuthIntent read parameter, accountObject, access_token
     * and family_id from getIntent(), so a new intent's values have to be copied over first.
     */
    private void applyEntryIntent(Intent intent) {
        mainSource = intent.getStringExtra("toMainSource");
        if (StringUtil.isEqual(HomeMateEntryActivity.class.getSimpleName(), mainSource)) {
            getIntent().putExtra("parameter", intent.getStringExtra("parameter"));
            getIntent().putExtra("accountObject", intent.getSerializableExtra("accountObject"));
            getIntent().putExtra("access_token", intent.getStringExtra("access_token"));
            getIntent().putExtra("family_id", intent.getStringExtra("family_id"));
            cancelView = (TextView) findViewById(R.id.tv_cancel);
            // The cancel button is shown only for the HomeMateEntryActivity source;
            // autoLoginFromIntent hides it again for any other source.
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(this);
            if (StatusBarHelper.supportsStatusBarTint()) {
                int phoneStatusHeight = PhoneInfo.getStatusBarHeight(this);
                // When the status bar is tinted, the top padding equals the status bar height so
                // the button sits below it, with a left margin of margin_x3.
                cancelView.setPadding((int) getResources().getDimension(R.dimen.margin_x3), phoneStatusHeight, 0, 0);
            }

        }
    }

    private void startCenterService() {
        DebugLog.getCommAlt().debugCaller();
        Intent service = new Intent(this, ViCenterService.class);
        // The extra key is spelled intentSourcce, and the receiving service must read that exact
        // spelling.
        service.putExtra("intentSourcce", getClass().getSimpleName());
        ServiceStarter.startServiceSafely(this, service);
    }

    /**
     * Loads the stored MD5 hash for userName. If one exists, the password box shows ten middle
     * dots, the eye icon is hidden, and passwordChanged becomes false so login sends the hash as
     * is.
     */
    private void fillSavedAccount() {
        useTypedUserName = false;
        userNameEdit.setText(userName);
        password = UserPrefs.getMd5Password(mContext, userName);
        if (!TextUtils.isEmpty(password)) {
            passwordEdit.setIntactText("··········");
            eyeImage.setVisibility(View.GONE);
            passwordChanged = false;
            // Seeds the account list with the lower-cased name only for password login and only
            // when the list is empty, so the dropdown has at least this entry.
            if (loginType == 0 && CollectionUtil.isEmpty(accounts)) {
                try {
                    accounts.add(0, userName.toLowerCase());
                    UserPrefs.saveUserList(this, accounts);
                    dropdownImage.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    DebugLog.getComm().error(e);
                }

            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The service may have been stopped since the activity was created, for example by
        // quitWithoutExit, so it is restarted only if it is not running.
        if (!AppUtils.isServiceRunning(mAppContext, ViCenterService.class
                .getName())) {
            startCenterService();
        }
        handleIntentExtras(intent);
        applyEntryIntent(intent);
        final String new_user = intent.getStringExtra("account");
        DebugLog.getComm().debug("onNewIntent()-account:" + new_user);
        // An account extra takes priority over the last login account; only an explicit account
        // refreshes the list and refills the fields.
        if (!TextUtils.isEmpty(new_user)) {
            userName = new_user;
        } else {
            String last_user = UserPrefs.getLastLoginAccount(mContext);
            if (last_user != null) {
                userName = last_user;
            }
        }
        if (!TextUtils.isEmpty(new_user)) {
            togglePasswordVisibility(false);
            accounts = UserPrefs.getUserList(this);
            accountAdapter.notifyDataSetChanged();
            // Set true so that the setText inside fillSavedAccount does not trigger prefix
            // matching and pop open the dropdown.
            fromAccountList = true;
            fillSavedAccount();
        }
    }

    private void handleIntentExtras(Intent intent) {
        if (intent != null) {
            // -1 is the default meaning no error was passed; any other code is shown, closes the
            // progress dialog, and only code 12 also drops the stored hash for userName and
            // empties the password box.
            int errorCode = intent.getIntExtra("errorCode", -1);
            if (errorCode != -1) {
                DebugLog.getCommAlt().warn("errorCode:" + errorCode);
                ToastUtil.showErrorCode(errorCode);
                cancelProgressDialog();
                if (errorCode == 12) {
                    UserPrefs.clearMd5Password(mAppContext, userName);
                    passwordEdit.setText("");
                    password = "";
                }
            } else {
                // Only checked when no error code came with the intent, so an error cannot trigger
                // an immediate retry.
                if (intent.getBooleanExtra("isAutoLogin", false)) {
                    DebugLog.getCommAlt().debug("Auto login");
                    onClick(loginButton);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.getCommAlt().debug("requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Both third-party SDK callbacks need the result forwarded. shareApi is only set once
        // initShareLogin has run, so before any share login it is null and just logged.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
        if (shareApi != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        } else {
            DebugLog.getCommAlt().error("shareAPI is null.");
        }
    }

    private void initViews() {
        bindViews();
        setButtonClickListeners();
    }

    private MyListView accountListView;
    private LinearLayout activityView;
    private AccountAdapter accountAdapter;
    /**
     * 为true时不根据输入匹配账号列表
     */
    private boolean fromAccountList;

    /**
     * Besides finding the views, this applies per-build and per-app-setting rules for which login
     * buttons, hints and register links show. It then loads the saved account list and starts the
     * background animation on phones only.
     */
    private void bindViews() {
        wechatLoginView = (ImageView) findViewById(R.id.wechat_login);
        qqLoginView = (ImageView) findViewById(R.id.qq_login);
        sinaLoginView = (ImageView) findViewById(R.id.sina_login);
        colourlifeLoginView = (ImageView) findViewById(R.id.colourlife_login);
        colourlifeLoginView.setOnClickListener(this);
        taobaoLoginView = (ImageView) findViewById(R.id.taobao_login);
        taobaoLoginView.setOnClickListener(this);

        userNameEdit = (EditTextWithCompound) findViewById(R.id.userName_et);
        userNameEdit.setLoginBackgroundDrawable(getResources().getDrawable(R.drawable.login_input));
        userNameEdit.setOnClickListener(this);
        userNameEdit.setType(3);

        passwordEdit = (EditTextWithCompound) findViewById(R.id.password_et);
        passwordEdit.setLoginBackgroundDrawable(getResources().getDrawable(R.drawable.login_input));
        passwordEdit.setOnClickListener(this);

        passwordEdit.isNeedFilter(false);
        userNameEdit.setNeedRestrict(false);
        passwordEdit.setNeedRestrict(false);

        eyeImage = (ImageView) findViewById(R.id.eyeNewPwdImageView);
        eyeImage.setOnClickListener(this);
        thirdAuthTips = (RelativeLayout) findViewById(R.id.thirdAuthTips);
        thirdAuthButtons = (LinearLayout) findViewById(R.id.thirdAuthButtons);
        hideThirdPartyForOverseas();
        dropdownImage = (ImageView) findViewById(R.id.dropdownImageView);
        dropdownImage.setOnClickListener(this);
        logoImage = (ImageView) findViewById(R.id.login_logo_iv);
        // For this build the logo is fixed at 260 by 260 pixels with a top margin of 50 dp. For
        // example, at density 2.0 the margin is (int) (50 * 2.0) = 100 pixels.
        if (AppConfig.AppConfig.equals("OEM_ChuangMing")) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = (int) (50 * dm.density);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(260, 260);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(0, width, 0, 0);
            logoImage.setLayoutParams(layoutParams);
        }
        // This build-based visibility only lasts when no app setting is loaded, because the
        // sAppSetting block below sets the colourlife view again from platform 9.
        if (AppConfig.AppConfig.equals("ZhiJia365")) {
            colourlifeLoginView.setVisibility(View.VISIBLE);
        } else {
            colourlifeLoginView.setVisibility(View.GONE);
        }
        loginButton = (Button) findViewById(R.id.login_btn);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password_tv);
        registerText = (TextView) findViewById(R.id.register_tv);
        if (ViHomeProApp.sAppSetting != null) {
            // Each platform number matches the loginType its button sets (1 wechat, 2 qq, 3 sina,
            // 8 taobao, 9 colourlife). A button shows only when the app setting enables it and
            // checkPlatformAuth also passes.
            if (AuthHelper.isAppAuthConfigured(1) && AuthHelper.checkPlatformAuth(mContext, 1)) {
                wechatLoginView.setVisibility(View.VISIBLE);
            } else {
                wechatLoginView.setVisibility(View.GONE);
            }
            if (AuthHelper.isAppAuthConfigured(2) && AuthHelper.checkPlatformAuth(mContext, 2)) {
                qqLoginView.setVisibility(View.VISIBLE);
            } else {
                qqLoginView.setVisibility(View.GONE);
            }
            if (AuthHelper.isAppAuthConfigured(3) && AuthHelper.checkPlatformAuth(mContext, 3)) {
                sinaLoginView.setVisibility(View.VISIBLE);
            } else {
                sinaLoginView.setVisibility(View.GONE);
            }
            if (AuthHelper.isAppAuthConfigured(8) && AuthHelper.checkPlatformAuth(mContext, 8)) {
                taobaoLoginView.setVisibility(View.VISIBLE);
            } else {
                taobaoLoginView.setVisibility(View.GONE);
            }
            if (AuthHelper.isAppAuthConfigured(9) && AuthHelper.checkPlatformAuth(mContext, 9)) {
                colourlifeLoginView.setVisibility(View.VISIBLE);
            } else {
                colourlifeLoginView.setVisibility(View.GONE);
            }
            // If all five third-party buttons are gone, the heading above them is made invisible
            // rather than gone, so the layout keeps its space.
            if (wechatLoginView.getVisibility() == View.GONE && qqLoginView.getVisibility() == View.GONE
                    && sinaLoginView.getVisibility() == View.GONE && taobaoLoginView.getVisibility() == View.GONE
                    && colourlifeLoginView.getVisibility() == View.GONE) {
                thirdAuthTips.setVisibility(View.INVISIBLE);
            }
            // Register shows if either email or SMS registration is enabled.
            if (AppSettingUtil.getEmailRegisterEnable() == 1 || AppSettingUtil.getSmsRegisterEnable() == 1) {
                registerText.setVisibility(View.VISIBLE);
            } else {
                registerText.setVisibility(View.GONE);
            }
            // The username hint asks for an email when only email registration is enabled or the
            // device language is not Chinese, and asks for a phone number when only SMS is
            // enabled. With both enabled on a Chinese device, the layout's hint stays.
            if ((AppSettingUtil.getEmailRegisterEnable() == 1 && AppSettingUtil.getSmsRegisterEnable() == 0)
                    || !PhoneInfo.isChinese()) {
                String userName = String.format(getString(R.string.common_enter), mContext.getResources().getString(R.string.user_email));
                if (AppConfig.AppConfig.equals("OEM_Mumbi") || AppConfig.AppConfig.equals("YDHome2")) {
                    userName = mContext.getResources().getString(R.string.user_email);
                }
                userNameEdit.setHint(userName);
            } else if (AppSettingUtil.getEmailRegisterEnable() == 0 && AppSettingUtil.getSmsRegisterEnable() == 1) {
                String userName = String.format(getString(R.string.common_enter), mContext.getResources().getString(R.string.user_phone));
                userNameEdit.setHint(userName);
            }
        }

        // Starts with the password masked and the eye icon set to its "show" image.
        togglePasswordVisibility(false);
        accounts = UserPrefs.getUserList(this);
        if (accounts != null && !accounts.isEmpty()) {
            DebugLog.getComm().debug(" initView:***********************************" + accounts.toString());
        } else {
            // With no saved accounts the dropdown arrow is removed and the username box's side
            // padding is widened to fill its place.
            hideDropdownArrow();
            DebugLog.getComm().debug(" initView:***********************************accounts is null");
        }
        runImage = (ImageView) findViewById(R.id.run_image);
        ipadImage = (ImageView) findViewById(R.id.ipad_image);
        // The animated strip runs only on phones; pads get a static background image.
        if (!AppUtil.isPad(this)) {
            runImage.setVisibility(View.VISIBLE);
            runImage.setBackgroundResource(R.drawable.login_bg);
            startLogoAnimation();
        } else {
            ipadImage.setVisibility(View.VISIBLE);
            ipadImage.setBackgroundResource(R.drawable.login_bg_pad);
        }


        accountListView = (MyListView) findViewById(R.id.accountListView);
        accountAdapter = new AccountAdapter(this);
        // The adapter's delete buttons route to AccountRemoveListener, which edits accounts and
        // saves the list.
        accountAdapter.setOnDeleteClickListener(new AccountRemoveListener());
        accountListView.setAdapter(accountAdapter);
        accountListView.setOnItemClickListener(this);
        activityView = (LinearLayout) findViewById(R.id.activity_view);
        activityView.setOnClickListener(this);
    }

    /**
     * Length in milliseconds of each half of the background slide, 35 seconds each way.
     */
    private final int duration = 35000;
    TranslateAnimation slideInAnim;
    TranslateAnimation slideOutAnim;
    private ImageView runImage;
    private ImageView ipadImage;
    private LinearLayout thirdAuthButtons;
    private RelativeLayout thirdAuthTips;
    private TextView cancelView;
    private String mainSource;
    private UMShareAPI shareApi;
    private LoginManager loginManager;
    private ThirdAccount thirdAccount;
    private ThirdRegisterRequest thirdRegister;
    private ThirdVerifyRequest thirdVerifier;
    private OAuthClient thirdUserHelper;

    private LocationPermissionListener permissionListener;

    /**
     * Moves the background image one parent width to the left (from 0.0 to -1.0 of the parent)
     * over 35 seconds, then back. Each animation's end listener starts the other, so the loop runs
     * until the view is detached or its animation is cleared.
     */
    public void startLogoAnimation() {
        slideOutAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        slideInAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

        slideOutAnim.setDuration(duration);
        slideInAnim.setDuration(duration);
        // fillAfter keeps the image at the end position between the two halves, so it does not
        // jump back before the next half starts.
        slideOutAnim.setFillAfter(true);
        slideInAnim.setFillAfter(true);


        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runImage.startAnimation(slideInAnim);
            }
        });

        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runImage.startAnimation(slideOutAnim);
            }
        });

        runImage.startAnimation(slideOutAnim);
    }

    private void hideThirdPartyForOverseas() {
        // isOverseasVersion is not assigned in this class; when true, the third-party buttons and
        // their heading are made invisible.
        if (isOverseasVersion) {
            thirdAuthButtons.setVisibility(View.INVISIBLE);
            thirdAuthTips.setVisibility(View.INVISIBLE);
        }
    }

    private void setupInputListeners() {
        // Any user edit of the username counts as typing a new account. If the password box held a
        // saved hash, it is cleared so that hash is not sent with a different name.
        userNameEdit.setOnInputListener(new EditTextWithCompound.OnInputListener() {
            @Override
            public void onRightful(EditTextWithCompound editText) {
                DebugLog.getComm().debug("onRightful()");
                useTypedUserName = true;// 仅当用户主动输入账号时，才重置该标志位
                fromAccountList = false;
                if (!passwordChanged) {
                    passwordEdit.setText("");
                    password = "";
                }
            }

            @Override
            public void onUnlawful(EditTextWithCompound editText) {
                DebugLog.getComm().debug("onUnlawful()");
                useTypedUserName = true;// 仅当用户主动输入账号时，才重置该标志位
                fromAccountList = false;
                if (!passwordChanged) {
                    passwordEdit.setText("");
                    password = "";
                }
            }

            @Override
            public void onClearText(EditTextWithCompound editText) {
            }
        });

        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is skipped while fromAccountList is true, so programmatic fills from
                // the account list do not reopen the dropdown.
                if (!fromAccountList) {
                    dropdownOpen = false;
                    String input = userNameEdit.getText().toString().trim();
                    if (!input.isEmpty()) {
                        // Keeps saved accounts that start with the input, without duplicates. For
                        // example, input "13" against ["1380", "2130"] keeps only "1380", because
                        // "2130" contains "13" but does not start with it.
                        matchedAccounts = new ArrayList<>();
                        List<String> userList = UserPrefs.getUserList(LoginActivity.this);
                        if (userList == null || userList.isEmpty()) {
                            dropdownImage.setVisibility(View.GONE);
                        } else {
                            dropdownImage.setVisibility(View.VISIBLE);
                            for (String userId : userList) {
                                if (userId.contains(input) && !matchedAccounts.contains(userId)) {
                                    if (userId.startsWith(input)) {
                                        matchedAccounts.add(userId);
                                    }
                                }
                            }
                        }
                        // With matches, the list opens and the arrow rotates only if it was
                        // closed, which avoids rotating it twice; with none, an open list is
                        // closed and the arrow rotates back.
                        if (matchedAccounts != null && matchedAccounts.size() > 0) {
                            if (accountListView.getVisibility() == View.GONE) {
                                dropdownOpen = true;
                                accountListView.setVisibility(View.VISIBLE);
                                dropdownImage.startAnimation(AnimationUtils.loadAnimation(
                                        LoginActivity.this, R.anim.rotate180_anim));
                            }
                            if (accountAdapter != null) {
                                accountAdapter.setAccounts(matchedAccounts);
                            }
                        } else {
                            if (accountAdapter != null) {
                                accountAdapter.setAccounts(matchedAccounts);
                            }

                            if (accountListView.getVisibility() == View.VISIBLE) {
                                dropdownOpen = false;
                                accountListView.setVisibility(View.GONE);
                                dropdownImage.startAnimation(AnimationUtils.loadAnimation(
                                        LoginActivity.this, R.anim.rotate_back_180_anim));
                            }
                            // Re-reads the saved list so the arrow is hidden if every account has
                            // been deleted.
                            accounts = UserPrefs.getUserList(LoginActivity.this);
                            if (accounts == null || accounts.isEmpty()) {
                                hideDropdownArrow();
                            }
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty username box always closes the dropdown, whether or not matching ran.
                if (userNameEdit.getText().toString().trim().isEmpty()) {
                    dropdownOpen = false;
                    hideAccountDropdown();
                }
            }
        });
        userNameEdit
                .setOnEditFocusChangeListener(new EditTextWithCompound.OnEditFocusChangeListener() {
                    @Override
                    public void onEditFocusChange(View v, boolean hasFocus) {
                        // Gaining focus in the username box closes an open dropdown.
                        if (hasFocus) {
                            dropdownOpen = false;
                            if (accountListView.getVisibility() == View.VISIBLE) {
                                hideAccountDropdown();
                            }
                        }
                    }
                });
        // Any edit or clear in the password box means the user is typing a new password, so the
        // stored hash is dropped and the eye icon reappears.
        passwordEdit.setOnInputListener(new EditTextWithCompound.OnInputListener() {
            @Override
            public void onRightful(EditTextWithCompound editText) {
                DebugLog.getComm().debug("onRightful()");
                resetPasswordState();
            }

            @Override
            public void onUnlawful(EditTextWithCompound editText) {
                DebugLog.getComm().debug("onUnlawful()");
                resetPasswordState();
            }

            @Override
            public void onClearText(EditTextWithCompound editText) {
                DebugLog.getComm().debug("onClearText()");
                resetPasswordState();
            }
        });
        passwordEdit
                .setOnEditFocusChangeListener(new EditTextWithCompound.OnEditFocusChangeListener() {
                    @Override
                    public void onEditFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            dropdownOpen = false;
                            if (accountListView.getVisibility() == View.VISIBLE) {
                                hideAccountDropdown();
                            }
                            // Focusing a box that shows the masked saved-hash placeholder empties
                            // it and the hash, so the user must type the password again.
                            String pwd_hint = "··········";
                            if (pwd_hint.equals(passwordEdit.getText().toString())) {
                                passwordEdit.setText("");
                                password = "";
                                passwordEdit.hideDeleteDrawable();
                            }
                        }
                    }
                });
    }

    /**
     * Marks the password as user-entered: the login button will hash the box's text, and password
     * is emptied until then.
     */
    private void resetPasswordState() {
        passwordChanged = true;
        password = "";
        updatePasswordVisibility();
    }

    /**
     * Also widens both side paddings of the username box to padding_x4, since the arrow no longer
     * takes space on the right.
     */
    private void hideDropdownArrow() {
        dropdownImage.setVisibility(View.GONE);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_x4);
        userNameEdit.setPaddingLeft(padding);
        userNameEdit.setPaddingRight(padding);
    }

    private void setButtonClickListeners() {
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        wechatLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        sinaLoginView.setOnClickListener(this);
    }

    @Override
    protected void onCancelDialog() {
        cancelProgressDialog();
    }

    /**
     * Handles every click registered with this activity. Any view other than the dropdown arrow
     * first closes an open dropdown, then the switch routes the click.
     */
    @Override
    public void onClick(View v) {
        DebugLog.getComm().debug("click " + v);
        final int vId = v.getId();
        if (vId == R.id.dropdownImageView) {
            // Hides the soft keyboard so the list is visible. If no view has focus,
            // getCurrentFocus returns null and the exception is caught, so the dropdown still
            // toggles.
            try {
                InputMethodManager manager = ((InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().error(e);
            }
            dropdownOpen = !dropdownOpen;
            if (dropdownOpen) {
                showAccountDropdown(accounts);
            } else {
                hideAccountDropdown();
            }
        } else {
            if (dropdownOpen) {
                dropdownOpen = false;
                hideAccountDropdown();
            }
        }
        switch (vId) {
            case R.id.eyeNewPwdImageView:
                // The eye click flips the current state: a masked box
                // (PasswordTransformationMethod) is switched to plain text, and a plain one back
                // to masked.
                boolean isOpen = passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod;
                togglePasswordVisibility(isOpen);
                break;
            case R.id.forget_password_tv:
                // Clearing mainSource stops autoLoginFromIntent from repeating an entry-activity
                // login when this screen resumes after the user leaves.
                mainSource = null;
                StatService.trackCustomKVEvent(mAppContext,getString(R.string.MTAClick_Login_ForgotPsd),null);
                startActivity(new Intent(mContext, PasswordForgotActivity.class));
                break;
            case R.id.register_tv:
                mainSource = null;
                StatService.trackCustomKVEvent(mAppContext,getString(R.string.MTAClick_Login_Register),null);
                // With settings loaded, SMS registration goes to RegisterActivity on Chinese
                // devices and to the email screens elsewhere, and email-only goes to the email
                // screens. With no settings, only the device language decides.
                if (ViHomeProApp.sAppSetting != null) {
                    if (AppSettingUtil.getSmsRegisterEnable() == 1) {
                        if (PhoneInfo.isChinese()) {
                            startActivityForResult(
                                    new Intent(mContext, RegisterActivity.class), 0);
                        } else {
                            goToRegister();
                        }
                    } else if (AppSettingUtil.getEmailRegisterEnable() == 1) {
                        goToRegister();
                    }
                } else {
                    if (PhoneInfo.isChinese()) {
                        startActivityForResult(
                                new Intent(mContext, RegisterActivity.class), 0);
                    } else {
                        goToRegister();
                    }
                }

                break;
            case R.id.login_btn:
                // Loading settings is asynchronous and the login below does not wait for it; it
                // only fills ViHomeApplication.sAppSetting for later use.
                if (ViHomeApplication.sAppSetting == null) {
                    initAppSetting();
                }
                StatService.trackCustomKVEvent(mAppContext,getString(R.string.MTAClick_Login_login),null);
                if (!NetUtils.isNetworkAvailable(mContext)) {
                    ToastUtil.showErrorCode(319);
                    return;
                }
                // A name taken from a saved account (useTypedUserName false) is not overwritten by
                // the box text.
                if (useTypedUserName) {// 不是主动输入账号时，不更新
                    userName = userNameEdit.getText().toString();
                }
                // 是否修改了密码，修改了才获得用户输入的密码（加密）
                if (passwordChanged) {
                    // An empty box leaves password unchanged, so it may still be empty and fail
                    // the check below.
                    String inputPwd = passwordEdit.getText().toString();
                    if (!TextUtils.isEmpty(inputPwd)) {
                        password = Md5Utils.md5(inputPwd);
                    }
                }

                if (!StringUtil.isEmpty(userName) && !StringUtil.isEmpty(password)) {
                    // findAccount returns the same string on an exact match and null otherwise, so
                    // userName only changes if a saved account equals it.
                    String account = findAccount(userName);
                    if (!StringUtil.isEmpty(account)) {
                        userName = account;
                    }
                    try {
                        // Accounts are always sent and saved lower-case, which keeps
                        // saveAccountHistory's list consistent with what was sent.
                        userName = userName.toLowerCase();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.getComm().error(e);
                    }
                    showProgressDialog(getString(R.string.login_progress), false,
                            progressCallback, false);
                    // The timeout starts before the request; onLoginResult, progressCallback or
                    // onFinish must cancel it.
                    loginTimer.start();
                    FamilyCache.logAllFamilyCaches(userName);
                    AppDataHelper.reset();
                    LoginParam loginParam = LoginParam.getLoginServerParam(userName,
                            password, FamilyManager.getFamilyIdForKey(userName), false);
                    // A login from this screen saves the last login name and does not start the
                    // app itself; handleLoginResult opens the next screen.
                    loginParam.needSaveLastLoginUserName = true;
                    loginParam.startApp = false;
                    loginParam.isFromLoginView = true;
                    performLogin(loginParam);
                } else {
                    ToastUtil.showToastWithStyle(getResources()
                            .getString(R.string.login_empty_error),
                            3,
                            0);
                }
                break;
            case R.id.wechat_login:
                // Each third-party button first checks the network with the same error toast as
                // password login, then checks that the client app is installed, except
                // taobao_login, which authorizes directly.
                if (!NetUtils.isNetworkAvailable(mAppContext)) {
                    ToastUtil.showErrorCode(319);
                    return;
                }
                if (AppUtils.isWeChatInstalled(mAppContext)) {
                    mainSource = null;
                    initShareLogin();
                    // loginType is set before the SDK login so the later verify and register-type
                    // calls use this platform's number.
                    loginType = 1;
                    shareLogin.login(SHARE_MEDIA.WEIXIN);
                } else {
                    ToastUtil.showToastResId(R.string.auth_login_not_install_wechat);
                }
                break;
            case R.id.qq_login:
                if (!NetUtils.isNetworkAvailable(mAppContext)) {
                    ToastUtil.showErrorCode(319);
                    return;
                }
                if (AppUtils.isQqInstalled(mAppContext)) {
                    mainSource = null;
                    initShareLogin();
                    loginType = 2;
                    shareLogin.login(SHARE_MEDIA.QQ);
                } else {
                    ToastUtil.showToastResId(R.string.auth_login_not_install_qq);
                }
                break;
            case R.id.sina_login:
                if (!NetUtils.isNetworkAvailable(mAppContext)) {
                    ToastUtil.showErrorCode(319);
                    return;
                }
                if (AppUtils.isWeiboInstalled(mAppContext)) {
                    mainSource = null;
                    initShareLogin();
                    loginType = 3;
                    shareLogin.login(SHARE_MEDIA.SINA);
                } else {
                    ToastUtil.showToastResId(R.string.auth_login_not_install_sina);
                }
                break;
            case R.id.taobao_login:
                if (!NetUtils.isNetworkAvailable(mAppContext)) {
                    ToastUtil.showErrorCode(319);
                    return;
                }
                mainSource = null;
                loginType = 8;
                // The Taobao manager is made once and reports to this activity through the
                // listener interfaces; authorize needs the Application object.
                if (taobaoLogin == null) {
                    taobaoLogin = new TaobaoAuthManager(mContext);
                    taobaoLogin.setListener(this);
                }
                taobaoLogin.authorize(getApplication());
                break;
            case R.id.colourlife_login://彩之云登录
                if (!NetUtils.isNetworkAvailable(mAppContext)) {
                    ToastUtil.showErrorCode(319);
                    return;
                }
                if (AppUtils.isCyberwayInstalled(mAppContext)) {
                    mainSource = null;
                    try {
                        // The result of this registration comes back as the AuthResult handled by
                        // onEventMainThread. A missing target activity is caught and only logged,
                        // so the tap does nothing.
                        CzyOauthManager.registerCzy(mAppContext, "YOUR_COLOURLIFE_APP_KEY");
                    } catch (ActivityNotFoundException e) {
                        DebugLog.getThirdLogin().info("可能彩之云启动异常，这里捕获下");
                    }
                } else {
                    ToastUtil.showToastResId(R.string.auth_login_not_install_colourlife);
                }
                break;
            case R.id.tv_cancel:
                // From the entry-activity cancel button, this logs out and finishes all activities
                // without killing the process.
                quitWithoutExit();
                break;
            default:
                break;
        }
    }

    private void goToRegister() {
        // One build uses an email-verification register screen; every other build uses
        // RegisterEmailActivity, both with request code 0.
        if (AppConfig.AppConfig.equals("OEM_Korea")) {
            startActivityForResult(
                    new Intent(mContext, RegisterEmailVerficationfActivity.class), 0);
        } else {
            startActivityForResult(
                    new Intent(mContext, RegisterEmailActivity.class), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so an entry-activity login is retried each time the screen comes
        // back while mainSource still names HomeMateEntryActivity.
        autoLoginFromIntent();
    }

    /**
     * For the HomeMateEntryActivity source, logs in with the phone, or else the email, of the
     * Account passed in accountObject. The account's password is passed as stored, without
     * hashing. A family_id extra overrides the remembered family for that name. With no usable
     * account, both boxes are emptied.
     */
    public void autoLoginFromIntent() {
        if (StringUtil.isEqual(HomeMateEntryActivity.class.getSimpleName(), mainSource)) {
            Account account = (Account) getIntent().getSerializableExtra(
                    "accountObject");
            if (account != null) {
                String userName = account.getPhone();
                if (StringUtil.isEmpty(userName)) {
                    userName = account.getEmail();
                }
                DebugLog.getThirdLogin().debug("彩之云自动登录userName:" + userName);
                if (!StringUtil.isEmpty(userName)) {
                    showProgressDialog(getString(R.string.login_progress), false,
                            progressCallback, false);
                    loginTimer.start();
                    FamilyCache.logAllFamilyCaches(userName);
                    AppDataHelper.reset();
                    String family_id = getIntent().getStringExtra("family_id");
                    LoginParam loginParam = LoginParam.getLoginServerParam(userName,
                            account.getPassword(),
                            StringUtil.isEmpty(family_id) ? FamilyManager.getFamilyIdForKey(userName) : family_id, false);
                    loginParam.needSaveLastLoginUserName = true;
                    loginParam.startApp = false;
                    loginParam.isFromLoginView = true;
                    performLogin(loginParam);
                } else {
                    userNameEdit.setText("");
                    passwordEdit.setText("");
                    DebugLog.getThirdLogin().debug("彩之云账号本地账号无手机号码和邮箱");
                }

            } else {
                userNameEdit.setText("");
                passwordEdit.setText("");
                DebugLog.getThirdLogin().debug("无彩之云账号");
            }
        } else {
            // For other sources the cancel button is hidden, so a button shown by an earlier entry
            // intent does not stay visible.
            if (cancelView != null) {
                cancelView.setVisibility(View.GONE);
            }
        }
    }

    //获取AppSetting
    public void initAppSetting() {
        // Requests the app setting using the app data field and the last update time in the DAO.
        // On state 0 it reloads the setting from the DAO into the static field and sends the local
        // init_appsetting broadcast.
        AppSettingLoader loader = new AppSettingLoader();
        loader.setOnAppSettingLoadedListener(new AppSettingLoader.OnAppSettingLoadedListener() {
            @Override
            public void onAppSettingLoaded(int state, String msg) {

                if (state == 0) {
                    ViHomeApplication.sAppSetting = new AppSettingDao().getAppSetting(AppConfig.AppConfig, "Android");
                    DebugLog.getSetting().debug("Get AppSetting is " + ViHomeApplication.sAppSetting);
                    Intent intent = new Intent("init_appsetting");
                    BroadcastSender.sendLocalBroadcast(mAppContext, intent);
                }
            }
        });
        loader.load(AppUtils.getDataField(ViHomeApplication.getAppContext()), new AppSettingDao().getLastUpdateTime());
    }

    private void initShareLogin() {
        // The share API and fetcher are made once; the listener is set again on each call.
        if (shareLogin == null) {
            shareApi = UMShareAPI.get(mAppContext);
            shareLogin = new ShareInfoFetcher(this, shareApi);
        }
        shareLogin.setListener(this);
    }

    /**
     * Resets loginDone before the request so onCancelClick knows a login is in flight. The
     * listener added here is removed in onLoginResult, the timeout, the progress-close callback
     * and onDestroy.
     */
    private void performLogin(LoginParam parameter) {
        loginDone = false;
        loginManager = LoginManager.getInstance(mAppContext);
        loginManager.addLoginListener(this);
        loginManager.login(parameter);
    }

    /**
     * Clears the arrow's previous animation first, and rotates it back only when both the arrow
     * and the list were visible, so a closed list is not animated again.
     */
    private void hideAccountDropdown() {
        dropdownImage.clearAnimation();
        if (dropdownImage.getVisibility() == View.VISIBLE) {
            if (accountListView.getVisibility() == View.VISIBLE) {
                dropdownImage.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.rotate_back_180_anim));
            }
        }
        if (accountListView != null) {
            accountListView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the given accounts only while dropdownOpen is true and the list is not empty;
     * otherwise the list stays gone. The arrow still rotates when open, even for an empty list.
     */
    private void showAccountDropdown(List<String> accounts) {
        if (!dropdownOpen) {
            accountListView.setVisibility(View.GONE);
        } else {
            if (accounts == null || accounts.size() == 0) {
                accountListView.setVisibility(View.GONE);
            } else {
                if (accountAdapter != null) {
                    accountListView.setVisibility(View.VISIBLE);
                    accountAdapter.setAccounts(accounts);
                }
            }

            if (dropdownImage.getVisibility() == View.VISIBLE) {
                dropdownImage.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.rotate180_anim));
            }
        }
    }

    /**
     * 显示或隐藏密码
     *
     * @param isToBe 是否要标记为可显示
     */
    private void togglePasswordVisibility(boolean isToBe) {
        // Saves the cursor position because changing the transformation method moves the cursor;
        // it is restored only if it was past the start.
        final int selection = passwordEdit.getSelectionStart();
        if (!isToBe) {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeImage.setImageResource(R.drawable.login_visible);
        } else {
            passwordEdit.setTransformationMethod(null);
            eyeImage.setImageResource(R.drawable.login_invisible);
        }
        if (selection > 0) {
            try {
                passwordEdit.setSelection(selection);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().error(e);
            }

        }
    }

    /**
     * Exact, case-sensitive match against the saved list; returns the saved entry or null when the
     * list is null, empty or lacks the name.
     */
    public String findAccount(String userName) {
        if (accounts != null && !accounts.isEmpty()) {
            for (String account : accounts) {
                if (account != null && account.equals(userName)) {
                    DebugLog.getComm().debug("getContainUserName userName = " + userName);
                    return account;
                }
            }
        }
        return null;
    }

    @Override
    public void onLoginResult(int result) {
        // Marks the login as finished before handling, so a late cancel from the dialog no longer
        // logs out.
        loginDone = true;
        LoginManager.getInstance(mAppContext).removeLoginListener(this);
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        // Only results other than 0 and 366 cancel pending server-key requests; those two go on to
        // open the next screen.
        if (result != 0 && result != 366) {
            ServerKeyManager.getInstance(mAppContext).cancelAllRequests();
        }
        handleLoginResult(result);
    }

    /**
     * Puts the last login account first in the saved list, with case-insensitive de-duplication,
     * but only for password login. For example, ["bob", "amy"] after logging in as "Amy" becomes
     * ["amy", "bob"].
     */
    private void saveAccountHistory() {
        userName = UserPrefs.getLastLoginAccount(mContext);
        if (loginType == 0) {
            List<String> userList = UserPrefs.getUserList(this);
            for (String user : userList) {
                if (user.equalsIgnoreCase(userName)) {
                    userList.remove(user);
                    break;
                }
            }
            try {
                userList.add(0, userName.toLowerCase());
                UserPrefs.saveUserList(this, userList);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().error(e);
            }
        }
        DebugLog.getComm().debug(UserPrefs.getUserList(this).toString());
    }

    private boolean accountSelected;

    /**
     * A network failure or result 319 and result 12 log out and stay here; 12 also clears a stored
     * hash when the account came from the list or storage. Results 0 and 366 go on to the next
     * screen: 0 saves history and sends a heartbeat, 366 saves the user and password with
     * FamilyPrefsSaver. Any other result shows a failure toast and logs out.
     */
    public void handleLoginResult(int result) {
        DebugLog.getComm().info("result:" + result);
        cancelProgressDialog();
        // Read before accountSelected is reset: a stored hash is only dropped on result 12 when
        // the name came from the list or storage, not when the user typed both fields.
        boolean clearPwdOfMD5 = (accountSelected || !useTypedUserName);
        accountSelected = false;
        String currUserName = UserPrefs.getCurrentUserId(mContext);
        if (!NetUtils.isNetworkAvailable(mAppContext)
                || result == 319) {
            ToastUtil.showErrorCode(319);
            SessionManager.getInstance(mAppContext).logout(currUserName);
        } else if (result == 12) {
            DebugLog.getComm().error("UserName or password error.");
            ToastUtil.showErrorCode(12);
            SessionManager.getInstance(mAppContext).logout(currUserName);
            if (clearPwdOfMD5) {
                UserPrefs.clearMd5Password(mAppContext, userName);
                passwordEdit.setText("");
                password = "";
            }
            // After a rejected password the box counts as user input, so the next attempt hashes
            // whatever is typed.
            passwordChanged = true;
            updatePasswordVisibility();
        } else {
            if (result == 0) {
                saveAccountHistory();
                HeartbeatHelper.sendHeartbeatBroadcast(mAppContext, false);
            } else if (result != 366) {
                String ssid = WifiUtil.getSsid(mContext);
                // A failure while the phone is on a device's own access point (SSID containing
                // either marker) gets a dedicated toast instead of the generic one.
                if (!StringUtil.isEmpty(ssid)
                        && (ssid.indexOf("alink_ZENLAVEX") >= 0
                        || ssid.indexOf(ApConstants.DEVICE_AP_SSID) >= 0)) {
                    DebugLog.getComm().error("User connected coco's ap.");
                    ToastUtil.showToastResId(R.string.CONNECT_COCO_AP);
                } else {
                    ToastUtil.showToastResId(R.string.LOGIN_FAIL);
                }
                SessionManager.getInstance(mAppContext).logout(currUserName);
                return;
            } else {
                // 结果为366时保存用户名和密码
                FamilyPrefsSaver.saveUserAndFamily(mAppContext, userName, password);
            }
            String curUserName = UserPrefs.getLastLoginUserName(mContext);
            DebugLog.getCommAlt().debug("curUserName:" + curUserName);
            DebugLog.getCommAlt().debug("activitySource:" + mainSource);
            // 第三方授权绑定
            if (!handleThirdAuthIntent()) {
                // 进入主界面
                if (FamilyManager.isFamilyListEmpty(this)) {
                    FamilyManager.startFamilyJoinActivity(this);
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("toMainSource", LoginActivity.class.getSimpleName());
                    startActivity(intent);
                }
                finish();
            }
            // Posted for every result that reaches navigation, including the bind path.
            EventBus.getDefault().post(new WidgetUpdateEvent(0));
        }
    }

    /**
     * Returns true only when the source is HomeMateEntryActivity and the parameter extra parses as
     * JSON whose homemate_view is "bind". It then starts HomeMateEntryActivity with the same
     * parameter and access token.
     */
    private boolean handleThirdAuthIntent() {
        if (StringUtil.isEqual(HomeMateEntryActivity.class.getSimpleName(), mainSource)) {
            String parameter = getIntent().getStringExtra("parameter");
            if (parameter != null) {
                ThirdAuthParameter thirdAuthParameter = new Gson().fromJson(parameter,
                        ThirdAuthParameter.class);
                if (thirdAuthParameter != null && "bind".equals(thirdAuthParameter.getHomemate_view())) {
                    Intent intent = new Intent(this, HomeMateEntryActivity.class);
                    intent.putExtra("toMainSource", getClass().getName());
                    intent.putExtra("parameter", parameter);
                    intent.putExtra("access_token", getIntent().getStringExtra("access_token"));
                    startActivity(intent);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The eye icon is hidden while the box shows the masked placeholder, because there is no plain
     * password to reveal.
     */
    private void updatePasswordVisibility() {
        if ("··········".equals(passwordEdit.getText().toString())) {
            eyeImage.setVisibility(View.GONE);
        } else {
            eyeImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 取消loading对话框时，若登录未结束则登出
     */
    @Override
    public void onCancelClick(View view) {
        DebugLog.getComm().warn("onLeftButtonClick()");
        // Cancelling only matters while a login is in flight: it sends the cancel notice,
        // unregisters this activity's events and logs out the current user.
        if (!loginDone) {
            LoginNotifier.sendCancelLoginNotice(mAppContext);
            try {
                unregisterEvent(this);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().error(e);
            }
            String currUserName = UserPrefs.getCurrentUserId(mAppContext);
            SessionManager.getInstance(mAppContext).logout(currUserName);
        } else {
            DebugLog.getCommAlt().warn("已经登录结束，不处理取消登录操作。");
        }
    }

    @Override
    public void onBackPressed() {
        DebugLog.getComm().debug("onBackPressed()");
        // Back always exits the whole application instead of returning to a previous screen.
        exitApplication();
    }

    /**
     * 登出并退出应用
     */
    private void exitApplication() {
        // Logs out, enables notifications, stops both services and keep-alive jobs, and finishes
        // the activity. The log file is closed before the process is killed, since nothing runs
        // after killProcess.
        LoginNotifier.sendCancelLoginNotice(getApplicationContext());
        String currUserName = UserPrefs.getCurrentUserId(mAppContext);
        SessionManager.getInstance(mAppContext).logout(currUserName);
        HmsPushHelper.setNotifyEnabled(true);
        stopService(new Intent(this, ViCenterService.class));
        stopService(new Intent(this, InfoPushService.class));
        KeepLiveManager.cancelJobs(mAppContext);
        super.onBackPressed();
        LogFileWriter.getInstance(mAppContext).close();//关闭日志
        Process.killProcess(Process.myPid());
    }

    /**
     * Same logout and service shutdown as exitApplication, but it finishes every activity instead
     * of killing the process and leaves the notification setting unchanged.
     */
    private void quitWithoutExit() {
        LoginNotifier.sendCancelLoginNotice(getApplicationContext());
        String currUserName = UserPrefs.getCurrentUserId(mAppContext);
        SessionManager.getInstance(mAppContext).logout(currUserName);
        stopService(new Intent(this, ViCenterService.class));
        stopService(new Intent(this, InfoPushService.class));
        ActivityStack.getInstance().finishAllActivities();
        KeepLiveManager.cancelJobs(mAppContext);
        LogFileWriter.getInstance(mAppContext).close();
    }

    /**
     * 账号列表点击事件，填充用户名密码，并自动登录
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Object object = accountAdapter.getItem(position);
        if (object != null) {
            // Marks the name as picked from the list, so a result 12 clears its stored hash.
            accountSelected = true;
            userName = String.valueOf(object);
            DebugLog.getComm().debug("onItemClick()-accounts:" + accounts + ",userName:" + userName);
            selectAccount();
        }
    }

    /**
     * Fills the username from userName and closes the list. With a stored hash it shows the
     * placeholder and clicks login at once; without one it empties the password box and waits for
     * typing.
     */
    private void selectAccount() {
        useTypedUserName = false;
        userNameEdit.setText(userName);
        userNameEdit.requestFocus();
        userNameEdit.setSelection(userName.length());
        hideAccountDropdown();
        password = UserPrefs.getMd5Password(this, userName);
        if (!TextUtils.isEmpty(password)) {
            passwordEdit.setIntactText("··········");
            togglePasswordVisibility(false);
            passwordChanged = false;
            password = UserPrefs.getMd5Password(this, userName);
            eyeImage.setVisibility(View.GONE);
            // performClick runs the same onClick path as a tap, with useTypedUserName false, so
            // the chosen name and stored hash are sent.
            loginButton.performClick();
        } else {
            passwordEdit.setText("");
            password = "";
            updatePasswordVisibility();
            passwordChanged = true;
        }
    }

    @Override
    protected void onStop() {
        isForeground = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        isForeground = false;
        // Stops the timer and removes this listener so neither calls into a destroyed activity,
        // and cancels any pending third-party requests.
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        LoginManager.getInstance(mAppContext).removeLoginListener(this);
        if (thirdRegister != null) {
            thirdRegister.cancel();
        }
        if (thirdVerifier != null) {
            thirdVerifier.cancel();
        }
        super.onDestroy();
    }

    /**
     * 账号adapter的删除事件，删除后刷新
     */
    public class AccountRemoveListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The delete view's tag holds the account string. That account is removed from the
            // in-memory list, its families are removed, and the list is saved.
            final String accountToDel = (String) v.getTag();
            String currAccount = UserPrefs.getLastLoginAccount(mContext);
            DebugLog.getCommAlt().warn("Remove " + accountToDel);
            accounts.remove(accountToDel);
            Account account = AccountDao.getInstance().findByUserName(accountToDel);
            if (account != null) {
                SessionManager.removeAccountFamilies(mAppContext, account);
            } else {
                DebugLog.getCommAlt().warn("Could not found account info by " + accountToDel);
            }
            // An empty list hides the arrow and closes the dropdown; otherwise the adapter gets
            // the shorter list.
            if (!accounts.isEmpty()) {
                if (accountAdapter != null) {
                    accountAdapter.setAccounts(accounts);
                }
            } else {
                hideDropdownArrow();
                hideAccountDropdown();
            }
            UserPrefs.saveUserList(LoginActivity.this, accounts);
            // If the deleted account is the one shown, the username box is cleared; if it is also
            // the last login account, the saved last-login name is set to null.
            if (accountToDel.equals(userName)) {
                if (userName.equals(currAccount)) {
                    UserPrefs.saveLastLoginUserName(LoginActivity.this, null);
                }
                userNameEdit.setText("");
            }
        }
    }

    public void onAccountItemClick(View view, int position) {
        hideAccountDropdown();
        // The account name is stored as a tag keyed by the accountTextView id, not the default
        // view tag.
        userName = (String) view.getTag(R.id.accountTextView);
        selectAccount();
    }

    // when timeout,cancelLogin();
    public CountDownTimer loginTimer = new CountDownTimer(timeoutSeconds * 1000, 1000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            DebugLog.getCommAlt().error("login timeout cancelLogin.");
            cancelProgressDialog();
            ToastUtil.showToastResId(R.string.LOGIN_FAIL);
            if (loginManager != null) {
                loginManager.removeLoginListener(LoginActivity.this);
                loginManager.cancelLogin();
            }
        }
    };

    /**
     * 登录加载框关闭回调函数
     */
    public CustomizecProgress.ProgressCloseCallBack progressCallback = new CustomizecProgress.ProgressCloseCallBack() {

        // Runs when the user closes the progress dialog: it detaches from and cancels the login,
        // resets accountSelected and stops the timeout so it cannot fire afterwards.
        @Override
        public void callBack() {
            DebugLog.getCommAlt().error("User has been canceled login.");
            if (loginManager != null) {
                loginManager.removeLoginListener(LoginActivity.this);
                loginManager.cancelLogin();
            }
            accountSelected = false;
            if (loginTimer != null) {
                loginTimer.cancel();
            }
        }
    };
    /**
     * False from performLogin until onLoginResult; read by onCancelClick to decide whether
     * cancelling must log out.
     */
    private volatile boolean loginDone = false;
    private ImageView logoImage;

    /**
     * Creates the register request only once; its result is forwarded to onThirdRegisterResult.
     */
    private void initThirdRegister() {
        if (thirdRegister != null) {
            DebugLog.getCommAlt().debug("已经初始化thirdRegister");
        } else {
            thirdRegister = new ThirdRegisterRequest(mContext) {

                @Override
                public void onThirdRegisterResult(int errorCode) {
                    LoginActivity.this.onThirdRegisterResult(errorCode);
                }
            };
        }
    }

    private void initThirdVerify() {
        if (thirdVerifier != null) {
            DebugLog.getCommAlt().debug("已经初始化thirdVerify");
        } else {
            // Created once. The verify callback is ignored once the activity is finishing or
            // destroyed.
            thirdVerifier = new ThirdVerifyRequest(mContext) {
                @Override
                public void onVerifyResult(int errorCode, final String userName,
                                           final String md5Password) {
                    if (!isFinishingOrDestroyed()) {
                        DebugLog.getCommAlt().debug("授权结果：" + errorCode);
                        // Code 58 leads to registration. Registration needs country, state and
                        // city, so if any is missing, location permission is requested first, and
                        // showPermissionGranted then registers.
                        if (errorCode == 58) {
                            initThirdRegister();
                            if (TextUtils.isEmpty(thirdRegister.getCountry()) ||
                                    TextUtils.isEmpty(thirdRegister.getState()) ||
                                    TextUtils.isEmpty(thirdRegister.getCity())) {
                                permissionListener = new LocationPermissionListener(LoginActivity.this,"","");
                                Dexter.withActivity(LoginActivity.this).withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).withListener(permissionListener)
                                        .withErrorListener(new PermissionErrorListener()).check();
                            } else {
                                registerThirdUser();
                            }
                        } else if (errorCode == 0) {
                            DebugLog.getCommAlt().debug("授权登录");
                            // Code 0 means the third-party id maps to an account. The register
                            // type is saved under the returned name, and the returned name and MD5
                            // password are used to log in without saving them as the last login
                            // name.
                            RegisterTypeCache.setRegisterType(userName, loginType);
                            LoginParam loginParam = LoginParam.getLoginServerParam(userName,
                                    md5Password, FamilyManager.getFamilyIdForKey(userName), false);
                            loginParam.needSaveLastLoginUserName = false;
                            loginParam.startApp = false;
                            performLogin(loginParam);
                        } else {
                            // Any other code ends the attempt: the timer stops, the dialog closes
                            // and the code is shown.
                            if (LoginActivity.this.loginTimer != null) {
                                LoginActivity.this.loginTimer.cancel();
                            }
                            cancelProgressDialog();
                            ToastUtil.showErrorCode(errorCode);
                        }
                    }
                }
            };
        }
    }

    /**
     * Relies on thirdAccount set by an earlier onAccountReceived or onShareAccountReceived, and on
     * thirdRegister made by initThirdRegister; it passes the device's time zone offset in seconds.
     */
    public void registerThirdUser() {
        thirdRegister.startThirdRegister(thirdAccount.getThirdId(), null, null,
                TimeUtil.getTimeZoneOffsetSeconds(), thirdAccount.getToken(), null);
    }

    private void onThirdRegisterResult(int errorCode) {
        cancelProgressDialog();
        if (errorCode == 0) {
            // On success the register type is saved under the new current user id, and a new
            // account goes to the family-join screen.
            RegisterTypeCache.setRegisterType(UserPrefs.getCurrentUserId(mContext), loginType);
            startActivity(new Intent(this, FamilyJoinActivity.class));
            finish();
        } else {
            ToastUtil.showErrorCode(errorCode);
        }
    }

    @Override
    public void onAccountReceived(ThirdAccount thirdAccount) {
        DebugLog.getCommAlt().info("thirdAccount:" + thirdAccount);
        this.thirdAccount = thirdAccount;
        final String thirdId = thirdAccount.getThirdId();
        if (!TextUtils.isEmpty(thirdId)) {
            // 授权登录成功
            loginTimer.start();
            initThirdVerify();
            thirdVerifier.requestVerify(thirdId, loginType);
        } else {
            ToastUtil.showToastResId(R.string.auth_fail);
        }
    }

    /**
     * app分享登录
     *
     * @param thirdAccount 第三方账号
     */

    @Override
    public void onShareAccountReceived(ThirdAccount thirdAccount) {
        DebugLog.getComm().debug("onComplete-thirdAccount:" + thirdAccount);
        this.thirdAccount = thirdAccount;
        final String thirdId = thirdAccount.getThirdId();
        if (!TextUtils.isEmpty(thirdId)) {
            // 授权登录成功
            showProgressDialog(getString(R.string.login_progress), false,
                    progressCallback, false);
            loginTimer.start();
            initThirdVerify();
            thirdVerifier.requestVerify(thirdId, loginType);
        } else {
            ToastUtil.showToastResId(R.string.auth_fail);
        }
    }

    /**
     * Cancelling a third-party login only stops the timeout; the dialog is left to the user.
     */
    public void onLoginCancelled() {
        if (loginTimer != null) {
            loginTimer.cancel();
        }
    }

    @Override
    public void onThirdAuthCancelled() {
        if (loginTimer != null) {
            loginTimer.cancel();
        }
    }

    @Override
    public void onError(int errorCode) {
        DebugLog.getCommAlt().warn("errorCode:" + errorCode);
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        dismissDialog();
        ToastUtil.showErrorCode(errorCode);
    }

    @Override
    public void showPermissionGranted(String permission) {
        // Registration runs only for a non-empty permission name; initThirdRegister makes sure the
        // request exists first.
        if (!StringUtil.isEmpty(permission)) {
            //有权限 注册
            initThirdRegister();
            registerThirdUser();
        }
    }

    @Override
    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        // Without location permission there is no registration, only a toast explaining that the
        // permission was not granted.
        ToastUtil.showToast(getResources().getString(R.string.location_permission_no_get_tips));
    }


}
