/*
 * Edits a dimming-light action: a SeekBar sets the brightness level, shown by fading an image's
 * alpha, and user drags become a "move to level" command through the inherited updateAction.
 * Incoming actions, device status and refreshes all go through applyActionValues, which reads
 * command, value1 and value2 back into the fields, the bar and the image. The listener is attached
 * in onViewCreated only after initViews has found both views.
 */
package com.zenlavex.homemate.device.light.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.SecurityDeviceUtil;

public class ActionDimmingLightFragment extends BaseLightActionFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * 当前亮度等级
     */
    private int level;
    private ImageView imageView;

    /**
     * 当前设置的亮度值,范围为0f-1f
     */
    private float brightness;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_dimming_light, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindSeekBar();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        imageView = (ImageView) view.findViewById(R.id.imageView5);
        seekBar = (SeekBar) view.findViewById(R.id.seekBarLight);
    }

    private void bindSeekBar() {
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Alpha follows the bar's own maximum; setProgress calls from code also arrive here with
        // fromUser false, so only drags produce a command.
        brightness = ((float) progress / seekBar.getMax());
        imageView.setAlpha(brightness);
        if (fromUser) {
            moveToLevel(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Reached only from user drags, where the bar already shows this progress.
     */
    private void moveToLevel(int level) {
        seekBar.setProgress(level);
        // 进度为0时改用5
        value2 = level == 0 ? 5 : level;
        command = "move to level";
        updateAction(value2, false);
    }

    @Override
    protected void applyAction(Action action) {
        super.applyAction(action);
        applyActionValues(action);
    }

    @Override
    protected void applyStatus(DeviceStatus deviceStatus) {
        // A status is turned into a default action so it takes the same path as a stored action.
        applyActionValues(SecurityDeviceUtil.getDefaultAction(device, deviceStatus, 0));
    }

    @Override
    protected void refreshAction(Action action) {
        applyActionValues(action);
    }

    private void applyActionValues(Action action) {
        DebugLog.getComm().debug("setAction()-action:" + action);
        command = action.getCommand();
        // value2 carries the level, and brightness is level/255, e.g. 128 gives about 0.5.
        level = action.getValue2();
        value1 = action.getValue1();
        value2 = level;
        // A toggle keeps the previous brightness while the bar still moves to level.
        if ("toggle".equals(command)) {
            // toggle时保持当前亮度
        } else if ("off".equals(command) || value1 == 1 || value2 == 0) {
            // An off command, value1 equal to 1 or level 0 all display as off with zero alpha and
            // rewrite command to "off".
            brightness = 0f;
            command = "off";
        } else {
            brightness = level / 255f;
        }
        // alpha is captured before setProgress, because that call fires onProgressChanged and
        // recomputes brightness from the bar, so the action's own brightness is what reaches the
        // image.
        float alpha = brightness;
        seekBar.setProgress(level);
        imageView.setAlpha(alpha);
    }
}
