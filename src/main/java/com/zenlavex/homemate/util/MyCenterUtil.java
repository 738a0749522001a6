/*
 * Decides which entries appear on the personal center page and what kind each one is.
 * getVisibleMyCenters loads the configured entries for the app's version code and drops any entry
 * that another entry with the same viewId and a higher version code outranks. It then keeps only
 * entries that have a non-empty translated name for the phone language. getMyCenterType separately
 * turns an entry's pipe-separated viewId into an integer type code.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.AppMyCenter;
import com.zenlavex.homemate.bo.AppMyCenterLanguage;
import com.zenlavex.homemate.dao.AppMyCenterDao;
import com.zenlavex.homemate.dao.AppMyCenterLanguageDao;
import com.zenlavex.homemate.data.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MyCenterUtil {

    /**
     * Reads viewId as 'kind|value': for example 'id|sound' gives 9 and 'url|shop' gives 4, while
     * any 'ad|...' gives 7 whatever its value. An empty viewId, fewer than two fields, or an
     * unknown kind or value stays at -1, and 'url|json' maps to -1 explicitly.
     */
    public static int getMyCenterType(AppMyCenter myCenter) {
        String viewIdStr = myCenter.getViewId();
        int myCenterType = -1;
        if (!TextUtils.isEmpty(viewIdStr)) {
            String[] items = viewIdStr.split("\\|");
            if (items.length >= 2) {
                if (items[0].equals("id")) {
                    if (items[1].equals("family_manage")) {
                        myCenterType = 0;
                    } else if (items[1].equals("device_linkage")) {
                        myCenterType = 1;
                    } else if (items[1].equals("message_setting")) {
                        myCenterType = 5;
                    } else if (items[1].equals("my_host")) {
                        myCenterType = 2;
                    } else if (items[1].equals("sound")) {
                        myCenterType = 9;
                    } else if (items[1].equals("service")) {
                        myCenterType = 3;
                    } else if (items[1].equals("about")) {
                        myCenterType = 6;
                    }
                } else if (items[0].equals("url")) {
                    if (items[1].equals("shop")) {
                        myCenterType = 4;
                    } else if (items[1].equals("json")) {
                        myCenterType = -1;
                    } else if (items[1].equals("tmall")) {
                        myCenterType = 8;
                    }
                } else if (items[0].equals("ad")) {
                    myCenterType = 7;
                }
            }
        }
        return myCenterType;
    }

    /**
     * 获取"我的"条目
     *
     * @return "我的"条目
     */
    public static List<AppMyCenter> getVisibleMyCenters(Context context) {
        List<AppMyCenter> appMyCenters = new ArrayList<>();
        AppMyCenterDao appMyCenterDao = new AppMyCenterDao();
        AppMyCenterLanguageDao appMyCenterLanguageDao = new AppMyCenterLanguageDao();
        List<AppMyCenter> appMyCentersTmp = appMyCenterDao.queryMyCenters(AppConfig.AppConfig, AppUtils.getVersionCode(context));
        boolean show;
        for (int i = 0; i < appMyCentersTmp.size(); i++) {
            AppMyCenter cur = appMyCentersTmp.get(i);
            show = true;
            for (int j = 0; j < appMyCentersTmp.size(); j++) {
                AppMyCenter next = appMyCentersTmp.get(j);
                //相同viewId选择版本号高的一个
                if (cur.getViewId() != null && cur.getViewId().equals(next.getViewId())) {
                    // An entry is hidden only if a row with a different myCenterId and the same
                    // viewId has a strictly higher verCode, e.g. two 'id|about' rows at verCode 3
                    // and 5 keep only the 5. Equal verCodes hide neither row, and an entry with a
                    // null viewId or myCenterId is never hidden by this check.
                    if (cur.getMyCenterId() != null &&
                            !cur.getMyCenterId().equals(next.getMyCenterId())
                            && cur.getVerCode() < next.getVerCode()) {
                        show = false;
                        break;
                    }
                }
            }
            if (!show) {
                continue;
            }
            //检查条目是否有翻译
            String phoneLanguage = PhoneInfo.getLanguage(context);
            // The language is read again for each entry, and an entry with no translation record
            // or an empty translated name is skipped, so untranslated entries are left out of the
            // result.
            AppMyCenterLanguage appMyCenterLanguage = appMyCenterLanguageDao.getMyCenterLanguage(cur.getMyCenterId(), phoneLanguage);
            if (appMyCenterLanguage == null || StringUtil.isEmpty(appMyCenterLanguage.getName())) {
                continue;
            }
            appMyCenters.add(cur);
        }
        return appMyCenters;
    }

}
