/*
 * Runs an update button through a three-minute countdown that ends in a failure or success look.
 * startCountDown takes the update's start time in epoch milliseconds and, if it lies within the
 * last 180 seconds, disables the button, shows the remaining seconds and starts handler ticks that
 * take one off the shared countDown each second. When the count reaches zero the handler shows the
 * failure look; updateSuccess cancels pending ticks and shows the success look instead. Ticks run
 * on the looper of the thread that creates the button.
 */
package com.zenlavex.homemate.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.ResourceHelper;

/**
 * Description:设备升级按钮
 */
public class UpdateButton extends AppCompatButton {
    private static final int UPDATE_COUNT_DOWN = 1;
    private static final int UPDATE_SUCCESS = 2;
    private int countDown;
    private static final int FRESH_WHAT = 1;
    private Paint paint;
    private int update_status;
    private long startCountDownTime;

    public UpdateButton(Context context) {
        super(context);
        init();
    }

    public UpdateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UpdateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        paint = new Paint();
    }

    /**
     * Failure look shown when the countdown runs out; the background drawable is tinted through
     * ThemeManager so it follows the current theme.
     */
    private void setFail(){
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_note), null, null, null);
        setText(R.string.update_fail);
        setTextColor(getResources().getColor(R.color.stroke_auth_code));
        setCompoundDrawablePadding(PhoneInfo.dpToPxRounded(getContext(),10.0F));
        setBackgroundDrawable(ThemeManager.getInstance().tint(getResources().getDrawable(R.drawable.btn_circle_green_normal)));
    }

    /**
     * Success look; besides icon, text and tinted background it marks the button selected.
     */
    private void setSuccess(){
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_success), null, null, null);
        setText(R.string.update_success);
        setSelected(true);
        setTextColor(getResources().getColor(R.color.update_success_color));
        setCompoundDrawablePadding(PhoneInfo.dpToPxRounded(getContext(),10.0F));
        setBackgroundDrawable(ThemeManager.getInstance().tint(getResources().getDrawable(R.drawable.btn_circle_yellow_checked)));
    }

    public void updateSuccess(){
        // Removing all messages first stops a pending tick from later replacing the success look
        // with countdown or failure text.
        mHandler.removeCallbacksAndMessages(null);
        setSuccess();
    }

    public void startCountDown(long time){
        startCountDownTime = time;
        update_status = UPDATE_COUNT_DOWN;
        long curent = System.currentTimeMillis();
        long deltaT = curent - startCountDownTime;
        // Only a start time in the past and at most 180000 ms ago starts the countdown; a future
        // or older start leaves text and state unchanged. Example: a start 30000 ms ago gives 180
        // - 30 = 150 seconds.
        if(deltaT<=3*60*1000 && deltaT>0) {
            countDown = (int) (180 - (curent - startCountDownTime) / 1000);
            setText(String.format(ResourceHelper.getString(R.string.updateing), countDown));

            setTextColor(Color.WHITE);
            setEnabled(false);
            setBackgroundDrawable(ThemeManager.getInstance().tint(getResources().getDrawable(R.drawable.btn_circle_green_pressed)));
            // Clearing an earlier tick keeps a repeated call from running two countdowns; the
            // immediate message decrements at once, so the label goes from 150 to 149 straight
            // away in the example.
            mHandler.removeMessages(FRESH_WHAT);
            mHandler.sendEmptyMessage(FRESH_WHAT);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler (){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case FRESH_WHAT:{//每秒倒计时
                    // At zero the failure look replaces the text and no further tick is posted,
                    // which ends the loop.
                    countDown--;
                    if(countDown <= 0){
                        countDown = 0;
                        setFail();
                    }else {
                        String text = String.format(ResourceHelper.getString(R.string.updateing), countDown);
                        setText(text);
                        if(countDown>0)
                            sendEmptyMessageDelayed(FRESH_WHAT,1000);
                    }

                }
                break;
            }
        }
    };


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are dropped on detach, so no tick can reach a detached view; the handler
        // is kept for a later countdown or success once the view is attached again.
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
