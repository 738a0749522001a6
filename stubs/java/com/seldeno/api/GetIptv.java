// Stand-in part of the Kookong IR SDK (not served): a library request the SDK makes and the tree
// has no class for, sent like the in-tree ones (SeldeNoBaseRequest signs it).
package com.seldeno.api;

import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.StbList;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.RequiredParam;

/**
 * The set-top boxes an operator offers.
 */
@HttpMethod("GET")
public class GetIptv extends SeldeNoBaseRequest<StbList> {

    @RequiredParam("m")
    private String m = "getIPTV";
    @RequiredParam("spId")
    private int spId;

    public GetIptv(int spId) {
        this.spId = spId;
    }

    public void request(final IRequestResult<StbList> callback) {
        super.request(new HttpCallBack<StbList>() {
            @Override
            public void onSuccess(HttpResult<StbList> result) {
                callback.onSuccess("", result.getData());
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }
}
