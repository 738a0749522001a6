/*
 * Requests key data for the remotes named in rids and gives the caller an IrDataList wrapping the
 * returned IrData list. Like the other locale-aware requests, it fills lanCode from the device
 * locale when that field is empty. It then hands off to the base class, which signs and sends the
 * call; failures forward their code and message.
 */
package com.seldeno.api;

import android.text.TextUtils;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.IrData;
import com.seldeno.app.data.IrDataList;
import com.seldeno.util.LanguageUtil;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RequiredParam;

import java.util.List;

/*
 * 获取遥控按键数据
 */
@HttpMethod("GET")
public class GetMKeys extends SeldeNoBaseRequest<List<IrData>> {


    @RequiredParam("m")
    private String m = "getMKeys";

    /**
     * A single string parameter; how several ids are combined in it is left to the caller.
     */
    @RequiredParam("rids")
    private String rids;

    @OptionalParam("lanCode")
    private String lanCode;

    public void request(final IRequestResult<IrDataList> callback) {

        if(TextUtils.isEmpty(lanCode)){
            lanCode = LanguageUtil.getLanguageCode(KookongSDK.getContext());
        }



        super.request(new HttpCallBack<List<IrData>>() {

            @Override
            public void onSuccess(HttpResult<List<IrData>> result) {
                if(callback != null) {

                    IrDataList irDataList = new IrDataList();
                    // The wrapper is built even when the payload is absent, so onSuccess receives
                    // a non-null IrDataList.
                    irDataList.setIrDataList(result.getData());
                    callback.onSuccess("", irDataList);
                }
            }

            @Override
            public void onFail(int i, String s) {
                if(callback != null)
                    callback.onFail(i,s);
            }
        });
    }

    public String getRids() {
        return rids;
    }

    public void setRids(String rids) {
        this.rids = rids;
    }

    public String getLanCode() {
        return lanCode;
    }

    public void setLanCode(String lanCode) {
        this.lanCode = lanCode;
    }
}
