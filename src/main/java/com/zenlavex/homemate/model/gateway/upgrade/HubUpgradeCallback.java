package com.zenlavex.homemate.model.gateway.upgrade;

import com.zenlavex.homemate.event.gateway.HubUpgradeState;

import java.util.List;

/**
 * 主机升级检查结果回调（HubUpgradeManager）
 */
public interface HubUpgradeCallback {
    /**
     * 没有主机还在升级
     */
    void onUpgradeComplete(List<HubUpgradeState> hubUpgradeStates);

    /**
     * 检查失败或超时（322）、无网络（319）
     */
    void onUpgradeFail(int result);
}
