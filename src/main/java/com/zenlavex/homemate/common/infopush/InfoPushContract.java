/*
 * Lists the calls the in-app push dialog side offers to the action handler: show the dialog with a
 * message and its button text, change its visibility, switch family, and close.
 */
package com.zenlavex.homemate.common.infopush;

import com.zenlavex.homemate.model.push.InfoPushMsg;

/**
 * 应用内消息弹框（PushDialogActivity）与 InfoPushActionHandler 之间的约定
 */
public interface InfoPushContract {

    interface InfoPushCallback {
        void showPushDialog(InfoPushMsg infoPushMsg, String positiveStr);

        void closeAll();

        void setDialogVisible(boolean visible);

        void switchFamily();

        void dismissAndClose();
    }
}
