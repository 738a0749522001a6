/*
 * Collects an email address and asks the server for a verification code, either to bind a first
 * email to the account or to change the bound one. onCreate sets the wording from intent extras,
 * joins the "bind_email" activity path and registers a receiver that closes the screen on a
 * broadcast. onResume shows the account's current email in masked form. The next button sends the
 * request through the inner callback, whose result opens the identify screen, flags the address as
 * already bound, or toasts the error code. onDestroy undoes the setup from onCreate.
 */
package com.zenlavex.homemate.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.model.RequestCallback;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.ProgressDialogFragment;
import com.tencent.stat.StatService;

/**
 * 绑定邮箱界面
 */
public class UserEmailBindActivity extends BaseActivity implements View.OnClickListener,
        EditTextWithCompound.OnInputListener, ProgressDialogFragment.OnCancelClickListener {

    private final static String TAG = UserEmailBindActivity.class.getSimpleName();

    private NavigationBar navigationBar;

    private TextView primaryTip, secondaryTip, bindedTip;

    private EditTextWithCompound emailInput;

    private Button nextButton;

    private EmailBindRequest bindRequest;

    private Account account;

    private String email;

    private IntentFilter closeFilter;

    private final int typeFirst = 1;

    private final int typeSecond = 2;

    /**
     * Kept when the intent has no "user_bind_type" extra; only 0 is treated as first-time binding,
     * so this default and any other value get the change-email wording.
     */
    private int bindType = 3;

    /**
     * Kept when "get_email_type" is missing; it is sent with the code request and passed on to the
     * identify screen, and the values 2 and 4 select which analytics events are logged.
     */
    private int emailType = 4;

    private ActivityCloseReceiver closeReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bind_change);
        initViews();
        // Joining the named path lets onBackPressed end the whole path at once; onDestroy removes
        // this instance again.
        ActivityStack.getInstance().pushActivityInPath("bind_email", this);
        closeReceiver = new ActivityCloseReceiver();
        closeFilter = new IntentFilter();
        closeFilter.addAction("set_password_bind_close_action");
        // Registered for the screen's whole lifetime and unregistered in onDestroy, so a
        // "set_password_bind_close_action" broadcast can finish this screen from elsewhere.
        registerReceiver(closeReceiver, closeFilter);
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);

        primaryTip = (TextView) findViewById(R.id.tip1TextView);

        secondaryTip = (TextView) findViewById(R.id.tip2TextView);
        bindType = getIntent().getIntExtra("user_bind_type", bindType);
        if (bindType == 0) {
            navigationBar.setCenterTitleText(getString(R.string.user_email_bind));
            primaryTip.setText(R.string.user_email_bind_tip);
            // In bind mode the second tip is hidden, so the masked current email set in
            // showCurrentEmail is never visible there.
            secondaryTip.setVisibility(View.GONE);
        } else {
            navigationBar.setCenterTitleText(getString(R.string.user_email_change));
            primaryTip.setText(R.string.user_email_change_tip);
        }
        emailType = getIntent().getIntExtra("get_email_type", emailType);
        bindedTip = (TextView) findViewById(R.id.tip3TextView);
        bindedTip.setText(R.string.user_email_has_bind_tip);
        // 暂不显示，请求返回已绑定时显示。
        bindedTip.setVisibility(View.INVISIBLE);

        emailInput = (EditTextWithCompound) findViewById(R.id.userPhoneEmailEditText);
        emailInput.setHint(R.string.user_email_address);
        emailInput.setType(2);
        emailInput.setInputType(144);
        emailInput.setOnInputListener(this);
        emailInput.setNeedRestrict(false);

        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        // One callback object is reused for every click and released in onDestroy.
        bindRequest = new EmailBindRequest(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account is reread from the local database on every resume rather than once in
        // onCreate.
        showCurrentEmail();
    }

    private void showCurrentEmail() {
        account = AccountDao.getInstance().findByUserName(UserPrefs.getLastLoginUserName(this));
        DebugLog.getLogger().debug("account:" + account);
        String lastLoginUsername = UserPrefs.getLastLoginUserName(this);
        account = AccountDao.getInstance().findByUserName(lastLoginUsername);
        // With no stored account for the last login name, the second tip keeps its layout text.
        if (account != null) {
            secondaryTip.setText(String.format(getString(R.string.user_email_change_current), StringUtil.maskEmail(account.getEmail())));
        }
    }

    @Override
    public void onBarLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only types 2 and 4 log a back event; any other type logs nothing before leaving.
        if (emailType == 2) {
            StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_BindedEmail_Back), null);
        } else if (emailType == 4) {
            StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_ChangeBindedEmail_NewEmail_Back), null);
        }
        // Ends the path before the default back handling finishes this screen.
        ActivityStack.getInstance().endActivityPath("bind_email");
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                if (emailType == 2) {
                    StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_BindedEmail_Next), null);
                } else if (emailType == 4) {
                    StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_ChangeBindedEmail_NewEmail_Next), null);
                }
                // Passing this as the cancel listener means cancelling the dialog calls
                // onCancelClick, which stops the request; the dialog and the bar's progress
                // indicator are both cleared in onResult.
                showDialog(this, getString(R.string.user_identify_getting_code));
                navigationBar.showLoadProgressBar();
                // Stored in a field because gotoIdentify reads it later, after the asynchronous
                // result arrives.
                email = emailInput.getText().toString();
                bindRequest.requestCode(email, emailType);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRightful(EditTextWithCompound editText) {
        nextButton.setEnabled(true);
        // 输入合法时不显示已绑定提示。
        showErrorTip(false);
    }

    @Override
    public void onUnlawful(EditTextWithCompound editText) {
        // Keeps the button disabled while the input is judged invalid, so a request is only sent
        // for input the field accepts.
        nextButton.setEnabled(false);
        showErrorTip(false);
    }

    @Override
    public void onClearText(EditTextWithCompound editText) {
        showErrorTip(false);
    }

    @Override
    public void onCancelClick(View view) {
        bindRequest.stopRequest();
    }

    private class EmailBindRequest extends RequestCallback {

        public EmailBindRequest(Context context) {
            super(context);
        }

        @Override
        public void onResult(int result) {
            UserEmailBindActivity.this.dismissDialog();
            navigationBar.cancelLoadProgressBar();
            Log.d(getClass().getName(), "result:" + result);
            // Result 0 moves on to code entry; 19 shows the red already-bound tip and marks the
            // field invalid; any other code is shown as an error toast.
            if (result == 0) {
                gotoIdentify();
            } else if (result == 19) {
                // 提示已绑定。
                showErrorTip(true);
                emailInput.setUnlawful();
            } else {
                ToastUtil.showErrorCode(result);
            }
        }

        @Override
        public void stopRequest() {
            // Only delegates to the base class; onCancelClick reaches it through this override.
            super.stopRequest();
        }
    }

    private void gotoIdentify() {
        Intent intent = new Intent(this, UserEmailIdentifyActivity.class);
        // The identify screen receives the entered address under "user_contact" and the same email
        // type it was given here.
        intent.putExtra("user_contact", email);
        intent.putExtra("get_email_type", emailType);
        startActivity(intent);
    }

    private void showErrorTip(boolean isShow) {
        // True shows the red error icon and text; false swaps back to the tip icon and hides the
        // tip with INVISIBLE, which keeps its layout space so the views below do not shift.
        if (isShow) {
            bindedTip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0);
            bindedTip.setText(R.string.user_email_has_bind_tip);
            bindedTip.setTextColor(getResources().getColor(R.color.red));
            bindedTip.setVisibility(View.VISIBLE);
        } else {
            bindedTip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_icon, 0, 0, 0);
            bindedTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().popActivityFromPath("bind_email", this);
        // Nulling after unregistering means a second pass through this block will not unregister
        // the receiver again.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        if (bindRequest != null) {
            bindRequest.release();
        }
    }

    public class ActivityCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the action even though the filter registers only this one.
            if ("set_password_bind_close_action".equals(action)) {
                UserEmailBindActivity.this.finish();
            }
        }
    }
}
