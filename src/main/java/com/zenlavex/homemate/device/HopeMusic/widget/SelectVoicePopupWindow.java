/*
 * Shows a bottom popup with a volume seek bar plus mute and volume-up buttons. Seek-bar changes go
 * straight to the caller's OnSeekBarChangeListener, and button clicks are forwarded to the
 * caller's click listener; the popup itself only resets the bar to 0 on mute. Device type 57 uses
 * a 0–150 bar with the volume multiplied by 10, and other types use a 0–100 bar with the raw
 * volume, so progress reported to listeners is in those units. The bar's progress layer is tinted
 * with the app's topic colour.
 */
package com.zenlavex.homemate.device.HopeMusic.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.HopeMusic.PlayerStatus;
import com.zenlavex.homemate.util.AppSettingUtil;

/**
 * 设置音量弹出菜单
 */
public class SelectVoicePopupWindow extends BasePopupWindow implements View.OnClickListener {

    private View mMenuView;
    private ImageButton mute_ibtn;
    private ImageButton voice_max_btn;
    private Context mContext;
    private View.OnClickListener itemsOnClick;
    private SeekBar voice_seekbar;
    /**
     * Kept so initVoice applies the same scale as the constructor.
     */
    private int deviceType;

    public SelectVoicePopupWindow(Activity context, PlayerStatus playerStatus, int deviceType ,View.OnClickListener itemsOnClick, SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        super(context);
        this.mContext = context;
        this.itemsOnClick = itemsOnClick;
        this.deviceType = deviceType ;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_set_voice_bottom, null);
        mute_ibtn = (ImageButton) mMenuView.findViewById(R.id.mute_ibtn);
        voice_max_btn = (ImageButton) mMenuView.findViewById(R.id.voice_add);
        voice_seekbar = (SeekBar) mMenuView.findViewById(R.id.voice_seekbar);
        // 改变进度条的颜色

        String colorString = AppSettingUtil.getTopicColor();
        // Color.parseColor throws IllegalArgumentException if the stored topic colour string
        // cannot be parsed, which makes construction fail.
        int mainColor = Color.parseColor(colorString);
        //获取进度条
        LayerDrawable layerDrawable = (LayerDrawable) voice_seekbar.getProgressDrawable();
        // Only layer 1 of the progress drawable is tinted; SRC_ATOP keeps that layer's shape and
        // replaces its colour.
        Drawable realDrawable = layerDrawable.getDrawable(1);
        realDrawable.setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);

        Drawable defaultThumb = mContext.getResources().getDrawable(R.drawable.icon_voice_circle);
        voice_seekbar.setThumb(defaultThumb);
        voice_seekbar.setThumbOffset(0);
        voice_seekbar.invalidate();
        // 当前音量
        if (playerStatus != null) {
            // A null status leaves both max and progress at the layout's values.
            if (deviceType == 57) {
                //设备类型57的音量按10倍映射到进度条
                voice_seekbar.setMax(150);
                // For example, setvol 7 becomes progress 70 of 150, so a full bar corresponds to
                // volume 15.
                voice_seekbar.setProgress(playerStatus.getSetvol() * 10);
            } else {
                voice_seekbar.setMax(100);
                voice_seekbar.setProgress(playerStatus.getSetvol());
            }

        }

        voice_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mute_ibtn.setOnClickListener(this);
        voice_max_btn.setOnClickListener(this);
        // 设置SelectVoicePopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectVoicePopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置SelectVoicePopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置SelectVoicePopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置SelectVoicePopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置SelectVoicePopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void initVoice(int voice) {
        // The max is not changed here, so voice must already be in device volume units; for
        // example, voice 5 on type 57 gives progress 50.
        if (deviceType == 57) {
            voice_seekbar.setProgress(voice * 10);
        } else {

            voice_seekbar.setProgress(voice);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mute_ibtn:
                if (voice_seekbar != null && itemsOnClick != null) {
                    // The caller is told first, then the bar drops to 0. If it was above 0,
                    // setProgress also fires the seek-bar listener's onProgressChanged with
                    // fromUser false.
                    itemsOnClick.onClick(v);
                    voice_seekbar.setProgress(0);
                }
                break;
            case R.id.voice_add:
                // Volume-up only forwards the click; the bar does not move here unless initVoice
                // is called afterwards.
                if (itemsOnClick != null) {
                    itemsOnClick.onClick(v);
                }
                break;
            default:
                break;
        }
    }

}
