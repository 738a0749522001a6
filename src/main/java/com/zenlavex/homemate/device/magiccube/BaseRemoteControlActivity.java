/*
 * Control-panel layer that turns IR key presses, learned keys and quick-control requests into IR
 * commands, or into a scene Action when the screen was opened from smart adding. onCreate reads
 * the entry flags and the saved action from the intent and loads the cached IrData for deviceId.
 * The attached ControlFragmentListener calls onKeyClicked, onIrLearned or onControlDataReady.
 * These paths share controlData and currentKeyButton and end either in
 * ControlCommand.sendIrCommand or in saveKeyAction, which hands the filled Action back through
 * onActionChanged. Send results come back through onResultReturn, RemoteIrDataEvent pushes
 * refreshed IR data to the fragment, and OO reports close the quick-control dialog.
 */
package com.zenlavex.homemate.device.magiccube;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.IrData;
import com.seldeno.app.data.IrDataList;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ControlCommand;
import com.zenlavex.homemate.api.RemoteKeyControl;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.data.ControlData;
import com.zenlavex.homemate.device.magiccube.listener.ControlFragmentListener;
import com.zenlavex.homemate.device.magiccube.listener.ControlHost;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.OOReportEvent;
import com.zenlavex.homemate.event.RemoteIrDataEvent;
import com.zenlavex.homemate.model.OoReportManager;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.util.AcCodeUtil;
import com.zenlavex.homemate.util.IrDataConverter;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.IrKeyButton;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 描述：控制面板Activity
 *  父Activity:BaseRemoteDataActivity
 *
 */
