/*
 * Shows a Wi-Fi list for the user to pick the network the device should join, and returns the pick
 * to the caller through setResult. The list comes from the wifiList extra on each resume, or from
 * ApConfigManager after the title bar's refresh button. It is kept in wifiList alongside the
 * adapter so that tap positions map to items. Entries are either EntityWifi or ScanResult,
 * returned with parameter 1 or 0 respectively.
 */
package com.zenlavex.homemate.device.ap;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.EntityWifi;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.device.manage.adapter.ApWifiListAdapter;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApSelectWifiActivity extends BaseActivity implements ApConfigManager.WifiListCallback {

	private ApWifiListAdapter wifiAdapter;
	private NavigationBar navigationBar;
	private ApConfigManager wifiScanner;
	private List<Object> wifiList = new ArrayList<>();
	/**
	 * SSID of the last weak network the user was warned about; tapping that network again skips
	 * the warning.
	 */
	private String selectedSsid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_wifi_list);
		wifiScanner = ApConfigManager.getInstance();
		wifiAdapter =  new ApWifiListAdapter(this);
 		navigationBar = (NavigationBar) findViewById(R.id.navigationBar_wifi_list);
		navigationBar.setBarRightListener(this);
		ListView wifiListView = (ListView) findViewById(R.id.wifiListView);
 		wifiListView.setAdapter(wifiAdapter);
		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int invalidSectionPosition = wifiAdapter.findInvalidSectionPosition();
				// Taps at or after the adapter's invalid section are ignored; -1 means there is no
				// such section, so every row can be picked.
				if (position < invalidSectionPosition || invalidSectionPosition == -1) {
					// An EntityWifi with rssi below 25 or a ScanResult with level below -70 dBm
					// counts as weak.
					boolean weakSignal = false;
					String ssid;
					Intent data = new Intent();
					Object item = wifiList.get(position);
					if (item != null && item instanceof  EntityWifi) {
						EntityWifi wifi = (EntityWifi) item;
						ssid = wifi.getSsid();
						if (wifi.getRssi() < 25) {
							weakSignal  = true;
						}
						data.putExtra("parameter", 1);
						data.putExtra("wifi", wifi);
					} else  if (item != null && item instanceof ScanResult) {
						ScanResult result = (ScanResult) item;
						ssid = result.SSID;
						if (result.level < -70) {
							weakSignal  = true;
						}
						data.putExtra("parameter", 0);
						data.putExtra("wifi", result);
					} else {
						ssid = "";
					}
					// The first tap on a weak network records its SSID and shows the warning, and
					// a second tap on the same SSID returns it; for example, a ScanResult at -75
					// dBm warns once and is then accepted. An item of neither type gives an empty
					// SSID, is never weak, and returns RESULT_OK without a wifi extra.
					if (weakSignal && (StringUtil.isEmpty(selectedSsid) || !selectedSsid.equals(ssid))) {
						selectedSsid = ssid;
						showWeakSignalDialog();
					} else {
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This local holds the checkedWifi extra for the adapter's highlight and is separate from
		// the selectedSsid field used for warnings.
		String selectedSsid = getIntent().getStringExtra("checkedWifi");
		wifiAdapter.setSelectedSsid(selectedSsid);
		Serializable wifis = getIntent().getSerializableExtra("wifiList");
		// Each resume reloads the intent's list, replacing any list that onListReady delivered
		// earlier.
		if (wifis != null) {
			wifiList = (List) wifis;
			wifiAdapter.setItems((List<Object>) wifis);
		}
	}

	/**
	 * 显示信号差警告。
	 */
	private void showWeakSignalDialog() {
		CustomizeDialog customizeDialog = new CustomizeDialog(this);
		String content = getString(R.string.ap_config_wifi_weak_sinal);
		customizeDialog.showSingleKnowBtnDialog(content);
	}

 	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.right_tv:
				if (wifiScanner != null) {
					// Results arrive later in onListReady.
					wifiScanner.refreshWifiList(this);
				}
				break;
		}

	}

	@Override
	public void onListReady(ArrayList<Object> wifiList) {
		// The list and the adapter are updated together so that item clicks index the same list
		// that is shown.
		this.wifiList = wifiList;
		wifiAdapter.setItems(wifiList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(wifiScanner != null) {
			// Clearing the callback stops results from reaching a destroyed screen.
			wifiScanner.refreshWifiList(null);
		}
	}
}
