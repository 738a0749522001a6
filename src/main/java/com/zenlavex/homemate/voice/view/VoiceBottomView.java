/*
 * Bottom bar of the voice assistant that switches between an idle state, a speaking state and a
 * loading state, and forwards button taps to one listener. In the idle state the speak, help and
 * setting icons show. startAnimation hides those icons and shows the sine wave and the tip text,
 * while startVoiceLoading hides them and spins the loading icon instead. stopAnimation and
 * stopVoiceLoading both bring the three icons back. Only the loading pair changes the
 * isVoiceLoading flag and the spinner's rotation, so a loading state should be ended with
 * stopVoiceLoading.
 */
package com.zenlavex.homemate.voice.view;

import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.SineWave;

/**
 * 语音技能底部横栏，包含语音助手的底部Layout
 */
public class VoiceBottomView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private ImageView mIvHelp;
    private ImageView mIvSetting;
    private ImageView mIvSpeak;
    private ImageView mIvLoading;
    private TextView mTvVoiceSpeakTips;
    private SineWave mSineWave;
    private RotateDrawable rotateanim;
    /**
     * True from startVoiceLoading until stopVoiceLoading; no other method in this class changes
     * it.
     */
    private boolean isVoiceLoading = false;

    public VoiceBottomView(Context context) {
        super(context);
        init(context);
    }

    public VoiceBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. The layout is inflated with this LinearLayout as its
     * attached root, so its children become direct content of this view. This view then becomes
     * the click handler of the speak, help and setting icons and the sine wave; the loading icon
     * and the tip text get no listener, so taps on them are not forwarded.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_voice_bottom, this, true);
        mIvHelp = findViewById(R.id.iv_help);
        mIvSetting = findViewById(R.id.iv_setting);
        mIvSpeak = findViewById(R.id.iv_speak);
        mIvLoading = findViewById(R.id.iv_laoding);
        mTvVoiceSpeakTips = findViewById(R.id.tv_voice_speak_tips);
        mSineWave = findViewById(R.id.sineWave);
        mIvHelp.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        mIvSpeak.setOnClickListener(this);
        mSineWave.setOnClickListener(this);
    }

    //停止动画，可以开始说话
    public void stopAnimation() {
        mSineWave.setVisibility(GONE);
        mTvVoiceSpeakTips.setVisibility(GONE);
        mIvLoading.setVisibility(GONE);
        // The wave's animation is stopped after it is hidden. The loading icon is only hidden
        // here: its rotation and isVoiceLoading are cleared only by stopVoiceLoading.
        mSineWave.stopAnimation();
        mIvSpeak.setVisibility(VISIBLE);
        mIvHelp.setVisibility(VISIBLE);
        mIvSetting.setVisibility(VISIBLE);
    }

    //开启动画，过程中不能点击按钮，不能说话
    public void startAnimation(int state) {
        mSineWave.setVisibility(VISIBLE);
        // The state value is handed to the wave before its animation starts; what the value means
        // is up to SineWave.
        mSineWave.setValue(state);
        mSineWave.startAnimation();
        mIvSpeak.setVisibility(GONE);
        mIvHelp.setVisibility(GONE);
        mIvSetting.setVisibility(GONE);
        mIvLoading.setVisibility(GONE);
        // The tip text shows only in this state, and stopAnimation is the method that hides it
        // again.
        mTvVoiceSpeakTips.setVisibility(VISIBLE);
    }

    //显示加载动画
    public void startVoiceLoading() {
        isVoiceLoading = true;
        mIvSpeak.setVisibility(GONE);
        mIvHelp.setVisibility(GONE);
        mIvSetting.setVisibility(GONE);
        mSineWave.setVisibility(GONE);
        mIvLoading.setVisibility(VISIBLE);
        // The rotation comes from the anim_round_rotate resource. A LinearInterpolator replaces
        // any interpolator the resource defines, so the spin keeps a constant speed instead of
        // easing at each turn.
        Animation rotateAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.anim_round_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        //如果旋转动画对象不为空则开启动画
        if (rotateAnimation != null)
            mIvLoading.startAnimation(rotateAnimation);
    }

    //停止加载动画
    public void stopVoiceLoading() {
        // clearAnimation removes the rotation started in startVoiceLoading, because setting the
        // visibility alone would leave the animation attached to the icon.
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(GONE);
        mSineWave.setVisibility(GONE);
        mIvSpeak.setVisibility(VISIBLE);
        mIvHelp.setVisibility(VISIBLE);
        mIvSetting.setVisibility(VISIBLE);
        isVoiceLoading = false;
    }

    public boolean isVoiceLoading() {
        return isVoiceLoading;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped child. Each branch checks for a listener, so taps
        // made before setOnVoiceClickListener is called are ignored.
        switch (view.getId()) {
            case R.id.iv_help:
                //帮助按钮
                if (onVoiceClickListener != null)
                    onVoiceClickListener.onHelpClicked();
                break;
            case R.id.iv_setting:
                //设置按钮
                if (onVoiceClickListener != null)
                    onVoiceClickListener.onSettingClicked();
                break;
            case R.id.iv_speak:
                //开始说话
                if (onVoiceClickListener != null)
                    onVoiceClickListener.onSpeakClicked();
                break;
            // The wave is visible only between startAnimation and a stop call, and a GONE view
            // receives no taps, so this branch fires only while that animation shows.
            case R.id.sineWave:
                //播放动画时点击，停止说话
                if (onVoiceClickListener != null)
                    onVoiceClickListener.onStopSpeakClicked();
                break;
            default:
                break;
        }
    }

    /**
     * One listener at a time: a later setOnVoiceClickListener replaces the earlier one, and
     * passing null turns forwarding off.
     */
    private OnVoiceClickListener onVoiceClickListener;

    //设置VoiceBottomView中按钮的点击事件
    public void setOnVoiceClickListener(OnVoiceClickListener onVoiceClickListener) {
        this.onVoiceClickListener = onVoiceClickListener;
    }

    /**
     * One callback for each clickable child: the help, setting and speak icons, and the sine wave,
     * which reports a request to stop speaking.
     */
    public interface OnVoiceClickListener {
        void onHelpClicked();

        void onSettingClicked();

        void onSpeakClicked();

        void onStopSpeakClicked();
    }
}
