package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlavex.anxinzhineng.R;

/**
 * The upgrade button of an upgrade row (UpdateButton: countdown and success), which also shows the
 * prepare state ("Begin upgrade", the only one that takes taps), an upgrade in progress, or any text.
 */
public class ImageCenterButton extends UpdateButton {

    public ImageCenterButton(Context context) {
        super(context);
    }

    public ImageCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrepare() {
        setText(getContext().getString(R.string.begin_upgrade), true);
        setEnabled(true);
    }

    public void showProgressBar() {
        setText(getContext().getString(R.string.upgrade_in_progress), false);
    }

    public void setText(String text, boolean highlight) {
        setText(text);
        setSelected(highlight);
        setEnabled(false);
    }
}
