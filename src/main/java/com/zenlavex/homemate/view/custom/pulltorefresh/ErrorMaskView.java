package com.zenlavex.homemate.view.custom.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Covers a list that has nothing to show: an empty or failed load, with a message; a tap on a
 * failure retries.
 */
public class ErrorMaskView extends FrameLayout {
    private final TextView messageView;

    public ErrorMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    void show(String message, OnClickListener retryListener) {
        messageView.setText(message);
        setOnClickListener(retryListener);
        setClickable(retryListener != null);
        setVisibility(VISIBLE);
    }

    void hide() {
        setVisibility(GONE);
    }
}
