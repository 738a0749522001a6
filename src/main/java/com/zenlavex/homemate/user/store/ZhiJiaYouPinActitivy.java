/*
 * Shows a web page in the base WebView activity with a loading bar, using the same WebView
 * settings as the store screen. onCreate binds the container and the bar, configureSettings
 * prepares the WebView, and the chrome callbacks drive the bar and record the current URL.
 */
package com.zenlavex.homemate.user.store;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.NetworkUtil;
import com.zenlavex.homemate.webview.BaseWebViewActivity;

/**
 * 智家优品。
 */
public class ZhiJiaYouPinActitivy extends BaseWebViewActivity {

    private ProgressBar progressBar;
    private RelativeLayout webViewContainer;
    /**
     * 当前的URL
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain rl_webview and load_progress_icon, which the next lines look up.
        setContentView(R.layout.activity_select_devices);
        webViewContainer = (RelativeLayout) findViewById(R.id.rl_webview);
        progressBar = (ProgressBar) findViewById(R.id.load_progress_icon);
    }

    @Override
    public ViewGroup getWebViewContainer() {
        return webViewContainer;
    }

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    @Override
    protected void configureSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ";zhijia365");
        webSettings.setLoadWithOverviewMode(true);//是否使用overview模式加载页面
        // Bypasses the cache when online and prefers cached copies when offline.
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
        // Visible only for progress strictly between 0 and 100. For example, 60 shows the bar and
        // 100 hides it.
        if (newProgress > 0 && newProgress < 100) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            hideProgressBar();
        }
    }


    private void hideProgressBar() {
        // Skipped while the activity is finishing; INVISIBLE keeps the bar's space in the layout.
        if (!isFinishing() && progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        DebugLog.getCommAlt().debug("title:" + title);
        // Refreshed on each received title, so it tracks the page currently shown.
        currentUrl = view.getUrl();
    }

}
