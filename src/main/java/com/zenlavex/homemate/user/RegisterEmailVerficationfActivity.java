/*
 * Email registration screen: the user types an email, ticks the license agreement and presses next
 * to ask the server for a verification code. The next button is enabled only while the field is
 * valid (onRightful) and licenseAgreed is true; toggleLicenseAgreed and the input callbacks each
 * check the other condition before enabling it. CodeRequestCallback turns the server result into
 * one of three outcomes: open UserEmailIdentifyActivity, show a toast, or show an "already
 * registered" tip whose link opens login. Both child screens are started with request code 0, and
 * a RESULT_OK from request 0 forwards the stored contact to RegisterPasswordSetActivity. The code
 * request is released in onDestroy.
 */
package com.zenlavex.homemate.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.RequestCallback;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.custom.ProgressDialogFragment;
import com.tencent.stat.StatService;

/**
 *  注册页面邮箱验证码界面
 */
public class RegisterEmailVerficationfActivity extends BaseActivity implements View.OnClickListener
        , EditTextWithCompound.OnInputListener, ProgressDialogFragment.OnCancelClickListener {

    /**
     * 用户名输入框
     */
    private EditTextWithCompound emailEditText;
    /**
     * 用户名输入框提示控件
     */
    private TextView tipTextView;
    /**
     * 下一步
     */
    private Button nextButton;
    /**
     * 手机号注册
     */
    private Button phoneRegisterButton;
    /**
     * 获取验证码回调
     */
    private CodeRequestCallback codeRequest;
    /**
     * 用户输入联系方式(手机or邮箱)
     */
    private String contact;
    /**
     * Starts false, so the next button stays disabled until the user ticks the agreement, either
     * through licenseChoiceImage or through the leading clickable text in buildLicenseSpan.
     */
    private boolean licenseAgreed = false;
    /** 协议选择图片 */
    private ImageView licenseChoiceImage;
    private TextView licenseTextView;
    /**
     * Rebuilt on each call to buildRegisterSpan, which means each time showTip(true) runs.
     */
    private SpannableString registerSpan = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email_verfication);
        initViews();
    }

    private void initViews() {
        licenseTextView = (TextView) findViewById(R.id.tv_agree_lincese);
        emailEditText = (EditTextWithCompound) findViewById(R.id.userEmailEditText);
        emailEditText.setType(2);
        emailEditText.setOnInputListener(this);
        emailEditText.setNeedRestrict(false);
        emailEditText.setBackgroundTransparent();
        emailEditText.setHint(String.format(getString(R.string.common_enter), getString(R.string.user_email)));
        tipTextView = (TextView) findViewById(R.id.userEmailTipTextView);
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        phoneRegisterButton = (Button) findViewById(R.id.phoneRegisterButton);
        phoneRegisterButton.setOnClickListener(this);
        // Only when the app settings are loaded is the phone-register button shown or hidden;
        // otherwise the layout's own visibility stays.
        if (ViHomeProApp.sAppSetting != null) {
            if (AppSettingUtil.getSmsRegisterEnable() == 1) {
                phoneRegisterButton.setVisibility(View.VISIBLE);
            } else {
                phoneRegisterButton.setVisibility(View.GONE);
            }
        }
        // Built from the application context, and reused for every code request made by this
        // screen.
        codeRequest = new CodeRequestCallback(mAppContext);
        // 协议选择
        licenseChoiceImage = (ImageView) findViewById(R.id.iv_lincese_choice);
        licenseChoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLicenseAgreed();
            }
        });
        refreshLicenseText();
    }

    private void refreshLicenseText() {
        // 协议
        licenseTextView.setText(buildLicenseSpan(buildLicenseText()));
        // Without LinkMovementMethod the ClickableSpans in the text would get no taps.
        licenseTextView.setMovementMethod(LinkMovementMethod
                .getInstance());// 这样才可以点击
    }

    private String buildLicenseText() {
        String first = getString(R.string.family_invite_agree);
        String second = getString(R.string.localizable_userlicense);
        String three = getString(R.string.device_set_remote_bind_suiyitie_tips2);
        String four = getString(R.string.Localizable_Privacy);
        String userLisence = getResources().getString(R.string.user_lincense);// 对用户协议翻译进行了拼接处理
        // user_lincense is a format string filled with four pieces; buildLicenseSpan later finds
        // the second and fourth pieces by text search, so they must appear in the result as-is.
        return String.format(userLisence, first, second, three, four);
    }

    /**
     * Ticking enables next only if the email is already valid; unticking always disables it and
     * restores the empty circle icon.
     */
    private void toggleLicenseAgreed() {
        licenseAgreed = !licenseAgreed;
        if (licenseAgreed) {
            Drawable drawable = com.zenlavex.homemate.skin.theme.ThemeManager.getInstance().getDrawable(mContext, R.drawable.icon_device_choiced_small);
            licenseChoiceImage.setImageDrawable(drawable);
            if (emailEditText.isRightful()) {
                nextButton.setEnabled(true);
            }
        } else {
            nextButton.setEnabled(false);
            licenseChoiceImage.setImageResource(R.drawable.icon_circle_white_small);
        }
    }

    private SpannableString buildLicenseSpan(String userLisence) {
        // 对协议添加高亮与点击
        String lincense = getString(R.string.localizable_userlicense);
        String telecomlicense = getString(R.string.Localizable_Privacy);
        int licenseIndex = userLisence.indexOf(lincense);
        int telecomIndex = userLisence.indexOf(telecomlicense);
        int tipsLen = lincense.length();
        int tipsLneTele = telecomlicense.length();

        SpannableString msp = new SpannableString(userLisence);
        try {
            // The text before the user agreement acts like the tick box: it flips the agreement
            // and then rebuilds the whole spanned text from resources.
            msp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    toggleLicenseAgreed();
                    refreshLicenseText();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }

            }, 0, licenseIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // #00000000 has zero alpha, so this background span over the leading text is fully
            // transparent.
            msp.setSpan(new BackgroundColorSpan(Color.parseColor("#00000000")), 0, licenseIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan()//"用户协议"是可以点击的
            {
                @Override
                public void onClick(View widget) {
                    AgreementLauncher.openUserAgreement(RegisterEmailVerficationfActivity.this);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            // Only the user-agreement words open the agreement page; the privacy words get their
            // own span just below.
            msp.setSpan(clickableSpan, licenseIndex, licenseIndex + tipsLen,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ClickableSpan() {//隐私政策
                @Override
                public void onClick(View widget) {
                    AgreementLauncher.openPrivacyPolicy(RegisterEmailVerficationfActivity.this);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, telecomIndex, telecomIndex + tipsLneTele,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
        }
        // Coloring runs in a separate try, so it is still attempted when the click spans failed.
        // fontColor, when non-empty, is parsed as a color string; otherwise the green resource is
        // used for both links.
        try {
            if (!TextUtils.isEmpty(fontColor)) {
                msp.setSpan(
                        new ForegroundColorSpan(Color.parseColor(fontColor)),
                        licenseIndex, licenseIndex + tipsLen,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                msp.setSpan(
                        new ForegroundColorSpan(Color.parseColor(fontColor)),
                        telecomIndex, telecomIndex + tipsLneTele,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                msp.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.green)), licenseIndex,
                        licenseIndex + tipsLen,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                msp.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.green)), telecomIndex,
                        telecomIndex + tipsLneTele,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IndexOutOfBoundsException e) {
            DebugLog.getComm().errorTrace(e);
        } catch (Resources.NotFoundException e) {
            DebugLog.getComm().errorTrace(e);
        }
        return msp;
    }
    /**
     * 创建带下划线、可点击的提示文字
     */
    private SpannableString buildRegisterSpan(final String string, int start, int end) {
        // The click action depends on the text: when it equals register_exist (the only text
        // showTip passes) it goes to login; any other text opens the user agreement. An analytics
        // event is sent first in both cases.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_Register_Email_Agreement), null);
                if (getString(R.string.register_exist).equals(string)) {
                    goToLogin();
                } else {
                    AgreementLauncher.openUserAgreement(RegisterEmailVerficationfActivity.this);
                }
            }
        };
        registerSpan = new SpannableString(string);
        try {
            // Each span is set in its own try, so an out-of-range start or end skips only that
            // span and leaves the plain text showing.
            registerSpan.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        try {
            // ListenerSpan adapts the plain OnClickListener to a ClickableSpan, which is what
            // LinkMovementMethod dispatches to.
            registerSpan.setSpan(new ListenerSpan(listener), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        try {
            if (!TextUtils.isEmpty(fontColor)) {
                registerSpan.setSpan(
                        new ForegroundColorSpan(Color.parseColor(fontColor)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                registerSpan.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.green)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        return registerSpan;
    }
    private class CodeRequestCallback extends RequestCallback {

        public CodeRequestCallback(Context context) {
            super(context);
        }

        /**
         * The debug log records the calling thread, and the UI work is posted to the UI thread;
         * nothing runs once the activity is finishing or destroyed, which avoids touching dead
         * views.
         */
        @Override
        public void onResult(final int result) {
            DebugLog.getComm().debug("result:" + result + ",thread:" + Thread.currentThread());
            if (!isFinishingOrDestroyed()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The progress dialog shown in onClick is closed before any branch, so
                        // each result code leaves the screen usable.
                        dismissDialog();
                        if (result == 0) {// 发送成功，进入邮箱验证界面
                            goToEmailIdentify();
                        } else if (result == 1) {// 发送邮件失败
                            ToastUtil.showToastResId(R.string.user_identify_send_fail);
                        } else if (result == 13) {// 邮箱已被注册
                            showTip(true);
                            emailEditText.setUnlawful();
                        } else if (result == 261) {
                            ToastUtil.showToastResId(R.string.TIMEOUT);
                        } else {
                            // Unlisted codes are handed to ToastUtil.showErrorCode as they are.
                            ToastUtil.showErrorCode(result);
                        }
                    }
                });
            }
        }

        @Override
        public void stopRequest() {
            super.stopRequest();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_Register_Phome_Next), null);//注册-邮箱注册-下一步
                if (NetUtils.isNetworkAvailable(mAppContext)) {
                    // This activity is passed as the dialog's cancel listener, so cancelling the
                    // dialog reaches onCancelClick and stops the request.
                    showDialog(this, getString(R.string.user_identify_getting_code));
                    // The contact is captured at click time; goToEmailIdentify, onActivityResult
                    // and goToLogin all read this value, not the current field text.
                    contact = emailEditText.getText().toString();
                    codeRequest.requestCode(contact, 0);
                } else {
                    ToastUtil.showToastResId(R.string.net_not_connect);
                }
                break;
            case R.id.phoneRegisterButton:// 手机号注册
                goToPhoneRegister();
                // The activity finishes right after starting phone registration.
                finish();
                break;
            default:
                break;
        }
    }

    private void goToPhoneRegister() {
        Intent intent = new Intent(mContext, RegisterActivity.class);
        startActivityForResult(intent, 0);
    }


    @Override
    public void onRightful(EditTextWithCompound editText) {
        // A valid email alone does not enable next; the agreement must also be ticked. The tip is
        // hidden either way.
        if (licenseAgreed) {
            nextButton.setFocusable(true);
            nextButton.setEnabled(true);
        }
        showTip(false);
    }

    @Override
    public void onUnlawful(EditTextWithCompound editText) {
        // Any invalid input disables next, whatever the agreement state.
        nextButton.setEnabled(false);
        showTip(false);
        emailEditText.setUnlawful();
    }

    @Override
    public void onBarLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_Register_Email_Back), null);//注册-邮箱注册-返回键
        super.onBackPressed();
    }

    @Override
    public void onClearText(EditTextWithCompound editText) {
        showTip(false);
    }

    @Override
    public void onCancelClick(View view) {
        // Stops the pending code request when the user cancels the progress dialog.
        codeRequest.stopRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is shared by both child screens, so a RESULT_OK from either one leads
        // here and passes the saved contact on to password setup.
        if (resultCode == RESULT_OK && requestCode == 0) {
            Intent intent = new Intent(RegisterEmailVerficationfActivity.this, RegisterPasswordSetActivity.class);
            intent.putExtra("user_contact", contact);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 获取验证码成功，页面跳转至邮箱验证界面
     */
    private void goToEmailIdentify() {
        Intent intent = new Intent(this, UserEmailIdentifyActivity.class);
        intent.putExtra("user_contact", contact);
        // Both the contact and the email type 0 are passed to the identify screen; this screen
        // finishes only after that screen returns RESULT_OK.
        intent.putExtra("get_email_type", 0);
        startActivityForResult(intent, 0);
    }

    private void showTip(boolean exist){
        if (exist){
            tipTextView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.error_icon, 0, 0, 0);
            // This plain text is replaced a few lines down by the spanned version, which adds the
            // link.
            tipTextView.setText(R.string.register_exist);
            tipTextView.setTextColor(getResources().getColor(R.color.red));
            String regist_exist = getResources().getString(R.string.register_exist);
            // The link covers characters 52 through the end of the string. Example: a 60-character
            // message makes characters 52–60 underlined, colored and clickable; a message shorter
            // than 52 characters makes every setSpan throw, and the tip shows plain text.
            tipTextView.setText(buildRegisterSpan(regist_exist, 52,
                    regist_exist.length()));
            tipTextView.setMovementMethod(LinkMovementMethod
                    .getInstance());
            tipTextView.setVisibility(View.VISIBLE);
        }else{
            tipTextView.setVisibility(View.GONE);
        }
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // login_entry tells LoginActivity where the user came from, and the entered email is
        // prefilled as the account; this screen then finishes.
        intent.putExtra("login_entry", "RegisterEmailActivity");
        intent.putExtra("account", contact);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // codeRequest is created in initViews, so this null check covers a destroy that happens
        // before views were set up.
        if (codeRequest!= null){
            codeRequest.release();
        }
    }

    /**
     * The span removes the default ClickableSpan underline; buildRegisterSpan draws its own with a
     * separate UnderlineSpan over the same range.
     */
    class ListenerSpan extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener mListener;

        public ListenerSpan(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
