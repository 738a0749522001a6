/*
 * Hosts the security message screen and puts either the plain message list or the filtered list
 * into messageContentsFl, depending on the "isFilter" extra. onNewIntent copies the filter extras
 * into the activity's own intent, and the following onResume reads them, swaps in the right
 * fragment and passes the selected devices and dates to the filter fragment. Back navigation
 * returns to MainActivity on the security tab.
 */
package com.zenlavex.homemate.security;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.util.ActivityStack;
import com.tencent.stat.StatService;

/**
 * 安防消息
 */
public class SecurityMessageActivity extends BaseActivity {

    /**
     * Both fragments are created lazily in onResume and kept, so returning to either mode reuses
     * the same instance.
     */
    private SecurityMessageFragment messageFragment;
    private SecurityMessageFilterFragment filterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_message);
        logIntentData(getIntent());
        // Opening the message screen also calls release on the shared SoundPlayer.
        SoundPlayer.getInstance().release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Extras are copied into getIntent() instead of replacing it, so onResume sees the new
        // values; a missing flag becomes false and missing lists become null.
        super.onNewIntent(intent);
        //是否需要筛选
        getIntent().putExtra("isFilter",intent.getBooleanExtra("isFilter",false));
        //设备
        getIntent().putStringArrayListExtra("selectedDevice",intent.getStringArrayListExtra("selectedDevice"));
        //日期
        getIntent().putStringArrayListExtra("selectedDate",intent.getStringArrayListExtra("selectedDate"));
    }

    /**
     * When launched with a data URI, logs its full text, scheme, host, port, path, query and the
     * goodsId query parameter.
     */
    private void logIntentData(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            // 打印整个url
            String url = data.toString();
            DebugLog.getCommAlt().debug("url: " + url);

            // 打印scheme协议
            String scheme = data.getScheme();
            DebugLog.getCommAlt().debug("scheme: " + scheme);

            // 打印Host
            String host = data.getHost();
            DebugLog.getCommAlt().debug("host: " + host);

            // 打印端口
            int port = data.getPort();
            DebugLog.getCommAlt().debug("host: " + port);

            // 打印path
            String path = data.getPath();
            DebugLog.getCommAlt().debug("path: " + path);

            // 打印请求的所有参数
            String query = data.getQuery();
            DebugLog.getCommAlt().debug("query: " + query);

            // 获取参数goodsId的值
            String goodsId = data.getQueryParameter("goodsId");
            DebugLog.getCommAlt().debug("goodsId: " + goodsId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filter mode packs the selected devices and dates into a Bundle and gives it to the
        // filter fragment on every resume.
        if(getIntent().getBooleanExtra("isFilter",false)){
            Bundle selcetedBundle = new Bundle();
            selcetedBundle.putStringArrayList("selectedDevice",getIntent().getStringArrayListExtra("selectedDevice"));
            selcetedBundle.putStringArrayList("selectedDate",getIntent().getStringArrayListExtra("selectedDate"));
            // The fragment is added only when not yet attached; commitAllowingStateLoss lets the
            // replace go through even after state has been saved.
            if(filterFragment ==null){
                filterFragment = new SecurityMessageFilterFragment();
            }
            if(!filterFragment.isAdded()){
                getFragmentManager().beginTransaction().replace(R.id.messageContentsFl,filterFragment).commitAllowingStateLoss();
            }
            filterFragment.updateFilter(selcetedBundle);

        }else {
            // Without the filter flag the plain message fragment replaces whatever fills the
            // container.
            if(messageFragment ==null){
                messageFragment = new SecurityMessageFragment();
            }
            if(!messageFragment.isAdded()){
                getFragmentManager().beginTransaction().replace(R.id.messageContentsFl,messageFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onBarLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Records a custom analytics event for the back action before navigating.
        StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_SecurityMessage_Back), null);

        // If MainActivity is not running it is started with selectMainTab naming SecurityFragment,
        // so the app reopens on the security tab.
        if (!ActivityStack.getInstance().isActivityRunning(MainActivity.class.getName())) {
            Intent intent = new Intent(SecurityMessageActivity.this, MainActivity.class);
            intent.putExtra("selectMainTab", "com.zenlavex.homemate.security.SecurityFragment");
            startActivity(intent);
        }
        // startMainActivity runs in both cases; then the activity finishes with a slide-out
        // transition.
        startMainActivity();
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
