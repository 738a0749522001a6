/*
 * Entry screen opened from a partner app with a JSON "parameter" extra and an "access_token"
 * extra. In the "bind" view with a recognised source, it builds a ThirdAccount and hands it to
 * ThirdAccountAuthManager. The manager reports back through the Callback methods: account list,
 * current account, success, error or need-to-login. With any other view and an openid, it compares
 * the locally bound user with the logged-in user and either opens the app or logs out and opens
 * LoginActivity. Every other input goes to LaunchActivity.
 */
package com.zenlavex.homemate.hmapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.danale.video.sdk.Danale;
import com.danale.video.sdk.service.DanaleService;
import com.google.gson.Gson;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.launch.LaunchActivity;
import com.zenlavex.homemate.common.util.LogHolder;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.load.LoadManager;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.push.PushNotificationManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.user.LoginActivity;
import com.zenlavex.homemate.user.family.join.FamilyJoinActivity;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.NumberSpeller;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.List;

public class HomeMateEntryActivity extends BaseActivity implements AdapterView.OnItemClickListener, ThirdAuthContract.Callback {
    @BindView(R.id.tv_current_user)
    TextView tv_current_user;
    @BindView(R.id.dropdownImageView)
    ImageView dropdownImageView;
    @BindView(R.id.ll_current_user)
    LinearLayout ll_current_user;
    @BindView(R.id.btn_bind)
    Button btn_bind;
    @BindView(R.id.lv_usernames)
    ListView lv_usernames;
    /**
     * Holds edit mode, the account list, switching and authorization; it exists from onCreate and
     * is released in onDestroy.
     */
    private ThirdAccountAuthManager presenter;
    private NavigationBar navigationBar;
    private ThirdAccountAdapter accountAdapter;
    /**
     * Static so ThirdAccountAdapter can colour register-type -2 rows; it is 0 until some instance
     * has run onCreate.
     */
    public static int defaultTextColor;
    /**
     * Set only in the bind branch; onNewIntent reuses it to restart the presenter.
     */
    private ThirdAccount thirdAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homemate_entry);
        ButterKnife.bind(this);
        // Must run after ButterKnife.bind, because btn_bind is null before binding.
        defaultTextColor = btn_bind.getCurrentTextColor();
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        navigationBar.setBarLeftListener(this);
        DebugLog.getDev().debug("进来绑定页面了");
        Intent intent = getIntent();
        String thirdAuthParameter = intent.getStringExtra("parameter");
        // Created before parsing so that onNewIntent and onDestroy can rely on it in every branch.
        presenter = new ThirdAccountAuthManager(mAppContext, this);
        String access_token = intent.getStringExtra("access_token");
        if (!StringUtil.isEmpty(thirdAuthParameter)) {
            Gson gson = new Gson();
            ThirdAuthParameter parameter = gson.fromJson(thirdAuthParameter, ThirdAuthParameter.class);
            if (parameter != null && "bind".equals(parameter.getHomemate_view())) {
                String source = parameter.getSource();
                // Both flags compare source with the same literal, so the branch is taken exactly
                // when source equals it.
                boolean isPartner = NumberSpeller.isEqualNullSafe("colour_life", source);
                boolean isPartnerAlias = NumberSpeller.isEqualNullSafe("colour_life", source);
                if (isPartner || isPartnerAlias) {
                    String application_id = parameter.getApplication_id();
                    String openid = parameter.getOpenid();
                    String head_img_url = parameter.getHead_img_url();
                    String nickname = parameter.getNickname();
                    // Kept so logoutAndLogin can forward it to LoginActivity as "family_id".
                    familyId = parameter.getFamily_id();
                    DebugLog.getCommAlt().info(String.format("scheme:%s,source:%s,application_id:%s,openid:%s",
                            thirdAuthParameter, source, application_id, openid));
                    // Click and item listeners are registered only in this branch, so the other
                    // routes never react to these views.
                    ll_current_user.setOnClickListener(this);
                    btn_bind.setOnClickListener(this);
                    lv_usernames.setOnItemClickListener(this);
                    // Always true here, because the outer check already matched "bind".
                    if (parameter.getHomemate_view() != null) {
                        thirdAccount = new ThirdAccount();
                        thirdAccount.setToken(access_token);
                        thirdAccount.setThirdId(openid);
                        thirdAccount.setThirdUserName(nickname);
                        thirdAccount.setFile(head_img_url);
                        presenter.start(intent, thirdAccount);
                    }
                } else {
                    DebugLog.getCommAlt().warn(String.format("Unkonw app source:%s", source));
                    goToLaunch();
                }
            } else if (parameter != null && parameter.getOpenid() != null) {
                ThirdAccountDao thirdAccountDao = new ThirdAccountDao();
                ThirdAccount thirdAccount = thirdAccountDao.getAccountByThirdId(parameter.getOpenid());
                String userId = UserPrefs.getCurrentUserId(this);
                // Every part must be non-null and the stored user id must equal the current one;
                // otherwise the user is switched.
                if (thirdAccount != null && thirdAccount.getUserId() != null && userId != null && thirdAccount.getUserId().equals(userId)) {
                    DebugLog.getDev().debug("主应用已登录的账号和合作方应用传递过来的一致");
                    // A user with no family goes to the join screen instead of the main screen.
                    if (FamilyManager.isFamilyListEmpty(mAppContext)) {
                        String currentUserId = UserPrefs.getCurrentUserId(mAppContext);
                        DebugLog.getDev().debug(currentUserId + " has none family,go to empty family view.");
                        startActivity(new Intent(this, FamilyJoinActivity.class));
                    } else {
                        Intent mainIntent = new Intent();
                        mainIntent.setClass(this, MainActivity.class);
                        startActivity(mainIntent);
                    }
                    // Finishing keeps this entry screen off the back stack after routing.
                    finish();
                } else {
                    DebugLog.getDev().debug("主应用已登录的账号和合作方应用传递过来的不一致");
                    // Passing the openid lets logoutAndLogin preload the local Account that is
                    // bound to it.
                    logoutAndLogin(true, parameter.getOpenid());
                }
            } else {
                DebugLog.getCommAlt().warn(String.format("thirdAuthParameter is null or Homemate_view is null"));
                goToLaunch();
            }
        } else {
            DebugLog.getCommAlt().warn(String.format("thirdAuthParameter is null"));
            goToLaunch();
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the bind branch sets thirdAccount, so a new intent in any other mode is ignored.
        if (presenter != null && thirdAccount != null) {
            presenter.start(intent, thirdAccount);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == ll_current_user) {
            // The arrow rotates toward the state after the toggle: it opens when editing was off.
            rotateDropdown(!presenter.isEditing());
            presenter.toggleEditMode();
        } else if (v == btn_bind) {
            // The dialog shown here is dismissed by onAuthSuccess or onError.
            showDialogNow();
            presenter.authorize();
        } else if (v.getId() == R.id.left_tv) {
            openPartnerApp();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // ThirdAccountAdapter.getView stores the row's account under this tag key.
        ThirdAccount thirdAccount = (ThirdAccount) view.getTag(R.id.tag_thirdAccount);
        // A register type -2 row closes the dropdown if it is open and starts the login flow;
        // switchAccount below is still called afterward.
        if (thirdAccount.getRegisterType() == -2) {
            if (presenter.isEditing()) {
                rotateDropdown(false);
            }
            onNeedLogin();
        } else {
            rotateDropdown(false);
        }

        presenter.switchAccount(thirdAccount);
    }

    private void rotateDropdown(boolean open) {
        // open true plays the 180° rotation and false plays the rotation back.
        Animation animation = AnimationUtils.loadAnimation(this, open ?
                R.anim.rotate180_anim
                : R.anim.rotate_back_180_anim);
        dropdownImageView.startAnimation(animation);
    }

    @Override
    public void onAuthSuccess(ThirdAccount thirdAccount) {
        dismissDialog();
        ToastUtil.showErrorCode(0);
        DebugLog.getCommAlt().info("Success thirdAccount:" + thirdAccount);
        //跳回合作方应用
        openPartnerApp();

    }

    /**
     * Launches a fixed partner component with a "weburl" extra. If that component is absent, the
     * error is only logged.
     */
    private void openPartnerApp() {
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("cn.net.cyberway", "com.BeeFramework.activity.WebViewActivity");
            intent.setComponent(componentName);
            intent.putExtra("weburl", "http://portal.vendor.example/oem/partner/index.html");
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            DebugLog.getDev().error("跳转回合作方app异常");
        }

        // Runs even when the launch failed, so the whole activity stack closes either way.
        ActivityStack.getInstance().finishAllActivities();
    }

    @Override
    public void onError(int errorCode) {
        dismissDialog();
        ToastUtil.showErrorCode(errorCode);
        // Code 12 additionally sends the user through logout and login.
        if (errorCode == 12) {
            onNeedLogin();
        }
    }

    @Override
    public void showAccountList(List<ThirdAccount> accounts) {
        // Built on the first call; later calls refresh the same adapter with the presenter's
        // current third id and user name.
        if (accountAdapter == null) {
            accountAdapter = new ThirdAccountAdapter(mContext, accounts,
                    presenter.getThirdId(), presenter.getCurrentUserName());
            lv_usernames.setAdapter(accountAdapter);
        } else {
            accountAdapter.update(accounts, presenter.getThirdId(), presenter.getCurrentUserName());
        }
    }

    @Override
    public void showCurrentAccount(ThirdAccount thirdAccount, boolean outbound) {
        // outbound marks an account bound elsewhere: binding is disabled, and the bound
        // description is shown in grey instead of the user name.
        btn_bind.setEnabled(!outbound);
        tv_current_user.setText(outbound ? AuthHelper.getBoundAccountDesc(mContext, thirdAccount)
                : thirdAccount.getUserName());
        tv_current_user.setTextColor(getResources().getColor(outbound ?
                R.color.font_white_gray
                : R.color.font_black));
    }

    @Override
    public void onNeedLogin() {
        logoutAndLogin(false, null);
    }

    /**
     * Teardown runs on a background task that is not waited for, while LoginActivity is started
     * and this screen finished at once.
     */
    private void logoutAndLogin(boolean isChangeUser, String openid) {
        dismissDialog();
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                // Order: close connections, stop core services, log out the session, clear
                // notifications, stop loading, then stop the video SDK.
                ConnectionManager.closeAll();
                AppUtils.stopCoreServices(mContext);
                SessionManager.getInstance(HomeMateEntryActivity.this.mContext).logout(UserPrefs.getCurrentUserId(mContext));
                PushNotificationManager.getInstance(mContext).cancelAllNotifications();
                LoadManager.getInstance().stop();
                //关闭大拿服务
                stopDanaleService();
            }
        });
        Intent loginIntent = new Intent(HomeMateEntryActivity.this, LoginActivity.class);
        loginIntent.putExtra("toMainSource", HomeMateEntryActivity.class.getSimpleName());
        // Original extras are forwarded so LoginActivity can resume the partner flow;
        // "toMainSource" names this activity as the origin.
        loginIntent.putExtra("parameter", getIntent().getStringExtra("parameter"));
        loginIntent.putExtra("access_token", getIntent().getStringExtra("access_token"));
        loginIntent.putExtra("family_id", familyId);
        if (isChangeUser) {
            // Only the user-switch path preloads an account, and it may be null.
            Account account = findAccount(openid);
            loginIntent.putExtra("accountObject", account);
        }
        startActivity(loginIntent);

        finish();
    }

    /**
     * Resolves openid to a stored ThirdAccount, then its user id to an Account; any missing step
     * returns null.
     */
    private Account findAccount(String openid) {
        if (openid != null) {
            ThirdAccountDao thirdAccountDao = new ThirdAccountDao();
            ThirdAccount thirdAccount = thirdAccountDao.getAccountByThirdId(openid);
            if (thirdAccount != null && thirdAccount.getUserId() != null) {
                Account account = AccountDao.getInstance().findByUserId(thirdAccount.getUserId());
                DebugLog.getDev().debug("合作方绑定账号account=" + account);
                return account;
            }
        }
        return null;
    }

    /**
     * 跳转到软件的首页
     */
    public void goToLaunch() {
        DebugLog.getCommAlt().trace();
        startActivity(new Intent(this, LaunchActivity.class));
        finish();
    }

    private void stopDanaleService() {
        try {
            // With a live SDK context and session, it logs out through the session; otherwise it
            // stops DanaleService directly. Errors are only logged.
            if (Danale.getContext() != null && Danale.getSession() != null) {
                Danale.getSession().logout(0, null);
            } else {
                mContext.stopService(new Intent(mContext, DanaleService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // presenter is null-checked because onDestroy may follow a failed onCreate.
        if (presenter != null)
            presenter.release();
    }

}
