/*
 * Lists scanned Wi-Fi networks for a lock to choose from. Each row shows the SSID, a check mark
 * for the chosen SSID, a lock icon for encrypted networks, and one of three signal icons picked
 * from RSSI bands.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Context;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.lock.response.ScanSsidReport;
import com.zenlavex.homemate.view.custom.adapter.CommonAdapter;
import com.zenlavex.homemate.view.custom.adapter.ViewHolder;

import java.util.List;

public class WifiSsidAdapter extends CommonAdapter {

    /**
     * Compared by exact string equality; null means no row shows the check mark.
     */
    private String selectedSsid;

    @Override
    public void convert(ViewHolder holder, Object t) {
        bindSsid(holder, (ScanSsidReport) t);
    }

    /**
     * Redraws every row so the check mark moves to the newly chosen SSID.
     */
    public void setSelectedSsid(String selectedSsid) {
        this.selectedSsid = selectedSsid;
        notifyDataSetChanged();
    }

    public WifiSsidAdapter(Context mContext, List mDatas, int itemLayoutId) {
        super(mContext, mDatas, itemLayoutId);
    }

    public void bindSsid(ViewHolder holder, ScanSsidReport ssidReport) {

        String ssid = ssidReport.getSsid();
        holder.setText(R.id.tvName, ssid);
        if (selectedSsid != null && selectedSsid.equals(ssid)) {
            holder.setVisibility(R.id.ivChecked, View.VISIBLE);
        } else {
            // INVISIBLE instead of GONE keeps the check mark's space, so the row layout stays the
            // same whether or not it is checked.
            holder.setVisibility(R.id.ivChecked, View.INVISIBLE);
        }

        // 1 表示无加密
        if (1 == ssidReport.getEnc()) {
            holder.setVisibility(R.id.ivLock, View.GONE);
        } else {
            holder.setVisibility(R.id.ivLock, View.VISIBLE);
        }
        // Three bands: below 34 shows the weakest icon, 34–66 the middle one, and 67 or more the
        // strongest. For example, 50 gives the middle icon and 67 the strongest.
        int rssi = ssidReport.getRssi();
        if (rssi < 34) {
            holder.setBackgroundResource(R.id.ivRssi, R.drawable.ap_wifi_rssi1);
        } else if (rssi < 67) {
            holder.setBackgroundResource(R.id.ivRssi, R.drawable.ap_wifi_rssi2);
        } else {
            holder.setBackgroundResource(R.id.ivRssi, R.drawable.ap_wifi_rssi3);
        }
    }
}
