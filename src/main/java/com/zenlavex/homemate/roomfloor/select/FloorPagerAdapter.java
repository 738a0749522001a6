/*
 * Gives one SelectRoomFragment page per floor, titled with the floor name. Only the page at
 * selectedPage is told which room index to select; every other page gets -1, meaning none.
 */
package com.zenlavex.homemate.roomfloor.select;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenlavex.homemate.bo.Floor;

import java.util.List;

/**
 * One room page per floor, titled with the floor's name; the page of the selected room starts
 * with it selected.
 */
public class FloorPagerAdapter extends FragmentStatePagerAdapter {
    private List<Floor> floors;
    private final int selectedPage;
    /**
     * Used only on the page at selectedPage; both values are fixed at construction and are not
     * changed by setFloors.
     */
    private final int selectedIndex;

    public FloorPagerAdapter(FragmentManager fm, List<Floor> floors, int selectedPage, int selectedIndex) {
        super(fm);
        this.floors = floors;
        this.selectedPage = selectedPage;
        this.selectedIndex = selectedIndex;
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Example: selectedPage 1 and selectedIndex 3 give page 1 index 3 and pages 0 and 2 index
        // -1.
        return SelectRoomFragment.newInstance(floors.get(position), position == selectedPage ? selectedIndex : -1);
    }

    @Override
    public int getCount() {
        return floors == null ? 0 : floors.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // setFloors shows fresh pages even when the floor count is unchanged.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return floors.get(position).getFloorName();
    }
}
