/*
 * First step of phone registration. Both the "get code" and "next" buttons share one chain of
 * checks: the agreement must be ticked, the phone must be valid, and then the clicked button
 * decides the action. "Get code" sends an SMS code through codeRequest. "Next" needs a non-empty
 * code and verifies it through verifier. On success, the verified number goes to
 * RegisterPasswordSetActivity as "user_contact" and this page closes. Both helpers are released in
 * onDestroy.
 */
package com.zenlavex.homemate.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.model.RequestCallback;
import com.zenlavex.homemate.model.SmsCodeVerifier;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * 手机号注册：同意用户协议与隐私政策，获取短信验证码并验证，然后设置密码（RegisterPasswordSetActivity）。
 */
public class RegisterActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText codeEdit;
    private CheckBox agreeCheck;
    /**
     * Sends the SMS code. Its result only closes the dialog and toasts success or failure, so the
     * user may request again at once.
     */
    private RequestCallback codeRequest;
    private SmsCodeVerifier verifier;
    /**
     * Refreshed on every click of either main button, so verification always uses the number
     * currently typed.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phoneEdit = (EditText) findViewById(R.id.et_register_phone);
        codeEdit = (EditText) findViewById(R.id.et_register_code);
        agreeCheck = (CheckBox) findViewById(R.id.cb_register_agree);
        findViewById(R.id.btn_register_get_code).setOnClickListener(this);
        findViewById(R.id.btn_register_next).setOnClickListener(this);
        findViewById(R.id.tv_register_agreement).setOnClickListener(this);
        findViewById(R.id.tv_register_privacy).setOnClickListener(this);
        findViewById(R.id.btn_register_email).setOnClickListener(this);
        codeRequest = new RequestCallback(mAppContext) {
            @Override
            public void onResult(int result) {
                dismissDialog();
                ToastUtil.showToastResId(result == 0 ? R.string.user_identify_send_success : R.string.user_identify_send_fail);
            }
        };
        // The verified number passed back here becomes the contact of the password step. This page
        // finishes, so Back from there does not return to it.
        verifier = new SmsCodeVerifier(mAppContext) {
            @Override
            public void onVerifyResult(int result, String mobile) {
                dismissDialog();
                if (result == 0) {
                    Intent intent = new Intent(RegisterActivity.this, RegisterPasswordSetActivity.class);
                    intent.putExtra("user_contact", mobile);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_register_agreement) {
            AgreementLauncher.openUserAgreement(this);
        } else if (id == R.id.tv_register_privacy) {
            AgreementLauncher.openPrivacyPolicy(this);
        } else if (id == R.id.btn_register_email) {
            startActivity(new Intent(this, RegisterEmailActivity.class));
            finish();
        } else if (id == R.id.btn_register_get_code || id == R.id.btn_register_next) {
            // The number is trimmed, e.g. " 13800000000 " becomes "13800000000" before
            // StringUtil.isPhone checks it.
            phone = phoneEdit.getText().toString().trim();
            // The agreement is checked first. An unticked box blocks both sending a code and
            // verifying, even with a valid number.
            if (!agreeCheck.isChecked()) {
                ToastUtil.showToastResId(R.string.register_agree_first);
            } else if (!StringUtil.isPhone(phone)) {
                ToastUtil.showToastResId(R.string.user_phone_invalid);
            } else if (id == R.id.btn_register_get_code) {
                showDialog();
                codeRequest.requestCode(phone, 0);
            } else if (codeEdit.getText().toString().trim().isEmpty()) {
                ToastUtil.showToastResId(R.string.user_identify_code_empty);
            } else {
                showDialog();
                verifier.startVerify(phone, codeEdit.getText().toString().trim());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both helpers are stopped so late network results do not call back into a destroyed
        // activity.
        codeRequest.release();
        verifier.cancelAll();
        super.onDestroy();
    }
}
