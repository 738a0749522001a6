/*
 * Confirms an email address with a code sent to it. Entry arrives just after a code was sent, so a
 * 60-second resend lockout starts in onCreate. A resend disables the button until the server
 * answers. Success restarts the countdown, and failure re-enables the button. A correct code
 * either returns RESULT_OK for registration (type 0), or binds the address to the current account
 * with the saved MD5 password. A bind updates the local Account row, broadcasts
 * set_password_bind_close_action and finishes. Timer, verifier, code request and bind request are
 * stopped in onDestroy.
 */
package com.zenlavex.homemate.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.model.EmailCodeVerifier;
import com.zenlavex.homemate.model.RequestCallback;
import com.zenlavex.homemate.model.UserBindRequest;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * 邮箱验证码验证页。
 * extras: "user_contact" 邮箱，"get_email_type" 0注册（验证通过后返回 RESULT_OK）、2绑定邮箱、4更换绑定邮箱
 * （验证通过后绑定该邮箱，发送 set_password_bind_close_action 关闭绑定页面）。
 */
public class UserEmailIdentifyActivity extends BaseActivity {

    private String email;
    private int emailType;
    private EditText codeEdit;
    private Button resendButton;
    private EmailCodeVerifier verifier;
    private RequestCallback codeRequest;
    private UserBindRequest bindRequest;
    /**
     * Only one timer runs at a time. It is replaced on each restart and cancelled on destroy.
     */
    private CountDownTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_email_identify);
        email = getIntent().getStringExtra("user_contact");
        // A missing extra defaults to 0, the registration path that only returns RESULT_OK.
        emailType = getIntent().getIntExtra("get_email_type", 0);
        ((TextView) findViewById(R.id.tv_identify_tip)).setText(
                String.format(getString(R.string.user_identify_code_sent), email));
        codeEdit = (EditText) findViewById(R.id.et_identify_code);
        resendButton = (Button) findViewById(R.id.btn_identify_resend);
        resendButton.setOnClickListener(this);
        findViewById(R.id.btn_identify_next).setOnClickListener(this);
        verifier = new EmailCodeVerifier(mAppContext) {
            @Override
            public void onVerifyResult(int result, String email) {
                onCodeVerified(result);
            }
        };
        codeRequest = new RequestCallback(mAppContext) {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    // A successful resend locks the button for another 60 seconds. A failure
                    // unlocks it right away so the user can retry.
                    startResendCountdown();
                } else {
                    resendButton.setEnabled(true);
                    ToastUtil.showErrorCode(result);
                }
            }
        };
        // The tip says a code was already sent to this address, so the resend button starts locked
        // instead of inviting an immediate second request.
        startResendCountdown();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_identify_next) {
            String code = codeEdit.getText().toString().trim();
            if (code.isEmpty()) {
                ToastUtil.showToastResId(R.string.user_identify_code_empty);
                return;
            }
            showDialog();
            verifier.startVerify(email, code);
        } else if (v.getId() == R.id.btn_identify_resend) {
            // Disabling before the request blocks repeated taps until codeRequest reports back.
            resendButton.setEnabled(false);
            // The email type is passed as the code type, so a resend asks for the same kind of
            // code as the one first sent.
            codeRequest.requestCode(email, emailType);
        }
    }

    private void onCodeVerified(int result) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        // The dialog is closed here only on failure and on the registration path. For binding, it
        // stays up until the bind result closes it.
        if (result != 0) {
            dismissDialog();
            ToastUtil.showErrorCode(result);
        } else if (emailType == 0) {
            dismissDialog();
            setResult(RESULT_OK);
            finish();
        } else {
            bindEmail();
        }
    }

    /**
     * 绑定（或更换）帐号的邮箱，密码为当前帐号保存的密码
     */
    private void bindEmail() {
        // Kept in a field so onDestroy can stop a bind still in flight.
        bindRequest = new UserBindRequest(mAppContext) {
            @Override
            public void onBindResult(long serial, int result) {
                dismissDialog();
                if (result == 0) {
                    // The local record is updated too, so UserActivity, which reloads the account
                    // in onResume, shows the new address.
                    Account account = AccountDao.getInstance().findByUserId(userId);
                    if (account != null) {
                        account.setEmail(email);
                        AccountDao.getInstance().update(account);
                    }
                    ToastUtil.showToastResId(R.string.user_email_bind_success);
                    // The broadcast closes the bind page that opened this one, so the user returns
                    // straight past it.
                    sendBroadcast(new Intent("set_password_bind_close_action"));
                    finish();
                } else {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
        String userName = UserPrefs.getLastLoginUserName(mAppContext);
        // emailType (2 bind, 4 change) selects the bind kind. The password is the stored MD5 for
        // the last-logged-in user name.
        bindRequest.requestBind(emailType, email, UserPrefs.getMd5Password(mAppContext, userName));
    }

    private void startResendCountdown() {
        resendButton.setEnabled(false);
        // Cancelling first keeps an earlier timer from re-enabling the button while the new
        // countdown runs.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        // 60 one-second ticks. The label shows millisUntilFinished / 1000 truncated, e.g. 59400 ms
        // → 59.
        resendTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setText(String.format(getString(R.string.user_identify_resend_countdown),
                        millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is unlocked and its label restored.
                resendButton.setEnabled(true);
                resendButton.setText(R.string.user_identify_resend);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no tick or finish touches the button after the activity
        // is gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        verifier.cancelAll();
        codeRequest.release();
        // Null unless a bind was started, since bindRequest is created only in bindEmail.
        if (bindRequest != null) {
            bindRequest.stopRequest();
        }
        super.onDestroy();
    }
}
