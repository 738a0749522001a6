/*
 * Draws a round security-mode tab whose icon, ring and animation depend on a string tag (home, out
 * or disarm) and a numeric status passed to setStatus. A Handler posts a message to itself every
 * 50 ms and invalidates the view while an animation or countdown is active. Each onDraw then
 * paints the base circle, the rotating arcs or the 60-second progress arc, with the icon drawn
 * last. setTag must be called before setStatus or the first draw, because both dereference Tag.
 * When the countdown runs out, onDraw notifies the registered listener once.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.ColorUtil;
import com.zenlavex.homemate.util.DensityUtil;

public class SecurityTabView extends AppCompatImageView {

    /**
     * Start of the countdown in epoch milliseconds; it is compared with System.currentTimeMillis()
     * on every frame.
     */
    private long startReadTime = 0;
    /**
     * True while the countdown arc is drawn. It is set by OUT status 5 or setShowProgress and
     * cleared when 60 s have passed.
     */
    private boolean isReading = false;
    private int mCurrentStatus;
    private Paint paint;
    /**
     * Read from getWidth/getHeight only while one of them is still zero, so a size change after
     * the first real draw is not picked up.
     */
    private float width;
    private float height;
    private float cenetr_x;
    private float center_y;
    /**
     * Half of the smaller padded dimension, recomputed on every draw.
     */
    private float radius;
    private int selectedColor;
    private float lineWidth;
    private boolean isAnimaStop;//是否停止动画，直接显示背景颜色
    private Handler handler;
    /**
     * Advanced by angleindex on each drawAnimaFat call. At one frame per 50 ms that is 3 degrees a
     * frame, about 60 degrees per second.
     */
    private float angle = 0;
    private float angleindex = 3;
    //进度条配置
    private int circle_width;//进度条宽度
    private int progress_bar_radius;//进度条滑块的半径
    private int progressLineColor;//进度条颜色,圆心颜色
    private int startGradentColor;//渐变开始颜色
    private int endGradentColor;//渐变结束颜色
    private int thumbCircleColor;//滑块的圆圈颜色
    /**
     * Selects the HOME, OUT or DISARM drawing branch. It is null until setTag is called.
     */
    private String Tag;
    public static final String HOME = "home";
    public static final String OUT = "out";
    public static final String DISARM = "disarm";
    public static final int NORMAL = 0;//正常状态
    public static final int SELECTED = 1;//选中状态
    public static final int ARMING = 2;//布防状态
    private ICountDownFinshListener downFinshListener;

    /**
     * 进度倒计时完成回调
     */
    public interface ICountDownFinshListener {
        public void countDownFinsh();
    }

    public SecurityTabView(Context context) {
        super(context);
        init();
    }

    public SecurityTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SecurityTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        selectedColor = getResources().getColor(R.color.white_alpha70);
        lineWidth = DensityUtil.dpToPx(getContext(), 0.5f);
        // The Handler is created on the constructing thread, normally the UI thread, so
        // postInvalidate and the re-posts run on that looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DRAW_WHAT) {
                    // The loop keeps itself alive only while an animation runs or a countdown is
                    // pending. Otherwise it stops until something sends DRAW_WHAT again.
                    if (!isAnimaStop || isReading) {
                        postInvalidate();
                        handler.sendEmptyMessageDelayed(DRAW_WHAT, 50);
                    }
                }
            }
        };
        circle_width = DensityUtil.dpToPx(getContext(), 2f);
        progress_bar_radius = DensityUtil.dpToPx(getContext(), 3f);
        progressLineColor = Color.parseColor(AppSettingUtil.getTopicColor());
        startGradentColor = progressLineColor;
        thumbCircleColor = progressLineColor;
        // The gradient ends in the same theme color with alpha 160, so the thumb fades toward its
        // edge.
        endGradentColor = ColorUtil.withAlpha(160, startGradentColor);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private static final int DRAW_WHAT = 1;


    /**
     * 设置状态
     */
    public void setStatus(int status, long startReadTime) {
        isReading = false;
        isAnimaStop = true;
        if (Tag.equals(HOME)) {
            if (status == 1) {
                isAnimaStop = false;
                mCurrentStatus = SELECTED;
                // The tint color encodes the state: gray for selected, red for arming, white for
                // normal.
                setImageDrawable(ThemeManager.getInstance().getDrawable(getContext(), R.color.gray_stroke_line,
                        R.drawable.security_icon_home));
            } else if (status == 3) {
                isAnimaStop = false;
                mCurrentStatus = ARMING;

                setImageDrawable(ThemeManager.getInstance().getDrawable(getContext(), R.color.arm_red,
                        R.drawable.security_icon_home));
            } else {
                mCurrentStatus = NORMAL;
                setImageDrawable(ThemeManager.getInstance().getDrawable(getContext(), R.color.white,
                        R.drawable.security_icon_home));
            }
        } else if (Tag.equals(OUT)) {
            if (status == 2) {
                isAnimaStop = false;
                mCurrentStatus = SELECTED;
                setImageDrawable(ThemeManager.getInstance().getDrawable(getContext(), R.color.gray_stroke_line,
                        R.drawable.security_icon_outhome));
            } else if (status == 4) {
                isAnimaStop = false;
                mCurrentStatus = ARMING;
                setImageDrawable(ThemeManager.getInstance().getDrawable(getContext(), R.color.arm_red,
                        R.drawable.security_icon_outhome));
            } else if (status == 5) {
                isAnimaStop = false;
                // Status 5 begins the countdown from the caller's start time, so a countdown
                // already in progress resumes at the right point.
                isReading = true;
                this.startReadTime = startReadTime;
                mCurrentStatus = SELECTED;
                DebugLog.getSecurityLogger().error("true sssss");
                setImageDrawable(ThemeManager.getInstance().getDrawable(getContext(), R.color.gray_stroke_line,
                        R.drawable.security_icon_outhome));
            } else {
                mCurrentStatus = NORMAL;
                setImageDrawable(ThemeManager.getInstance().getDrawable(getContext(), R.color.white,
                        R.drawable.security_icon_outhome));
            }
        } else if (Tag.equals(DISARM)) {
            // The disarm tab never animates, because isAnimaStop stays true.
            if (status == 0) {
                mCurrentStatus = SELECTED;
                setImageDrawable(ThemeManager.getInstance().getDrawable(getContext(), R.color.gray_stroke_line,
                        R.drawable.security_icon_disarm));
            } else {
                mCurrentStatus = NORMAL;
                setImageDrawable(ThemeManager.getInstance().getDrawable(getContext(), R.color.white,
                        R.drawable.security_icon_disarm));
            }
        } else {
            // An unknown tag leaves the current icon unchanged.
            mCurrentStatus = NORMAL;
        }
        // Removing first keeps repeated calls from stacking several self-reposting messages, which
        // would speed up the animation.
        handler.removeMessages(DRAW_WHAT);
        handler.sendEmptyMessage(DRAW_WHAT);
    }

    /**
     * This overloads View.setTag(Object) rather than overriding it, so getTag() does not return
     * this value.
     */
    public void setTag(String tag) {
        this.Tag = tag;
    }

    public void setDownFinshListener(ICountDownFinshListener downFinshListener) {
        this.downFinshListener = downFinshListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (width == 0 || height == 0) {
            width = getWidth();
            height = getHeight();
        }
        if (width == 0 || height == 0) {
            return;
        }
        // The center shifts by half the padding difference. For example, width 100 with
        // paddingLeft 10 and paddingRight 0 gives x = 50 + 5 = 55, and the radius uses 90 / 2 =
        // 45.
        center_y = height / 2f + (getPaddingTop() - getPaddingBottom()) / 2f;
        cenetr_x = width / 2f + (getPaddingLeft() - getPaddingRight()) / 2f;
        radius = Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom()) / 2f;
        drawBackStroke(canvas);
        if (Tag.equals(DISARM)) {
            drawDisarm();
        } else if (Tag.equals(HOME)) {
            drawHomeSecurity(canvas);
        } else if (Tag.equals(OUT)) {
            drwaOutSecurity(canvas);
        }
        // The icon is drawn after the circles so it stays on top.
        super.onDraw(canvas);
    }

    /**
     * 画撤防
     */
    private void drawDisarm() {
        // Setting this flag only lets the Handler loop stop after its next message.
        isAnimaStop = true;
    }

    /**
     * 画在家布防
     */
    private void drawHomeSecurity(Canvas canvas) {
        if (isAnimaStop) {
            return;
        }
        // The fill is inset 20 px from the padded radius so it matches the ring drawn by
        // drawBackStroke.
        float r = radius - 20;
        paint.setColor(selectedColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cenetr_x, center_y, r, paint);

        drawBackgroundColor(canvas);
        drawAnimaFat(canvas);
    }

    /**
     * 画外出布防
     */
    private void drwaOutSecurity(Canvas canvas) {
        // A pending countdown takes priority over the stopped-animation flag.
        if (isReading) {
            drawProgressBar(canvas);
        } else if (isAnimaStop) {
            return;
        } else {
            float r = radius - 20;
            paint.setColor(selectedColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cenetr_x, center_y, r, paint);

            drawBackgroundColor(canvas);
            drawAnimaFat(canvas);
        }
    }

    /**
     * 画背景
     */
    private void drawBackgroundColor(Canvas canvas) {
        // This halo uses the full width, not the padded radius, so it can extend into the padding.
        // The stroke width has no effect on a FILL paint.
        float r = width / 2f;
        paint.setColor(Color.parseColor("#19ffffff"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(20);
        canvas.drawCircle(cenetr_x, center_y, r, paint);
    }

    /**
     * 画圆圈
     */
    private void drawBackStroke(Canvas canvas) {
        // The NORMAL state is only outlined, while SELECTED and ARMING share the same filled disc.
        float r = radius - 20;
        if (mCurrentStatus == NORMAL) {
            paint.setStrokeWidth(lineWidth);
            paint.setColor(getResources().getColor(R.color.white));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cenetr_x, center_y, r, paint);
        } else if (mCurrentStatus == SELECTED) {
            paint.setColor(selectedColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cenetr_x, center_y, r, paint);
        } else if (mCurrentStatus == ARMING) {
            paint.setColor(selectedColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cenetr_x, center_y, r, paint);
        }
    }

    //------------------------##圆环进度条开始##-------------------------
    private void drawProgressBar(Canvas canvas) {
        if (isReading) {
            float timeProgress;
            timeProgress = System.currentTimeMillis() - startReadTime;
            // The countdown lasts 60 s and ends on the first frame drawn after elapsed time
            // passes 60000 ms.
            if (timeProgress > 60000) {
                // Clearing the flag first makes the callback fire once. After that the loop stops
                // unless an animation is still running.
                isReading = false;
                startReadTime = 0;
                if (downFinshListener != null) {
                    downFinshListener.countDownFinsh();
                }
            } else {
                // Elapsed time as a percentage. For example, 15000 ms gives 25%, which gives a
                // 90-degree sweep.
                float pregress = (timeProgress / 60000f) * 100;
                float r = radius - 20;
                //画进度圆弧=====开始=================
                // 设置画笔相关属性
                paint.setColor(progressLineColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle_width);
                // The rotation moves angle 0 to the top, so the arc grows clockwise from twelve
                // o'clock. restore() below undoes it.
                canvas.save();
                //位置移到正北方向
                canvas.rotate(-90, cenetr_x, center_y);
                RectF oval = new RectF(cenetr_x - r, center_y - r, cenetr_x + r, center_y + r); // 用于定义的圆弧的形状和大小的界限
                float sweep_index;
                // A start time in the future gives a negative elapsed time, which falls back to no
                // arc.
                if (pregress >= 0 && pregress <= 100) {
                    sweep_index = 360 * (pregress / 100f);
                } else {
                    sweep_index = 0;
                }
                canvas.drawArc(oval, 0, sweep_index, false, paint);
                //画进度圆弧=====结束=================

                //画滑块=====开始=================
                paint.setStyle(Paint.Style.FILL);
                // The thumb position is computed in the rotated frame. A 90-degree sweep gives
                // (cx, cy + r), which appears at three o'clock on screen.
                float[] floats = calcuteXY(r, sweep_index);
                // No thumb is drawn at zero sweep.
                if (sweep_index != 0) {
                    // A radial gradient disc is drawn first, then a solid dot of half the radius.
                    // The shader is cleared in between, otherwise it would override the dot color.
                    RadialGradient radialGradient = new RadialGradient(floats[0], floats[1], progress_bar_radius, new int[]{startGradentColor, endGradentColor},
                            null, Shader.TileMode.REPEAT);
                    paint.setShader(radialGradient);
                    canvas.drawCircle(floats[0], floats[1], progress_bar_radius, paint);
                    paint.setShader(null);
                    paint.setColor(thumbCircleColor);
                    canvas.drawCircle(floats[0], floats[1], progress_bar_radius / 2f, paint);
                }
                //画滑块=====结束=================
                canvas.restore();
            }
        }
    }

    /**
     * 计算进度条末尾小圆点的位置
     */
    private float[] calcuteXY(float radius, float angle) {
        float[] floats = {0, 0};
        // Degrees are converted to radians. Because y grows downward, increasing angles move
        // clockwise.
        floats[0] = cenetr_x + (float) Math.cos(angle / 180 * Math.PI) * radius;
        floats[1] = center_y + (float) Math.sin(angle / 180 * Math.PI) * radius;
        return floats;
    }

    private void drawAnimaFat(Canvas canvas) {
        // Two 150-degree arcs turn in opposite directions: one start angle advances while the
        // other recedes by the same amount.
        float r = (width / 2f) - 30;
        RectF oval = new RectF(cenetr_x - r, center_y - r, cenetr_x + r, center_y + r); // 用于定义的圆弧的形状和大小的界限
        paint.setColor(Color.parseColor("#33ffffff"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(20);
        angle += angleindex;
        // The angle wraps to 0 after passing 360, so it never grows without bound.
        if (angle > 360) {
            angle = 0;
        }
        canvas.drawArc(oval, 0 + angle, 150, false, paint);
        canvas.drawArc(oval, 180 - angle, 150, false, paint);
    }

    /**
     * Turns the countdown display on or off without changing startReadTime, then restarts the
     * redraw loop.
     */
    public void setShowProgress(boolean isReading) {
        this.isReading = isReading;
        handler.removeMessages(DRAW_WHAT);
        handler.sendEmptyMessage(DRAW_WHAT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching restarts the loop. Detaching removes pending messages so the detached view
        // is no longer invalidated.
        handler.removeMessages(DRAW_WHAT);
        handler.sendEmptyMessage(DRAW_WHAT);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(DRAW_WHAT);
        super.onDetachedFromWindow();
    }
}
