package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The remaining time of a temporary password.
 */
public class MyCountdownTextView extends TextView {

    public MyCountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
