/*
 * Turns drags on a view into pan-tilt commands over a Danale Connection and manages a hint about
 * this gesture. onTouch records the press and sends a direction command each time the finger has
 * moved 120 pixels from the last command point and 200 ms have passed. It sends STOP on release or
 * cancel. A tap that sent no command goes to ViewClickListener instead. The hint's hidden flag is
 * read from shared preferences in the constructor and saved when the hint is tapped, keyed by user
 * ID and device key.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.danale.video.sdk.device.constant.PTZ;
import com.danale.video.sdk.device.entity.Connection;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.prefs.UserPrefs;

/**
 * 滑动屏幕控制摄像头云台的方向，并显示一条滑动屏幕控制摄像头方向的提示语，
 * 这样用户就知道如何移动摄像头，
 * 如果用户轻触提示语，那么提示语便会立即隐藏，
 * 隐藏状态按用户和设备分别保存，如果用户进入不同的设备，提示语仍然会显示。
 */
public class PtzTouchController implements View.OnClickListener, View.OnTouchListener {
    private TextView tipView;

    /**
     * loadIcons sets their bounds because setCompoundDrawables draws nothing for a drawable
     * without bounds.
     */
    private Drawable downIcon, leftIcon, rightIcon, upIcon;
    private Connection connection;
    private float downX;
    private float downY;
    /**
     * Cleared on ACTION_DOWN and set by every control call, including STOP, so that a drag is not
     * also taken as a tap.
     */
    private boolean moved;

    private float lastX;
    private float lastY;
    private long lastMoveTime;
    private Context context;
    private ViewClickListener listener;
    private String deviceKey;
    private boolean tipHidden;

    public PtzTouchController(Context context,
                              String deviceKey,
                              Connection connection,
                              TextView tipView,
                              TextView viewLayout,
                              ViewClickListener listener) {
        this.context = context;
        this.deviceKey = deviceKey;
        this.tipView = tipView;
        viewLayout.setOnTouchListener(this);
        this.connection = connection;
        this.listener = listener;
        loadIcons();
        // Read before updateTip so the hint starts in its stored state; the icons are loaded first
        // because updateTip attaches them.
        tipHidden = isHidden(context);
        updateTip(tipHidden);
    }

