/*
 * Declares the calls a presenter makes to drive the main screen: refreshing, switching tabs,
 * showing or hiding tips, prompting for updates and hub upgrades, progress, toasts, an add-device
 * dialog and exiting. All of them sit in the one nested interface.
 */
package com.zenlavex.homemate.common.main;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.update.UpdateInfo;

/**
 * 主界面与 MainPresenter 之间的约定
 */
public interface MainContract {

    /**
     * 主界面（MainActivity）提供给 MainPresenter 的显示操作
     */
    interface DeviceAddListener {
        void refreshByType(int mainRefreshType);

        void switchToTab(String tab, boolean fromUser);

        void setMyDefaultTipVisible(boolean visible);

        void setSecureDefaultTipVisible(boolean visible);

        void onUpdateAvailable(UpdateInfo updateInfo);

        void onHubUpgradeCheck();

        void exitApplication();

        void showProgress(boolean shown);

        void showToast(String str);

        void showAddDeviceDialog(Device device);
    }
}
