/*
 * TV remote screen on top of BaseStbControlFragment. It inflates its layout, finds the input,
 * home, back and mute buttons and adds them to the inherited irKeyButtons list before
 * super.onViewCreated. If anchorView is non-null after the base class has run, it waits for that
 * view's first layout and caps the volume and channel labels at the anchor's width minus 20
 * pixels. It also records timestamps at onCreateView, after initViews and at onResume, and logs
 * two durations.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.view.custom.IrKeyButton;

/**
 * TV界面
 */
public class TVControlFragment extends BaseStbControlFragment implements View.OnClickListener {


    protected IrKeyButton backButton;
    protected IrKeyButton muteButton;
    private IrKeyButton inputButton;
    private IrKeyButton homeButton;
    private TextView volumeText;
    private TextView channelText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Start of the first logged interval.
        createStartTime = System.currentTimeMillis();
        return inflater.inflate(R.layout.fragment_tv_remote_control, container, false);
    }

    private static final String TAG = TVControlFragment.class.getSimpleName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        initViews(view);
        // Recorded before super.onViewCreated, so the base class's view setup falls into the
        // second interval, not the first.
        viewCreatedTime = System.currentTimeMillis();
        super.onViewCreated(view, savedInstanceState);

        // Without an anchor the labels keep their layout widths.
        if (anchorView == null) {
            return;
        }

        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing the listener first makes the cap run once. An anchor 300 pixels wide
                // gives each label a 280-pixel maximum. The null checks cover layouts that lack
                // either label.
                anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (volumeText != null) {
                    volumeText.setMaxWidth(anchorView.getWidth() - 20);
                }
                if (channelText != null) {
                    channelText.setMaxWidth(anchorView.getWidth() - 20);

                }

            }
        });


    }

    private void initViews(View view) {
        inputButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonInput);
        homeButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonHomepage);
        backButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonBack);
        muteButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonMute);
        volumeText = (TextView) view.findViewById(R.id.tv_volume_allone);
        channelText = (TextView) view.findViewById(R.id.tv_channel_allone);


        irKeyButtons.add(inputButton);
        irKeyButtons.add(homeButton);
        irKeyButtons.add(backButton);
        irKeyButtons.add(muteButton);
    }


    /**
     * Wall-clock milliseconds from System.currentTimeMillis, used only for the log in onResume.
     */
    private long createStartTime;
    private long viewCreatedTime;
    private long resumeTime;

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();

        // With timestamps of 1000, 1150 and 1400, this logs 150 for view creation and 250 from
        // view creation to resume.
        DebugLog.getBin().debug("视图创建成功时间=" + (viewCreatedTime - createStartTime) + "   视图创建成功到OnResume=" +
                (resumeTime - viewCreatedTime));
    }
}
