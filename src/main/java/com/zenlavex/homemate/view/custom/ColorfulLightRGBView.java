/*
 * Draws a circular RGB control and turns touches on it into hue and duty-cycle values. The control
 * has a rotatable colour ring, a centre switch and a vertical duty-cycle slider at the top.
 * Dragging the ring rotates it by mStartAngle, which callBackHue maps to a 0–240 hue. Dragging the
 * knob sets mDutyCycle from 0 to 100, and tapping the ring starts an AutoFlingRunnable animation.
 * dispatchTouchEvent records the down point and runs dealMove before onTouchEvent sees the same
 * event, so onTouchEvent's tap logic relies on mFirstX/mFirstY and mTmpAngle already being set.
 * initData pushes device state in from outside, and the listeners receive throttled "full" reports
 * plus unthrottled "smooth" ones.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.ColorUtil;

/**
 * RGB颜色环,用于设置彩光/LED灯RGB模式.
 */
public class ColorfulLightRGBView extends ViewGroup {

    /**
     * Square side in pixels used for every layout calculation, set in onMeasure to the larger
     * measured dimension.
     */
    private int mDiameter;
    private Drawable circleDrawable;
    private BitmapDrawable bitmapDrawable;
    private Bitmap bitmap;
    private Bitmap circleOutsideBitmap;
    private Bitmap switchBitmap;
    private Bitmap switchBgBitmap;
    private BitmapDrawable switchDrawableBg;
    private BitmapDrawable switchDrawable;
    private BitmapDrawable dutyCycleCircleOutsideDrawable;
    private BitmapDrawable dutyCycleBarDrawable;
    private Bitmap dutyCycleBitmap;
    /**
     * Pixel sizes of the drawables below come from their intrinsic widths in initLayout, so they
     * are in bitmap pixels, not layout units.
     */
    private static final int NOCLICK_VALUE = 3;
    private static final float RADIO_DEFAULT_CHILD_DIMENSION = 1 / 4f;
    private static final float RADIO_PADDING_LAYOUT = 1 / 12f;
    private float RADIO_DEFAULT_CENTERITEM_DIMENSION = 1 / 3f;
    private int mSwitchDiameter;
    private int mSwitchBgDiameter;
    /**
     * Together with CALLBACK_ANGLE and CALLBACK_MAX_ANGLE, these throttle onHueChange: a report
     * needs more than 2° of change after more than 300 ms, or a jump of more than 90°, or a
     * release.
     */
    public static final int CALLBACK_TIME = 300;    // 300ms
    public static final int CALLBACK_ANGLE = 2;    // 2°
    public static final int CALLBACK_MAX_ANGLE = 90;
    public static final float DUTY_MAX = 100;
    /**
     * onDutyCycleChange needs a change of more than 5 plus the 300 ms gap, unless the value sits
     * at 0 or 100 or the finger lifts.
     */
    public static final int CALLBACK_DUTY = 5;    // 占空比5回调一次
    private static final int FLINGABLE_VALUE = 300;
    private int mDutyCycleBarDiameter;
    private int mDutyCycleCircleOutsideDiameter;
    private int mDutyCycleCircleInsideDiameter;
    private int dutyCycleColor;
    private float mPadding;
    private AutoFlingRunnable mFlingRunnable;
    /**
     * Rotation of the colour ring in degrees, applied clockwise about the centre in onDraw; it is
     * not kept in a range except when the angle-target animation reduces it modulo 360.
     */
    private double mStartAngle = 0;
    private float minDistance = 30;
    private boolean mIsAction = false;
    private OnCenterSwitchClickListener mOnCenterSwitchClickListener;
    private OnHueChangeListener mOnHueChangeListener;
    private OnDutyCycleChangeListener mOnDutyCycleChangeListener;
    private double mOnOff;
    private double mLastAngle = 0;
    private double mDutyCycle = 0;
    private double mLastDutyCycle = 0;
    private double mHue;
    private double level;
    private long mDownTime;
    /**
     * Vertical centre of the duty-cycle knob in view pixels, from half the knob's diameter (duty
     * 0) down to the inner circle's top edge minus half the knob (duty 100).
     */
    private float mDutyCycleY = 0;
    private boolean isFling;
    private float mLastX;
    private float mLastY;
    /**
     * Down position of the current gesture; isSwitchTouch and isClick test against it for the
     * whole gesture, not against the latest point.
     */
    private float mFirstX;
    private float mFirstY;
    /**
     * 处理Action move影响
     */
    private boolean isDisallowIntercept;
    /**
     * Angle of the last touch point from getAngle (−90..90); a ring tap on release turns this into
     * the fling distance.
     */
    private float mTmpAngle;
    private boolean isDragDutyCycleBtn;
    private boolean isClickDutyCycleBtnArea;
    /**
     * Shared by callBackHue and callBackDutyCycle, so a full report from either restarts the 300
     * ms window for both.
     */
    private double mLastTime = 0;
    private int mFlingableValue = FLINGABLE_VALUE;
    private boolean isSmallLayout = false;

