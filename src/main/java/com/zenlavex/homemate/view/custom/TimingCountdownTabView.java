/*
 * Builds its two TextView tabs in code as equal-width children. A tap goes through
 * setSelectedPosition, which repaints and notifies; setTabSelectedView only repaints. selected
 * remembers the current tab, so switching style with setArmView or setRemoteView repaints that
 * same tab. Colours are read from the theme manager on every repaint.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.homemate.skin.theme.ThemeManager;

/**
 * Two tabs side by side (timing / countdown, all / abnormal...). A tap selects a tab and tells
 * the OnTabSelectedListener. The arm style fills the selected tab; the remote style only colours
 * its text.
 */
public class TimingCountdownTabView extends LinearLayout {
    private final TextView[] tabs = new TextView[2];
    private int selected;
    private boolean armView;
    private OnTabSelectedListener onTabSelectedListener;

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    public TimingCountdownTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < tabs.length; i++) {
            // Copied to a final local so each click listener keeps its own tab index.
            final int position = i;
            tabs[i] = new TextView(context);
            tabs[i].setGravity(Gravity.CENTER);
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            tabs[i].setPadding(padding, padding, padding, padding);
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position);
                }
            });
            // Width 0 with weight 1 splits the row equally between the tabs.
            addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Starts on the left tab, in remote style since armView is still false.
        setTabSelectedView(0);
    }

    public void initName(String left, String right) {
        tabs[0].setText(left);
        tabs[1].setText(right);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    public void setArmView(boolean armView) {
        this.armView = armView;
        // Repaints in the new style without notifying the listener.
        setTabSelectedView(selected);
    }

    public void setRemoteView(boolean remoteView) {
        setArmView(!remoteView);
    }

    /**
     * Selects the tab and tells the listener.
     */
    public void setSelectedPosition(int position) {
        setTabSelectedView(position);
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(position);
        }
    }

    /**
     * Shows the tab as selected without telling the listener.
     */
    public void setTabSelectedView(int position) {
        // A position other than 0 or 1 leaves both tabs unselected.
        selected = position;
        // Read on every call, so a changed theme colour appears at the next repaint.
        int theme = ThemeManager.getInstance().getThemeColor();
        for (int i = 0; i < tabs.length; i++) {
            boolean on = i == position;
            tabs[i].setSelected(on);
            tabs[i].setBackgroundColor(on && armView ? theme : Color.TRANSPARENT);
            // Arm style gives the selected tab a theme background and white text; remote style
            // gives it theme-coloured text on transparent; unselected tabs are gray on transparent
            // in both.
            tabs[i].setTextColor(on ? (armView ? Color.WHITE : theme) : Color.GRAY);
        }
    }
}
