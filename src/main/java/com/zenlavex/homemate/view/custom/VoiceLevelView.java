/*
 * Draws a row of thin vertical lines mirrored around the horizontal centre and animates a yellow
 * band that grows outward from the centre line. startAnimation starts a handler loop that widens
 * the band each tick and redraws, wrapping back to the centre after the full width. stopAnimation,
 * hiding or detaching halts it. isStop and needDrawGreenCount are the state shared between the
 * handler and onDraw.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.PhoneInfo;

public class VoiceLevelView extends View {

    private Paint paint;
    private int levelCount = 31;//条目总条数
    private float levelWidth = 1;//显示条目宽度(可修改)
    private float[] padding = {0, 0, 0, 0};//左、上、右、下内边距(可修改)
    private float[] array = {0, 6, 12, 6};//每个条目上下缩进的长度(可修改)

    private static final int DRAW_WHAT = 1;//刷新消息
    private int levelColor;
    private int greenColor;
    private int needDrawGreenCount = 1;
    private boolean isStop;//控制动画停止
    private int width, height;
    public VoiceLevelView(Context context) {
        super(context);
        init(context);
    }

    public VoiceLevelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        levelColor = getResources().getColor(R.color.gray_white_simple);
        greenColor = getResources().getColor(R.color.yellow_line_color);
        levelWidth = PhoneInfo.dpToPxRounded(context,0.8f);//线条宽度0.8dp
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(levelWidth);
        paint.setColor(levelColor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.width == 0 || this.height == 0) {
            this.width = getWidth();
            this.height = getHeight();
        }
        // Padding is re-read on every draw so padding changes apply to the next frame; size is
        // cached from the first draw where it was nonzero.
        padding[0] = getPaddingLeft();
        padding[1] = getPaddingTop();
        padding[2] = getPaddingRight();
        padding[3] = getPaddingBottom();
        drawLevel(canvas);
    }

    /**
     * 声音采集效果启动动画
     */
    public void startAnimation(){
        isStop = false;
        if(handler!=null){
            handler.removeMessages(DRAW_WHAT);
            handler.sendEmptyMessage(DRAW_WHAT);
        }
    }
    /**
     * 声音采集效果停止动画
     */
    public void stopAnimation(){
        isStop = true;
        if(handler!=null)
            handler.removeMessages(DRAW_WHAT);
    }
    /**
     * Spacing is the inner width left after all 31 line widths, divided among the 30 gaps; step i
     * sits i * spacing either side of width / 2.
     */
    private void drawLevel(Canvas canvas) {
        //两条目之间的空隙
        float spacing = (width - padding[0] - padding[2] - levelWidth * (levelCount)) / (levelCount-1);
        // The loop runs 16 times. Step 0 draws only the centre line; each later step draws a
        // mirrored left and right pair. Insets cycle 0, 6, 12, 6 to give the wave outline.
        for (int i = 0; i < (levelCount+1) / 2; i++) {
            //右侧条目x坐标
            float rightX = (width / 2) + (i * spacing);
            //条目初始y坐标
            float startY = padding[1] + array[i % 4];
            //条目结束y坐标
            float stopY = height - padding[3] - array[i % 4];
            //左侧条目x坐标
            float startX = width/2 - (i * spacing);

            // Steps below (needDrawGreenCount - 1) / 2 are highlighted: a count of 1 colours none,
            // 3 only the centre line, and 31 steps 0 to 14, leaving the outermost pair gray.
            if(i <( needDrawGreenCount-1)/2){//均分可画的总条数
                paint.setColor(greenColor);
            }else {
                paint.setColor(levelColor);
            }
            // At step 0 the left and right x coincide, so one line is enough.
            if(i!=0)
                canvas.drawLine(rightX, startY, rightX, stopY, paint);//竖线
            canvas.drawLine(startX, startY, startX, stopY, paint);//竖线
        }

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding only sets the stop flag, so the next tick returns without reposting; showing the
        // view again does not resume it, startAnimation must be called.
        if(visibility==GONE || visibility==INVISIBLE){
            isStop = true;

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(handler!=null)
            handler.removeMessages(DRAW_WHAT);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DRAW_WHAT && !isStop) {
                // The band grows by one line on each side per tick, 1, 3, 5 up to 31, then wraps
                // to 1 once it would pass levelCount.
                needDrawGreenCount += 2;
                if(needDrawGreenCount>levelCount)
                    needDrawGreenCount = 1;
                invalidate();
                // Delay grows with the band, e.g. count 3 waits 40 ms and count 11 would wait 200
                // ms but is capped at 180; right after a wrap to 1 the delay is 0.
                int delay = (needDrawGreenCount-1)*20;

                if(delay>180)
                   delay =180;
                handler.sendEmptyMessageDelayed(DRAW_WHAT, delay);//最多180ms刷新动画
            }
        }
    };

}
