/*
 * Fetches a state for a rid and/or deviceId, both optional, and returns it as a parsed ACStateV2.
 * The base request is typed as String, so the raw data is converted with JsonConverter inside the
 * success callback before it reaches the caller. Failures skip parsing and forward their code and
 * message unchanged.
 */
package com.seldeno.api;

import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RequiredParam;
import com.zenlavex.homemate.common.util.json.JsonConverter;

@HttpMethod("GET")
public class GetAcStatus extends SeldeNoBaseRequest<String> {


    @RequiredParam("m")
    private String m = "getAcStatus";

    @OptionalParam("rid")
    private String rid;

    @OptionalParam("deviceId")
    private String deviceId;


    /**
     * This is an overload, not an override: it takes a callback typed to ACStateV2 while the base
     * works in Strings, and it starts signing and sending through super.request.
     */
    public void request(final IRequestResult<ACStateV2> callback) {
        super.request(new HttpCallBack<String>() {
            @Override
            public void onSuccess(HttpResult<String> result) {
                if(callback != null) {

                    // The parsed state is handed on as-is, including whatever fromJson returns
                    // for an empty or malformed body.
                    ACStateV2  aCStateV2 = JsonConverter.getInstance().fromJson(result.getData(), ACStateV2.class);
                    callback.onSuccess("",aCStateV2);
                }
            }

            @Override
            public void onFail(int i, String s) {
                if(callback != null)
                    callback.onFail(i,s);
            }
        });
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


}
