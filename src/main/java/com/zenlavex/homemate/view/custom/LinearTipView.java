/*
 * A horizontal row holding a tip text and a close icon. Tapping the icon hides the whole row, and
 * isShowDeleteBtn can remove the icon so the tip cannot be closed.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

/**
 * A tip line with a close button that hides it.
 */
public class LinearTipView extends LinearLayout {
    private final TextView textView;
    private final ImageView deleteView;

    public LinearTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        // Width 0 with weight 1 gives the text all the width the icon leaves, so a long tip wraps
        // instead of pushing the icon out.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        deleteView = new ImageView(context);
        deleteView.setImageResource(R.drawable.add_close);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This call resolves to the enclosing LinearTipView, so the whole row disappears
                // rather than just the icon; only a later setVisibility from outside shows it
                // again.
                setVisibility(GONE);
            }
        });
        addView(deleteView);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void isShowDeleteBtn(boolean show) {
        // GONE frees the icon's width for the text.
        deleteView.setVisibility(show ? VISIBLE : GONE);
    }
}
