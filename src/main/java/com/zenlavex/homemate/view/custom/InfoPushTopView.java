/*
 * A clickable frame with a centred icon and a red dot in its top-end corner. setImageViewRes
 * changes the icon and setHintViewVisible shows or hides the dot.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenlavex.anxinzhineng.R;

/**
 * The message button of the home title bar: an icon with a red dot while messages are unread.
 */
public class InfoPushTopView extends FrameLayout {
    private final ImageView imageView;
    private final ImageView hintView;

    public InfoPushTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        hintView = new ImageView(context);
        hintView.setImageResource(R.drawable.red_dot);
        // GONE rather than INVISIBLE, so the hidden dot takes no room in the layout.
        hintView.setVisibility(GONE);
        // 8 dp converted to pixels, for example 24 px at density 3; the cast truncates, so at
        // density 1.33 the result 10.64 becomes 10.
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        addView(hintView, new LayoutParams(dot, dot, Gravity.TOP | Gravity.END));
        setClickable(true);
    }

    public void setImageViewRes(int resId) {
        imageView.setImageResource(resId);
    }

    public void setHintViewVisible(boolean visible) {
        hintView.setVisibility(visible ? VISIBLE : GONE);
    }
}
