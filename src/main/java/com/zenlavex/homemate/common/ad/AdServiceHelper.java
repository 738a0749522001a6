/*
 * Interprets the value-added service entry of the "my center" list, whose viewId is a
 * '|'-separated string with JSON in its third segment listing no_display device models and ad
 * pictures per resolution. The helpers find that entry, parse the JSON into AddedServiceInfo,
 * count the current family's devices through DeviceDao, and combine this with the time since
 * AdTimer last recorded a lock to decide whether the service ad is hidden or expired. Each
 * decision reads FamilyCache.getCurrentFamilyId at call time.
 */
package com.zenlavex.homemate.common.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.homemate.bo.AppMyCenter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.util.MyCenterUtil;

import java.util.List;

public class AdServiceHelper {

    public static AddedServiceInfo parseServiceInfo(String adInfoJson) {
        // Null for empty input or any parse failure; exceptions are logged and swallowed.
        AddedServiceInfo addedService = null;
        if (TextUtils.isEmpty(adInfoJson)) {
            return addedService;
        }
        try {
            Gson gson = new Gson();
            addedService = gson.fromJson(adInfoJson, new TypeToken<AddedServiceInfo>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        return addedService;
    }

    /**
     * 过滤掉服务广告item
     *
     * @param mAppMyCenterList
     * @return
     */
    public static AppMyCenter filterServiceCenter(List<AppMyCenter> mAppMyCenterList) {
        AppMyCenter adCenter = null;
        // Nothing is removed from the list: the loop has no break, so it returns the last type-7
        // entry, or null when none matches.
        for (AppMyCenter center : mAppMyCenterList) {
            if (AdServiceHelper.isType7(center)) {
                adCenter = center;
            }
        }
        return adCenter;
    }

    /**
     * 判断是否允许获取广告
     *
     * @return true - 允许获取广告
     */
    public static boolean isAdAllowed() {
        // The result is exactly what hasNoValueAddedDevices reports for the current family.
        if (DeviceDao.getInstance().hasNoValueAddedDevices(FamilyCache.getCurrentFamilyId())) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否不展示广告
     *
     * @return true - 不显示广告
     */
    public static boolean isDisplayExpired(Context context,AppMyCenter adCenter) {
        if (isAdAllowed()) {
            String viewId = adCenter.getViewId();
            // The pipe is escaped because split takes a regex; for a viewId like "a|b|{...}"
            // split[2] is the JSON. With fewer than three segments the method ends with false.
            String[] split = viewId.split("\\|");
            if (split.length > 2) {
                AddedServiceInfo addedService = parseServiceInfo(split[2]);
                // Unparsable service JSON counts as not expired.
                if (addedService == null) {
                    return false;
                }
                List<AddedServiceInfo.NoDisplayModel> model_ids = addedService.getNo_display();
                if (model_ids != null && model_ids.size() > 0) {
                    for (AddedServiceInfo.NoDisplayModel model_id : model_ids) {
                        // One device of any listed model makes the method return false before
                        // elapsed time is even checked.
                        int count = DeviceDao.getInstance().countDevicesByModel(FamilyCache.getCurrentFamilyId(), model_id.getModel_id());
                        //只要有一个产品存在,就是无广告模式
                        if (count > 0) {
                            return false;
                        }
                    }
                    //判断是否展示广告
                    long timer = AdTimer.getLockElapsed(context, FamilyCache.getCurrentFamilyId()) / 1000;
                    // getLockElapsed returns milliseconds, so the division gives seconds; 172800
                    // seconds is 48 hours, and only strictly more counts as expired.
                    if (timer > 172800) {
                        return true;
                    } else
                        return false;
                } else {
                    // Without a no_display list the result depends only on elapsed time, with the
                    // same 48-hour limit.
                    long timer = AdTimer.getLockElapsed(context, FamilyCache.getCurrentFamilyId()) / 1000;
                    if (timer > 172800) {
                        return true;
                    } else
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否无广告
     */
    public static boolean isNoDisplayed(AppMyCenter adCenter) {
        // True when ads are allowed, the third viewId segment parses, and no device of any listed
        // no_display model exists in the current family; an empty or missing list counts as no
        // such device. Unlike isDisplayExpired, elapsed lock time plays no part.
        if (isAdAllowed()) {
            String viewId = adCenter.getViewId();
            String[] split = viewId.split("\\|");
            if (split.length > 2) {
                AddedServiceInfo addedService = parseServiceInfo(split[2]);
                if (addedService != null) {
                    List<AddedServiceInfo.NoDisplayModel> model_ids = addedService.getNo_display();
                    if (model_ids != null && model_ids.size() > 0) {
                        for (AddedServiceInfo.NoDisplayModel model_id : model_ids) {
                            int count = DeviceDao.getInstance().countDevicesByModel(FamilyCache.getCurrentFamilyId(), model_id.getModel_id());
                            //只要有一个产品存在,就是无广告模式
                            if (count > 0) {
                                return false;
                            }
                        }
                        return true;
                    } else
                        return true;
                }
            }
        }
        return false;
    }

    public static boolean isType7(AppMyCenter center) {
        return 7 == MyCenterUtil.getMyCenterType(center);
    }

    public static String getAdPicUrl(Activity activity, AppMyCenter myCenter) {
        // Stays empty when the segment is missing, the JSON fails to parse, or no picture has the
        // wanted dpi.
        String url = "";
        String viewId = myCenter.getViewId();
        String[] split = viewId.split("\\|");
        if (split.length > 2) {
            AddedServiceInfo addedService = parseServiceInfo(split[2]);
            List<AddedServiceInfo.AdPic> pics = addedService == null ? null : addedService.getAd_pics();
            if (pics == null) {
                return url;
            }
            // 屏幕类型为101时取720x1280的图片，否则取1080x1920的图片
            if (ScreenRatioHelper.getScreenSizeType(activity) == 101) {
                for (AddedServiceInfo.AdPic pic : pics) {
                    if (pic.getDpi() != null && pic.getDpi().equals("720x1280")) {
                        url = pic.getPic_url();
                    }
                }
            } else {
                for (AddedServiceInfo.AdPic pic : pics) {
                    if (pic.getDpi() != null && pic.getDpi().equals("1080x1920")) {
                        url = pic.getPic_url();
                    }
                }
            }
        }
        return url;
    }

}
