/*
 * Stacks a tab row above a frame holding the content view, with the dimmed overlay added after it
 * so the overlay draws on top. The overlay holds one menu view per tab, its children matching the
 * tabs by index. currentTab is the only state: -1 when closed, otherwise the open tab's index.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of filter tabs above a content view. Tapping a tab opens its menu view over the content
 * (tapping it again, or the dimmed area, closes it); setTabText puts the choice made on the open
 * tab and closes the menu.
 */
public class DeviceFilterMenu extends LinearLayout {
    private final LinearLayout tabLayout;
    private final FrameLayout containerLayout;
    private final FrameLayout popupLayout;
    private int currentTab = -1;

    public DeviceFilterMenu(Context context) {
        this(context, null);
    }

    public DeviceFilterMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        containerLayout = new FrameLayout(context);
        addView(containerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        popupLayout = new FrameLayout(context);
        popupLayout.setBackgroundColor(Color.parseColor("#88000000"));
        popupLayout.setVisibility(GONE);
        popupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    /**
     * popupViews needs at least as many entries as tabTexts, the i-th view being the i-th tab's
     * menu; calling this again rebuilds everything.
     */
    public void setDeviceFilterMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        tabLayout.removeAllViews();
        popupLayout.removeAllViews();
        // Taking the overlay out of the container first lets it be added again below, since a view
        // may have only one parent; contentView likewise must have no parent.
        containerLayout.removeAllViews();
        for (int i = 0; i < tabTexts.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(tabTexts.get(i));
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(index);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            tabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            View popupView = popupViews.get(i);
            popupView.setVisibility(GONE);
            popupLayout.addView(popupView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        containerLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        containerLayout.addView(popupLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void switchMenu(int index) {
        if (index == currentTab) {
            closeMenu();
            return;
        }
        // Shows only the chosen menu and marks only its tab as selected. The loop runs to the
        // overlay's child count, which matches the tab count after setDeviceFilterMenu.
        for (int i = 0; i < popupLayout.getChildCount(); i++) {
            popupLayout.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
            tabLayout.getChildAt(i).setSelected(i == index);
        }
        popupLayout.setVisibility(VISIBLE);
        currentTab = index;
    }

    public boolean isShowing() {
        return currentTab != -1;
    }

    public void closeMenu() {
        if (currentTab != -1) {
            // Only the overlay is hidden; the menu views keep their visibility until the next
            // switchMenu sets it again.
            tabLayout.getChildAt(currentTab).setSelected(false);
            popupLayout.setVisibility(GONE);
            currentTab = -1;
        }
    }

    public void setTabText(String text) {
        // With no tab open the text is dropped and closeMenu does nothing.
        if (currentTab != -1) {
            ((TextView) tabLayout.getChildAt(currentTab)).setText(text);
        }
        closeMenu();
    }

    /**
     * Puts back the title of tab index.
     */
    public void resetTabText(List<String> tabTexts, int index) {
        // Indexes outside the tabs or outside the list are ignored.
        if (index >= 0 && index < tabLayout.getChildCount() && index < tabTexts.size()) {
            ((TextView) tabLayout.getChildAt(index)).setText(tabTexts.get(index));
        }
    }
}
