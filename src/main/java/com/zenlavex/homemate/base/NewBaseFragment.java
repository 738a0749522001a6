/*
 * Base for the screens hosted by BaseFragmentActivity. It keeps the view built by the subclass's
 * createContentView() in rootView, clears it on detach, and uses that field to decide whether the
 * fragment may still start another screen. Navigation goes through the host activity: goBack and
 * the default left-bar click both run popOrFinish, while the activity reads getResult and
 * handlesBackPress when the stack runs out or back is pressed.
 */
package com.zenlavex.homemate.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.log.DebugLog;

public abstract class NewBaseFragment extends BaseFragment {
    protected View rootView;
    /**
     * Shared slide animation resources, one for each transition kind, held in the immutable
     * AnimConfig.
     */
    protected static final AnimConfig animConfig = new AnimConfig(R.anim.slide_top_in, R.anim.slide_bottom_out,
            R.anim.slide_bottom_in, R.anim.slide_top_out);

    public final BaseFragmentActivity getBaseActivity() {
        // The cast assumes the host is a BaseFragmentActivity. getActivity() is null when the
        // fragment is detached, so callers null-check the result.
        return (BaseFragmentActivity) getActivity();
    }

    public boolean isAttached() {
        // rootView is set in onCreateView and cleared in onDetach, so this is true only between
        // those two points and while the fragment is not being removed.
        return !isRemoving() && rootView != null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rootView = null;
    }

    @Override
    protected boolean isFragmentWork() {
        return super.isFragmentWork() && getBaseActivity() != null;
    }

    /**
     * 切换至baseFragment
     */
    protected void startFragment(NewBaseFragment baseFragment) {
        BaseFragmentActivity mActivity = getBaseActivity();
        if (mActivity != null) {
            // A request from a fragment that is being removed or has no view is logged and
            // ignored, rather than replacing the container.
            if (isAttached()) {
                mActivity.startFragment(baseFragment);
            } else {
                DebugLog.getCommAlt().warn("fragment not attached:" + this);
            }
        } else {
            DebugLog.getCommAlt().warn("startFragment null:" + this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView();
        contentView.setFitsSystemWindows(true);//设置fitsSystemWindows属性为true，这样布局会给状态栏留出空间
        //contentView的padding会变大，布局会变下来
        this.rootView = contentView;
        return rootView;
    }

    protected abstract View createContentView();

    public static final class AnimConfig {
        public final int enterAnim;
        public final int exitAnim;
        public final int popEnterAnim;
        public final int popExitAnim;

        public AnimConfig(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            this.popEnterAnim = popEnterAnim;
            this.popExitAnim = popExitAnim;
        }
    }

    protected void goBack() {
        getBaseActivity().popOrFinish();
    }

    /**
     * Read by popOrFinish when this fragment is the last back-stack entry. Null finishes the
     * activity, a NewBaseFragment is started, an Intent is launched after finishing, and any other
     * type makes popOrFinish throw.
     */
    public Object getResult() {
        return null;
    }

    @Override
    public void onBarLeftClick(View v) {
        NewBaseFragment.this.getBaseActivity().popOrFinish();
    }

    public void onPermissionGranted(String permission) {
        DebugLog.getCommAlt().info("permission:" + permission);
    }

    public void onPermissionDenied(String permission, boolean isPermanentlyDenied) {
        DebugLog.getCommAlt().error("permission:" + permission + ",isPermanentlyDenied:" + isPermanentlyDenied);
    }

    /**
     * 是否处理返回键
     *
     * @return true->fragment自己处理返回键；false->由baseActivity处理fragment切换
     */
    public boolean handlesBackPress() {
        return false;
    }
}
