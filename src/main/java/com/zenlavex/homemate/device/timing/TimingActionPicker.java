/*
 * Offers a device's timing action choices in a bottom dialog: on, off, toggle, or opening
 * colour-light control. The caller supplies the Action, the Device and a listener. refresh waits
 * for the family's security items to load, then, through a Handler, builds the dialog and shows it
 * with the current command highlighted. Picking an item writes the device id and command into the
 * shared Action and passes the Action to the listener.
 */
package com.zenlavex.homemate.device.timing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.device.light.action.ColorfulLightActionActivity;
import com.zenlavex.homemate.device.timing.editor.TimingActionListener;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.widget.dialog.ActionBottomDialog;
import com.zenlavex.homemate.roomfloor.widget.dialog.ItemClickListener;
import com.zenlavex.homemate.security.dialog.SecurityDialogApi;
import com.zenlavex.homemate.security.dialog.SecurityDialogs;
import com.zenlavex.homemate.util.AppSettingUtil;

import java.util.ArrayList;

/**
 * 选择设备关联动作
 */
public class TimingActionPicker {

    private Activity activity;
    private SecurityDialogApi securityService;
    private int themeColor;
    private int blackColor;
    private String familyId;
    private View contentView;

    public TimingActionPicker(Activity activity) {
        this.activity = activity;
        securityService = new SecurityDialogs();
        familyId = FamilyManager.getCurrentFamilyId();
        contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // This is the activity's root layout, the first child of its content frame.
        contentView =  ((ViewGroup) contentView).getChildAt(0);
        // The topic colour from app settings, or the green resource when none is set, marks the
        // current command.
        String color = AppSettingUtil.getTopicColor();
        if (color != null) {
            themeColor = Color.parseColor(color);
        } else {
            themeColor = ContextCompat.getColor(activity, R.color.green);
        }
        blackColor = ContextCompat.getColor(activity, R.color.black);
    }

    private Device device;
    private Action action;
    private TimingActionListener listener;

    /**
     * 设置动作,设备对象
     *
     * @param action
     * @param device
     */
    public void setActionAndDevice(Action action, Device device) {
        this.action = action;
        this.device = device;
        // Both arguments must be non-null before any item is clicked. The action is stamped with
        // the current family id here.
        this.action.setFamilyId(familyId);
    }



    public void setListener(TimingActionListener listener) {
        this.listener = listener;
    }

    /**
     * 请求完成后显示动作选择框
     */
    public void refresh() {
        // The dialog opens once the load finishes, whether it succeeded or not; the result list is
        // ignored.
        securityService.loadSecurityItemsAsync(familyId, null, new SecurityDialogApi.SecurityArmCallback() {

            @Override
            public void onResult(boolean success, ArrayList<Object> arrayList) {
                handler.sendEmptyMessage(1);
            }
        });

    }

    /**
     * A no-argument Handler, so message 1 is handled on the looper of the thread that created the
     * picker, and the dialog is built there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showActionDialog();
            }
        }
    };


    private ActionBottomDialog actionDialog;

    /**
     * A new dialog is built on each call. Item positions follow the order of this array, which
     * both the switch below and highlightCommand depend on.
     */
    private void showActionDialog() {
        String[] device_action_on_off = {activity.getString(R.string.device_on),
                activity.getString(R.string.device_off), activity.getString(R.string.action_toggle), activity.getString(R.string.action_open_color_control)};
        actionDialog = new ActionBottomDialog(activity, device_action_on_off, null);
        actionDialog.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionDialog.dismiss();
                // Every item, colour control included, first points the action at the supplied
                // device.
                action.setDeviceId(device.getDeviceId());
                switch (position) {
                    case 0:
                        action.setCommand("on");
                        // On, off and toggle clear any theme id left on the action.
                        action.setThemeId("");
                        break;
                    case 1:
                        action.setCommand("off");
                        action.setThemeId("");
                        break;
                    case 2:
                        action.setCommand("toggle");
                        action.setThemeId("");
                        break;
                    case 3:
                        /**彩光控制*/
                        //打开彩光设置页面并回调结果
                        Intent intent = new Intent();
                        intent.setClass(activity, ColorfulLightActionActivity.class);
                        intent.putExtra("device", device);
                        intent.putExtra("action", action);
                        // Request code 1 marks this launch when the colour page returns to the
                        // activity. The listener below is still called at once with the action as
                        // it stands.
                        activity.startActivityForResult(intent, 1);
                        break;
                }
                if (listener != null) {
                    listener.onActionSelected(action);
                }
            }
        });
        // A null action gives an empty command, which highlightCommand maps to the colour item.
        String command = "";
        if (action != null) {
            command = action.getCommand();
        }
        highlightCommand(command);
        actionDialog.setTitleText(activity.getString(R.string.device_set_action_tip))
                .setCancelableOnTouchOutside(true)
                .setLayoutAnimation((LayoutAnimationController) null)
                .show();
    }


    /**
     * 匹配所选action
     *
     * @param command
     */
    private void highlightCommand(String command) {
        // Any command other than on, off or toggle, an empty string included, highlights position
        // 3. A null command highlights nothing.
        if (command != null) {
            if (command.equals("on")) {
                actionDialog.setItemColor(0, themeColor);
            } else if (command.equals("off")) {
                actionDialog.setItemColor(1, themeColor);
            } else if (command.equals("toggle")) {
                actionDialog.setItemColor(2, themeColor);
            } else {
                actionDialog.setItemColor(3, themeColor);
            }
        }
    }

}
