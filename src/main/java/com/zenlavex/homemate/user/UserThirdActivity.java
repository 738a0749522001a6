/*
 * Lists the user's third-party logins, one row per register type (1, 2, 3, 8 and 9), and hides the
 * rows that AuthHelper does not authorize for the user. Each onResume resets every row, then
 * writes the nickname and stores the ThirdAccount as the row's tag for each active account from
 * ThirdAccountDao. Tapping a row opens UserThirdInfoActivity with the row's register type and its
 * tag, so a null tag stands for an unbound type. ButterKnife must bind before initViews runs,
 * because initViews hides two of the injected rows.
 */
package com.zenlavex.homemate.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.hmapi.AuthHelper;

import java.io.Serializable;
import java.util.List;

public class UserThirdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows 1 to 3 are looked up by hand in initViews, while the taobao and colourLife views below
     * are injected by ButterKnife.bind.
     */
    private RelativeLayout weChatLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout sinaLayout;
    private TextView weChatNickNameTextView;
    private TextView qqNickNameTextView;
    private TextView sinaNickNameTextView;
    private TextView thirdAuthTipsTextView;
    /**
     * Created in bindListeners, which onCreate runs before the first onResume reads it.
     */
    private ThirdAccountDao thirdAccountDao;

    @BindView(R.id.colourLifeRelativeLayout)
    RelativeLayout colourLifeRelativeLayout;
    @BindView(R.id.colourLifeNickNameTextView)
    TextView colourLifeNickNameTextView;
    @BindView(R.id.taobaoRelativeLayout)
    RelativeLayout taobaoRelativeLayout;
    @BindView(R.id.taobaoNickNameTextView)
    TextView taobaoNickNameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_third);
        // This must come before initViews, which sets visibility on the injected
        // taobaoRelativeLayout and colourLifeRelativeLayout. Until bind runs, those fields are
        // still null.
        ButterKnife.bind(this);
        initViews();
        // Listeners go on after initViews, which assigns the three rows looked up by hand.
        bindListeners();
    }

    private void bindListeners() {
        weChatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        taobaoRelativeLayout.setOnClickListener(this);
        colourLifeRelativeLayout.setOnClickListener(this);
        thirdAccountDao = new ThirdAccountDao();
    }

    private void initViews() {
        weChatLayout = (RelativeLayout) findViewById(R.id.weChatRelativeLayout);
        qqLayout = (RelativeLayout) findViewById(R.id.qqRelativeLayout);
        sinaLayout = (RelativeLayout) findViewById(R.id.sinaRelativeLayout);
        weChatNickNameTextView = (TextView) findViewById(R.id.weChatNickNameTextView);
        qqNickNameTextView = (TextView) findViewById(R.id.qqNickNameTextView);
        sinaNickNameTextView = (TextView) findViewById(R.id.sinaNickNameTextView);
        thirdAuthTipsTextView = (TextView) findViewById(R.id.thirdAuthTipsTextView);
        // The third argument uses the same numbers that refreshAccounts and onClick treat as
        // register types. A row hidden here still gets its text and tag written by
        // refreshAccounts.
        if (!AuthHelper.isAuthorized(mContext, userId, 1)) {
            weChatLayout.setVisibility(View.GONE);
        }
        if (!AuthHelper.isAuthorized(mContext, userId, 2)) {
            qqLayout.setVisibility(View.GONE);
        }
        if (!AuthHelper.isAuthorized(mContext, userId, 3)) {
            sinaLayout.setVisibility(View.GONE);
        }
        if (!AuthHelper.isAuthorized(mContext, userId, 8)) {
            taobaoRelativeLayout.setVisibility(View.GONE);
        }
        if (!AuthHelper.isAuthorized(mContext, userId, 9)) {
            colourLifeRelativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so a bind or unbind made in
        // UserThirdInfoActivity shows here without restarting the activity.
        refreshAccounts();
    }

    private void refreshAccounts() {
        // Every row is first reset to the default text and a null tag. Without the reset, an
        // account unbound since the last refresh would keep its old nickname and tag, and the next
        // tap would open it as still bound.
        weChatNickNameTextView.setText(R.string.user_phone_no);
        weChatLayout.setTag(null);
        qqNickNameTextView.setText(R.string.user_phone_no);
        qqLayout.setTag(null);
        sinaNickNameTextView.setText(R.string.user_phone_no);
        sinaLayout.setTag(null);
        taobaoNickNameTextView.setText(R.string.user_phone_no);
        taobaoRelativeLayout.setTag(null);
        colourLifeNickNameTextView.setText(R.string.user_phone_no);
        colourLifeRelativeLayout.setTag(null);
        String tips = String.format(getResources().getString(R.string.auth_login_tips), getString(R.string.app_name));
        thirdAuthTipsTextView.setText(tips);
        // Only active accounts are returned. If two accounts share a register type, the later one
        // in the list overwrites the earlier one's name and tag.
        List<ThirdAccount> thirdAccounts = thirdAccountDao.getActiveAccounts(userId);
        for (ThirdAccount thirdAccount : thirdAccounts) {
            if (thirdAccount.getRegisterType() == 1) {
                weChatNickNameTextView.setText(thirdAccount.getThirdUserName());
                weChatLayout.setTag(thirdAccount);
            } else if (thirdAccount.getRegisterType() == 2) {
                qqNickNameTextView.setText(thirdAccount.getThirdUserName());
                qqLayout.setTag(thirdAccount);
            } else if (thirdAccount.getRegisterType() == 3) {
                sinaNickNameTextView.setText(thirdAccount.getThirdUserName());
                sinaLayout.setTag(thirdAccount);
            } else if (thirdAccount.getRegisterType() == 8) {
                taobaoNickNameTextView.setText(thirdAccount.getThirdUserName());
                taobaoRelativeLayout.setTag(thirdAccount);
            } else if (thirdAccount.getRegisterType() == 9) {
                colourLifeNickNameTextView.setText(thirdAccount.getThirdUserName());
                colourLifeRelativeLayout.setTag(thirdAccount);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Starts at 1, so a view id outside the five cases is handled as type 1.
        int registerType = 1;
        switch (v.getId()) {
            case R.id.weChatRelativeLayout:
                registerType = 1;
                break;
            case R.id.qqRelativeLayout:
                registerType = 2;
                break;
            case R.id.sinaRelativeLayout:
                registerType = 3;
                break;
            case R.id.taobaoRelativeLayout:
                registerType = 8;
                break;
            case R.id.colourLifeRelativeLayout:
                registerType = 9;
                break;
        }
        Object tag = v.getTag();
        Intent intent = new Intent(mContext, UserThirdInfoActivity.class);
        intent.putExtra("register_type", registerType);
        // The tag is either a ThirdAccount or null, as left by refreshAccounts. The cast only
        // selects the Serializable overload of putExtra. A null extra makes the next screen open
        // in the unbound state.
        intent.putExtra("third_account", (Serializable) tag);
        startActivity(intent);
    }
}
