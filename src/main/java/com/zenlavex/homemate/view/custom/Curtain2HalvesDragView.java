/*
 * Draws a two-panel curtain as a pair of mirrored bitmap meshes over a rod image, and moves the
 * panels either by touch drags or to a set percentage. All movement goes through touchX, the x of
 * the left panel's inner edge, which runs from minX (fully open) to width / 2 (closed); the right
 * panel is drawn as its mirror. Touch events and setProgress only change touchX or the target disX
 * and then post messages to the handler. The handler steps those values every 20 ms and
 * invalidates, and onDraw builds both meshes from touchX, touchY and the lagging delayOffsetX.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;

/**
 * 双开窗帘拉动view
 *
 */
public class Curtain2HalvesDragView extends LinearLayout {
    private Context mContext;
    /**
     * 处理刷新消息标志
     */
    private final int WHAT_DELAY_REFRESH = 1;
    /**
     * Message codes for the three refresh modes. Each send method first removes any pending
     * message with its own code, so at most one chain of each mode runs.
     */
    private final int WHAT__ANIM_REFRESH = 2;
    private final int WHAT_IMMEDIATELY_REFRESH = 3;
    private final int MAX_TIME = 6000;//毫秒。全部打开或者关闭。窗帘从一边到另一边整个过程所需要的时间。
    /**
     * 动画
     */
    private int bitmapWidth = 30;
    private int bitmapHeight = 10;
    private Bitmap bitmap;
    private Bitmap bitmapRight;
    private BitmapDrawable bitmapDrawable;
    /**
     * Measured size in pixels. It stays zero until onMeasure runs, and the progress mapping
     * divides by width / 2 - minX.
     */
    private float width, height;
    private float spaceX;
    private float currentX = 0;//上一时间段结束时X轴长度,用于动画重置开始长度。
    private float touchX, touchY;//触摸点
    private float disX;//目标X轴长度
    private float animTime = 0;//动画时间
    private float intervalTime = 20;//动画刷新间隔
    private float intervalX;//动画刷新间隔长度
    private Paint paint;//画笔
    private float minX;//最小X轴长度
    private AccelerateInterpolator interpolator;//加速插值器
    private float delayOffsetX;//延时效果偏移值
    private float downTouchX;
    private boolean isTouchFinish = true;
    private int progress;
    private OnProgressChangedListener onProgressChangedListener;
    private boolean isTouchAnim = false;

    public Curtain2HalvesDragView(Context context) {
        this(context, null);
    }

