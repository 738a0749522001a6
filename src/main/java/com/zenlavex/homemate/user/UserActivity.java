/*
 * Shows the signed-in user's account name, phone and email, and opens the email, third-party,
 * settings and logout actions. The account is reloaded in every onResume, so changes made on a
 * child page, such as a newly bound email, show on return. The email row picks the bind or
 * change-bind mode by whether an email is already stored.
 */
package com.zenlavex.homemate.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.model.main.MainEvent;
import com.zenlavex.homemate.prefs.UserPrefs;

import de.greenrobot.event.EventBus;

/**
 * 用户信息：帐号、手机号、邮箱；绑定或更换邮箱、关联的第三方帐号、个人设置、退出登录
 */
public class UserActivity extends BaseActivity {

    /**
     * May be null when neither the database nor the launching intent supplies an account. The
     * fields then show empty text.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        findViewById(R.id.ll_user_email).setOnClickListener(this);
        findViewById(R.id.ll_user_third).setOnClickListener(this);
        findViewById(R.id.ll_user_setting).setOnClickListener(this);
        findViewById(R.id.btn_user_logout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored record is preferred. The "account" extra is only a fallback when no row
        // exists for the current user id.
        account = AccountDao.getInstance().findByUserId(UserPrefs.getCurrentUserId(mAppContext));
        if (account == null) {
            account = (Account) getIntent().getSerializableExtra("account");
        }
        ((TextView) findViewById(R.id.tv_user_name)).setText(UserPrefs.getLastLoginUserName(mAppContext));
        ((TextView) findViewById(R.id.tv_user_phone)).setText(account == null ? "" : account.getPhone());
        ((TextView) findViewById(R.id.tv_user_email)).setText(account == null ? "" : account.getEmail());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_user_email) {
            boolean hasEmail = account != null && !TextUtils.isEmpty(account.getEmail());
            Intent intent = new Intent(this, UserEmailBindActivity.class);
            intent.putExtra("user_bind_type", hasEmail ? 1 : 0);
            intent.putExtra("get_email_type", hasEmail ? 4 : 2);
            startActivity(intent);
        } else if (id == R.id.ll_user_third) {
            startActivity(new Intent(this, UserThirdActivity.class));
        } else if (id == R.id.ll_user_setting) {
            startActivity(new Intent(this, PersonalSettingActivity.class));
        } else if (id == R.id.btn_user_logout) {
            // MainPresenter handles action 8: logout, then the login screen.
            EventBus.getDefault().post(new MainEvent(8));
            // This page closes right after posting. The subscriber carries out the logout.
            finish();
        }
    }
}
