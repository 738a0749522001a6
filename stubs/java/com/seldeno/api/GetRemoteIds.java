// Stand-in part of the Kookong IR SDK (not served): a library request the SDK makes and the tree
// has no class for, sent like the in-tree ones (SeldeNoBaseRequest signs it).
package com.seldeno.api;

import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.RemoteList;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.IgnoreValue;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RequiredParam;

/**
 * The remote ids of a brand: by operator and area (set-top boxes), or by country.
 */
@HttpMethod("GET")
public class GetRemoteIds extends SeldeNoBaseRequest<RemoteList> {

    @RequiredParam("m")
    private String m = "getAllRemoteIds";
    @RequiredParam("deviceType")
    private int deviceType;
    @RequiredParam("brandId")
    private int brandId;
    @IgnoreValue(0)
    @OptionalParam("spId")
    private int spId;
    @IgnoreValue(0)
    @OptionalParam("areaId")
    private int areaId;
    @OptionalParam("countryCode")
    private String countryCode;

    public GetRemoteIds(int deviceType, int brandId, int spId, int areaId, String countryCode) {
        this.deviceType = deviceType;
        this.brandId = brandId;
        this.spId = spId;
        this.areaId = areaId;
        this.countryCode = countryCode;
    }

    public void request(final IRequestResult<RemoteList> callback) {
        super.request(new HttpCallBack<RemoteList>() {
            @Override
            public void onSuccess(HttpResult<RemoteList> result) {
                callback.onSuccess("", result.getData());
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }
}
