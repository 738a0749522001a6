/*
 * Base page for the colored-light mode screens. onCreate reads the device, the action and the
 * "is_action" flag from the arguments, and creates a ColorfulLightDeviceController that reports
 * back through the LightPageView methods; onDestroy releases it. In action-edit mode with an
 * action present, it also registers as the host's back and right-click listener and loads the
 * action's theme. Every callback here is empty except showToast, so subclasses override the ones
 * they need.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Theme;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.ThemeDao;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.device.light.action.ColorfulLightActionActivity;

/**
 * Describe:彩色灯泡基类fragment。
 */
public class BaseColorfulFragment extends Fragment implements
        ColorfulLightActionActivity.BackListener,
        ColorfulLightActionActivity.RightClickListener,
        ColorfulLightView.LightPageView {

    protected ColorfulLightDeviceController presenter;
    protected Device device;
    protected Action action;
    protected Theme theme = null;
    protected boolean isAction = false;
    protected int colorMode = 0;
    protected OnActionChangedListener actionListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be set before the fragment is created, or these reads throw;
        // ColorfulLightFragment supplies "device", "action" and "is_action" in one shared Bundle.
        device = (Device) getArguments().getSerializable("device");
        action = (Action) getArguments().getSerializable("action");
        DebugLog.getInstance().debug("mAction = " + action);
        isAction = getArguments().getBoolean("is_action", false);
        // In edit mode the host must be a ColorfulLightActionActivity, or these casts throw
        // ClassCastException.
        if (isAction && action != null) {
            ((ColorfulLightActionActivity) getActivity()).addBackListener(this);
            ((ColorfulLightActionActivity) getActivity()).addRightClickListener(this);
            // theme stays null outside edit mode or when there is no action.
            theme = ThemeDao.getInstance().getThemeByThemeId(action.getThemeId());
        }
        // The controller reports back through LightPageView. The no-op overrides below drop those
        // callbacks unless a subclass replaces them.
        presenter = new ColorfulLightDeviceController(this, getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setActionListener(OnActionChangedListener listener) {
        actionListener = listener;
    }

    @Override
    public void onBack(int fromAction) {

    }

    @Override
    public void onRightClick(int fromAction) {

    }

    @Override
    public void updateLightState(int img, int rgb, int lum, int named, int timed, boolean on) {

    }

    @Override
    public void setBrightness(int value) {

    }

    @Override
    public void onPowerChanged(boolean on) {

    }

    protected void refresh() {
    }

    /**
     * The pages show their sends in the host's navigation bar (see ColorfulLightDeviceController).
     */
    @Override
    public void showProgress(boolean show) {
    }

    @Override
    public void showToast(String text) {
        // The only LightPageView callback with a default behavior: controller messages go straight
        // to a toast.
        ToastUtil.showToast(text);
    }

    @Override
    public void onCommandReceived(String jsonString) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Subclasses that declare their own presenter field hide this one, so this releases only
        // the base controller.
        if (presenter != null) {
            presenter.release();
        }
    }

    protected void onShow() {

    }

    /**
     * Pages call back with the edited action; ColorfulLightFragment implements it and keeps the
     * latest value.
     */
    public interface OnActionChangedListener {
        void onActionChanged(Action action);
    }
}
