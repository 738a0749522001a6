/*
 * Fetches a default state for an optional rid and returns it as an ACStateV2, parsing the String
 * payload with JsonConverter in the success callback; failures pass through untouched.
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
public class GetDefaultACStatus extends SeldeNoBaseRequest<String> {


    /**
     * Fixed value for the required m parameter; it differs from the one GetAcStatus sends.
     */
    @RequiredParam("m")
    private String m = "getAcDefaultStatus";


    @OptionalParam("rid")
    private String rid;


    public void request(final IRequestResult<ACStateV2> callback) {
        super.request(new HttpCallBack<String>() {

            @Override
            public void onSuccess(HttpResult<String> result) {
                if(callback != null) {
                    // Parsing happens only when a callback exists, and its result, null or not,
                    // goes straight to onSuccess.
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
}
