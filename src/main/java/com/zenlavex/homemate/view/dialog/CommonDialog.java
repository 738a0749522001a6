/*
 * Builds a rounded alert dialog on BaseAlertDialog with a title, a scrolling message and up to
 * three buttons separated by divider lines. The constructor fills in default colours, sizes and
 * texts, and sets the button count to two. The setters change fields that are read only later.
 * onCreateView adds the title, the content, a horizontal divider and a button row ordered left,
 * divider, middle, divider, right. setUiBeforShow then applies padding, divider colour, button
 * visibility and rounded backgrounds, and it depends on the divider views that onCreateView
 * created.
 */
package com.zenlavex.homemate.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.internal.BaseAlertDialog;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.DensityUtil;
import com.zenlavex.homemate.util.StringUtil;

public class CommonDialog extends BaseAlertDialog<com.zenlavex.homemate.view.dialog.CommonDialog> {
    /**
     * When true, setUiBeforShow centres the content text; it is read only there, so it must be set
     * before the dialog is shown.
     */
    private boolean isContentInCenter;
    /**
     * Applied to all three divider views in setUiBeforShow; dividerColor replaces it.
     */
    private int mDividerColor = Color.parseColor("#cccccc");
    private View mVLineHorizontal;
    private View mVLineVertical;
    private View mVLineVertical2;

    public CommonDialog(Context context) {
        super(context);
        this.mTitleTextColor = Color.parseColor("#4a4a4a");
        this.mTitleTextSize = 18.0F;
        this.mContentTextColor = Color.parseColor("#4a4a4a");
        this.mContentTextSize = 14.0F;
        this.mLeftBtnTextColor = Color.parseColor("#4a4a4a");
        this.mMiddleBtnTextColor = Color.parseColor("#3ac569");
        this.mRightBtnTextColor = Color.parseColor("#fe3824");
        // Two buttons by default: setUiBeforShow then hides the middle button and the first
        // divider, leaving left and right.
        this.mBtnNum = 2;
        this.mLeftBtnTextSize = 17.0F;
        this.mMiddleBtnTextSize = 17.0F;
        this.mRightBtnTextSize = 17.0F;
        this.mCornerRadius = 12.0F;
        // Default texts come from string resources; the middle and right buttons share the same
        // confirm text.
        this.mTitle = context.getString(R.string.tip);
        this.mBtnLeftText = context.getString(R.string.cancel);
        this.mBtnMiddleText = context.getString(R.string.confirm);
        this.mBtnRightText = context.getString(R.string.confirm);
    }

    /**
     * Returns this so the call can be chained with the base class builder methods.
     */
    public com.zenlavex.homemate.view.dialog.CommonDialog dividerColor(int dividerColor) {
        this.mDividerColor = dividerColor;
        return this;
    }

    public boolean isContentInCenter() {
        return this.isContentInCenter;
    }

    public void setContentInCenter(boolean contentInCenter) {
        this.isContentInCenter = contentInCenter;
    }

    /**
     * An empty title, as judged by StringUtil.isEmpty, keeps the current one, so the default tip
     * title stays.
     */
    public void setDialogTitle(String title) {
        if (!StringUtil.isEmpty(title))
            this.mTitle = title;
    }

