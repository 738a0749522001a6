/*
 * Builds a bottom popup from a layout whose source_ll rows each hold an icon and a name. Every row
 * gets this popup as its click listener, and a tap sends changeSource with the row's icon tag
 * through the given OnCmdSendListener. initSource marks the row whose tag equals the source
 * number, first from the player's status at creation and again whenever it is called.
 */
package com.zenlavex.homemate.device.HopeMusic.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.HopeMusic.Bean.HopeCmd;
import com.zenlavex.homemate.device.HopeMusic.PlayerStatus;
import com.zenlavex.homemate.device.HopeMusic.listener.OnCmdSendListener;

/**
 * 音源弹出菜单: each item of source_ll holds the source's icon (tagged with its code) and name; a tap
 * sends "changeSource" with that code.
 */
public class SelectSourcePopupWindow extends BasePopupWindow implements View.OnClickListener {
    private Context mContext;
    private OnCmdSendListener onCmdSendListener;
    private LinearLayout source_ll;

    public SelectSourcePopupWindow(Activity context, PlayerStatus playerStatus, OnCmdSendListener onCmdSendListener) {
        super(context);
        this.mContext = context;
        this.onCmdSendListener = onCmdSendListener;
        View menuView = LayoutInflater.from(context).inflate(R.layout.pop_set_source_bottom, null);
        source_ll = (LinearLayout) menuView.findViewById(R.id.source_ll);
        // Every child of source_ll is treated as a row; onClick and initSource both read its first
        // child's tag.
        for (int i = 0; i < source_ll.getChildCount(); i++) {
            source_ll.getChildAt(i).setOnClickListener(this);
        }
        // Without a status, no row is marked at first.
        if (playerStatus != null) {
            initSource(playerStatus.getSource());
        }
        setContentView(menuView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.take_photo_anim);
        // A semi-transparent dark backdrop behind the menu.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
    }

    @Override
    public void onClick(View v) {
        if (onCmdSendListener != null) {
            // The icon's tag is sent unchanged as the source value.
            onCmdSendListener.sendCmd(new HopeCmd("changeSource", ((LinearLayout) v).getChildAt(0).getTag()));
        }
    }

    /**
     * Checks the item of source.
     */
    @Override
    public void initSource(int source) {
        for (int i = 0; i < source_ll.getChildCount(); i++) {
            LinearLayout item = (LinearLayout) source_ll.getChildAt(i);
            // Tags are compared as strings: source 2 marks a row whose icon tag is "2". Every
            // other row is unmarked and its name turns black.
            boolean checked = String.valueOf(source).equals(item.getChildAt(0).getTag());
            ((ThreeStateImageView) item.getChildAt(0)).setCheck(checked);
            ((TextView) item.getChildAt(1)).setTextColor(mContext.getResources().getColor(
                    checked ? R.color.stroke_auth_code : R.color.black));
        }
    }
}
