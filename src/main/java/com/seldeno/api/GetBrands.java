/*
 * Asks for the brand list of one device type, optionally filtered by country and language, and
 * wraps the returned list in a BrandList for the caller. When no language code has been set,
 * request fills one in from the SDK context's locale before the base class signs and sends the
 * call.
 */
package com.seldeno.api;

import android.text.TextUtils;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.BrandList;
import com.seldeno.util.LanguageUtil;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RequiredParam;

import java.util.List;

/*
 * 获取品牌列表
 */
@HttpMethod("GET")
public class GetBrands extends SeldeNoBaseRequest<List<BrandList.Brand>> {


    @RequiredParam("m")
    private String m = "getBrands";

    /**
     * Marked required but a primitive, so it is sent as 0 when setDeviceType is never called.
     */
    @RequiredParam("deviceType")
    private int deviceType;

    @OptionalParam("countryCode")
    private String countryCode;

    @OptionalParam("lanCode")
    private String lanCode;

    public void request(final IRequestResult<BrandList> callback) {

        // The default is written into the field itself, so a later request on the same instance
        // reuses it and getLanCode returns it; a non-empty value from setLanCode is never
        // replaced.
        if (TextUtils.isEmpty(lanCode)) {
            lanCode = LanguageUtil.getLanguageCode(KookongSDK.getContext());
        }

        super.request(new HttpCallBack<List<BrandList.Brand>>() {

            @Override
            public void onSuccess(HttpResult<List<BrandList.Brand>> result) {
                if (callback != null) {
                    BrandList brandList = new BrandList();
                    brandList.brandList = result.getData();
                    callback.onSuccess("", brandList);
                }
            }

            @Override
            public void onFail(int code, String error) {
                if (callback != null)
                    callback.onFail(code, error);
            }
        });
    }


    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLanCode() {
        return lanCode;
    }

    public void setLanCode(String lanCode) {
        this.lanCode = lanCode;
    }
}
