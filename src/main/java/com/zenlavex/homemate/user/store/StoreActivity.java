/*
 * Shows a shopping web page inside the base WebView activity and decides, link by link, whether to
 * load it in place, hand it to an installed app, or start an account authorization. onCreate reads
 * the intent flags, onResume loads the start URL once, and shouldOverrideUrlLoading sends in-page
 * links through loadOrRedirectUrl. The page callbacks keep the title, the progress bar and the
 * try-again layout in step, and push the page source and share description to a JavaScript
 * interface. onSourceParsed then fills the share description and icon used by the share channels.
 * The activity registers with TaobaoListenerRegistry in onCreate, so its onOpenPage and onOpenCart
 * can show trade pages in this WebView, and it unregisters in onDestroy.
 */
package com.zenlavex.homemate.user.store;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.common.ad.ADInfo;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.ThirdBindRequest;
import com.zenlavex.homemate.user.ShareInfoFetcher;
import com.zenlavex.homemate.user.thirduser.taobao.TaobaoAuthManager;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.NetworkUtil;
import com.zenlavex.homemate.util.StatTracker;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.UrlValidator;
import com.zenlavex.homemate.webview.BaseWebViewActivity;
import com.zenlavex.homemate.wxapi.OnResponseListener;
import com.zenlavex.homemate.wxapi.WXShare;

import java.util.Map;

/**
 * 购物商店。
 */
