/*
 * Connects to a device at the address given in the "ip" extra, reads its details, and forwards the
 * user to the next setup screen. DeviceQueryTask does the connection work and reports back through
 * the callbacks overridden in initConnectionHelper. A 5-second MSG_ERROR message on the Handler
 * acts as the overall timeout, and only a successful result removes it. On success the incoming
 * intent is reused, so every earlier extra travels on, with entityDevice and possibly
 * deviceTypeName added. Any connect, send or read error, or the timeout, switches the screen to a
 * static error look with no automatic retry.
 */
package com.zenlavex.homemate.device.ap;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.DeviceQueryTask;
import com.zenlavex.homemate.ap.EntityDevice;
import com.zenlavex.homemate.ap.SocketClient;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.DeviceDesc;
import com.zenlavex.homemate.bo.DeviceLanguage;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.DeviceDescDao;
import com.zenlavex.homemate.dao.DeviceLanguageDao;
import com.zenlavex.homemate.prefs.DeviceModelPrefs;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * 获取到设备ip后在ApConfig2Activity中执行连接并查询设备信息
 *
 */
public class ApConfig2Activity extends BaseActivity implements
        Handler.Callback {

    /**
     * 设备连接，读取设备信息的帮助类
     */
    private DeviceQueryTask connectionHelper;
    private TextView tipsTextView;
    private ImageView lineImageView;
    private ImageView pointImageView;
    private NavigationBar navigationBar;
    /**
     * Scanning animation for the point image. It starts in startConfig and is cleared on error or
     * in onDestroy.
     */
    private Animation lineAnimation;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_config2_activity);
        // The helper must exist before initViews, because initViews ends in startConfig, which
        // calls connectAndQuery on it.
        initConnectionHelper();
        initViews();
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        lineImageView = (ImageView) findViewById(R.id.lineImageView);
        pointImageView = (ImageView) findViewById(R.id.willingImageView);
        tipsTextView = (TextView) findViewById(R.id.tipsTextView);
        // fontColor is inherited from BaseActivity. When it is non-empty, the line and point
        // drawables are tinted through ThemeManager.
        if (!TextUtils.isEmpty(fontColor)) {
            //皮肤
            Drawable lineBg = mContext.getResources().getDrawable(R.drawable.line_bg);
            Drawable pointBg = mContext.getResources().getDrawable(R.drawable.point_bg);
            lineBg = ThemeManager.getInstance().tint(lineBg);
            pointBg = ThemeManager.getInstance().tint(pointBg);
            lineImageView.setImageDrawable(lineBg);
            pointImageView.setImageDrawable(pointBg);
        }
        handler = new Handler(this);
        // Moves the point horizontally from 0 to 94% of its parent's width and back, one second
        // each way, and repeats until cleared. The vertical offset stays 0.
        lineAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.94f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        lineAnimation.setDuration(1000);
        lineAnimation.setRepeatCount(Animation.INFINITE);
        lineAnimation.setRepeatMode(Animation.REVERSE);
        startConfig(getIntent());
    }

    private void startConfig(Intent intent) {
        DebugLog.getConfigLog().debug("startConfig");
        navigationBar.setCenterTitleText(getString(R.string.ap_config_connecting_title));
        // Fresh WRAP_CONTENT params drop any CENTER_IN_PARENT rule that showConnectError added, so
        // the point starts again from the left.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pointImageView.setLayoutParams(lp);
        pointImageView.setImageResource(R.drawable.point_bg);
        pointImageView.startAnimation(lineAnimation);
        tipsTextView.setText(R.string.ap_config_connecting_device);
        // A missing "ip" extra passes null to connectAndQuery. The 5-second timeout below is
        // posted in every case.
        String ip = intent.getStringExtra("ip");
        DebugLog.getDeviceLog().debug("ip:" + ip);
        connectionHelper.connectAndQuery(ip);
        // Posted after the query starts. If onDeviceResult does not remove it within 5000 ms,
        // handleMessage shows the error state.
        handler.sendEmptyMessageDelayed(MSG_ERROR, 5000);
    }

    private void initConnectionHelper() {
        connectionHelper = new DeviceQueryTask() {
            @Override
            protected void onTimeout() {
                // 如果成功，会在onDeviceResult中完成，否则，会走onConnectError等，所以这里为空
            }

            @Override
            protected void onDeviceResult(EntityDevice result) {
                // The timeout is removed first, so the error state cannot be painted over a screen
                // that is already navigating away.
                handler.removeMessages(MSG_ERROR);
                String modelId = result.getModelId();
                if (!StringUtil.isEmpty(result.getMac()) && !StringUtil.isEmpty(modelId)) {
                    // The model id is saved against the MAC only when both are non-empty.
                    DeviceModelPrefs.saveDeviceModelId(ViHomeApplication.getAppContext(), result.getMac(), result.getModelId());
                }
                Intent intent = getIntent();

                // The product name is looked up in the phone's language first, then in Chinese,
                // and becomes deviceTypeName. If no DeviceDesc matches the model, no name is added
                // here.
                DeviceDesc deviceDesc = new DeviceDescDao().queryByModel(modelId);
                if (deviceDesc != null) {
                    DeviceLanguageDao deviceLanguageDao = new DeviceLanguageDao();
                    DeviceLanguage langage = deviceLanguageDao.queryByDataAndLanguage(deviceDesc.getDeviceDescId(), PhoneInfo.getLanguage(mAppContext));//优先语言
                    if (langage == null) {
                        langage = deviceLanguageDao.queryByDataAndLanguage(deviceDesc.getDeviceDescId(), PhoneInfo.getLanguageCodeZh());//默认中文
                    }
                    if (langage != null && langage.getProductName() != null) {
                        intent.putExtra("deviceTypeName", langage.getProductName());
                    }
                }
                // Either of these two model ids goes to ApConfig3Activity only while
                // MainActivity.isNetworkConnected is false. Otherwise they go to ApConfig4Activity
                // with a fixed resource name, which overwrites any name set by the lookup above.
                // Every other model, including a null id, goes straight to ApConfig4Activity.
                if (modelId != null && (modelId.equals("33abb25852a6470d81143696b4ed9294") || modelId.equals("740ea51b9b014df68850f61843f8818b")) && !MainActivity.isNetworkConnected) {
                    intent.setClass(mContext, ApConfig3Activity.class);
                } else {
                    if (modelId != null && modelId.equals("33abb25852a6470d81143696b4ed9294")) {
                        intent.putExtra("deviceTypeName", getString(R.string.device_add_co));
                    } else if (modelId != null && modelId.equals("740ea51b9b014df68850f61843f8818b")) {
                        intent.putExtra("deviceTypeName", getString(R.string.device_add_formalin));
                    }
                    intent.setClass(mContext, ApConfig4Activity.class);
                }
                // ApConfig3Activity reads this back with getSerializableExtra.
                intent.putExtra("entityDevice", result);
                startActivity(intent);
                finish();
            }

            @Override
            public void onConnectError() {
                // All three failure callbacks share one error display. The queued timeout is not
                // removed by them, so when it fires it applies the same state again.
                showConnectError();
            }

            @Override
            public void onSendError() {
                showConnectError();
            }

            @Override
            public void onReadError() {
                showConnectError();
            }
        };
    }

    private static final int MSG_ERROR = 1;

    private void showConnectError() {
        navigationBar.setCenterTitleText(getString(R.string.ap_config_connect_error_title));
        tipsTextView.setText(R.string.ap_config_connect_error);
        pointImageView.setImageResource(R.drawable.point_bg_malfunction);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pointImageView
                .getLayoutParams();
        // Centres the point, so the error look is static. The new params set in startConfig undo
        // this rule.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        pointImageView.clearAnimation();
        lineImageView.setImageResource(R.drawable.line_bg_malfunction);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ERROR:
                showConnectError();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing by
        // default.
        return false;
    }

    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving with back tears down the shared SocketClient instance. The success path in
        // onDeviceResult finishes without this call.
        SocketClient.getInstance().destroy();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancels the query task and stops the animation before the activity goes away.
        connectionHelper.cancel();
        pointImageView.clearAnimation();
        super.onDestroy();
    }
}
