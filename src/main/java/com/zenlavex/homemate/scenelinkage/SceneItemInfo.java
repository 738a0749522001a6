/*
 * Extends SmartScene with per-item display state for a scene: the scene, progress and switch
 * flags, and its timings, which getEnableTimings filters.
 */
package com.zenlavex.homemate.scenelinkage;

import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.SmartScene;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneItemInfo extends SmartScene {
    public Scene scene;//桌面小部件显示的情景
    public boolean showProgress = false;//是否在滚动
    public int progressState = -1;//是否是开或者关状态
    public List<Timing> timingList;//定时列表
    public Timing todayRecentTiming;//定时
    public boolean switchOn = false;
    public boolean isScaling = false;

    /**
     * Returns a new list of the non-null timings whose isPause is 1, in list order; a null or
     * empty timingList gives an empty list, never null.
     */
    public List<Timing> getEnableTimings(){
        List<Timing> timings = new ArrayList<>();
        if(CollectionUtil.isNotEmpty(timingList)){
            for (Timing timing : timingList) {
                if(timing!=null&&timing.getIsPause()==1){
                    timings.add(timing);
                }
            }
        }
        return timings;
    }

    @Override
    public String toString() {
        // The scene field is left out of the text.
        return "SceneItemInfo{" +
                "showProgress=" + showProgress +
                ", progressState=" + progressState +
                ", timingList=" + timingList +
                ", todayRecentTiming=" + todayRecentTiming +
                ", switchOn=" + switchOn +
                ", isScaling=" + isScaling +
                '}';
    }
}
