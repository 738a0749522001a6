/*
 * Shows network troubleshooting steps for a gateway or a MixPad as four tip lines under a title.
 * setArguments reads the Diagnosis bean and a separate diagnosisType int. Both must be set before
 * onCreateView, which picks the tip texts from diagnosisType and the title from the gateway or
 * MixPad selected by the bean's own subject type.
 */
package com.zenlavex.homemate.device.manage;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.view.custom.NavigationBar;

public class HubDiagnosisFragment extends Fragment {

    private NavigationBar navigationBar;
    private TextView tipView1;
    private TextView tipView2;
    private TextView tipView3;
    private TextView tipView4;
    private UserGatewayBind userGatewayBind;
    private Diagnosis diagnosis;
    private int diagnosisType;
    private Device device;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hub_diagnosis, container, false);
        navigationBar = (NavigationBar) view.findViewById(R.id.navigationBar);
        tipView1 = (TextView) view.findViewById(R.id.tvTip1);
        tipView2 = (TextView) view.findViewById(R.id.tvTip2);
        tipView3 = (TextView) view.findViewById(R.id.tvTip3);
        tipView4 = (TextView) view.findViewById(R.id.tvTip4);
        // Types 2 and 3 share the second line but differ in the others. The last line of type 3
        // inserts the MixPad name into the Wi-Fi tip. Any other value leaves the layout texts
        // unchanged.
        switch (diagnosisType) {
            case 2:
                tipView1.setText(R.string.check_net_tip);
                tipView2.setText(R.string.check_net_step1);
                tipView3.setText(R.string.check_net_step2);
                tipView4.setText(R.string.contact_service);
                break;
            case 3:
                tipView1.setText(R.string.check_net_normal_tip);
                tipView2.setText(R.string.check_net_step1);
                tipView3.setText(R.string.check_router_tip);
                tipView4.setText(String.format(getString(R.string.check_wifi_tip), getString(R.string.mixpad)));
                break;
        }
        // The gateway binding takes priority: its home name from the local gateway table becomes
        // the title. If that gateway is not found, the title is left unset even when a device is
        // present.
        if (userGatewayBind != null) {
            Gateway gateway = GatewayDao.getInstance().getGateway(userGatewayBind.getUid());
            if (gateway != null) {
                navigationBar.setCenterTitleText(gateway.getHomeName());
            }
        } else if (device != null) {
            navigationBar.setCenterTitleText(device.getDeviceName());
        }

        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            diagnosis = (Diagnosis) args.getSerializable("diagnosisBean");
            // getInt returns 0 when the key is absent, which matches neither tip case.
            diagnosisType = args.getInt("diagnosisType");
            // Subject type 2 takes the gateway binding and type 3 the MixPad device; type 1 and
            // any other value leave both null.
            if (diagnosis != null && diagnosis.getDisgnosisType() == 2) {
                userGatewayBind = diagnosis.getUserGatewayBind();
            } else if (diagnosis != null && diagnosis.getDisgnosisType() == 3) {
                device = diagnosis.getMixPad();
            }
        }
    }
}
