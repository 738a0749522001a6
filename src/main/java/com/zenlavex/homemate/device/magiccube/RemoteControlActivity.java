/*
 * Works in one of two modes, chosen by whether the intent carries candidate remote ids: matching a
 * new remote under the IR blaster, or controlling an existing remote. Codes come from the intent,
 * from the fields the base class sets, or from the IR library through loadIrData, whose callback
 * builds the control fragment on the first load and afterwards passes the new codes to the
 * fragment already shown. In matching mode the previous and next buttons step through the
 * candidates and load each one's codes. Saving adds the device and posts MagicCubeRefreshEvent.
 * The fragment gets its state only as arguments, so the fields it reads must be set before
 * showControlFragment runs.
 */
package com.zenlavex.homemate.device.magiccube;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.IrData;
import com.seldeno.app.data.IrDataList;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.device.magiccube.fragment.ACComplexControlFragment;
import com.zenlavex.homemate.device.magiccube.fragment.ACSimpleControlFragment;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A library remote's control page. Opened for a remote (its codes cached in AllOneStore or loaded
 * from the IR library) or, while adding one, for the IR blaster with the candidate remote ids of
 * a brand ("all_one_remote_ids"): the user tries the keys of each candidate and keeps the one that
 * works, which adds the remote under the blaster. With "is_action" a tapped key becomes the
 * action returned to the caller.
 */
