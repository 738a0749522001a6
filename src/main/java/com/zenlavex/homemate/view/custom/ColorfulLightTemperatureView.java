/*
 * Draws a rotatable colour-temperature ring with a fixed pointer at the top and a centre switch,
 * and maps the ring's rotation to a temperature from 2200 to 7000 in steps of 100. The shared
 * angle mStartAngle is the hub: drags in dispatchTouchEvent and dealMove add to it, initData sets
 * it from an outside temperature, AutoFlingRunnable animates it in small steps, and onDraw rotates
 * the ring bitmap by it. Half a turn spans the whole range, so each temperature appears twice, and
 * value4 records which half the rotation is in. callBackColorTemperature converts the angle back
 * and reports it through OnColorTemperatureChangeListener, throttled during drags, while a tap
 * that starts on the switch goes to OnCenterSwitchClickListener instead.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.zenlavex.homemate.common.log.DebugLog;

public class ColorfulLightTemperatureView extends ViewGroup {
    private static final float RADIO_PADDING_LAYOUT = 1 / 12f;
    private static final float RADIO_DEFAULT_CHILD_DIMENSION = 1 / 4f;
    private float RADIO_DEFAULT_CENTERITEM_DIMENSION = 1 / 3f;
    private static final int FLINGABLE_VALUE = 300;
    private static final int NOCLICK_VALUE = 3;
    /**
     * MAX minus MIN is 4800 K, the literal 4800 in the step formulas below; with
     * COLOR_TEMPERATURE_INCREASE of 100 that gives 48 steps over 180 degrees, 3.75 degrees each.
     */
    private static final int MAX_COLOR_TEMPERATURE = 7000;
    private static final int MIN_COLOR_TEMPERATURE = 2200;
    private int mDiameter;//layout的内经
    private float mPadding;

    private float mFirstX, mFirstY;
    private float mLastX, mLastY;
    private boolean isDisallowIntercept;
    private boolean mIsAction;
    private int mSwitchDiameter, mSwitchBgDiameter;
    /**
     * Angle of the last listener report; callBackColorTemperature compares the current angle
     * against it to thin out reports.
     */
    private double mLastAngle = 0;
    /**
     * Ring rotation in degrees, positive clockwise on screen as Matrix.setRotate applies it. Drags
     * let it grow past plus or minus 360; the absolute-target AutoFlingRunnable constructor
     * reduces it to [0,360), and the readers take it mod 360.
     */
    private double mStartAngle = 0;
    private int mFlingableValue = FLINGABLE_VALUE;
    private float mTmpAngle;//当前触点相对圆心的角度
    /**
     * True while an AutoFlingRunnable is stepping the ring; an ACTION_DOWN inside the circle
     * cancels the animation through this flag.
     */
    private boolean isFling;
    private AutoFlingRunnable mFlingRunnable;
    /**
     * Finger travel in pixels from the down point up to which a gesture still counts as a tap, see
     * isClick.
     */
    private float minDistance = 30f;
    private long mDownTime;
    private double mLastTime = 0;//记录上一次触发回调的时间(防止回调太频繁)
    /**
     * A drag report fires only if the angle moved more than CALLBACK_ANGLE degrees and more than
     * CALLBACK_TIME ms have passed, or if it jumped more than CALLBACK_MAX_ANGLE; CALLBACK_DUTY is
     * the number of equal steps an animation is split into.
     */
    private static final int CALLBACK_TIME = 300;
    private static final int CALLBACK_ANGLE = 2;
    private static final int CALLBACK_DUTY = 5;
    private static final int CALLBACK_MAX_ANGLE = 90;
    private OnCenterSwitchClickListener mOnCenterSwitchClickListener;
    private Bitmap bitmap;
    /**
     * Which half of the ring the rotation lies in, as getValue4 computes it; it also chooses the
     * sign of an angle derived from a temperature.
     */
    private int colorTemperature;
    private int value4;
    /**
     * When 1 and action mode is off, onDraw covers the ring with a translucent white disc; every
     * drag step resets it to 0.
     */
    private int onOff;
    private int COLOR_TEMPERATURE_INCREASE = 100;


    public ColorfulLightTemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The ring is rasterised once so getTemperatureColor can read its pixels; release() drops
        // it.
        bitmap = drawableToBitmap(getResources().getDrawable(R.drawable.pic_color_temperature));

    }

    Bitmap drawableToBitmap(Drawable drawable) { // 获取 drawable 长宽
        int width = drawable.getIntrinsicWidth();
        int heigh = drawable.getIntrinsicHeight();

        drawable.setBounds(0, 0, width, heigh);

        // Non-opaque drawables keep an alpha channel with ARGB_4444; opaque ones use RGB_565,
        // which has none.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, heigh, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    public int getColorTemperature() {
        return colorTemperature;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //如果对于box子类的建议不具体
        if (widthMode != MeasureSpec.EXACTLY
                || heightMode != MeasureSpec.EXACTLY) {
            width = getSuggestedMinimumWidth();
            if (width == 0) {
                width = getDefaultWidth();

            }
            height = getSuggestedMinimumHeight();
            if (height == 0) {
                height = getDefaultWidth();
            }
        } else {
            // With exact sizes the view is forced square on the smaller side, e.g. 600 by 800
            // becomes 600 by 600.
            width = Math.min(width, height);
            height = width;
        }


        setMeasuredDimension(width, height);
        // mDiameter drives every centre point and hit test; if the measure is not square the
        // larger side is used. The padding is one twelfth of it, e.g. 50 for 600.
        mDiameter = Math.max(getMeasuredWidth(), getMeasuredHeight());
        mPadding = RADIO_PADDING_LAYOUT * mDiameter;//最终padding取该值

    }


    /**
     * Nothing is positioned here; everything the view shows is drawn in onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Matrix matrix = new Matrix();
        // Rotates the ring about the view centre; the bitmap itself is drawn from the top-left
        // corner at its own size.
        matrix.setRotate((float) mStartAngle, mDiameter / 2, mDiameter / 2);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, matrix, paint);

        Paint paint2 = new Paint();
        paint2.setColor(getResources().getColor(R.color.white_alpha70));
        if (onOff == 1 && !mIsAction) {
            canvas.drawCircle(mDiameter / 2, mDiameter / 2, mDiameter / 2, paint2);
        }

        BitmapDrawable bitmapDrawable2 = (BitmapDrawable) getResources().getDrawable(R.drawable.pointer_temperature_bg);
        Bitmap bitmap2 = bitmapDrawable2.getBitmap();
        Paint paint3 = new Paint();
        paint3.setAntiAlias(true);
        // The pointer image sits centred on the top edge, the spot a tap turns onto and the spot
        // getTemperatureColor samples.
        canvas.drawBitmap(bitmap2, (mDiameter - bitmapDrawable2.getIntrinsicWidth()) / 2, 0, paint3);

        BitmapDrawable bitmapDrawable3 = (BitmapDrawable) getResources().getDrawable(R.drawable.pointer_temperature_bg);
        Bitmap bitmap3 = bitmapDrawable3.getBitmap();
        Paint paint_3 = new Paint();
        paint3.setAntiAlias(true);
        canvas.drawBitmap(bitmap3, (mDiameter - bitmapDrawable2.getIntrinsicWidth()) / 2, 0, paint_3);

        BitmapDrawable bitmapDrawable;
        if (mIsAction) {
            bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.rgbw_pic_circle_blank);
        } else {
            bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.rgbw_pic_circle_gray);
        }
        // Centre and switch sizes are read from their drawables on every draw; isSwitchTouch
        // relies on mSwitchDiameter, so until the first draw it is 0 and no touch counts as on the
        // switch.
        mSwitchBgDiameter = bitmapDrawable.getIntrinsicWidth();
        Bitmap bitmap = bitmapDrawable.getBitmap();
        Paint paint4 = new Paint();
        paint4.setAntiAlias(true);

        canvas.drawBitmap(bitmap, (mDiameter - mSwitchBgDiameter) / 2, (mDiameter - mSwitchBgDiameter) / 2, paint4);

        BitmapDrawable switchDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_rgbw_switch_normal);
        mSwitchDiameter = switchDrawable.getIntrinsicWidth();
        Bitmap switchBitmap = switchDrawable.getBitmap();
        Paint paint5 = new Paint();
        paint5.setAntiAlias(true);
        // In action mode the switch image is left out and only the blank centre disc shows.
        if (!mIsAction) {
            canvas.drawBitmap(switchBitmap, (mDiameter - mSwitchDiameter) / 2, (mDiameter - mSwitchDiameter) / 2, paint5);
        }
    }

    /**
     * Outside action mode the angle jumps at once, truncated to whole steps and to an int: 4650
     * gives (4650-2200)/100 = 24 steps, 24 x 3.75 = 90 degrees, or -90 when value4 is not 1. In
     * action mode an unchanged temperature and value4 do nothing; otherwise the ring is animated
     * to the new angle.
     */
    public void initData(int onOff, int value3, int scene, int value4, boolean isAction) {
        DebugLog.getInstance().debug("colorTemperature:" + colorTemperature + " value3:" + scene + " value4:" + value4);
        this.onOff = onOff;

        if (isAction) {
            if (colorTemperature != scene || this.value4 != value4) {
                // While colorTemperature is still 0 the ring goes straight to the value, as outside
                // action mode. A later call with a changed value animates the ring.
                if (colorTemperature != 0) {
                    colorTemperature = scene;
                    this.value4 = value4;
                    double degreesPerStep = 180.0 / (4800 / COLOR_TEMPERATURE_INCREASE);

                    double newStartAngle;
                    if (value4 == 1) {
                        newStartAngle = degreesPerStep * ((colorTemperature - MIN_COLOR_TEMPERATURE) / COLOR_TEMPERATURE_INCREASE);
                    } else {
                        newStartAngle = -(degreesPerStep * ((colorTemperature - MIN_COLOR_TEMPERATURE) / COLOR_TEMPERATURE_INCREASE));
                    }
                    DebugLog.getInstance().debug("newStartAngle:" + newStartAngle + " mStartAngle:" + mStartAngle);
                    // The previous animation is removed before the new one is posted, so they do
                    // not step mStartAngle together.
                    if (newStartAngle != mStartAngle) {
                        if (mFlingRunnable != null) {
                            removeCallbacks(mFlingRunnable);
                        }
                        // The constructor already reduces mStartAngle into [0,360) before the
                        // first step runs.
                        mFlingRunnable = new AutoFlingRunnable(newStartAngle);
                        post(mFlingRunnable);
                    }
                } else {
                    initData(onOff, value3, scene, value4, false);
                }
            }
        } else {
            colorTemperature = scene;
            double degreesPerStep = 180.0 / (4800 / COLOR_TEMPERATURE_INCREASE);
            if (value4 == 1) {
                // Same step formula as the action path, but cast to int so the stored angle is
                // whole degrees.
                mStartAngle = (int) (degreesPerStep * ((colorTemperature - MIN_COLOR_TEMPERATURE) / COLOR_TEMPERATURE_INCREASE));
            } else {
                mStartAngle = (int) (-(degreesPerStep * ((colorTemperature - MIN_COLOR_TEMPERATURE) / COLOR_TEMPERATURE_INCREASE)));
            }
            DebugLog.getInstance().debug("mStartAngle=" + mStartAngle + " value4=" + value4 + " value3=" + scene);
            invalidate();
        }
    }

    public void setIsAction(boolean mIsAction) {
        this.mIsAction = mIsAction;
        invalidate();
    }

    public void setOnCenterSwitchClickListener(OnCenterSwitchClickListener mOnCenterSwitchClickListener) {
        this.mOnCenterSwitchClickListener = mOnCenterSwitchClickListener;
    }

    /**
     * The down point is recorded here for the tap and switch tests before onTouchEvent sees the
     * event; moves rotate the ring, and up applies a last move with touchEnd 0 so its report
     * bypasses the throttle.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                mFirstX = x;
                mFirstY = y;
                mDownTime = System.currentTimeMillis();
                mTmpAngle = 0;
                // 触点在圆外则不响应事件
                if (!isCircleOutsideTouch(mFirstX, mFirstY)) {
                    if (isFling) {
                        removeCallbacks(mFlingRunnable);
                        isFling = false;
                        // 正在自动旋转时按下则停止旋转
                        return true;
                    }
                } else {
                    // Returning false for a down outside the circle means the rest of that gesture
                    // is not delivered to this view.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dealMove(x, y, 1);
                // The parent is asked only once per gesture to stop intercepting, so a scrolling
                // container cannot take over the drag.
                if (!isDisallowIntercept) {
                    isDisallowIntercept = true;
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);

                }
                break;

            case MotionEvent.ACTION_UP:
                dealMove(x, y, 0);
                // 拦截事件释放
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                isDisallowIntercept = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 处理move事件
     *
     * @param curX     当前 x坐标
     * @param curY     当前 y坐标
     * @param touchEnd 是否手势结束 0:是手势结束 1:不是手势结束
     */
    private void dealMove(float curX, float curY, int touchEnd) {
        // asin only spans -90 to 90 and cannot tell left from right, so the quadrant of the
        // current point decides the sign: on the right half a rising angle is a clockwise move, on
        // the left half a counter-clockwise one. Example: a move on the right side from -10 to 5
        // degrees turns the ring 15 degrees clockwise.
        float tmpAngleA = getAngle(mLastX, mLastY);
        float tmpAngleB = getAngle(curX, curY);
        if (isSwitchTouch(mFirstX, mFirstY)) {//如果是在开关上，不受拖动影响
            tmpAngleB = tmpAngleA;
        }
        if (getQuadrant(curX, curY) == 1 || getQuadrant(curX, curY) == 4) {//判断象限,处理正负问题
            mStartAngle += (tmpAngleB - tmpAngleA);
            mTmpAngle = tmpAngleB;
        } else {
            mStartAngle += (tmpAngleA - tmpAngleB);
            mTmpAngle = tmpAngleB;
        }
        //-----------计算当前手指所在的色温
        if (!(isSwitchTouch(mFirstX, mFirstY))) {
            // No report for touches begun on the switch or while the finger stays within tap
            // distance; for a tap the report comes when the fling it starts ends.
            if (!(isClick(curX, curY))) {
                callBackColorTemperature(touchEnd);
            }
        }
        DebugLog.getInstance().debug("mStartAngle:" + mStartAngle);
        // Any drag step clears onOff, so the white disc disappears on the next draw.
        onOff = 0;
        requestLayout();
        invalidate();
        mLastX = curX;
        mLastY = curY;
    }


    /**
     * Returns true for every action so the view keeps the gesture. On up, a tap away from the
     * switch starts an AutoFlingRunnable that turns the tapped point to the top pointer, and a tap
     * that began on the switch notifies OnCenterSwitchClickListener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!(isSwitchTouch(mFirstX, mFirstY))) {//点击在其他地方
                    getParent().requestDisallowInterceptTouchEvent(true);//拦截父控件点击
                } else {//点击在开关上
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!(isSwitchTouch(mFirstX, mFirstY))) {
                    getParent().requestDisallowInterceptTouchEvent(true);//拦截父控件点击
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!(isSwitchTouch(mFirstX, mFirstY))) {//点击在其他地方
                    if (isClick(event.getX(), event.getY())) {//在进行点击事件
                        // mTmpAngle is the asin angle of the up point, set by dealMove while
                        // dispatchTouchEvent handled this same event.
                        mFlingRunnable = new AutoFlingRunnable(mTmpAngle, event.getX(), event.getY());
                        post(mFlingRunnable);
                    }
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {//点击在开关上
                    if (isClick(event.getX(), event.getY())) {//在进行点击事件
                        if (mOnCenterSwitchClickListener != null) {
                            mOnCenterSwitchClickListener.onCenterClick();
                        }
                    }
                }
                if (!(isSwitchTouch(mFirstX, mFirstY))) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!(isSwitchTouch(mFirstX, mFirstY))) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        return true;
    }

    /**
     * 获得当前点与圆心的角度
     */
    private float getAngle(float xTouch, float yTouch) {
        // With y growing downward, points above the centre give negative values: straight up is
        // -90, the left and right horizon 0, straight down 90.
        double x = xTouch - (mDiameter / 2d);
        double y = yTouch - (mDiameter / 2d);
        return (float) (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
    }

    /**
     * 判断当前触点是否在开关上
     */
    private boolean isSwitchTouch(float xTouch, float yTouch) {
        // Compares the distance from the centre with half the switch image width measured in
        // onDraw.
        return Math.hypot(xTouch - (mDiameter / 2d), yTouch - (mDiameter / 2d)) > mSwitchDiameter / 2 ? false : true;
    }

    /**
     * 判断当前触点是否在布局外
     */
    private boolean isCircleOutsideTouch(float xTouch, float yTouch) {
        return Math.hypot(xTouch - (mDiameter / 2d), yTouch - (mDiameter / 2d)) > mDiameter / 2 ? true : false;
    }

    /**
     * 判断是否为点击事件
     */
    private boolean isClick(float x, float y) {
        // A gesture is a tap while the point stays within minDistance of the down point, e.g.
        // ending 20 px away still counts, 40 px does not.
        return Math.hypot(x - mFirstX, y - mFirstY) > minDistance ? false : true;
    }

    /**
     * 判断象限
     */
    private int getQuadrant(float x, float y) {
        // Quadrants in screen orientation: 1 top-right, 2 top-left, 3 bottom-left, 4 bottom-right.
        // Offsets are truncated toward zero, so points less than one pixel left of or above the
        // centre count as right or below.
        int tmpX = (int) (x - mDiameter / 2);
        int tmpY = (int) (y - mDiameter / 2);
        if (tmpX >= 0) {
            return tmpY >= 0 ? 4 : 1;
        } else {
            return tmpY >= 0 ? 3 : 2;
        }
    }

    //    ===========================自动旋转算法============================================================
    private class AutoFlingRunnable implements Runnable {
        private float angelPerSecond;
        private float needAngle = 0;
        private float perNeedAngle = 0;
        private boolean mNeedControl = true;
        private float x;
        private float y;

        /**
         * Aims at an absolute angle: mStartAngle is reduced into [0,360), a negative target gets
         * 360 added, and the plain difference is run down without picking the shorter way, so
         * going from 350 to 10 turns back through 340 degrees.
         */
        public AutoFlingRunnable(double newStartAngle) {
            mStartAngle %= 360;
            if (mStartAngle < 0) {
                mStartAngle += 360;
            }
            if (newStartAngle < 0) {
                newStartAngle += 360;
            }
            angelPerSecond = (float) (mStartAngle - newStartAngle);

            DebugLog.getInstance().debug("mStartAngle：" + mStartAngle + " newStartAngle: " + newStartAngle);
            needAngle = angelPerSecond;
            mNeedControl = false;

        }

        /**
         * Converts the tapped point's asin angle into its clockwise offset from the top using the
         * quadrant. Example: a tap 45 degrees right of top in quadrant 1 has asin -45, giving 90 -
         * 45 = 45, so the ring steps 45 degrees counter-clockwise; the mirror tap in quadrant 2
         * gives -45 and a clockwise turn.
         */
        public AutoFlingRunnable(float angelPerSecond, float x, float y) {
            this.angelPerSecond = angelPerSecond;
            this.x = x;
            this.y = y;
            if (getQuadrant(x, y) == 1) {
                this.angelPerSecond = 90 - Math.abs(this.angelPerSecond);
            } else if (getQuadrant(x, y) == 2) {
                this.angelPerSecond = -(90 - Math.abs(this.angelPerSecond));
            } else if (getQuadrant(x, y) == 3) {
                this.angelPerSecond = -(90 + Math.abs(this.angelPerSecond));
            } else if (getQuadrant(x, y) == 4) {

                this.angelPerSecond = 90 + Math.abs(this.angelPerSecond);
            }
            needAngle = this.angelPerSecond;
        }

        @Override
        public void run() {
            // When less than one step remains the exact remainder is taken and needAngle set to 0,
            // which the equality test below needs to stop the loop.
            if (Math.abs(needAngle) - Math.abs(angelPerSecond / CALLBACK_DUTY) < 0) {
                perNeedAngle = needAngle;
                needAngle = 0;
            } else {
                perNeedAngle = angelPerSecond / CALLBACK_DUTY;
                needAngle -= (angelPerSecond / CALLBACK_DUTY);
            }
            isFling = true;
            // Subtracting means a positive total turns the ring counter-clockwise.
            mStartAngle = mStartAngle - perNeedAngle;
            if (needAngle == 0) {
                isFling = false;
                callBackColorTemperature(0);
            } else {
                postDelayed(this, 30);
            }
            requestLayout();
            invalidate();

        }
    }

    public void setFlingableValue(int mFlingableValue) {
        this.mFlingableValue = mFlingableValue;
    }

    public void setPadding(float mPadding) {
        this.mPadding = mPadding;
    }

    /**
     * Shorter side of the default display in pixels, used when the measure specs are not exact.
     */
    private int getDefaultWidth() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    /**
     * 点击的开关边上回调接口
     */
    public interface OnCenterSwitchClickListener {
        void onCenterClick();
    }


    /**
     * Reads the ring pixel currently under the top pointer. The rotation is reduced into (0,360]
     * if negative or [0,360) otherwise, and a point a quarter of the bitmap width from its centre
     * is turned back by it: at 0 it lies straight above the centre, at 90 to its left, the spot a
     * 90-degree clockwise turn brings to the top.
     */
    public int getTemperatureColor() {
        double angle;
        if (mStartAngle < 0) {
            angle = 360 - Math.abs(mStartAngle) % 360;
        } else {
            angle = Math.abs(mStartAngle) % 360;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        double x = w / 2 - (w * Math.sin((angle * Math.PI) / 180)) / 4;
        double y = h / 2 - (w * Math.cos((angle * Math.PI) / 180)) / 4;
        return bitmap.getPixel((int) x, (int) y);
    }

    /**
     * Same lookup for a given temperature, using the current value4 for the sign and the
     * whole-step, int-truncated angle of initData: 4650 with value4 0 gives -90, reduced to 270,
     * which samples right of centre.
     */
    public int getTemperatureColor(int colorTemperature) {
        double degreesPerStep = 180.0 / (4800 / COLOR_TEMPERATURE_INCREASE);
        int _mStartAngle;
        if (value4 == 1) {
            _mStartAngle = (int) (degreesPerStep * ((colorTemperature - MIN_COLOR_TEMPERATURE) / COLOR_TEMPERATURE_INCREASE));
        } else {
            _mStartAngle = (int) (-(degreesPerStep * ((colorTemperature - MIN_COLOR_TEMPERATURE) / COLOR_TEMPERATURE_INCREASE)));
        }
        int angle;

        if (_mStartAngle < 0) {
            angle = 360 - Math.abs(_mStartAngle) % 360;
        } else {
            angle = Math.abs(_mStartAngle) % 360;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        double x = w / 2 - (w * Math.sin((angle * Math.PI) / 180)) / 4;
        double y = h / 2 - (w * Math.cos((angle * Math.PI) / 180)) / 4;
        return bitmap.getPixel((int) x, (int) y);
    }

    /**
     * colorTemperature and value4 are recomputed before the tests, which compare whole-degree
     * parts of the angles. Example: a 5-degree change 100 ms after the last report is held back, a
     * 95-degree change goes through at once, and touchEnd 0 always goes through.
     */
    public void callBackColorTemperature(int touchEnd) {
        setColorTemperatureByAngle();
        long time = System.currentTimeMillis();
        if ((Math.abs((int) mLastAngle - (int) mStartAngle) > CALLBACK_ANGLE //过滤调小于一定的角度变化的回调
                && Math.abs(time - mLastTime) > CALLBACK_TIME) //过滤掉小于一定时间的回调
                || Math.abs((int) mLastAngle - (int) mStartAngle) > CALLBACK_MAX_ANGLE//如果角度变化太大则立即回调
                || touchEnd == 0) {//如果是手势结束，则立即回调
            mLastAngle = mStartAngle;
            mLastTime = time;
            value4 = getValue4();
            if (mOnColorTemperatureChangeListener != null) {
                mOnColorTemperatureChangeListener.onColorTemperatureChange(colorTemperature, value4, touchEnd);
            }
        }
    }

    /**
     * 1 when the rotation mod 360 lies in [0,180) or its negative equivalent [-360,-180), else 0:
     * 90 and -270 give 1, while -90 and 270 give 0.
     */
    public int getValue4() {
        int value4;
        if ((mStartAngle % 360 >= 0 && mStartAngle % 360 < 180) ||
                (mStartAngle % 360 >= -360 && mStartAngle % 360 < -180)) {
            value4 = 1;
        } else {
            value4 = 0;
        }
        if ((mStartAngle % 360 >= -180 && mStartAngle % 360 < 0) ||
                (mStartAngle % 360 >= 180 && mStartAngle % 360 < 360)) {
            value4 = 0;
        }
        return value4;
    }

    /**
     * The absolute angle mod 360 is cut to whole degrees, and its distance from 0 (below 180) or
     * from 360 (from 180 up) is divided into 3.75-degree steps. Example: 90 and 270 both give 24
     * steps, 4600; 180 gives 48 steps, 7000. value4 ends as getValue4 decides.
     */
    private void setColorTemperatureByAngle() {
        int tempAngle;
        tempAngle = (int) Math.abs(mStartAngle % 360);
        double degreesPerStep = 180.0 / (4800 / COLOR_TEMPERATURE_INCREASE);
        if (tempAngle >= 0 && tempAngle < 180) {
            colorTemperature = (int) (tempAngle / degreesPerStep) * COLOR_TEMPERATURE_INCREASE + MIN_COLOR_TEMPERATURE;
            value4 = 1;
        }
        if (tempAngle >= 180 && tempAngle < 360) {
            colorTemperature = (int) ((360 - tempAngle) / degreesPerStep) * COLOR_TEMPERATURE_INCREASE + MIN_COLOR_TEMPERATURE;
            value4 = 0;
        }
        value4 = getValue4();
        DebugLog.getInstance().debug("mStartAngle:" + mStartAngle + " tempAngle:" + tempAngle + " colorTemperature:" + colorTemperature + " value4:" + value4);
    }

    public double getOnOff() {
        return this.onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }


    /**
     * touchEnd is 1 for reports during a drag and 0 for the report at the end of a drag or
     * animation.
     */
    public interface OnColorTemperatureChangeListener {
        void onColorTemperatureChange(int colorTemperature, int value4, int touchEnd);
    }

    private OnColorTemperatureChangeListener mOnColorTemperatureChangeListener;

    public void setOnColorTemperatureChangeListener(OnColorTemperatureChangeListener onColorTemperatureChangeListener) {
        mOnColorTemperatureChangeListener = onColorTemperatureChangeListener;
    }

    /**
     * onDraw and both getTemperatureColor methods read the ring bitmap, so none of them may run
     * after this.
     */
    public void release() {
        bitmap = null;
    }
}
