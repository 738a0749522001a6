/*
 * Builds a curtain control panel from an inflated layout and turns taps on its buttons into
 * CurtainAction objects handed to one action listener. The two limit flags decide which panel
 * initViews shows: the new limit and reverse panel, the old limit panel, or the plain panel.
 * setCurtainType records the type and sets the initial image and animation style; setBtnActions
 * and setButtonDrowTop branch on that type, so they must be called after it. setProgress either
 * drives curtainAnimView or shows a static frame picked by one of the get...Image methods,
 * depending on isFakeAnim. Progress from the seek bar and from curtainAnimView reaches the same
 * OnProgressChangedListener.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.AttrIds;
import com.zenlavex.homemate.bo.FrequentlyMode;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.device.home.fastcontrol.curtain.CurtainAction;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CurtainUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义窗帘控件
 */
public class CustomCurtainView extends RelativeLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CurtainAnimView.OnProgressChangedListener {
    /**
     * curtainType value that selects the custom open, stop and close box; setBtnActions,
     * setButtonDrowTop and setDefaultResource all compare against it.
     */
    public static final int CURTAIN_TYPE_CUSTOM = 12;
    private RelativeLayout turnTo_layout;
    private Button unitView_btn;
    private ImageView curtainImage;
    private LinearLayout windowShadesLinearLayout;
    private LinearLayout limitSetLinearLayout;
    private TextView pageUpTextView;
    private TextView pageDownTextView;
    private TextView limitUpTextView;
    private TextView limitDownTextView;
    private ImageView iv_ActionLeft;
    private ImageView iv_ActionCenter;
    private ImageView iv_ActionRight;
    private LinearLayout tv_ActionLeft;
    private LinearLayout tv_ActionCenter;
    private LinearLayout tv_ActionRight;
    private LinearLayout control_ll;
    private LinearLayout mode_ll;
    private SeekBar seekBar;
    private TextView frequentlyModeOne;
    private TextView frequentlyModeTwo;
    private TextView frequentlyModeThree;
    private TextView frequentlyModeFour;
    /**
     * Starts empty. onClick reads positions 0 to 3 from this list, so tapping a mode view before
     * setFrequentlyModes has stored at least four items throws IndexOutOfBoundsException.
     */
    private List<FrequentlyMode> frequentlyModes = new ArrayList<>();
    /**
     * Set only by setCurtainType. Until then it is 0, which setProgress treats as the type whose
     * frames come from getWindowShadesProgressImage.
     */
    private int curtainType;
    /**
     * Once setLimitSet turns this on, nothing here turns it off. While this or IS_NEW_LIMIT_SET is
     * true, onClick sends tuning commands instead of the actions stored in the button tags.
     */
    private boolean IS_LIMIT_SET = false;
    private boolean IS_NEW_LIMIT_SET = false;
    /**
     * Read only inside the IS_NEW_LIMIT_SET branch of initViews, so it has no effect while the new
     * limit mode is off.
     */
    private boolean IS_REVERSE_ONLY = false;
    private OnBtnActionClickListener onActionClickListener;
    private NavigationBar navigationBar;
    private CurtainAnimView curtainAnimView;
    /**
     * Read by setSeekBarGone to decide whether the frequently-used mode row is shown.
     */
    private boolean isSecondaryActivity = false;
    /**
     * Written by setDefaultResource and setProgress. When true, setProgress moves curtainAnimView
     * and hides curtainImage; when false, it shows a static frame. Several type cases leave it
     * untouched, so its value can carry over from an earlier call.
     */
    private boolean isFakeAnim = false;
    /**
     * Read once from the styled attribute in init and passed to every initAnimView call, including
     * later ones from setDefaultResource.
     */
    private boolean isBig = false;
    private OnProgressChangedListener onProgressChangedListener;

    //自定义窗帘布局
    private LinearLayout ll_custom_box;
    private ImageView img_control_box;
    private TextView tv_custom_open;
    private TextView tv_custom_stop;
    private TextView tv_custom_close;

    //限位和反转布局
    private LinearLayout ll_old_limitset;               //一键点动
    private LinearLayout ll_limit_set_reverse;          //限位设置和反转
    private TextView btn_flat_tuning_up;                //粗调向上
    private TextView btn_flat_tuning_down;              //粗调向下
    private TextView btn_limitset_stop;                 //点动停止
    private TextView btn_fine_tuning_up;                //微调向上
    private TextView btn_fine_tuning_down;              //微调向下
    private TextView btn_limitset_up;                   //限位设置向上
    private TextView btn_limitset_down;                 //限位设置向下
    private TextView btn_delete_limit_set;              //清除限位
    private TextView tv_curtain_limit_set;              //限位设置
    private LinearLayout ll_limit_set_buttons;          //限位相关按钮布局
    private LinearLayout ll_base;                       //基布局

    /**
     * Receives progress from both the seek bar and curtainAnimView: onProgressChanged for each
     * change and onProgressFinish when a drag or animation reports its final value.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);

        void onProgressFinish(int progress);
    }

    /**
     * Receives every CurtainAction built in onClick. onClick calls it without a null check, so it
     * must be set before any button can be tapped.
     */
    public interface OnBtnActionClickListener {
        void onActionClick(CurtainAction action);
    }

