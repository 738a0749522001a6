/*
 * Edits one theme's parameters and colors and sends each change to the device. The theme and
 * device come from the arguments, and the theme's type decides which rows are shown. Releasing a
 * seek bar, picking a color or tapping default builds a theme JSON, and sendThemeRequest sends it
 * while scheduling a progress bar one second later. When the result callback runs, it cancels that
 * pending message, hides the progress bar, reloads the theme from ThemeDao and redraws. A finished
 * "theme" table load redraws the same way.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Theme;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.dao.ThemeDao;
import com.zenlavex.homemate.data.ErrorMessageResolver;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.ThemeSettingRequest;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.RoundImageView;
import com.zenlavex.homemate.view.custom.seekbar.DiscreteSeekBar;
import com.zenlavex.homemate.view.popup.SelectColorPopup;

import org.json.JSONObject;

/**
 * des:全彩灯主题设置
 */

public class ColorfulThemeSettingFragment extends BaseFragment implements View.OnClickListener, LoadTableManager.LoadTableListener {
	private DiscreteSeekBar angleSeekBar, speedSeekBar, variationSeekBar;
	private TextView angleText, speedText, variationText, defaultText;
	private TextView themeTipsText;
	private TextView speedTipsText;
	private RoundImageView colorImage1, colorImage2, colorImage3, colorImage4;
	private Theme theme;
	private Device device;
	/**
	 * Read once in onCreate; reloads of theme keep this value.
	 */
	private int themeType;
	private LinearLayout colorLayout, angleLayout, speedLayout;
	private LinearLayout variationLayout;
	/**
	 * Set by onClick before the picker opens; both the color callback and updateColorView read it.
	 */
	private int selectedColorIndex;
	private ThemeSettingRequest themeRequest;
	private SelectColorPopup colorPopup;
	/**
	 * Message 1, sent one second after a request, shows the progress bar; the result callback
	 * removes it.
	 */
	private Handler loadHandler;
	private NavigationBar navigationBar;

