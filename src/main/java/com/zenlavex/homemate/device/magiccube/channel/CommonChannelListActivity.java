/*
 * Lists a device's custom channels and opens the editor for one of them or for a new one. The list
 * filled from CustomChannelDao in createAdapter is the one later cleared and refilled, so each
 * refresh rebuilds it from the local store and notifies the adapter. Each onResume refreshes from
 * that store, then asks the server for the device's channels and refreshes again when the request
 * succeeds.
 */
package com.zenlavex.homemate.device.magiccube.channel;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.homemate.bo.CustomChannel;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.CustomChannelDao;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.ble.FailType;
import com.zenlavex.homemate.model.channel.CustomChannelApi;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.List;

/*
 * 常用通道列表
 *
 */
public class CommonChannelListActivity extends BaseListActivity {

    private List<CustomChannel> channelList;
    private Device device;
    private CustomChannelApi channelApi;

    @Override
    protected View createEmptyView() {
        // This runs from initViews before readIntentData, so it must not touch device; the add
        // button reads device only when tapped.
        View emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_common_channel_list, null, false);
        Button btnAddKey = emptyView.findViewById(R.id.btnAddKey);
        btnAddKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelInfo(null);
            }
        });

        return emptyView;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes channelList directly, the same list object given to the
                // adapter.
                final CustomChannel model = channelList.get(position);
                openChannelInfo(model);
            }
        };
    }

    @Override
    protected BaseAdapter createAdapter() {
        // device was set by readIntentData, which BaseListActivity runs before this.
        channelList = CustomChannelDao.getInstance().getCustomChannels(device.getDeviceId());
        return new CustomChannelAdapter(getApplicationContext(), channelList,
                R.layout.item_common_channel_list);
    }

    @Override
    protected void readIntentData() {
        Intent intent = getIntent();
        device = (Device) intent.getSerializableExtra("device");
        if (device == null) {
            DebugLog.getLogger().error("the device is null");
            finish();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Local data is shown first; the server query then triggers a second refresh on success.
        refreshChannelList();
        loadChannels(device.getDeviceId());
    }

    private void refreshChannelList() {
        // Clearing and refilling in place keeps the list object shared with the adapter and the
        // click listener.
        channelList.clear();
        channelList.addAll(CustomChannelDao.getInstance().getCustomChannels(device.getDeviceId()));
        // The right bar action is shown only while at least one channel exists; with an empty list
        // the empty view's add button opens the editor instead.
        if (getNavigationBar() != null) {
            if (!CollectionUtil.isEmpty(channelList))
                getNavigationBar().setRightBarLayoutVisibility(View.VISIBLE);
            else
                getNavigationBar().setRightBarLayoutVisibility(View.GONE);
        }
        refreshAdapter();
    }

    @Override
    protected void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
        navigationBar.setCenterTitleText(getString(R.string.civ_common_channel));
        // Shown here at creation; the first refreshChannelList in onResume hides it again if the
        // list is empty.
        navigationBar.setRightBarLayoutVisibility(View.VISIBLE);
        navigationBar.setRightText(getString(R.string.join_admin));
    }

    @Override
    public void onBarRightClick(View view) {
        super.onBarRightClick(view);
        DebugLog.getLogger().debugCaller();
        // The right bar action opens the editor in add mode.
        openChannelInfo(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadChannels(String deviceId) {
        // An empty id only logs; no request is made.
        if (StringUtil.isEmpty(deviceId)) {
            DebugLog.getLogger().error("the deviceId is null");
        } else {
            if (channelApi == null) {
                channelApi = new CustomChannelApi();
            }

            HttpCallBack<List<CustomChannel>> querryCallback = new HttpCallBack<List<CustomChannel>>() {
                @Override
                public void onSuccess(HttpResult<List<CustomChannel>> result) {
                    // On success the list is rebuilt from CustomChannelDao rather than from the
                    // result.
                    refreshChannelList();
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    // Error code 3 removes the device locally, posts a device view event and asks
                    // ActivityStack to finish activities except MainActivity; other codes only
                    // show a toast.
                    if (errorCode == 3) {
                        ToastUtil.showFailType(FailType.HTTP, errorCode);
                        DeviceTypeUtil.removeDevice(CommonChannelListActivity.this, device);
                        ViewEvent.postViewEvent("device");
                        ActivityStack.getInstance().finishActivitiesExcept(new String[]{
                                MainActivity.class.getName()});
                    } else {
                        ToastUtil.showFailType(FailType.HTTP, errorCode);
                    }
                }
            };
            channelApi.queryChannels(deviceId, querryCallback);
        }
    }

    private void openChannelInfo(CustomChannel customChannel) {
        Intent intent = new Intent(this, ChannelInfoActivity.class);
        intent.putExtra("device", device);
        // A null channel opens the editor in add mode, with no custom_channel extra.
        if (customChannel != null) {
            DebugLog.getLogger().verbose("toChannelInfoActivity customChannel:" + customChannel);
            intent.putExtra("custom_channel", customChannel);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Only a result that carries a channel triggers this refresh and server reload, which
            // is the edit and delete path; an add returns a null channel and an unchanged save
            // returns no data, both relying on onResume instead.
            if (resultCode == RESULT_OK && data != null) {
                CustomChannel customChannel = (CustomChannel) data.getSerializableExtra("custom_channel");
                DebugLog.getLogger().verbose("onActivityResult customChannel:" + customChannel);
                if (customChannel != null) {
                    refreshChannelList();
                    loadChannels(device.getDeviceId());
                }
            }
        }
    }
}
