package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text that counts down (an arming delay); its listener hears when the count ends.
 */
public class CountdownTextView extends TextView {

    public interface OnCountdownFinishedListener {
        void onCountdownFinished();
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
