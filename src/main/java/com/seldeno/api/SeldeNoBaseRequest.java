/*
 * Abstract base for these GET requests: it adds the shared appId, sn, source and sign parameters,
 * then delegates to BaseHttpRequest. Each call to request refreshes all four from KookongSDK and a
 * new random value, so every send carries its own signature. Subclasses reach it through
 * super.request from their typed request methods.
 */
package com.seldeno.api;

import com.hzy.tvmao.KookongSDK;
import com.seldeno.util.HmacSha1Util;
import com.zenlavex.common.http.BaseHttpRequest;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RestMethodExtUrlParam;
import com.zenlavex.common.http.annotations.RestMethodUrl;
import com.zenlavex.homemate.common.log.DebugLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

@RestMethodUrl("https://ir.service.example/")
@RestMethodExtUrlParam("service")
abstract class SeldeNoBaseRequest<T> extends BaseHttpRequest<T> {

    /**
     * The android default is replaced by KookongSDK.getAPPID() on every request.
     */
    @OptionalParam("appId")
    private String appId = "android";
    @OptionalParam("sn")
    private String sn;
    @OptionalParam("sign")
    private String sign;
    @OptionalParam("source")
    private String source;

    @Override
    public void request(HttpCallBack<T> callBack) {
        setSource(KookongSDK.getSource());
        setAppId(KookongSDK.getAPPID());
        // A random UUID without its four dashes leaves 32 hex characters, new for each call.
        setSn(UUID.randomUUID().toString().replace("-", ""));
        try {
            // The sign is the HMAC-SHA1 of sn keyed with the app key, written as 40 lowercase hex
            // characters. If signing throws, the error is only logged and the request below is
            // still sent.
            setSign(HmacSha1Util.hmacSha1Hex(sn, KookongSDK.getAppKey()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            DebugLog.getLogger().errorTrace(e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DebugLog.getLogger().errorTrace(e);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            DebugLog.getLogger().errorTrace(e);
        }
        super.request(callBack);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
