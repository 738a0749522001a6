/*
 * Simple web page activity that supplies a layout with a navigation bar and a WebView container.
 * On its first onResume it sets the bar title from getPageTitle and loads getUrl, both of which
 * subclasses override. Loading waits until after super.onResume because the base class builds the
 * WebView there. firstLoad keeps later resumes from reloading the page.
 */
package com.zenlavex.homemate.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.NavigationBar;

public class SimpleWebViewActivity extends BaseWebViewActivity {
    private RelativeLayout webViewLayout;
    protected NavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_faq);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        webViewLayout = (RelativeLayout) findViewById(R.id.webViewLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstLoad) {
            updateTitle();
            loadUrl(getUrl());
        }
        firstLoad = false;
    }

    /**
     * The empty default reaches WebViewHelper.loadUrl, which logs an error and loads nothing.
     */
    public String getUrl() {
        return "";
    }

    public String getPageTitle(){
        return "";
    }

    private void updateTitle(){
        // An empty title leaves the navigation bar's title from the layout unchanged.
        if(!TextUtils.isEmpty(getPageTitle())){
            navigationBar.setCenterTitleText(getPageTitle());
        }
    }

    public boolean firstLoad = true;

    @Override
    public ViewGroup getWebViewContainer() {
        return webViewLayout;
    }
}