public class StoreActivity extends BaseWebViewActivity implements View.OnClickListener, ShareInfoFetcher.ShareInfoListener, TaobaoOpenListener {
    private ImageView shareImage;
    private ImageView closeImage;
    private ImageView backImage;
    private ProgressBar progressBar;
    private TextView titleText;
    private RelativeLayout webViewContainer;
    private ADInfo adInfo;
    /**
     * True only between onResume and onPause; while it is false, shouldOverrideUrlLoading does
     * nothing and returns false.
     */
    private boolean webViewActive = false;
    /**
     * Set by loadOrRedirectUrl so that onResume loads the start URL only on the first resume.
     */
    private boolean urlLoaded;
    private String webTitle;
    private boolean isSetWebTitle = false;
    private boolean needShowShare = false;
    private String webUrl;
    /**
     * Filled by onSourceParsed; until then it is null and the share calls pass null as the icon.
     */
    private Bitmap shareIcon;
    /**
     * Set to the default text in onCreate only when sharing is shown; otherwise it stays null
     * until onSourceParsed runs.
     */
    private String shareDescription;
    private WXShare wxShare;
    /**
     * Holds a qiao.baidu.com URL that loadOrRedirectUrl replaced with m.baidu.com. onPageFinished
     * loads it again, and goBackInWebView steps back one extra page while it is non-empty, then
     * clears it.
     */
    private String tempUrl = "";
    /**
     * 加载是否出错
     */
    private boolean loadError = false;
    /**
     * 加载失败提示布局
     */
    private LinearLayout tryAgainLayout;
    /**
     * 加载失败提示
     */
    private ImageView tryAgainImage;
    private TextView tryAgainText;
    /**
     * 是否为优品页面
     */
    private boolean isSuperiorProduct;
    /**
     * true：需要统计时间
     */
    private boolean isCalculateTime;
    /**
     * Created lazily the first time a login page needs authorization, then reused.
     */
    private TaobaoAuthManager taobaoAuthHelper;
    /**
     * Created on the first received account and reused for later binds.
     */
    private ThirdBindRequest taobaoAuthTask;
    /**
     * 实例
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        backImage = (ImageView) findViewById(R.id.back_image_icon);
        closeImage = (ImageView) findViewById(R.id.close_image_icon);
        shareImage = (ImageView) findViewById(R.id.iv_share);
        backImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.load_progress_icon);
        titleText = (TextView) findViewById(R.id.title_text);
        webViewContainer = (RelativeLayout) findViewById(R.id.rl_webview);
        tryAgainLayout = (LinearLayout) findViewById(R.id.ll_try_again);
        tryAgainImage = (ImageView) findViewById(R.id.iv_try_again);
        tryAgainText = (TextView) findViewById(R.id.tv_try_again);
        tryAgainImage.setOnClickListener(this);
        tryAgainText.setOnClickListener(this);

        // May be null; loadStartUrl then falls back to the default URL.
        adInfo = (ADInfo) getIntent().getSerializableExtra("adInfo");
        isSetWebTitle = getIntent().getBooleanExtra("is_set_web_title", false);
        if (isSetWebTitle) {
            webTitle = getIntent().getStringExtra("web_title");
        }
        needShowShare = getIntent().getBooleanExtra("need_show_share", false);
        isSuperiorProduct = getIntent().getBooleanExtra("isSuperiorProduct", false);
        isCalculateTime = getIntent().getBooleanExtra("isCalculateTime", false);
        // The share icon is shown only when requested; the helper is created here so that onStart
        // can register it.
        if (needShowShare) {
            shareDescription = getString(R.string.share_default_description);
            shareImage.setVisibility(View.VISIBLE);
            ensureWXShare();
        }
        //注册监听
        TaobaoListenerRegistry.getInstance().register(this);
        // Kept for the anonymous Runnable in showTaobaoPage, which passes it to AlibcTrade.show.
        activity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needShowShare) {
            if (wxShare != null) {
                wxShare.register();
            }
        }
    }

    @Override
    public ViewGroup getWebViewContainer() {
        return webViewContainer;
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return false;
    }

    @Override
    protected void configureSettings(WebSettings webSettings) {
        // JavaScript is enabled in the settings because onPageFinished runs javascript: URLs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends a fixed marker to the existing user agent string instead of replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ";zhijia365");
        webSettings.setLoadWithOverviewMode(true);//是否使用overview模式加载页面
        // When online, the cache is bypassed; when offline, cached copies are preferred, so a page
        // seen before can still open.
        if (NetworkUtil.isNetworkConnected(mContext)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        DebugLog.getCommAlt().debug("newProgress:" + newProgress);
        // The bar is visible only for progress strictly between 0 and 100. For example, 45 shows
        // it, while 0 or 100 hides it.
        if (newProgress > 0 && newProgress < 100) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            hideProgressBar();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        DebugLog.getCommAlt().debug("title:" + title);
        // webUrl is the address used by every share channel. It is refreshed on each received
        // title, so it follows the current page.
        webUrl = view.getUrl();
        updateTitle(title);
    }

    /**
     * Returns true only when the URL was passed to loadOrRedirectUrl. An empty URL, a link opened
     * in an external app, or an unmatched scheme returns false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DebugLog.getCommAlt().debug("url:" + url);
        boolean handled = false;
        if (webViewActive) {
            if (TextUtils.isEmpty(url)) {
                DebugLog.getNavigation().error("the override url must not be null");
            } else if (UrlValidator.isValidUrl(url)) {
                loadOrRedirectUrl(url);
                handled = true;
            } else if (url.startsWith("taobao:")) {
                if (AppUtils.isPackageInstalled(getApplicationContext(), "com.taobao.taobao") && !isSuperiorProduct) {
                    openExternalUrl(url, true);
                } else {
                    url = url.replace("taobao:", "http:");
                    loadOrRedirectUrl(url);
                    handled = true;
                }
            } else if (url.startsWith("tmall:")) {//天猫
                // If the package is not installed, nothing happens and false is returned.
                if (AppUtils.isPackageInstalled(getApplicationContext(), "com.tmall.wireless")) {
                    openExternalUrl(url, true);
                }
            }
        }
        return handled;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!isFinishingOrDestroyed()) {
            // After an error, the try-again layout stays visible until a retry click clears
            // loadError.
            if (!loadError) {
                tryAgainLayout.setVisibility(View.GONE);
                webViewContainer.setVisibility(View.VISIBLE);
            }
            // Sends the html element's innerHTML, wrapped in head tags, to showSource. The next
            // line sends the content of the share-description meta tag to showDescription.
            view.loadUrl("javascript:window.jsinterface.showSource('<head>'+" +
                    "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            view.loadUrl("javascript:window.jsinterface.showDescription(document.querySelector('meta[name=\"share-description\"]').getAttribute('content'));");
            String title = view.getTitle();
            DebugLog.getCommAlt().debug("url:" + url + ",title:" + title);
            if (url.contains("m.baidu.com") || url.contains("www.baidu.com")) {
                loadUrl(tempUrl);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String title = view.getTitle();
        DebugLog.getCommAlt().debug("url:" + url + ",title:" + title);
        updateTitle(title);
    }


    /**
     * 错误信息
     *
     * @param view
     * @param errorCode  the error code corresponding to an ERROR_*
     * @param description A String describing the error
     * @param failingUrl The url that failed to load. This is the url which resulted in the callback, which may not be the main page url.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (!isFinishingOrDestroyed()) {
            DebugLog.getCommAlt().warn("errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
            // Setting loadError keeps onPageFinished from showing the WebView again until the user
            // retries.
            loadError = true;
            tryAgainLayout.setVisibility(View.VISIBLE);
            webViewContainer.setVisibility(View.GONE);
            hideProgressBar();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        if (!isFinishingOrDestroyed()) {
            DebugLog.getCommAlt().warn("error:" + error);
            hideProgressBar();
        }
    }

    private void hideProgressBar() {
        // INVISIBLE keeps the bar's space in the layout, so the page does not shift when the bar
        // toggles.
        if (!isFinishing() && progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 如果是{@link #isSetWebTitle}为false，则说明是没有指定标题的，标题由网页传递过来。
     *
     * @param title
     */
    private void updateTitle(String title) {
        // In superior-product mode the title view is hidden but still gets its text, so the share
        // methods that read titleText still have a title.
        if (isSuperiorProduct) {
            titleText.setVisibility(View.INVISIBLE);
        }
        // A fixed title from the intent always wins over page titles. An empty page title leaves
        // the current text in place.
        if (isSetWebTitle) {
            titleText.setText(webTitle);
        } else if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    /**
     * Picks the start URL in this order: the intent's "webURL" extra, then a non-empty adInfo URL,
     * then the built-in default. For example, if both webURL and adInfo are set, webURL is used.
     */
    private void loadStartUrl() {
        String startUrl = "http://shop.example/zjyp";
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getUrl())) {
            DebugLog.getCommAlt().info("显示H5.adInfo:" + adInfo);
            startUrl = adInfo.getUrl();
        }
        String webURL = getIntent().getStringExtra("webURL");
        startUrl = TextUtils.isEmpty(webURL) ? startUrl : webURL;
        loadOrRedirectUrl(startUrl);
    }

    private void loadOrRedirectUrl(String url) {
        if (!isFinishingOrDestroyed()) {
            DebugLog.getCommAlt().debug("url:" + url);
            // The link is kept in tempUrl and m.baidu.com loads first. onPageFinished then loads
            // the saved link.
            if (url.contains("qiao.baidu.com")) {
                tempUrl = url;
                url = "http://m.baidu.com";
            }
            // Marked before the branches below, so it is set even when this activity finishes
            // instead of loading.
            urlLoaded = true;
            String jumpUrl = "";
            if (url.contains("taobao")) {
                if (url.startsWith("http:")) {
                    jumpUrl = url.substring("http:".length(), url.length());
                } else if (url.startsWith("https:")) {
                    jumpUrl = url.substring("https:".length(), url.length());
                }
                DebugLog.getNavigation().info("jumpUrl:" + jumpUrl);
                //优品授权，需要已安装淘宝
                if (url.contains("login.m.taobao") && AppUtils.isPackageInstalled(getApplicationContext(), "com.taobao.taobao") && isSuperiorProduct) {
                    if (new ThirdAccountDao().getAccountByUserAndType(userId, 8) == null) {
                        if (taobaoAuthHelper == null) {
                            taobaoAuthHelper = new TaobaoAuthManager(mContext);
                            taobaoAuthHelper.setListener(this);
                        }
                        taobaoAuthHelper.authorize(getApplication());
                    }
                }
                // Outside superior-product mode, an installed app takes the link and this activity
                // finishes. Otherwise the page loads here, even while authorization is running.
                if (AppUtils.isPackageInstalled(getApplicationContext(), "com.taobao.taobao") && !isSuperiorProduct) {
                    String taobaoUrl = "taobao:" + jumpUrl;
                    openExternalUrl(taobaoUrl, false);
                    finish();
                } else {
                    loadUrl(url);
                }
            } else {
                loadUrl(url);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; the default handling, which closes the
        // activity, runs only when there is no history.
        if (keyCode == KeyEvent.KEYCODE_BACK && goBackInWebView()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 如果能返回则web页面退到上一页面并返回true，否则返回false。
     */
    private boolean goBackInWebView() {
        boolean backSucceeded;
        if (canGoBack()) {
            // A non-empty tempUrl means the m.baidu.com page sits in history, so one extra goBack
            // skips it. Clearing tempUrl limits this to once.
            if (!StringUtil.isEmpty(tempUrl)) {
                DebugLog.getNavigation().warn("the tempUrl is:" + tempUrl + ",go back again to ensure go to the main page...");
                goBack();
                tempUrl = "";
            }
            if (canGoBack()) {
                goBack();
            }
            // Returns true whenever history existed at entry, even if the second goBack was
            // skipped.
            backSucceeded = true;
        } else {
            backSucceeded = false;
        }
        return backSucceeded;
    }

    /**
     * @param url      跳转的外部连接
     * @param backHome 在跳出WebView页面后是否回到原点
     */
    private void openExternalUrl(String url, boolean backHome) {
        if (TextUtils.isEmpty(url)) {
            DebugLog.getNavigation().debug("the url must not be null");
        } else {
            DebugLog.getNavigation().verbose("third activity url:" + url);
            Intent intent = new Intent();
            // An ACTION_VIEW intent lets the system pick the app registered for the link's scheme,
            // such as "taobao:" or "tmall:".
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            // With backHome set, the WebView rewinds to its first page, so returning to this
            // activity shows the start page.
            if (backHome) {
                goBackToStart();
            }
        }
    }

    /**
     * goBack直到回到初始页面
     */
    private void goBackToStart() {
        // Stops the current load before rewinding through history.
        stopLoading();
        // Each goBackInWebView call steps back once, or twice when tempUrl is set. The loop ends
        // when canGoBack reports no more history.
        while (canGoBack()) {
            DebugLog.getNavigation().info(">>>>>>>>goback<<<<<<<<");
            goBackInWebView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Link handling in shouldOverrideUrlLoading works again once the activity is in the
        // foreground.
        webViewActive = true;
        if (!urlLoaded) {
            loadStartUrl();
        }
        // Starts a timed stat event that onDestroy ends.
        if (isCalculateTime) {
            StatTracker.trackCustomBeginKVEvent(getString(R.string.MTAClick_Me_shop_ID));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webViewActive = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_icon:
                // Works like the hardware back key, but finishes directly when no history remains.
                if (!goBackInWebView()) {
                    finish();
                }
                break;
            case R.id.close_image_icon:
                finish();
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
            case R.id.iv_try_again:
            case R.id.tv_try_again:
                // Clearing loadError before the reload lets onPageFinished show the WebView again
                // if the retry succeeds.
                loadError = false;
                tryAgainLayout.setVisibility(View.GONE);
                reloadPage();
                break;
        }
    }

    /**
     * 创建并显示分享弹窗。
     */
    private void showShareDialog() {
        // Popup channels map as follows: 1 to shareToWeChat, 2 to shareToWeChatMoments, 3 to
        // copyLink, and 4 to the system share sheet. Any other value does nothing.
        new SharePopup(this, new SharePopup.OnShareListener() {
            @Override
            public void onShareChannelSelected(int channel) {
                switch (channel) {
                    case 1:
                        shareToWeChat();
                        break;
                    case 2:
                        shareToWeChatMoments();
                        break;
                    case 3:
                        copyLink();
                        break;
                    case 4:
                        shareBySystem();
                        break;
                }
            }
        }).show();
    }

    /**
     * Creates the share helper if needed, then records a share event with the current title. It
     * shares webUrl with shareDescription and shareIcon, either of which may still be null or the
     * default.
     */
    private void shareToWeChat() {
        ensureWXShare();
        String title = titleText.getText().toString();
        StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Share_ID),
                getString(R.string.MTAClick_Property_Share_Title), title,
                getString(R.string.MTAClick_Property_Share_Result), getString(R.string.MTAClick_Property_Share_Success),
                getString(R.string.MTAClick_Property_Shares_Channel), getString(R.string.MTAClick_Property_Share_Weixin));
        wxShare.shareUrl(0, mAppContext, webUrl, title, shareDescription, shareIcon);
    }

    /**
     * Same flow as shareToWeChat with the other channel value; the title is read from titleText
     * twice.
     */
    private void shareToWeChatMoments() {
        ensureWXShare();
        StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Share_ID),
                getString(R.string.MTAClick_Property_Share_Title), titleText.getText().toString(),
                getString(R.string.MTAClick_Property_Share_Result), getString(R.string.MTAClick_Property_Share_Success),
                getString(R.string.MTAClick_Property_Shares_Channel), getString(R.string.MTAClick_Property_Share_friend));
        wxShare.shareUrl(1, mAppContext, webUrl, titleText.getText().toString(), shareDescription, shareIcon);
    }

    private void copyLink() {
        // Does nothing until a title callback has set webUrl.
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newRawUri("webURL", Uri.parse(webUrl));
        // The share event is recorded before the clip is set, and it uses the URL as the title
        // property.
        StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Share_ID),
                getString(R.string.MTAClick_Property_Share_Title), webUrl,
                getString(R.string.MTAClick_Property_Share_Result), getString(R.string.MTAClick_Property_Share_Success),
                getString(R.string.MTAClick_Property_Shares_Channel), getString(R.string.MTAClick_Property_Share_link));
        clipboardManager.setPrimaryClip(clipData);
        ToastUtil.showToast(getString(R.string.copy_success));
    }

    /**
     * Creates the helper once and keeps it for later shares. Success and cancel are ignored, and
     * failures are only logged.
     */
    private void ensureWXShare() {
        if (wxShare == null && wxShare == null) {
            wxShare = new WXShare(mAppContext);
            wxShare.setListener(new OnResponseListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFail(String message) {
                    DebugLog.getThirdParty().error(message);
                }
            });
        }
    }

    private void shareBySystem() {
        StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Share_ID),
                getString(R.string.MTAClick_Property_Share_Title), webUrl,
                getString(R.string.MTAClick_Property_Share_Result), getString(R.string.MTAClick_Property_Share_Success),
                getString(R.string.MTAClick_Property_Shares_Channel), getString(R.string.MTAClick_Property_Shares_system));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Title and URL are sent as two lines in one text, for example "Shop" on the first line
        // and the URL on the second.
        intent.putExtra(Intent.EXTRA_TEXT, titleText.getText().toString() + "\n" + webUrl);
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wxShare != null) {
            wxShare.unregister();
        }
        // Ends the timed event begun in onResume. The product-detail end event below is sent on
        // every destroy.
        if (isCalculateTime) {
            StatTracker.trackCustomEndKVEvent(getString(R.string.MTAClick_Me_shop_ID));
        }
        StatTracker.trackCustomEndKVEvent(getString(R.string.MTAClick_Product_detail_ID));
        //注销监听
        TaobaoListenerRegistry.getInstance().unregister(this);
        System.gc();
    }

    @Override
    public void onSourceParsed(String description, String shareIcon) {
        DebugLog.getThirdParty().info("description:" + description);
        // Falls back to the default description when the page gives none.
        shareDescription = TextUtils.isEmpty(description)
                ? getString(R.string.share_default_description) : description;
        if (TextUtils.isEmpty(shareIcon)) {
            this.shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.share_default_icon);
        } else {
            // A scheme-relative icon address such as one starting with "//" gets an "http:" prefix
            // before it is loaded.
            if (!shareIcon.startsWith("http:") && !shareIcon.startsWith("https:")) {
                shareIcon = "http:" + shareIcon;
            }
            this.shareIcon = ImageLoader.getInstance().loadBitmap(shareIcon);
        }
    }

    /**
     * Product-detail and cart requests both take the same path into showTaobaoPage.
     */
    @Override
    public void onOpenPage(AlibcBasePage page, AlibcShowParams showParams, AlibcTaokeParams taoKeParams, Map<String, String> trackParam) {
        DebugLog.getThirdParty().info("展示商品详情");
        showTaobaoPage(page, showParams, taoKeParams, trackParam);
    }

    @Override
    public void onOpenCart(AlibcBasePage page, AlibcShowParams showParams, AlibcTaokeParams taoKeParams, Map<String, String> trackParam) {
        DebugLog.getThirdParty().info("打开购物车");
        showTaobaoPage(page, showParams, taoKeParams, trackParam);
    }

    /**
     * 展示淘宝页面
     *
     * @param page        打开的页面
     * @param showParams  展示参数
     * @param taoKeParams 淘客参数（未使用）
     * @param trackParam  打点参数
     */
    public void showTaobaoPage(final AlibcBasePage page, final AlibcShowParams showParams, final AlibcTaokeParams taoKeParams, final Map<String, String> trackParam) {
        // Runs on the UI thread because the WebView and its clients from webViewHelper belong to
        // it. The taoKeParams argument is not passed on; null goes in its place.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlibcTrade.show(activity, webViewHelper.getWebView(), webViewHelper.getWebViewClient(), webViewHelper.getWebChromeClient(), page, showParams, null, trackParam, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult result) {
                        DebugLog.getThirdParty().info("打开电商组件成功");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DebugLog.getThirdParty().error("打开电商组件失败 code=" + code + ";msg = " + msg);
                    }
                });
            }
        });
    }

    /**
     * After authorization, binds the received account to userId as type 8 through a lazily created
     * ThirdBindRequest. On result 0 the WebView steps back one page; any other result only logs a
     * warning.
     */
    @Override
    public void onShareAccountReceived(ThirdAccount thirdAccount) {
        if (isFinishingOrDestroyed()) {
            DebugLog.getCommAlt().warn("isFinishingOrDestroyed");
        } else {
            // One anonymous request object is kept and reused, and each call sets fresh bind
            // parameters on it.
            if (taobaoAuthTask == null) {
                taobaoAuthTask = new ThirdBindRequest(mAppContext) {
                    @Override
                    public void onThirdBindResult(int result) {
                        if (result == 0) {
                            DebugLog.getThirdParty().info("智家优品淘宝授权成功");
                            if (canGoBack()) {
                                goBack();
                            }
                        } else {
                            DebugLog.getThirdParty().warn("智家优品淘宝授权失败");
                        }
                    }
                };
            }
            taobaoAuthTask.setBindParams(userId, thirdAccount.getThirdUserName(), thirdAccount.getThirdId(), thirdAccount.getToken(), 8, thirdAccount.getFile(), thirdAccount.getPhone());
        }
    }

    /**
     * Authorization errors and cancellations are only logged, and the current page stays as it is.
     */
    @Override
    public void onError(int errorCode) {
        DebugLog.getThirdParty().warn("智家优品授权异常");
    }

    @Override
    public void onThirdAuthCancelled() {
        DebugLog.getCommAlt().warn("Auth canceled.");
    }
}
