/*
 * Helpers for the bottom navigation tabs configured in the app data. A tab's viewId, in 'id|value'
 * form, selects the fragment class shown for it and identifies the voice tab. getTabTextColor and
 * loadTabIcons turn a tab's colour strings and icon file names into selected and unselected state
 * lists for its label and image. hasTab and isVoiceTabShown query the configured tabs for the
 * current version code on every call.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.AppNaviTab;
import com.zenlavex.homemate.bo.AppSettingLanguage;
import com.zenlavex.homemate.dao.AppNaviTabDao;
import com.zenlavex.homemate.dao.AppSettingLanguageDao;
import com.zenlavex.homemate.device.home.HomeFragment;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.security.SecurityFragment;
import com.zenlavex.homemate.smartscene.SmartSceneFragment;
import com.zenlavex.homemate.user.EmptyFragment;
import com.zenlavex.homemate.user.PersonalFragment;
import com.zenlavex.homemate.data.AppConfig;

import java.util.List;

public class NaviTabUtil {

    /**
     * 根据viewId获取对应Fragment
     *
     * @param viewId
     * @return
     */
    public static Class getFragmentClass(String viewId) {
        // Only exact two-field 'id|...' values are recognised, e.g. 'id|scene_default' gives
        // SmartSceneFragment. Anything else, including an extra field such as 'id|home_default|x',
        // returns null, so callers must handle a null class.
        Class c = null;
        String[] items = viewId.split("\\|");
        if (items.length == 2 && items[0].equals("id")) {
            if (items[1].equals("home_default")) {
                c = HomeFragment.class;
            } else if (items[1].equals("scene_default")) {
                c = SmartSceneFragment.class;
            } else if (items[1].equals("secure_default")) {
                c = SecurityFragment.class;
            } else if (items[1].equals("my_default")) {
                c = PersonalFragment.class;
            }else if (items[1].equals("voice_default")) {
                c = EmptyFragment.class;
            }
        }
        return c;
    }

    /**
     * Returns the value part of an 'id|value' viewId, e.g. 'id|my_default' gives 'my_default'; any
     * other form returns null.
     */
    public static String getIdValue(String viewId) {
        String idValue = null;
        String[] items = viewId.split("\\|");
        if (items.length == 2 && items[0].equals("id")) {
            idValue = items[1];
        }
        return idValue;
    }

    /**
     * 获得TAB字体状态颜色
     *
     * @param context
     * @param appNaviTab
     * @return
     */
    public static ColorStateList getTabTextColor(Context context, AppNaviTab appNaviTab) {
        final String defaultFontColorStr = appNaviTab.getDefaultFontColor();
        final String selectedFontColorStr = appNaviTab.getSelectedFontColor();;
        final int defaultTextColor = context.getResources().getColor(R.color.room_manager_drag_tip);
        // 颜色字符串格式不符时使用默认颜色，避免解析崩溃
        final int defaultSelectedTextColor = context.getResources().getColor(R.color.green);
        int defaultFontColor = defaultTextColor;
        // A colour string is parsed only if it starts with '#' and has 7 or 9 characters, that is
        // '#RRGGBB' or '#AARRGGBB'; '#FFF' or 'red' fall back to the resource colour.
        if (!TextUtils.isEmpty(defaultFontColorStr) && defaultFontColorStr.startsWith("#") && (defaultFontColorStr.length() == 7 || defaultFontColorStr.length() == 9)) {
            //如果字符串长度为7,就是不带Alpha值的
            defaultFontColor = Color.parseColor(defaultFontColorStr);
        }
        int selectedFontColor = defaultSelectedTextColor;
        if (!TextUtils.isEmpty(selectedFontColorStr) && selectedFontColorStr.startsWith("#") && (selectedFontColorStr.length() == 7 || selectedFontColorStr.length() == 9)) {
            //如果字符串长度为7,就是不带Alpha值的
            selectedFontColor = Color.parseColor(selectedFontColorStr);
        }
        // colors[i] pairs with states[i]: the selected colour goes with state_selected, and the
        // default colour goes with the empty catch-all state set.
        final int[] colors = new int[]{
                selectedFontColor, defaultFontColor
        };
        final int[][] states = new int[2][];
        states[0] = new int[]{
                android.R.attr.state_selected
        };
        states[1] = new int[]{};//注意这句代码   这里放空数组  表示所有其它状态下的的颜色    必须放在最后. 没达到他状态的值, 会自动进入了  matcher all的模式 .
        return new ColorStateList(states, colors);
    }


    /**
     * 加载并显示TAB图标
     *
     * @param context
     * @param imageView
     * @param appNaviTab
     * @param defaultDrawable
     */
    public static void loadTabIcons(Context context, ImageView imageView, AppNaviTab appNaviTab, Drawable defaultDrawable) {
        //获取当前语言的配置，取不到时使用英文配置
        AppSettingLanguageDao appSettingLanguageDao = new AppSettingLanguageDao();
        String phoneLanguage = PhoneInfo.getLanguage(context);
        AppSettingLanguage appSettingLanguage = appSettingLanguageDao.getSettingLanguage(AppConfig.AppConfig, phoneLanguage);
        if (appSettingLanguage == null) {
            appSettingLanguage = appSettingLanguageDao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getLanguageCodeEn());
        }
        // Without any language record there is no source URL to build the icon addresses from, so
        // the image view keeps whatever it shows now.
        if (appSettingLanguage == null) {
            return;
        }

        final String defaultIcon = appNaviTab.getDefaultIconUrl();
        final String selectedIcon = appNaviTab.getSelectedIconUrl();
        // Both icon names are required; if either one is missing, no load starts and the view is
        // left unchanged.
        if (TextUtils.isEmpty(defaultIcon) || TextUtils.isEmpty(selectedIcon)) {
            return;
        }
        // The task loads the bitmaps off the UI thread and sets the result on imageView in
        // onPostExecute, which runs on the main thread. It captures imageView and defaultDrawable,
        // so those parameters stay effectively final.
        AsyncTask<String, Integer, Drawable> loadAndDisplayDrawable = new AsyncTask<String, Integer, Drawable>() {

            @Override
            protected Drawable doInBackground(String... params) {
                String normalUrl = params[0];
                String selectedUrl = params[1];
                ImageCacheUtil.clearImageCache(normalUrl);
                ImageCacheUtil.clearImageCache(selectedUrl);
                StateListDrawable stateList = new StateListDrawable();
                Drawable normalDrawable = stateList;
                DebugLog.getUiDebug().debug("AsyncTask normal drawable:" + normalUrl + " selected drawable:" + selectedUrl);
                Bitmap normalBitmap = ImageLoader.getInstance().loadBitmap(normalUrl);
                Bitmap selectedBitmap = ImageLoader.getInstance().loadBitmap(selectedUrl);
                // The state list is used only when both bitmaps loaded; if either is null,
                // defaultDrawable is returned, so a half-loaded pair is never shown. The selected
                // state is added first because StateListDrawable picks the first matching state
                // set, and the empty set matches every state.
                if (normalBitmap != null && selectedBitmap != null) {
                    stateList.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(selectedBitmap));
                    stateList.addState(new int[]{}, new BitmapDrawable(normalBitmap));
                } else {
                    DebugLog.getUiDebug().debug("AsyncTask normal null:" + normalBitmap + " selected drawable null:" + selectedBitmap);
                    normalDrawable = defaultDrawable;
                }
                return normalDrawable;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                displayIcon(drawable);
            }


            protected void displayIcon(Drawable drawable) {
                DebugLog.getUiDebug().debug("displayIcon drawable:" + drawable);
                imageView.setImageDrawable(drawable);
            }
        };

        // Each icon URL is the source URL, then the lower-case data field, then '/tab/', then the
        // icon name. The whole string, host and file name included, is lower-cased before loading,
        // so mixed-case icon names are requested in lower case.
        String normalUrl = appSettingLanguage.getSourceUrl() + AppUtils.getDataFieldLower() + "/" + "tab" + "/" + defaultIcon;
        String selectedUrl = appSettingLanguage.getSourceUrl() + AppUtils.getDataFieldLower() + "/" + "tab" + "/" + selectedIcon;
        if (appNaviTab != null) {
            DebugLog.getCommAltLog().debug("normalUrl:" + normalUrl + ",selectedUrl:" + selectedUrl);
        }

        // execute passes normalUrl as params[0] and selectedUrl as params[1], the order in which
        // doInBackground reads them.
        loadAndDisplayDrawable.execute(normalUrl.toLowerCase(), selectedUrl.toLowerCase());
    }

    /**
     * 是否有viewId包含指定值的TAB
     *
     * @return
     */
    public static boolean hasTab(String viewId) {
        DebugLog.getKDebug().info("hasTab viewId:" + viewId);
        if (StringUtil.isEmpty(viewId)) {
            return false;
        }
        AppNaviTabDao appNaviTabDao = new AppNaviTabDao();
        List<AppNaviTab> appNaviTabs = appNaviTabDao.getAppNaviTabs(AppConfig.AppConfig, AppUtils.getVersionCode(ViHomeApplication.getContext()));
        if(!CollectionUtil.isEmpty(appNaviTabs)){
            for(AppNaviTab tab : appNaviTabs){
                String tabViewId = tab.getViewId();
                // Matching is by substring, not equality: hasTab("scene") is true for a tab whose
                // viewId is 'id|scene_default'.
                if(!StringUtil.isEmpty(tabViewId) && tabViewId.contains(viewId)){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 有语音TAB时，仅在中文环境下显示
     *
     * @return
     */
    public static boolean isVoiceTabShown() {

        // Returns PhoneInfo.isChinese() at the first voice tab found; with no voice tab, or no
        // configured tabs at all, the result is false.
        AppNaviTabDao appNaviTabDao = new AppNaviTabDao();
        List<AppNaviTab> appNaviTabs = appNaviTabDao.getAppNaviTabs(AppConfig.AppConfig, AppUtils.getVersionCode(ViHomeApplication.getContext()));
        if(!CollectionUtil.isEmpty(appNaviTabs)){
            for(AppNaviTab tab : appNaviTabs){
                if(isVoiceTab(tab)){
                    return PhoneInfo.isChinese();
                }
            }
        }
        return false;
    }

    public static boolean isVoiceTab(AppNaviTab appNaviTab){
        // The id value is compared ignoring case, so 'id|VOICE_DEFAULT' counts as voice. A viewId
        // not in 'id|value' form gives a null id value, and equalsIgnoreCase(null) returns false.
        String viewId = appNaviTab.getViewId();
        if("voice_default".equalsIgnoreCase(getIdValue(viewId))) {
            return true;
        }
        return false;
    }

}
