/*
 * Light remote screen: nine fixed IR key buttons for power, colour and brightness, plus a grid
 * adapter for the other keys. Buttons are registered in keyButtons before the base onViewCreated
 * runs. The adapter is then built once and later updated in place when IR data changes or an
 * action is saved. The first build also sets display style 1 and the phone's language code as a
 * label. adjustKeyFid swaps three specific fids for fallbacks when the key map lacks them.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.view.custom.IrKeyButton;
import com.zenlavex.homemate.view.custom.MyGridView;

/**
 * @Desc 灯的遥控fragment
 */
public class LightControlFragment extends BaseRemoteControlFragment {
    private IrKeyButton powerButton;
    private IrKeyButton powerOffButton;
    private IrKeyButton powerOnButton;
    //灭色
    private IrKeyButton extinguishButton;
    //冷色
    private IrKeyButton coldButton;
    //单色
    private IrKeyButton lampButton;
    //暖色
    private IrKeyButton warmButton;
    //亮度+
    private IrKeyButton brightUpButton;
    //亮度-
    private IrKeyButton brightDownButton;
    protected GridView gridView;
    protected IrKeyAdapter keyAdapter;
    private String localCode;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_light_remote_control, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
        updateAdapter(false);
    }

    private void initViews(View view) {
        powerButton = (IrKeyButton) view.findViewById(R.id.tv_light_power);
        powerOffButton = (IrKeyButton) view.findViewById(R.id.tv_light_power_off);
        powerOnButton = (IrKeyButton) view.findViewById(R.id.tv_light_power_on);
        extinguishButton = (IrKeyButton) view.findViewById(R.id.tv_light_extinguishing);
        coldButton = (IrKeyButton) view.findViewById(R.id.tv_light_cold);
        lampButton = (IrKeyButton) view.findViewById(R.id.tv_light_lamp);
        warmButton = (IrKeyButton) view.findViewById(R.id.tv_light_warm);
        brightUpButton = (IrKeyButton) view.findViewById(R.id.iv_wether_up);
        brightDownButton = (IrKeyButton) view.findViewById(R.id.iv_wether_down);
        // Read here because updateAdapter(false) passes it to the adapter right after
        // super.onViewCreated.
        localCode = PhoneInfo.getLanguage(ViHomeProApp.getGlobalContext());
        Drawable up = brightUpButton.getBackground();
        // Only the two brightness buttons get their backgrounds tinted, both with the same fixed
        // colour.
        ThemeManager.getInstance().tint("#4a4a4a", up);
        Drawable down = brightDownButton.getBackground();
        ThemeManager.getInstance().tint("#4a4a4a", down);
        //注册
        keyButtons.add(powerButton);
        keyButtons.add(powerOffButton);
        keyButtons.add(powerOnButton);
        keyButtons.add(extinguishButton);
        keyButtons.add(coldButton);
        keyButtons.add(lampButton);
        keyButtons.add(warmButton);
        keyButtons.add(brightUpButton);
        keyButtons.add(brightDownButton);
        gridView = (MyGridView) view.findViewById(R.id.moreKeyGridView);
    }

    /**
     * Only the first build sets the display style and the language label; the update path does not
     * set them again, and passes only the keys and frequency.
     */
    private void updateAdapter(boolean freUpdate) {
        if (!freUpdate) {
            keyAdapter = new IrKeyAdapter(getActivity(), keys, irData.fre, host, true);
            keyAdapter.setDisplayStyle(1);
            keyAdapter.setLabel(localCode);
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
        // Keys are refreshed before the adapter update so the grid shows the new set.
        refreshKeys();
        updateAdapter(true);
    }

    @Override
    public void saveAction(Action action) {
        super.saveAction(action);
        updateAdapter(true);
    }

    /**
     * Replaces a key fid that is missing from the key map with its fallback fid.
     */
    @Override
    protected int adjustKeyFid(int name) {
        // For example, 5907 missing from keyMap comes back as 288. 5907 when present, or an absent
        // fid outside the three cases such as 100, comes back unchanged.
        if (!keyMap.containsKey(name)) {
            switch (name) {
                case 1128:
                    DebugLog.getLogger().verbose("修改按键fid:" + name);
                    name = 318;
                    break;
                case 5907:
                    DebugLog.getLogger().verbose("修改按键fid:" + name);
                    name = 288;
                    break;
                case 5912:
                    DebugLog.getLogger().verbose("修改按键fid:" + name);
                    name = 379;
                    break;
            }
        }
        return name;
    }

}