    /**
     * 加载4个图片
     */
    private void loadIcons() {
        leftIcon = context.getResources().getDrawable(
                R.drawable.icon_left);
        upIcon = context.getResources().getDrawable(
                R.drawable.icon_up);
        rightIcon = context.getResources().getDrawable(
                R.drawable.icon_righe);
        downIcon = context.getResources().getDrawable(
                R.drawable.icon_down);

        leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
                leftIcon.getMinimumHeight());
        upIcon.setBounds(0, 0, upIcon.getMinimumWidth(),
                upIcon.getMinimumHeight());
        rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(),
                rightIcon.getMinimumHeight());
        downIcon.setBounds(0, 0, downIcon.getMinimumWidth(),
                downIcon.getMinimumHeight());
    }

    private void updateTip(boolean tipHidden) {
        if (tipView != null) {
            if (!tipHidden) {
                tipView.setOnClickListener(this);
                tipView.setVisibility(View.VISIBLE);
                tipView.setCompoundDrawables(leftIcon, upIcon, rightIcon, downIcon);
                tipView.setText(context.getResources().getText(R.string.slide_tip));
            } else {
                tipView.setOnClickListener(null);
                tipView.setVisibility(View.GONE);
                tipView.setCompoundDrawables(null, null, null, null);
                tipView.setText("");
            }
        }
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public static interface ViewClickListener {
        public void onViewClick();
    }

    /***
     * 触摸屏幕时触发的方法
     *
     * 思路
     * 1.设定一个阈值r，移动超过r时开始移动云台
     * 2.最多每200ms移动一次，类似长按
     * 3.当然必须手在移动才能移动云台
     *
     * ***/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = event.getX();
                downY = event.getY();

                lastX = event.getX();
                lastY = event.getY();
                lastMoveTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                // A release within 120 pixels of the press on both axes, with no command sent,
                // counts as a tap; for example, a press at (300, 400) released at (350, 420) fires
                // onViewClick.
                float moveX = event.getX();
                float moveY = event.getY();

                // ACTION_DOWN 手指按下状态 到 ACTION_UP 手指抬起状态，
                // moved 变量会在 ACTION_MOVE 事件中移动云台时被置为 true，
                // 这样 onViewClick() 只响应没有移动云台的点击
                if (!moved && Math.abs(downX - moveX) < 120
                        && Math.abs(downY - moveY) < 120) {
                    if (listener != null) {
                        listener.onViewClick();
                    }
                }

                control(PTZ.STOP);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture has no release, so the head is stopped here as well.
                control(PTZ.STOP);
                break;
            case MotionEvent.ACTION_MOVE:
                float movingX = event.getX();
                float movingY = event.getY();

                long now = System.currentTimeMillis();
                // The timestamp advances once 200 ms have passed even when no direction qualifies,
                // so a slow drag waits for the next window.
                boolean canMove = now - lastMoveTime > 200;
                if (canMove) {
                    lastMoveTime = now;
                }

                // Horizontal checks come first and each event sends at most one command, resetting
                // lastX or lastY to the current point. For example, lastX 500 and a move to 370
                // after 250 ms gives 130 ≥ 120, which sends MOVE_RIGHT; a leftward drag needs ≥
                // 120 but a rightward one needs > 120.
                if (lastX - movingX >= 120 && canMove) {
                    lastX = movingX;
                    control(PTZ.MOVE_RIGHT);
                } else if (movingX - lastX > 120 && canMove) {
                    lastX = movingX;
                    control(PTZ.MOVE_LEFT);
                } else if (lastY - movingY >= 120 && canMove) {
                    lastY = movingY;
                    control(PTZ.MOVE_DOWN);
                } else if (movingY - lastY > 120 && canMove) {
                    lastY = movingY;
                    control(PTZ.MOVE_UP);
                }
                break;
        }
        return true;
    }

    /***
     * 发送云台控制指令
     * @param command
     */
    private void control(PTZ command) {
        moved = true;
        if (connection != null) {
            // Sends with the fixed arguments 0 and 1 and a null handler, so no result is handled
            // here; a null connection drops the command.
            connection.ptzCtrl(0, 1, command, null);
        }
    }

    /**
     * Stores the flag under userId:deviceKey in the ishide preferences; commit writes it
     * synchronously.
     */
    public void saveHidden(Context context, boolean hidden) {
        String userId = UserPrefs.getCurrentUserId(context);
        SharedPreferences preference = context.getSharedPreferences("ishide", 0);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(buildKey(userId, deviceKey), hidden);
        editor.commit();
    }

    /***
     * 读取云台移动指令提示的显示状态
     * @param context
     * @return
     */
    private boolean isHidden(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ishide", 0);
        String currentUserId = UserPrefs.getCurrentUserId(context);
        return prefs.getBoolean(buildKey(currentUserId,
                deviceKey), false);
    }

    /***
     * value:多个字符串用':'隔开
     * @param prefix
     * @param suffix
     * @return
     */
    private String buildKey(String prefix, String suffix) {
        // A null part becomes empty, so a missing user ID gives a key such as :cam1.
        StringBuilder sb = new StringBuilder();
        sb.append(prefix != null ? prefix : "").append(":")
                .append(suffix != null ? suffix : "");
        return sb.toString();
    }

    /***
     * 点击移动指令提示语，便让其隐藏
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The guard makes further taps do nothing, and the saved flag keeps the hint hidden the
        // next time this user opens this device.
        if (!tipHidden) {
            tipHidden = true;
            saveHidden(context, tipHidden);
            updateTip(tipHidden);
        }
    }


}
