/*
 * Web page screen that reads its title, URL, optional right-hand icon and progress-bar flag from
 * the launching Intent. It passes the title and URL to SimpleWebViewActivity through the getUrl
 * and getPageTitle overrides. onResume sets up the navigation bar's right icon, which reloads the
 * page when tapped. configureSettings picks the cache mode from the current network state.
 */
package com.zenlavex.homemate.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.NetworkUtil;
import com.zenlavex.homemate.webview.SimpleWebViewActivity;

public class AppWebViewActivity extends SimpleWebViewActivity {

    private String title;
    private String url;
    private int rightIconRes;
    private boolean showLeftProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("webTitle");
        url = intent.getStringExtra("webURL");
        // 0 means no right icon; in that case onResume leaves the bar unchanged and the
        // progress-bar flag has no effect.
        rightIconRes = intent.getIntExtra("webRightSrc", 0);
        showLeftProgressBar = intent.getBooleanExtra("isShowLeftProgressBar", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rightIconRes != 0) {
            // Runs on every resume, so the icon and listener are set again each time the screen
            // returns to the foreground.
            navigationBar.setRightImageVisibilityState(View.VISIBLE);
            navigationBar.setRightImage(rightIconRes);
            navigationBar.setBarRightListener(this);
            // The left progress bar is shown only when an icon was also supplied.
            if (showLeftProgressBar){
                navigationBar.showLoadProgressBar();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The right icon registered in onResume acts as a refresh button.
            case R.id.right_iv:
                reloadPage();
                break;
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getPageTitle() {
        return title;
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return false;
    }

    @Override
    protected void configureSettings(WebSettings webSettings) {
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//js新开窗口支持
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setLoadWithOverviewMode(true);
        if (NetworkUtil.isNetworkConnected(mContext)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//有网络加载最新页面
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//先从缓存取，没有才加载
        }
        webSettings.setAppCacheEnabled(true);// 开启缓存
        webSettings.setDomStorageEnabled(true);//开启DOM缓存
    }

    @Override
    public void onBarLeftClick(View view) {
        // The bar's back arrow behaves the same as the system back key.
        onBackPressed();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Hides the bar's progress indicator after every finished load, whether or not the flag
        // showed it.
        navigationBar.cancelLoadProgressBar();
    }
}
