package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

/**
 * The "offline" mark over a device that does not answer.
 */
public class OfflineView extends TextView {

    public OfflineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.offline);
    }
}
