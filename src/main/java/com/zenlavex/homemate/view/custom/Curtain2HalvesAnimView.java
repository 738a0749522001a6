/*
 * Animates a two-panel curtain by narrowing two image halves horizontally toward their outer
 * edges. setIsBig must run first, because it inflates one of two layouts into this view and is the
 * only place the image fields are set. setProgress then posts work to the left image, reads each
 * image's current translation and scale, and starts one AnimatorSet per half from those values
 * toward the new target. stopProgress cancels whichever set is still running.
 */
package com.zenlavex.homemate.view.custom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlavex.anxinzhineng.R;

public class Curtain2HalvesAnimView extends LinearLayout {
    private Context mContext;
    private View view;
    private ImageView leftImageView;
    private ImageView rightImageView;

    private AnimatorSet animatorSetLeft;
    private AnimatorSet animatorSetRight;

    private final int MAX_TIME = 6000;//毫秒。全部打开或者关闭。窗帘从一边到另一边整个过程所需要的时间。
    /**
     * Last target translation of each half in pixels: zero or negative for the left half, zero or
     * positive for the right.
     */
    private int leftCurtainX;
    private int rightCurtainX;

    public Curtain2HalvesAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        animatorSetLeft = new AnimatorSet();
        animatorSetRight = new AnimatorSet();
    }

    public void setIsBig(boolean flag) {
        if (flag) {
            view = View.inflate(mContext, R.layout.curtain_2halves_anim_view, this);
            leftImageView = (ImageView) view.findViewById(R.id.leftImageView);
            rightImageView = (ImageView) view.findViewById(R.id.rightImageView);
        } else {
            view = View.inflate(mContext, R.layout.curtain_2halves_anim_small_view, this);
            leftImageView = (ImageView) view.findViewById(R.id.leftImageView);
            rightImageView = (ImageView) view.findViewById(R.id.rightImageView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    /**
     * progress 0 leaves both images at full width and progress 100 narrows them to a fifth; anim
     * false gives a zero duration, so the views jump straight to the target.
     */
    public void setProgress(final int progress, final boolean anim) {
        // Posting defers the work until after layout, so getWidth returns the measured width
        // rather than zero.
        leftImageView.post(new Runnable() {
            @Override
            public void run() {
                long duration = 0l;
                float curLeftX = leftImageView.getTranslationX();
                float curRightX = rightImageView.getTranslationX();
                float curLeftScaleX = leftImageView.getScaleX();
                float curRightScaleX = rightImageView.getScaleX();
                float transXLeft;
                float transXRight;
                // The target scale is (100 - progress) / 100 floored at 0.2, so a half never
                // narrows below a fifth of its width: progress 50 gives 0.5, and progress 90 gives
                // 0.2 instead of 0.1.
                if ((100 - progress) / 100f < 0.2) {
                    transXLeft = 0.2f;
                } else {
                    transXLeft = (100 - progress) / 100f;
                }
                if ((100 - progress) / 100f < 0.2) {
                    transXRight = 0.2f;
                } else {
                    transXRight = (100 - progress) / 100f;
                }
                // Scaling pivots on the image centre, so each edge moves inward by width * (1 -
                // scale) / 2; translating by that amount keeps the outer edge fixed. With width
                // 400 and scale 0.5, the left image moves by -100 and the right by +100.
                leftCurtainX = (int) (-(leftImageView.getWidth()) * (1 - transXLeft) / 2.0);//左图像平移量
                rightCurtainX = (int) ((rightImageView.getWidth()) * (1 - transXRight) / 2.0);


                if (anim) {
                    // The divisor is the full travel from scale 1 to scale 0.2, so a complete open
                    // or close takes MAX_TIME and shorter moves take proportionally less: with
                    // width 400, full travel is 160 px and an 80 px move takes 3000 ms. Only the
                    // left half is measured, and both halves share the result.
                    duration = (long) (MAX_TIME * Math.abs(curLeftX - leftCurtainX) / (leftImageView.getWidth() * 0.8 / 2));
                }
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(leftImageView, "translationX", curLeftX, leftCurtainX);//curtainView平移的动态效果
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(rightImageView, "translationX", curRightX, rightCurtainX);

                ObjectAnimator animator3 = ObjectAnimator.ofFloat(leftImageView, "scaleX", curLeftScaleX, transXLeft);
                ObjectAnimator animator4 = ObjectAnimator.ofFloat(rightImageView, "scaleX", curRightScaleX, transXRight);

                animator1.setRepeatCount(0);
                animator3.setRepeatCount(0);
                animator2.setRepeatCount(0);
                animator4.setRepeatCount(0);

                // Stops the running sets before new ones take their place. The start values were
                // already read from the views, so the new run continues from where the old one
                // stopped.
                if (animatorSetLeft.isRunning()) {
                    animatorSetLeft.cancel();
                }
                if (animatorSetRight.isRunning()) {
                    animatorSetRight.cancel();
                }
                animatorSetLeft = new AnimatorSet();
                animatorSetRight = new AnimatorSet();
                // Translation and scale of one half run together under one duration, which keeps
                // the outer edge pinned throughout the run.
                animatorSetLeft.play(animator1).with(animator3);
//        한组animator同时执行
                animatorSetLeft.setDuration(duration);
                animatorSetLeft.start();

                animatorSetRight.play(animator2).with(animator4);
//        한组animator同时执行
                animatorSetRight.setDuration(duration);
                animatorSetRight.start();
            }
        });
    }

    /**
     * Cancelling leaves each image at the translation and scale it had reached, and the next
     * setProgress reads those as its start.
     */
    public void stopProgress() {
        if (animatorSetLeft != null && animatorSetLeft.isRunning()) {
            animatorSetLeft.cancel();
        }
        if (animatorSetRight != null && animatorSetRight.isRunning()) {
            animatorSetRight.cancel();
        }
    }
}
