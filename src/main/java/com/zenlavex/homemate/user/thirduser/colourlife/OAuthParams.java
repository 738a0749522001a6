/*
 * Builds query parameters for OAuthClient's two calls. The token call sends the application id,
 * the secret, the code and grant_type authorization_code. The user-info call sends only the access
 * token.
 */
package com.zenlavex.homemate.user.thirduser.colourlife;

import com.loopj.android.http.RequestParams;

public class OAuthParams {
    public static RequestParams buildTokenParams(String code){
        RequestParams params=new RequestParams();
        params.put("application_id", "YOUR_APPLICATION_ID");
        params.put("secret", "YOUR_SECRET");
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        return params;
    }

    public static RequestParams buildUserInfoParams(String accessToken){
        RequestParams params=new RequestParams();
        params.put("access_token", accessToken);
        return params;
    }
}
