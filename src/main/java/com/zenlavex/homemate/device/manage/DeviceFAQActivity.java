/*
 * A web view screen for a device's FAQ. It reads the device from the "device" extra, and getUrl
 * and getPageTitle choose the page and title by device type, falling back to a page in the app's
 * language.
 */
package com.zenlavex.homemate.device.manage;

import android.os.Bundle;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.util.LanguageUtil;
import com.zenlavex.homemate.webview.SimpleWebViewActivity;

public class DeviceFAQActivity extends SimpleWebViewActivity {
    String faqUrl;
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (Device) getIntent().getSerializableExtra("device");

    }

    @Override
    public String getUrl() {
        if (device != null) {
            // Type 101 gets one of two shop pages, depending on the model check. Other types, and
            // a missing device, get the FAQ page for Chinese, Taiwan, or English as the last
            // choice.
            switch (device.getDeviceType()) {
                case 101:
                    if (DeviceCapabilities.isModel847dDevice(device)) {
                        faqUrl = "http://shop.example/mall/h5page?id=262";

                    } else {
                        faqUrl = "http://shop.example/mall/h5page/895.html?id=895&dealerid=0&tip=0";
                    }
                    break;
                default:
                    setFaqUrlByLanguage();
                    break;
            }
        } else {
            setFaqUrlByLanguage();
        }
        return faqUrl;
    }


    @Override
    public String getPageTitle() {
        String title = getString(R.string.faq_coco);

        // Type 101 shows the manual title. Every other case keeps the FAQ title.
        if (device != null) {
            switch (device.getDeviceType()) {
                case 101:
                    title = getString(R.string.all_manual);
                    break;
                default:
                    break;
            }
        }
        return title;

    }

    private void setFaqUrlByLanguage() {
        if (LanguageUtil.isChinese()) {
            faqUrl = "http://vendor.example/software/COCOFAQ_CN.html";
        } else if (LanguageUtil.isTaiwan()) {
            faqUrl = "http://vendor.example/software/COCOFAQ_ZH.html";
        } else {
            faqUrl = "http://vendor.example/software/COCOFAQ_EN.html";
        }
    }

    public boolean useCustomTitle() {
        return true;
    }

}
