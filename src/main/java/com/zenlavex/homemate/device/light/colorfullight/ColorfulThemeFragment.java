/*
 * Shows the colorful light's themes in a three-column grid and a brightness ruler, and sends the
 * user's choices through the presenter. On the first view creation, setupDeviceState binds the
 * presenter, refreshThemes splits the presenter's themes into custom and preset groups behind
 * header rows, and bindListeners attaches the ruler, touch and theme-click callbacks. Then a
 * "theme" table load is started, and a successful result calls refreshThemes again. In action
 * mode, a tapped theme is only remembered and written into the action when onRightClick gets index
 * 2; otherwise it is sent straight to the device.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Theme;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.dao.ThemeDao;
import com.zenlavex.homemate.device.light.action.ColorfulLightActionActivity;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.prefs.DeviceSpfCache;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.RoundImageView;
import com.zenlavex.homemate.view.custom.rulerview.RulerView;

import java.util.ArrayList;
import java.util.List;

/**
 * des:全彩灯主题
 */

public class ColorfulThemeFragment extends BaseColorfulFragment implements View.OnTouchListener, LoadTableManager.LoadTableListener, ColorfulLightView.LightPageView, ThemeListAdapter.ThemeClickListener, RulerView.OnRulerViewScrollListener {

    private RulerView rulerView;
    private TextView brightnessText;
    private RoundImageView colorImage;
    private LinearLayout brightnessLayout;
    /**
     * Ruler value as text; set only in setupDeviceState.
     */
    private String currentLevel;
    private RecyclerView themeRecycler;
    private ThemeListAdapter themeAdapter;
    /**
     * Rows handed to the adapter: an optional custom header plus the custom themes, then an
     * optional preset header plus the preset themes. Rebuilt in place by each refreshThemes call.
     */
    private List<Theme> listThemes = new ArrayList<>();
    private List<Theme> themes;
    private List<Theme> presetThemes = new ArrayList<>();
    private List<Theme> customThemes = new ArrayList<>();
    //fragment是否已经初始化完成
    private boolean initialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.getDevLogger().logCurrentMethod();
        // Removed again in onDestroy, so every table load that finishes while the fragment exists
        // reaches onLoadResult.
        LoadTableManager.getInstance(getActivity()).addLoadListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_colorful_theme, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The order matters: refreshThemes reads themes from the presenter that setupDeviceState
        // binds, and bindListeners needs the themeAdapter that refreshThemes creates. A recreated
        // view still gets its views rebound, but the setup is skipped.
        if (!initialized) {
            DebugLog.getDevLogger().logCurrentMethod();
            initialized = true;
            setupDeviceState();
            refreshThemes();
            bindListeners();
            //获取主题
            loadThemes();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews(View view) {
        rulerView = view.findViewById(R.id.rulerView);
        brightnessText = view.findViewById(R.id.tv_brightness);
        colorImage = view.findViewById(R.id.iv_current_color);
        brightnessLayout = view.findViewById(R.id.ll_brightness);
        themeRecycler = view.findViewById(R.id.recycler_theme);
        // Action mode hides the brightness row, so only a theme can be chosen there.
        if (isAction) {
            brightnessLayout.setVisibility(View.GONE);
        } else {
            brightnessLayout.setVisibility(View.VISIBLE);

        }
    }

    private void setupDeviceState() {
        DebugLog.getDevLogger().debug("初始化*********");
        //初始化presenter
        presenter.bind(device, action, 2, isAction);
        //设置亮度
        currentLevel = String.valueOf(rulerView.getCurrentValue());
        // Each setup call registers the presenter for property reports; unregisterListeners
        // removes it.
        PropertyReportManager.getInstance(getActivity()).registerNewPropertyReportListener(presenter);
        DebugLog.getDevLogger().debug("注册：" + presenter);
        // For example, a ruler value of 50 shows as the action_level text filled with "50",
        // followed by "%".
        brightnessText.setText(String.format(getString(R.string.action_level), currentLevel) + "%");

    }

    /**
     * Clears and refills the three lists from presenter.getThemes(), so repeated calls never
     * duplicate rows.
     */
    private void refreshThemes() {
        themes = presenter.getThemes();
        listThemes.clear();
        presetThemes.clear();
        customThemes.clear();
        for (Theme theme : themes) {
            // Theme type 0 counts as preset; any other value counts as custom.
            if (theme.getThemeType() == 0) {
                presetThemes.add(theme);
            } else {
                customThemes.add(theme);
            }
        }
        // A header is added only when its group is non-empty. Sentinel types -101 (custom) and
        // -100 (preset) mark the header rows, and the custom group always comes first.
        if (customThemes.size() > 0) {
            Theme themeHead = new Theme();
            themeHead.setThemeType(-101);
            listThemes.add(themeHead);
            listThemes.addAll(customThemes);
        }

        if (presetThemes.size() > 0) {
            Theme themeHead = new Theme();
            themeHead.setThemeType(-100);
            listThemes.add(themeHead);
            listThemes.addAll(presetThemes);
        }
        // A new grid manager is made on each call; the span lookup below is attached to it.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        themeRecycler.setLayoutManager(layoutManager);
        themeRecycler.setItemAnimator(new DefaultItemAnimator());
        // The right button is enabled or disabled only in action mode, and only when the cached
        // mode for the device is 2. It is enabled when the action's themeId matches a stored
        // theme.
        if (isAction && device != null) {
            //保存全彩灯主题动作的   模式mode  (colorMode)
            colorMode = DeviceSpfCache.getCurrentPosition(getActivity(), device.getDeviceId());
            theme = ThemeDao.getInstance().getThemeByThemeId(action.getThemeId());
            if (colorMode == 2) {
                if (theme != null) {
                    ((ColorfulLightActionActivity) getActivity()).setRightEnable(true);
                } else {
                    ((ColorfulLightActionActivity) getActivity()).setRightEnable(false);
                }
            }
        }
        // The adapter is built once, with the theme known at that time. Later calls reuse it and
        // only refill listThemes.
        if (themeAdapter == null) {
            themeAdapter = new ThemeListAdapter(getActivity(), listThemes, theme, isAction);
        }
        themeRecycler.setAdapter(themeAdapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = themeAdapter.getItemViewType(position);
                // Items whose adapter view type is 1 or 2 fill the whole row of three columns; all
                // others take one cell.
                return type == 1 || type == 2 ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    private void bindListeners() {
        rulerView.setScrollingListener(this);
        brightnessLayout.setOnTouchListener(this);
        themeAdapter.setThemeClickListener(this);
    }

    private void loadThemes() {
        LoadTableManager.getInstance(getActivity()).loadTable
                (buildLoadParam("theme"));
    }

    private LoadParam buildLoadParam(String tableName) {
        // Needs a non-null device, because its id and uid are read here.
        return LoadParam.getLoadDeviceSingleTableParam(getActivity(), FamilyCache.getCurrentFamilyId(), device.getDeviceId(), tableName, device.getUid());
    }

    @Override
    public void onLoadResult(LoadTarget loadTarget, boolean isLoadTableSuccess, int errorType) {
        // Only a successful, error-free load of the "theme" table rebuilds the list.
        if (errorType == 0 && isLoadTableSuccess && loadTarget != null && "theme".equals(loadTarget.tableName)) {
            DebugLog.getCommonLogger().info("Load finish,ready to refresh view.");
            refreshThemes();
        }
    }

    @Override
    public void setBrightness(int result) {
        // A result of 0 is silent; any other value is shown as an error-code toast.
        if (result != 0) {
            ToastUtil.showErrorCode(result);
        }
    }

    @Override
    public void updateLightState(int type, int color, int brightness, int colorTemperature, int action, boolean isOnFF) {
        if (isAdded()) {
            //亮度回显
            rulerView.setCurrentValue((int) Math.round(brightness * 100 / 120.0));
            brightnessText.setText(String.format(getString(R.string.action_level), rulerView.getCurrentValue() + "") + "%");
            // The label is rebuilt from the ruler's value after rounding, not from the raw
            // brightness.
            ColorfulThemeHelper.showThemeBackground(getActivity(), colorImage, device, isAction);
        }
    }

    @Override
    public void onPowerChanged(boolean isOnOff) {

    }

    @Override
    public void onCommandReceived(String command) {

    }

    @Override
    public void onChanged(RulerView view, Object oldValue, Object newValue) {
        String level = String.valueOf(newValue);
        brightnessText.setText(String.format(getString(R.string.action_level), level) + "%");
        // The percent value is converted back and truncated. For example, 33 gives 39.6, which
        // becomes 39, and 50 gives 60. This call passes 1 as the second argument, while the
        // scroll-finished callback passes 0 for the same level.
        presenter.moveToLevel((int) (view.getCurrentValue() * 120 / 100.0), 1);
    }

    @Override
    public void onChangedShow(RulerView view, Object oldValue, Object newValue) {
        // Only updates the label; no level is sent.
        String level = String.valueOf(newValue);
        brightnessText.setText(String.format(getString(R.string.action_level), level) + "%");
    }

    @Override
    public void onScrollingStarted(RulerView view) {

    }

    @Override
    public void onScrollingFinished(RulerView view) {
        // The final value after a drag is sent again, with 0 as the second argument.
        presenter.moveToLevel((int) (view.getCurrentValue() * 120 / 100.0), 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Down and move stop the parent from intercepting, so a drag on the brightness row stays
        // with the ruler. Up and cancel give control back. Returning false lets the event go on to
        // the views.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //通知父控件不拦截点击事件，由自己处理
                brightnessLayout.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //通知父控件拦截点击事件
                brightnessLayout.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                //通知父控件不拦截点击事件，由自己处理
                brightnessLayout.getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return false;
    }

    @Override
    public void onColorClick(View view) {
        Theme theme = (Theme) view.getTag();
        // In action mode the tapped theme replaces the field that onRightClick writes into the
        // action.
        if (isAction) {
            this.theme = theme;
            ((ColorfulLightActionActivity) getActivity()).setRightEnable(true);
        } else {
            //点击设置主题
            Theme newtheme = ThemeDao.getInstance().getTheme(device.getDeviceId(), theme.getNameType());
            presenter.setTheme(ColorfulThemeHelper.buildThemeJson(newtheme));
        }
    }

    @Override
    public void onJumpClick(View view) {
        Theme theme = (Theme) view.getTag();
        Intent intent = new Intent();
        intent.setClass(getActivity(), ColorfulThemeSettingActivtiy.class);
        intent.putExtra("theme", theme);
        intent.putExtra("device", device);
        startActivity(intent);
    }

    @Override
    public void onRightClick(int index) {
        // Only index 2 acts. The presenter's last status is restored first; then, in action mode
        // with a chosen theme, the action's four values are zeroed and it is set to theme control.
        if (index == 2) {
            presenter.restoreLastStatus();
            if (isAction && action != null && theme != null) {
                action.setValue1(0);
                action.setValue2(0);
                action.setValue3(0);
                action.setValue4(0);
                action.setThemeId(theme.getThemeId());
                action.setActionName(ColorfulThemeHelper.getThemeName(getActivity(), theme.getNameType()));
                action.setCommand("theme control");
            }
        }
    }

    @Override
    public void onBack(int index) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterListeners();
    }
    
    /**
     * Detaches every callback and the property-report listener; refresh() attaches them again.
     */
    @Override
    public void onShow() {
        unregisterListeners();
    }

    private void unregisterListeners() {
        // Null checks are needed because this runs from onShow, onDestroyView and onDestroy,
        // possibly before bindViews or more than once.
        if (rulerView != null) {
            rulerView.setScrollingListener(null);
        }
        if (brightnessLayout != null) {
            brightnessLayout.setOnTouchListener(null);
        }
        if (themeAdapter != null) {
            themeAdapter.setThemeClickListener(null);
        }
        PropertyReportManager.getInstance(getActivity()).unregisterNewPropertyReportListener(presenter);
        DebugLog.getDevLogger().debug("反注册：" + presenter);
    }

    @Override
    public void refresh() {
        // Does nothing until onViewCreated has done the first setup. After that it repeats that
        // setup in full, which registers the presenter again.
        if (initialized) {
            setupDeviceState();
            refreshThemes();
            bindListeners();
            loadThemes();
            if (isAction && device != null) {
                // In action mode, with a cached mode of 2, the presenter's last status is restored
                // after the refresh.
                colorMode = DeviceSpfCache.getCurrentPosition(getActivity(), device.getDeviceId());
                if (colorMode == 2) {
                    presenter.restoreLastStatus();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // themeAdapter and presenter are nulled last, after unregisterListeners has used the
        // presenter.
        LoadTableManager.getInstance(getActivity()).removeLoadListener(this);
        unregisterListeners();
        themeAdapter = null;
        presenter = null;
    }
}
