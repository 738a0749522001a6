package com.zenlavex.homemate.device.magiccube.irlearn;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.KKDevice;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.dao.KKIrDao;
import com.zenlavex.homemate.device.magiccube.listener.IrKeyListener;

import java.util.List;

/**
 * Base of a learning remote's page: the device, its IR remote ("all_one_data", the kkDevice row)
 * and its learned keys. Taps go to the host (RemoteLearnActivity), which learns, sends or saves
 * them as an action.
 */
public class BaseLearnFragment extends Fragment implements RemoteLearnActivity.RemoteLearnCallback {
    protected IrKeyListener host;
    protected Device device;
    protected KKDevice irDevice;
    protected boolean startLearn;
    protected boolean isAction;
    protected Action action;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (IrKeyListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        device = (Device) arguments.getSerializable("device");
        irDevice = (KKDevice) arguments.getSerializable("all_one_data");
        startLearn = arguments.getBoolean("is_start_learn", false);
        isAction = arguments.getBoolean("is_action", false);
        action = (Action) arguments.getSerializable("action");
    }

    /**
     * The learned keys of the device.
     */
    protected List<KKIr> loadKeys() {
        return KKIrDao.getInstance().getKKIrByDeviceId(device.getDeviceId());
    }

    /**
     * Shows the learned keys again, in learn mode or not.
     */
    protected void refreshKeys() {
    }

    @Override
    public void saveAction(Action action) {
        this.action = action;
        refreshKeys();
    }

    @Override
    public void refreshDevice(KKDevice irDevice, boolean startLearn) {
        this.irDevice = irDevice;
        this.startLearn = startLearn;
        if (getView() != null) {
            refreshKeys();
        }
    }
}