    public Curtain2HalvesDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Curtain2HalvesDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blind_detail_left_new);
        bitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.blind_detail_right_new);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        interpolator = new AccelerateInterpolator();
        bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.blind_detail_rod_new);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        height = View.MeasureSpec.getSize(heightMeasureSpec);
        // minX is the inner edge when fully open, so a panel never narrows below a tenth of the
        // view width; width 400 gives 40.
        minX = width / 10;
        DebugLog.getSmagret().debug("width:" + width + " height:" + height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch does nothing unless setTouchAnim(true) was called, but the event is still consumed
        // because the method returns true.
        if (isTouchAnim == true) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new press stops any programmatic stepping so the finger takes over touchX.
                    stopAnimRefresh();
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    downTouchX = (int) event.getX();
                    isTouchFinish = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    isTouchFinish = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchFinish = true;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    break;
            }

            // Maps the finger to the left panel's edge. A press on the left half drags that edge
            // directly and is held at the middle. A press on the right half drags the right panel,
            // so its x is mirrored: width 400 with the finger at 300 gives 100. Crossing back past
            // the middle holds the edge at the centre. A press exactly at width / 2 matches no
            // branch and keeps the raw x.
            if (downTouchX < width / 2) {//窗帘关闭。按住左边。
                if (touchX <= width / 2) {
                } else {
                    touchX = width / 2;
                }
            } else if ((downTouchX > width / 2) && (touchX > width / 2)) {//窗帘开启。按住右半边。
                touchX = width - touchX;
            } else if ((downTouchX > width / 2) && (touchX < width / 2)) {//窗帘开启。并且按住右边滑过中点后。松开左边。
                touchX = width / 2;
            }
            if (touchX < minX) {
                touchX = minX;
            }
            // Stores the last edge position so setProgress can measure the distance of its next
            // animation.
            currentX = touchX;
            /**
             * 松开控制时progress的处理
             */
            if (isTouchFinish && onProgressChangedListener != null) {
                // Inverse of the mapping in setProgress: width 400, minX 40 and touchX 160 give
                // 100 - 120 * 100 / 160 = 25. Progress is reported only on release or cancel.
                progress = (int) (100 - (touchX - minX) * 100 / (width / 2 - minX));
                onProgressChangedListener.onHalvesProgressFinish(progress);
            }
            delayRefresh();//延时刷新效果
            DebugLog.getSmagret().debug("touchX:" + touchX + " progress:" + progress);
        }
        return true;
    }


    /******************刷新方式**********************/
    /**
     * 非动画延时刷新
     */
    private void delayRefresh() {
        Message msg = Message.obtain();
        msg.what = WHAT_DELAY_REFRESH;
        if (handler != null) {
            if (handler.hasMessages(WHAT_DELAY_REFRESH)) {
                handler.removeMessages(WHAT_DELAY_REFRESH);
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 非动画立即刷新
     */
    private void immediatelyRefresh() {
        Message msg = Message.obtain();
        msg.what = WHAT_IMMEDIATELY_REFRESH;
        if (handler != null) {
            if (handler.hasMessages(WHAT_IMMEDIATELY_REFRESH)) {
                handler.removeMessages(WHAT_IMMEDIATELY_REFRESH);
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 动画刷新
     */
    private void animRefresh() {
        Message msg = Message.obtain();
        msg.what = WHAT__ANIM_REFRESH;
        if (handler != null) {
            if (handler.hasMessages(WHAT__ANIM_REFRESH)) {
                handler.removeMessages(WHAT__ANIM_REFRESH);
            }
            handler.sendMessage(msg);
        }
    }


    /**
     * 停止动画刷新
     */
    private void stopAnimRefresh() {
        // Only stepping is cancelled; a pending easing chain still runs until it settles.
        if (handler != null && handler.hasMessages(WHAT__ANIM_REFRESH)) {
            handler.removeMessages(WHAT__ANIM_REFRESH);
        }
    }

    /**
     * 处理刷新消息
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // The Handler is built in a field initializer with no explicit looper. It therefore runs
        // on the looper of the thread that constructs the view and exists before the constructor
        // body runs.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT__ANIM_REFRESH://动画刷新
                    DebugLog.getSmagret().debug("delayOffsetX:" + delayOffsetX + " touchX:" + touchX);
                    // Steps touchX toward disX by intervalX per tick and clamps at disX so it
                    // never overshoots. The chain reposts itself every intervalTime until touchX
                    // already equals disX on entry.
                    if (Math.abs(disX - touchX) > 0) {
                        if (disX > touchX) {
                            touchX += intervalX;
                            if (touchX > disX) {
                                touchX = disX;
                            }
                        }
                        if (disX < touchX) {
                            touchX -= intervalX;
                            if (touchX < disX) {
                                touchX = disX;
                            }
                        }
                        /**
                         * 延时效果
                         */
                        delayOffsetX += (touchX - delayOffsetX) * 0.5f;
                        Message successMsg = Message.obtain();
                        successMsg.what = WHAT__ANIM_REFRESH;
                        handler.sendMessageDelayed(successMsg, (long) intervalTime);
                        invalidate();
                    }
                    break;
                case WHAT_DELAY_REFRESH://延迟刷新
                    /**
                     * 延时效果
                     */
                    delayOffsetX += (touchX - delayOffsetX) * 0.5f;
                    DebugLog.getSmagret().debug("delayOffsetX:" + delayOffsetX + " touchX:" + touchX);
                    // Each tick halves the gap between delayOffsetX and touchX, and the chain
                    // stops once the gap is 1 px or less: a gap of 100 goes 50, 25, 12.5 and so
                    // on, ending after seven ticks at about 0.78.
                    if (Math.abs(delayOffsetX - touchX) > 1) {
                        Message failMsg = Message.obtain();
                        failMsg.what = WHAT_DELAY_REFRESH;
                        handler.sendMessageDelayed(failMsg, (long) intervalTime);
                        invalidate();
                    }
                    break;
                case WHAT_IMMEDIATELY_REFRESH:
                    // Without animation, both the edge and its lagging copy jump to the target, so
                    // the panels are drawn with no bend.
                    touchX = disX;
                    delayOffsetX = touchX;
                    invalidate();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /*******************绘制窗帘***************************/
    @Override
    public void onDraw(Canvas canvas) {
        //绘制底部窗帘杆
        canvas.drawBitmap(bitmapDrawable.getBitmap(), 0, 0, paint);
        // drawBitmapMesh needs (meshWidth + 1) * (meshHeight + 1) vertices of two floats each: 31
        // * 11 = 341 vertices, or 682 floats per panel.
        float[] verts = new float[(bitmapWidth + 1) * (bitmapHeight + 1) * 2];
        float[] vertsRight = new float[(bitmapWidth + 1) * (bitmapHeight + 1) * 2];
        spaceX = width / 40;//窗帘杆处留白值
        // Clamping here writes back to the fields, so stored values set before onMeasure computed
        // minX are raised to it as well.
        if (touchX < minX) {
            touchX = minX;
        }
        if (disX < minX) {
            disX = minX;
        }
        if (delayOffsetX < minX) {
            delayOffsetX = minX;
        }
        currentX = touchX;
        DebugLog.getSmagret().debug("disX:" + disX + " touchX:" + touchX + " delayOffsetX:" + delayOffsetX);
        float ratio = touchX / width;
        int index = 0;
        for (int y = 0; y <= bitmapHeight; y++) {
            float fy = (height / bitmapHeight) * y;
            float dis;
            // dis is the larger of the touch row's distances to the top and bottom edges, which
            // keeps ratioY between 0 and 1 for every row.
            if (touchY > height - touchY) {
                dis = touchY;
            } else {
                dis = height - touchY;
            }
            // AccelerateInterpolator with its default factor returns ratioY squared. Rows near the
            // touch row therefore follow touchX almost exactly, while the farthest rows lag by up
            // to the full touchX - delayOffsetX, which curves the panel edge during a drag.
            float ratioY = Math.abs(fy - touchY) / dis;
            //非线性插值
            float ratioX = interpolator.getInterpolation(ratioY) * (touchX - delayOffsetX);
            for (int x = 0; x <= bitmapWidth; x++) {
                // Because width * ratio equals touchX, each row's vertices spread evenly from
                // spaceX + 1 to touchX - ratioX + 1, and the right panel mirrors each x about the
                // width. At width 400 with no lag, the left panel spans 11 to 201 and the right
                // spans 389 to 199.
                verts[index * 2 + 0] = ((width * ratio - ratioX - spaceX) / bitmapWidth) * x + spaceX + 1;
                vertsRight[index * 2 + 0] = width - verts[index * 2 + 0] - 1;
                verts[index * 2 + 1] = fy;
                vertsRight[index * 2 + 1] = fy;
                index += 1;
            }
        }
//绘制左边窗帘
        canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts, 0, null, 0, null);
//绘制右边窗帘
        canvas.drawBitmapMesh(bitmapRight, bitmapWidth, bitmapHeight, vertsRight, 0, null, 0, null);
    }

    /**
     * Swaps all three bitmaps and the background for the small or large set and redraws; the
     * vertex grid stays the same.
     */
    public void setIsBig(boolean flag) {
        if (!flag) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blind_detail_left_new_small);
            bitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.blind_detail_right_new_small);
            bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.blind_detail_rod_new_small);
            setBackgroundResource(R.drawable.curtain_background_small);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blind_detail_left_new);
            bitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.blind_detail_right_new);
            bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.blind_detail_rod_new);
            setBackgroundResource(R.drawable.curtain_background);
        }
        invalidate();
    }

    public void setTouchAnim(boolean touchAnim) {
        this.isTouchAnim = touchAnim;
    }

    /*******************progress setting**************************/
    /**
     * 设置窗帘百分比值
     */
    public void setProgress(int progress, boolean isAnim) {
        // progress 0 puts the edge at width / 2 (closed) and progress 100 puts it at minX (open).
        // For example, width 400, minX 40 and progress 25 give 0.75 * 160 + 40 = 160.
        disX = (int) ((100 - progress) * 0.01 * (width / 2 - minX)) + minX;
        DebugLog.getSmagret().debug("setProgress:" + progress + " disX:" + disX);
        if (isAnim) {
            // animTime is MAX_TIME scaled by the share of the full span still to travel. A zero
            // distance gives zero time, and then no animation is started.
            animTime = MAX_TIME * Math.abs(disX - currentX) / (width / 2 - minX);//动画时间随滑动距离变化
            if (animTime != 0) {
                // Substituting animTime reduces this to span / 300 per 20 ms tick, whatever the
                // distance. Every animation therefore moves at the same speed, and a full span
                // takes 300 ticks, or 6000 ms; width 400 steps about 0.53 px per tick.
                intervalX = (0.1f * Math.abs(disX - currentX)) * 10 / (animTime / intervalTime);
                animRefresh();
            }
        } else {
            immediatelyRefresh();
        }
    }

    /**
     * Cancels only pending stepping; touchX stays wherever it stopped.
     */
    public void stopProgress() {
        if (handler != null && handler.hasMessages(WHAT__ANIM_REFRESH)) {
            handler.removeMessages(WHAT__ANIM_REFRESH);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    public interface OnProgressChangedListener {
        void onHalvesProgressChanged(int progress);

        void onHalvesProgressFinish(int progress);
    }
}
