/*
 * Fan remote screen: four fixed IR key buttons, plus a grid for the device's other keys. initViews
 * registers the fixed buttons in the inherited keyButtons list before the base onViewCreated runs.
 * The grid adapter is then created from the inherited keys and the IR frequency. When IR data
 * changes or an action is saved, the existing adapter is updated in place instead of being
 * rebuilt.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.view.custom.IrKeyButton;
import com.zenlavex.homemate.view.custom.MyGridView;

/**
 * @Desc 风扇遥控fragment
 */
public class FanControlFragment extends BaseRemoteControlFragment {
    protected IrKeyAdapter keyAdapter;
    protected GridView gridView;
    //power
    private IrKeyButton powerButton;
    //风速
    private IrKeyButton fanSpeedButton;
    private IrKeyButton swingButton;
    private IrKeyButton swingModeButton;
    private ImageView fanImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fan_remote_control, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs before super so keyButtons already holds the fixed buttons when the base
        // onViewCreated runs.
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
        updateAdapter(false);
    }

    private void initViews(View view) {
        powerButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonPower);
        fanSpeedButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonFanSpeed);
        swingButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonSwing);
        swingModeButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonSwingMode);
        gridView = (MyGridView) view.findViewById(R.id.moreKeyGridView);
        fanImage = (ImageView) view.findViewById(R.id.img_pic_fan);
        ThemeManager.getInstance().setTintedIcon(ViHomeProApp.getGlobalContext(), fanImage, R.drawable.pic_fan);
        //注册
        keyButtons.add(powerButton);
        keyButtons.add(fanSpeedButton);
        keyButtons.add(swingButton);
        keyButtons.add(swingModeButton);
    }

    /**
     * false builds a new adapter and needs irData to be set, since it reads irData.fre. true only
     * updates an adapter that already exists, and does nothing before the first build.
     */
    private void updateAdapter(boolean freUpdate) {
        if (!freUpdate) {
            keyAdapter = new IrKeyAdapter(getActivity(), keys, irData.fre, host, true);
            keyAdapter.setLabel(deviceId);
            keyAdapter.setLabel(pendingNumber);
            gridView.setAdapter(keyAdapter);
        } else {
            if (keyAdapter != null) {
                keyAdapter.setLabel(deviceId);
                keyAdapter.setLabel(pendingNumber);
                keyAdapter.setKeys(keys, irData.fre);
            }
        }
    }

    @Override
    public void onIrDataChanged(IrData irData) {
        super.onIrDataChanged(irData);
        // Keys are refreshed first so the adapter receives the new key set along with the
        // frequency.
        refreshKeys();
        updateAdapter(true);
    }

    @Override
    public void saveAction(Action action) {
        super.saveAction(action);
        updateAdapter(true);
    }
}
