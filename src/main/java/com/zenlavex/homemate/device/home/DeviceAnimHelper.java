/*
 * Plays a shrink-and-fade tap animation on a device item and, 450 ms later, notifies the
 * registered DeviceAnimationCallback listeners for that device. animate marks the device as
 * animating through postDeviceAnimation, then starts the item animators. messageIds maps each
 * device id to a Handler message code and is shared by postDeviceAnimation, cancelDeviceAnimation,
 * isAnimating and handleMessage. A device counts as animating from the moment it is posted until
 * its delayed message is handled or cancelled. The single instance's Handler is bound to the
 * looper of the thread that first calls getInstance.
 */
package com.zenlavex.homemate.device.home;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备动画类
 */
public class DeviceAnimHelper implements Handler.Callback {

    /**
     * Created lazily by getInstance; the check is not synchronized, so the first call is expected
     * on the looper thread that should receive the callbacks.
     */
    private static DeviceAnimHelper instance;
    private Handler handler;
    /**
     * Guards the lookup and increment in getMessageId.
     */
    private Object lock = new Object();
    /**
     * 按缩小和变暗的组合动画
     */
    private AnimationSet animationSet;
    private Animation scaleShrink;
    private Animation scaleGrow;
    private AlphaAnimation alphaFadeIn;
    private AlphaAnimation alphaFadeOut;

    /**
     * Held in a HashSet, so adding the same listener twice has no effect and notification order is
     * unspecified.
     */
    private Set<DeviceAnimationCallback> listeners;

    private DeviceAnimHelper() {
        animationSet = new AnimationSet(true);
        listeners = new HashSet<DeviceAnimationCallback>();
        initAnimations();
        // Handler(this) binds to the calling thread's looper, so handleMessage, and with it every
        // listener, runs on that thread.
        handler = new Handler(this);
    }


    public static DeviceAnimHelper getInstance() {
        if (instance == null) {
            instance = new DeviceAnimHelper();
        }
        return instance;
    }

    public void animate(View view, Device device) {
        //先标记设备为动画中，延时后回调监听，再播放item动画
        postDeviceAnimation(device);
        playItemAnimation(view);
    }

    /**
     * Device id mapped to the message code of its pending delayed message; a key is present only
     * while that device is animating.
     */
    private Map<String, Integer> messageIds = new ConcurrentHashMap<>();

    /**
     * Starts at 0 and is incremented before use, so the first device gets message code 1, the next
     * 2, and so on.
     */
    private int messageCounter;

    //透明度变成80%,缩小到50%
    private void initAnimations() {
        //初始化动画
        //此动画是按变暗变小的动画
        LinearInterpolator interpolator = new LinearInterpolator();
        // Shrinks to half size around the view's centre over the first 200 ms; scaleGrow restores
        // it over the next 150 ms (offset 200), so one run lasts 350 ms.
        scaleShrink = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleShrink.setDuration(200);
        alphaFadeOut = new AlphaAnimation(1.0F, 0.8F);
        alphaFadeOut.setDuration(200);
        alphaFadeOut.setInterpolator(interpolator);


        alphaFadeIn = new AlphaAnimation(0.8F, 1.0F);
        alphaFadeIn.setDuration(150);
        alphaFadeIn.setStartOffset(200);

        scaleGrow = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleGrow.setDuration(150);
        scaleGrow.setStartOffset(200);

        animationSet.addAnimation(alphaFadeOut);
        //先变暗
        animationSet.addAnimation(scaleShrink);
        animationSet.addAnimation(scaleGrow);
        //再变亮
        animationSet.addAnimation(alphaFadeIn);
        //整个动画集合只需设置此动画即可
        animationSet.setInterpolator(interpolator);
    }


    private void playItemAnimation(View view) {
        // The colour animator applies only to layouts that contain this child; the whole-item
        // animator below always runs.
        LinearLayout llItemRootView = (LinearLayout) view.findViewById(R.id.llItemRootView);
        if (llItemRootView != null) {
            // A fresh AnimatorSet is inflated on each tap because one set can have only one target
            // at a time.
            AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(ViHomeApplication.getContext(), R.animator.main_item_color_anim);
            animator.setTarget(llItemRootView);
            animator.start();
        }
        AnimatorSet animatorAll = (AnimatorSet) AnimatorInflater.loadAnimator(ViHomeApplication.getContext(), R.animator.main_item_anim);
        animatorAll.setTarget(view);
        animatorAll.start();

    }


    /**
     * 标记设备动画，延时后回调监听
     */
    public void postDeviceAnimation(Device device) {
        if (device != null) {
            // The id is reused while the device is still animating, so removeMessages below drops
            // the earlier pending message. A second tap therefore restarts the 450 ms wait instead
            // of producing two callbacks.
            int messageId = getMessageId(device.getDeviceId());
            messageIds.put(device.getDeviceId(), messageId);
            handler.removeMessages(messageId);
            Message msg = handler.obtainMessage(messageId);
            msg.obj = device;
            // 150 + 300 = 450 ms before handleMessage clears the animating mark and notifies the
            // listeners.
            handler.sendMessageDelayed(msg, 150 + 300);
        }
    }

    /**
     * 取消设备动画
     */
    public void cancelDeviceAnimation(Device device) {
        if (device != null) {
            // Removing the mapping means a later post for this device is given a new counter
            // value.
            Integer id = messageIds.remove(device.getDeviceId());
            if (id != null) {
                handler.removeMessages(id);
            }
        }
        DebugLog.getCommAlt().debug(messageIds);
    }


    public boolean isAnimating(Device device) {
        return device != null && messageIds.containsKey(device.getDeviceId());
    }

    /**
     * 获取message id.
     */
    private int getMessageId(String deviceId) {
        synchronized (lock) {
            // A device that is still animating keeps its current code; otherwise the counter
            // advances and its new value is returned.
            if (messageIds.containsKey(deviceId)) {
                return messageIds.get(deviceId);
            } else {
                messageCounter++;
            }
        }
        return messageCounter;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Device device = (Device) msg.obj;
        // Clears the mark before notifying, so isAnimating already reports false for this device
        // inside onAnimated.
        if (isAnimating(device)) {
            cancelDeviceAnimation(device);
        }
        // Listeners are kept in a HashSet, so call order is unspecified.
        for (DeviceAnimationCallback listener : listeners) {
            if (listener != null) {
                listener.onAnimated(device);
            }
        }
        // Returning false also lets Handler.handleMessage run after this callback.
        return false;
    }



    public void addListener(DeviceAnimationCallback listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceAnimationCallback listener) {
        listeners.remove(listener);
    }

    /**
     * 设备动画回调，执行完动画后回调
     */
    public interface DeviceAnimationCallback {
        void onAnimated(Device device);
    }

}
