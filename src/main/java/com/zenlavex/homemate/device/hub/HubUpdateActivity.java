/*
 * Screen that stays open while the current family's hubs upgrade. onCreate builds a
 * HubUpgradeManager with this activity as its listener and starts the check. The manager answers
 * through onUpgradeComplete or onUpgradeFail, and both close the screen. onDestroy stops the
 * manager however the screen ends.
 */
package com.zenlavex.homemate.device.hub;

import android.os.Bundle;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.gateway.HubUpgradeEvent;
import com.zenlavex.homemate.event.gateway.HubUpgradeState;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.gateway.upgrade.HubUpgradeCallback;
import com.zenlavex.homemate.model.gateway.upgrade.HubUpgradeManager;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.List;

/**
 * 主机升级中页面：每10秒查询一次当前家庭主机的升级状态，全部升级完成后关闭
 */
public class HubUpdateActivity extends BaseActivity implements HubUpgradeCallback {

    private TextView tipTextView;
    private HubUpgradeManager hubUpgradeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_update);
        tipTextView = (TextView) findViewById(R.id.tv_hub_update_tip);
        // The event extra is only logged; the tip text is the same whatever it holds.
        HubUpgradeEvent hubUpgradeEvent = (HubUpgradeEvent) getIntent().getSerializableExtra("hubUpgradeEvent");
        DebugLog.getCommAlt().debug("hubUpgradeEvent:" + hubUpgradeEvent);
        tipTextView.setText(R.string.hub_updating);
        hubUpgradeManager = new HubUpgradeManager(mAppContext);
        hubUpgradeManager.setListener(this);
        // The family id is read once here, so a later change of family does not change what is
        // checked.
        hubUpgradeManager.startCheck(FamilyManager.getCurrentFamilyId(), false);
    }

    @Override
    public void onUpgradeComplete(List<HubUpgradeState> hubUpgradeStates) {
        DebugLog.getCommAlt().debug("hubUpgradeStates:" + hubUpgradeStates);
        ToastUtil.showToast(getString(R.string.hub_update_finish));
        // Finishing leads to onDestroy, which stops the manager after a success as well.
        finish();
    }

    @Override
    public void onUpgradeFail(int result) {
        DebugLog.getCommAlt().warn("result:" + result);
        ToastUtil.showErrorCode(result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the checks whether the screen closed on a result or was left by the user.
        if (hubUpgradeManager != null) {
            hubUpgradeManager.stop();
        }
        super.onDestroy();
    }
}
