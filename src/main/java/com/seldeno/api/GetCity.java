/*
 * Looks up a city id from province and city names, with the area name optional, and reduces the
 * server's City object to a single Integer for the caller. Failures forward their code and message
 * unchanged.
 */
package com.seldeno.api;

import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.City;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RequiredParam;

/*
 * 根据省-市-区信息，获取cityId
 */
@HttpMethod("GET")
public class GetCity extends SeldeNoBaseRequest<City> {

    @RequiredParam("m")
    private String m = "getCity";

    @RequiredParam("province")
    private String province;

    @RequiredParam("city")
    private String city;

    @OptionalParam("area")
    private String area;

    public void request(final IRequestResult<Integer> callback) {

        super.request(new HttpCallBack<City>() {

            @Override
            public void onSuccess(HttpResult<City> result) {
                if (callback != null) {
                    // -1 marks a missing result: if the response carries no City data, the
                    // callback still gets onSuccess with -1 as the id, so callers must check for
                    // it rather than wait for onFail. When data is present, its cityId is passed
                    // on as is.
                    int cityId = -1;
                    City cityData = result.getData();
                    if (cityData != null) {
                        cityId = cityData.cityId;
                    }
                    callback.onSuccess("", cityId);
                }
            }

            @Override
            public void onFail(int code, String error) {
                if (callback != null)
                    callback.onFail(code, error);
            }
        });
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