	private final int minValue = 1;
	/**
	 * Upper limit applied to the speed bar for type 6 themes.
	 */
	private final int maxValue = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		theme = (Theme) bundle.getSerializable("theme");
		device = (Device) bundle.getSerializable("device");
		if (theme != null) {
			themeType = theme.getThemeType();
		}
		// Registered here and removed in onDestroyView.
		LoadTableManager.getInstance(getActivity()).addLoadListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_colorful_theme_setting, container, false);
		// bindViews reads theme, so onCreateView needs a non-null theme argument. initHandler runs
		// after bindListeners, and sendThemeRequest skips its delay message while loadHandler is
		// still null.
		bindViews(view);
		applyThemeType();
		bindListeners();
		initRequestCallback();
		refreshViews();
		initHandler();
		//加载主题
		loadTheme();
		return view;
	}

	private void loadTheme() {
		LoadTableManager.getInstance(getActivity()).loadTable
				(buildLoadParam("theme"));
	}

	private LoadParam buildLoadParam(String tableName) {
		// Needs a non-null device, because its id and uid are read here.
		return LoadParam.getLoadDeviceSingleTableParam(getActivity(),
				FamilyCache.getCurrentFamilyId(), device.getDeviceId()
				, tableName, device.getUid());
	}

	@Override
	public void onLoadResult(LoadTarget loadTarget, boolean isLoadTableSuccess, int errorType) {
		if (errorType == 0 && isLoadTableSuccess && loadTarget != null && "theme".equals(loadTarget.tableName)) {
			DebugLog.getCommonLogger().info("Load finish,ready to refresh view.");
			// The theme is looked up again by device id and the current name type, so the stored
			// values replace the ones passed in.
			theme = ThemeDao.getInstance().getTheme(device.getDeviceId(), theme.getNameType());
			applyThemeType();
			refreshViews();
		}
	}

	private void refreshViews() {
		angleText.setText(ColorfulThemeHelper.formatAngle(theme.getAngle()));
		variationText.setText(theme.getVariation() + "%");
		speedText.setText(ColorfulThemeHelper.formatSpeed(theme, theme.getSpeed()));
		// Both tip texts and the title come from the name type, not from themeType.
		themeTipsText.setText(ColorfulThemeHelper.getThemeSettingTips(getActivity(), theme.getNameType()));
		speedTipsText.setText(ColorfulThemeHelper.getThemeSpeedTips(getActivity(), theme.getNameType()));
		angleSeekBar.setProgress(theme.getAngle());
		speedSeekBar.setProgress(theme.getSpeed());
		variationSeekBar.setProgress(theme.getVariation());
		navigationBar.setCenterTitleText(ColorfulThemeHelper.getThemeName(getActivity(), theme.getNameType()));
	}

	private void initHandler() {
		loadHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				navigationBar.showLoadProgressBar();
				// Returning false reports the message as not handled by this callback.
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void bindViews(View view) {
		angleText = view.findViewById(R.id.tv_angle);
		speedText = view.findViewById(R.id.tv_speed);
		variationText = view.findViewById(R.id.tv_variation);
		defaultText = view.findViewById(R.id.tv_setting_default);
		themeTipsText = view.findViewById(R.id.tv_theme_tips);
		speedTipsText = view.findViewById(R.id.tv_theme_speed_tips);
		colorImage1 = view.findViewById(R.id.iv_collection_color_1);
		colorImage2 = view.findViewById(R.id.iv_collection_color_2);
		colorImage3 = view.findViewById(R.id.iv_collection_color_3);
		colorImage4 = view.findViewById(R.id.iv_collection_color_4);
		colorLayout = view.findViewById(R.id.ll_color);
		angleLayout = view.findViewById(R.id.ll_angle);
		speedLayout = view.findViewById(R.id.ll_speed);
		variationLayout = view.findViewById(R.id.ll_variation);
		angleSeekBar = view.findViewById(R.id.angleDiscrete);
		// Progress is set before bindListeners attaches change listeners, so these calls do not go
		// through the listeners.
		angleSeekBar.setProgress(theme.getAngle());
		angleSeekBar.setPressed(true);
		speedSeekBar = view.findViewById(R.id.speedDiscrete);
		speedSeekBar.setProgress(theme.getSpeed());
		speedSeekBar.setPressed(true);
		variationSeekBar = view.findViewById(R.id.variationDiscrete);
		variationSeekBar.setProgress(theme.getVariation());
		variationSeekBar.setPressed(true);
		navigationBar = view.findViewById(R.id.navigationBar);
	}

	private void bindListeners() {
		defaultText.setOnClickListener(this);
		colorImage1.setOnClickListener(this);
		colorImage2.setOnClickListener(this);
		colorImage3.setOnClickListener(this);
		colorImage4.setOnClickListener(this);
		angleSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				angleText.setText(ColorfulThemeHelper.formatAngle(value));
			}

			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
				int value = seekBar.getProgress();
				// Each bar fills only its own slot of the three override arguments (speed first,
				// angle second, variation third) and passes -1 in the other two. The angle value
				// goes through floorToTen before sending.
				sendThemeRequest(ColorfulThemeHelper.buildThemeJsonWithOverrides(theme, -1, ColorfulThemeHelper.floorToTen(value), -1));
			}
		});
		speedSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				// The label shows the value while dragging; a request is sent only on release.
				speedText.setText(ColorfulThemeHelper.formatSpeed(theme, value));
			}

			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
				int value = seekBar.getProgress();
				sendThemeRequest(ColorfulThemeHelper.buildThemeJsonWithOverrides(theme, value, -1, -1));
			}
		});
		variationSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				DebugLog.getCommonLogger().debug("value:" + value);
				variationText.setText(value + "%");
			}

			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
				int value = seekBar.getProgress();
				sendThemeRequest(ColorfulThemeHelper.buildThemeJsonWithOverrides(theme, -1, -1, value));
			}
		});
	}

	private void applyThemeType() {
		// Types 1 to 6 set which rows are visible; any other type leaves the layout's own
		// visibility. Only type 1 shows the angle row, only type 2 the four color slots, and only
		// type 6 the variation row.
		switch (themeType) {
			case 1:
				angleLayout.setVisibility(View.VISIBLE);
				speedLayout.setVisibility(View.VISIBLE);
				variationLayout.setVisibility(View.GONE);
				colorLayout.setVisibility(View.GONE);
				angleText.setText(ColorfulThemeHelper.formatAngle(theme.getAngle()));
				speedText.setText(ColorfulThemeHelper.formatSpeed(theme, theme.getSpeed()));
				break;
			case 2:
				angleLayout.setVisibility(View.GONE);
				speedLayout.setVisibility(View.VISIBLE);
				variationLayout.setVisibility(View.GONE);
				colorLayout.setVisibility(View.VISIBLE);
				speedText.setText(ColorfulThemeHelper.formatSpeed(theme, theme.getSpeed()));
				refreshColorViews();
				break;
			case 3:
				angleLayout.setVisibility(View.GONE);
				speedLayout.setVisibility(View.VISIBLE);
				variationLayout.setVisibility(View.GONE);
				colorLayout.setVisibility(View.GONE);
				speedText.setText(ColorfulThemeHelper.formatSpeed(theme, theme.getSpeed()));

				break;
			case 4:
				angleLayout.setVisibility(View.GONE);
				speedLayout.setVisibility(View.VISIBLE);
				variationLayout.setVisibility(View.GONE);
				colorLayout.setVisibility(View.GONE);
				speedText.setText(ColorfulThemeHelper.formatSpeed(theme, theme.getSpeed()));

				break;
			case 5:
				angleLayout.setVisibility(View.GONE);
				speedLayout.setVisibility(View.VISIBLE);
				variationLayout.setVisibility(View.GONE);
				colorLayout.setVisibility(View.GONE);
				speedText.setText(ColorfulThemeHelper.formatSpeed(theme, theme.getSpeed()));
				break;
			case 6:
				angleLayout.setVisibility(View.GONE);
				speedLayout.setVisibility(View.VISIBLE);
				variationLayout.setVisibility(View.VISIBLE);
				colorLayout.setVisibility(View.GONE);
				// Type 6 narrows the speed bar to 50–1000.
				speedSeekBar.setMax(maxValue);
				speedSeekBar.setMin(50);
				speedText.setText(ColorfulThemeHelper.formatSpeed(theme, theme.getSpeed()));
				variationText.setText(theme.getVariation() + "%");
				break;
		}
	}

	private void initRequestCallback() {
		themeRequest = new ThemeSettingRequest() {
			@Override
			public void onThemeSettingResult(BaseEvent event) {
				// If the result arrives within the one-second delay, the pending message is
				// dropped and the progress bar never appears.
				if (loadHandler != null && loadHandler.hasMessages(1)) {
					loadHandler.removeMessages(1);
				}
				navigationBar.cancelLoadProgressBar(true);
				// A result of 0 shows nothing; any other code is shown as a resolved error
				// message.
				if (event.getResult() != 0) {
					ToastUtil.showToast(ErrorMessageResolver.getMessage(getActivity(), event.getResult()));
				}
				// Also after a refusal: a colour pick has already changed theme in place, so the
				// stored theme is read back.
				theme = ThemeDao.getInstance().getTheme(device.getDeviceId(), theme.getNameType());
				applyThemeType();
				refreshViews();
			}
		};

	}

	private void showColorPicker(int index) {
		// The popup is created once and reused. Its callback reads selectedColorIndex at selection
		// time, so each click has to set the field before opening it.
		if (colorPopup == null) {
			colorPopup = new SelectColorPopup(getActivity()) {
				@Override
				public void selectColor(int color, int colorTemprea, int colorArgb) {
					// The slot is recolored at once, before the device replies.
					updateColorView(colorArgb);
					Theme newTheme = ColorfulThemeHelper.updateThemeColor(theme, selectedColorIndex, color, colorTemprea);
					sendThemeRequest(ColorfulThemeHelper.buildThemeJson(newTheme));
				}
			};
		}
		// Two values from the theme for this slot are passed to show.
		int[] colorPair = ColorfulThemeHelper.getColorPair(theme, index);
		colorPopup.show(colorPair[0], colorPair[1]);
	}

	private void updateColorView(int colorArgb) {
		// Indexes 0 to 3 map to the four slots; any other value changes nothing.
		switch (selectedColorIndex) {
			case 0:
				colorImage1.setBackgroundColor(colorArgb);
				break;
			case 1:
				colorImage2.setBackgroundColor(colorArgb);
				break;
			case 2:
				colorImage3.setBackgroundColor(colorArgb);
				break;
			case 3:
				colorImage4.setBackgroundColor(colorArgb);
				break;
		}
	}

	private void refreshColorViews() {
		colorImage1.setBackgroundColor(ColorfulThemeHelper.getThemeColorArgb(theme, 0));
		colorImage2.setBackgroundColor(ColorfulThemeHelper.getThemeColorArgb(theme, 1));
		colorImage3.setBackgroundColor(ColorfulThemeHelper.getThemeColorArgb(theme, 2));
		colorImage4.setBackgroundColor(ColorfulThemeHelper.getThemeColorArgb(theme, 3));
	}

	private void sendThemeRequest(JSONObject theme) {
		// userName comes from the base fragment. The theme parameter here is the JSON to send, not
		// the field.
		themeRequest.setTheme(userName, device, theme);
		if (loadHandler != null) {
			// Each request queues another message 1, while one result callback removes every
			// pending message 1.
			loadHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setData(Bundle bundle) {

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Each color slot records its index and then opens the picker. The default label sends the
		// JSON built from the theme by buildDefaultThemeJson.
		switch (view.getId()) {
			case R.id.iv_collection_color_1:
				selectedColorIndex = 0;
				showColorPicker(0);
				break;
			case R.id.iv_collection_color_2:
				selectedColorIndex = 1;
				showColorPicker(1);
				break;
			case R.id.iv_collection_color_3:
				selectedColorIndex = 2;
				showColorPicker(2);
				break;
			case R.id.iv_collection_color_4:
				selectedColorIndex = 3;
				showColorPicker(3);
				break;
			case R.id.tv_setting_default:
				sendThemeRequest(ColorfulThemeHelper.buildDefaultThemeJson(theme));
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending theme requests are stopped and the load listener is removed, so neither callback
		// reaches views that are being torn down.
		BaseRequest.stopRequests(themeRequest);
		LoadTableManager.getInstance(getActivity()).removeLoadListener(this);
	}
}
