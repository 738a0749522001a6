/*
 * Drives a ViewPager of room pages whose items are fragments, not views. Adds, attaches, detaches
 * and removes from one pending transaction, committed in finishUpdate. Item positions come from
 * the fragment's place in the current list, so updateFragments keeps surviving pages. Menu
 * visibility and user-visible hint are set only on the page the pager marks primary.
 */
package com.zenlavex.homemate.common.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's room pages. Pages are framework fragments kept by identity, so a list update
 * keeps the pages that stay and drops the ones that went.
 */
public class HomePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private List<Fragment> fragments;
    /**
     * One transaction is shared by all instantiateItem and destroyItem calls of a pager update.
     * finishUpdate commits it and sets it back to null.
     */
    private FragmentTransaction transaction;
    /**
     * The page now shown. instantiateItem and setPrimaryItem compare against it, so only this
     * fragment has its menu and visible hint switched on.
     */
    private Fragment primary;

    public HomePagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        // The list is copied, so later changes to the caller's list reach the pager only through
        // updateFragments.
        this.fragments = new ArrayList<>(fragments);
    }

    public void updateFragments(List<Fragment> fragments) {
        this.fragments = new ArrayList<>(fragments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Lookup is by identity through indexOf. If the new list is [B, A] and was [A, B], A
        // reports 1 and is moved, not rebuilt. A fragment no longer listed gives POSITION_NONE,
        // and the pager then calls destroyItem for it.
        int index = fragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        // A fragment already known to the manager is reattached, keeping its instance and state.
        // Only a fragment never added is placed into the container.
        if (fragment.isAdded() || fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        // New non-primary pages start hidden from the options menu and report not visible, until
        // setPrimaryItem selects them.
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        // A page still in the list is only detached, so its view is dropped but the fragment can
        // be reattached later. A page gone from the list is removed outright.
        if (fragments.contains(fragment)) {
            transaction.detach(fragment);
        } else {
            transaction.remove(fragment);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Runs the queued operations right away, so the fragments' views exist before the
            // pager matches them in isViewFromObject. The allowing-state-loss form does not throw
            // after the activity saved its state.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is the fragment's own root view. Until the transaction commits it is null
        // and matches nothing.
        return ((Fragment) object).getView() == view;
    }
}
