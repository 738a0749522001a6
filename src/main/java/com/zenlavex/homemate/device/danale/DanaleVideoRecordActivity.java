/*
 * Two tabs, cloud recordings (tab 0) and SD card recordings (tab 1), each a fragment in
 * R.id.container that is created on first selection and afterwards hidden or shown. onDestroy
 * saves the last tab per device UID, and initBar reads it back to preselect the tab view.
 * Switching tabs calls prepareHide and prepareShow, adds or shows the fragment, calls onShown and
 * onHidden, and then commits. The setting button and the back key act on currentTab, and the
 * player built in onCreate is reached through getRecordPlayer and stopped on destroy.
 */
package com.zenlavex.homemate.device.danale;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.camera.danale.DanaleSharePreference;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.view.custom.TimingCountdownTabView;

/**
 * 大拿录像：云录像、SD卡录像两个标签页
 * The recording tapped in either tab plays in the page's player.
 */
public class DanaleVideoRecordActivity extends DanaleBaseActivity implements TimingCountdownTabView.OnTabSelectedListener {

	private static final String TAG = DanaleVideoRecordActivity.class.getSimpleName();

	private RelativeLayout barLayout;

	private ImageView confirmImage;

	/**
	 * Starts at 0; the first selection of tab 0 still runs because serverFragment is null then.
	 */
	private int currentTab = 0;
    private DanaleServerVideoRecordFragment serverFragment;

    private DanaleSDCardVideoRecordFragment sdCardFragment;

	private ImageView settingImage;

	private TimingCountdownTabView tabView;

	/**
	 * Updated in onConfigurationChanged; in landscape the back key exits full screen instead of
	 * leaving.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Any nonzero stored value selects tab 1.
	 */
	private int savedTab ;

