/*
 * Lets the user pick one of three security commands for a timing action from a bottom popup: away
 * arming, home arming or disarming. The caller sets an Action and a listener, then calls refresh.
 * refresh loads the family's security items asynchronously and, through a Handler, either opens
 * the popup or shows a no-device dialog. Each option click writes a device id and command into the
 * shared Action, re-highlights the chosen option and hands the Action to the listener.
 */
package com.zenlavex.homemate.device.timing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Security;
import com.zenlavex.homemate.dao.SecurityDao;
import com.zenlavex.homemate.device.timing.editor.TimingActionListener;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.security.dialog.SecurityDialogApi;
import com.zenlavex.homemate.security.dialog.SecurityDialogs;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.PopupUtil;

import java.util.ArrayList;

/**
 * 选择安防类型动作
 */
public class SecurityTypePicker implements View.OnClickListener {

    private Context context;
    private TextView disarmTv;
    private TextView insideHomeTv;
    private TextView outTv;
    private SecurityDialogApi securityService;
    private int themeColor;
    private int blackColor;
    /**
     * Captured once in the constructor. It is used for the action's uid and for every security
     * lookup.
     */
    private String familyId;
    /**
     * When non-empty, this colour string replaces themeColor for the highlighted option. It is
     * parsed with Color.parseColor on each highlight.
     */
    protected String customColor;
    private View popupView;

    private View contentView;

    public SecurityTypePicker(Activity context) {
        this.context = context;
        securityService = new SecurityDialogs();
        familyId = FamilyManager.getCurrentFamilyId();
        // The first child of the activity's content frame, its root layout, becomes the anchor the
        // popup is shown against.
        contentView = (ViewGroup) context.findViewById(android.R.id.content);
        contentView =  ((ViewGroup) contentView).getChildAt(0);
        // The theme colour comes from the app setting when one is present, and from the green
        // resource otherwise.
        String color = AppSettingUtil.getTopicColor();
        if (color != null) {
            themeColor = Color.parseColor(color);
        } else {
            themeColor = ContextCompat.getColor(context, R.color.green);
        }
        blackColor = ContextCompat.getColor(context, R.color.black);
    }

    private Action action;

    /**
     * 设置动作
     *
     * @param action
     */
    public void setAction(Action action) {
        // The action must be non-null. It is kept by reference, so option clicks change the
        // caller's object; its uid is set to the current family id here.
        this.action = action;
        this.action.setUid(familyId);
    }

    private TimingActionListener listener;

    public void setListener(TimingActionListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        // The loaded items are not read; only the success flag decides what is shown.
        securityService.loadSecurityItemsAsync(familyId, null, new SecurityDialogApi.SecurityArmCallback() {


            @Override
            public void onResult(boolean success, ArrayList<Object> arrayList) {
                if (!success) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }



        });

    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the picker, not on the callback's thread. Message 1 opens the popup and message 2
     * shows the no-device dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showPopup();
            } else if (msg.what == 2) {
                securityService.showNoDeviceDialog(context);
            }
        }
    };

    private void showPopup() {
        // The popup and its views are created once and reused on later refreshes; only the
        // highlight is redone on each call.
        if (popupWindow == null) {
            if (popupView == null) {
                popupView = LayoutInflater.from(context)
                        .inflate(R.layout.dialog_select_security_type, null);
            }
            outTv = (TextView) popupView.findViewById(R.id.out_tv);
            insideHomeTv = (TextView) popupView.findViewById(R.id.inhome_tv);
            disarmTv = (TextView) popupView.findViewById(R.id.disarm_tv);
            popupView.findViewById(R.id.emptyView).setOnClickListener(this);
            popupView.findViewById(R.id.out_tv).setOnClickListener(this);
            popupView.findViewById(R.id.inhome_tv).setOnClickListener(this);
            popupView.findViewById(R.id.disarm_tv).setOnClickListener(this);
            popupView.findViewById(R.id.dismiss_tv).setOnClickListener(this);
            // The popup fills the whole screen. Tapping the emptyView area around the options
            // closes it.
            popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            PopupUtil.initPopupWithAnim(popupWindow, ContextCompat.getDrawable(context, R.color.popup_bg), 2);

        }
        // With no action set, the empty command changes no option colour.
        String command = "";
        if (action != null) {
            command = action.getCommand();
        }
        updateColors(command);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private PopupWindow popupWindow;

    /**
     * 高亮类型值
     *
     * @param command
     */
    private void updateColors(String command) {
        // Exactly one option gets the custom or theme colour and the other two turn black. A
        // command outside the three known values changes no colour.
        if (command != null) {
            if (command.equals("inside security")) {
                if (!TextUtils.isEmpty(customColor)) {
                    insideHomeTv.setTextColor(Color.parseColor(customColor));
                } else {
                    insideHomeTv.setTextColor(themeColor);
                }
                outTv.setTextColor(blackColor);
                disarmTv.setTextColor(blackColor);
            } else if (command.equals("outside security")) {
                insideHomeTv.setTextColor(blackColor);
                if (!TextUtils.isEmpty(customColor)) {
                    outTv.setTextColor(Color.parseColor(customColor));
                } else {
                    outTv.setTextColor(themeColor);
                }
                disarmTv.setTextColor(blackColor);
            } else if (command.equals("cancel security")) {
                insideHomeTv.setTextColor(blackColor);
                outTv.setTextColor(blackColor);
                if (!TextUtils.isEmpty(customColor)) {
                    disarmTv.setTextColor(Color.parseColor(customColor));
                } else {
                    disarmTv.setTextColor(themeColor);
                }
            }
        }
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Every click, dismissal included, ends by passing the current action to the listener.
        // Option clicks need setAction to have been called first.
        switch (view.getId()) {
            case R.id.emptyView:
            case R.id.dismiss_tv:
                popupWindow.dismiss();
                break;
            case R.id.out_tv:
                // Arming away takes the id of the family's security record of type 1, arming at
                // home the one of type 0, or "" when there is none.
                Security homeSecurity = SecurityDao.getInstance().getSecurity(familyId, 1);
                action.setDeviceId(homeSecurity != null ? homeSecurity.getSecurityId() : "");
                action.setCommand("outside security");
                updateColors("outside security");
                break;
            case R.id.inhome_tv:
                Security awaySecurity = SecurityDao.getInstance().getSecurity(familyId, 0);
                action.setDeviceId(awaySecurity != null ? awaySecurity.getSecurityId() : "");
                action.setCommand("inside security");
                updateColors("inside security");
                break;
            case R.id.disarm_tv:
                // Disarming looks up no security record; the device id is set to a single space.
                action.setDeviceId(" ");
                action.setCommand("cancel security");
                updateColors("cancel security");
                break;
        }
        if (listener != null) {
            listener.onActionSelected(action);
        }
    }

}
