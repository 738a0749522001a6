/*
 * Base activity that owns one WebViewHelper and gives subclasses small null-checked wrappers
 * around it. The helper is built lazily in onResume, before super.onResume runs. It uses the
 * subclass's container, view-port and JavaScript choices, and this activity serves as both the
 * page callback and the dialog callback. The helper lives until onDestroy destroys it and drops
 * the reference, so the wrappers do nothing before the first onResume or after destruction. Links
 * stay inside the WebView only when they point at the current page's host, and JavaScript alert,
 * confirm and prompt dialogs are answered without showing any UI.
 */
package com.zenlavex.homemate.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.user.store.TaobaoJsBridge;

/**
 * 封装了 {@link WebView}的最底层 Activity类，把所有的实现都交给了 {@link WebViewHelper}。
 * <p>必须实现的抽象方法是{@link #getWebViewContainer()},将WebView放在此方法返回的容器中。</p>
 * <p>在 {@link #onResume()}方法的调用之前一定不能通过 {@link #loadUrl(String)}方法去加载url
 * </p>
 *
 */
public abstract class BaseWebViewActivity extends BaseActivity implements WebChromeCallback,
        WebViewCallback {

    /**
     * Null until the first onResume and again after onDestroy; every wrapper below checks for
     * null.
     */
    protected WebViewHelper webViewHelper;

    @Override
    protected void onResume() {
        // The helper is built before super.onResume, so subclass code that runs after
        // super.onResume(), such as SimpleWebViewActivity's first load, already finds it. On later
        // resumes initWebView does nothing because the helper already exists.
        initWebView();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // destroy detaches and frees the WebView. The field is then cleared, so wrappers called
        // later become no-ops.
        if (webViewHelper != null) {
            webViewHelper.destroy();
            webViewHelper = null;
        }
        super.onDestroy();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        if (webViewHelper == null) {
            // getWebViewContainer must already return a view at this point, so subclasses have to
            // set their content view before the first onResume. The helper is given the
            // application context, not this activity.
            webViewHelper = new WebViewHelper.Builder()
                    .context(getApplicationContext())
                    .container(getWebViewContainer())
                    .webViewCallback(this)
                    .chromeCallback(this)
                    .wideViewPort(useWideViewPort())
                    .javaScriptEnabled(isJavaScriptEnabled())
                    .build();
            // The bridge object is exposed to page JavaScript as a global named jsinterface.
            webViewHelper.getWebView().addJavascriptInterface(new TaobaoJsBridge(this), "jsinterface");
            // With JavaScript disabled, the helper applied none of its JavaScript or cache
            // settings, so the subclass gets the settings object here. With JavaScript enabled,
            // configureSettings is never called.
            if (!isJavaScriptEnabled()) {
                configureSettings(webViewHelper.getSettings());
            }
        }
    }

    /**
     * 子类实现该方法，并提供一个自定义的{@link ViewGroup}作为webview的容器
     *
     * @return webview的容器
     */
    public abstract ViewGroup getWebViewContainer();

    /***
     * 是否设置适应屏幕，默认不设置
     * @return true表示适应屏幕
     */
    public boolean useWideViewPort() {
        return false;
    }

    /***
     * 是否支持js，默认是支持的
     * @return true表示支持js
     */
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    /**
     * 配置webview的settings，此方法只有在{@link #isJavaScriptEnabled()}为false的情况下才会被调用
     *
     * @param settings webview的settings
     */
    protected void configureSettings(WebSettings settings) {
    }

    /**
     * Returns false while no helper exists.
     */
    protected boolean canGoBack() {
        return webViewHelper != null && webViewHelper.canGoBack();
    }

    protected void goBack() {
        if (webViewHelper != null) {
            webViewHelper.goBack();
        }
    }

    protected void stopLoading() {
        if (webViewHelper != null) {
            webViewHelper.stopLoading();
        }
    }

    /**
     * 加载url，在{@link #onResume()} 之前调用不会生效，只会打印错误日志
     *
     * @param url 要加载的url
     */
    protected void loadUrl(String url) {
        if (webViewHelper != null) {
            webViewHelper.loadUrl(url);
        } else {
            //loadUrl in onCreate(),doesn't take effect
            DebugLog.getMainLogger().error("you should load the url after super.onResume()");
        }
    }

    protected void reloadPage() {
        if (webViewHelper != null) {
            webViewHelper.getWebView().reload();
        }
    }

    // region :: impl. for WebViewCallback

    @Override
    public boolean isUrlOverrideHandled() {
        // Returning true lets the helper's client use the result of shouldOverrideUrlLoading below
        // as it is. Returning false would make the client treat every url as handled.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A mailto: url falls through to return false. The helper's client opens mail links itself
        // and returns before this method is called, so this branch is not reached through it.
        if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
        } else if (isSameHost(view.getUrl(), url)) {
            view.loadUrl(url);
            return true;
        } else {
            // Pages of other sites open in the browser, away from the jsinterface bridge.
            try {
                // Any other host, including a null, empty or host-less url, goes to the system as
                // an ACTION_VIEW intent. A failure, such as no app being able to open it or
                // Uri.parse throwing on null, is only logged. True is returned either way, so the
                // WebView itself never loads such a url.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                DebugLog.getMainLogger().errorTrace(e);
            }
            return true;
        }
        return false;
    }

    /**
     * False when either url is null or empty, or when the link has no host, as with a relative
     * url. When the current page has no host, equalsIgnoreCase receives null and also gives false.
     */
    private static boolean isSameHost(String pageUrl, String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        return host != null && pageUrl != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }
    // endregion

    // region :: impl. for WebChromeCallback

    @Override
    public boolean isJsDialogHandled() {
        // True makes the helper's chrome client return the results of the three dialog methods
        // below instead of falling back to its own handling.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The alert is confirmed at once with no UI, so the page script continues as if OK had
        // been pressed.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // The confirm is cancelled, so window.confirm returns false to the page.
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The prompt is cancelled, so window.prompt returns null to the page.
        result.cancel();
        return true;
    }

    //endregion

}
