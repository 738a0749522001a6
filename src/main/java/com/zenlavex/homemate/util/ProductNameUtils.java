/*
 * Resolves a device model's product name from local DAO tables: first the DeviceDesc for the
 * model, then its DeviceLanguage row for the phone's language, falling back to the Chinese row.
 * Returns null when no DeviceDesc matches or neither language row exists.
 */
package com.zenlavex.homemate.util;

import android.content.Context;

import com.zenlavex.homemate.bo.DeviceDesc;
import com.zenlavex.homemate.bo.DeviceLanguage;
import com.zenlavex.homemate.dao.DeviceDescDao;
import com.zenlavex.homemate.dao.DeviceLanguageDao;

public class ProductNameUtils {

    public static String getProductName(Context context, String deviceModel) {
        String productName = null;
        DeviceDesc deviceDesc = new DeviceDescDao().queryByModel(deviceModel);
        if (deviceDesc != null) {
            DeviceLanguageDao deviceLanguageDao = new DeviceLanguageDao();
            // 查询相应语言的产品名称
            DeviceLanguage deviceLanguage = deviceLanguageDao.queryByDataAndLanguage(deviceDesc.getDeviceDescId(), PhoneInfo.getLanguage(context));
            // The Chinese lookup runs only when the phone-language row is missing, not when that
            // row's name is empty.
            if (deviceLanguage == null) {
                // 若查询相应语言的产品名称为空，则查询中文
                deviceLanguage = deviceLanguageDao.queryByDataAndLanguage(deviceDesc.getDeviceDescId(), PhoneInfo.getLanguageCodeZh());
            }
            if (deviceLanguage != null) {
                productName = deviceLanguage.getProductName();
            }
        }
        return productName;
    }
}
