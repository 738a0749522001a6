/*
 * Keeps a process-wide flag, backed by a shared-preferences boolean, that lets the scene slide tip
 * activity open once. showGuide checks the flag, opens the activity with fade animations and
 * clears the flag. dismissGuide finishes that activity through the activity stack.
 */
package com.zenlavex.homemate.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.smartscene.SceneSlideTipActivity;

public class GuideSlideManager {

    private static GuideSlideManager instance = null;

    private Context context;

    /**
     * Starts true; once it is false it is never reread from preferences for the life of the
     * instance.
     */
    private boolean guideShown = true;


    private GuideSlideManager() {

    }

    public static GuideSlideManager getInstance() {
        synchronized (GuideSlideManager.class) {
            if (instance == null) {
                instance = new GuideSlideManager();
            }
        }
        return instance;
    }

    public void showGuide(Activity activity, View anchorView, int yOffset) {
        // context must be set here before setGuideShown is called, because setGuideShown uses it
        // without a null check.
        this.context = activity.getApplicationContext();
        if (isGuideShown(activity)) {
            DebugLog.getAppLog().info("跳转到引导页面了");
            ActivityJumper.startActivityWithAnim(activity, SceneSlideTipActivity.class, R.anim.alpha_in, R.anim.alpha_out);
            setGuideShown(false);
        }
    }

    public void dismissGuide() {
        ActivityStack.getInstance().finishActivityByName(SceneSlideTipActivity.class.getName());
    }

    /**
     * 是否显示
     *
     * @param context
     * @return
     */
    public boolean isGuideShown(Context context) {
        if (!guideShown) {
            return guideShown;
        }
        // An absent preference counts as true, so the tip shows on first run.
        guideShown = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE).getBoolean("GuideShow", true);
        return guideShown;
    }

    public void setGuideShown(boolean guideShowed) {
        this.guideShown = guideShowed;
        // commit writes synchronously, so the cleared flag is stored before showGuide returns.
        context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE).edit().putBoolean("GuideShow", guideShowed).commit();
    }
}
