/*
 * Assembles GET URLs: buildHostUrl fills a fixed host-lookup endpoint and percent-encodes each
 * location and user field, while buildUrl joins a caller's base URL with map entries exactly as
 * given.
 */
package com.zenlavex.homemate.core;

import com.zenlavex.homemate.data.AppDataHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * 根据不同的数据中心，拼接域名使用。
 *
 */
public class HostUrlBuilder {

    /**
     * 拼接domain
     *
     * @param hostSource 域名提供方
     * @param idc        数据中心
     * @param country    国家
     * @param state      州省
     * @param city       城市
     * @param userName   用户名
     * @return Domain Url
     */
    public static String buildHostUrl(String hostSource, int idc, String country, String state, String city, String userName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("http://host.example/getHost");
        // String.valueOf turns a null hostSource into the text null, whereas the string fields
        // below fall back to an empty value.
        stringBuilder.append("?source=").append(encodeParam(String.valueOf(hostSource)));
        stringBuilder.append("&idc=").append(idc);
        stringBuilder.append("&country=").append(encodeParam(country == null ? "" : country));
        stringBuilder.append("&state=").append(encodeParam(state == null ? "" : state));
        stringBuilder.append("&city=").append(encodeParam(city == null ? "" : city));
        stringBuilder.append("&userName=").append(encodeParam(userName == null ? "" : userName));
        return AppDataHelper.resolveUrl(stringBuilder.toString());
    }

    /**
     * 组合url
     *
     * @param hostUrl
     * @param params
     * @return final url
     */
    public static String buildUrl(String hostUrl, Map<String, String> params) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(hostUrl).append("?");
        // The & goes only between entries, counted by i against size; e.g. {a=1, b=2} gives
        // base?a=1&b=2 in the map's iteration order, and an empty map leaves just base?. Keys and
        // values are not encoded here.
        int size = params.size();
        int i = 0;
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            buffer.append(key).append("=").append(value);
            i++;
            if (size > i) {
                buffer.append("&");
            }
        }
        return buffer.toString();
    }

    private static String encodeParam(String value) {
        // Spaces go out as %20, as ServerHostResolver sends them.
        try {
            // URLEncoder writes spaces as +, so New York becomes New+York and then New%20York; a
            // literal + in the input is already %2B and the replace leaves it alone.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
