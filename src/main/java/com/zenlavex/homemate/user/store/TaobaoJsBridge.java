/*
 * Exposes methods that page JavaScript in a WebView can call to open a product page, open the
 * shopping cart, or hand back page HTML. Before either open request, AlibcTradeSDK must be
 * initialized; if it is neither initialized nor initializing, an async init is started first.
 * Nothing is opened here: the built page, display options and extras are passed to every listener
 * in TaobaoListenerRegistry. Incoming HTML is parsed with jsoup into a description and an image
 * URL, which go to the same listeners.
 */
package com.zenlavex.homemate.user.store;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 淘宝店铺JS桥接
 */

public class TaobaoJsBridge {

    private Activity activity;
    public TaobaoJsBridge(Activity activity){
        this.activity=activity;
    }

    /**
     * 展示商品详情
     */
    @JavascriptInterface
    public void linkToTaobao(final String url){
        // The JavascriptInterface annotation is what lets the WebView expose this method to page
        // script. The WebView calls it on a background thread, not the UI thread.
        DebugLog.getStoreLog().info("JS展示商品详情");
        openProductDetail(url);
    }

    private void openProductDetail(final String goodsUrl){
        DebugLog.getStoreLog().info("展示商品详情");
        // There are three cases. If the SDK is already initialized, the page opens at once. If it
        // is neither initialized nor initializing, asyncInit starts and the page opens on success.
        // If an init is already in progress, the request is dropped and nothing opens.
        if(AlibcTradeSDK.initState.isInitialized()){
            openTaobaoPage(goodsUrl);
        }else if(!AlibcTradeSDK.initState.isInitializing()){
            AlibcTradeCommon.turnOffDebug();    // 关闭调试日志
            // The init uses the application instance from ViHomeProApp rather than the activity.
            // On failure only an error is logged, and no listener hears about it.
            AlibcTradeSDK.asyncInit(ViHomeProApp.getInstance(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    openTaobaoPage(goodsUrl);
                }
                @Override
                public void onFailure(int i, java.lang.String s) {
                    DebugLog.getStoreLog().error("淘宝SDK初始化失败");
                }
            });
        }
    }
    private void openTaobaoPage(String s){
        // exParams reaches the listeners as their trackParams argument. The taoke params argument
        // is always passed as null.
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");

        AlibcPage page = new AlibcPage(s);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5,false);
        // Every non-null listener in the registry receives the same page, showParams and exParams
        // objects, so a listener that changes them affects the listeners after it.
        Set<TaobaoOpenListener> listeners = TaobaoListenerRegistry.getInstance().getListeners();
        if(CollectionUtil.isNotEmpty(listeners)){
            for(TaobaoOpenListener listener : listeners){
                if(listener!=null){
                    listener.onOpenPage(page,showParams,null,exParams);
                }
            }
        }
    }

    /**
     * 跳转到淘宝购物车
     */
    @JavascriptInterface
    public void gotoShoppingCar() {
        DebugLog.getStoreLog().info("JS淘宝购物车");
        if(AlibcTradeSDK.initState.isInitialized()){
            openShoppingCart();
        }else if(!AlibcTradeSDK.initState.isInitializing()){
            AlibcTradeSDK.asyncInit(ViHomeProApp.getInstance(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    openShoppingCart();
                }
                @Override
                public void onFailure(int i, java.lang.String s) {
                    DebugLog.getStoreLog().error("淘宝SDK初始化失败");
                }
            });
        }
    }

    private void openShoppingCart() {
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        AlibcMyCartsPage myCartsPage = new AlibcMyCartsPage();
        // The cart follows the same init handling as product pages, but opens with OpenType.Auto
        // instead of OpenType.H5.
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Auto,false);
        Set<TaobaoOpenListener> listeners = TaobaoListenerRegistry.getInstance().getListeners();
        if(CollectionUtil.isNotEmpty(listeners)){
            for(TaobaoOpenListener listener : listeners){
                if(listener!=null){
                    listener.onOpenCart(myCartsPage,showParams,null,exParams);
                }
            }
        }
    }

    @JavascriptInterface
    public void showSource(String html) {
        // Both extracted values come back as empty strings when the HTML lacks them, so listeners
        // are notified even for pages with no match.
        parseAndNotify(html);
    }

    private void parseAndNotify(String html){
        Document doc = Jsoup.parse(html);
        String description=extractDescription(doc);
        String imageUrl=extractImageUrl(doc);
        Set<TaobaoOpenListener> listeners= TaobaoListenerRegistry.getInstance().getListeners();
        if(CollectionUtil.isNotEmpty(listeners)){
            for(TaobaoOpenListener listener : listeners){
                if(listener!=null){
                    listener.onSourceParsed(description,imageUrl);
                }
            }
        }
    }

    private String extractDescription(Document doc){
        String description="";
        if(doc!=null){
            // Takes the content attribute of the first meta tag named description. For example, a
            // meta tag named description with content "Soft towel" yields "Soft towel", and a page
            // without such a tag yields "".
            Elements metaDescriptions = doc.select("meta[name=description]");
            if(metaDescriptions!=null&&metaDescriptions.size()>0){
                Element metaDescription= metaDescriptions.get(0);
                description= metaDescription.attr("content");
            }
        }
        return description;
    }

    private String extractImageUrl(Document doc){
        String imageUrl="";
        if(doc!=null){
            // Uses the src of the first img element in document order. jsoup's attr returns ""
            // when src is absent.
            Elements images=doc.getElementsByTag("img");
            if(images!=null&&images.size()>0){
                    Element image=images.get(0);
                imageUrl=image.attr("src");
                DebugLog.getStoreLog().info("图片地址："+imageUrl);
            }
        }
        return imageUrl;
    }

}
