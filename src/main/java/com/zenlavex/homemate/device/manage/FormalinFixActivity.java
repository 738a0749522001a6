/*
 * Shows formaldehyde help. In onResume, non-Chinese phones see the static content layout, while
 * Chinese phones see the web view container with the hosted page loaded into it.
 * getWebViewContainer gives webViewLayout to BaseWebViewActivity as the place to put its web view.
 */
package com.zenlavex.homemate.device.manage;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.webview.BaseWebViewActivity;

public class FormalinFixActivity extends BaseWebViewActivity {
    private LinearLayout contentLayout;
    private RelativeLayout webViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formalin_fix_release);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        webViewLayout = (RelativeLayout) findViewById(R.id.webViewLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so on Chinese phones the page is loaded again each time
        // the screen returns to the foreground.
        if (!PhoneInfo.isChinese()) {
            contentLayout.setVisibility(View.VISIBLE);
            webViewLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            webViewLayout.setVisibility(View.VISIBLE);
            loadUrl("http://app.example/about/formaldehyde.html");
        }
    }

    @Override
    public ViewGroup getWebViewContainer() {
        return webViewLayout;
    }
}