public class BaseRemoteControlActivity extends BaseRemoteDataActivity implements ResultListener, ControlHost,
        OoReportManager.OoReportListener {

    /**
     * The code last built for a key. onIrLearned and onControlDataReady set it and sendControlData
     * reads it, and onIrLearned resets it to null first.
     */
    protected ControlData controlData;
    protected int deviceType;

    protected ControlFragmentListener remoteFragment;

    protected IrKeyButton currentKeyButton;
    protected List<IrKeyButton> keyButtons;
    /**
     * IR data for this panel's device. It is loaded in onCreate, replaced by RemoteIrDataEvent,
     * and its type decides key naming in saveKeyAction.
     */
    protected IrData irData;

    //是否从主页的快捷控制进入
    protected boolean fromHome = false;
    protected boolean learningFlag = false;
    //是否从语音控制进入
    protected boolean fromVoice = false;
    //是否从智能添加进入
    protected boolean fromAction = false;

    /**
     * The action being edited when opened from smart adding. saveKeyAction creates one if the
     * intent carried none.
     */
    protected Action action;
    private CustomizeDialog customizeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so the singleton manager does not keep a
        // finished activity.
        OoReportManager.getInstance(getApplicationContext()).addListener(this);
        fromHome = getIntent().getBooleanExtra("is_home_click", false);
        fromVoice = getIntent().getBooleanExtra("is_voice_click", false);
        fromAction = getIntent().getBooleanExtra("is_action", false);
        action = (Action) getIntent().getSerializableExtra("action");
        //查询指定设备Id的本地IrData
        irData = AllOneStore.getIrData(deviceId);
        // device and deviceId are set by the superclass onCreate, which must run first because
        // device is dereferenced here.
        deviceType = device.getDeviceType();
        // Closed in onOoReport when a matching report arrives.
        customizeDialog = new CustomizeDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        OoReportManager.getInstance(getApplicationContext()).removeListener(this);
        super.onDestroy();
    }

    /**
     * 快捷控制遥控器.
     *
     * @param device 设备
     */
    @Override
    public void controlDevice(final Device device) {
        // Unbound router devices send key 1 through RemoteKeyControl. Other devices use cached IR
        // data, fetched from Seldeno and saved locally only when nothing is cached. getIrDeviceId
        // must parse as an int, otherwise NumberFormatException.
        if (DeviceCapabilities.isUnboundRouterDevice(device)) {
            sendRemoteCommand(device.getDeviceId(), Integer.parseInt(device.getIrDeviceId()), 1);
        } else {
            //查询指定设备Id的本地IrData
            final IrData irData = AllOneStore.getIrData(device.getDeviceId());
            if (irData == null) {
                //没有IrData,从server查询后,再保存到本地,然后进行发送控制命令
                showDialog();
                // The remote type comes from this activity's deviceType, not from the target
                // device's own type.
                KookongSDK.getIRDataById(device.getIrDeviceId(),
                        RemoteTypeUtil.getDeviceTypeForRemote(deviceType), PhoneInfo.getLanguage(ViHomeApplication.getContext()),
                        new IRequestResult<IrDataList>() {

                            @Override
                            public void onSuccess(String tag, IrDataList result) {
                                onIrDataLoaded(tag, result);
                            }

                            // Only the first IrData is used and cached, and an empty list sends
                            // nothing. Both callbacks close the dialog opened before the request.
                            public void onIrDataLoaded(String tag, IrDataList datalist) {
                                dismissDialog();
                                if (datalist.getIrDataList().isEmpty()) {
                                    return;
                                }
                                //取第一个IrData
                                IrData irData = datalist.getIrDataList().get(0);
                                //保存IrData到本地
                                AllOneStore.saveIrData(irData, device.getDeviceId());
                                sendIrKey(irData, device);
                            }

                            @Override
                            public void onFail(Integer errCode, String msg) {
                                dismissDialog();
                            }
                        });
            } else {
                sendIrKey(irData, device);
            }
        }
    }

    /**
     * 发送二次封装键值
     *
     * @param deviceid    设备id
     * @param irDeviceId  红外设备id
     * @param keyId       指定按键id
     */
    private void sendRemoteCommand(String deviceid, int irDeviceId,int keyId) {
        // The dialog stays up until RemoteKeyControl reports back in onResult.
        showDialog();
        RemoteKeyControl.sendKey(userName, uid, deviceId, null, 1, deviceid, irDeviceId, keyId,
                new ResultListener.ResultEventListener() {
            @Override
            public void onResult(BaseEvent event, Object[] object) {
                dismissDialog();
                if(event.getResult()==0){
                    // A zero result posts RemoteIrDataEvent, and onEventMainThread then pushes
                    // irData to the fragment. Any other code is shown as an error toast.
                    EventBus.getDefault().post(new RemoteIrDataEvent());
                }else{
                    ToastUtil.showErrorCode(event.getResult());
                }
            }
        });
    }

    private void sendIrKey(IrData irData, Device targetDevice) {
        // Looks up the key with fid 1 in the IR data and sends that key's fid. If the key is
        // missing, a toast is shown and nothing is sent.
        IrData.IrKey irKey = IrDataConverter.getIrKey(irData, 1);
        if (irKey != null) {
            sendRemoteCommand(targetDevice.getDeviceId(),
                    Integer.parseInt(targetDevice.getIrDeviceId()), irKey.fid);
        } else {
            ToastUtil.showToastResId(R.string.allone_error_tip1);
        }
    }

    /**
     * 红外学习回调事件
     *
     * @param kk        红外对象
     * @param keyButton 对应的按键
     */
    @Override
    public void onIrLearned(KKIr kk, final IrKeyButton keyButton) {
        // A null kk means nothing was learned for this key.
        if (kk == null) {
            ToastUtil.showToastResId(R.string.allone_ation_no_learn_tip);
        } else {
            // Resetting first means a missing device or key leaves controlData null, so
            // sendControlData takes its unmatched branch.
            controlData = null;
            //查询Device对象
            Device targetDevice = DeviceDao.getInstance().getDeviceById(kk.getBindDeviceId());
            if (targetDevice != null) {
                if (DeviceCapabilities.isUnboundRouterDevice(targetDevice)){
                    //从kk获取数据
                    controlData = new ControlData(
                            kk.getFreq(),
                            kk.getPluse());
                }else {
                    //查询指定设备Id的本地IrData
                    final IrData irData = AllOneStore.getIrData(targetDevice.getDeviceId());
                    // The request is asynchronous, so its callback builds controlData and calls
                    // sendControlData once data arrives.
                    if (irData == null) {
                        //没有IrData,从server查询后,再保存到本地,然后进行发送控制命令
                        showDialog();
                        // The callback keeps kk and keyButton, so the learned fid and the button
                        // are still available when the data arrives.
                        KookongSDK.getIRDataById(targetDevice.getIrDeviceId(),
                                RemoteTypeUtil.getDeviceTypeForRemote(deviceType),
                                PhoneInfo.getLanguage(ViHomeApplication.getContext()),
                                new IRequestResult<IrDataList>() {

                                    @Override
                                    public void onSuccess(String tag, IrDataList result) {
                                        onIrDataLoaded(tag, result);
                                    }

                                    public void onIrDataLoaded(String tag, IrDataList datalist) {
                                        dismissDialog();
                                        if (datalist.getIrDataList().isEmpty()) {
                                            ToastUtil.showToastResId(R.string.allone_error_data_tip);
                                            return;
                                        }
                                        //取第一个IrData
                                        IrData irData = datalist.getIrDataList().get(0);
                                        //保存IrData到本地
                                        AllOneStore.saveIrData(irData, targetDevice.getDeviceId());
                                        IrData.IrKey irKey = IrDataConverter.getIrKey(irData, kk.getFid());
                                        if (irKey != null) {
                                            controlData = new ControlData(
                                                    irData.fre,
                                                    irKey.pulse);
                                        }
                                        sendControlData(keyButton);
                                    }

                                    @Override
                                    public void onFail(Integer errCode, String msg) {
                                        dismissDialog();
                                        ToastUtil.showToastResId(R.string.allone_error_data_tip);
                                    }
                                });
                        // Returning here stops the shared sendControlData below from running with
                        // null data before the request finishes.
                        return;
                    } else {
                        // Picks the key by the learned fid. If no key matches, controlData stays
                        // null.
                        IrData.IrKey irKey = IrDataConverter.getIrKey(irData, kk.getFid());
                        if (irKey != null) {
                            controlData = new ControlData(
                                    irData.fre,
                                    irKey.pulse);
                        }
                    }
                }
            }
            // Runs right away with whatever controlData holds at this point. A queued request
            // sends from its own callback instead.
            sendControlData(keyButton);
        }
    }

    /**
     * 控制按键回调事件
     */

    @Override
    public void onKeyClicked(IrKeyButton keyButton) {
        // Matched keys send their own stored code. Unmatched keys go to the onKeyUnmatched hook
        // and show a toast.
        if (keyButton.isMatched()) {
            this.currentKeyButton = keyButton;
            if (!fromAction) {
                // Sound and the circle or status animation play for every entry except smart
                // adding.
                SoundPlayer.getInstance().playTouchFeedback(4);
                if (getCircleView() != null && getCircleView().getVisibility() == View.VISIBLE) {
                    showViewCircle();
                } else if (getStatusView() != null && getStatusView().getVisibility() == View.VISIBLE) {
                    showStatusAnimation();
                }
            }
            // This is the button's own ControlData, not the controlData field used by the learn
            // path.
            ControlData controlData = keyButton.getControlData();
            if (fromAction) {
                saveKeyAction(keyButton);
            } else if (fromHome) {

                // The home and normal branches send the same command. The result returns through
                // onResultReturn because this activity is the ResultListener.
                ControlCommand.sendIrCommand(device.getUid(), deviceId,
                        controlData.getFreq(), controlData.getPluseNum(), controlData.getPluseData(), false, this);
            } else {
                ControlCommand.sendIrCommand(device.getUid(), deviceId,
                        controlData.getFreq(), controlData.getPluseNum(), controlData.getPluseData(), false, this);
            }

        } else {
            onKeyUnmatched(keyButton);
            ToastUtil.showToastResId(R.string.allone_ation_no_learn_tip);
        }
    }

    /**
     * 未匹配的键点击事件.
     *
     * @param keyButton
     */
    protected void onKeyUnmatched(IrKeyButton keyButton) {

    }

    /**
     * The fragment built the key's code (an air conditioner's state): sent, or saved as the action.
     */
    @Override
    public void onControlDataReady(IrKeyButton keyButton) {
        // The button already carries the fragment's built code. It is copied into the field so
        // sendControlData can take the shared path.
        controlData = keyButton.getControlData();
        sendControlData(keyButton);
    }

    /**
     * 发送控制数据
     *
     * @param keyButton
     */
    private void sendControlData(IrKeyButton keyButton) {
        // With null or empty data, only an unmatched key gives feedback. A matched key with empty
        // data sends nothing and stays silent.
        if (controlData != null && !controlData.isEmpty()) {
            currentKeyButton = keyButton;
            if (fromAction) {
                // saveKeyAction reads the code from the button, so the code is stored on it first.
                keyButton.setControlData(controlData);
                saveKeyAction(keyButton);
            } else {
                // Unlike onKeyClicked, feedback plays here only when the screen was entered from
                // home.
                if (fromHome) {
                    SoundPlayer.getInstance().playTouchFeedback(4);
                    if (getCircleView() != null && getCircleView().getVisibility() == View.VISIBLE) {
                        showViewCircle();
                    } else if (getStatusView() != null && getStatusView().getVisibility() == View.VISIBLE) {
                        showStatusAnimation();
                    }
                }
                ControlCommand.sendIrCommand(device.getUid(), deviceId,
                        controlData.getFreq(), controlData.getPluseNum(), controlData.getPluseData(), false, this);
            }
        } else if (!keyButton.isMatched()) {
            onKeyUnmatched(keyButton);
            ToastUtil.showToastResId(R.string.allone_ation_no_learn_tip);
        }
    }

    public void saveKeyAction(IrKeyButton keyButton) {
        // For deviceType 5, an unmatched key is ignored silently. Other types get the hook and a
        // toast.
        if (keyButton.isMatched()) {
            if (action == null) {
                action = new Action();
            }
            int fid = keyButton.getFid();
            ControlData data = keyButton.getControlData();
            String keyName = keyButton.getText().toString();

            // If the button has no text, the name is taken from the key's fid.
            if (TextUtils.isEmpty(keyName)) {
                keyName = RemoteTypeUtil.getAlloneKeyName(fid);
            }
            action.setValue2(fid);
            // For deviceType 5 whose irData type is not 1, the name is rebuilt from the fid and
            // replaces the button text.
            if (deviceType == 5 && irData != null
                    && irData.type != 1) {
                keyName = AcCodeUtil.getKeyName(action.getValue2());
            }
            action.setName(keyName);
            action.setActionName(keyName);
            // irDeviceId must parse as an int, otherwise parseInt throws NumberFormatException.
            action.setValue1(Integer.parseInt(device.getIrDeviceId()));
            action.setFreq(data.getFreq());
            action.setPluseNum(data.getPluseNum());
            action.setPluseData(data.getPluseData());
            action.setCommand("ir control");
            // remoteFragment is set in onAttachFragment, so a fragment must be attached before any
            // key is saved.
            remoteFragment.onActionChanged(action);
        } else if (deviceType != 5) {
            onKeyUnmatched(keyButton);
            ToastUtil.showToastResId(R.string.allone_ation_no_learn_tip);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Every attached fragment must implement ControlFragmentListener. The most recently
        // attached one receives all callbacks.
        try {
            remoteFragment = (ControlFragmentListener) fragment;
        } catch (Exception e) {
            throw new ClassCastException(toString() + " must implement onRefreshListener");
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onResultReturn(BaseEvent baseEvent) {
        // Results that arrive after the activity is finishing are dropped.
        if (!isFinishingOrDestroyed()) {
            dismissDialog();
            // After handleEventResult accepts the event, results 30 and 26 are logged as the
            // device having been deleted and the app returns to MainActivity.
            if (baseEvent != null && RemoteTypeUtil.handleEventResult(baseEvent)) {
                switch (baseEvent.getResult()) {
                    case 30:
                    case 26:
                        DebugLog.getCommAlt().error(device + " is deleted,go to mainactivity");
                        startActivity(new Intent(this, MainActivity.class));
                        break;
                }
            }
        }

    }

    /**
     * greenrobot EventBus delivers events on the main thread to methods with this name. An event
     * without IrData keeps the current data, but the fragment is still notified.
     */
    public void onEventMainThread(RemoteIrDataEvent remoteIrDataEvent) {
        DebugLog.getBin().debug("main event=");
        if (!isFinishingOrDestroyed()) {
            if (remoteIrDataEvent.getIrData() != null) {
                irData = remoteIrDataEvent.getIrData();
            }
            remoteFragment.onIrDataChanged(irData);
        }
    }

    @Override
    public void onOoReport(OOReportEvent event) {
        DebugLog.getComm().debug("event:" + event);
        if (fromHome) {
            // Only in quick control from home: a hub or server report for this gateway uid with
            // status 0 closes the dialog.
            if (event.isHubOrServerReport() && event.getUid().equalsIgnoreCase(uid)) {
                if (event.getOoStatus() == 0) {
                    customizeDialog.dismiss();
                }
            }
        }
    }
}
