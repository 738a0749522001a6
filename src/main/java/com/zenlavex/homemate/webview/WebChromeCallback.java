/*
 * Events that WebViewHelper's chrome client forwards: load progress, the page title and the three
 * JavaScript dialogs, with isJsDialogHandled deciding whether a dialog method's return value is
 * used.
 */
package com.zenlavex.homemate.webview;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

public interface WebChromeCallback {
    void onProgressChanged(WebView view, int newProgress);

    boolean onJsAlert(WebView view, final String url, String message, JsResult result);

    boolean onJsConfirm(WebView view, String url, String message, JsResult result);

    boolean onJsPrompt(WebView view, String url, String message, final String defaultValue, JsPromptResult result);

    void onReceivedTitle(WebView view, String title);

    boolean isJsDialogHandled();
}
