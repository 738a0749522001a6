package com.zenlavex.homemate.device.magiccube.irlearn;

import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.device.magiccube.fragment.BaseRemoteControlFragment;
import com.zenlavex.homemate.view.custom.IrKeyButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A TV or set-top box page for learning: each key button holds the learned key of its fid, or a
 * new unlearned one. A tap goes to the host; a long press edits the key.
 */
public class AlloneBaseLearnFragment extends BaseLearnFragment implements View.OnClickListener,
        View.OnLongClickListener {
    private static final int[] PAD_KEYS = {R.id.irKeyButtonPower, R.id.irKeyButtonVolumeAdd,
            R.id.irKeyButtonVolumeMinus, R.id.irKeyButtonChannelAdd, R.id.irKeyButtonChannelMinus, R.id.irKeyButtonUp,
            R.id.irKeyButtonDown, R.id.irKeyButtonLeft, R.id.irKeyButtonRight, R.id.irKeyButtonOk, R.id.irKeyButtonMenu,
            R.id.irKeyButtonBack, R.id.irKeyButtonMute};

    protected List<IrKeyButton> irKeyButtons = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int id : PAD_KEYS) {
            View key = view.findViewById(id);
            if (key instanceof IrKeyButton && !irKeyButtons.contains(key)) {
                irKeyButtons.add((IrKeyButton) key);
            }
        }
        for (IrKeyButton button : irKeyButtons) {
            if (button != null) {
                button.setFid(BaseRemoteControlFragment.getKeyFid(button.getId(), button.getFid()));
                button.setOnClickListener(this);
                button.setOnLongClickListener(this);
            }
        }
        refreshKeys();
    }

    @Override
    protected void refreshKeys() {
        List<KKIr> learned = loadKeys();
        for (IrKeyButton button : irKeyButtons) {
            if (button == null) {
                continue;
            }
            KKIr kkIr = null;
            if (learned != null) {
                for (KKIr ir : learned) {
                    if (ir.getFid() == button.getFid()) {
                        kkIr = ir;
                    }
                }
            }
            if (kkIr == null) {
                kkIr = new KKIr();
                kkIr.setFid(button.getFid());
                kkIr.setDeviceId(device.getDeviceId());
                if (irDevice != null) {
                    kkIr.setRid(irDevice.getRid());
                }
            }
            button.setKkIr(kkIr);
            button.setLearned(kkIr.getPluse() != null && !kkIr.getPluse().isEmpty());
            button.setStartLearn(startLearn);
            button.setSelected(isAction && action != null && action.getValue2() == button.getFid());
        }
    }

    @Override
    public void onClick(View v) {
        host.onIrKeyClick((IrKeyButton) v);
    }

    @Override
    public boolean onLongClick(View v) {
        host.onIrKeyEdit((IrKeyButton) v);
        return true;
    }
}
