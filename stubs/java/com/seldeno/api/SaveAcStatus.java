// Stand-in part of the Kookong IR SDK (not served): a library request the SDK makes and the tree
// has no class for, sent like the in-tree ones (SeldeNoBaseRequest signs it).
package com.seldeno.api;

import com.hzy.tvmao.interf.IRequestResult;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.RequiredParam;

/**
 * Stores an air conditioner's state (ACStateV2 JSON) on the library server under an id.
 */
@HttpMethod("GET")
public class SaveAcStatus extends SeldeNoBaseRequest<String> {

    @RequiredParam("m")
    private String m = "saveAcStatus";
    @RequiredParam("deviceId")
    private String deviceId;
    @RequiredParam("acState")
    private String acState;

    public SaveAcStatus(String deviceId, String acState) {
        this.deviceId = deviceId;
        this.acState = acState;
    }

    public void request(final IRequestResult<String> callback) {
        super.request(new HttpCallBack<String>() {
            @Override
            public void onSuccess(HttpResult<String> result) {
                callback.onSuccess("", result.getData());
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }
}
