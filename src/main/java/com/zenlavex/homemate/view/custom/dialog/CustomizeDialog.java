/*
 * Extends CommonDialog with ready-made show methods. Each one sets the content text and whether it
 * is centered, the button count, the button labels and text colors, and the click listeners, then
 * displays the dialog. Labels and colors come from ButtonTextStyle presets, which two private
 * switch methods resolve against mContext string resources and AppSettingUtil colors. The shorter
 * overloads only fill in defaults, mostly centered text, and hand off to a fuller overload.
 * specialTextShow instead rebuilds the content area with three added TextViews and does not show
 * the dialog itself.
 */
package com.zenlavex.homemate.view.custom.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.view.dialog.CommonDialog;

import java.util.Arrays;

/**
 * 封装常用式样的对话框
 */
public class CustomizeDialog extends CommonDialog {

    /**
     * Holds the context given to the constructor; getButtonTextByStyle uses it to resolve every
     * button label.
     */
    public Context mContext;

    public CustomizeDialog(Context context) {
        super(context);
        mContext = context;
        // A tap outside the window leaves the dialog open.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示单按钮(默认:文本居中,按钮文本式样:确认)
     */
    public void showSingleBtnDialog(String content, OnBtnClickL... onBtnClickLs) {
        // Defaults to centered content; the listeners pass straight to the single-button overload,
        // which labels the button with the confirm text in green.
        showSingleBtnDialog(content, true, onBtnClickLs);
    }

    /**
     * 显示单按钮,点击按钮后关闭对话框
     */
    public void showSingleBtnDialog(String content, boolean isContentInCenter) {
        // This resolves to the varargs overload below with one listener that logs the click and
        // dismisses, so the caller receives no callback.
        showSingleBtnDialog(content, isContentInCenter, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                DebugLog.getCommAlt().debug("Click button");
                CustomizeDialog.this.dismiss();
            }
        });
    }

    /**
     * Gives centered content, the confirm label, and a button that only closes the dialog.
     */
    public void showSingleBtnDialog(String content) {
        showSingleBtnDialog(content, true);
    }
    /**
     * Logs every touch event that reaches the dialog, then returns the superclass dispatch result
     * unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DebugLog.getCommAlt().debug("Touch event:" + ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 显示单按钮
     */
    public void showSingleBtnDialog(String content, boolean isContentInCenter, OnBtnClickL... onBtnClickLs) {
        // Content, count, label, color and listeners are all set before show(), so the dialog
        // appears already fully configured.
        setContentInCenter(isContentInCenter);
        content(content);

        // 1.设置按钮数量
        btnNum(1);
        // 2.设置按钮显示内容
        btnText(getButtonTextByStyle(ButtonTextStyle.CONFIRM_BTN));
        // 3.设置按钮显示内容颜色
        btnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN));
        // 4.设置自定义按钮响应事件
        setOnBtnClickL(onBtnClickLs);

        // A failure inside show() is caught and logged rather than thrown, so the caller cannot
        // tell whether the dialog appeared.
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }
    /**
     * 显示按钮为"知道了"的单按钮
     */
    public void showSingleKnowBtnDialog(String content) {
        // Centered variant of the got-it dialog.
        showSingleKnowBtnDialog(content, true);
    }

    /**
     * Follows the same steps as the single-button dialog, but uses the got-it label and an
     * internal listener that logs and dismisses; callers cannot supply their own listener.
     */
    public void showSingleKnowBtnDialog(String content, boolean isContentInCenter) {
        setContentInCenter(isContentInCenter);
        content(content);
        // 1.设置按钮数量
        btnNum(1);
        // 2.设置按钮显示内容
        btnText(getButtonTextByStyle(ButtonTextStyle.KNOW_BTN));
        // 3.设置按钮显示内容颜色
        btnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN));
        // 4.设置自定义按钮响应事件
        setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                DebugLog.getCommAlt().debug("Click button");
                CustomizeDialog.this.dismiss();
            }
        });
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * 显示单按钮
     */
    public void showSingleBtnDialog(String content, ButtonTextStyle buttonTextStyle, OnBtnClickL... onBtnClickLs) {
        // Centered default; the style picks both the label and the color.
        showSingleBtnDialog(content, true, buttonTextStyle, onBtnClickLs);
    }

    /**
     * Label and color both come from buttonTextStyle; for IGNORE or YES the color lookup falls
     * through to its default and yields 0.
     */
    public void showSingleBtnDialog(String content, boolean isContentInCenter,
                                    ButtonTextStyle buttonTextStyle, OnBtnClickL... onBtnClickLs) {
        setContentInCenter(isContentInCenter);
        content(content);

        // 1.设置按钮数量
        btnNum(1);
        // 2.设置按钮显示内容
        btnText(getButtonTextByStyle(buttonTextStyle));
        // 3.设置按钮显示内容颜色
        btnTextColor(getButtonTextColorByStyle(buttonTextStyle));
        // 4.设置自定义按钮响应事件
        setOnBtnClickL(onBtnClickLs);
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

    }

    /**
     * 显示两按钮(默认:文本居中,按钮文本式样:取消,确定)
     */
    public void showTwoBtnDialog(String content, OnBtnClickL... onBtnClickLs) {
        // Centered default for the cancel and confirm pair.
        showTwoBtnDialog(content, true, onBtnClickLs);
    }

    /**
     * The first button gets the cancel label in black and the second gets the confirm label in
     * green.
     */
    public void showTwoBtnDialog(String content, boolean isContentInCenter, OnBtnClickL... onBtnClickLs) {
        setContentInCenter(isContentInCenter);
        content(content);

        // 1.设置按钮数量
        btnNum(2);
        // 2.设置按钮显示内容
        btnText(getButtonTextByStyle(ButtonTextStyle.CANCEL_BTN), getButtonTextByStyle(ButtonTextStyle.CONFIRM_BTN));
        // 3.设置按钮显示内容颜色
        btnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK), AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN));
        // 4.设置自定义按钮响应事件
        setOnBtnClickL(onBtnClickLs);

        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * 显示二按钮
     */
    public void showTwoBtnDialogNoBtnText(String content, boolean isContentInCenter, OnBtnClickL... onBtnClickLs) {
        setContentInCenter(isContentInCenter);
        content(content);

        // 1.设置按钮数量
        btnNum(2);
        // 3.设置按钮显示内容颜色
        btnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK), AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN));
        // 4.设置自定义按钮响应事件
        setOnBtnClickL(onBtnClickLs);

        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * 特殊显示
     */
    public void specialTextShow(String content,String content2,SpannableStringBuilder ssb){
        // Hides the stock title and content views instead of removing them, so they stay in the
        // parent and still count as children; mIsTitleShow is cleared along with the title view.
        mIsTitleShow = false;
        mTvTitle.setVisibility(View.GONE);
        mTvContent.setVisibility(View.GONE);
        ViewGroup viewGroup = (ViewGroup) mTvContent.getParent();
        // One horizontal padding value, shared by the two lower text views.
        int padding = (int) getContext().getResources().getDimension(R.dimen.margin_x4);

        // The first argument becomes black, centered 18sp text spanning the width, with a fixed
        // height taken from a dimension.
        TextView tvContent = new TextView(getContext());
        tvContent.setText(content);
        tvContent.setTextColor(getContext().getResources().getColor(R.color.black));
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setTextSize(18);
        tvContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getContext().getResources().getDimension(R.dimen.danale_cloud_dp50)));
        // The second argument becomes black 14sp text, padded on both sides.
        TextView tvTitle=new TextView(getContext());
        tvTitle.setText(content2);
        tvTitle.setTextColor(getContext().getResources().getColor(R.color.black));
        tvTitle.setTextSize(14);
        tvTitle.setPadding(padding,0,padding,0);

        // The spannable text, with 1.3 line spacing, is capped at a dimension height; the
        // scrolling movement method lets longer text scroll inside that cap.
        TextView tvContent2=new TextView(getContext());
        tvContent2.setText(ssb);
        tvContent2.setLineSpacing(0,1.3f);
        tvContent2.setPadding(padding,0,padding,0);
        tvContent2.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvContent2.setMaxHeight((int) getContext().getResources().getDimension(R.dimen.button_width_long));

        // Inserting at 2, 3 and then 4 stacks the three views in this order, but the parent must
        // already hold at least two children or addView throws IndexOutOfBoundsException; every
        // call inserts another three views.
        viewGroup.addView(tvContent,2);
        viewGroup.addView(tvTitle,3);
        viewGroup.addView(tvContent2,4);
    }

    /**
     * 显示二按钮
     */
    public void showTwoBtnCustomDialog(String content, ButtonTextStyle buttonTextStyle, OnBtnClickL... onBtnClickLs) {
        // Centered default; the style affects only the second button.
        showTwoBtnCustomDialog(content, true, buttonTextStyle, onBtnClickLs);
    }

    /**
     * The first button is always cancel in black; the second takes both its label and its color
     * from leftRightBtnTextStyle, so DELETE_BTN gives the delete text in red.
     */
    public void showTwoBtnCustomDialog(String content, boolean isContentInCenter,
                                       ButtonTextStyle leftRightBtnTextStyle, OnBtnClickL... onBtnClickLs) {
        setContentInCenter(isContentInCenter);
        content(content);

        // 1.设置按钮数量
        btnNum(2);
        // 2.设置按钮内容
        btnText(getButtonTextByStyle(ButtonTextStyle.CANCEL_BTN), getButtonTextByStyle(leftRightBtnTextStyle));
        // 3.设置按钮内容的颜色
        btnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK), getButtonTextColorByStyle(leftRightBtnTextStyle));
        // 4.设置自定义按钮响应事件
        setOnBtnClickL(onBtnClickLs);
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

    }

    /**
     * 显示二按钮
     * 忽略...是
     */
    public void showIgnoreAndYesTwoBtnDialog(String content, OnBtnClickL... onBtnClickLs) {
        // Always centered: ignore in black on the first button, yes in the default color on the
        // second.
        setContentInCenter(true);
        content(content);
        // 1.设置按钮数量
        btnNum(2);
        // 2.设置按钮内容
        btnText(getButtonTextByStyle(ButtonTextStyle.IGNORE), getButtonTextByStyle(ButtonTextStyle.YES));
        // 3.设置按钮内容的颜色
        btnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK), AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT));
        // 4.设置自定义按钮响应事件
        setOnBtnClickL(onBtnClickLs);
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * 显示自定义按钮显示内容的二按钮
     */
    public void showTwoBtnCustomDialog(String content, String btnContent, OnBtnClickL... onBtnClickLs) {
        // Centered default with a literal label for the second button.
        showTwoBtnCustomDialog(content, true, btnContent, onBtnClickLs);
    }

    /**
     * btnContent is used verbatim as the second label rather than looked up as a resource, and
     * gets the default color; the first button stays cancel in black.
     */
    public void showTwoBtnCustomDialog(String content, boolean isContentInCenter,
                                       String btnContent, OnBtnClickL... onBtnClickLs) {
        setContentInCenter(isContentInCenter);
        content(content);

        // 1.设置按钮数量
        btnNum(2);
        // 2.设置按钮内容
        btnText(getButtonTextByStyle(ButtonTextStyle.CANCEL_BTN), btnContent);
        // 3.设置按钮内容的颜色
        btnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK), AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT));
        // 4.设置自定义按钮响应事件
        setOnBtnClickL(onBtnClickLs);
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * 显示三按钮（根据参数btnCount的值决定）
     */
    public void showMultipleBtnCustomDialog(String content, int btnCount, OnBtnClickL... onBtnClickLs) {
        // Centered default.
        showMultipleBtnCustomDialog(content, true, btnCount, onBtnClickLs);
    }

    /**
     * Labels are not set here, since setMultipleBtnText sets them; colors are set only for a count
     * of 1, 2 or 3, and any other count gets btnNum alone.
     */
    public void showMultipleBtnCustomDialog(String content, boolean isContentInCenter, int btnCount, OnBtnClickL... onBtnClickLs) {
        setContentInCenter(isContentInCenter);
        content(content);

        // 1.设置按钮数量
        btnNum(btnCount);
        // 2.设置按钮内容的颜色(文本不自定义)
        if (btnCount == 1) {
            btnTextColor(
                    AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT));
        }
        if (btnCount == 2) {
            btnTextColor(
                    AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT),
                    AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT));
        }
        if (btnCount == 3) {
            btnTextColor(
                    AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT),
                    AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT),
                    AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT));
        }

        // 3.设置自定义按钮响应事件
        setOnBtnClickL(onBtnClickLs);
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

    }

    /**
     * Same as the overload above, but the default colors are applied only when
     * isCustomBtnTextColor is true; false leaves the colors untouched.
     */
    public void showMultipleBtnCustomDialog(String content, boolean isContentInCenter,
                                            boolean isCustomBtnTextColor, int btnCount, OnBtnClickL... onBtnClickLs) {
        setContentInCenter(isContentInCenter);
        content(content);

        // 1.设置按钮数量
        btnNum(btnCount);
        // 2.设置按钮内容的颜色(文本不自定义)
        if (isCustomBtnTextColor) {
            if (btnCount == 1) {
                btnTextColor(
                        AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT));
            }
            if (btnCount == 2) {
                btnTextColor(
                        AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT),
                        AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT));
            }
            if (btnCount == 3) {
                btnTextColor(
                        AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT),
                        AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT),
                        AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT));
            }
        }

        // 3.设置自定义按钮响应事件
        setOnBtnClickL(onBtnClickLs);
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

    }

    /**
     * 设置对话框标题
     */
    public void setDialogTitleText(String dialogTitle) {
        // Passes the title unchanged to setDialogTitle.
        setDialogTitle(dialogTitle);
    }

    /**
     * 设置3按钮（内容）
     */
    public void setMultipleBtnText(String... btnTexts) {
        // Logs the labels only when the array has entries, then passes every label on in the given
        // order.
        if(CollectionUtil.isNotEmpty(btnTexts)){

            DebugLog.getCommAlt().debug(Arrays.toString( btnTexts));
        }
        btnText(btnTexts);
    }

    /**
     * 设置3按钮（颜色）
     */
    public void setMultipleBtnTextColor(int... btnTextColors) {
        // Passes all the colors on unchanged, in the given order.
        btnTextColor(btnTextColors);
    }

    /**
     * 取每个button文本色（自定义的,非默认色）
     */
    private int getButtonTextColorByStyle(ButtonTextStyle buttonTextStyle) {
        // Cancel maps to black, delete to red, and every other style that has a case maps to
        // green; IGNORE and YES have no case, so they reach default and return 0.
        int buttonColor = 0;
        switch (buttonTextStyle) {
            case CANCEL_BTN:
                buttonColor = AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK);
                break;
            case EXIT_BTN:
            case CONFIRM_BTN:
            case KNOW_BTN:
            case GO_SET_BTN:
            case MODIFY:
            case LOGIN_AGIN:
            case ADD:
            case OK:
                buttonColor = AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN);
                break;
            case DELETE_BTN:
                buttonColor = AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_RED);
                break;
            default:
                break;
        }
        return buttonColor;

    }

    /**
     * 取每个按钮的文本内容
     */
    private String getButtonTextByStyle(ButtonTextStyle buttonTextStyle) {
        // All twelve styles have a case, so the empty string is returned for no current style; a
        // null style throws NullPointerException at the switch, as with any enum switch.
        String btnText = "";
        switch (buttonTextStyle) {
            case CANCEL_BTN:
                btnText = mContext.getString(R.string.cancel);
                break;
            case CONFIRM_BTN:
                btnText = mContext.getString(R.string.confirm);
                break;
            case EXIT_BTN:
                btnText = mContext.getString(R.string.family_leave);
                break;
            case KNOW_BTN:
                btnText = mContext.getString(R.string.got_it);
                break;
            case GO_SET_BTN:
                btnText = mContext.getString(R.string.to_set);
                break;
            case MODIFY:
                btnText = mContext.getString(R.string.modify);
                break;
            case LOGIN_AGIN:
                btnText = mContext.getString(R.string.login_again);
                break;
            case ADD:
                btnText = mContext.getString(R.string.btn_scene_bind_add_box_v2);
                break;
            case OK:
                btnText = mContext.getString(R.string.dialog_btn_ok);
                break;

            case DELETE_BTN:
                btnText = mContext.getString(R.string.delete);
                break;
            case IGNORE:
                btnText=mContext.getString(R.string.ignore);
                break;
            case YES:
                btnText=mContext.getString(R.string.yes_ok);
                break;
            default:
                break;

        }
        return btnText;
    }

}
