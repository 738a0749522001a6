package com.zenlavex.homemate.device.action;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.xinfeng.XinfengStatusUtil;

import java.util.Arrays;
import java.util.List;

/**
 * What a fresh-air panel does: off, or run at a fan level ("status control").
 */
public class XinFengActionActivity extends ChoiceActionActivity {
    @Override
    protected List<Action> buildChoices() {
        return Arrays.asList(choice("status control", XinfengStatusUtil.POWER_OFF, 1, 0, 0),
                choice("status control", XinfengStatusUtil.POWER_ON, 1, 0, 0),
                choice("status control", XinfengStatusUtil.POWER_ON, 2, 0, 0),
                choice("status control", XinfengStatusUtil.POWER_ON, 3, 0, 0));
    }
}
