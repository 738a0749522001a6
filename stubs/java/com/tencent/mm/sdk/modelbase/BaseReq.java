// Stand-in for the WeChat SDK model classes (not served): only what the app reads.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
