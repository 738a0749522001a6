/*
 * Base of the offline-help screens: each subclass supplies its tip strings through getTips, and
 * onCreateView fills the layout's three tip views from them and titles the bar with the device's
 * name.
 */
package com.zenlavex.homemate.device.manage;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * The steps that bring an offline device back, titled with the device's name ("diagnosisBean").
 */
public abstract class OfflineDiagnosisFragment extends Fragment {

    /**
     * The tips, first the problem, then the steps.
     */
    protected abstract int[] getTips();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_diagnosis, container, false);
        NavigationBar navigationBar = (NavigationBar) view.findViewById(R.id.navigationBar);
        // Without arguments, a diagnosis or its device, the bar keeps the layout's own title.
        Diagnosis diagnosis = getArguments() == null ? null : (Diagnosis) getArguments().getSerializable("diagnosisBean");
        if (diagnosis != null && diagnosis.getDevice() != null) {
            navigationBar.setCenterTitleText(diagnosis.getDevice().getDeviceName());
        }
        // The layout has exactly three tip views, so getTips must return at least three resources;
        // entries past the third are never shown.
        TextView[] tipViews = {(TextView) view.findViewById(R.id.tvTip1), (TextView) view.findViewById(R.id.tvTip2),
                (TextView) view.findViewById(R.id.tvTip3)};
        int[] tips = getTips();
        for (int i = 0; i < tipViews.length; i++) {
            // setText with an int treats it as a string resource id, so each tip is a resource id
            // such as R.string.check_net_step1.
            tipViews[i].setText(tips[i]);
        }
        return view;
    }
}
