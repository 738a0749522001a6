/*
 * Composite view that stacks two centered ImageViews built in code: one spins while an action
 * runs, the other shows a fixed state icon. startProgress shows the spinning image and hides the
 * state icon. stopProgress and showStateIcon do the reverse, and only showStateIcon sets the state
 * image. The rotation comes from an animation resource driven by a linear interpolator.
 */
package com.zenlavex.homemate.scenelinkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavex.anxinzhineng.R;

public class SceneItemProgressBar extends RelativeLayout {

    private ImageView progressIcon;//进度转动图片
    private ImageView iconView;//状态图片
    private Animation rotateAnimation;
    private LinearInterpolator interpolator;

    public SceneItemProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public SceneItemProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 开始进度条
     *
     * @param progressState 0-滚动“开”的图片，1-滚动“关”的图片
     */
    public void startProgress(int progressState) {
        // Cancelling before starting makes a repeat call restart the spin from the beginning.
        // State 0 picks one drawable and any other value picks the other.
        if (progressIcon != null) {
            progressIcon.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            progressIcon.setImageResource(progressState == 0 ? R.drawable.scene_icon_common1 : R.drawable.scene_icon_common1_old);
            rotateAnimation.cancel();
            progressIcon.startAnimation(rotateAnimation);
        }
    }

    /**
     * 结束进度条
     */
    public void stopProgress() {
        // The state icon keeps whatever image it last had.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            progressIcon.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 只显示状态图标，不显示进度动画
     *
     * @param progressState 0显示开的图片，1显示关的图片
     */
    public void showStateIcon(int iconId, int progressState) {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        // Besides cancelling, clearAnimation detaches the animation from the view before the icon
        // is hidden.
        progressIcon.clearAnimation();
        progressIcon.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);

        // iconId 1 or 2 chooses a drawable pair, and progressState 0 or any other value picks
        // within it; other ids keep the previous image.
        switch (iconId) {
            case 1:
                iconView.setImageResource(progressState == 0 ? R.drawable.scene_icon_common : R.drawable.scene_icon_common_old);
                break;
            case 2:
                iconView.setImageResource(progressState == 0 ? R.drawable.scene_icon_common2 : R.drawable.scene_icon_common2_old);
                break;
        }
    }

    private void initView(Context context) {
        progressIcon = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(progressIcon, params);

        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(CENTER_IN_PARENT);
        addView(iconView, iconParams);

        // At first the progress icon is visible but has no image until startProgress sets one,
        // while the state icon is hidden.
        iconView.setVisibility(View.GONE);
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.drag_grid_animation);
        }
        if (interpolator == null) {
            interpolator = new LinearInterpolator();
        }
        // Linear interpolation keeps the rotation speed constant.
        rotateAnimation.setInterpolator(interpolator);
    }
}
