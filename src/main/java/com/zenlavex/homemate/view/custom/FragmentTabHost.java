/*
 * Shows one fragment per tab in the container view given to setup, keeping only the selected tab's
 * fragment attached and the others detached. setup must come before addTab, because addTab uses
 * the context and fragment manager that setup stores. Each tab's fragment is found in the manager
 * by its tag, or created on first selection or by preLoadTabFragment. Tab changes go from
 * onTabChanged to doTabChanged, which builds one transaction that detaches lastTab's fragment and
 * adds or attaches the new one. Fragment work is done only while the view is attached to a window,
 * and onAttachedToWindow matches fragments already in the manager to the current tab.
 */
package com.zenlavex.homemate.view.custom;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabHost whose tabs are fragments (android.app) shown in a container: the selected tab's
 * fragment is attached there, the others detached. Each fragment's tag is its tab's tag.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    /**
     * Kept in addTab order; doTabChanged and onAttachedToWindow match entries against a tab tag.
     */
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private OnTabChangeListener onTabChangeListener;
    /**
     * The tab whose fragment is attached in the container, or null before any selection and after
     * release.
     */
    private TabInfo lastTab;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; while false, tab changes touch no
     * fragments.
     */
    private boolean attached;

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * Tabs need a content view; the fragments are shown in the container instead.
     */
    private static class EmptyTabFactory implements TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // The host registers itself with the TabHost, and the override below only stores the
        // caller's listener, so a later setOnTabChangedListener call cannot replace the fragment
        // switching.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new EmptyTabFactory(context));
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        if (attached) {
            // A fragment of this tab restored with the activity is kept detached until selected.
            info.fragment = fragmentManager.findFragmentByTag(info.tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                fragmentManager.beginTransaction().detach(info.fragment).commitAllowingStateLoss();
            }
        }
        // The info goes into tabs before TabHost.addTab, because the TabHost selects the first tab
        // added, and that selection reaches onTabChanged, which must be able to find this entry.
        tabs.add(info);
        addTab(tabSpec);
    }

    /**
     * Creates the fragment of tab index now (detached), instead of on its first selection.
     */
    public void preLoadTabFragment(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        TabInfo info = tabs.get(index);
        if (info.fragment == null) {
            info.fragment = Fragment.instantiate(context, info.clss.getName(), info.args);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(containerId, info.fragment, info.tag);
            // The current tab's fragment stays attached; any other fragment waits detached until
            // doTabChanged attaches it.
            if (info != lastTab) {
                ft.detach(info.fragment);
            }
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        for (TabInfo info : tabs) {
            // Every entry is refreshed from the manager, so fragments that came back with a
            // recreated activity are reused rather than created twice.
            info.fragment = fragmentManager.findFragmentByTag(info.tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                if (info.tag.equals(currentTag)) {
                    lastTab = info;
                } else {
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.detach(info.fragment);
                }
            }
        }
        attached = true;
        // The pending detaches are passed in so that they commit together with the switch to the
        // current tab; executePendingTransactions then runs them at once.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (attached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                // commitAllowingStateLoss commits even after the activity has saved its state, but
                // then this switch is not part of that saved state.
                ft.commitAllowingStateLoss();
            }
        }
        // The caller's listener hears every change, whether or not fragments were switched.
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        // The loop has no break, so with duplicate tags the last matching entry wins.
        for (TabInfo info : tabs) {
            if (info.tag.equals(tabId)) {
                newTab = info;
            }
        }
        // For an unknown tag or the tab already shown, ft comes back as it was given, possibly
        // null, so callers commit only when there is work.
        if (newTab == null || lastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = fragmentManager.beginTransaction();
        }
        if (lastTab != null && lastTab.fragment != null) {
            ft.detach(lastTab.fragment);
        }
        // A new fragment is added under its tab tag so that findFragmentByTag finds it later; a
        // known one is only reattached.
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        lastTab = newTab;
        return ft;
    }

    /**
     * Drops the tabs and listeners (the activity is closing).
     */
    public void release() {
        // Only this host's records are cleared; afterwards doTabChanged finds no tab and leaves
        // the container as it is.
        tabs.clear();
        lastTab = null;
        onTabChangeListener = null;
    }
}
