// Stand-in for the Huawei HMS push agent (not served): a plain stand-in, only what the app calls.
// There is no HMS on this host, so every call reports that HMS is missing (never success).
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {

    /** Result code: the HMS service is not installed. */
    public static final int HMS_MISSING = -1005;

    public static boolean init(Application app) {
        return false;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(HMS_MISSING);
    }

    public static class Push {

        public static void getToken(GetTokenHandler handler) {
            handler.onResult(HMS_MISSING);
        }

        public static void enableReceiveNotifyMsg(boolean enable, EnableReceiveNotifyMsgHandler handler) {
            handler.onResult(HMS_MISSING);
        }
    }
}
