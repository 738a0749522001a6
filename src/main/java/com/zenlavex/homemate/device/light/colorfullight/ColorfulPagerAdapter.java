/*
 * Pages a fixed list of colourful light fragments in a FragmentStatePagerAdapter, taking each
 * page's title from a parallel list. Titles are indexed like fragments, so both lists must line
 * up.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 七彩灯页面适配器
 */
public class ColorfulPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> titles;
    private List<BaseColorfulFragment> fragments;

    public ColorfulPagerAdapter(FragmentManager fm, List<String> titles, List<BaseColorfulFragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? "" : titles.get(position);
    }

    /**
     * Expects at least three fragments. The chosen page is refreshed and the other two get onShow;
     * any position other than 0 or 1 is treated as page 2. For example, position 1 calls onShow on
     * pages 2 and 0, then refresh on page 1.
     */
    public void showPage(int position) {
        if (position == 0) {
            fragments.get(1).onShow();
            fragments.get(2).onShow();
            fragments.get(0).refresh();
        } else if (position == 1) {
            fragments.get(2).onShow();
            fragments.get(0).onShow();
            fragments.get(1).refresh();
        } else {
            fragments.get(0).onShow();
            fragments.get(1).onShow();
            fragments.get(2).refresh();
        }
    }
}
