/*
 * Requests the country list in a given language and passes the returned list straight to the
 * caller with an empty message string; failures forward their code and message.
 */
package com.seldeno.api;

import android.text.TextUtils;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.CountryInfo;
import com.seldeno.util.LanguageUtil;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RequiredParam;

import java.util.List;

/*
 * 获取国家信息
 */
@HttpMethod("GET")
public class GetCountry extends SeldeNoBaseRequest<List<CountryInfo>> {

    @RequiredParam("m")
    private String m = "getCountry";

    @OptionalParam("lanCode")
    private String lanCode;

    public void request(final IRequestResult<List<CountryInfo>> callback) {
        // An unset or empty lanCode is replaced with the device locale's code as mapped by
        // LanguageUtil, for example zh_TW for a zh locale outside CN. It stays stored in the
        // field, so the same instance keeps using it on later calls.
        if(TextUtils.isEmpty(lanCode)){
            lanCode = LanguageUtil.getLanguageCode(KookongSDK.getContext());
        }

        super.request(new HttpCallBack<List<CountryInfo>>() {

            @Override
            public void onSuccess(HttpResult<List<CountryInfo>> result) {
                if(callback != null)
                    callback.onSuccess("",result.getData());
            }

            @Override
            public void onFail(int i, String s) {
                if(callback != null)
                    callback.onFail(i,s);
            }
        });
    }

    public String getLanCode() {
        return lanCode;
    }

    public void setLanCode(String lanCode) {
        this.lanCode = lanCode;
    }
}
