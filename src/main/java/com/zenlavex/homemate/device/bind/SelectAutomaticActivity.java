/*
 * Shows the current family's linkages from the local database in a selectable list and hands the
 * chosen ones back to the caller. Each onResume posts refreshRunnable to messageHandler. The
 * runnable reads the login user name and the family id, queries LinkageDao, and sends message 1
 * with the list or message 2 when there is nothing to show. The handler then toggles between the
 * list and the empty layout. bind_size and bindActionType from the launching intent configure the
 * adapter, and leaving always returns RESULT_OK with the adapter's selection under selectAutos.
 */
package com.zenlavex.homemate.device.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.LinkageDao;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.device.bind.adapter.AutomaticAdapter;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联动
 */
public class SelectAutomaticActivity extends BaseActivity {
    private ListView listView;
    private AutomaticAdapter adapter;
    private RelativeLayout emptyLayout;
    private int bindSize ;
    private int bindActionType ;

    /**
     * Built while the activity is constructed, so it uses that thread's looper; what 1 carries a
     * non-empty List<Linkage> in obj, and what 2 means the empty layout should be shown.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // The adapter is set in onCreate through initViews before onResume posts any
                    // refresh.
                    if (adapter != null) {
                        List<Linkage> linkageList = (List<Linkage>) msg.obj;
                        adapter.setData(linkageList);
                    }
                    break;
                case 2:
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            String userName = UserPrefs.getLastLoginUserName(SelectAutomaticActivity.this);
            familyId = FamilyManager.getCurrentFamilyId();
            DebugLog.getComm().debug("run()-userName:" + userName + ",familyId:" + familyId);
            List<Linkage> linkageList = new ArrayList<Linkage>();
            // Without a logged-in user name the list stays empty, which leads to message 2 and the
            // empty layout.
            if (!StringUtil.isEmpty(userName)) {
                //从本地数据库读取当前家庭的联动
                linkageList =  new LinkageDao().queryByFamilyId(familyId);
            }
            // A null result from the DAO is handled the same way as an empty list.
            if (linkageList != null && linkageList.size() > 0) {
                Message msg = messageHandler.obtainMessage(1);
                msg.obj = linkageList;
                messageHandler.sendMessage(msg);
            } else {
                messageHandler.sendEmptyMessage(2);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_automatic);
        bindSize = getIntent().getIntExtra("bind_size",0);//未传值时为0
        bindActionType = getIntent().getIntExtra("bindActionType",0);
        initViews();

    }

    private void initViews(){
        emptyLayout = findViewById(R.id.rlEmpty);
        listView = findViewById(R.id.lvAutomatic);
        // The adapter starts with no rows; data arrives through setData when message 1 is handled.
        adapter = new AutomaticAdapter(this,null,bindSize);
        adapter.setBindActionType(bindActionType);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //加载联动列表
        messageHandler.post(refreshRunnable);
    }

    @Override
    public void onBarLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("selectAutos", adapter.getSelectedAutos());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