    public ColorfulLightRGBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
        // Software layer type makes the canvas draw in software for this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        initLayout();
    }

    /**
     * Reloads every drawable for the current isSmallLayout/mIsAction combination and reads their
     * intrinsic sizes; it must run again whenever either flag changes, which the two setters do.
     * In the small layout the switch bitmap and mSwitchDiameter are left as loaded before.
     */
    private void initLayout() {
        if (isSmallLayout) {
            switchDrawableBg = (BitmapDrawable) getResources().getDrawable(R.drawable.small_rgbw_pic_circle_gray);
        } else {
            // 内圈RGBW颜色环背景
            if (mIsAction) {
                switchDrawableBg = (BitmapDrawable) getResources().getDrawable(R.drawable.rgbw_pic_circle_blank);
            } else {
                switchDrawableBg = (BitmapDrawable) getResources().getDrawable(R.drawable.rgbw_pic_circle_gray);
            }
        }
        mSwitchBgDiameter = switchDrawableBg.getIntrinsicWidth();
        switchBgBitmap = switchDrawableBg.getBitmap();


        if (!isSmallLayout) {
            // 内圈开关背景
            switchDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_rgbw_switch_normal);
            mSwitchDiameter = switchDrawable.getIntrinsicWidth();
            switchBitmap = switchDrawable.getBitmap();
        }

        if (isSmallLayout) {
            dutyCycleCircleOutsideDrawable = (BitmapDrawable) getResources()
                    .getDrawable(R.drawable.small_btn_duty_cycle_outside);
        } else {
            // 占空比的圆形状(实体输出圆)
            dutyCycleCircleOutsideDrawable = (BitmapDrawable) getResources()
                    .getDrawable(R.drawable.btn_duty_cycle_outside);
        }
        mDutyCycleCircleOutsideDiameter = dutyCycleCircleOutsideDrawable.getIntrinsicWidth();
        circleOutsideBitmap = dutyCycleCircleOutsideDrawable.getBitmap();

        if (isSmallLayout) {
            // 彩色环
            circleDrawable = getResources().getDrawable(R.drawable.small_pic_color);
            bitmap = drawableToBitmap(circleDrawable);
        } else {
            // 彩色环
            circleDrawable = getResources().getDrawable(R.drawable.pic_color);
            bitmap = drawableToBitmap(circleDrawable);
        }

        if (isSmallLayout) {
            // 占空比的条
            dutyCycleBarDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.small_rgbw_bar);
        } else {
            // 占空比的条
            dutyCycleBarDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.rgbw_bar);
        }
        mDutyCycleBarDiameter = dutyCycleBarDrawable.getIntrinsicWidth();
        dutyCycleBitmap = dutyCycleBarDrawable.getBitmap();
    }

    /**
     * Drawable转Bitmap
     */
    Bitmap drawableToBitmap(Drawable drawable) {
        // Picks ARGB_4444 for a drawable with any transparency and RGB_565 only for opaque ones.
        // The bounds are 2 px short of the bitmap, so the image is scaled into width−2 by height−2
        // and leaves a strip along the right and bottom edges.
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444
                : Bitmap.Config.RGB_565;    // 取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);    // 建立对应bitmap
        Canvas canvas = new Canvas(bitmap);    // 建立对应bitmap的画布
        drawable.setBounds(0, 0, width - 2, height - 2);
        drawable.draw(canvas);    // 把drawable内容画到画布中
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int resWidth = 0;
        int resHeight = 0;

        /**
         * 根据传入的参数，分别获取测量模式和测量值
         */
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        /**
         * 如果宽或高的测量模式非精确值
         */
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            // 测量控件的宽
            resWidth = getSuggestedMinimumWidth();
            // 如果未设置宽或高，则根据布局的宽高设置
            resWidth = resWidth == 0 ? getDefaultWidth() : resWidth;

            // 测量控件的高
            resHeight = getSuggestedMinimumHeight();
            // 如果未设置宽或高，则根据布局的宽高设置
            resHeight = resHeight == 0 ? getDefaultWidth() : resHeight;
        } else {
            // 如果宽和高都是精确值，则直接使用传进来的测量值
            resWidth = widthSize;
            resHeight = heightSize;
            // 选小值
            resWidth = resHeight = Math.min(resWidth, resHeight);
        }
        setMeasuredDimension(resWidth, resHeight);
        // 获取圆形区域的直径
        mDiameter = Math.max(getMeasuredWidth(), getMeasuredHeight());
        mPadding = RADIO_PADDING_LAYOUT * mDiameter;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The knob position depends on mDiameter, so it is recomputed once the size is known; a
        // duty value set before measuring would otherwise place the knob with a zero diameter.
        updateDutyCycleY();
    }

    /**
     * Places the knob for mDutyCycle; it needs the measured diameter.
     */
    private void updateDutyCycleY() {
        // Linear map of duty 0..100 onto the knob track. For example, with mDiameter 800, an inner
        // background of 400 and a knob of 60, the track length is (800−400)/2−60 = 140, so duty 50
        // gives 50·140/100+30 = 100, duty 0 gives 30 and duty 100 gives 170.
        mDutyCycleY = (float) mDutyCycle
                * ((float) (mDiameter - mSwitchBgDiameter) / 2 - mDutyCycleCircleOutsideDiameter) / 100 + (float) mDutyCycleCircleOutsideDiameter
                / 2;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(Canvas canvas) {
        Matrix ringMatrix = new Matrix();
        // Integer halves of mDiameter are used as the pivot, so an odd diameter rotates about a
        // point half a pixel off centre.
        ringMatrix.setRotate((float) mStartAngle, mDiameter / 2, mDiameter / 2);
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        canvas.drawBitmap(bitmap, ringMatrix, paint2);

        /**
         * 外圈白光 当开关打开时
         */
        Paint paint6 = new Paint();
        paint6.setColor(getResources().getColor(R.color.white_alpha70));
        // The translucent halo, 5 px larger than the ring, is shown only while mOnOff is exactly 1
        // and action mode is off; any ring drag in dealMove sets mOnOff to 0.
        if (mOnOff == 1 && !mIsAction) {
            canvas.drawCircle(mDiameter / 2, mDiameter / 2, mDiameter / 2 + 5, paint6);
        }

        Paint paint5 = new Paint();
        paint5.setAntiAlias(true);
        canvas.drawBitmap(switchBgBitmap, (mDiameter - mSwitchBgDiameter) / 2, (mDiameter - mSwitchBgDiameter) / 2,
                paint5);

        if (!isSmallLayout && !mIsAction) {
            Paint paint1 = new Paint();
            paint1.setAntiAlias(true);
            canvas.drawBitmap(switchBitmap, (mDiameter - mSwitchDiameter) / 2, (mDiameter - mSwitchDiameter) / 2,
                    paint1);
        }

        Paint paint3 = new Paint();
        paint3.setAntiAlias(true);
        canvas.drawBitmap(dutyCycleBitmap, (mDiameter - mDutyCycleBarDiameter) / 2, 0, paint3);

        Paint paint4 = new Paint();
        paint4.setAntiAlias(true);

        // Same lower clamp as getDutyCycle, so the knob never draws above the top edge even after
        // updateDutyCycleY runs with duty 0 or a negative value.
        if (mDutyCycleY < mDutyCycleCircleOutsideDiameter / 2) {
            mDutyCycleY = mDutyCycleCircleOutsideDiameter / 2;
        }

        canvas.drawBitmap(circleOutsideBitmap, (mDiameter - mDutyCycleCircleOutsideDiameter) / 2,
                mDutyCycleY - mDutyCycleCircleOutsideDiameter / 2, paint4);

        // The coloured fill is 12 px narrower than the knob ring, so 6 px of the knob bitmap shows
        // around it.
        mDutyCycleCircleInsideDiameter = mDutyCycleCircleOutsideDiameter - 12;
        Paint paint7 = new Paint();
        paint7.setAntiAlias(true);
        paint7.setColor(getDutyCycleColor());

        canvas.drawCircle(mDiameter / 2, mDutyCycleY, mDutyCycleCircleInsideDiameter / 2, paint7);
    }

    /**
     * rgb_dc above 100 is treated as 0, not clamped to 100. The hue maps to an angle with integer
     * arithmetic: hue 120 gives 120·360/240−90 = 90°, and hue 0 gives −90°, which callBackHue maps
     * back to hue 0. With anim, the ring only animates when a non-zero hue is already held and
     * differs; otherwise it jumps straight to the angle.
     */
    public void initData(int on, int level, int rgb_dc, int rgb_hue, boolean anim) {
        mOnOff = on;
        mDutyCycle = rgb_dc > DUTY_MAX ? 0 : rgb_dc;
        updateDutyCycleY();
        if (anim) {
            if ((int) mHue != rgb_hue
                    && mHue != 0) {
                double newAngle = rgb_hue * 360 / 240 - CALLBACK_MAX_ANGLE;
                removeCallbacks(mFlingRunnable);
                // The angle-target runnable reports with callback false, so only onHueChangeSmooth
                // fires while the ring turns to the pushed value.
                post(mFlingRunnable = new AutoFlingRunnable(newAngle));
            } else {
                mStartAngle = rgb_hue * 360 / 240 - CALLBACK_MAX_ANGLE;
                mHue = rgb_hue;
                invalidate();
            }
        } else {
            mStartAngle = rgb_hue * 360 / 240 - CALLBACK_MAX_ANGLE;
            mHue = rgb_hue;
            invalidate();
        }
    }

    /**
     * Nothing is laid out because all parts are drawn directly in onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;

        float eventX = ev.getX();
        float eventY = ev.getY();
        // 处理拖动
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下的处理
                mLastX = eventX;
                mLastY = eventY;
                mFirstX = mLastX;
                mFirstY = mLastY;
                mDownTime = System.currentTimeMillis();
                // A down outside the ring radius returns false without reaching super, so the view
                // does not receive the rest of that gesture.
                if (isCircleOutsideTouch(mFirstX, mFirstY)) {
                    return handled;
                }
                // Both strip and knob hit tests are taken from the down point and stay fixed until
                // the next down.
                isDragDutyCycleBtn(eventX, eventY);
                isClickDutyCycleBtnArea(eventX, eventY);
                // A down during an animation only stops it and returns before super, so
                // onTouchEvent never sees this down.
                if (isFling) {// 如果处于Fling状态，则停止
                    removeCallbacks(mFlingRunnable);
                    isFling = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动的处理
                dealMove(eventX, eventY, 1);
                // 开启拖动消息
                if (!isDisallowIntercept) {
                    isDisallowIntercept = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 抬起的处理
                dealMove(eventX, eventY, 0);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // 关闭拖动消息
                isDisallowIntercept = false;
                break;
        }

        handled = super.dispatchTouchEvent(ev);

        return handled;
    }

    /**
     * 处理触摸移动和抬起
     *
     * @param eventX 触摸的X轴
     * @param eventY 触摸的Y轴
     * @param action 1为移动中, 0为抬起
     */
    private void dealMove(float eventX, float eventY, int action) {
        // Angles come from asin and only cover −90..90, which is why the rotation direction below
        // depends on which half of the circle the finger is in.
        float angle = getAngle(mLastX, mLastY);
        float newAngle = getAngle(eventX, eventY);

        if (isDragDutyCycleBtn) {
            getDutyCycle(eventY, action);
            newAngle = angle;
        }

        // Gestures that started in the duty-cycle strip or on the centre switch never rotate the
        // ring; any other move turns the halo off.
        if (isClickDutyCycleBtnArea || isSwitchTouch(mFirstX, mFirstY)) {
            newAngle = angle;
        } else {
            mOnOff = 0;
        }

        if (!isClickDutyCycleBtnArea && !isSwitchTouch(mFirstX, mFirstY)) {
            // In the right half (quadrants 1 and 4), asin grows as the finger moves clockwise; in
            // the left half it shrinks. Flipping the difference keeps the ring turning with the
            // finger on both sides.
            if (getQuadrant(eventX, eventY) == 1 || getQuadrant(eventX, eventY) == 4) {
                mStartAngle += newAngle - angle;
                mTmpAngle = newAngle;
            } else {
                mStartAngle += angle - newAngle;
                mTmpAngle = newAngle;
            }
        }

        // 当前角度
        if (!isClickDutyCycleBtnArea && !isSwitchTouch(mFirstX, mFirstY)) {
            // Moves still within the 30 px tap radius do not report a hue, so a tap does not emit
            // a change before its fling.
            if (!isClick(eventX, eventY)) {
                callBackHue(mStartAngle, action, true);
            }
        }

        // 跟新视图
        requestLayout();
        invalidate();
        mLastX = eventX;
        mLastY = eventY;
    }

    /**
     * 处理点击和父控件的触摸拦截
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // For a gesture that began off the switch, the parent is told not to intercept, so
                // ring and slider drags are not taken by a scrolling container; on the switch the
                // parent may intercept.
                if (!isSwitchTouch(mFirstX, mFirstY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isSwitchTouch(mFirstX, mFirstY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!isSwitchTouch(mFirstX, mFirstY)) {

                    // A short tap on the ring (outside the duty strip) starts an animation that
                    // turns the tapped colour to the top. The angle is mTmpAngle, already set by
                    // dealMove for this up event.
                    if (isClick(event.getX(), event.getY()) && !isCircleOutsideTouch(event.getX(), event.getY()) && !isClickDutyCycleBtnArea) {
                        post(mFlingRunnable = new AutoFlingRunnable(mTmpAngle, event.getX(), event.getY()));
                    }

                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (isClick(event.getX(), event.getY())) {
                        // Switch taps are ignored in action mode, matching onDraw, which hides the
                        // switch bitmap then.
                        if (mOnCenterSwitchClickListener != null && !mIsAction) {
                            mOnCenterSwitchClickListener.onCenterClick();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                return true;
        }
        if (!isSwitchTouch(mFirstX, mFirstY)) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

    /**
     * 自动旋转到目标角度的动画
     */
    private class AutoFlingRunnable implements Runnable {
        /**
         * Animates mStartAngle over steps of one fifth of the total turn every 30 ms; isControl
         * decides whether the full onHueChange report is sent when callBackHue runs.
         */
        private float x;
        private float y;
        private boolean isControl = true;

        private float needAngle = 0;
        private float perNeedAngle = 0;
        private float angelPerSecond;

        public AutoFlingRunnable(double startAngle) {
            isControl = false;
            // Reduces the current rotation modulo 360 first, so the distance to the target is
            // measured from an angle in (−360, 360). For example, from 90° to a target of 30° the
            // turn is 60°, done as five steps of 12°.
            mStartAngle %= 360.0f;
            angelPerSecond = (float) (mStartAngle - startAngle); // 需要滑动的角度
            needAngle = angelPerSecond;
        }

        public AutoFlingRunnable(float velocity, float x, float y) {
            // 得到需要滑动的角度
            this.angelPerSecond = velocity;
            this.x = x;
            this.y = y;
            isControl = true;
            // Converts the tap's asin angle into the turn that brings it to the top of the circle.
            // A tap 30° above horizontal in quadrant 1 has angle −30, giving 90−30 = 60, a 60°
            // counter-clockwise turn. A tap 30° below horizontal in quadrant 3 gives −(90+30) =
            // −120, a 120° clockwise turn.
            if (getQuadrant(x, y) == 1) {
                angelPerSecond = 90 - Math.abs(angelPerSecond);
            } else if (getQuadrant(x, y) == 2) {
                angelPerSecond = -(90 - Math.abs(angelPerSecond));
            } else if (getQuadrant(x, y) == 3) {
                angelPerSecond = -(90 + Math.abs(angelPerSecond));
            } else if (getQuadrant(x, y) == 4) {
                angelPerSecond = 90 + Math.abs(angelPerSecond);
            }
            this.needAngle = angelPerSecond;
        }

        @Override
        public void run() {
            // When less than one step remains, the remainder is used and the animation ends; this
            // exact-zero check is what stops the reposting.
            if (Math.abs(needAngle) - Math.abs(angelPerSecond / 5) < 0) {
                perNeedAngle = needAngle;
                needAngle = 0;
            } else {
                perNeedAngle = angelPerSecond / 5;
                needAngle -= angelPerSecond / 5;
            }
            isFling = true;
            // 设置需要滑动的下一个角度
            mStartAngle = mStartAngle - perNeedAngle;
            // 剩余角度为0时视为滑动完毕
            if (0 == needAngle) {
                isFling = false;
                callBackHue(mStartAngle, 0, isControl);
            } else {
                callBackHue(mStartAngle, 1, isControl);
                postDelayed(this, 30);
            }

            // 跟新视图
            requestLayout();
            invalidate();
        }
    }

    /**
     * 触摸点是否在中心开关圆内
     */
    private boolean isSwitchTouch(float x, float y) {
        // Uses mSwitchDiameter, so the hit circle follows the size of the large-layout switch
        // bitmap.
        return Math.hypot(x - mDiameter / 2d, y - mDiameter / 2d) > mSwitchDiameter / 2 ? false : true;
    }

    /**
     * 触摸点是否在颜色环外
     */
    private boolean isCircleOutsideTouch(float x, float y) {
        return Math.hypot(x - mDiameter / 2d, y - mDiameter / 2d) > mDiameter / 2 ? true : false;
    }

    private boolean isClick(float x, float y) {
        // A point counts as a tap while it stays within minDistance (30 px) of the down position.
        return Math.hypot(x - mFirstX, y - mFirstY) > minDistance ? false : true;
    }

    private boolean isDragDutyCycleBtn(float x, float y) {
        // Hit box is the knob's bounding square at its current mDutyCycleY.
        if (x > (mDiameter - mDutyCycleCircleOutsideDiameter) / 2d
                && x < (mDiameter + mDutyCycleCircleOutsideDiameter) / 2d
                && y > mDutyCycleY - mDutyCycleCircleOutsideDiameter / 2
                && y < mDutyCycleY + mDutyCycleCircleOutsideDiameter / 2) {
            isDragDutyCycleBtn = true;
        } else {
            isDragDutyCycleBtn = false;
        }
        return isDragDutyCycleBtn;
    }

    private boolean isClickDutyCycleBtnArea(float x, float y) {
        // Covers the whole slider track: knob-wide, from the top edge down to the inner background
        // circle.
        if (x > (mDiameter - mDutyCycleCircleOutsideDiameter) / 2d
                && x < (mDiameter + mDutyCycleCircleOutsideDiameter) / 2d
                && y > 0 && y < (mDiameter - mSwitchBgDiameter) / 2d) {
            isClickDutyCycleBtnArea = true;
        } else {
            isClickDutyCycleBtnArea = false;
        }
        return isClickDutyCycleBtnArea;
    }

    private double getDutyCycle(float y, int action) {
        // Clamps the finger's y to the knob track and converts it back to 0..100. With the sizes
        // in the updateDutyCycleY example, y = 100 gives (100−30)/140·100 = 50.
        mDutyCycleY = y;

        if (mDutyCycleY < mDutyCycleCircleOutsideDiameter / 2) {
            mDutyCycleY = mDutyCycleCircleOutsideDiameter / 2;
        }

        if (mDutyCycleY > (mDiameter - mSwitchBgDiameter - mDutyCycleCircleOutsideDiameter) / 2) {
            mDutyCycleY = (mDiameter - mSwitchBgDiameter - mDutyCycleCircleOutsideDiameter) / 2;
        }

        mDutyCycle = (mDutyCycleY - mDutyCycleCircleOutsideDiameter / 2)
                / ((mDiameter - mSwitchBgDiameter) / 2 - mDutyCycleCircleOutsideDiameter) * 100f;

        if (mDutyCycle > DUTY_MAX) {
            mDutyCycle = 100;
        }

        callBackDutyCycle(action);
        return mDutyCycle;
    }

    /**
     * 判断点在哪个象限,1,2,3,4
     *
     * @param x1 触摸的X轴
     * @param y1 触摸的Y轴
     * @return 象限
     */
    private int getQuadrant(float x1, float y1) {
        // Quadrants use screen axes with y pointing down: 1 is upper right, 2 upper left, 3 lower
        // left and 4 lower right. Offsets are truncated toward zero, so points less than a pixel
        // left of or above the centre count as 4.
        int tmpX = (int) (x1 - mDiameter / 2);
        int tmpY = (int) (y1 - mDiameter / 2);
        if (tmpX >= 0) {
            return tmpY >= 0 ? 4 : 1;
        } else {
            return tmpY >= 0 ? 3 : 2;
        }
    }

    private float getAngle(float x, float y) {
        double fx = x - (mDiameter / 2d);
        double fy = y - (mDiameter / 2d);
        double fDis = Math.hypot(fx, fy);
        // Returns the angle below the horizontal through the centre; a point exactly at the centre
        // gives 0/0 and so NaN.
        return (float) (Math.asin(fy / fDis) * 180 / Math.PI);
    }

    public void setFlingableValue(int value) {
        mFlingableValue = value;
    }

    public void setPadding(float radio) {
        mPadding = radio;
    }

    private int getDefaultWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    public int getDutyCycleColor() {
        // Higher duty gives a more transparent fill: duty 0 gives alpha 255, duty 50 gives
        // (100−45)/100·255 = 140, and duty 100 gives 25.
        int alpha = (int) ((100 - getDutyCycle() * 0.9) / 100 * 255); // 透明度, 占空比 0-100 对应 a 1-0.1

        // Hue and lightness use a 0–240 scale with saturation fixed at 240; lightness comes from
        // getLevel, which returns 120.
        int[] rgb = ColorUtil.hslToRgb((float) getHue(), 240, (float) getLevel()); // 转换[0,255]区间
        dutyCycleColor = Color.argb(alpha, rgb[0], rgb[1], rgb[2]);
        return dutyCycleColor;
    }

    public double getOnOff() {
        return mOnOff;
    }

    public void setmOnOff(double onOff) {
        mOnOff = onOff;
    }

    public double getLevel() {
        return 120;
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public double getDutyCycle() {
        return mDutyCycle;

    }

    public void callBackDutyCycle(int action) {
        long currentTime = System.currentTimeMillis();
        if (mOnDutyCycleChangeListener != null) {
            // The smooth callback fires on every call; the full callback below is throttled.
            mOnDutyCycleChangeListener.onDutyCycleChangeSmooth((int) Math.abs(mDutyCycle), action);

            // The full report is sent at the ends of the range (0 or 100) or after a change of
            // more than 5, each only once 300 ms have passed since the last report; a release
            // (action 0) always reports.
            if (((mDutyCycle == 0 || mDutyCycle == DUTY_MAX
                    || Math.abs(mLastDutyCycle - mDutyCycle) > CALLBACK_DUTY)
                    && Math.abs(currentTime - mLastTime) > CALLBACK_TIME)
                    || action == 0) {
                mLastDutyCycle = mDutyCycle;
                mLastTime = currentTime;
                mOnDutyCycleChangeListener.onDutyCycleChange((int) Math.abs(mDutyCycle), action);

            }
        }
    }

    public double getHue() {
        return mHue;
    }

    public void callBackHue(double angle, int action, boolean callback) {
        // Shifts by 90° so that angle −90 is hue 0, folds the result into 0..360 and scales to
        // 0..240. For example, angle 90 gives 180° and hue 120, and angle −100 gives −10, then
        // 350° and hue 233.
        double normalizedAngle = angle + 90 < 0 ? 360 - Math.abs(angle + 90) % 360 : Math.abs(angle + 90) % 360;
        mHue = Math.abs(normalizedAngle * 240 / 360);
        if (mOnHueChangeListener != null) {
            // 原始值 角度
            mOnHueChangeListener.onHueChangeSmooth((int) mHue, action, Math.abs(angle) % 360);
        }

        long currentTime = System.currentTimeMillis();

        // The throttle compares mStartAngle rather than the angle argument, and truncates both
        // angles to whole degrees before the difference is taken.
        if ((Math.abs((int) mLastAngle - (int) mStartAngle) > CALLBACK_ANGLE && Math.abs(currentTime - mLastTime) > CALLBACK_TIME)
                || Math.abs((int) mLastAngle - (int) mStartAngle) > CALLBACK_MAX_ANGLE
                || action == 0) {
            mLastAngle = mStartAngle;
            mLastTime = currentTime;
            if (mOnHueChangeListener != null && callback) {
                mOnHueChangeListener.onHueChange((int) mHue, action);
            }
        }
    }

    public void deinit() {

    }

    /**
     * isSmallLayout is never reset, so the small resources stay for the life of the view.
     */
    public void setLayoutSmall() {
        isSmallLayout = true;
        // 初始化布局
        initLayout();
        invalidate();
    }

    /**
     * Action mode swaps the inner background, hides the switch and the halo, and blocks
     * centre-click callbacks.
     */
    public void setIsAction(boolean isNeedAction) {
        mIsAction = isNeedAction;

        // 初始化布局
        initLayout();
        invalidate();
    }

    public void setOnCenterSwitchClickListener(OnCenterSwitchClickListener mOnCenterSwitchClickListener) {
        this.mOnCenterSwitchClickListener = mOnCenterSwitchClickListener;
    }

    /**
     * 点击回调的接口
     */
    public interface OnCenterSwitchClickListener {
        public void onCenterClick();
    }

    /**
     * 颜色改变的监听器
     */
    public interface OnHueChangeListener {
        void onHueChange(int hue, int action);

        void onHueChangeSmooth(int hue, int action, double angle);
    }

    public void setOnHueChangeListener(OnHueChangeListener onHueChangeListener) {
        this.mOnHueChangeListener = onHueChangeListener;
    }

    /**
     * 占空比改变的监听器
     */
    public interface OnDutyCycleChangeListener {
        void onDutyCycleChange(int dutyCycle, int action);

        void onDutyCycleChangeSmooth(int dutyCycle, int action);
    }

    public void setOnDutyCycleChangeListener(OnDutyCycleChangeListener onDutyCycleChangeListener) {
        this.mOnDutyCycleChangeListener = onDutyCycleChangeListener;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Drops the bitmap and drawable references; onDraw draws these bitmaps, so the view should
        // not be drawn again after this.
        switchDrawableBg = null;
        switchBgBitmap = null;
        switchDrawable = null;
        switchBitmap = null;
        dutyCycleCircleOutsideDrawable = null;
        circleOutsideBitmap = null;

        bitmapDrawable = null;
        circleDrawable = null;
        dutyCycleBarDrawable = null;
        dutyCycleBitmap = null;
    }
}
