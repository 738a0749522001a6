package com.zenlavex.homemate.device.light.colorfullight;

/**
 * 七彩灯
 */
public interface ColorfulLightView {
    interface LightStateView extends com.zenlavex.homemate.base.BaseView {
        /**
         * The int arguments are raw state values passed through unchanged; only isTimer is a
         * boolean.
         */
        void updateLightState(int isOnoff, int isRed, int value, int onLineState, int oldnew, boolean isTimer);

        /**
         * 设置亮度
         */
        void setBrightness(int onOff);
    }

    /**
     * The light pages: state updates plus power changes and the commands received.
     */
    interface LightPageView extends LightStateView {
        void onPowerChanged(boolean on);

        void onCommandReceived(String jsonString);
    }
}
