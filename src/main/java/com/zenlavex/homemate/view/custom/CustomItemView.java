/*
 * A settings-row view that inflates view_device_setting_item into itself and reads nine styled
 * attributes by index. Those attributes decide which child views show and which text and image
 * resources they start with. Public setters then change the text, colors and visibility of those
 * children, and most of them null-check the child they touch. Each of the three setRightText
 * overloads hides the second right-hand line, so call setRightTextLine2Text after them when both
 * lines are wanted.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.AttrIds;
import com.zenlavex.homemate.util.StringUtil;

public class CustomItemView extends RelativeLayout {
    private boolean showReftText;
    private boolean showRightNoArrowText;
    private boolean showRightArrow;
    private boolean showRightCheck;
    private boolean mShowBottomLine;
    private boolean mShowLeftImage;
    private TextView leftText;
    private int leftTextId;
    private int mLeftImageId;
    private ImageView mleftImage;

    private int mRightTextId;
    private TextView rightText;
    private TextView rightNoArrowText;
    private TextView rightTextLine2;

    private SwitchButton rightCheck;
    private LineView mBottomLineView;
    private ImageView rightArrow;
    /**
     * Line limit used when a text view is switched off single-line mode.
     */
    private static final int MAX_LINE = 2;

    public CustomItemView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_device_setting_item, this, true);
        // The attribute values below are read by their position in this styleable array, so the
        // indices must match its order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.CustomCurtainStyleable.CustomItemView);

        // Resource ids: index 1 is left text, 2 is right text and 0 is the left image. A value of
        // 0 means unset.
        leftTextId = typedArray.getResourceId(1, 0);
        mRightTextId = typedArray.getResourceId(2, 0);
        mLeftImageId = typedArray.getResourceId(0, 0);

        // Index 5 defaults to true, and in initViews it controls rightText's visibility.
        showReftText = typedArray.getBoolean(5, true);
        mShowLeftImage = typedArray.getBoolean(4, false);
        showRightArrow = typedArray.getBoolean(6, true);
        showRightNoArrowText = typedArray.getBoolean(8, false);
        showRightCheck = typedArray.getBoolean(7, false);

        // Index 3: the bottom divider is shown unless the attribute turns it off.
        mShowBottomLine = typedArray.getBoolean(3, true);
        typedArray.recycle();
        initViews();
    }

    /**
     * 初始状态
     */
    private void initViews() {
        leftText = (TextView) findViewById(R.id.leftText);
        mleftImage = (ImageView) findViewById(R.id.iv_left);
        rightText = (TextView) findViewById(R.id.rightText);
        rightNoArrowText = (TextView) findViewById(R.id.rightNoArrowText);
        rightCheck = (SwitchButton) findViewById(R.id.rightCheck);
        rightArrow = (ImageView) findViewById(R.id.rightArrow);
        rightTextLine2 = (TextView) findViewById(R.id.rightTextLine2);
        mBottomLineView = (LineView) findViewById(R.id.lineView_line_bottom);


        // rightText's visibility follows showReftText.
        rightText.setVisibility(showReftText ? VISIBLE : GONE);
        mleftImage.setVisibility(mShowLeftImage ? VISIBLE : GONE);
        rightNoArrowText.setVisibility(showRightNoArrowText ? VISIBLE : GONE);
        rightCheck.setVisibility(showRightCheck ? VISIBLE : GONE);
        rightArrow.setVisibility(showRightArrow ? VISIBLE : GONE);

        mBottomLineView.setVisibility(mShowBottomLine ? VISIBLE : GONE);

        // Resources are applied only when set, so the layout's own defaults remain otherwise.
        if (leftTextId != 0) {
            leftText.setText(leftTextId);
        }
        if (mLeftImageId != 0) {
            mleftImage.setImageResource(mLeftImageId);
        }
        if (mRightTextId != 0) {
            rightText.setText(mRightTextId);
        }
    }

    public String getLeftText() {
        return leftText != null ? leftText.getText().toString() : null;
    }

    public void setLeftText(CharSequence text) {
        if (leftText != null) {
            leftText.setText(text);
        }
    }

    public void setRightText(CharSequence text) {
        if (rightText != null) {
            rightText.setText(text);
        }
        // Any text change on the right hides the second line.
        setRightTextLine2Visibility(View.GONE);
    }

    public void setRightText(CharSequence text, int padding) {
        if (rightText != null) {
            rightText.setText(text);
            rightText.setPadding(0, 0, padding, 0);
        }
        setRightTextLine2Visibility(View.GONE);
    }

    public void setLeftText(CharSequence text, boolean singLeLine) {
        if (leftText != null) {
            leftText.setSingleLine(singLeLine);
            if (!singLeLine) {
                // Multi-line mode is capped at MAX_LINE (2) lines.
                leftText.setMaxLines(MAX_LINE);
            }
            leftText.setText(text);
        }
    }

    public void setRightText(CharSequence text, boolean singLeLine) {
        if (rightText != null) {
            rightText.setSingleLine(singLeLine);
            if (!singLeLine) {
                rightText.setMaxLines(MAX_LINE);
            }
            rightText.setText(text);
        }
        setRightTextLine2Visibility(View.GONE);
    }

    public void setRightTextColor(int color) {
        if (rightText != null) {
            rightText.setTextColor(color);
        }
    }

    /**
     * Shows the arrow-less text and hides the arrow in the same call.
     */
    public void setRightNoArrowText(String rightNoArrowTextStr) {
        if (rightNoArrowText != null) {
            rightNoArrowText.setText(rightNoArrowTextStr);
            rightNoArrowText.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.GONE);
        }
    }

    public void setRightNoArrowTextColor(int color) {
        if (rightNoArrowText != null) {
            rightNoArrowText.setTextColor(color);
        }
    }

    public void setBottomLine(boolean showBottomLine) {
        if (mBottomLineView != null) {
            mBottomLineView.setVisibility(showBottomLine ? VISIBLE : GONE);
        }
    }

    public void setRightArrowVisibility(int visibility) {
        if (rightArrow != null) {
            rightArrow.setVisibility(visibility);
        }
    }

    public void setRightTextLine2Visibility(int visibility) {
        if (rightTextLine2 != null) {
            rightTextLine2.setVisibility(visibility);
        }
    }

    /**
     * Makes the line visible even for empty text, in which case the previous text remains.
     */
    public void setRightTextLine2Text(String text) {
        if (rightTextLine2 != null) {
            rightTextLine2.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(text)) {
                rightTextLine2.setText(text);
            }
        }
    }

    public void setRightCheck(boolean isChecked) {
        if (rightCheck != null) {
            rightCheck.setIsOn(isChecked);
        }
    }

    public void setOnRightCheckListener(SwitchButton.OnSwitchButtonOnOffListener onRightCheckListener) {
        if (rightCheck != null) {
            rightCheck.setOnSwitchButtonOnOffListener(onRightCheckListener);
        }
    }

    /**
     * Returns false when the layout has no switch.
     */
    public boolean isChecked() {
        return rightCheck != null ? rightCheck.isOn() : false;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        if(leftText!=null){
            // Only the left text changes color: black when enabled, gray_deep when disabled.
            leftText.setTextColor(isEnabled ?getResources().getColor(R.color.black):getResources().getColor(R.color.gray_deep));
        }
        // Runs after the color change so the standard enabled state is still applied.
        super.setEnabled(isEnabled);
    }
}
