package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.AuthorityParser;
import com.zenlavex.homemate.util.ServerApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the app configuration tables (appSetting, navigation tabs, "Me" menu, services, with
 * their language rows) changed since the last update and stores them. The reply is
 * {"errorCode":0,"versionCode":"...", "<tableName>":[rows], ...}.
 */
public class AppSettingLoader {

    public interface OnAppSettingLoadedListener {
        /**
         * @param state 0 on success, else the error
         * @param msg   the server's version code of the configuration
         */
        void onAppSettingLoaded(int state, String msg);
    }

    private OnAppSettingLoadedListener listener;
    private String versionCode;

    public void setOnAppSettingLoadedListener(OnAppSettingLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Loads on the calling thread (callers run it off the main thread).
     */
    public void load(String source, String lastUpdateTime) {
        int state = loadTables(ViHomeApplication.getContext(), "http://api.example/getAppSetting?source=" + encode(source)
                + "&lastUpdateTime=" + encode(lastUpdateTime));
        if (listener != null) {
            listener.onAppSettingLoaded(state, versionCode);
        }
    }

    static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * GETs url and stores every table array of the reply.
     *
     * @return the reply's errorCode, 1 when there is no usable reply
     */
    int loadTables(Context context, String url) {
        try {
            JSONObject reply = new JSONObject(ServerApi.httpGet(url));
            int errorCode = reply.optInt("errorCode", 1);
            versionCode = reply.optString("versionCode");
            if (errorCode == 0) {
                Iterator<String> keys = reply.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray rows = reply.optJSONArray(key);
                    if (rows != null) {
                        AuthorityParser.parseTableData(context, "", key, rows);
                    }
                }
            }
            return errorCode;
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
            return 1;
        }
    }
}
