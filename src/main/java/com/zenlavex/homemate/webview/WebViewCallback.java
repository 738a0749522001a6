/*
 * Page events that WebViewHelper's client forwards: start, finish, resource loads, errors, SSL
 * errors and url overrides, where an isUrlOverrideHandled of false makes every url count as
 * handled.
 */
package com.zenlavex.homemate.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface WebViewCallback {
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView view, SslErrorHandler handler,
                            SslError error);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onLoadResource(WebView view, String url);

    boolean isUrlOverrideHandled();

}
