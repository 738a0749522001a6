// Stand-in for the Alibaba Baichuan trade SDK (not served): a plain stand-in, only what the app calls.
// Init is local and succeeds; no Taobao account can sign in here ("not signed in"), and no trade
// ever completes (unpaid).
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {

    @Override
    public String getUrl() {
        return null;
    }
}
