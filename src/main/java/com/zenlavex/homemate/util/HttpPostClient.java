/*
 * Sends a form-encoded POST with 5-second connect and read timeouts and reduces the outcome to a
 * status code. It returns 1 when the first response line is "0", 2 for any other 200 body, 3 for a
 * non-200 status, 4 when the host connection fails and 5 for any other exception. The body of a
 * non-200 response is never read.
 */
package com.zenlavex.homemate.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.zenlavex.homemate.common.log.DebugLog;

public class HttpPostClient {

    private static String TAG = "HttpUtil";

    public static int httpPostForResult(Map<String, String> cparams, String url) {
        HttpResponse resp = null;
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost post = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Set<Entry<String, String>> set = cparams.entrySet();
            Iterator<Entry<String, String>> itor = set.iterator();
            while (itor.hasNext()) {
                Entry<String, String> entry = itor.next();
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            // Form values are encoded as GBK, so the server must decode that charset.
            post.setEntity(new UrlEncodedFormEntity(params, "gbk"));
            resp = httpClient.execute(post);
            if (resp.getStatusLine().getStatusCode() == 200) {
                DebugLog.getComm().debug("HttpClientDoPost返回了数据（但不确定数据是否正确）");
                InputStream input = resp.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                String result;
                try {
                    // Only the first line counts, and an empty body gives null and returns 2. For
                    // example, body " 0" trims to "0" and returns 1, while body "0,ok" returns 2.
                    result = reader.readLine();
                } finally {
                    // The nested finally blocks shut down the connection manager even when closing
                    // the reader throws.
                    try {
                        reader.close();
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
                if (result != null && result.trim().equals("0")) {
                    DebugLog.getComm().debug("HttpClientDoPost返回正确数据0");
                    return 1;
                } else {
                    DebugLog.getComm().debug("HttpClientDoPost返回错误数据非0");
                    return 2;
                }
            } else {
                DebugLog.getComm().debug("返回状态码错误，不是正确状态码200");
                httpClient.getConnectionManager().shutdown();
                return 3;
            }
        } catch (HttpHostConnectException e) {
            DebugLog.getComm().error("连接域名服务异常" + e.toString());
            return 4;
        } catch (Exception e) {
            DebugLog.getComm().debug("超时异常" + e.toString());
            return 5;
        }
    }

}
