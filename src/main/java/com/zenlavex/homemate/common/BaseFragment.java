package com.zenlavex.homemate.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;

/**
 * Base of the app's fragments: the current session, the device handed over in the arguments
 * (setData), refresh/visibility hooks called by the host, and the host's dialogs.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    protected Context context;
    protected Context mAppContext;
    protected String userId;
    protected String familyId;
    protected String userName;
    protected Device device;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        mAppContext = activity.getApplicationContext();
        loadSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSession();
    }

    private void loadSession() {
        userId = UserPrefs.getCurrentUserId(mAppContext);
        userName = UserPrefs.getLastLoginUserName(mAppContext);
        familyId = FamilyManager.getCurrentFamilyId();
    }

    /**
     * Hands data to the fragment; "device" becomes the fragment's device.
     */
    public void setData(Bundle bundle) {
        if (bundle != null && bundle.containsKey("device")) {
            device = (Device) bundle.getSerializable("device");
        }
    }

    /**
     * Called by the host when the data shown may have changed.
     */
    public void onRefresh() {
    }

    /**
     * Called by the host when local tables changed.
     */
    public void refreshData(ViewEvent event) {
    }

    /**
     * Called by the host when the fragment is shown (tab or page selected).
     */
    public void onVisible() {
    }

    public boolean isFragmentVisible() {
        return isAdded() && isResumed() && !isHidden() && getUserVisibleHint();
    }

    /**
     * True while the fragment is attached to a living activity.
     */
    protected boolean isFragmentWork() {
        Activity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing();
    }

    /**
     * Detaches a kept root view from its former parent, so onCreateView can return it again.
     */
    protected void removeRootView(View rootView) {
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void onBarLeftClick(View v) {
    }

    public void onBarRightClick(View v) {
    }

    /**
     * Left button of a host whose title bar the fragment fills in.
     */
    public void onLeftButtonClick(View v) {
    }

    public void showDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDialog();
        }
    }

    public void dismissDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissDialog();
        }
    }

    public void showLoginDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoginDialog();
        }
    }
}
