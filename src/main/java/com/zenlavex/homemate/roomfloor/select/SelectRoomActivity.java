/*
 * Lets the user pick a room, with one floor per ViewPager page and a tab strip across floors. It
 * starts a RoomFloorLocator with the room from "it_room" and acts as its callback. showFloors
 * builds the pager on the first call and afterwards only swaps the floors, while hideViews hides
 * the pager and the tabs. Each floor's SelectRoomFragment reports a tap through finishWithResult,
 * which returns that floor's room list and the tapped index. Every exit path uses the same
 * slide-down animation.
 */
package com.zenlavex.homemate.roomfloor.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.roomfloor.util.RoomImageUtil;
import com.zenlavex.homemate.roomfloor.widget.PagerSlidingTabStrip;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class SelectRoomActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SelectRoomContract.SelectRoomCallback {

    private NavigationBar navigationBar;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private FloorPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    private RoomFloorLocator presenter;

    private int selectedPage = 0;
    private int selectedRoomIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_room);
        StatusBarHelper.setTransparentStatusBar(this);
        bindViews();
        initData();
    }

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    private void bindViews() {
        navigationBar = (NavigationBar) findViewById(R.id.nb);
        viewPager = (ViewPager) findViewById(R.id.rooms_vp);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_psts);
    }

    private void initData() {
        //确保存在预设场景图
        if (!RoomImageUtil.hasAllDefaultImages()) {
            // The check runs on this thread; only the creation of default images moves to an IO
            // thread, and loading continues without waiting for it.
            ThreadManager.getInstance().submitIoTask(new Runnable() {
                @Override
                public void run() {
                    RoomImageUtil.initDefaultImages();
                }
            });
        }

        fragmentManager = getSupportFragmentManager();
        Room room = (Room) getIntent().getSerializableExtra("it_room");

        // setCallback comes before locateRoom because the result goes to whatever callback is set
        // when it arrives.
        presenter = new RoomFloorLocator().setCallback(this);
        presenter.locateRoom(room);

        setListeners();
    }


    private void setListeners() {
        navigationBar.setBarLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectRoomActivity.this.onBarLeftClick(v);
            }
        });

        viewPager.addOnPageChangeListener(this);
    }

    public void finishWithResult(List<Room> rooms, int selectedIndex) {
        // Copying into an ArrayList gives putExtra a Serializable list, and a null input becomes
        // an empty list.
        ArrayList<Room> roomList = new ArrayList<Room>();
        if (rooms != null) {
            roomList.addAll(rooms);
        }
        Intent intent = new Intent();
        intent.putExtra("it_rooms", roomList);
        intent.putExtra("it_selected_index", selectedIndex);
        setResult(RESULT_OK, intent);
        finish();
        // Called after finish so the closing transition slides down instead of using the default.
        overridePendingTransition(0, R.anim.top_2_bottom_out);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void showFloors(List<Floor> floors, Room room, int page, int index) {
        selectedPage = page;
        selectedRoomIndex = index;
        // The adapter is built once, with the initial page and room index. Later calls only
        // replace the floors and leave the off-screen limit and tab visibility as they were.
        if (pagerAdapter == null) {
            pagerAdapter = new FloorPagerAdapter(fragmentManager, floors, selectedPage, selectedRoomIndex);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager, selectedPage);
            if (floors != null) {
                int size = floors.size();
                // An off-screen limit of size - 1 keeps every floor page alive; with a single
                // floor the tabs are hidden.
                if (size > 1) {
                    viewPager.setOffscreenPageLimit(size - 1);
                    tabStrip.setVisibility(View.VISIBLE);
                } else {
                    tabStrip.setVisibility(View.GONE);
                }
            }
        } else {
            pagerAdapter.setFloors(floors);
        }
        // Runs on both paths, so each result moves the pager to the located floor with animation.
        viewPager.setCurrentItem(selectedPage, true);
    }

    @Override
    public void hideViews() {
        tabStrip.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.top_2_bottom_out);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBarLeftClick(View view) {
        super.onBarLeftClick(view);
        overridePendingTransition(0, R.anim.top_2_bottom_out);
    }


}
