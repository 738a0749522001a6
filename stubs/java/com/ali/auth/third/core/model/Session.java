// Stand-in for the Alibaba account SDK (not served): a plain stand-in, only what the app calls.
package com.ali.auth.third.core.model;

public class Session {

    public String nick;
    public String avatarUrl;
    public String openId;
    public String topAccessToken;
}
