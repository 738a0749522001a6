/*
 * Handles a forgotten password in three steps. Tapping the get-code button asks codeRequest to
 * send a code to the account. Tapping the finish button checks the code, then has the email or SMS
 * verifier (chosen by the account's form) verify it. When the code is accepted, onCodeVerified
 * sends the MD5 of the new password to resetRequest, and a successful reset closes the screen. A
 * progress dialog stays up from each request until its callback ends the chain, and onDestroy
 * stops all four helpers.
 */
package com.zenlavex.homemate.user.password;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.model.EmailCodeVerifier;
import com.zenlavex.homemate.model.RequestCallback;
import com.zenlavex.homemate.model.ResetPasswordRequest;
import com.zenlavex.homemate.model.SmsCodeVerifier;
import com.zenlavex.homemate.util.Md5Utils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * 找回密码：向帐号（手机号或邮箱）发送验证码，验证后设置新密码（cmd 74），成功后回到登录页。
 */
public class PasswordForgotActivity extends BaseActivity {

    private EditText accountEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    /**
     * These are rewritten on every click and kept in fields because onCodeVerified runs later from
     * a verifier callback and hashes the password stored here.
     */
    private String account;
    private String password;
    private RequestCallback codeRequest;
    private SmsCodeVerifier smsVerifier;
    private EmailCodeVerifier emailVerifier;
    private ResetPasswordRequest resetRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forgot);
        accountEdit = (EditText) findViewById(R.id.et_forgot_account);
        codeEdit = (EditText) findViewById(R.id.et_forgot_code);
        passwordEdit = (EditText) findViewById(R.id.et_forgot_new_password);
        findViewById(R.id.btn_forgot_get_code).setOnClickListener(this);
        findViewById(R.id.btn_forgot_finish).setOnClickListener(this);
        // A result of 0 means the code was sent; any other value is shown as an error code, and
        // the dialog is closed either way.
        codeRequest = new RequestCallback(mAppContext) {
            @Override
            public void onResult(int result) {
                dismissDialog();
                if (result == 0) {
                    ToastUtil.showToastResId(R.string.user_identify_send_success);
                } else {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
        // Both verifiers report to onCodeVerified, so the reset step is the same for phone and
        // email accounts.
        smsVerifier = new SmsCodeVerifier(mAppContext) {
            @Override
            public void onVerifyResult(int result, String mobile) {
                onCodeVerified(result);
            }
        };
        emailVerifier = new EmailCodeVerifier(mAppContext) {
            @Override
            public void onVerifyResult(int result, String email) {
                onCodeVerified(result);
            }
        };
        resetRequest = new ResetPasswordRequest(mAppContext) {
            @Override
            public void onResetResult(long serial, int result) {
                // On failure the screen stays open with its inputs, so the user can correct them
                // and tap finish again.
                dismissDialog();
                if (result == 0) {
                    ToastUtil.showToastResId(R.string.user_password_reset_success);
                    finish();
                } else {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The account is checked before the button is identified, so an invalid account blocks
        // both sending a code and finishing.
        account = accountEdit.getText().toString().trim();
        boolean isEmail = StringUtil.isEmail(account);
        if (!isEmail && !StringUtil.isPhone(account)) {
            ToastUtil.showToastResId(R.string.user_account_invalid);
            return;
        }
        if (v.getId() == R.id.btn_forgot_get_code) {
            showDialog();
            codeRequest.requestCode(account, 1);
        } else if (v.getId() == R.id.btn_forgot_finish) {
            String code = codeEdit.getText().toString().trim();
            // The password is not trimmed, so leading or trailing spaces count toward its length
            // and are part of the hash.
            password = passwordEdit.getText().toString();
            if (code.isEmpty()) {
                ToastUtil.showToastResId(R.string.user_identify_code_empty);
            } else if (password.length() < 6) {
                ToastUtil.showToastResId(R.string.user_password_too_short);
            } else {
                showDialog();
                if (isEmail) {
                    emailVerifier.startVerify(account, code);
                } else {
                    smsVerifier.startVerify(account, code);
                }
            }
        }
    }

    private void onCodeVerified(int result) {
        // A verification result can arrive after the screen has started closing; in that case
        // nothing is sent or shown.
        if (isFinishingOrDestroyed()) {
            return;
        }
        if (result == 0) {
            // The dialog opened in onClick stays up through the reset and is closed in
            // onResetResult.
            resetRequest.resetPassword(Md5Utils.md5(password));
        } else {
            dismissDialog();
            ToastUtil.showErrorCode(result);
        }
    }

    @Override
    protected void onDestroy() {
        // All four helpers are stopped before the base class is destroyed.
        codeRequest.release();
        smsVerifier.cancelAll();
        emailVerifier.cancelAll();
        resetRequest.stopRequest();
        super.onDestroy();
    }
}
