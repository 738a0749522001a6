/*
 * Defines the callback through which spectrum values and capture state flow from the music
 * presenter to the screen.
 */
package com.zenlavex.homemate.device.light.colorfullight;

/**
 * 七彩灯(音乐模式.频谱监听
 */
public interface ColorfulMusicView {

    interface SpectrumListener extends com.zenlavex.homemate.base.BaseView {
        /**
         * 返回频谱
         */
        void onSpectrumData(int fft, int brightness);

        /**
         * 返回是否捕捉到音频
         * @param capturing 是否在捕获音乐
         */
        void setCapturing(boolean capturing);

    }
}
