/*
 * Runs the learning of one IR key. onCreate reads the key and a flag from the intent, then sends a
 * learn request. If the request succeeds, a 15-second countdown is shown in the tip view and
 * closes the screen when it runs out. An AlloneLearnedEvent with result 0, or a successful delete,
 * posts IrDeletedEvent so the remote screen reloads, and then closes this one. Back and the left
 * bar button send a cancel-learn command before finishing, and onDestroy stops the timer.
 */
package com.zenlavex.homemate.device.magiccube.irlearn;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.IrCommand;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.data.ErrorMessageResolver;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.event.AlloneLearnedEvent;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.IrDeletedEvent;
import com.zenlavex.homemate.util.NumberConvert;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.LinearTipView;
import com.zenlavex.homemate.view.custom.NavigationBar;

import de.greenrobot.event.EventBus;

public class IrLearnActivity extends BaseControlActivity {

    private NavigationBar navigationBar;
    private LinearTipView tipView;
    private CountDownTimer countDownTimer;
    //是否开始学习
    private boolean startLearn;
    private TextView deleteButton;
    /**
     * Key handed in as "all_one_ir_key". Its fid, fKey and fName go into the learn request, and
     * its kkIrId into the delete request, so it must be non-null before requestLearn runs.
     */
    private KKIr irKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_learn);
        deleteButton = (TextView) findViewById(R.id.deleteIr);
        deleteButton.setOnClickListener(this);
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        tipView = (LinearTipView) findViewById(R.id.tipView);
        Intent intent = getIntent();
        irKey = (KKIr) intent.getSerializableExtra("all_one_ir_key");
        navigationBar.setCenterTitleText(deviceName);
        // Shows 15 right away, the same whole-second count the timer in requestLearn starts from.
        tipView.setText(String.format(getString(R.string.allone_learn_tip1), 15));
        tipView.isShowDeleteBtn(false);
        // The caller sets this extra from whether the key is already learned, so the delete button
        // only appears for keys that have a stored code.
        startLearn = intent.getBooleanExtra("is_start_learn", false);
        if (!startLearn) {
            deleteButton.setVisibility(View.GONE);
        }
        requestLearn();
    }

    private void requestLearn() {
        showDialog();
        IrCommand.learnIr(userName, uid, deviceId, "ir control",
                irKey.getFid(), irKey.getfKey(), irKey.getfName(), new ResultListener() {
                    @Override
                    public void onResultReturn(final BaseEvent event) {
                        dismissDialog();
                        if (event.getResult() == 0) {
                            // The extra 100 ms makes ticks land near 15100, 14100 and so on, so
                            // dividing by 1000 and rounding shows 15, 14, … instead of starting at
                            // 14.
                            countDownTimer = new CountDownTimer(15100, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    tipView.setText(String.format(getString(R.string.allone_learn_tip1), NumberConvert.roundToInt(millisUntilFinished / 1000f)));
                                }

                                @Override
                                public void onFinish() {
                                    // Timing out closes the screen without sending a cancel-learn
                                    // command; only back, the left bar button and delete send one.
                                    finish();
                                }
                            };
                            countDownTimer.start();
                        } else {
                            // A rejected learn request shows the error code and leaves at once; no
                            // countdown is created.
                            ToastUtil.showErrorCode(event.getResult());
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deleteIr:
                showDialog();
                IrCommand.deleteIr(userName, uid, null, irKey.getKkIrId(), 1, new ResultListener() {
                    @Override
                    public void onResultReturn(BaseEvent event) {
                        // Learning is cancelled whatever the delete result, so the device leaves
                        // learn mode even when the delete fails and the screen stays open.
                        stopLearning();
                        dismissDialog();
                        if (event.getResult() == 0) {
                            // RemoteLearnActivity reloads its key list when it receives this
                            // event.
                            EventBus.getDefault().post(new IrDeletedEvent());
                            finish();
                        } else {
                            ToastUtil.showToastWithStyle(ErrorMessageResolver.getMessage(mContext, event
                                    .getResult()), Toast.LENGTH_LONG, 0);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onBarLeftClick(View view) {
        // The cancel result is ignored and finish does not wait for it.
        stopLearning();
        finish();
    }

    @Override
    public void onBackPressed() {
        stopLearning();
        finish();
    }

    private void stopLearning() {
        IrCommand.cancelLearn(userName, uid, deviceId, new ResultListener() {
            @Override
            public void onResultReturn(BaseEvent event) {
            }
        });
    }

    /**
     * A learned key also posts IrDeletedEvent, which reuses the same reload path on the remote
     * screen. A failed result only shows a message, and the countdown keeps running.
     */
    public void onEventMainThread(AlloneLearnedEvent event) {
        if (event.getResult() == 0) {
            EventBus.getDefault().post(new IrDeletedEvent());
            finish();
        } else {
            ToastUtil.showToastWithStyle(ErrorMessageResolver.getMessage(mContext, event
                    .getResult()), Toast.LENGTH_LONG, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick from writing to the destroyed view and onFinish from calling
        // finish again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
