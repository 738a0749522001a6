/*
 * Receives what TaobaoJsBridge produces. onOpenPage and onOpenCart carry a page, its display
 * options and tracking extras for the receiver to open. onSourceParsed carries text and an image
 * URL parsed from page HTML.
 */
package com.zenlavex.homemate.user.store;

import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public interface TaobaoOpenListener {
    void onOpenPage(AlibcBasePage page,AlibcShowParams showParams,AlibcTaokeParams taokeParams,Map<String, String> trackParams);
    void onSourceParsed(String description,String imageUrl);
    void onOpenCart(AlibcBasePage page,AlibcShowParams showParams,AlibcTaokeParams taokeParams,Map<String, String> trackParams);
}
