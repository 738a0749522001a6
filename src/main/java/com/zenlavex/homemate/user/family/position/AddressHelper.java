/*
 * Shortens a reverse-geocoded address for display by cutting off everything up to and including
 * the district name. getDetailAddress takes the district and the formatted address from the
 * geocoding result and passes them to stripDistrict, which does the cutting and logs the input and
 * the result.
 */
package com.zenlavex.homemate.user.family.position;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.zenlavex.homemate.common.log.DebugLog;

/**
 * <p/>
 * 将区域的地址去掉，得到想要显示的新地址
 */

public class AddressHelper {

    /**
     * 所获取到的详细地址去掉区域地址
     *
     * @param address RegeocodeAddress实例，所获取的详细地址信息
     */
    public static String getDetailAddress(RegeocodeAddress address) {
        // A null geocoding result gives null, not an empty string.
        String addressIfNeed = null;
        if (address != null) {
            String district = address.getDistrict();
            String fullAddress = address.getFormatAddress();
            addressIfNeed = stripDistrict(district, fullAddress);
        }
        return addressIfNeed;
    }

    /**
     * 获取除去区域地址的地址
     *
     * @param district    区域地址
     * @param fullAddress 完整的地址
     */
    public static String stripDistrict(String district, String fullAddress) {
        String addressIfNeed = fullAddress;
        try {
            // Example: district "B" in fullAddress "AB12" is found at index 1, so the result is
            // the text after index 2, which is "12". A null district or null fullAddress throws
            // here, and the catch returns fullAddress unchanged.
            int startIndex = fullAddress.indexOf(district);
            // 找不到区域地址时保留完整地址
            if (startIndex >= 0) {
                addressIfNeed = fullAddress.substring(startIndex + district.length());
            }
            DebugLog.getHmDebug().debug("district:" + district + ",fullAddress:" + fullAddress + ",detailAddress:" + addressIfNeed);
        } catch (Exception e) {
            DebugLog.getHmDebug().errorTrace(e);
        }
        return addressIfNeed;
    }
}
