/*
 * Shows a screen that holds only a single-button dialog with the NOT_CHINATELECOM_NET message,
 * drawn over a status bar coloured with the transparent colour. The dialog cannot be cancelled, so
 * its button is the only way out. Pressing the button posts a FastControlEvent, finishes the
 * stacked activities except the main screen and the family invite, family deleted and push dialog
 * screens, then dismisses the dialog.
 */
package com.zenlavex.homemate.device;

import android.content.DialogInterface;
import android.os.Bundle;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.infopush.PushDialogActivity;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.home.fastcontrol.FastControlEvent;
import com.zenlavex.homemate.user.family.FamilyDeletedDialogActivity;
import com.zenlavex.homemate.user.family.FamilyInviteDialogActivity;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.view.custom.dialog.ButtonTextStyle;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import de.greenrobot.event.EventBus;

/**
 * 非电信网络提示dialog
 */
public class ChinatelecomDialogActivity extends BaseActivity {

    private CustomizeDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar gets the tran colour, and the third argument is true.
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.tran), true);
        showNotChinatelecomDialog();
    }

    @Override
    protected boolean userDefaultStatusBar() {
        //透明状态栏
        return false;
    }


    private void showNotChinatelecomDialog() {
        String notChinatelecomNet = getResources().getString(R.string.NOT_CHINATELECOM_NET);
        dialog = new CustomizeDialog(this);
        dialog.setContentInCenter(true);
        // Not cancelable, so the back key and taps outside cannot close it.
        dialog.setCancelable(false);
        // The dismiss listener is empty, so dismissal itself triggers nothing more.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.showSingleBtnDialog(notChinatelecomNet, ButtonTextStyle.KNOW_BTN, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // The event is posted before any activity is finished, so subscribers receive it
                // while those screens still exist.
                EventBus.getDefault().post(new FastControlEvent());
                // The four class names listed here are the only activities this call leaves
                // running.
                ActivityStack.getInstance().finishActivitiesExcept(MainActivity.class.getName(), FamilyInviteDialogActivity.class.getName(), FamilyDeletedDialogActivity.class.getName(), PushDialogActivity.class.getName());
                dialog.dismiss();
            }
        });
    }
}
