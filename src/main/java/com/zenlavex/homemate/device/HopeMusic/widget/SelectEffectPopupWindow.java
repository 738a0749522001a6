/*
 * Shows a bottom popup of sound-effect options and sends a "soundEffect" command when one is
 * tapped. The constructor inflates one of two layouts by device type, attaches the click listener
 * to the options nested two levels under style_ll, and highlights the player's current effect. The
 * command value comes from the tapped option container's tag, while highlighting compares the tag
 * on that option's first child image, so both tags must agree for a tap and its highlight to
 * match.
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
 * 音效弹出菜单
 */
public class SelectEffectPopupWindow extends BasePopupWindow implements View.OnClickListener {
    private Context mContext;
    private OnCmdSendListener onCmdSendListener;
    private PlayerStatus playerStatus;
    private View mMenuView;
    /**
     * Outer container whose child LinearLayouts are rows; each row's LinearLayout children are the
     * clickable effect options.
     */
    private LinearLayout style_ll;

    public SelectEffectPopupWindow(Activity context, PlayerStatus playerStatus, int deviceType, OnCmdSendListener onCmdSendListener) {
        super(context);
        this.mContext = context;
        this.playerStatus = playerStatus;
        this.onCmdSendListener = onCmdSendListener;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (deviceType == 57) {//设备类型57使用另一套音效布局
            mMenuView = inflater.inflate(R.layout.pop_set_style_bottom, null);
        } else {
            mMenuView = inflater.inflate(R.layout.hm_pop_set_style_bottom, null);
        }
        // If the inflated layout lacks style_ll, this stays null, and both setListener and
        // setImgSelect return at once, leaving no active options.
        style_ll = (LinearLayout) mMenuView.findViewById(R.id.style_ll);
        setListener(style_ll);
        setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.take_photo_anim);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);

        //初始化一下
        if (playerStatus != null) {
            // Highlights the player's current effect; with a null status, no option starts
            // highlighted.
            initEffect(playerStatus.getEffect());
        }
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing unless both a listener and a status were supplied. The option's tag
        // object is sent unchanged, with no parsing, unlike the mode popup, which converts it to
        // an Integer.
        if (onCmdSendListener != null && playerStatus != null) {
            Object tag = v.getTag();
            HopeCmd hopeCmd = new HopeCmd("soundEffect", tag);
            onCmdSendListener.sendCmd(hopeCmd);
        }
    }

    /**
     * This override and setSelectIndex only redraw the highlight; neither sends a command.
     */
    @Override
    public void initEffect(int index) {
        setImgSelect(index);
    }

    public void setSelectIndex(int index) {
        setImgSelect(index);
    }

    /**
     * Only second-level LinearLayouts get the listener, so the view handed to onClick is the whole
     * option rather than its image or label.
     */
    private void setListener(LinearLayout style_ll) {
        if (style_ll == null) {
            return;
        }

        int viewChildCount = style_ll.getChildCount();

        for (int i = 0; i < viewChildCount; i++) {
            View child = style_ll.getChildAt(i);

            if (child instanceof LinearLayout) {
                int childViewCount = ((LinearLayout) child).getChildCount();

                for (int j = 0; j < childViewCount; j++) {
                    View lastChild = ((LinearLayout) child).getChildAt(j);
                    if (lastChild instanceof LinearLayout) {
                        lastChild.setOnClickListener(this);
                    }
                }
            }
        }
    }

    /**
     * Checks the option whose image tag equals the decimal text of checkEffect and unchecks every
     * other option image, recolouring the labels. For example, checkEffect 2 checks the image
     * tagged "2", gives its label stroke_auth_code and turns the other labels black. A value
     * matching no tag leaves every option unchecked.
     */
    private void setImgSelect(int checkEffect) {
        if (style_ll == null) {
            return;
        }

        int viewChildCount = style_ll.getChildCount();

        for (int i = 0; i < viewChildCount; i++) {
            View child = style_ll.getChildAt(i);

            if (child instanceof LinearLayout) {
                int childViewCount = ((LinearLayout) child).getChildCount();

                for (int j = 0; j < childViewCount; j++) {
                    View lastChild = ((LinearLayout) child).getChildAt(j);
                    View imgView = ((LinearLayout) lastChild).getChildAt(0);
                    View tvView = ((LinearLayout) lastChild).getChildAt(1);

                    if (imgView instanceof ThreeStateImageView) {
                        String tag = (String) imgView.getTag();
                        if (tag.equals("" + checkEffect)) {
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
