/*
 * Shows an air-conditioner remote as a plain grid of its keys. The remote data and action come
 * from the fragment arguments, and loadKeys builds an adapter over the key list with the host
 * activity passed in. When an action is being edited, the adapter gets that action as its
 * selection and highlighting is on. A new action or new remote data rebuilds the adapter, and the
 * SDK state manager is initialised with the same keys.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.hzy.tvmao.KKACManagerV2;
import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.magiccube.listener.ControlFragmentListener;
import com.zenlavex.homemate.device.magiccube.listener.ControlHost;

import java.util.ArrayList;

/**
 * @des:空调简洁面板
 */

public class ACSimpleControlFragment extends Fragment implements ControlFragmentListener {
    /**
     * Set in onAttach, which runs before onViewCreated calls loadKeys, so the adapter receives it.
     */
    private ControlHost host;
    private KKACManagerV2 acManager = new KKACManagerV2();
    private IrData irData;
    private GridView gridView;
    private IrKeyAdapter keyAdapter;
    private int selectedIndex = 0;
    protected Action action;

    protected boolean isAction = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_allone_gridview, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadKeys();
    }

    /**
     * bindViews
     *
     * @param view
     */
    private void bindViews(View view) {
        gridView = (GridView) view.findViewById(R.id.moreKeyGridView);
        gridView.setVisibility(View.VISIBLE);
        Bundle arguments = getArguments();
        // An arguments bundle must be present; is_action defaults to false and the action may be
        // null.
        irData = (IrData) arguments.getSerializable("all_one_data");
        isAction = arguments.getBoolean("is_action", false);
        action = (Action) arguments.getSerializable("action");
    }

    private void loadKeys() {
        ArrayList<IrData.IrKey> listOfKeys = null;
        // With no remote data or no key list, nothing changes and any earlier adapter stays on the
        // grid.
        if (irData != null) {
            listOfKeys = irData.keys;
            if (listOfKeys != null) {
                // A fresh adapter is made on each call, so the selection and highlight always
                // follow the current action and mode.
                keyAdapter = new IrKeyAdapter(getActivity(), listOfKeys, irData.fre, host, false);
                keyAdapter.setSelectedAction(action);
                keyAdapter.setHighlightEnabled(isAction);
                gridView.setAdapter(keyAdapter);
                acManager.initIRData(irData.rid, irData.exts, irData.keys);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity must implement ControlHost; otherwise attaching fails with a
            // ClassCastException.
            host = (ControlHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onIrDataChanged(IrData irData) {
    }

    @Override
    public void onActionChanged(Action action) {
        // Rebuilding the adapter applies the new action as the selection.
        this.action = action;
        loadKeys();
    }

    public void setIrData(IrData irData) {
        this.irData = irData;
        loadKeys();
    }

}
