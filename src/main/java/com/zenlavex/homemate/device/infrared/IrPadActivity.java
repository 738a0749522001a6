/*
 * Builds a remote whose keys are all the IrButtons in the subclass's layout, found by walking the
 * view tree once in onCreate. Each tap goes through onClick. In learning mode it starts learning
 * that key and waits on two requests: one reports whether the blaster accepted the start, the
 * other reports the learned result. Otherwise the tap either sends a key already stored in
 * deviceIr or opens the learn page. The progress bar shown at a learning tap is cleared by a
 * failed start, by the learned result or by a deviceIr reload.
 */
package com.zenlavex.homemate.device.infrared;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.StartLearningRequest;
import com.zenlavex.homemate.model.StartLearningResultRequest;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.IrButton;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * A remote of learned IR keys: every IrButton of the layout is a key whose order is its id. A tap
 * on a learned key sends it ("ir control" through the device's blaster); a tap on a key not yet
 * learned opens the remote's learning page. In learning mode a tap makes the blaster learn that
 * key; the key is usable once the blaster reports the code.
 */
public abstract class IrPadActivity extends BaseIrControlActivity implements View.OnClickListener {
    private NavigationBar navigationBar;
    /**
     * learnRequest and learnResult are made only when isLearning is true, so on a plain remote
     * they stay null; onClick uses them only in learning mode.
     */
    private StartLearningRequest learnRequest;
    private StartLearningResultRequest learnResult;

    /**
     * The layout is set in onCreate, and every IrButton anywhere in it becomes a key.
     */
    protected abstract int getLayoutId();

    /**
     * Whether a tap learns the key instead of sending it.
     */
    protected boolean isLearning() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before collectButtons walks android.R.id.content, or the walk
        // finds no keys.
        setContentView(getLayoutId());
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        collectButtons((ViewGroup) findViewById(android.R.id.content));
        for (IrButton irButton : irButtons) {
            irButton.initStatus(this, uid, userName, deviceId);
            irButton.setOnClickListener(this);
        }
        if (isLearning()) {
            title = getString(R.string.device_ir_learn_title);
            learnRequest = new StartLearningRequest(mAppContext) {
                @Override
                public void onStartLearningResult(String uid, long reSerial, int result) {
                    // A zero result only means the start was accepted; the bar stays until
                    // learnResult reports or deviceIr reloads.
                    if (result != 0) {
                        navigationBar.cancelLoadProgressBar();
                        ToastUtil.showErrorCode(result);
                    }
                }
            };
            learnResult = new StartLearningResultRequest(mAppContext) {
                @Override
                public void onStartLearningResult(int result) {
                    navigationBar.cancelLoadProgressBar();
                    // On success every key refreshes, not only the one learned, because this
                    // callback carries no key.
                    if (result == 0) {
                        for (IrButton irButton : irButtons) {
                            irButton.refresh();
                        }
                    } else {
                        ToastUtil.showErrorCode(result);
                    }
                }
            };
        }
    }

    @Override
    protected NavigationBar getNavigationBar() {
        return navigationBar;
    }

    /**
     * Depth-first walk in layout order: an IrButton is taken whole and not searched further, and
     * any other ViewGroup is descended into.
     */
    private void collectButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof IrButton) {
                irButtons.add((IrButton) child);
            } else if (child instanceof ViewGroup) {
                collectButtons((ViewGroup) child);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from views that are not keys go to the superclass.
        if (!(v instanceof IrButton)) {
            super.onClick(v);
            return;
        }
        IrButton irButton = (IrButton) v;
        String order = irButton.getOrder();
        if (isLearning()) {
            navigationBar.showLoadProgressBar();
            learnResult.acceptEvent();
            // The button's order is sent as the key to learn, and its label becomes the key's
            // name.
            learnRequest.startStartLearning(uid, userName, deviceId, "", 0, order, irButton.getText().toString());
        } else if (DeviceIrDao.getInstance().queryByDeviceAndCommand(deviceId, order) != null) {
            onControlStart();
            control.irControl(userName, uid, deviceId, order);
        } else {
            Intent intent = new Intent();
            intent.setClassName(this, DeviceDisplayUtil.getLearnActivityName(deviceType, true));
            intent.putExtra("device", device);
            startActivity(intent);
        }
    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        // In learning mode a deviceIr reload also ends the wait shown by the bar.
        if (isLearning() && isLoadedTables(event, "deviceIr")) {
            navigationBar.cancelLoadProgressBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requests are made together, so a non-null learnRequest means learnResult exists as
        // well.
        if (learnRequest != null) {
            learnRequest.cancel();
            learnResult.stop();
        }
    }
}
