/*
 * Projector remote screen built on the set-top-box control base fragment, adding back and zoom
 * buttons. The three buttons are registered in the inherited irKeyButtons list. Once the zoom-in
 * button has been laid out, the volume and scale labels are capped in width.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.IrKeyButton;

/**
 * @Desc 投影仪
 */
public class ProjectorControlFragment extends BaseStbControlFragment implements View.OnClickListener {
    protected IrKeyButton backButton;

    //缩小放大
    private IrKeyButton zoomInButton;
    private IrKeyButton zoomOutButton;

    private TextView volumeText;
    private TextView scaleText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_projector_control, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews runs before super, so the three buttons are already in irKeyButtons when the
        // base onViewCreated runs.
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        backButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonBack);
        zoomInButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonZoomin);
        zoomOutButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonZoomout);
        volumeText = (TextView) view.findViewById(R.id.tv_volume_allone);
        scaleText = (TextView) view.findViewById(R.id.tv_scale_allone);

        //注册
        irKeyButtons.add(zoomInButton);
        irKeyButtons.add(zoomOutButton);
        irKeyButtons.add(backButton);
        if (zoomInButton != null) {
            // Widths are only known after layout, so a one-shot global layout listener removes
            // itself on its first run. It caps both labels at the zoom-in button's width minus 20
            // pixels; for example, a 140 px button gives a 120 px maximum width.
            zoomInButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    zoomInButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (volumeText != null) {
                        volumeText.setMaxWidth(zoomInButton.getWidth() - 20);
                    }
                    if (scaleText != null) {
                        scaleText.setMaxWidth(zoomInButton.getWidth() - 20);
                    }
                }
            });
        }
    }
}
