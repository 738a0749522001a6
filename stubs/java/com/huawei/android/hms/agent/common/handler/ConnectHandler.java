// Stand-in for the Huawei HMS push agent (not served): a plain stand-in, only what the app calls.
// There is no HMS on this host, so every call reports that HMS is missing (never success).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {

    void onConnect(int rst);
}
