/*
 * Builds one GET call whose annotated fields become query parameters, then adapts the typed
 * base-class callback to the SDK's IRequestResult. Callers set cmd and rid, which are marked
 * required, plus any optional fields, and then call request. On success only the response data is
 * passed on, with an empty message string; failures pass their code and text through unchanged.
 */
package com.seldeno.api;

import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.AcIr;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RequiredParam;

@HttpMethod("GET")
public class GetAcIrByCmd extends SeldeNoBaseRequest<AcIr> {


    /**
     * Fixed value sent as the required m parameter; there is no setter here, so each instance
     * sends the same value.
     */
    @RequiredParam("m")
    private String m = "getAcIrByCmd";

    @OptionalParam("deviceId")
    private String deviceId;


    @RequiredParam("cmd")
    private String cmd;


    @OptionalParam("value")
    private String value;

    /**
     * Sent as 0 unless setSave is called.
     */
    @OptionalParam("save")
    private int save = 0;


    @RequiredParam("rid")
    private String rid;


    public void request(final IRequestResult<AcIr> callback) {
        super.request(new HttpCallBack<AcIr>() {

            @Override
            public void onSuccess(HttpResult<AcIr> result) {
                // With a null callback the response is dropped instead of throwing.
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getSave() {
        return save;
    }

    public void setSave(int save) {
        this.save = save;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

}
