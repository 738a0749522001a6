/*
 * Draws a retractable panel: a fabric bitmap is stretched over a 30 by 10 mesh and shifted up by
 * (height - touchY), so touchY is the panel's visible bottom edge, layered between a rod image
 * behind and a cord image in front. touchY changes in three ways: a drag (only after
 * setTouchAnim(true)), setProgress without animation (a jump), or setProgress with animation,
 * where a Handler moves touchY toward the target disY one step every 20 ms. Every redraw is posted
 * through that Handler, which calls invalidate. Progress maps linearly from 100 at minY to 0 at
 * the view height, and a drag reports its final progress to the listener on release.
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
import android.widget.LinearLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;

public class CurtainRollerDragView extends LinearLayout {

    /**
     * Message codes: 1 asks the handler for a single redraw; 2 runs one animation step, which
     * posts the next step itself.
     */
    private final int WHAT_IMMEDIATELY_REFRESH = 1;
    private final int WHAT_ANIM_REFRESH = 2;
    /**
     * 时间
     */
    private final int MAX_TIME = 6000;
    private Context mContext;
    private Bitmap bitmap;
    private Paint paint;
    private int bitmapWidth = 30;
    private int bitmapHeight = 10;
    private int height;
    private int width;
    private BitmapDrawable bitmapDrawable;
    private BitmapDrawable crodDrawable;
    /**
     * Animation target for touchY in pixels, set by setProgress.
     */
    private float disY;
    /**
     * Y of the panel's visible bottom edge; the touch code and onDraw keep it at or above minY.
     */
    private float touchY;
    /**
     * The last drawn or touched Y; setProgress measures the animation distance from here.
     */
    private float currentY = 0;
    /**
     * 最小值
     */
    private float minY;
    /**
     * 动画每次移动的距离
     */
    private float intervalY;
    /**
     * 动画总时长
     */
    private float animTime = 0;
    /**
     * 每次的间隔时间
     */
    private float intervalTime = 20;

    private OnProgressChangedListener onProgressChangedListener;

    /**
     * The last progress computed when a drag ended.
     */
    private int progress;

    /**
     * Progress set before the view was measured, or -1.
     */
    private int pendingProgress = -1;

    /**
     * True only after ACTION_UP or ACTION_CANCEL, which is when progress is reported.
     */
    private boolean isTouchFinish = true;

    // 是否是触摸动画，是否可以响应点击
    private boolean isTouchAnim = false;
    /**
     * 触摸的X坐标
     */
    private float touchX;

    public CurtainRollerDragView(Context context) {
        this(context, null);
    }

    public CurtainRollerDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurtainRollerDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter_detail_crod_new);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.shutter_detail_rod_new);
        crodDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.shutter_detail_crod_1_new);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division: a height of 300 gives minY 20, so at least 20 px of the panel always
        // stays visible.
        minY = height / 15;
        // Replays a setProgress call made while height was still 0. With height now positive,
        // setProgress clears pendingProgress, so the replay happens once.
        if (pendingProgress >= 0 && height > 0) {
            setProgress(pendingProgress, false);
        }
        DebugLog.getLogger().debug("width:" + width + " height:" + height + " touchY:" + touchY + " currentY:" + currentY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored unless setTouchAnim(true) was called, but the method still returns
        // true, so the view consumes them anyway.
        if (isTouchAnim) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch cancels any running setProgress animation so the finger takes
                    // over.
                    stopProgress();
                    isTouchFinish = false;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    isTouchFinish = false;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchFinish = true;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    break;
            }

            //Y轴边界
            if (touchY < minY) {
                touchY = minY;
            }
            if (touchY > height) {
                touchY = height;
            }

            currentY = touchY;

            if (isTouchFinish) {
                if (onProgressChangedListener != null) {
                    // Inverse of setProgress: with height 300, minY 20 and touchY 160, progress =
                    // 100 - 140*100/280 = 50.
                    progress = (int) (100 - ((touchY - minY) * 100) / (height - minY));
                    onProgressChangedListener.onRollerProgressFinish(progress);
                }
            }

            immediatelyRefresh();
            DebugLog.getLogger().debug("touchY:" + touchY + " progress:" + progress);
        }
        return true;
    }


    private void immediatelyRefresh() {
        Message message = Message.obtain();
        message.what = WHAT_IMMEDIATELY_REFRESH;
        if (handler != null) {
            // Drops any redraw that is already queued, so at most one is pending.
            if (handler.hasMessages(WHAT_IMMEDIATELY_REFRESH)) {
                handler.removeMessages(WHAT_IMMEDIATELY_REFRESH);
            }
            handler.sendMessage(message);
        }
    }

    private void animRefresh() {
        Message message = Message.obtain();
        message.what = WHAT_ANIM_REFRESH;
        if (handler != null) {
            if (handler.hasMessages(WHAT_ANIM_REFRESH)) {
                handler.removeMessages(WHAT_ANIM_REFRESH);
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        DebugLog.getLogger().debug("height:" + height + " touchY:" + touchY);
        canvas.drawBitmap(bitmapDrawable.getBitmap(), 0, 0, paint);
        // One x,y pair per mesh vertex: 31 * 11 * 2 = 682 floats.
        float[] verts = new float[(bitmapWidth + 1) * (bitmapHeight + 1) * 2];

        int index = 0;

        if (touchY < minY) {
            touchY = minY;
        }
        currentY = touchY;
        // 网格整体上移 (height - touchY)，使帘子随触摸位置收放
        for (int i = 0; i <= bitmapHeight; i++) {
            // height / bitmapHeight is integer division, so rows are spaced by whole pixels; a
            // height of 305 gives 30 px rows.
            float fy = (height / bitmapHeight) * i;
            for (int j = 0; j <= bitmapWidth; j++) {
                float fx = (float) width / bitmapWidth * j;
                verts[index * 2 + 0] = fx;
                // Every vertex moves up by the same amount: with height 300 and touchY 160, the
                // grid moves up 140, leaving 160 px of the panel visible.
                verts[index * 2 + 1] = fy - (height - touchY);
                index += 1;
            }
        }

        // Drawn after the rod and before the cord, so the cord image sits on top of the panel.
        canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts, 0, null, 0, null);
        canvas.drawBitmap(crodDrawable.getBitmap(), 0, 0, paint);
    }

    public interface OnProgressChangedListener {
        void onRollerProgressChanged(int progress);

        void onRollerProgressFinish(int progress);
    }

    /**
     * Created with the looper of the thread that builds the view, so invalidate runs on that
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_IMMEDIATELY_REFRESH:
                    DebugLog.getLogger().debug("disY:" + disY + " touchY:" + touchY);
                    invalidate();
                    break;
                case WHAT_ANIM_REFRESH:
                    // The animation ends when touchY reaches disY exactly; the clamps below make
                    // sure it lands on that value.
                    if (Math.abs(disY - touchY) > 0) {
                        if (disY > touchY) {
                            touchY = touchY + intervalY;
                            if (touchY > disY) {
                                touchY = disY;
                            }
                        }
                        if (disY < touchY) {
                            touchY = touchY - intervalY;
                            if (touchY < disY) {
                                touchY = disY;
                            }
                        }
                        Message message = Message.obtain();
                        message.what = WHAT_ANIM_REFRESH;
                        // Each step posts the next one, so stopProgress only needs to remove the
                        // queued message.
                        handler.sendMessageDelayed(message, (long) intervalTime);
                        invalidate();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Swaps all three bitmaps for their small or regular set, and picks a background by isColse.
     */
    public void setIsBig(boolean isBig, boolean isColse) {
        if (!isBig) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter_detail_crod_new_small);
            bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.shutter_detail_rod_new_small);
            crodDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.shutter_detail_crod_1_new_small);
            if (isColse) {
                setBackgroundResource(R.drawable.curtain_background_small);
            } else {
                setBackgroundResource(R.drawable.curtain_background_small_empty);
            }
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter_detail_crod_new);
            bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.shutter_detail_rod_new);
            crodDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.shutter_detail_crod_1_new);
            if (isColse) {
                setBackgroundResource(R.drawable.curtain_background);
            } else {
                setBackgroundResource(R.drawable.curtain_background_empty);
            }
        }
        invalidate();
    }

    public void setTouchAnim(boolean isTouchAnim) {
        this.isTouchAnim = isTouchAnim;
    }

    public void setProgress(int progress, boolean isAnim) {
        // With height 300 and minY 20, progress 50 gives disY = 50*0.01*280 + 20 = 160; progress
        // 100 gives minY and progress 0 gives height.
        disY = (int) ((100 - progress) * 0.01 * (height - minY)) + minY;
        DebugLog.getLogger().debug("setProgress:" + progress + "disY:" + disY);
        // Remembers the value until onMeasure knows the height.
        pendingProgress = height == 0 ? progress : -1;
        if (isAnim) {
            // Scales the 6000 ms full-travel time by the fraction of the range to cover: moving
            // 140 of 280 px takes 3000 ms.
            animTime = (Math.abs(disY - currentY) * MAX_TIME) / (height - minY);
            if (animTime < intervalTime) {
                // If the move is shorter than one 20 ms step, it finishes in a single step.
                intervalY = Math.abs(disY - currentY);
            } else {
                // Works out to distance*intervalTime/animTime, so the speed is fixed at (height -
                // minY)*20/6000 px per step: about 0.93 px for a range of 280.
                intervalY = (Math.abs(disY - currentY) * 0.1f * 10) / (animTime / intervalTime);
            }
            animRefresh();
        } else {
            touchY = disY;
            immediatelyRefresh();
        }
    }

    /**
     * Leaves touchY wherever the animation stopped.
     */
    public void stopProgress() {
        if (handler != null && handler.hasMessages(WHAT_ANIM_REFRESH)) {
            handler.removeMessages(WHAT_ANIM_REFRESH);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

}
