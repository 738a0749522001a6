/*
 * Speaker control screen on top of BaseStbControlFragment. It inflates its layout, finds eight
 * IrKeyButtons and the volume and change-music labels, and adds the buttons to the inherited
 * irKeyButtons list. That happens before super.onViewCreated, so the list is filled when the base
 * class runs. After the first layout pass, both labels are capped at the forward button's width
 * minus 20 pixels.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.IrKeyButton;

/**
 * 音响控制界面
 */
public class SpeakerBoxControlFragment extends BaseStbControlFragment implements View.OnClickListener {
    protected IrKeyButton pauseButton;
    protected IrKeyButton rewindButton;
    protected IrKeyButton forwardButton;
    protected IrKeyButton previousButton;
    protected IrKeyButton nextButton;
    protected IrKeyButton muteButton;
    private IrKeyButton stopButton;
    private IrKeyButton playButton;
    private TextView volumeText;
    private TextView changeMusicText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speaker_box_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must come first so the buttons are already in irKeyButtons when the base
        // onViewCreated runs.
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        stopButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonStop);
        playButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonPlay);
        pauseButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonPause);
        rewindButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonRewind);
        forwardButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonForward);
        previousButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonPrevious);
        nextButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonNext);
        muteButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonMute);

        volumeText = (TextView) view.findViewById(R.id.tv_volume);
        changeMusicText = (TextView) view.findViewById(R.id.tv_change_music);

        // Buttons enter the shared list in this order: stop, play, pause, rewind, forward,
        // previous, next, mute.
        irKeyButtons.add(stopButton);
        irKeyButtons.add(playButton);
        irKeyButtons.add(pauseButton);
        irKeyButtons.add(rewindButton);
        irKeyButtons.add(forwardButton);
        irKeyButtons.add(previousButton);
        irKeyButtons.add(nextButton);
        irKeyButtons.add(muteButton);
        // The button's width is zero until layout, so the listener waits for a global layout. It
        // removes itself on the first callback, so the cap is applied once. A forward button 200
        // pixels wide caps both labels at 180.
        forwardButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                forwardButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                changeMusicText.setMaxWidth(forwardButton.getWidth() - 20);
                volumeText.setMaxWidth(forwardButton.getWidth() - 20);
            }
        });

    }

}
