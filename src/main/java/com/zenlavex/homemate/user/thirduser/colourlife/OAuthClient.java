/*
 * Completes an OAuth login with two HTTP GETs. First the authorization code is exchanged for an
 * access token; then that token fetches the user's profile, which becomes a ThirdAccount. Each
 * response is JSON whose code field must be 0 and whose content object holds the data. Any other
 * outcome, including parse errors and HTTP failures, reports onError(1). The callback field is
 * read only when responses arrive, so it must be set before requestAccessToken.
 */
package com.zenlavex.homemate.user.thirduser.colourlife;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.common.log.DebugLog;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth认证
 */

public class OAuthClient {
    private static final String TOKEN_URL = "https://login.example/oauth/access_token";
    private static final String USER_INFO_URL = "https://login.example/oauth/user/info";

    private Context context;
    private OAuthCallback callback;
    private AsyncHttpClient tokenClient;
    private AsyncHttpClient userInfoClient;
    public OAuthClient(Context context){
        this.context=context;
    }

    /**
     * Removes every "?", splits on "&", and returns the first piece containing "code=" with
     * "code=" removed. For example, "?code=abc&state=1" becomes "code=abc&state=1", then
     * "code=abc", then "abc". Returns "" for null or when no piece matches.
     */
    public static String extractCode(String url) {
        String code = "";
        try {
            if (url != null) {
                url=url.replace("?", "");
                String[] params = url.split("&");
                for (String param : params) {
                    if (param.contains("code=")) {
                        code = param.replace("code=", "");
                        return code;
                    }
                    DebugLog.getCommAlt().debug("param:" + param);
                }
            }
        } catch (NullPointerException ignored) {

        }
        return code;
    }

    public void requestAccessToken(String code){
        sendTokenRequest(code, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // new String(bytes) decodes the body with the platform default charset.
                String response=new String(bytes);
                DebugLog.getCommAlt().info(String.format("Get token, statusCode:%s",statusCode));
                try {
                    JSONObject jObect= new JSONObject(response);
                    // A missing code field reads as -1, so only an explicit 0 counts as success.
                    // Every path that does not return ends at notifyError(1).
                    int resultCode=jObect.optInt("code",-1);
                    if(resultCode==0){
                        // getJSONObject throws when content is missing; the catch logs it, and
                        // execution then falls through to notifyError.
                        JSONObject content= jObect.getJSONObject("content");
                        if(content!=null){
                            String accessToken=content.optString("access_token");
                            // An empty or absent access_token counts as failure. A non-empty one
                            // goes straight into requestUserInfo, and the return skips the error
                            // report.
                            if(!TextUtils.isEmpty(accessToken)){
                                requestUserInfo(accessToken);
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    DebugLog.getCommAlt().errorTrace(e);
                } catch (Exception e) {
                    DebugLog.getCommAlt().errorTrace(e);
                }
                notifyError(1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                DebugLog.getCommAlt().warn("Faile to get token。statusCode："+statusCode);
                notifyError(1);
            }
        });
    }

    private void requestUserInfo(final String accessToken){
        sendUserInfoRequest(accessToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String response=new String(bytes);
                DebugLog.getCommAlt().info(String.format("Get user info:%s",response));
                try {
                    JSONObject jObect= new JSONObject(response);
                    int resultCode=jObect.optInt("code",-1);
                    if(resultCode==0){
                        JSONObject content= jObect.getJSONObject("content");
                        if(content!=null){
                            String openId=content.optString("openid");
                            String headImageUrl=content.optString("head_img_url");
                            String nickname=content.optString("nickname");
                            String mobile=content.optString("mobile");
                            // Maps the profile onto a ThirdAccount: openid becomes thirdId,
                            // head_img_url the file, mobile the phone and nickname the third-party
                            // user name. The access token is kept, and register type is set to 9.
                            // optString gives "" for absent fields, so missing values become empty
                            // strings, not null.
                            ThirdAccount account=new ThirdAccount();
                            account.setThirdId(openId);
                            account.setRegisterType(9);
                            account.setFile(headImageUrl);
                            account.setPhone(mobile);
                            account.setToken(accessToken);
                            account.setThirdUserName(nickname);
                            if(callback!=null){
                                callback.onAccountReceived(account);
                            }
                            // Returning here skips notifyError even when no callback is set, so a
                            // successful fetch is never reported as an error.
                            return;
                        }
                    }
                } catch (JSONException e) {
                    DebugLog.getCommAlt().errorTrace(e);
                } catch (Exception e) {
                    DebugLog.getCommAlt().errorTrace(e);
                }
                notifyError(1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                DebugLog.getCommAlt().warn("Faile to get user info。statusCode："+statusCode);
                notifyError(1);
            }
        });
    }

    public void sendTokenRequest(String code,AsyncHttpResponseHandler handler){
        // An empty code or a null handler makes this return silently, so the caller then gets
        // neither a success nor an error callback.
        if(TextUtils.isEmpty(code)||handler==null){
            return;
        }
        // A new client is created per request and kept in a field so cancelRequests can stop it.
        // Its timeout is 10000 ms.
        tokenClient = new AsyncHttpClient();
        tokenClient.setTimeout(10000);
        RequestParams params = OAuthParams.buildTokenParams(code);
        DebugLog.getCommAlt().debug("urlStr:"+TOKEN_URL);
        tokenClient.get(TOKEN_URL,params,handler);
    }

    public void sendUserInfoRequest(String accessToken,AsyncHttpResponseHandler handler){
        // An empty token or a null handler returns silently, so the user-info step then produces
        // no callback.
        if(TextUtils.isEmpty(accessToken)||handler==null){
            return;
        }
        userInfoClient = new AsyncHttpClient();
        userInfoClient.setTimeout(10000);
        RequestParams params = OAuthParams.buildUserInfoParams(accessToken);
        DebugLog.getCommAlt().debug("urlStr:"+USER_INFO_URL);
        userInfoClient.get(USER_INFO_URL,params,handler);
    }

    public void cancelRequests(){
        if(tokenClient!=null){
            // Passing true lets requests that are already running be interrupted, not just queued
            // ones.
            tokenClient.cancelAllRequests(true);
        }
        if(userInfoClient!=null){
            userInfoClient.cancelAllRequests(true);
        }
    }

    private void notifyError(int code){
        if(callback!=null){
            callback.onError(code);
        }
    }

    public void setCallback(OAuthCallback callback) {
        this.callback = callback;
    }

    public interface OAuthCallback{
        void onAccountReceived(ThirdAccount account);
        void onError(int errorCode);
    }
}
