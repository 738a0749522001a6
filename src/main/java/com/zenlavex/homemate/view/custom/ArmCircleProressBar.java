/*
 * Holds the reading in levelValue, and each draw derives colour, arc length and text from it and
 * from style. Setting the value, directly or animated, pushes the current level colour to the
 * StatusColorListener, and so does attaching that listener. onTouchEvent splits each release
 * between the clear and level listeners by where it lands, then calls performClick.
 */
package com.zenlavex.homemate.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Arc gauge of a CO (style 1, ppm) or formaldehyde (style 2, mg/m3) reading. The arc and the value
 * take the colour of the reading's level (normal, raised, high), which is also reported to the
 * StatusColorListener. A tap on the value reports onLevelClick; while armed with an alarm, a tap on
 * the lower part reports onClearClick.
 */
public class ArmCircleProressBar extends View {
    private static final int COLOR_NORMAL = Color.parseColor("#3BB54A");
    private static final int COLOR_RAISED = Color.parseColor("#F5A623");
    private static final int COLOR_HIGH = Color.parseColor("#E8413B");

    public interface StatusColorListener {
        void setColor(int statusColor);
    }

    public interface LevelOnClickListener {
        void onLevelClick();
    }

    public interface ClearOnClistener {
        void onClearClick();
    }

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * 2 means formaldehyde; every check compares with 2, so 1 and any other value get the CO
     * thresholds, scale and unit.
     */
    private int style = 1;
    private float levelValue;
    private boolean arm;
    private boolean showMute;
    private boolean hideArrow;
    private Integer textColor;
    private StatusColorListener colorListener;
    private LevelOnClickListener levelListener;
    private ClearOnClistener clearListener;
    private ValueAnimator animator;

    public ArmCircleProressBar(Context context) {
        this(context, null);
    }

    public ArmCircleProressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    public void setLevel_value(float value) {
        // Stops a running animation so its later updates cannot overwrite the value set here.
        if (animator != null) {
            animator.cancel();
        }
        levelValue = value;
        notifyColor();
        invalidate();
    }

    public void setLevel_value(float value, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        // Animates from the value now shown to the new one. Each update replaces levelValue and
        // redraws, so getLevel_value and the drawn colour follow the intermediate values until the
        // animation ends.
        animator = ValueAnimator.ofFloat(levelValue, value).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                levelValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        levelValue = value;
        // The listener hears the target level's colour at once, not the intermediate ones.
        notifyColor();
    }

    public float getLevel_value() {
        return levelValue;
    }

    public void setArm(boolean arm) {
        this.arm = arm;
        invalidate();
    }

    public boolean isArm() {
        return arm;
    }

    public void setIsShowMute(boolean showMute) {
        this.showMute = showMute;
        invalidate();
    }

    public void setIsHideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setColorListener(StatusColorListener listener) {
        colorListener = listener;
        // A newly attached listener gets the current colour right away.
        notifyColor();
    }

    public void setListener(LevelOnClickListener listener) {
        levelListener = listener;
    }

    public void setClearOnClistener(ClearOnClistener listener) {
        clearListener = listener;
    }

    /**
     * CO: normal below 50 ppm, raised below 150. Formaldehyde: normal below 0.08 mg/m3, raised
     * below 0.3.
     */
    public int getLevelColor() {
        float normal = style == 2 ? 0.08f : 50f;
        float raised = style == 2 ? 0.3f : 150f;
        // Each bound belongs to the higher level: CO 120 ppm is under 150 and gives the raised
        // colour, while formaldehyde 0.3 is not under 0.3 and gives the high colour.
        return levelValue < normal ? COLOR_NORMAL : levelValue < raised ? COLOR_RAISED : COLOR_HIGH;
    }

    private void notifyColor() {
        if (colorListener != null) {
            colorListener.setColor(getLevelColor());
        }
    }

    /**
     * The text shown for the reading: whole ppm, or mg/m3 with two decimals.
     */
    public String getLevelText() {
        // Locale.US keeps a dot as the decimal mark, so 0.123 shows as "0.12"; CO is rounded to a
        // whole number, so 49.5 shows as 50.
        return style == 2 ? String.format(Locale.US, "%.2f", levelValue) : String.valueOf(Math.round(levelValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16;
        arcPaint.setStrokeWidth(stroke);
        // The arc box is the largest centred square, inset by one stroke width so the stroke stays
        // inside the view; a 320 by 400 view gives stroke 20 and a box from (20, 60) to (300,
        // 340).
        arcRect.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        float max = style == 2 ? 0.6f : 300f;
        arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(arcRect, 135, 270, false, arcPaint);
        arcPaint.setColor(getLevelColor());
        // The coloured sweep is clamped to the full 270 degrees; 75 ppm on the 300 ppm scale fills
        // 0.25 of it, that is 67.5 degrees.
        canvas.drawArc(arcRect, 135, 270 * Math.min(1f, levelValue / max), false, arcPaint);
        // Once setTextColor has been called, that colour replaces the level colour for the value,
        // the unit and the note.
        textPaint.setColor(textColor != null ? textColor : getLevelColor());
        textPaint.setTextSize(size / 5);
        canvas.drawText(getLevelText(), getWidth() / 2f, getHeight() / 2f, textPaint);
        textPaint.setTextSize(size / 12);
        canvas.drawText(style == 2 ? "mg/m\u00b3" : "ppm", getWidth() / 2f, getHeight() / 2f + size / 8, textPaint);
        if (arm && showMute) {
            canvas.drawText("\u266a", getWidth() / 2f, getHeight() / 2f + size / 4, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // When armed with a clear listener, a release in the lower third clears. Anywhere
            // else, or when not armed, it reports a level tap unless the arrow is hidden.
            if (arm && clearListener != null && event.getY() > getHeight() * 2 / 3f) {
                clearListener.onClearClick();
            } else if (!hideArrow && levelListener != null) {
                levelListener.onLevelClick();
            }
            performClick();
        }
        // Consuming every event, the down included, is what lets the up event reach this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
