/*
 * Shows a two-column grid of app services read from local DAOs for the current app config and
 * version code. Each service is shown under its localized name, with a header entry for its group.
 * loadServices fills items before onCreate builds the adapter, so the adapter, the span lookup and
 * openService all index the same list. A tap runs openService, which reads the service's
 * pipe-separated viewId and either opens the camera cloud video screen or opens AppWebViewActivity
 * with the URL that matches the phone language.
 */
package com.zenlavex.homemate.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.AppServiceDao;
import com.zenlavex.homemate.dao.AppServiceLanguageDao;
import com.zenlavex.homemate.bo.AppService;
import com.zenlavex.homemate.bo.AppServiceLanguage;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.device.danale.server.CameraServerActivity;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServiceActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ServiceAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Display list mixing AppServiceLanguage group headers and AppService entries in grid order;
     * adapter positions index straight into it.
     */
    private List<Object> items;
    private AppServiceDao appServiceDao;
    private AppServiceLanguageDao languageDao;
    /**
     * Count from the DAO; it only decides whether the selected services are walked.
     */
    private int serviceCount = 0;
    private List<AppService> services;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_service);
        // Must run before the adapter is built below, because it assigns the items list the
        // adapter is given.
        loadServices();
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ServiceAdapter(mContext, items);
        adapter.setOnItemClickListener(new ServiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openService(position);
            }
        });

        recyclerView.setAdapter(adapter);


        // Each position's span comes from the adapter's getItemSpan, so header and service entries
        // can take different widths out of the two columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemSpan(position);
            }
        });
    }


    protected void loadServices() {
        appServiceDao = new AppServiceDao();
        languageDao = new AppServiceLanguageDao();
        items = new ArrayList<>();
        // Both queries use the same config and version code, so the count and the list describe
        // the same selection.
        serviceCount = appServiceDao.selectServiceCount(AppConfig.AppConfig, AppUtils.getVersionCode(mAppContext));
        services = appServiceDao.selectServices(AppConfig.AppConfig, AppUtils.getVersionCode(mAppContext));
        if (serviceCount > 0) {
            for (AppService service : services) {
                // A service with no name row for the phone language, or with an empty localized
                // name, is left out of items entirely.
                AppServiceLanguage serviceLanguage = languageDao.selectServiceLanguage(service.getId(), PhoneInfo.getLanguage(mAppContext));
                if (serviceLanguage != null) {
                    service.setName(serviceLanguage.getName());
                    if (!StringUtil.isEmpty(serviceLanguage.getName())) {
                        // The group header is looked up by group id in the same language table and
                        // placed before the service; contains() keeps an equal header from being
                        // added a second time.
                        AppServiceLanguage groupLanguage = languageDao.selectServiceLanguage(service.getGroupId(), PhoneInfo.getLanguage(mAppContext));
                        if (groupLanguage != null && !items.contains(groupLanguage)) {
                            items.add(groupLanguage);
                        }

                        items.add(service);
                    }
                }

            }
        }

    }

    private void openService(int pos) {
        AppService hasArtifactService = null;
        // Group header entries are not AppService, so tapping them does nothing.
        if (items.get(pos) instanceof AppService) {
            hasArtifactService = (AppService) items.get(pos);
        }
        if (hasArtifactService != null) {
            String viewId = hasArtifactService.getViewId();
            // url|json|[{"language":"en","url":"https://www.example.com"},{"language":"zh","url":"https://zh.example.com"}]

            if (!TextUtils.isEmpty(viewId)) {
                // The pipe is regex-escaped because split takes a pattern, e.g.
                // "id|camera_cloud_video" gives ["id", "camera_cloud_video"].
                String[] contents = viewId.split("\\|");
                if (contents.length >= 2) {
                    // For the "id" kind only camera_cloud_video opens a screen; other ids are
                    // ignored.
                    if (contents[0].equals("id")) {
                        if (contents[1].equals("camera_cloud_video")) {
                            startActivity(new Intent(mAppContext, CameraServerActivity.class));
                        }
                    } else if (contents[0].equals("url")) {
                        Intent intent = new Intent(mAppContext, AppWebViewActivity.class);
                        intent.putExtra("webTitle", hasArtifactService.getName());
                        // Only the "url|json|..." form is handled: the third part is a JSON array
                        // of language and url pairs, and other url forms open nothing.
                        if (contents[1].equals("json") && contents.length >= 3) {
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(contents[2]);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    // getString throws JSONException when a key is missing, which
                                    // ends the loop in the catch below.
                                    String language = json.getString("language");
                                    String url = json.getString("url");
                                    // Each entry whose language equals the phone language starts
                                    // the web activity, so two matching entries start it twice and
                                    // no match opens nothing.
                                    if (!StringUtil.isEmpty(language) && language.equals(PhoneInfo.getLanguage(mContext))) {
                                        intent.putExtra("webURL", url);
                                        startActivity(intent);
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged; no screen is opened.
                                e.printStackTrace();
                                DebugLog.getComm().errorTrace(e);
                            }

                        }
                    }

                }

            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
