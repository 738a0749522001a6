/*
 * Music mode page: a single start or stop button drives sound capture through its own
 * ColorfulLightPresenter, and the spectrum data that arrives is drawn by a MusicVoiceAnimView.
 * Capture state changes only through setCapturing, which also keeps the button label in step. The
 * presenter is created in onCreate once the base has read the device, starts a device search each
 * time the view is created, and is released in onDestroy after the base controller.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.view.custom.MusicVoiceAnimView;

/**
 * Describe:彩色灯泡音乐fragment。
 */
public class ColorfulLightMusicFragment extends BaseColorfulFragment implements View.OnClickListener, ColorfulMusicView.SpectrumListener {

    private Button startButton;//按钮音乐开始
    /**
     * Hides BaseColorfulFragment's presenter, so the base ColorfulLightDeviceController and this
     * presenter both exist and each is released by its own onDestroy.
     */
    private ColorfulLightPresenter presenter;
    private boolean isCapturing = false;//是否是拾音
    private SeekBar seekBar;
    private MusicVoiceAnimView voiceAnimView;//音频动画效果自定义view

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate so device has already been read from the arguments.
        presenter = new ColorfulLightPresenter(this, getActivity(), device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Called on every view creation, before the layout is inflated.
        presenter.searchDevice(true);
        return inflater.inflate(R.layout.fragment_colorful_music, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        DebugLog.getInstance().debug("isCapuring：" + isCapturing);
        // The click only asks to stop or to request the permission; isCapturing itself changes
        // when setCapturing is called.
        if (isCapturing) {
            presenter.stopMusic();
        } else if (presenter != null) {
            presenter.requestPermission();
        }
    }

    private void initViews(View view) {
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // The seek bar stays hidden and its listener below does nothing.
        seekBar.setVisibility(View.GONE);
        voiceAnimView = (MusicVoiceAnimView) view.findViewById(R.id.musicVoiceAnimView);
        startButton = (Button) view.findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        // Sets the label from the current flag, since the view can be recreated while the capture
        // state is kept.
        setCapturing(isCapturing);
        initPlayer();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }



    private void initPlayer() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy releases the base controller before this presenter is released.
        DebugLog.getInstance().debugCaller();
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * 音乐拾音时候调用setCapturing
     * @param isCapturing 是否正在拾音
     */
    @Override
    public void setCapturing(boolean isCapturing) {
        DebugLog.getInstance().error("isCapuring：" + isCapturing);
        this.isCapturing = isCapturing;
        updateButtonText();
    }

    private void updateButtonText() {

        DebugLog.getInstance().debug("isAdded():" + isAdded() + " isCapuring:" + isCapturing);
        // getResources needs the fragment attached, and the button exists only once the view is
        // created, so earlier calls only store the flag.
        if (isAdded() && startButton != null) {
            startButton.setText(isCapturing ? getResources().getString(R.string.cth_stop) : getResources().getString(
                    R.string.colorful_music_start));
        }
    }

    @Override
    public void onSpectrumData(int left, int right) {
        // Spectrum data that arrives before the view exists, or after it is gone, is dropped.
        if (voiceAnimView != null) {
            voiceAnimView.onFftDataCapture(left, right);
        }

    }
}
