// Stand-in for the Alibaba Baichuan trade SDK (not served): a plain stand-in, only what the app calls.
// Init is local and succeeds; no Taobao account can sign in here ("not signed in"), and no trade
// ever completes (unpaid).
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    /** Failure code: the page needs a signed-in Taobao account. */
    public static final int NOT_SIGNED_IN = 14;

    /**
     * Opens the page's address in the given WebView; a page that needs an account fails with
     * NOT_SIGNED_IN. No trade completes, so onTradeSuccess is never called.
     */
    public static void show(Activity activity, WebView webView, WebViewClient webViewClient,
                            WebChromeClient webChromeClient, AlibcBasePage page, AlibcShowParams showParams,
                            AlibcTaokeParams taokeParams, Map<String, String> trackParams,
                            AlibcTradeCallback callback) {
        if (page.getUrl() == null) {
            callback.onFailure(NOT_SIGNED_IN, "not signed in");
        } else {
            webView.loadUrl(page.getUrl());
        }
    }
}
