/*
 * Translucent activity that shows one push message as a single-button dialog and acts as the
 * InfoPushCallback of its own InfoPushActionHandler. onCreate reads the message from the
 * "infoPushMsg" extra and hands it to the handler, which calls back showPushDialog. The button
 * press goes back to handleClick, whose outcome returns here as closeAll, switchFamily or
 * dismissAndClose. The activity also listens for CloseMsgViewEvent, so the screen showing a given
 * message key can be closed from elsewhere.
 */
package com.zenlavex.homemate.common.infopush;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.push.CloseMsgViewEvent;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.model.push.PushNotificationManager;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

public class PushDialogActivity extends BaseActivity implements DialogInterface.OnCancelListener, InfoPushContract.InfoPushCallback {
    private CustomizeDialog msgDialog, dialog;
    private InfoPushMsg infoPushMsg;
    private InfoPushActionHandler pushHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoPushMsg = (InfoPushMsg) getIntent().getSerializableExtra("infoPushMsg");
        if (infoPushMsg == null) {
            finish();
        }
        StatusBarHelper.setTransparentStatusBar(this);
        pushHandler = new InfoPushActionHandler(this, this);
        // The handler logs and ignores a null message, so a missing extra shows no dialog.
        pushHandler.handleMsg(infoPushMsg);
        registerEvent(this);
    }

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    @Override
    public void showPushDialog(InfoPushMsg infoPushMsg, String positiveStr) {
        msgDialog = new CustomizeDialog(this);
        msgDialog.setContentInCenter(true);
        msgDialog.setOnCancelListener(this);
        msgDialog.setCancelable(false);
        msgDialog.showSingleBtnDialog(infoPushMsg.getText(), new OnBtnClickL[]{new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // The dialog is dismissed first, then the message held by this activity is passed
                // to the handler.
                msgDialog.dismiss();
                pushHandler.handleClick(PushDialogActivity.this.infoPushMsg);
            }
        }});
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        pushHandler.onMsgSkipped(infoPushMsg);
    }

    @Override
    public void closeAll() {
        if (msgDialog != null)
            msgDialog.dismiss();
        if (dialog != null)
            dialog.dismiss();
        // Only positive notify ids are cancelled here, before the screen finishes.
        if (infoPushMsg != null && infoPushMsg.getNotifyId() > 0)
            PushNotificationManager.getInstance(mAppContext).cancelNotification(infoPushMsg.getNotifyId());
        finish();
    }

    @Override
    public void setDialogVisible(boolean visible) {
        // Drives the progress dialog provided by BaseActivity during a family-switch login.
        if (visible) showDialogNow();
        else dismissDialog();
    }

    public final void onEventMainThread(CloseMsgViewEvent event) {
        // Closes only when this screen's message key is non-empty and equals the key carried by
        // the event.
        if (infoPushMsg != null && !TextUtils.isEmpty(infoPushMsg.getMsgKey()) && infoPushMsg.getMsgKey().equals(event.getInfoPushMsg().getMsgKey())) {
            DebugLog.getCommAlt().debug("Receive close activity event.");
            closeAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event subscription and the login listener are both removed, so no callback reaches
        // this activity after it is destroyed.
        unregisterEvent(this);
        pushHandler.removeListener();
    }

    @Override
    public void switchFamily() {
        // 关闭对话框，跳转到主页.
        setDialogVisible(false);
        // Opens MainActivity with the new current family id under "switchFamily", then closes this
        // screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("switchFamily", FamilyManager.getCurrentFamilyId());
        startActivity(intent);
        closeAll();
    }

    @Override
    public void dismissAndClose() {
        setDialogVisible(false);
        closeAll();
    }
}
