/*
 * Builds a WebView, places it full-size in a given container and wires its page and dialog events
 * to optional callbacks. A Builder collects the context, container, callbacks and flags. build
 * runs the constructor, which checks the required fields, creates and attaches the WebView with
 * its two clients, and then applies JavaScript, cache and view-port settings when JavaScript is
 * enabled. The inner clients open mailto: links themselves and pass other events on to the
 * callbacks, falling back to default handling when a callback reports that it does not handle urls
 * or dialogs. destroy detaches and frees the WebView.
 */
package com.zenlavex.homemate.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.NetworkUtil;

/***
 * 封装了{@link WebView},{@link WebViewClient},{@link WebChromeClient},
 * {@link WebViewCallback},{@link WebChromeCallback}等类。
 *
 */
public class WebViewHelper {

    private WebView webView;
    private Context context;
    private ViewGroup container;// the parent of the webview
    private WebViewCallback webViewCallback;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private WebChromeCallback chromeCallback;
    /**
     * Appended directly to the files-directory path, so it needs a leading separator: "/web" gives
     * <files>/web. When it is empty, /webcache is used.
     */
    private String cachePath;
    private boolean wideViewPort;
    /**
     * configureSettings changes settings only when this is true; when it is false every setting
     * keeps the WebView default for the caller to set.
     */
    private boolean javaScriptEnabled;

    private WebViewHelper() {
    }

    /**
     * Order matters here: initWebView needs the copied context and container, and
     * configureSettings needs the WebView that initWebView creates.
     */
    private WebViewHelper(Builder builder) {
        context = builder.context;
        container = builder.container;
        cachePath = builder.cachePath;
        wideViewPort = builder.wideViewPort;
        webViewCallback = builder.webViewCallback;
        chromeCallback = builder.chromeCallback;
        javaScriptEnabled = builder.javaScriptEnabled;
        initWebView();
        configureSettings();
    }

