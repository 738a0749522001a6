package com.zenlavex.homemate.device.HopeMusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An option's icon in the music popups: normal, pressed or checked (the option in force).
 */
public class ThreeStateImageView extends ImageView {

    public ThreeStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheck(boolean check) {
        setSelected(check);
    }
}
