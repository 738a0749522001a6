/*
 * Shows a bottom popup of play-mode options and sends a "changeMode" command with the tapped
 * option's number. The constructor inflates the layout, attaches the click listener to qualifying
 * direct children of source_ll, and highlights the current mode from the status. Unlike the effect
 * popup, options sit one level deep. In this class a tap only sends the command; the highlight
 * changes only through setCheckIndex, which the constructor and initModel call.
 */
package com.zenlavex.homemate.device.HopeMusic.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.HopeMusic.Bean.HopeCmd;
import com.zenlavex.homemate.device.HopeMusic.PlayerStatus;
import com.zenlavex.homemate.device.HopeMusic.listener.OnCmdSendListener;

/**
 * 模式弹出菜单
 */
public class SelectModelPopupWindow extends BasePopupWindow implements View.OnClickListener {
    private OnCmdSendListener onCmdSendListener;
    private View mMenuView;
    private Context mContext;
    private PlayerStatus playerStatus;
    /**
     * Holds the option rows directly; each row's first child is the image and its second child is
     * the label.
     */
    private LinearLayout source_ll;

    public SelectModelPopupWindow(Activity context, PlayerStatus status, OnCmdSendListener onCmdSendListener) {
        super(context);
        this.mContext = context;
        this.playerStatus = status;
        this.onCmdSendListener = onCmdSendListener;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_set_model_bottom, null);
        source_ll = (LinearLayout) mMenuView.findViewById(R.id.source_ll);
        setListener(source_ll);
        // Tests the field, which was just set from status, so status is never dereferenced when
        // null.
        if(playerStatus != null) {
            setCheckIndex(status.getModel());
        }
        setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.take_photo_anim);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void initModel(int index) {
        setCheckIndex(index);
    }

    /**
     * Turns the mode into its decimal text, so 1 becomes "1", to compare with the image tags.
     */
    public void setCheckIndex(int index) {
        setImgSelect(index + "");
    }

    /**
     * A direct child gets the listener only when it is a LinearLayout whose first child is a
     * ThreeStateImageView; other children stay unclickable.
     */
    private void setListener(LinearLayout parent) {
        if (parent == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            if (view instanceof LinearLayout) {
                View child = ((LinearLayout) view).getChildAt(0);
                if (child instanceof ThreeStateImageView) {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (onCmdSendListener != null && playerStatus != null) {
            Object tag = v.getTag();
            // Only a String tag that parses as an int is sent, boxed as an Integer, so tag "3"
            // sends changeMode 3. Any other tag is dropped silently.
            if (tag instanceof String) {
                try {
                    int index = Integer.parseInt((String) tag);
                    HopeCmd hopeCmd = new HopeCmd("changeMode", Integer.valueOf(index));
                    onCmdSendListener.sendCmd(hopeCmd);
                } catch (NumberFormatException ex) {

                }
            }
        }
    }

    /**
     * Rows whose image has a null tag are left as they are, neither checked nor unchecked, while
     * every other image row is set to match index.
     */
    private void setImgSelect(String index) {
        if (index == null || source_ll == null) {
            return;
        }

        int viewChildCount = source_ll.getChildCount();

        for (int i = 0; i < viewChildCount; i++) {
            View child = source_ll.getChildAt(i);

            if (child instanceof LinearLayout) {
                View imgView = ((LinearLayout) child).getChildAt(0);
                View tvView = ((LinearLayout) child).getChildAt(1);

                if (imgView instanceof ThreeStateImageView) {
                    String tag = (String) imgView.getTag();

                    if (tag != null) {
                        if (tag.equals(index)) {
                            if (tvView instanceof TextView) {

                                ((TextView) tvView).setTextColor(mContext.getResources().getColor(R.color.stroke_auth_code));
                            }
                            ((ThreeStateImageView) imgView).setCheck(true);
                        } else {
                            if (tvView instanceof TextView) {
                                ((TextView) tvView).setTextColor(mContext.getResources().getColor(R.color.black));
                            }
                            ((ThreeStateImageView) imgView).setCheck(false);
                        }
                    }
                }
            }
        }
    }
}