    /**
     * All three constructors finish in init, so the layout is inflated and every field bound
     * before any public setter can run.
     */
    public CustomCurtainView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomCurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomCurtainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setOnActionClickListener(OnBtnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    /**
     * Inflates with attachToRoot true, so the children become children of this view and
     * findViewById in initViews can find them. Attribute index 0 is read as isBig and falls back
     * to false when the attribute is absent. The TypedArray is recycled before initViews, because
     * only the boolean is kept.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_custom_curtain_layout, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.CustomCurtainStyleable.CustomCurtainView);
        isBig = typedArray.getBoolean(0, false);
        typedArray.recycle();
        initViews();
    }

    /**
     * Binds the child views, registers this object as click, seek-bar and progress listener, then
     * picks one of three panel layouts from the two limit flags. setLimitSet and
     * setNewLimitSetReverse call this again, so every step must stay repeatable. It re-finds the
     * same views, re-registers the listeners, and re-runs initAnimView with false as its second
     * argument.
     */
    private void initViews() {
        curtainImage = (ImageView) findViewById(R.id.custom_icon);
        // Hidden at first; only the branch at the end for neither limit mode shows it again.
        curtainImage.setVisibility(GONE);
        curtainAnimView = (CurtainAnimView) findViewById(R.id.curtainAnimView);
        // The second argument is false here. setDefaultResource repeats this call with
        // CurtainUtil.isCurtainTypeCode(curtainType) once a type is known.
        curtainAnimView.initAnimView(isBig, false);
        curtainAnimView.setOnProgressChangedListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        tv_ActionLeft = (LinearLayout) findViewById(R.id.action_on);
        tv_ActionCenter = (LinearLayout) findViewById(R.id.action_stop);
        tv_ActionRight = (LinearLayout) findViewById(R.id.action_off);
        control_ll = (LinearLayout) findViewById(R.id.control_ll);
        mode_ll = (LinearLayout) findViewById(R.id.mode_ll);
        iv_ActionLeft = (ImageView) findViewById(R.id.action_on_icon);
        iv_ActionCenter = (ImageView) findViewById(R.id.action_stop_icon);
        iv_ActionRight = (ImageView) findViewById(R.id.action_off_icon);
        frequentlyModeOne = (TextView) findViewById(R.id.frequentlyModeOne);
        frequentlyModeOne.setOnClickListener(this);
        frequentlyModeTwo = (TextView) findViewById(R.id.frequentlyModeTwo);
        frequentlyModeTwo.setOnClickListener(this);
        frequentlyModeThree = (TextView) findViewById(R.id.frequentlyModeThree);
        frequentlyModeThree.setOnClickListener(this);
        frequentlyModeFour = (TextView) findViewById(R.id.frequentlyModeFour);
        frequentlyModeFour.setOnClickListener(this);
        limitSetLinearLayout = (LinearLayout) findViewById(R.id.limitSetLinearLayout);
        windowShadesLinearLayout = (LinearLayout) findViewById(R.id.windowShadesLinearLayout);
        pageUpTextView = (TextView) findViewById(R.id.pageUpTextView);
        pageUpTextView.setOnClickListener(this);
        pageDownTextView = (TextView) findViewById(R.id.pageDownTextView);
        pageDownTextView.setOnClickListener(this);
        limitUpTextView = (TextView) findViewById(R.id.limitUpTextView);
        limitUpTextView.setOnClickListener(this);
        limitDownTextView = (TextView) findViewById(R.id.limitDownTextView);
        limitDownTextView.setOnClickListener(this);
        iv_ActionLeft.setOnClickListener(this);
        iv_ActionCenter.setOnClickListener(this);
        iv_ActionRight.setOnClickListener(this);

        //限位设置相关
        initLimitReverseView();
        //自定义窗帘相关
        initCustomControlBoxView();

        // The new limit mode is checked first, so it wins when both flags are true. For example,
        // setLimitSet followed by setNewLimitSetReverse(true, false) ends with the new limit and
        // reverse panel shown.
        if (IS_NEW_LIMIT_SET) {     //新的限位！！
            ll_old_limitset.setVisibility(View.GONE);
            ll_limit_set_reverse.setVisibility(View.VISIBLE);
            ll_custom_box.setVisibility(View.GONE);
            ll_base.setGravity(Gravity.NO_GRAVITY);
            // Reverse-only hides the limit title, the limit buttons and the delete button, and
            // leaves the rest of the reverse panel visible.
            if (IS_REVERSE_ONLY) {          //只有反转
                tv_curtain_limit_set.setVisibility(GONE);
                ll_limit_set_buttons.setVisibility(GONE);
                btn_delete_limit_set.setVisibility(GONE);
            }
        } else if (IS_LIMIT_SET) {      //旧的限位！！
            ll_base.setGravity(Gravity.CENTER);
            //旧限位
            curtainImage.setVisibility(GONE);
            limitSetLinearLayout.setVisibility(View.VISIBLE);
            ll_custom_box.setVisibility(View.GONE);
            windowShadesLinearLayout.setVisibility(View.VISIBLE);
            ll_limit_set_reverse.setVisibility(View.GONE);
        } else {    //非限位！！
            ll_base.setGravity(Gravity.CENTER);
            //非限位窗帘
            curtainImage.setVisibility(View.VISIBLE);
            limitSetLinearLayout.setVisibility(GONE);
            windowShadesLinearLayout.setVisibility(GONE);
            ll_limit_set_reverse.setVisibility(GONE);
        }
    }

    /**
     * 初始化限位设置和反转
     */
    private void initLimitReverseView() {
        ll_old_limitset = (LinearLayout) findViewById(R.id.ll_old_limitset);
        ll_limit_set_reverse = (LinearLayout) findViewById(R.id.ll_limit_set_reverse);
        btn_flat_tuning_up = (TextView) findViewById(R.id.btn_flat_tuning_up);
        btn_flat_tuning_down = (TextView) findViewById(R.id.btn_flat_tuning_down);
        btn_limitset_stop = (TextView) findViewById(R.id.btn_limitset_stop);
        btn_fine_tuning_up = (TextView) findViewById(R.id.btn_fine_tuning_up);
        btn_fine_tuning_down = (TextView) findViewById(R.id.btn_fine_tuning_down);
        btn_limitset_up = (TextView) findViewById(R.id.btn_limitset_up);
        btn_limitset_down = (TextView) findViewById(R.id.btn_limitset_down);
        btn_delete_limit_set = (TextView) findViewById(R.id.btn_delete_limit_set);
        turnTo_layout = (RelativeLayout) findViewById(R.id.turnTo_layout);
        unitView_btn = (Button) findViewById(R.id.unitView_btn);
        tv_curtain_limit_set = (TextView) findViewById(R.id.tv_curtain_limit_set);
        ll_limit_set_buttons = (LinearLayout) findViewById(R.id.ll_limit_set_buttons);
        ll_base = (LinearLayout) findViewById(R.id.ll_base);

        btn_flat_tuning_up.setOnClickListener(this);
        btn_flat_tuning_down.setOnClickListener(this);
        btn_limitset_stop.setOnClickListener(this);
        btn_fine_tuning_up.setOnClickListener(this);
        btn_fine_tuning_down.setOnClickListener(this);
        btn_limitset_up.setOnClickListener(this);
        btn_limitset_down.setOnClickListener(this);
        btn_delete_limit_set.setOnClickListener(this);
        unitView_btn.setOnClickListener(this);
    }

    /**
     * 初始化自定义窗帘
     */
    private void initCustomControlBoxView() {
        ll_custom_box = (LinearLayout) findViewById(R.id.ll_custom_box);
        img_control_box = (ImageView) findViewById(R.id.img_control_box);
        tv_custom_open = (TextView) findViewById(R.id.tv_custom_open);
        tv_custom_stop = (TextView) findViewById(R.id.tv_custom_stop);
        tv_custom_close = (TextView) findViewById(R.id.tv_custom_close);

        tv_custom_open.setOnClickListener(this);
        tv_custom_stop.setOnClickListener(this);
        tv_custom_close.setOnClickListener(this);
    }

    public void setNavigationBar(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    /**
     * Turns on the old limit layout by rebuilding the panels. It also switches the three main
     * buttons in onClick to coarse tuning and stop tuning.
     */
    public void setLimitSet() {
        IS_LIMIT_SET = true;
        initViews();
    }

    /**
     * Replaces both new-limit flags and rebuilds. Passing false for isLimitSet falls back to the
     * old limit layout if setLimitSet was called earlier, and to the plain layout otherwise.
     */
    public void setNewLimitSetReverse(boolean isLimitSet, boolean isReverseOnly) {
        IS_NEW_LIMIT_SET = isLimitSet;
        IS_REVERSE_ONLY = isReverseOnly;
        initViews();
    }

    /**
     * Only true triggers the resize. Passing false records the flag for setSeekBarGone but does
     * not change the image size.
     */
    public void setSecondaryActivity(boolean isSecondaryActivity) {
        this.isSecondaryActivity = isSecondaryActivity;
        if (this.isSecondaryActivity) {
            setCurtainImageSize();
        }
    }

    /**
     * Converts dp to pixels by multiplying by the display density and truncating to int. For
     * example, at density 1.5 the image becomes 240 × 1.5 = 360 px square, and the 5 dp margin
     * becomes 7.5, truncated to 7 px.
     */
    private void setCurtainImageSize() {
        int imgSizeInDp = 240;
        int imgSize = (int) (imgSizeInDp * getResources().getDisplayMetrics().density);
        LayoutParams imghelp = new LayoutParams(imgSize, imgSize);
        curtainImage.setLayoutParams(imghelp);
        // CENTER_CROP fills the new square bounds and crops any overflow instead of leaving bands
        // around the picture.
        curtainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int marginInDp = 5;
        int margin = (int) (marginInDp * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgSize, imgSize);
        params.setMargins(margin, margin, margin, margin);
    }

    /**
     * The seek bar and the three-button row are shown one at a time; setSeekBarGone undoes this.
     */
    public void setSeekBarVisible() {
        seekBar.setVisibility(VISIBLE);
        control_ll.setVisibility(GONE);
    }

    /**
     * Restores the button row. The mode row appears only when setSecondaryActivity(true) ran
     * before this call, otherwise it stays gone.
     */
    public void setSeekBarGone() {
        seekBar.setVisibility(GONE);
        control_ll.setVisibility(VISIBLE);
        if (isSecondaryActivity) {
            mode_ll.setVisibility(VISIBLE);
        } else {
            mode_ll.setVisibility(GONE);
        }
    }

    public void setModelLayoutGone() {
        mode_ll.setVisibility(GONE);
    }

    /**
     * In either limit mode, the page up/down row belongs to the limit panel, so it is left
     * visible.
     */
    public void hideWindowShades() {
        if (!IS_LIMIT_SET && !IS_NEW_LIMIT_SET) {
            windowShadesLinearLayout.setVisibility(GONE);
        }
    }

    public void setWindowShades() {
        windowShadesLinearLayout.setVisibility(VISIBLE);
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so each drawable is first given bounds
     * equal to its minimum size. The icons go in the top slot, above each text, and are loaded
     * through the application's global context rather than this view's context.
     */
    public void setWindowShades(int drawablePageUpId, int drawablePageDownId) {
        windowShadesLinearLayout.setVisibility(VISIBLE);
        Drawable pageUpImage = ContextCompat.getDrawable(ViHomeProApp.getGlobalContext(), drawablePageUpId);
        pageUpImage.setBounds(0, 0, pageUpImage.getMinimumWidth(), pageUpImage.getMinimumHeight());
        pageUpTextView.setCompoundDrawables(null, pageUpImage, null, null);

        Drawable pageDownImage = ContextCompat.getDrawable(ViHomeProApp.getGlobalContext(), drawablePageDownId);
        pageDownImage.setBounds(0, 0, pageDownImage.getMinimumWidth(), pageDownImage.getMinimumHeight());
        pageDownTextView.setCompoundDrawables(null, pageDownImage, null, null);
    }

    /**
     * Stores the type and applies its default image, animation style and panel visibility. Call it
     * before setBtnActions and setButtonDrowTop, which read curtainType.
     */
    public void setCurtainType(int curtainType) {
        this.curtainType = curtainType;
        setDefaultResource(this.curtainType);
    }

    /**
     * @Description: 设置按钮的返回值
     */
    public void setBtnActions(CurtainAction actionLeftValue, CurtainAction actionCenterValue, CurtainAction actionRightValue) {
        if (curtainType == CURTAIN_TYPE_CUSTOM) {
            tv_custom_open.setTag(actionLeftValue);
            tv_custom_stop.setTag(actionCenterValue);
            tv_custom_close.setTag(actionRightValue);
        } else {
            tv_ActionLeft.setTag(actionLeftValue);
            tv_ActionCenter.setTag(actionCenterValue);
            tv_ActionRight.setTag(actionRightValue);
        }
    }

    /**
     * @Description: 修改和自定义窗帘相关按钮的文字
     */
    public void setBtnText(String openBtnText, String stopBtnText, String closeBtnText) {
        tv_custom_open.setText(openBtnText);
        tv_custom_stop.setText(stopBtnText);
        tv_custom_close.setText(closeBtnText);
    }

    /**
     * @Description: 修改和自定义窗帘相关图标的可见性
     */
    public void setImgVisible(boolean isVisible){
        img_control_box.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Re-runs initAnimView with a flag from CurtainUtil, switches between the custom box and the
     * one-touch panel, and then sets the animation style and initial static image for the type.
     * The style numbers are passed through unchanged to CurtainAnimView.
     */
    private void setDefaultResource(int curtainType) {
        curtainAnimView.initAnimView(isBig, CurtainUtil.isCurtainTypeCode(curtainType));
        if (curtainType == CURTAIN_TYPE_CUSTOM) {
            ll_old_limitset.setVisibility(View.GONE);
            ll_custom_box.setVisibility(View.VISIBLE);
        } else {
            // The one-touch panel is made visible only when neither limit mode is on, so it is not
            // shown on top of a limit layout.
            if (!IS_LIMIT_SET && !IS_NEW_LIMIT_SET) {
                ll_old_limitset.setVisibility(View.VISIBLE);
            }
            ll_custom_box.setVisibility(View.GONE);
        }

        // Types 1 to 4 and 6 to 9 set isFakeAnim to true. Types 0, 5, 10 and 11 keep its earlier
        // value. Type 12 and unknown types only get the visibility changes above.
        switch (curtainType) {
            case 1:
                isFakeAnim = true;
                curtainAnimView.setCurtainStyle(0);
                curtainImage.setImageResource(R.drawable.blind_luomagan5);
                break;
            case 2:
                isFakeAnim = true;
                curtainAnimView.setCurtainStyle(1);
                curtainImage.setImageResource(R.drawable.blind_juan1);
                break;
            case 3:
                isFakeAnim = true;
                curtainAnimView.setCurtainStyle(2);
                curtainImage.setImageResource(R.drawable.blind_juanmen1);
                break;
            case 4:
                isFakeAnim = true;
                curtainAnimView.setCurtainStyle(2);
                curtainImage.setImageResource(R.drawable.blind_touying1);
                break;
            case 6:
                isFakeAnim = true;
                curtainAnimView.setCurtainStyle(1);
                curtainImage.setImageResource(R.drawable.blind_juan1);
                break;
            case 7:
                isFakeAnim = true;
                curtainAnimView.setCurtainStyle(0);
                curtainImage.setImageResource(R.drawable.blind_luomagan1);
                break;
            case 8:
                isFakeAnim = true;
                curtainAnimView.setCurtainStyle(1);
                curtainImage.setImageResource(R.drawable.dialog_roller_shade5);
                break;
            case 9:
                isFakeAnim = true;
                curtainAnimView.setCurtainStyle(0);
                curtainImage.setImageResource(R.drawable.dialog_drapery5);
                break;
            case 10:
                curtainImage.setImageResource(R.drawable.dialog_sliding_panel5);
                curtainAnimView.setCurtainStyle(3);
                break;
            case 11:
                curtainImage.setImageResource(R.drawable.dialog_vertical_blinds5);
                curtainAnimView.setCurtainStyle(3);
                break;
            case 0:
                curtainImage.setImageResource(R.drawable.blind_baiye1);
                curtainAnimView.setCurtainStyle(3);
                break;
            case 5:
                curtainImage.setImageResource(R.drawable.awning1);
                curtainAnimView.setCurtainStyle(3);
                break;
            default:
                break;
        }
    }

    public void setTouchAnim(boolean isTouchAnim) {
        curtainAnimView.setTouchAnim(isTouchAnim);
    }

    /**
     * Ignored for the custom type, whose buttons are plain text with no icon.
     */
    public void setButtonDrowTop(int actionLeftDrawable, int actionCenterDrawable, int actionRightDrawable) {
        if (curtainType != CURTAIN_TYPE_CUSTOM) {
            iv_ActionLeft.setImageResource(actionLeftDrawable);
            iv_ActionCenter.setImageResource(actionCenterDrawable);
            iv_ActionRight.setImageResource(actionRightDrawable);
        }
    }

    /**
     * The disabled side's icon stops taking taps while its container is marked selected, so the
     * selector can show that state. The right side is set the opposite way and the center button
     * is not touched. The two methods after this one mirror or clear the same state.
     */
    public void setLeftButtonDisable() {
        iv_ActionLeft.setEnabled(false);
        iv_ActionRight.setEnabled(true);
        tv_ActionLeft.setSelected(true);
        tv_ActionRight.setSelected(false);
    }

    public void setRightButtonDisable() {
        iv_ActionLeft.setEnabled(true);
        iv_ActionRight.setEnabled(false);
        tv_ActionLeft.setSelected(false);
        tv_ActionRight.setSelected(true);
    }

    public void setLeftRightButtonEnable() {
        iv_ActionLeft.setEnabled(true);
        iv_ActionRight.setEnabled(true);
        tv_ActionLeft.setSelected(false);
        tv_ActionRight.setSelected(false);
    }

    /**
     * Needs at least four items: the names of the first four go to the mode views, and the list
     * itself is kept so onClick can read each value1 later.
     */
    public void setFrequentlyModes(List<FrequentlyMode> frequentlyModes) {
        this.frequentlyModes = frequentlyModes;
        frequentlyModeOne.setText(frequentlyModes.get(0).getName());
        frequentlyModeTwo.setText(frequentlyModes.get(1).getName());
        frequentlyModeThree.setText(frequentlyModes.get(2).getName());
        frequentlyModeFour.setText(frequentlyModes.get(3).getName());
    }

    public void stopProgress() {
        curtainAnimView.stopProgress();
    }

    /**
     * cmd is read only for types 3, 4 and 5. There, the values 111, 109 and 110 pick the finer
     * percentage frame series instead of the three-frame series. For example, type 3 with progress
     * 25 shows blind_juanmen3 when cmd is 111, and blind_juanmen5 for any other cmd.
     */
    public void setProgress(int cmd, int progress) {
        // 并非动画,直接显示各个进度图片
        int imgId = 0;
        switch (curtainType) {
            case 0:
                isFakeAnim = false;
                imgId = getWindowShadesProgressImage(progress);
                break;
            case 1:
                isFakeAnim = true;
                imgId = getOpenCurtainProgressImage(progress);
                break;
            case 2:
                isFakeAnim = true;
                imgId = getShutterProgressImage(progress);
                break;
            case 3:
                isFakeAnim = true;
                if (111 == cmd) {
                    imgId = getPercentRollingGateImage(progress);
                } else {
                    imgId = getRollingGateProgressImage(progress);
                }
                break;
            case 4:
                isFakeAnim = true;
                if (109 == cmd) {
                    imgId = getPercentScreenImage(progress);
                } else {
                    imgId = getCurtainProgressImage(progress);
                }
                break;
            case 5:
                isFakeAnim = false;
                if (110 == cmd) {
                    imgId = getPercentPushWindowImage(progress);
                } else {
                    imgId = getWindowSashProgressImage(progress);
                }
                break;
            case 6:
                isFakeAnim = true;
                imgId = getShutterPercentageProgressImage(progress);
                break;
            case 7:
                isFakeAnim = true;
                imgId = getRollingDuikaiProgressImage(progress);
                break;
            case 8:
                isFakeAnim = true;
                imgId = getShutterProgressImage(progress);
                break;
            case 9:
                isFakeAnim = true;
                imgId = getAloneProProgressImage(progress);
                break;
            case 10:
                isFakeAnim = false;
                imgId = getAloneProProgressImageForSliding(progress);
                break;
            case 11:
                isFakeAnim = false;
                imgId = getAloneProProgressImageForVertical(progress);
                break;
            default:
                break;
        }

        // Animated types move curtainAnimView without animating (false) and hide the static image,
        // so only one of the two is ever visible.
        if (isFakeAnim) {
            // 为有图有帘窗帘控件
            curtainAnimView.setProgress(progress, false);
            curtainImage.setVisibility(GONE);
        } else {
            // In the default case isFakeAnim is unchanged, so an unknown type can still take the
            // animated path if an earlier call set it.
            if (imgId > 0) {
                curtainImage.setImageResource(imgId);
            }
            curtainImage.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        DebugLog.getInstance().debug(v);
        SoundPlayer.getInstance().playTouchFeedback(4);
        CurtainAction action = null;
        if (navigationBar != null) {
            navigationBar.showViewCircle();
        }
        switch (v.getId()) {
            case R.id.action_on_icon:
            case R.id.btn_flat_tuning_up:   //粗调向上
                // In either limit mode the left icon and the coarse-up button both send coarse
                // tune upper. Otherwise they send the action stored on tv_ActionLeft by
                // setBtnActions.
                if (IS_LIMIT_SET || IS_NEW_LIMIT_SET) {
                    action = new CurtainAction("coarse tune upper", 0);
                } else {
                    action = (CurtainAction) tv_ActionLeft.getTag();
                }
                onActionClickListener.onActionClick(action);
                break;
            case R.id.action_stop_icon:
            case R.id.btn_limitset_stop:    //点动停止
                if (IS_LIMIT_SET || IS_NEW_LIMIT_SET) {
                    action = new CurtainAction("stop tuning", 0);
                } else {
                    action = (CurtainAction) tv_ActionCenter.getTag();
                }
                onActionClickListener.onActionClick(action);
                break;
            case R.id.action_off_icon:
            case R.id.btn_flat_tuning_down: //粗调向下
                if (IS_LIMIT_SET || IS_NEW_LIMIT_SET) {
                    action = new CurtainAction("coarse tune lower", 0);
                } else {
                    action = (CurtainAction) tv_ActionRight.getTag();
                }
                onActionClickListener.onActionClick(action);
                break;
            case R.id.frequentlyModeOne:
                // Each mode view sends open with the value1 of the matching list item, by position
                // 0 to 3.
                action = new CurtainAction("open", frequentlyModes.get(0).getValue1());
                onActionClickListener.onActionClick(action);
                break;
            case R.id.frequentlyModeTwo:
                action = new CurtainAction("open", frequentlyModes.get(1).getValue1());
                onActionClickListener.onActionClick(action);
                break;
            case R.id.frequentlyModeThree:
                action = new CurtainAction("open", frequentlyModes.get(2).getValue1());
                onActionClickListener.onActionClick(action);
                break;
            case R.id.frequentlyModeFour:
                action = new CurtainAction("open", frequentlyModes.get(3).getValue1());
                onActionClickListener.onActionClick(action);
                break;
            case R.id.pageUpTextView:
            case R.id.btn_fine_tuning_up:   //微调向上
                // The same two views send fine tuning in limit modes and paging otherwise.
                if (IS_LIMIT_SET || IS_NEW_LIMIT_SET) {
                    action = new CurtainAction("fine tune upper", 0);
                } else {
                    action = new CurtainAction("page up", 0);
                }
                onActionClickListener.onActionClick(action);
                break;
            case R.id.pageDownTextView:
            case R.id.btn_fine_tuning_down: //微调向下
                if (IS_LIMIT_SET || IS_NEW_LIMIT_SET) {
                    action = new CurtainAction("fine tune lower", 0);
                } else {
                    action = new CurtainAction("page down", 0);
                }
                onActionClickListener.onActionClick(action);
                break;
            case R.id.limitUpTextView:
            // Limit point and delete commands do not depend on the flags; both the old and new
            // limit buttons send the same action.
            case R.id.btn_limitset_up:      //限位设置向上
                action = new CurtainAction("upper position", 0);
                onActionClickListener.onActionClick(action);
                break;
            case R.id.limitDownTextView:
            case R.id.btn_limitset_down:    //限位设置向下
                action = new CurtainAction("lower position", 0);
                onActionClickListener.onActionClick(action);
                break;
            case R.id.btn_delete_limit_set: //清除限位
                action = new CurtainAction("delete limit point", 0);
                onActionClickListener.onActionClick(action);
                break;
            case R.id.tv_custom_open:       //自定义窗帘open
            case R.id.tv_custom_stop:       //自定义窗帘stop
            case R.id.tv_custom_close:      //自定义窗帘close
                // The action comes from the tapped view's own tag, so each custom text view sends
                // what setBtnActions gave it.
                action = (CurtainAction) v.getTag();
                onActionClickListener.onActionClick(action);
                break;
            case R.id.unitView_btn:         //转身
                // The turn button sends toggle. Its clickability is controlled by
                // enableTurnButton.
                action = new CurtainAction("toggle", 0);
                onActionClickListener.onActionClick(action);
                break;
            default:
                break;
        }
    }

    /**
     * Disabling changes only clickability and background. Enabling picks the theme button
     * background when a font color setting is present, and the default selector otherwise.
     */
    public void enableTurnButton(boolean enable) {
        if (!enable) {
            unitView_btn.setClickable(false);
            unitView_btn.setBackgroundResource(R.drawable.button_green_disable);
        } else {
            unitView_btn.setClickable(true);
            if (!TextUtils.isEmpty(AppSettingUtil.getFontColor())) {        //换肤
                unitView_btn.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(getContext()));
            } else {
                unitView_btn.setBackgroundResource(R.drawable.lock_open_selector);
            }
        }
    }

    /**
     * 获得当前百叶窗的进度图pic
     */
    public int getWindowShadesProgressImage(int progress) {
        int imgId;
        if (progress <= 10) {
            imgId = R.drawable.blind_baiye1;
        } else if (progress <= 20) {
            imgId = R.drawable.blind_baiye2;
        } else if (progress <= 30) {
            imgId = R.drawable.blind_baiye3;
        } else if (progress <= 40) {
            imgId = R.drawable.blind_baiye4;
        } else if (progress <= 50) {
            imgId = R.drawable.blind_baiye5;
        } else if (progress <= 60) {
            imgId = R.drawable.blind_baiye6;
        } else if (progress <= 70) {
            imgId = R.drawable.blind_baiye7;
        } else if (progress <= 80) {
            imgId = R.drawable.blind_baiye8;
        } else if (progress <= 90) {
            imgId = R.drawable.blind_baiye9;
        } else {
            imgId = R.drawable.blind_baiye10;
        }
        return imgId;
    }

    /**
     * 获得当前布帘的进度图pic
     */
    public int getOpenCurtainProgressImage(int progress) {

        int imgId;
        if (progress <= 10) {
            imgId = R.drawable.blind_luomagan1;
        } else if (progress <= 20) {
            imgId = R.drawable.blind_luomagan2;
        } else if (progress <= 30) {
            imgId = R.drawable.blind_luomagan3;
        } else if (progress <= 40) {
            imgId = R.drawable.blind_luomagan4;
        } else if (progress <= 50) {
            imgId = R.drawable.blind_luomagan5;
        } else if (progress <= 60) {
            imgId = R.drawable.blind_luomagan6;
        } else if (progress <= 70) {
            imgId = R.drawable.blind_luomagan7;
        } else if (progress <= 80) {
            imgId = R.drawable.blind_luomagan8;
        } else if (progress <= 90) {
            imgId = R.drawable.blind_luomagan9;
        } else {
            imgId = R.drawable.blind_luomagan10;
        }
        return imgId;
    }

    /**
     * 获得当前卷帘的进度图pic
     */
    public int getShutterProgressImage(int progress) {
        int imgId;
        if (progress <= 10) {
            imgId = R.drawable.dialog_roller_shade1;
        } else if (progress <= 50) {
            imgId = R.drawable.dialog_roller_shade5;
        } else {
            imgId = R.drawable.dialog_roller_shade10;
        }
        return imgId;
    }

    /**
     * 获得当前布帘的百分比进度图pic
     */
    public int getShutterPercentageProgressImage(int progress) {
        int imgId;
        if (progress <= 10) {
            imgId = R.drawable.blind_juan1;
        } else if (progress <= 20) {
            imgId = R.drawable.blind_juan2;
        } else if (progress <= 30) {
            imgId = R.drawable.blind_juan3;
        } else if (progress <= 40) {
            imgId = R.drawable.blind_juan4;
        } else if (progress <= 50) {
            imgId = R.drawable.blind_juan5;
        } else if (progress <= 60) {
            imgId = R.drawable.blind_juan6;
        } else if (progress <= 70) {
            imgId = R.drawable.blind_juan7;
        } else if (progress <= 80) {
            imgId = R.drawable.blind_juan8;
        } else if (progress <= 90) {
            imgId = R.drawable.blind_juan9;
        } else {
            imgId = R.drawable.blind_juan10;
        }
        return imgId;
    }

    /**
     * Only exactly 0 gives the first frame, 1 to 50 gives the middle frame, and anything else
     * gives the last. A negative value fails both earlier tests and also gets the last frame.
     */
    public int getRollingGateProgressImage(int progress) {
        int imgId;
        if (progress == 0) {
            imgId = R.drawable.blind_juanmen1;
        } else if (progress > 0 && progress <= 50) {
            imgId = R.drawable.blind_juanmen5;
        } else {
            imgId = R.drawable.blind_juanmen10;
        }
        return imgId;
    }

    /**
     * Ten bands of 10 over the juanmen frames; setProgress uses it for type 3 when cmd is 111.
     */
    public int getPercentRollingGateImage(int progress) {
        int imgId;
        if (progress <= 10) {
            imgId = R.drawable.blind_juanmen1;
        } else if (progress <= 20) {
            imgId = R.drawable.blind_juanmen2;
        } else if (progress <= 30) {
            imgId = R.drawable.blind_juanmen3;
        } else if (progress <= 40) {
            imgId = R.drawable.blind_juanmen4;
        } else if (progress <= 50) {
            imgId = R.drawable.blind_juanmen5;
        } else if (progress <= 60) {
            imgId = R.drawable.blind_juanmen6;
        } else if (progress <= 70) {
            imgId = R.drawable.blind_juanmen7;
        } else if (progress <= 80) {
            imgId = R.drawable.blind_juanmen8;
        } else if (progress <= 90) {
            imgId = R.drawable.blind_juanmen9;
        } else {
            imgId = R.drawable.blind_juanmen10;
        }
        return imgId;
    }

    /**
     * Same three-way split as the gate series (0, 1 to 50, the rest) over the luomagan frames;
     * used for type 7.
     */
    public int getRollingDuikaiProgressImage(int progress) {
        int imgId;
        if (progress == 0) {
            imgId = R.drawable.blind_luomagan1;
        } else if (progress > 0 && progress <= 50) {
            imgId = R.drawable.blind_luomagan5;
        } else {
            imgId = R.drawable.blind_luomagan10;
        }
        return imgId;
    }

    /**
     * Three-way split over the drapery frames for type 9: 0 gives frame 1, 1 to 50 gives frame 5,
     * and above 50 gives frame 10.
     */
    public int getAloneProProgressImage(int progress) {
        int imgId;
        if (progress == 0) {
            imgId = R.drawable.dialog_drapery1;
        } else if (progress > 0 && progress <= 50) {
            imgId = R.drawable.dialog_drapery5;
        } else {
            imgId = R.drawable.dialog_drapery10;
        }
        return imgId;
    }

    /**
     * Same three-way split over the sliding panel frames for type 10.
     */
    public int getAloneProProgressImageForSliding(int progress) {
        int imgId;
        if (progress == 0) {
            imgId = R.drawable.dialog_sliding_panel1;
        } else if (progress > 0 && progress <= 50) {
            imgId = R.drawable.dialog_sliding_panel5;
        } else {
            imgId = R.drawable.dialog_sliding_panel10;
        }
        return imgId;
    }

    /**
     * Same three-way split over the vertical blinds frames for type 11.
     */
    public int getAloneProProgressImageForVertical(int progress) {
        int imgId;
        if (progress == 0) {
            imgId = R.drawable.dialog_vertical_blinds1;
        } else if (progress > 0 && progress <= 50) {
            imgId = R.drawable.dialog_vertical_blinds5;
        } else {
            imgId = R.drawable.dialog_vertical_blinds10;
        }
        return imgId;
    }

    /**
     * 获得当前投影幕的进度图pic
     */
    public int getCurtainProgressImage(int progress) {
        int imgId;
        if (progress == 0) {
            imgId = R.drawable.blind_touying1;
        } else if (progress > 0 && progress <= 50) {
            imgId = R.drawable.blind_touying7;
        } else {
            imgId = R.drawable.blind_touying10;
        }
        return imgId;
    }

    /**
     * Ten bands of 10 over the touying frames; used for type 4 when cmd is 109. For example, 65
     * gives blind_touying7.
     */
    public int getPercentScreenImage(int progress) {
        int imgId;
        if (progress <= 10) {
            imgId = R.drawable.blind_touying1;
        } else if (progress <= 20) {
            imgId = R.drawable.blind_touying2;
        } else if (progress <= 30) {
            imgId = R.drawable.blind_touying3;
        } else if (progress <= 40) {
            imgId = R.drawable.blind_touying4;
        } else if (progress <= 50) {
            imgId = R.drawable.blind_touying5;
        } else if (progress <= 60) {
            imgId = R.drawable.blind_touying6;
        } else if (progress <= 70) {
            imgId = R.drawable.blind_touying7;
        } else if (progress <= 80) {
            imgId = R.drawable.blind_touying8;
        } else if (progress <= 90) {
            imgId = R.drawable.blind_touying9;
        } else {
            imgId = R.drawable.blind_touying10;
        }
        return imgId;
    }

    /**
     * Seven frames with bands of uneven width: up to 5, 29, 43, 57, 71 and 85, then the rest.
     * Progress 50 fails the test for 43 and passes the one for 57, giving awning4; 86 gives
     * awning7.
     */
    public int getPercentPushWindowImage(int progress) {
        int imgId;
        if (progress <= 5) {
            imgId = R.drawable.awning1;
        } else if (progress <= 29) {
            imgId = R.drawable.awning2;
        } else if (progress <= 43) {
            imgId = R.drawable.awning3;
        } else if (progress <= 57) {
            imgId = R.drawable.awning4;
        } else if (progress <= 71) {
            imgId = R.drawable.awning5;
        } else if (progress <= 85) {
            imgId = R.drawable.awning6;
        } else {
            imgId = R.drawable.awning7;
        }
        return imgId;
    }

    /**
     * Three-way split over the awning frames: 0 gives awning1, 1 to 50 gives awning4, and anything
     * else gives awning7.
     */
    public int getWindowSashProgressImage(int progress) {
        int imgId;
        if (progress == 0) {
            imgId = R.drawable.awning1;
        } else if (progress > 0 && progress <= 50) {
            imgId = R.drawable.awning4;
        } else {
            imgId = R.drawable.awning7;
        }
        return imgId;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressFinish(seekBar.getProgress());
        }
    }

    /**
     * One listener serves both the seek bar path and the curtainAnimView path.
     */
    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    @Override
    public void onProgressChanged(int progress) {
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(progress);
        }
    }

    @Override
    public void onProgressFinish(int progress) {
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressFinish(progress);
        }
    }

    /**
     * Passes true to animate the movement, whereas setProgress passes false and jumps straight to
     * the value.
     */
    public void setAnim(int progressAnim) {
        curtainAnimView.setProgress(progressAnim, true);
    }
}
