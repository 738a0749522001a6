/*
 * Top-level colored-light screen: a ViewPager with tabs over the mode pages (RGB, temperature,
 * theme and, outside action editing, music), created once and sharing one argument Bundle. In
 * action-edit mode handleAction seeds DeviceSpfCache from the action's command and value2, and
 * onViewCreated opens the page that matches the command. The RGB, temperature and theme pages
 * report edits through onActionChanged, and getAction returns the latest one. Each page selection
 * is saved per device and sent as a tracking event.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.DeviceSpfCache;
import com.zenlavex.homemate.roomfloor.widget.PagerSlidingTabStrip;
import com.zenlavex.homemate.util.StatTracker;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 彩色灯泡主Fragment：向动作编辑、各种灯泡级Fragment传送值；并进行动作编辑的处理。
 */
public class ColorfulLightFragment extends BaseFragment implements BaseColorfulFragment.OnActionChangedListener {
    /**
     * Page order is fixed by createFragments: 0 RGB, 1 temperature, 2 theme, 3 music; the page
     * indexes in reportPage, handleAction and onViewCreated rely on it.
     */
    private ViewPager viewPager;//视图页切换
    private PagerSlidingTabStrip tabStrip;//下面切换条

    private Action action;//动作
    private List<BaseColorfulFragment> fragments;//fragment集合
    private ColorfulPagerAdapter pagerAdapter;//页面切换适配器

    private ColorfulRGBLightFragment rgbFragment;//RGB灯泡设置fragent
    private ColorfulTemperatureLightFragment temperatureFragment;//temperature灯泡设置fragent
    private ColorfulThemeFragment themeFragment;//themed灯泡设置fragent
    private ColorfulLightMusicFragment musicFragment;//音乐灯泡设置fragent
    private boolean isAction = false;//是否是动作编辑页面：true表示是动作编辑页面，false表示是设备详情页面
    private int currentPage = 0;//当前viewPagerF显示fragment的索引
    private List<String> titles = new ArrayList<>();//灯泡模式标题

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // device is inherited from BaseFragment and is read here from the same arguments the pages
        // receive.
        device = (Device) getArguments().getSerializable("device");
        action = (Action) getArguments().getSerializable("action");
        isAction = getArguments().getBoolean("is_action");
        handleAction();
        if (device != null) {
            // Runs after handleAction, in both edit and detail mode, whenever a device is set.
            DeviceSpfCache.clearActionValues(getActivity(), device.getDeviceId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_lifx_rgbw_light, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // With at most four pages, a limit of 3 keeps every page created while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(3);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tab_layout);
        //页面选择监听事件
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected index is kept here, persisted per device, passed to the adapter and
                // reported for tracking.
                currentPage = position;
                DeviceSpfCache.setCurrentPosition(getActivity(), device.getDeviceId(), position);
                if (pagerAdapter != null) {
                    pagerAdapter.showPage(position);
                }
                reportPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The first page is reported once when the view is created.
        reportPage(0);//上报页面事件

        setupPager();//设置PagerSlidingTabStrip

        // Uses the same command to page mapping as handleAction: "theme control" opens page 2,
        // "color temperature" page 1, anything else, including an empty command, page 0.
        if (isAction && action != null) {
            String command = action.getCommand();
            if (!StringUtil.isEmpty(command) && command.equals("theme control")) {
                viewPager.setCurrentItem(2);
            } else if (!StringUtil.isEmpty(command) && command.equals("color temperature")) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * 设置Adapter
     */
    private void setupPager() {
        // Stores the list in the field, so later createFragments calls return these same
        // instances.
        fragments = createFragments();
        if (viewPager != null) {
            // createTitles always gives four titles, while the page list has three entries in
            // action-edit mode.
            pagerAdapter = new ColorfulPagerAdapter(getFragmentManager(), createTitles(), fragments);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager,0);
            tabStrip.refreshTabs();
        }
    }

    /**
     * 上报页面选择
     */
    private void reportPage(int position) {
        // Positions outside 0 to 3 are reported as "none".
        String page = "none";
        switch (position) {
            case 0:
                page = getString(R.string.MTAClick_Property_Light_mode_color);
                break;
            case 1:
                page = getString(R.string.MTAClick_Property_Light_mode_sun);
                break;
            case 2:
                page = getString(R.string.MTAClick_Property_Light_mode_topic);
                break;
            case 3:
                page = getString(R.string.MTAClick_Property_Light_mode_music);
                break;
        }
        StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_LS20W_ID), getString(R.string.MTAClick_Property_Light_mode), page);
    }

    /**
     * 设置灯泡模式的各个fragment
     *
     * @return 各individual灯泡模式的fragment集合List<BaseColorfulFragment>
     */

