/*
 * Custom remote page: one grid of all the device's learned keys, with no fixed buttons.
 * onViewCreated builds the adapter from loadKeys. refreshKeys runs then, and whenever the base
 * class's saveAction or refreshDevice calls it; it reloads the keys and passes the current action,
 * select mode and learn flag to the adapter. Long presses in the grid go to the host to edit the
 * key.
 */
package com.zenlavex.homemate.device.magiccube.irlearn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.magiccube.listener.IrKeyLongClickListener;
import com.zenlavex.homemate.view.custom.IrKeyButton;

/**
 * A custom remote: a grid of its learned keys; in learn mode the last cell adds a key.
 */
public class CustomRemoteFragment extends BaseLearnFragment implements IrKeyLongClickListener {
    private GridView gridView;
    private IrKeyAdapter keyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_allone_gridview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.moreKeyGridView);
        keyAdapter = new IrKeyAdapter(getActivity(), loadKeys(), startLearn, host, this, device);
        gridView.setAdapter(keyAdapter);
        refreshKeys();
    }

    @Override
    protected void refreshKeys() {
        // The null check covers saveAction calls that come before the view, and so the adapter,
        // exist.
        if (keyAdapter != null) {
            keyAdapter.setSelectedAction(action);
            keyAdapter.setSelectMode(isAction);
            keyAdapter.updateData(loadKeys(), startLearn);
        }
    }

    @Override
    public void onIrKeyLongClick(IrKeyButton irKeyButton) {
        host.onIrKeyEdit(irKeyButton);
    }
}
