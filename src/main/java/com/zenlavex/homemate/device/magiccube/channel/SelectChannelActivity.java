/*
 * Lets the user pick a channel for the remote. It fills a type-grouped list from ChannelDao,
 * re-filters it as the user types, and returns the tapped channel's name in the result intent. On
 * start and on the refresh button it asks for location permission, then either starts locating or
 * sends a request with empty province and city; the LocationResultEvent handler feeds the located
 * province and city into that same request. The locating flag ties these together: it blocks
 * repeated refreshes and forces a network request while a refresh is running. After a successful
 * request the list is rebuilt from the database using the current search text.
 */
package com.zenlavex.homemate.device.magiccube.channel;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.homemate.dao.ChannelDao;
import com.zenlavex.homemate.bo.Channel;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.permission.LocationPermissionListener;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.event.LocationResultEvent;
import com.zenlavex.homemate.prefs.LocationPrefs;
import com.zenlavex.homemate.model.channel.ChannelApi;
import com.zenlavex.homemate.model.location.LocationPermissionHelper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.LocationRequester;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.InputMethodUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更改魔方遥控的频道
 */
public class SelectChannelActivity extends BaseActivity {
    private NavigationBar navigationBar;
    private TextView searchTextView;
    private RelativeLayout searchBoxCollapsedLayout;
    private TextView searchTextView2;
    private TextView cancelSearchTextView;
    private EditTextWithCompound searchEditText;
    private ListView deviceListView;
    private ChannelAdapter channelAdapter;
    /**
     * Created once by loadChannels and afterwards only cleared and refilled, so the adapter
     * holding this same list sees every reload after notifyDataSetChanged.
     */
    private List<Channel> channels;
    /**
     * Shared by reference with the adapter, like channels, and filled only when the search text is
     * empty.
     */
    private Map<Integer, Channel> firstChannelByType;
    private ChannelApi channelApi;
    private Map<Integer, Channel> lastChannelByType;
    private String selectedChannelName;
    private LocationPermissionListener permissionListener;
    private boolean locating;//正在获取定位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_channel);
        initViews();
        // Runs before initData so the list and both maps already exist when the adapter is built
        // with them.
        loadChannels("");
        initData();
        initListeners();
        // Uses permissionListener, which initData creates, so this call has to come after it.
        requestLocationPermission();
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        cancelSearchTextView = (TextView) findViewById(R.id.cancelSearchTextView);
        searchEditText = (EditTextWithCompound) findViewById(R.id.searchEditText);
        searchBoxCollapsedLayout = (RelativeLayout) findViewById(R.id.searchBoxCollapsedRelativeLayout);
        searchTextView = (TextView) findViewById(R.id.searchTextView);
        searchTextView2 = (TextView) findViewById(R.id.searchTextView2);
        deviceListView = (ListView) findViewById(R.id.device_lv);
        deviceListView.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // The adapter compares this by name against each row to place the check mark; null means
        // no row is marked.
        selectedChannelName = getIntent().getStringExtra("channel_name");
        permissionListener = new LocationPermissionListener(this,
                getString(R.string.location_permission_no_get_tips), "");
        DebugLog.logger().info("select channel name is :" + selectedChannelName);
        navigationBar.setCenterTitleText(getString(R.string.tv_select_channel));
        navigationBar.setRightImage(R.drawable.icon_refresh);
        ImageView rightImageView = navigationBar.getRightImageView();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightImageView.getLayoutParams();
        // Margins in LayoutParams are in pixels, so this offset does not scale with screen
        // density.
        layoutParams.rightMargin = 36;
        rightImageView.setLayoutParams(layoutParams);
        searchEditText.setHint(getString(R.string.tv_search_channel));
        searchTextView2.setText(getString(R.string.tv_search_channel));


