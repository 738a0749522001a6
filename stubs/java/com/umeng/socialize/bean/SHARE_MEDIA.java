// Stand-in for the Umeng share SDK (not served): a plain stand-in, only what the app calls.
// No platform is reachable here, so no third-party sign-in ever completes ("not signed in").
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA
}
