// Stand-in for the Alibaba Baichuan trade SDK (not served): a plain stand-in, only what the app calls.
// Init is local and succeeds; no Taobao account can sign in here ("not signed in"), and no trade
// ever completes (unpaid).
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.InitState;

public class AlibcTradeSDK {

    public static InitState initState = new InitState();

    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        initState.setState(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initState.setState(2);
                callback.onSuccess();
            }
        });
    }
}
