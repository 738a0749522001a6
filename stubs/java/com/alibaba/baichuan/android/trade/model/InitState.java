// Stand-in for the Alibaba Baichuan trade SDK (not served): a plain stand-in, only what the app calls.
// Init is local and succeeds; no Taobao account can sign in here ("not signed in"), and no trade
// ever completes (unpaid).
package com.alibaba.baichuan.android.trade.model;

public class InitState {

    private volatile int state;

    public boolean isInitialized() {
        return state == 2;
    }

    public boolean isInitializing() {
        return state == 1;
    }

    /** 0 not started, 1 running, 2 done. */
    public void setState(int state) {
        this.state = state;
    }
}
