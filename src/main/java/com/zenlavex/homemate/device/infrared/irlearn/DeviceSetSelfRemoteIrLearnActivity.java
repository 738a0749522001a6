/*
 * Re-learns the keys of a custom remote on the same grid layout as the key page. A checked key
 * starts learning under its existing order and name. The progress bar shown for a learn is cleared
 * when the start fails, or when a reload makes loadKeys rebuild the grid.
 */
package com.zenlavex.homemate.device.infrared.irlearn;

import android.os.Bundle;
import android.widget.GridView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.infrared.BaseControlActivityWithKeys;
import com.zenlavex.homemate.model.StartLearningRequest;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * Learning the keys of a custom remote again: a tap on a key makes the blaster learn it anew.
 */
public class DeviceSetSelfRemoteIrLearnActivity extends BaseControlActivityWithKeys {
    private NavigationBar navigationBar;
    private StartLearningRequest learnRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the custom remote's layout, so gridView and the empty view are the same as on
        // the key page.
        setContentView(R.layout.activity_device_set_self_remote);
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        title = getString(R.string.device_ir_learn_title);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setEmptyView(findViewById(R.id.emptyView));
        learnRequest = new StartLearningRequest(mAppContext) {
            @Override
            public void onStartLearningResult(String uid, long reSerial, int result) {
                if (result != 0) {
                    navigationBar.cancelLoadProgressBar();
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
    public void onCheckedResult(String order, String name, boolean checked) {
        // Only a check starts learning; a second tap on the still-checked key unchecks it and
        // starts nothing.
        if (checked) {
            navigationBar.showLoadProgressBar();
            // The existing order and name are sent, so the key keeps its place and label.
            learnRequest.startStartLearning(uid, userName, deviceId, "", 0, order, name);
        }
    }

    @Override
    protected void loadKeys() {
        super.loadKeys();
        // The null check allows loadKeys to be called before navigationBar is set.
        if (navigationBar != null) {
            navigationBar.cancelLoadProgressBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        learnRequest.cancel();
    }
}
