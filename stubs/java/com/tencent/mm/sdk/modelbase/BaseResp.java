// Stand-in for the WeChat SDK model classes (not served): only what the app reads.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
