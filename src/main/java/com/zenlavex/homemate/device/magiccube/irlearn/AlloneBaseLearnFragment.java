/*
 * Learning page for TV-like remotes: collects the pad buttons and gives each the library fid of
 * its view id. Taps and long presses go to the host, and the grid is filled with digit keys and
 * the extra learned keys. refreshKeys reloads the learned keys from the DAO, binds each button to
 * its learned KKIr or a fresh one, and rebuilds the grid. It runs at the end of view setup and
 * again whenever the base class's saveAction or refreshDevice calls it.
 */
package com.zenlavex.homemate.device.magiccube.irlearn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.device.magiccube.fragment.BaseRemoteControlFragment;
import com.zenlavex.homemate.device.magiccube.listener.IrKeyLongClickListener;
import com.zenlavex.homemate.view.custom.IrKeyButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A TV or set-top box page for learning: each key button holds the learned key of its fid, or a
 * new unlearned one; the grid under the pad holds the digits 0-9 (fid 56 + 5n, the keys a channel
 * number is sent with) and the other keys learned. A tap goes to the host; a long press edits the key.
 */
public class AlloneBaseLearnFragment extends BaseLearnFragment implements View.OnClickListener,
        View.OnLongClickListener, IrKeyLongClickListener {
    private static final int[] PAD_KEYS = {R.id.irKeyButtonPower, R.id.irKeyButtonVolumeAdd,
            R.id.irKeyButtonVolumeMinus, R.id.irKeyButtonChannelAdd, R.id.irKeyButtonChannelMinus, R.id.irKeyButtonUp,
            R.id.irKeyButtonDown, R.id.irKeyButtonLeft, R.id.irKeyButtonRight, R.id.irKeyButtonOk, R.id.irKeyButtonMenu,
            R.id.irKeyButtonBack, R.id.irKeyButtonMute};

    /**
     * Filled only from PAD_KEYS in onViewCreated; a button already present is not added twice.
     */
    protected List<IrKeyButton> irKeyButtons = new ArrayList<>();
    private IrKeyAdapter keyAdapter;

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
                // The fid comes from BaseRemoteControlFragment's table, and a view id the table
                // lacks keeps its current fid; refreshKeys and gridKeys look keys up by this fid.
                button.setFid(BaseRemoteControlFragment.getKeyFid(button.getId(), button.getFid()));
                button.setOnClickListener(this);
                button.setOnLongClickListener(this);
            }
        }
        GridView gridView = (GridView) view.findViewById(R.id.moreKeyGridView);
        if (gridView != null) {
            // The grid is built after the fids are set, so gridKeys can leave out keys already
            // held by pad buttons.
            keyAdapter = new IrKeyAdapter(getActivity(), gridKeys(), startLearn, host, this, device);
            gridView.setAdapter(keyAdapter);
        }
        refreshKeys();
    }

    /**
     * The digits 0-9, learned or not, then the other learned keys that no pad button holds.
     */
    private List<KKIr> gridKeys() {
        List<KKIr> learned = loadKeys();
        List<KKIr> keys = new ArrayList<>();
        for (int n = 0; n <= 9; n++) {
            // Digit n uses fid 56 + 5n: 0 gives 56, 9 gives 101.
            KKIr key = keyOf(learned, 56 + 5 * n);
            // An unnamed digit key, learned or new, is labelled with the digit itself.
            if (TextUtils.isEmpty(key.getfName())) {
                key.setfName(String.valueOf(n));
            }
            keys.add(key);
        }
        // loadKeys may yield null when nothing is stored; a null list adds no extra keys.
        for (KKIr ir : learned == null ? new ArrayList<KKIr>() : learned) {
            boolean onPad = false;
            for (IrKeyButton button : irKeyButtons) {
                onPad |= button != null && button.getFid() == ir.getFid();
            }
            // contains skips learned digit keys already added by the first loop, since keyOf
            // returns the learned object itself.
            if (!onPad && !keys.contains(ir)) {
                keys.add(ir);
            }
        }
        return keys;
    }

    /**
     * The learned key of fid, or a new unlearned one.
     */
    private KKIr keyOf(List<KKIr> learned, int fid) {
        // The loop does not stop at a match, so if several learned keys share a fid, the last one
        // wins.
        KKIr kkIr = null;
        if (learned != null) {
            for (KKIr ir : learned) {
                if (ir.getFid() == fid) {
                    kkIr = ir;
                }
            }
        }
        if (kkIr == null) {
            kkIr = new KKIr();
            kkIr.setFid(fid);
            // A new key carries the device id, plus the rid when the IR remote is known, so it can
            // be learned; it is not stored here.
            kkIr.setDeviceId(device.getDeviceId());
            if (irDevice != null) {
                kkIr.setRid(irDevice.getRid());
            }
        }
        return kkIr;
    }

    @Override
    protected void refreshKeys() {
        List<KKIr> learned = loadKeys();
        for (IrKeyButton button : irKeyButtons) {
            if (button == null) {
                continue;
            }
            KKIr kkIr = keyOf(learned, button.getFid());
            button.setKkIr(kkIr);
            // A button counts as learned only when its key has a non-empty pulse.
            button.setLearned(kkIr.getPluse() != null && !kkIr.getPluse().isEmpty());
            button.setStartLearn(startLearn);
            // Selection shows only while choosing an action, where value2 holds the chosen fid.
            button.setSelected(isAction && action != null && action.getValue2() == button.getFid());
        }
        if (keyAdapter != null) {
            keyAdapter.setSelectedAction(action);
            keyAdapter.setSelectMode(isAction);
            // The grid list is rebuilt from a fresh load on every refresh.
            keyAdapter.updateData(gridKeys(), startLearn);
        }
    }

    @Override
    public void onClick(View v) {
        host.onIrKeyClick((IrKeyButton) v);
    }

    @Override
    public boolean onLongClick(View v) {
        host.onIrKeyEdit((IrKeyButton) v);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onIrKeyLongClick(IrKeyButton irKeyButton) {
        host.onIrKeyEdit(irKeyButton);
    }
}