    private List<BaseColorfulFragment> createFragments() {
        // Returns the existing list once setupPager has stored it, so the pages are built only
        // once.
        if (fragments != null) {
            return fragments;
        }

        List<BaseColorfulFragment> fragmentList = new ArrayList<>();

        // All pages share this one Bundle, so every page sees the same device, action and flag.
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        args.putSerializable("action", action);
        args.putSerializable("is_action", isAction);

        rgbFragment = new ColorfulRGBLightFragment();
        rgbFragment.setActionListener(this);
        rgbFragment.setArguments(args);

        temperatureFragment = new ColorfulTemperatureLightFragment();
        temperatureFragment.setActionListener(this);
        temperatureFragment.setArguments(args);

        themeFragment = new ColorfulThemeFragment();
        themeFragment.setActionListener(this);
        themeFragment.setArguments(args);


        // The music page gets no action listener, so it never updates the edited action.
        musicFragment = new ColorfulLightMusicFragment();
        musicFragment.setArguments(args);

        fragmentList.add(rgbFragment);
        fragmentList.add(temperatureFragment);
        fragmentList.add(themeFragment);
        // The music page exists only outside action editing, so edit mode has three pages.
        if (!isAction) {
            fragmentList.add(musicFragment);
        }
        return fragmentList;
    }

    /**
     * 获得页面TabStrips的名称集合(标签名字)
     *
     * @return 标签名字集合
     */
    private List<String> createTitles() {
        List<String> titleList = new ArrayList<>();
        titleList.add(getActivity().getResources().getString(R.string.colorful_rgb));
        titleList.add(getActivity().getResources().getString(R.string.colorful_temperature));
        titleList.add(getActivity().getResources().getString(R.string.colorful_theme));
        titleList.add(getActivity().getResources().getString(R.string.colorful_music));
        return titleList;
    }

    /**
     * 做动作编辑的预设值处理
     */
    private void handleAction() {
        // 编辑动作时
        if (isAction) {
            // Runs in edit mode even when device or action is null; the cache writes below need
            // both.
            ColorfulThemeHelper.saveStatusDevice(getActivity(), device);
            if (action != null && device != null) {
                String command = action.getCommand();
                if (!StringUtil.isEmpty(command)
                        && command.equals("theme control")) {//主题_模式
                    // Records the mode and page from the command; for example "color temperature"
                    // clears the theme flag and sets page 1.
                    DeviceSpfCache.setThemeSelected(getActivity(), device.getDeviceId(), true);
                    DeviceSpfCache.setCurrentPosition(getActivity(), device.getDeviceId(), 2);
                } else if (!StringUtil.isEmpty(command)
                        && command.equals("color temperature")) {// 色温模式
                    DeviceSpfCache.setThemeSelected(getActivity(), device.getDeviceId(), false);
                    DeviceSpfCache.setCurrentPosition(getActivity(), device.getDeviceId(), 1);
                } else {// 彩色模式
                    DeviceSpfCache.setThemeSelected(getActivity(), device.getDeviceId(), false);
                    DeviceSpfCache.setCurrentPosition(getActivity(), device.getDeviceId(), 0);
                }
                // value2 is stored as its decimal string under the device's RGB action value.
                String actionValue = String.valueOf(action.getValue2());
                DeviceSpfCache.setRgbActionValue(getActivity(), device.getDeviceId(), actionValue);
            }
        }
    }

    /**
     * 返回当前currentItem页面索引对应的fragment页面
     *
     * @return BaseColorfulFragment 当前的fragment
     */
    private BaseColorfulFragment currentFragment() {
        // Without a ViewPager the first page is used.
        int currentIndex = 0;
        if (viewPager != null) {
            currentIndex = viewPager.getCurrentItem();
        }
        // If setupPager has not yet run, this builds a fresh list that is not stored in the field.
        return createFragments().get(currentIndex);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            BaseColorfulFragment fragment = currentFragment();
            // The base refresh is empty, so only pages that override it do anything here.
            fragment.refresh();
        }
    }

    @Override
    public void onActionChanged(Action action) {
        this.action = action;
        DebugLog.getInstance().debug("mAction = " + this.action);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes onViewCreated ran, since tabStrip is set only there.
        tabStrip.removeAllViews();
        tabStrip = null;
        // Detaches the three pages that were given a listener, so they cannot call back after this
        // fragment is destroyed.
        if (temperatureFragment != null) {
            temperatureFragment.setActionListener(null);
        }
        if (rgbFragment != null) {
            rgbFragment.setActionListener(null);
        }
        if (themeFragment != null) {
            themeFragment.setActionListener(null);
        }
        rgbFragment = null;
        temperatureFragment = null;
        themeFragment = null;
        pagerAdapter = null;
    }

    public Action getAction() {
        return action;
    }
}