    public WebView getWebView() {
        return webView;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    /**
     * When wideViewPort is set, the view-port settings are applied again on every call. Callers
     * that get the settings with JavaScript disabled, when configureSettings skipped them, still
     * receive them. Returns null after destroy.
     */
    public WebSettings getSettings() {
        if (webView != null) {
            if (wideViewPort) {
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
            return webView.getSettings();
        }
        return null;
    }

    private void initWebView() {
        checkRequiredFields();
        // The context here is always the application context, because Builder.context converts
        // whatever it is given.
        webView = new WebView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        container.addView(webView);
        // Either callback may be null; the clients check for null before every forward.
        webViewClient = createWebViewClient(webViewCallback);
        webChromeClient = createWebChromeClient(chromeCallback);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    private void configureSettings() {
        if (webView != null && javaScriptEnabled) {

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            // Online, pages always come from the network and the cache is bypassed. Offline,
            // cached copies are used even when stale, with the network as a fallback.
            if (NetworkUtil.isNetworkConnected(context)) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            //设置 缓存模式
            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setDatabaseEnabled(true);

            // context is not null here, because checkRequiredFields already ran in initWebView.
            @SuppressWarnings("ConstantConditions")
            String cacheDir = context.getFilesDir().getAbsolutePath();
            if (TextUtils.isEmpty(cachePath)) {
                //if you don't define the path explicitly,will use the default one
                cacheDir = cacheDir + "/webcache";
            } else {
                cacheDir = cacheDir + cachePath;
            }
            // One directory serves both as the database path and as the app cache path.
            webView.getSettings().setDatabasePath(cacheDir);
            webView.getSettings().setAppCachePath(cacheDir);
            webView.getSettings().setAppCacheEnabled(true);
            if (wideViewPort) {
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        }
    }

    /**
     * Runs before anything is created, so a missing context or container fails with
     * IllegalArgumentException. Besides skipping Builder.context, there is no way to get a null
     * context here, since that setter throws on null.
     */
    private void checkRequiredFields() {
        if (context == null) {
            throw new IllegalArgumentException("you have to init the context before use...");
        }
        if (container == null) {
            throw new IllegalArgumentException("you have to give a parent to the webview before ues...");
        }
    }

    private WebViewClient createWebViewClient(final WebViewCallback callback) {
        return new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (callback != null) {
                    callback.onLoadResource(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // mailto: links open through a system activity. FLAG_ACTIVITY_NEW_TASK is
                    // required because the context is not an activity. Any exception, including
                    // the NullPointerException from a null url, is logged and the url is reported
                    // as handled.
                    if (url.startsWith("mailto:")) {
                        DebugLog.getMainLogger().verbose("open app by url:" + url);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return true;
                    }
                } catch (Exception e) {
                    DebugLog.getMainLogger().errorTrace(e);
                    return true;
                }
                if (callback != null) {
                    // When callback requests not to handle the event (i.e.
                    // returns false from isUrlOverrideHandled method),
                    // update handled flag and return true so that default webclient
                    // handler does not get triggered.
                    boolean handled = callback.shouldOverrideUrlLoading(view, url);
                    if (!callback.isUrlOverrideHandled())
                        handled = true;
                    return handled;
                }
                // With no callback, every url except mailto: returns true, so the WebView loads
                // none of them and nothing else loads them either.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (callback != null) {
                    callback.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    callback.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (callback != null) {
                    callback.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                if (callback != null) {
                    callback.onReceivedSslError(view, handler, error);
                }
            }
        };
    }

    private WebChromeClient createWebChromeClient(final WebChromeCallback callback) {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (callback != null) {
                    callback.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (callback != null) {
                    callback.onReceivedTitle(view, title);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // When the callback does not handle dialogs, or there is no callback, the alert is
                // confirmed silently and true is returned. Otherwise the callback's return value
                // decides.
                if (callback != null) {
                    boolean handled = callback.onJsAlert(view, url, message, result);
                    if (!callback.isJsDialogHandled()) {
                        result.confirm();
                        return true;
                    }
                    return handled;
                }
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                if (callback != null) {
                    // The callback is still called first. When it does not handle dialogs,
                    // WebChromeClient's default result is returned instead of its own.
                    boolean handled = callback.onJsConfirm(view, url, message, result);
                    if (!callback.isJsDialogHandled()) {
                        return super.onJsConfirm(view, url, message, result);
                    }
                    return handled;
                }
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (callback != null) {
                    boolean handled = callback.onJsPrompt(view, url, message, defaultValue, result);
                    if (!callback.isJsDialogHandled()) {
                        return super.onJsPrompt(view, url, message, defaultValue, result);
                    }
                    return handled;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        };

    }

    public void loadUrl(String url) {
        // A null or empty url is logged and ignored. The other wrappers check webView for null,
        // but this one does not, so it must be called before destroy.
        if (!TextUtils.isEmpty(url)) {
            DebugLog.getCommAlt().debug("url:" + url);
            webView.loadUrl(url);
        } else {
            DebugLog.getCommAlt().error("the url is null");
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public void destroy() {
        if (webView != null) {
            DebugLog.getMainLogger().debug("destroy the webiew");
            // Loads an empty page and clears the history, then removes the view from its parent
            // and destroys it. The WebView must still have a parent at this point, because the
            // cast parent is used without a check.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // After this, every method that checks webView for null does nothing.
            webView = null;
        }
    }

    /**
     * javaScriptEnabled defaults to true and wideViewPort to false. context and container have no
     * defaults and must be set before build.
     */
    public static final class Builder {
        private Context context;
        private ViewGroup container;
        private WebViewCallback webViewCallback;
        private WebChromeCallback chromeCallback;
        private String cachePath;
        private boolean wideViewPort;
        private boolean javaScriptEnabled = true;

        public Builder context(Context context) {
            // Only the application context is stored, so the WebView created later never holds an
            // activity context. A null argument throws NullPointerException here.
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder container(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder webViewCallback(WebViewCallback webViewCallback) {
            this.webViewCallback = webViewCallback;
            return this;
        }

        public Builder chromeCallback(WebChromeCallback chromeCallback) {
            this.chromeCallback = chromeCallback;
            return this;
        }

        public Builder javaScriptEnabled(boolean enabled) {
            this.javaScriptEnabled = enabled;
            return this;
        }

        public Builder wideViewPort(boolean enabled) {
            this.wideViewPort = enabled;
            return this;
        }


        /**
         * Validation, view creation and settings all happen inside this call, which throws
         * IllegalArgumentException when the context or container is missing.
         */
        public WebViewHelper build() {
            return new WebViewHelper(this);
        }
    }
}