    @Override
    public View onCreateView() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title spans the container width and
        // takes its own height.
        this.mTvTitle.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.mLlContainer.addView(this.mTvTitle);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -2);
        this.mTvContent.setLayoutParams(contentParams);
        // content may take at most half of the screen height and scrolls beyond that
        this.mTvContent.setMaxHeight(DensityUtil.getScreenHeight(this.mContext) * 1 / 2);
        // The scrolling movement method lets text beyond the height limit scroll inside the view;
        // on a 1920 px tall screen the limit is 960 px.
        this.mTvContent.setMovementMethod(new ScrollingMovementMethod());
        this.mLlContainer.addView(this.mTvContent);
        this.mVLineHorizontal = new View(this.mContext);
        // A one-pixel-high, full-width line between the content and the buttons.
        this.mVLineHorizontal.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        this.mLlContainer.addView(this.mVLineHorizontal);
        int btnHeight = dp2px(45.0F);
        // Width 0 with weight 1 splits the row equally among the visible buttons; views set GONE
        // take no space, so two buttons each get half the width. Gravity 16 centres them
        // vertically.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, btnHeight, 1.0F);
        btnParams.gravity = 16;
        // Vertical dividers are one pixel wide and as tall as the buttons.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(1, btnHeight);
        lineParams.gravity = 16;
        // Long button labels wrap to at most two lines within the 45 dp height.
        this.mTvBtnLeft.setMaxLines(2);
        this.mTvBtnRight.setMaxLines(2);
        this.mTvBtnMiddle.setMaxLines(2);
        this.mTvBtnLeft.setLayoutParams(btnParams);
        this.mLlBtns.addView(this.mTvBtnLeft);
        this.mVLineVertical = new View(this.mContext);
        this.mVLineVertical.setLayoutParams(lineParams);
        this.mLlBtns.addView(this.mVLineVertical);
        this.mTvBtnMiddle.setLayoutParams(btnParams);
        this.mLlBtns.addView(this.mTvBtnMiddle);
        this.mVLineVertical2 = new View(this.mContext);
        this.mVLineVertical2.setLayoutParams(lineParams);
        this.mLlBtns.addView(this.mVLineVertical2);
        this.mTvBtnRight.setLayoutParams(btnParams);
        this.mLlBtns.addView(this.mTvBtnRight);
        this.mLlBtns.setLayoutParams(new LinearLayout.LayoutParams(-1, btnHeight));
        // Gravity 49 is top combined with horizontal centre.
        this.mLlContainer.setGravity(49);
        this.mLlContainer.addView(this.mLlBtns);
        return this.mLlContainer;
    }

    @Override
    public void setUiBeforShow() {
        super.setUiBeforShow();
        // Passes 0.8 to the base class width scale.
        widthScale(0.8F);
        this.mTvTitle.setGravity(17);
        this.mTvTitle.setPadding(dp2px(0.0F), dp2px(20.0F), dp2px(0.0F), dp2px(0.0F));
        this.mTvContent.setPadding(dp2px(16.0F), dp2px(20.0F), dp2px(16.0F), dp2px(24.0F));
        if (this.isContentInCenter)
            this.mTvContent.setGravity(17);
        // Keeps the content area at least 96 dp tall even for short messages.
        this.mTvContent.setMinHeight(dp2px(96.0F));
        this.mVLineHorizontal.setBackgroundColor(this.mDividerColor);
        this.mVLineVertical.setBackgroundColor(this.mDividerColor);
        this.mVLineVertical2.setBackgroundColor(this.mDividerColor);
        // Any count other than 1 or 2 shows all three buttons and both dividers.
        if (this.mBtnNum == 1) {
            this.mTvBtnLeft.setVisibility(View.GONE);
            this.mTvBtnRight.setVisibility(View.GONE);
            this.mVLineVertical.setVisibility(View.GONE);
            this.mVLineVertical2.setVisibility(View.GONE);
        } else if (this.mBtnNum == 2) {
            this.mTvBtnMiddle.setVisibility(View.GONE);
            this.mVLineVertical.setVisibility(View.GONE);
        }
        // The corner radius is kept in dp and converted to pixels by dp2px; the same value rounds
        // the container and the button selectors.
        float cornerRadiusPx = dp2px(this.mCornerRadius);
        this.mLlContainer.setBackgroundDrawable(CornerUtils.cornerDrawable(this.mBgColor, cornerRadiusPx));
        // The left and right selectors share radius and colours and differ only in the final
        // argument, 0 or 1, passed to CornerUtils.
        this.mTvBtnLeft.setBackgroundDrawable(CornerUtils.btnSelector(cornerRadiusPx, this.mBgColor, this.mBtnPressColor, 0));
        this.mTvBtnRight.setBackgroundDrawable(CornerUtils.btnSelector(cornerRadiusPx, this.mBgColor, this.mBtnPressColor, 1));
        // the middle button is only rounded when it is the single button
        if (this.mBtnNum == 1)
            this.mTvBtnMiddle.setBackgroundDrawable(CornerUtils.btnSelector(cornerRadiusPx, this.mBgColor, this.mBtnPressColor, -1));
        else
            this.mTvBtnMiddle.setBackgroundDrawable(CornerUtils.btnSelector(0.0F, this.mBgColor, this.mBtnPressColor, -1));
    }
}