        //初始化adapter，以及数据
        channelAdapter = new ChannelAdapter(getApplicationContext(), channels, R.layout.item_select_channel);
        channelAdapter.setSelectedName(selectedChannelName);
        channelAdapter.setFirstChannels(firstChannelByType);
        channelAdapter.setLastChannels(lastChannelByType);
        // The activity itself is the row listener, so row taps reach onClick with the row layout's
        // id and the Channel tag.
        channelAdapter.setItemClickListener(this);
        deviceListView.setAdapter(channelAdapter);
    }

    private void initListeners() {
        searchTextView.setOnClickListener(this);
        cancelSearchTextView.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reloads from the database on every keystroke, including the clear done by the
                // cancel button, which brings back the full grouped list.
                onSearchTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodUtil.showSoftInput(v);
                } else {
                    InputMethodUtil.hideSoftInput(v);
                }
            }
        });
    }


    /**
     * 加载频道，按搜索内容过滤；搜索内容为空时记录每个类别的第一个和最后一个频道
     */
    private void loadChannels(String channelName) {
        // Existing objects are reused rather than replaced, because the adapter holds references
        // to this exact list and these exact maps.
        if (channels == null) {
            channels = new ArrayList<>();
        }
        if (firstChannelByType == null) {
            firstChannelByType = new HashMap<>();
        }
        if (lastChannelByType == null) {
            lastChannelByType = new HashMap<>();
        }
        channels.clear();
        firstChannelByType.clear();
        lastChannelByType.clear();
        // Types are appended in the order 1, 2, 3, which keeps each type's rows together so the
        // stored first and last entries match their places in the list.
        loadChannelsByType(1, channelName);
        loadChannelsByType(2, channelName);
        loadChannelsByType(3, channelName);
    }

    private void loadChannelsByType(int type, String channelName) {
        List<Channel> typeChannels = ChannelDao.getInstance().findByTypeAndName(type, channelName);
        // During a search both maps stay empty. With an empty search, if type 2 yields A, B, C,
        // then A is stored as first and C as last under key 2.
        if (StringUtil.isEmpty(channelName) && !CollectionUtil.isEmpty(typeChannels)) {
            Channel firstChannel = typeChannels.get(0);
            Channel lastChannel = typeChannels.get(typeChannels.size() - 1);
            firstChannelByType.put(firstChannel.getType(), firstChannel);
            lastChannelByType.put(lastChannel.getType(), lastChannel);
        }
        channels.addAll(typeChannels);
    }

    /**
     * 右侧的刷新
     */
    @Override
    public void onBarRightClick(View view) {
        // The flag is set here and cleared only in the request callbacks or when a location result
        // other than 0 arrives.
        if (!locating) {
            locating = true;
            DebugLog.logger().verbose("点击右边刷新，强制刷新");
            requestLocationPermission();
        } else {
            DebugLog.logger().verbose("已经在定位请求数据，不处理重复点击");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_brand_layout:
                // The Channel comes from the tag set by ChannelAdapter; a null tag still finishes
                // with RESULT_OK, but without a channel_name extra.
                returnSelectedChannel((Channel) v.getTag());
                break;
            case R.id.searchTextView:
                toggleSearchBox();
                break;
            case R.id.cancelSearchTextView:
                // Clearing the text fires the text watcher, which reloads the unfiltered list.
                searchEditText.setText("");
                searchEditText.clearFocus();
                searchBoxCollapsedLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 当搜索内容改变时
     */
    private void onSearchTextChanged(String channelName) {
        loadChannels(channelName);
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索框状态改变
     */
    private void toggleSearchBox() {
        // If the edit text already has focus, only the collapsed box reappears; focus, and so the
        // keyboard, stays.
        if (searchEditText.isFocused()) {
            searchBoxCollapsedLayout.setVisibility(View.VISIBLE);
        } else {
            searchEditText.requestFocus();
            searchBoxCollapsedLayout.setVisibility(View.GONE);
        }
    }

    //选择某一个频道之后
    private void returnSelectedChannel(Channel channel) {
        Intent intent = new Intent();
        if (channel != null) {
            intent.putExtra("channel_name", channel.getChannelName());
        }
        setResult(RESULT_OK, intent);
        finish();
    }



    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(permissionListener)
                .withErrorListener(new PermissionErrorListener())
                .check();
    }

    @Override
    public void showPermissionGranted(String permission) {
        super.showPermissionGranted(permission);
        // An empty permission name or a disabled location service leads straight to a request with
        // empty province and city. Otherwise no request is made here; it comes from
        // onEventMainThread once a location result arrives.
        if (!StringUtil.isEmpty(permission)) {
            if (!LocationPermissionHelper.isLocationEnabled(mContext)) {
                DebugLog.logger().warn("未开启定位服务");
                requestChannelsByLocation("", "");
            } else {
                LocationRequester.startLocation();
            }
        } else {
            requestChannelsByLocation("", "");
        }
    }

    @Override
    public void showPermissionDenied(String permission, boolean permanentlyDenied) {
        // A denial still loads channels, using empty province and city.
        requestChannelsByLocation("", "");
    }

    /**
     * 请求获取频道
     *
     * @param province nullable
     * @param city     nullable
     */
    private void requestChannelsByLocation(String province, String city) {
        // Nulls become empty strings so the replace calls and the comparison with saved values
        // cannot throw. Because replace removes every 省 and 市, 浙江省 and 杭州市 become 浙江 and 杭州.
        city = city == null ? "" : city;
        province = province == null ? "" : province;
        province = province.replace("省", "");
        city = city.replace("市", "");
        // Index 0 is compared with the province and index 1 with the city.
        String[] oldChannels = LocationPrefs.getChannel();
        // The network is skipped only when no refresh is running, the location equals the saved
        // one and the list already has rows. During a refresh locating is true, so the request
        // always goes out; with saved 浙江 and 杭州, a launch in the same place with a non-empty list
        // returns here.
        if (!locating && StringUtil.isEqual(province, oldChannels[0]) && StringUtil.isEqual(city, oldChannels[1])) {
            DebugLog.logger().verbose("地址位置相同: province = " + province + ",city = " + city);
            if (!CollectionUtil.isEmpty(channels)) {
                DebugLog.logger().verbose("本地有数据，不在重新请求");
                return;
            }
        }
        navigationBar.showLoadProgressBar();
        // Saved only once the request succeeds, so a failed request does not store the location.
        final String requestProvince = province;
        // Final copies are needed because province and city were reassigned above, and the
        // anonymous callback can only capture effectively final locals.
        final String requestCity = city;
        if (channelApi==null){
            channelApi = new ChannelApi();
        }
        // One ChannelApi instance is reused across requests, and cancelRequest is called on it
        // before the new province and city are set.
        channelApi.cancelRequest();
        channelApi.setProvince(province);
        channelApi.setCity(city);
        channelApi.setCallBack(new HttpCallBack<List<Channel>>() {
            @Override
            public void onSuccess(HttpResult<List<Channel>> result) {
                navigationBar.cancelLoadProgressBar(true);
                locating = false;
                LocationPrefs.saveChannel(requestProvince, requestCity);
                // The result body is not read here; the list is rebuilt from ChannelDao, keeping
                // the current search text as the filter.
                loadChannels(searchEditText.getText().toString());
                channelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                navigationBar.cancelLoadProgressBar(true);
                // Clearing the flag lets the refresh button work again, while the list and the
                // saved location stay unchanged.
                locating = false;
                DebugLog.logger().error("onFail:" + errorMsg);
            }
        });
        channelApi.request();
    }

    /**
     * 获取定位后的结果
     */
    public void onEventMainThread(LocationResultEvent event) {
        if (event != null) {
            // Only a result of 0 triggers a request; other results only clear the refresh flag.
            if (event.getResult() == 0) {
                requestChannelsByLocation(event.getState(), event.getCity());
            } else {
                locating = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // channelApi is created only on the first request, so it can still be null here.
        if (channelApi != null) {
            channelApi.cancelRequest();
        }
        super.onDestroy();
    }
}