public class RemoteControlActivity extends BaseRemoteControlActivity {
    private NavigationBar navigationBar;
    private TextView remoteIndexText;
    private ArrayList<Integer> remoteIds;
    private int remoteIndex;
    private Fragment controlFragment;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        remoteIndexText = (TextView) findViewById(R.id.tv_remote_index);
        // A null list means plain control of a remote; a non-null list changes later branches too,
        // such as whether loaded codes are cached.
        remoteIds = getIntent().getIntegerArrayListExtra("all_one_remote_ids");
        if (remoteIds != null) {
            // Matching: the device is the blaster; the remote's type and first codes come along.
            deviceType = getIntent().getIntExtra("deviceType", deviceType);
            List<IrData> irDataList = (List<IrData>) getIntent().getSerializableExtra("all_one_data");
            // Only the first IrData is used; a missing or empty list leaves irData null.
            irData = irDataList == null || irDataList.isEmpty() ? null : irDataList.get(0);
            title = RemoteTypeUtil.getDeviceTypeName(deviceType);
            navigationBar.setRightImageVisibilityState(View.GONE);
            findViewById(R.id.ll_match_remote).setVisibility(View.VISIBLE);
            showRemoteIndex();
        } else {
            findViewById(R.id.ll_match_remote).setVisibility(View.GONE);
            navigationBar.setRightImage(R.drawable.btn_navbar_setting_black);
            navigationBar.setRightImageVisibilityState(fromAction ? View.GONE : View.VISIBLE);
        }
        // Codes are fetched here only for a plain remote that has none yet. In matching mode the
        // fragment is shown at once, even with irData null, and candidate codes are loaded only
        // when the user steps to another candidate.
        if (irData == null && remoteIds == null) {
            loadIrData(device.getIrDeviceId());
        } else {
            showControlFragment();
        }
    }

    /**
     * Loads the codes of the remote rid from the IR library; a remote's own codes are cached.
     */
    private void loadIrData(final String rid) {
        showDialog();
        KookongSDK.getIRDataById(rid, RemoteTypeUtil.getDeviceTypeForRemote(deviceType),
                PhoneInfo.getLanguage(mAppContext), new IRequestResult<IrDataList>() {
                    @Override
                    public void onSuccess(String tag, IrDataList result) {
                        dismissDialog();
                        // A reply that arrives while the activity is finishing is dropped, so it
                        // never touches a dead fragment manager; an empty result also keeps the
                        // current codes.
                        if (isFinishingOrDestroyed() || result.getIrDataList() == null
                                || result.getIrDataList().isEmpty()) {
                            return;
                        }
                        irData = result.getIrDataList().get(0);
                        // Only a remote's own codes are cached under its deviceId; a candidate's
                        // codes are stored only after saving, under the new device's id.
                        if (remoteIds == null) {
                            AllOneStore.saveIrData(irData, deviceId);
                        }
                        // Later loads update the fragment in place instead of replacing it, so the
                        // AC fragment kind picked from the first codes' type stays even if a later
                        // candidate's type differs.
                        if (controlFragment == null) {
                            showControlFragment();
                        } else if (controlFragment instanceof ACComplexControlFragment) {
                            ((ACComplexControlFragment) controlFragment).setIrData(irData);
                        } else if (controlFragment instanceof ACSimpleControlFragment) {
                            ((ACSimpleControlFragment) controlFragment).setIrData(irData);
                        } else {
                            remoteFragment.onIrDataChanged(irData);
                        }
                    }

                    @Override
                    public void onFail(Integer errCode, String msg) {
                        dismissDialog();
                        ToastUtil.showToastResId(R.string.allone_error_data_tip);
                    }
                });
    }

    private void showControlFragment() {
        // Air conditioners whose codes are keys (type 1) get the key grid, the others the state
        // panel.
        Fragment acFragment = irData != null && irData.type == 1 ? new ACSimpleControlFragment()
                : new ACComplexControlFragment();
        // acFragment is only the air-conditioner choice handed to RemoteTypeUtil, which picks the
        // fragment shown by deviceType.
        controlFragment = RemoteTypeUtil.getControlFragment(deviceType, acFragment);
        Bundle bundle = new Bundle();
        bundle.putSerializable("all_one_data", irData);
        bundle.putSerializable("device", device);
        bundle.putInt("deviceType", deviceType);
        bundle.putBoolean("is_home_click", fromHome);
        bundle.putBoolean("is_action", fromAction);
        bundle.putSerializable("action", action);
        bundle.putBoolean("is_change_remote", getIntent().getBooleanExtra("is_change_remote", false));
        controlFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the replace run from the asynchronous library callback even
        // after state has been saved; such a replace can be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, controlFragment)
                .commitAllowingStateLoss();
    }

    private void showRemoteIndex() {
        // remoteIndex is zero-based and shown one-based: index 0 of 5 candidates is passed as 1
        // and 5.
        remoteIndexText.setText(getString(R.string.allone_remote_index, remoteIndex + 1, remoteIds.size()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_prev_remote:
            case R.id.btn_next_remote:
                // Going back adds size - 1 instead of subtracting 1, so the modulo never sees a
                // negative number: with 4 ids at index 0, previous gives (0 + 3) % 4 = 3, and next
                // from 3 gives (3 + 1) % 4 = 0.
                int step = v.getId() == R.id.btn_next_remote ? 1 : remoteIds.size() - 1;
                remoteIndex = (remoteIndex + step) % remoteIds.size();
                showRemoteIndex();
                // Each step starts a new library load with its own progress dialog; the candidate
                // id is sent as a string.
                loadIrData(String.valueOf(remoteIds.get(remoteIndex)));
                break;
            case R.id.btn_save_remote:
                saveRemote();
                break;
        }
    }

    /**
     * Adds the remote that works under the blaster, with the codes tried, and goes back to the
     * blaster's page.
     */
    private void saveRemote() {
        // Nothing can be saved until some candidate's codes have loaded.
        if (irData == null) {
            return;
        }
        showDialog();
        // irData.rid ties the new device to the candidate being tried; the timestamp is in whole
        // seconds.
        ClotheShorseControl.addDevice(userName, uid, deviceType, title, device.getRoomId(),
                String.valueOf(System.currentTimeMillis() / 1000), device.getExtAddr(), "",
                String.valueOf(irData.rid), false, new ResultListener.AddDeviceCallback() {
                    @Override
                    public void onResult(BaseEvent event, Object object) {
                        dismissDialog();
                        if (event.getResult() != 0) {
                            ToastUtil.showErrorCode(event.getResult());
                            return;
                        }
                        // The tried codes are cached under the new device's id rather than the
                        // blaster's.
                        if (object != null) {
                            AllOneStore.saveIrData(irData, ((Device) object).getDeviceId());
                        }
                        ToastUtil.showToast(getString(R.string.allone_device_add) + getString(R.string.SUCCESS));
                        EventBus.getDefault().post(new MagicCubeRefreshEvent());
                        Intent intent = new Intent(RemoteControlActivity.this, MagicCubeActivity.class);
                        intent.putExtra("device", device);
                        // CLEAR_TOP with SINGLE_TOP returns to the blaster page already in the
                        // stack and closes the pages above it, instead of starting another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
    }

    /**
     * Choosing an action: the key chosen is returned with the device.
     */
    @Override
    public void onBackPressed() {
        // With no action nothing is set, so the caller gets the default cancelled result.
        if (fromAction && action != null) {
            Intent intent = new Intent();
            intent.putExtra("device", device);
            intent.putExtra("action", action);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
