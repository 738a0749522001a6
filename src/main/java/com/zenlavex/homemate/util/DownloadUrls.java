/*
 * Holds the home-page and download links as public static, non-final strings, so any code can
 * reassign them at runtime.
 */
package com.zenlavex.homemate.util;

/**
 * 主页与下载地址
 */
public class DownloadUrls {
    public static String homeUrl = "http://www.vendor.example/software/365.html";//返回客户主页
    /**
     * This value is built from homeUrl once, when the class loads. Reassigning homeUrl later
     * leaves it unchanged.
     */
    public static String homeUrlWithId = homeUrl + "?id=";//返回客户主页携带id
    public static String wifiDownloadUrl = "http://www.vendor.example/software/download_zhijia365.html" + "?company=vendor&type=wifi&name=coco&model=a119eae9dc2f4ca7bf788250462fe534";//跳转到下载页面
    public static String aliyunDownloadUrl = "http://smart.aliyun.com/download.htm?model=VENDOR_LIVING_OUTLET_E10";//跳转下载
    public static String zhijiaDownloadUrl = "http://www.vendor.example/software/download_zhijia365.html";//跳转下载
}
