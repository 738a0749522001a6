/*
 * Opens the theme settings screen from the theme and device passed in the intent extras, and hosts
 * a ColorfulThemeSettingFragment that gets them as arguments.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.app.Fragment;
import android.os.Bundle;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Theme;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * des:全彩灯主题设置
 */

public class ColorfulThemeSettingActivtiy extends BaseActivity {

	private Theme theme;
	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_colorful_theme_setting);
		theme = (Theme) getIntent().getSerializableExtra("theme");
		device = (Device) getIntent().getSerializableExtra("device");
		// Added only when a theme was passed and the activity is not being restored, so a
		// recreated activity keeps its restored fragment instead of adding a second one.
		if (theme != null && savedInstanceState == null) {
			Fragment fragment = new ColorfulThemeSettingFragment();
			Bundle bundle = new Bundle();
			if (fragment != null) {
				bundle.putSerializable("theme", theme);
				bundle.putSerializable("device", device);
				fragment.setArguments(bundle);
				getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
