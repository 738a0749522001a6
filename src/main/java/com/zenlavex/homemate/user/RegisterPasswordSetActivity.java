/*
 * Last step of registration. It takes the verified contact from the "user_contact" extra, checks
 * the password and its confirmation, then registers and logs in through a LocationLogin. The
 * contact is sent as a phone or as an email, depending on its format. The login result decides the
 * next screen: the family-join flow when the new account has no family, otherwise MainActivity.
 * This page finishes after any success. The request is cancelled in onDestroy.
 */
package com.zenlavex.homemate.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.thirdaccount.LocationLogin;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * 注册最后一步：为验证过的手机号或邮箱（extra "user_contact"）设置密码，注册并登录，
 * 新帐号没有家庭时进入加入家庭页面。
 */
public class RegisterPasswordSetActivity extends BaseActivity {

    private String contact;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private LocationLogin register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_password_set);
        // Holds either a phone number or an email address. StringUtil.isEmail tells them apart
        // when registering.
        contact = getIntent().getStringExtra("user_contact");
        passwordEdit = (EditText) findViewById(R.id.et_register_password);
        confirmEdit = (EditText) findViewById(R.id.et_register_password_confirm);
        findViewById(R.id.btn_register_finish).setOnClickListener(this);
        // Only the login result matters here. The location callback is ignored.
        register = new LocationLogin(mAppContext) {
            @Override
            public void onLocationDone(int result) {
            }

            @Override
            public void onLoginDone(int result) {
                onRegisterResult(result);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_register_finish) {
            return;
        }
        // The password is not trimmed, so spaces count toward the six-character minimum and must
        // match in the confirmation.
        String password = passwordEdit.getText().toString();
        // Length is checked before equality, e.g. "12345" gets the too-short toast even when the
        // confirmation matches.
        if (password.length() < 6) {
            ToastUtil.showToastResId(R.string.user_password_too_short);
        } else if (!password.equals(confirmEdit.getText().toString())) {
            ToastUtil.showToastResId(R.string.user_password_not_same);
        } else {
            showDialogNow();
            boolean isEmail = StringUtil.isEmail(contact);
            register.start(isEmail ? null : contact, isEmail ? contact : null, password);
        }
    }

    private void onRegisterResult(int result) {
        // A result after finishing is dropped before touching the dialog or starting screens.
        if (isFinishingOrDestroyed()) {
            return;
        }
        dismissDialog();
        if (result != 0) {
            ToastUtil.showErrorCode(result);
            return;
        }
        // A new account normally has no family, so it is sent to join or create one before
        // reaching the main screen.
        if (FamilyManager.isFamilyListEmpty(mAppContext)) {
            FamilyManager.startFamilyJoinActivity(this);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("toMainSource", RegisterEmailActivity.class.getSimpleName());
            startActivity(intent);
        }
        // Finishing on every success keeps Back from returning to the password form of an account
        // that already exists.
        finish();
    }

    @Override
    protected void onDestroy() {
        register.cancel();
        super.onDestroy();
    }
}
