/*
 * Set-top box screen built on STBControlFragment. onCreate sets deviceType to 59 after the
 * parent's onCreate. initViews fills the inherited tvButton and backButton and this class's home
 * button and labels, then adds only the home and back buttons to irKeyButtons, all before
 * super.onViewCreated. When an anchorView exists, its first layout caps the volume and channel
 * labels at its width minus 20 pixels.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.IrKeyButton;

/**
 * 机顶盒操作界面
 */
public class TvBoxControlFragment extends STBControlFragment implements View.OnClickListener {

    private IrKeyButton homeButton;
    private TextView volumeText;
    private TextView channelText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so it replaces any value the parent sets there.
        deviceType = 59;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_tv_box_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        initViews(view);
        // initViews runs first so the parent sees the assigned buttons and the filled irKeyButtons
        // list.
        super.onViewCreated(view, savedInstanceState);

        if (anchorView == null) {
            return;
        }

        // The listener removes itself on the first layout. An anchor 240 pixels wide caps each
        // label at 220.
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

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
        // tvButton and backButton are inherited fields. Of the buttons found here, only home and
        // back are added to irKeyButtons.
        tvButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonTV);
        homeButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonHomepage);
        backButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonBack);
        volumeText = (TextView) view.findViewById(R.id.tv_volume_allone);
        channelText = (TextView) view.findViewById(R.id.tv_channel_allone);

        irKeyButtons.add(homeButton);
        irKeyButtons.add(backButton);
    }


    @Override
    public void onIrDataLoaded(IrData irData) {
        // Passes the loaded data to the parent unchanged.
        super.onIrDataLoaded(irData);
    }
}
