/*
 * Runs a live measurement for the sensor device passed in the entityDevice extra and shows it on
 * an arc progress bar. initViews picks the bar style and title from the device's model id and
 * finishes the screen when the device or model id is missing. onCreate starts a MeasureTask only
 * if the screen is not finishing. The task's callbacks push readings to the bar, start a
 * one-second countdown through this class's Handler.Callback, or show a disconnect message on a
 * connect, send or read error. On API 19 and above the status bar is tinted and follows the bar's
 * colour callback.
 */
package com.zenlavex.homemate.device.ap;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.EntityDevice;
import com.zenlavex.homemate.ap.EntityMeasureData;
import com.zenlavex.homemate.ap.MeasureTask;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.view.custom.ArmCircleProressBar;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ApMeasureActivity extends BaseActivity implements Handler.Callback, ArmCircleProressBar.StatusColorListener {

    /**
     * Set from the intent in initViews; a null device finishes the screen before startMeasure can
     * run.
     */
    private EntityDevice device;
    /**
     * Seconds left in the countdown; onRemainTime sets it and each handler tick decrements it.
     */
    private int remainSeconds;
    private MeasureTask measureClient;

    private ArmCircleProressBar measureBar;
    private NavigationBar navigationBar;//头部
    private TextView remainTimeView;            // 测量剩余时间
    private TextView finishView;                    // 完成测量
    private Handler countdownHandler;           // 测量倒计时器
    public SystemBarTintManager tintManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // JELLY_BEAN_MR2 is API 18, so tinting applies from API 19. Below that, tintManager stays
        // null and setStatusBarColor does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            // Translucent status bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Translucent navigation bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
        }
        setContentView(R.layout.activity_co_formalin_sensor);
        initViews();
        // initViews may already have called finish for a missing device or model id; this check
        // keeps a closing screen from starting a measurement.
        if (!isFinishing()) {
            startMeasure();//测量界面
        }
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.nb_title);
        measureBar = (ArmCircleProressBar) findViewById(R.id.armCircleBar);
        measureBar.setIsHideArrow(true);
        findViewById(R.id.tipsLayout).setVisibility(View.VISIBLE);
        remainTimeView = (TextView) findViewById(R.id.remainTimeTextView);
        finishView = (TextView) findViewById(R.id.finishTextView);
        finishView.setVisibility(View.VISIBLE);
        finishView.setOnClickListener(this);
        navigationBar.setBarLeftListener(this);
        navigationBar.setLeftText("");
        navigationBar.setLeftTextColor(getResources().getColor(R.color.white));
        // 历史按钮不显示
        navigationBar.setRightImageVisibilityState(View.GONE);
        findViewById(R.id.history_layout).setVisibility(View.GONE);
        countdownHandler = new Handler(this);
        device = (EntityDevice) getIntent().getSerializableExtra("entityDevice");
        if (device != null) {
            String modelId = device.getModelId();
            if (TextUtils.isEmpty(modelId)) {
                finish();
                return;
            }
            // One model id selects style 1 and the CO title, the other selects style 2 and the
            // formalin title. Any other id keeps the layout's defaults but still measures.
            if (modelId.equals("33abb25852a6470d81143696b4ed9294")) {
                measureBar.setStyle(1);
                measureBar.setLevel_value(0);
                navigationBar.setCenterTitleText(getString(R.string.co_equment));
            } else if (modelId.equals("740ea51b9b014df68850f61843f8818b")) {
                measureBar.setStyle(2);
                measureBar.setLevel_value(0);
                navigationBar.setCenterTitleText(getString(R.string.formalin_equment));
            }
            measureBar.setColorListener(this);
        } else {
            finish();
        }
    }


    @Override
    public void onClick(View view) {
        // Only the finish text uses this listener, so tapping it leaves through onBackPressed and
        // opens the home screen.
        super.onClick(view);
        onBackPressed();
    }

    /**
     * 实现状态栏颜色回调，动态改变状态栏颜色
     */
    @Override
    public void setColor(int statusColor) {
        setStatusBarColor(statusColor);
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColor(int currentResourceColor) {
        if (tintManager != null)
            tintManager.setStatusBarTintColor(currentResourceColor);
    }

    /**
     * 开始测量
     */
    private void startMeasure() {
        measureClient = new MeasureTask() {

            @Override
            protected void onStatus(int status) {
            }

            @Override
            protected void onMeasureData(EntityMeasureData data) {
                if (device != null) {
                    String modeId = device.getModelId();
                    if (modeId.equals("33abb25852a6470d81143696b4ed9294")) {
                        measureBar.setLevel_value(data.getCoConcentration());
                    } else if (modeId.equals("740ea51b9b014df68850f61843f8818b")) {
                        // Formaldehyde readings are scaled by 0.01, so a raw 150 shows as 1.5; CO
                        // readings go to the bar unchanged.
                        measureBar.setLevel_value(data.getHchoConcentration() * 0.01f);
                    }
                }
            }

            @Override
            protected void onRemainTime(int time) {
                remainSeconds = time;
                remainTimeView.setVisibility(View.VISIBLE);
                // Dropping any pending tick before posting a new one keeps a single countdown
                // chain running when the remaining time is reported again.
                countdownHandler.removeMessages(0);
                countdownHandler.sendEmptyMessage(0);
            }

            // 连接错误
            @Override
            public void onConnectError() {
                showDisconnected();

            }

            // 发送错误
            @Override
            public void onSendError() {
                showDisconnected();

            }

            // 返回错误
            @Override
            public void onReadError() {
                showDisconnected();
            }
        };
        // Argument 0 starts the measurement for this device's MAC; onDestroy sends the matching
        // call with 1.
        measureClient.requestMeasure(device.getMac(), 0);
    }

    /**
     * 连接不上
     */
    private void showDisconnected() {
        // Removing the pending tick keeps the countdown from overwriting the disconnect text.
        remainTimeView.setVisibility(View.VISIBLE);
        remainTimeView.setText(R.string.ap_config_measure_disconnect);
        countdownHandler.removeMessages(0);
    }

    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
    }

    /**
     * 返回时跳转到首页
     */
    @Override
    public void onBackPressed() {
        // MainActivity is started before super finishes this screen, so back, the title bar's left
        // button and the finish text all open the home screen instead of the previous one.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The request with argument 1 must go out before stop() ends the task. A screen that
        // finished in initViews never started one.
        if (measureClient != null) {
            measureClient.requestMeasure(device.getMac(), 1);
            measureClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Decrements before checking, so the first tick shows one less than reported.
        // onRemainTime(3) displays 2, 1 and 0 a second apart, then the tick at -1 shows the
        // disconnect text.
        remainSeconds--;
        if (remainSeconds >= 0) {
            remainTimeView.setText(String.format(getString(R.string.ap_config_measure_remain_time), remainSeconds));
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            showDisconnected();
        }
        return true;
    }
}
