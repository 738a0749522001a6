/*
 * Chooses a timing editor by device type and feeds it the timing, the action mode and the action.
 * setDevice creates the editor and gives it the device and the listener held at that moment, so
 * setListener has to come first for the editor to receive it. submitAction fills in or adjusts the
 * action according to the mode before passing it on. setViews hands the layouts to the editor;
 * both it and submitAction need setDevice to have run.
 */
package com.zenlavex.homemate.device.timing;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.device.timing.editor.DeviceType108TimingEditor;
import com.zenlavex.homemate.device.timing.editor.DeviceTypeTimingEditor;
import com.zenlavex.homemate.device.timing.editor.SecurityTimingEditor;
import com.zenlavex.homemate.device.timing.editor.SpecialTypeTimingEditor;
import com.zenlavex.homemate.device.timing.editor.StandardTimingEditor;
import com.zenlavex.homemate.device.timing.editor.TimingActionListener;
import com.zenlavex.homemate.device.timing.editor.TimingEditor;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;

/**
 * 定时编辑管理类。
 */
public class TimingEditorManager {

    private Activity activity;
    private Device device;
    private Timing timing;
    private Scene scene;
    /**
     * In submitAction, mode 0 builds a device action, 3 a scene control and 4 an empty action. Any
     * other value passes the action through unchanged.
     */
    private int actionMode;

    /**
     * 所有定时编辑者的基类
     */
    private TimingEditor editor;
    private TimingActionListener listener;

    public TimingEditorManager(Activity activity) {
        this.activity = activity;
    }

    public void setTiming(Timing timing) {
        this.timing = timing;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public void setDevice(Device device) {
        this.device = device;
        // Replaces any earlier editor. Timing, mode, action and views given to the old editor have
        // to be sent again.
        createEditor(device);
    }

    public void setActionMode(int mode) {
        this.actionMode = mode;
    }

    /**
     * 设置定时动作，为空时按动作模式生成默认动作，再交给编辑器
     *
     * @param action 定时动作
     */
    public void submitAction(Action action) {
        if (editor != null) {
            // Mode 0 needs a non-null device, whose status is looked up to build a default action
            // when none is given.
            if (actionMode == 0) {
                if (action == null) {
                    //生成默认动作
                    action = SecurityDeviceUtil.getDefaultAction(device, DeviceStatusDao.getInstance().getStatusByDeviceId(device.getDeviceId()), 0);
                }
                // The default builder may return null; in that case the editor receives a null
                // action.
                if (action != null) {
                    if (TextUtils.isEmpty(action.getActionName())) {
                        action.setActionName(DeviceDisplayUtil.getActionName(activity, action));
                    }
                    // Uid and device id always come from the device, overriding any values on a
                    // caller-supplied action.
                    action.setUid(device.getUid());
                    action.setDeviceId(device.getDeviceId());
                }
            } else if (actionMode == 3) {
                if (action == null) {
                    action = new Action();
                }
                // Mode 3 needs a non-null scene. Its family id and scene number overwrite the
                // existing values, and the command is fixed to scene control.
                action.setUid(scene.getFamilyId());
                action.setDeviceId(scene.getSceneNo());
                action.setCommand("scene control");
            } else if (actionMode == 4) {
                if (action == null) {
                    action = new Action();
                }
            }
            // Timing and mode are sent again on every submit, ahead of the action.
            editor.setTiming(timing);
            editor.setActionMode(actionMode);
            editor.setAction(action);
        }
    }

    public void setViews(LinearLayout timingOptionLayout, LinearLayout timingActionDetailLayout, ViewGroup switchGroup) {
        // Throws NullPointerException if setDevice has not run, because editor is still null.
        editor.setOptionLayout(timingOptionLayout);
        editor.setActionDetailLayout(timingActionDetailLayout);
        editor.setSwitchGroup(switchGroup);
    }

    public void setListener(TimingActionListener listener) {
        this.listener = listener;
    }

    /**
     * 根据设备类型创建定时编辑器
     *
     * @param device 设备
     */
    private void createEditor(Device device) {
        // The checks run in this order and the first match wins. A null device fails all of them
        // and gets StandardTimingEditor. For example, type 42 with special timing support gets
        // SpecialTypeTimingEditor, while type 42 without it gets StandardTimingEditor.
        if (isStandardType(device)) {
            editor = new DeviceTypeTimingEditor(activity);
        } else if (isSpecialType(device)) {
            editor = new SpecialTypeTimingEditor(activity);
        } else if (isDeviceType78(device)) {
            editor = new SecurityTimingEditor(activity);
        } else if (isDeviceType108(device)) {
            editor = new DeviceType108TimingEditor(activity);
        } else {
            editor = new StandardTimingEditor(activity);
        }
        //设置基础信息
        editor.setDevice(device);
        // Passes the listener field as it is now; a later setListener does not reach this editor.
        editor.setListener(listener);
    }

    private boolean isStandardType(Device device) {
        boolean flag = false;
        if (device != null) {
            int deviceType = device.getDeviceType();
            // Type 36 counts as standard only when it is not a curtain. A type 36 curtain matches
            // none of the later checks and gets StandardTimingEditor.
            flag = (deviceType == 36 && !DeviceCapabilities.isCurtainDevice(device))
                    || deviceType == 43
                    || deviceType == 29
                    || deviceType == 64
                    || deviceType == 104
                    || deviceType == 2
                    || deviceType == 1
                    || deviceType == 102
                    || deviceType == 10
                    || deviceType == 77
                    || deviceType == 112;
        }
        return flag;
    }

    private boolean isDeviceType78(Device device) {
        boolean flag = false;
        if (device != null) {
            flag = device.getDeviceType() == 78;
        }
        return flag;
    }

    private boolean isDeviceType108(Device device) {
        boolean flag = false;
        if (device != null) {
            flag = device.getDeviceType() == 108;
        }
        return flag;
    }

    private boolean isSpecialType(Device device) {
        boolean flag = false;
        if (device != null) {
            int deviceType = device.getDeviceType();
            // Both conditions must hold: the device must support special timing and have one of
            // these four types.
            flag = DeviceCapabilities.supportsSpecialTiming(device)
                    && (deviceType == 34
                    || deviceType == 42
                    || deviceType == 106
                    || deviceType == 105);
        }
        return flag;
    }
}
