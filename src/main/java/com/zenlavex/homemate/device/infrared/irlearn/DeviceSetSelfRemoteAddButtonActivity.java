/*
 * Adds a key to a custom remote in two steps. onBarRightClick picks a free order and asks the
 * blaster to learn it. onRefresh then waits for a deviceIr reload that holds that order, and
 * closes the page. learningOrder links the two steps: it is non-null only while a learn is
 * pending, and a failed start clears it so that later reloads do not close the page.
 */
package com.zenlavex.homemate.device.infrared.irlearn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.StartLearningRequest;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * Adds a key to a custom remote: the user names it and the blaster learns it ("key" plus the next
 * number as its order); the page closes once the key is stored.
 */
public class DeviceSetSelfRemoteAddButtonActivity extends BaseControlActivity {
    private NavigationBar navigationBar;
    private EditText keyNameView;
    private StartLearningRequest learnRequest;
    /**
     * The order being learned, or null when no learn is pending.
     */
    private String learningOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_remote_add_button);
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        title = getString(R.string.device_ir_learn_title);
        navigationBar.setRightText(getString(R.string.device_ir_learn_title));
        keyNameView = (EditText) findViewById(R.id.et_key_name);
        learnRequest = new StartLearningRequest(mAppContext) {
            @Override
            public void onStartLearningResult(String uid, long reSerial, int result) {
                // Non-zero means the blaster refused to start; zero only means learning began, and
                // the page keeps waiting on onRefresh.
                if (result != 0) {
                    navigationBar.cancelLoadProgressBar();
                    learningOrder = null;
                    ToastUtil.showErrorCode(result);
                }
            }
        };
    }

    @Override
    protected NavigationBar getNavigationBar() {
        return navigationBar;
    }

    @Override
    public void onBarRightClick(View view) {
        String keyName = keyNameView.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is refused.
        if (TextUtils.isEmpty(keyName)) {
            ToastUtil.showToast(getString(R.string.device_set_self_remote_edit_key));
            return;
        }
        // The next order starts one past the stored key count and skips orders already taken: with
        // key1, key2 and key4 stored, the count 3 gives key4, which is taken, so key5 is used.
        int nextOrder = DeviceIrDao.getInstance().queryByDevice(deviceId).size() + 1;
        while (DeviceIrDao.getInstance().queryByDeviceAndCommand(deviceId, "key" + nextOrder) != null) {
            nextOrder++;
        }
        learningOrder = "key" + nextOrder;
        navigationBar.showLoadProgressBar();
        // A second tap before the first learn finishes replaces learningOrder, so only the newest
        // order closes the page.
        learnRequest.startStartLearning(uid, userName, deviceId, "", 0, learningOrder, keyName);
    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        // A reload alone is not enough; the page closes only once the pending order is stored for
        // this device.
        if (learningOrder != null && isLoadedTables(event, "deviceIr")
                && DeviceIrDao.getInstance().queryByDeviceAndCommand(deviceId, learningOrder) != null) {
            navigationBar.cancelLoadProgressBar();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        learnRequest.cancel();
    }
}