	private RecordPlayer recordPlayer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timing_countdown_container);
		// Created first, before the bar and tabs are set up.
		recordPlayer = new RecordPlayer(this, (SurfaceView) findViewById(R.id.sv_record_player),
				(TextView) findViewById(R.id.tv_record_playing));
		initBar();
		initSettingButton();
	}

	private void initBar() {
		barLayout = (RelativeLayout) findViewById(R.id.bar_rl);
		barLayout.setBackgroundColor(getResources().getColor(R.color.white));
		confirmImage = (ImageView) findViewById(R.id.confirmImageView);
		confirmImage.setVisibility(View.GONE);
		settingImage = (ImageView)findViewById(R.id.iv_setting);
		tabView = (TimingCountdownTabView) findViewById(R.id.topTimingCountdownTabView);
		tabView.setOnTabSelectedListener(this);
		// Reads the tab that onDestroy stored for this device's UID.
		savedTab = DanaleSharePreference.getRecordFragmentTab(this,device.getUid());
		if(savedTab == 0){
			tabView.setSelectedPosition(0);
		}else{
			tabView.setSelectedPosition(1);
		}
		tabView.initName(getResources().getString(R.string.server_video_record)
		, getResources().getString(R.string.sdcard_video_record));

		tabView.setArmView(true);
	}

	@Override
	public void onTabSelected(int tab) {
		//添加或者显示fragment
		if (isFinishingOrDestroyed()) {
			return;
		}
		selectTab(tab);
	}

	private void selectTab(int tab) {
		if (tabView != null) {
			tabView.setTabSelectedView(tab);
		}

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		switch (tab) {
			case 0:
				DebugLog.getWei().info("点击云录像");
				// Reselecting the tab already shown returns without committing anything; the null
				// check lets the very first selection of tab 0 run even though currentTab starts
				// at 0.
				if(serverFragment == null || currentTab != 0){

					hideFragment(transaction, sdCardFragment);
					if(null != sdCardFragment){
						sdCardFragment.prepareHide();
					}
					if(null != serverFragment){
						serverFragment.prepareShow();
					}

					if (serverFragment == null) {
						serverFragment = new DanaleServerVideoRecordFragment();
						Bundle serverBundle = new Bundle();
						serverBundle.putSerializable("device", device);
						serverFragment.setArguments(serverBundle);
					}

					// The setting icon appears only if the fragment allows it, with the
					// cloud-storage image on this tab.
					if(serverFragment.isSettingEnabled()){
						settingImage.setVisibility(View.VISIBLE);
						settingImage.setImageResource(R.drawable.nav_storage_cloud_black);

					}else{
						settingImage.setVisibility(View.GONE);
					}
					currentTab = 0;
					// On first selection isAdded is false, so the fragment is added; later it is
					// shown again after being hidden.
					addOrShowFragment(transaction, serverFragment);
					if(null != serverFragment){
						serverFragment.onShown();
					}
					if(null != sdCardFragment){
						sdCardFragment.onHidden();
					}
				} else {
					return;
				}
				break;
			case 1:
				DebugLog.getWei().info("点击SD卡录像");
				if(sdCardFragment == null || currentTab != 1){
					hideFragment(transaction, serverFragment);
                    if(null != serverFragment){
                        serverFragment.prepareHide();
                    }

                    if(null != sdCardFragment){
                        sdCardFragment.prepareShow();
                    }

					if (sdCardFragment == null) {
						sdCardFragment = new DanaleSDCardVideoRecordFragment();
						Bundle sdCardBundle = new Bundle();
						sdCardBundle.putSerializable("device", device);
						sdCardFragment.setArguments(sdCardBundle);
					}
					if(sdCardFragment.isSettingEnabled()){
						settingImage.setVisibility(View.VISIBLE);
						settingImage.setImageResource(R.drawable.btn_navbar_setting_black);
					}else{
						settingImage.setVisibility(View.GONE);
					}

					currentTab = 1;
					addOrShowFragment(transaction, sdCardFragment);
                    if (null != sdCardFragment) {
                        sdCardFragment.onShown();
                    }
                    if (null != serverFragment) {
                        serverFragment.onHidden();
                    }
                }else{
					return;
				}
				break;
			default:
				break;
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Does nothing for a tab whose fragment was never created.
	 */
	private void hideFragment(FragmentTransaction transaction, Fragment showFragment) {
		if (showFragment != null) {
			transaction.hide(showFragment);
		}
	}

	private synchronized void addOrShowFragment(FragmentTransaction transaction, Fragment baseFragment) {
        boolean isAdded = baseFragment.isAdded();
        DebugLog.getComm().debug("showFragment()-baseFragment:" + baseFragment + ",isAdded:" + isAdded);
        if (!isAdded) {
            transaction.add(R.id.container, baseFragment);
        } else {
            transaction.show(baseFragment);
        }
    }

	@Override
	public void onAttachFragment(Fragment fragment){
		if(null != fragment){
			// Rebinds fields to fragments the framework re-attaches after recreation; fields
			// already set are kept.
			if(serverFragment == null && fragment instanceof DanaleServerVideoRecordFragment){
				serverFragment = (DanaleServerVideoRecordFragment) fragment;
			}else if(sdCardFragment == null && fragment instanceof DanaleSDCardVideoRecordFragment){
				sdCardFragment = (DanaleSDCardVideoRecordFragment) fragment;
			}
		}
		super.onAttachFragment(fragment);
	}

	private void initSettingButton() {
		settingImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab 0 lets the cloud fragment handle settings; tab 1 opens the record plan
				// screen in DanaleSettingActivity, where the back key calls save() on it.
				switch (currentTab){
					case 0:
						if(null != serverFragment ){
							serverFragment.onSettingClick();
						}
						break;
					case 1:
						Intent intent = new Intent();
						intent.putExtra("fragment_name", DanaleVideoRecordPlanFragment.class.getSimpleName());
						intent.putExtra("device", device);
						ActivityJumper.jump(DanaleVideoRecordActivity.this, DanaleSettingActivity.class, intent);
						break;
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		orientation = newConfig.orientation;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// In landscape the back key only exits the current tab's full screen and never leaves; if
		// that tab's fragment is null, nothing happens.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(currentTab == 0 && serverFragment!=null){
				serverFragment.exitFullScreen();
			}else if(currentTab == 1 && sdCardFragment!=null){
				sdCardFragment.exitFullScreen();
			}
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Saved here, so the next visit for this device reopens on whichever tab was left.
		DanaleSharePreference.setRecordFragmentTab(this,device.getUid(),currentTab);
		// Stops playback before the activity goes away.
		recordPlayer.stop();
		super.onDestroy();
	}

	/** The page's player, where the tabs play the recording tapped. */
	public RecordPlayer getRecordPlayer() {
		return recordPlayer;
	}

	public ImageView getSettingImage() {
		return settingImage;
	}

	public RelativeLayout getBarLayout() {
		return barLayout;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public DanaleSDCardVideoRecordFragment getSdCardFragment() {
		return sdCardFragment;
	}

	public DanaleServerVideoRecordFragment getServerFragment() {
		return serverFragment;
	}
}
