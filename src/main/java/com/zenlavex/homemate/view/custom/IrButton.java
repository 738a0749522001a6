package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.dao.DeviceIrDao;

/**
 * A key of a learned IR device. Its order (the command of its deviceIr row) is the name of its
 * view id; the key is usable once that command is learned.
 */
public class IrButton extends Button {
    private String deviceId;
    private DeviceIr deviceIr;
    private OnCheckedResultListener onCheckedResultListener;

    public interface OnCheckedResultListener {
        /**
         * learned: whether the checked key can be used (the caller then shows its confirm button).
         */
        void onCheckedResult(String order, String name, boolean learned);
    }

    public IrButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initStatus(Context context, String uid, String userName, String deviceId) {
        this.deviceId = deviceId;
        refresh();
    }

    public String getOrder() {
        return getId() == NO_ID ? "" : getResources().getResourceEntryName(getId());
    }

    /**
     * Reads the key's learned code again (the deviceIr table changed).
     */
    public void refresh() {
        deviceIr = deviceId == null ? null : DeviceIrDao.getInstance().queryByDeviceAndCommand(deviceId, getOrder());
        setAlpha(deviceIr != null ? 1f : 0.4f);
    }

    public void setOnCheckedResultListener(OnCheckedResultListener listener) {
        onCheckedResultListener = listener;
    }

    public void onChecked() {
        setSelected(true);
        if (onCheckedResultListener != null) {
            onCheckedResultListener.onCheckedResult(getOrder(), deviceIr != null ? deviceIr.getKeyName() : "", deviceIr != null);
        }
    }

    public void onUnChecked() {
        setSelected(false);
    }
}
