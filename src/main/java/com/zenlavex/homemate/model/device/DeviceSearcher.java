/*
 * Finds devices that were already added, by searching for gateways on the local network.
 * startSearch searches only over Wi-Fi. Each batch of found gateways is matched to stored devices
 * by uid and model, and only devices of type 116 are kept. Results and failures go to the callback
 * given to setCallback. The underlying searcher is built once and reused by later searches.
 */
package com.zenlavex.homemate.model.device;

import android.content.Context;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.searchgateway.BaseGatewaySearcher;
import com.zenlavex.searchgateway.bo.GatewayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索已添加的设备。
 */
public class DeviceSearcher {

    private Context context;
    private BaseGatewaySearcher searcher;

    public interface SearchCallback {
        void onSearchResult(List<Device> deviceList);

        void onSearchFailed(int errorCode);
    }

    public DeviceSearcher(Context context) {
        this.context = context;
    }

    /**
     * 搜索设备
     */
    public void startSearch() {
        if (NetUtils.isWifiConnected(context)) {
            initSearcher();
            searcher.startSearch();
        } else if (callback != null) {
            // Without Wi-Fi, 316 is reported when some other network is available and 319 when
            // none is. With no callback set, nothing is reported at all.
            int errorCode = NetUtils.isNetworkAvailable(context) ? 316 : 319;
            callback.onSearchFailed(errorCode);
        }
    }

    private void initSearcher() {
        if (searcher == null) {
            // The anonymous searcher reads the callback field when results arrive, so a callback
            // set after startSearch still gets later results.
            searcher = new BaseGatewaySearcher(context) {
                @Override
                public void onSearchResult(List<GatewayInfo> gatewayInfos) {
                    List<Device> deviceList = new ArrayList<Device>();
                    // An empty or null result still calls onSearchResult, with an empty list.
                    if (CollectionUtil.isNotEmpty(gatewayInfos)) {
                        for (GatewayInfo gatewayInfo : gatewayInfos) {
                            // Gateways with no stored device, or whose device has another type,
                            // are dropped without notice.
                            Device device = DeviceDao.getInstance().getDeviceByUidModel(gatewayInfo.uid, gatewayInfo.model);
                            if (device != null
                                    && device.getDeviceType() == 116) {
                                deviceList.add(device);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onSearchResult(deviceList);
                    }
                }
            };
        }
    }

    /**
     * 设置搜索回调
     *
     * @param callback
     */
    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    private SearchCallback callback;


}
