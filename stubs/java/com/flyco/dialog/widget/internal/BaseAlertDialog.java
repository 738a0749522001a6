// Stand-in for FlycoDialog (not served): only what the app calls. An alert dialog with a title, a
// content text and one to three buttons (1: middle; 2: left, right; 3: left, right, middle); a
// subclass lays the views out in onCreateView and styles them in setUiBeforShow.
package com.flyco.dialog.widget.internal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * Builds an alert dialog in code: the constructor creates the title, content and three button
 * views and gives them framework ids, the chained setters only store values and return the
 * subclass type T, and onStart calls setUiBeforShow, which copies those values into the views and
 * makes each button call its listener or else dismiss. onCreate sizes the subclass's view to
 * widthScale times the screen width; a later widthScale call resizes mLlContainer only once it has
 * layout params.
 */
public abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> extends Dialog {

    protected Context mContext;
    protected LinearLayout mLlContainer;
    protected TextView mTvTitle;
    protected TextView mTvContent;
    protected LinearLayout mLlBtns;
    protected TextView mTvBtnLeft;
    protected TextView mTvBtnMiddle;
    protected TextView mTvBtnRight;

    protected String mTitle;
    protected boolean mIsTitleShow = true;
    protected int mTitleTextColor;
    protected float mTitleTextSize;
    protected String mContent;
    protected int mContentTextColor;
    protected float mContentTextSize;
    protected int mBtnNum = 2;
    protected String mBtnLeftText;
    protected String mBtnMiddleText;
    protected String mBtnRightText;
    protected int mLeftBtnTextColor;
    protected int mMiddleBtnTextColor;
    protected int mRightBtnTextColor;
    protected float mLeftBtnTextSize;
    protected float mMiddleBtnTextSize;
    protected float mRightBtnTextSize;
    protected float mCornerRadius = 3;
    protected int mBgColor = Color.WHITE;
    protected int mBtnPressColor = Color.parseColor("#E3E3E3");

    private float widthScale = 1;
    private OnBtnClickL onLeft;
    private OnBtnClickL onMiddle;
    private OnBtnClickL onRight;

    public BaseAlertDialog(Context context) {
        super(context);
        mContext = context;
        mLlContainer = new LinearLayout(context);
        mLlContainer.setOrientation(LinearLayout.VERTICAL);
        mTvTitle = new TextView(context);
        mTvContent = new TextView(context);
        mLlBtns = new LinearLayout(context);
        mLlBtns.setOrientation(LinearLayout.HORIZONTAL);
        mTvBtnLeft = button(context);
        mTvBtnMiddle = button(context);
        mTvBtnRight = button(context);
        // Ids a test or the console taps by: left = button2, right = button1, middle = button3.
        mTvContent.setId(android.R.id.message);
        mTvBtnLeft.setId(android.R.id.button2);
        mTvBtnRight.setId(android.R.id.button1);
        mTvBtnMiddle.setId(android.R.id.button3);
    }

    private static TextView button(Context context) {
        TextView button = new TextView(context);
        button.setGravity(android.view.Gravity.CENTER);
        return button;
    }

    public abstract View onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * widthScale);
        setContentView(onCreateView(), new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforShow();
    }

    /**
     * Applies texts, colours and sizes and joins the buttons to their listeners.
     */
    public void setUiBeforShow() {
        mTvTitle.setVisibility(mIsTitleShow ? View.VISIBLE : View.GONE);
        mTvTitle.setText(mTitle);
        mTvTitle.setTextColor(mTitleTextColor);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTitleTextSize);
        mTvContent.setText(mContent);
        mTvContent.setTextColor(mContentTextColor);
        mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mContentTextSize);
        style(mTvBtnLeft, mBtnLeftText, mLeftBtnTextColor, mLeftBtnTextSize, onLeft);
        style(mTvBtnMiddle, mBtnMiddleText, mMiddleBtnTextColor, mMiddleBtnTextSize, onMiddle);
        style(mTvBtnRight, mBtnRightText, mRightBtnTextColor, mRightBtnTextSize, onRight);
    }

    private void style(TextView button, String text, int color, float size, final OnBtnClickL listener) {
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBtnClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public T title(String title) {
        mTitle = title;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T content(String content) {
        mContent = content;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T btnNum(int btnNum) {
        mBtnNum = btnNum;
        return (T) this;
    }

    /**
     * One text: the middle button; two: left, right; three: left, right, middle.
     */
    @SuppressWarnings("unchecked")
    public T btnText(String... texts) {
        // No texts, or more than three, are accepted here: four set only left and right.
        // FlycoDialog's btnText throws IllegalStateException for a count outside 1 to 3.
        if (texts.length == 1) {
            mBtnMiddleText = texts[0];
        } else if (texts.length >= 2) {
            mBtnLeftText = texts[0];
            mBtnRightText = texts[1];
            if (texts.length == 3) {
                mBtnMiddleText = texts[2];
            }
        }
        return (T) this;
    }

    /**
     * Colours in the order of btnText.
     */
    @SuppressWarnings("unchecked")
    public T btnTextColor(int... colors) {
        if (colors.length == 1) {
            mMiddleBtnTextColor = colors[0];
        } else if (colors.length >= 2) {
            mLeftBtnTextColor = colors[0];
            mRightBtnTextColor = colors[1];
            if (colors.length == 3) {
                mMiddleBtnTextColor = colors[2];
            }
        }
        return (T) this;
    }

    /**
     * Listeners in the order of btnText; a button without one closes the dialog.
     */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        // Like btnText, any count of listeners is accepted here. FlycoDialog throws
        // IllegalStateException outside 1 to 3.
        if (listeners.length == 1) {
            onMiddle = listeners[0];
        } else if (listeners.length >= 2) {
            onLeft = listeners[0];
            onRight = listeners[1];
            if (listeners.length == 3) {
                onMiddle = listeners[2];
            }
        }
    }

    /**
     * The dialog's width as a share of the screen width.
     */
    @SuppressWarnings("unchecked")
    public T widthScale(float scale) {
        widthScale = scale;
        if (getWindow() != null && mLlContainer.getLayoutParams() != null) {
            mLlContainer.getLayoutParams().width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * scale);
            mLlContainer.requestLayout();
        }
        return (T) this;
    }

    protected int dp2px(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
