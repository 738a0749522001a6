package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * The screens' title bar: a left (back) button, a centre title, a right image and/or text, a load
 * progress and a circle that flashes when a command is sent. Without a listener of its own, a tap
 * on the left or right button goes to the hosting BaseActivity's onBarLeftClick/onBarRightClick.
 */
public class NavigationBar extends RelativeLayout {
    private final LinearLayout leftLayout;
    private final ImageView leftImageView;
    private final TextView leftTextView;
    private final TextView titleTextView;
    private final LinearLayout rightLayout;
    private final ProgressBar progressBar;
    private final ImageView circleView;
    private final ImageView rightImageView;
    private final TextView rightTextView;
    private OnClickListener barLeftListener;
    private OnClickListener barRightListener;
    /**
     * Visibility of the right image and text before showLoadProgressBar hid them.
     */
    private int rightImageVisibility = GONE;
    private int rightTextVisibility = GONE;
    private boolean loading;
    /**
     * Visibility of the circle before showViewCircle showed it for a flash.
     */
    private int circleVisibility = GONE;
    private boolean circleFlashing;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.navigation_bar, this, true);
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        leftLayout = (LinearLayout) findViewById(R.id.nav_left_layout);
        leftImageView = (ImageView) findViewById(R.id.nav_left_image);
        leftTextView = (TextView) findViewById(R.id.nav_left_text);
        titleTextView = (TextView) findViewById(R.id.nav_title);
        rightLayout = (LinearLayout) findViewById(R.id.nav_right_layout);
        progressBar = (ProgressBar) findViewById(R.id.nav_progress);
        circleView = (ImageView) findViewById(R.id.nav_circle);
        rightImageView = (ImageView) findViewById(R.id.nav_right_image);
        rightTextView = (TextView) findViewById(R.id.nav_right_text);
        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barLeftListener != null) {
                    barLeftListener.onClick(v);
                } else if (getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).onBarLeftClick(v);
                }
            }
        });
        OnClickListener rightClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barRightListener != null) {
                    barRightListener.onClick(v);
                } else if (getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).onBarRightClick(v);
                }
            }
        };
        rightImageView.setOnClickListener(rightClick);
        rightTextView.setOnClickListener(rightClick);
        // A layout may name the right button's text (app:rightText), e.g. "Save", or its image
        // (app:rightImage), e.g. the settings gear, and the title of a screen whose code sets none
        // (app:centerTitle).
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
            String rightText = a.getString(R.styleable.NavigationBar_rightText);
            if (rightText != null) {
                setRightText(rightText);
            }
            int rightImage = a.getResourceId(R.styleable.NavigationBar_rightImage, 0);
            if (rightImage != 0) {
                setRightImage(rightImage);
            }
            String centerTitle = a.getString(R.styleable.NavigationBar_centerTitle);
            if (centerTitle != null) {
                setCenterTitleText(centerTitle);
            }
            a.recycle();
        }
    }

    /**
     * Its parts fill its height, so a bar whose height the layout leaves open (wrap_content) is as
     * high as its minimum rather than as high as the room its parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMinimumHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBarLeftListener(OnClickListener listener) {
        barLeftListener = listener;
    }

    public void setBarRightListener(OnClickListener listener) {
        barRightListener = listener;
    }

    public void setCenterTitleText(String title) {
        titleTextView.setText(title);
    }

    public RelativeLayout getTitleBarRootLayout() {
        return this;
    }

    // ------------------------------------------------------------------ left

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    /**
     * Shows text in place of the back arrow.
     */
    public void setLeftText(String text) {
        leftTextView.setText(text);
        leftTextView.setVisibility(VISIBLE);
        leftImageView.setVisibility(GONE);
    }

    public void setLeftTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    public void setLeftText(String text, int color) {
        setLeftText(text);
        setLeftTextColor(color);
    }

    // ------------------------------------------------------------------ right

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setRightImage(int resId) {
        rightImageView.setImageResource(resId);
        setRightImageVisibilityState(VISIBLE);
    }

    public void setRightImageVisibilityState(int visibility) {
        rightImageVisibility = visibility;
        if (!loading) {
            rightImageView.setVisibility(visibility);
        }
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
        setRightTextVisibility(VISIBLE);
    }

    public void setRightTextVisibility(int visibility) {
        rightTextVisibility = visibility;
        if (!loading) {
            rightTextView.setVisibility(visibility);
        }
    }

    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    public void setRightTextViewEnable(boolean enable) {
        rightTextView.setEnabled(enable);
    }

    public void setRightBarLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    // ------------------------------------------------------------------ progress and circle

    /**
     * Shows the load progress in place of the right buttons.
     */
    public void showLoadProgressBar() {
        loading = true;
        rightImageView.setVisibility(GONE);
        rightTextView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void cancelLoadProgressBar() {
        cancelLoadProgressBar(true);
    }

    /**
     * Hides the load progress; showRight puts the right buttons back as they were.
     */
    public void cancelLoadProgressBar(boolean showRight) {
        loading = false;
        progressBar.setVisibility(GONE);
        if (showRight) {
            rightImageView.setVisibility(rightImageVisibility);
            rightTextView.setVisibility(rightTextVisibility);
        }
    }

    public void setViewCircleVisibility(int visibility) {
        circleView.setVisibility(visibility);
    }

    /**
     * Flashes the circle once (a command was sent).
     */
    public void showViewCircle() {
        if (!circleFlashing) {
            circleVisibility = circleView.getVisibility();
            circleFlashing = true;
        }
        circleView.setVisibility(VISIBLE);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0.5f, 1.2f, 0.5f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(500);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleFlashing = false;
                circleView.setVisibility(circleVisibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        circleView.startAnimation(set);
    }
}
