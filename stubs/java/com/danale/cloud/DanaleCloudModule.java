// Stand-in for the Danale cloud-video module (not served): a plain stand-in, only what the app calls.
package com.danale.cloud;

import android.content.Context;

import com.danale.cloud.activity.base.BaseActivity;
import com.danale.cloud.constant.SupportType;
import com.danale.video.comm.entity.ApiType;

public class DanaleCloudModule {

    private static final DanaleCloudModule INSTANCE = new DanaleCloudModule();

    public SupportType supportType;

    public static void init(Context context, BaseActivity.OnBaseActivityCallback callback, ApiType apiType, String appId) {
    }

    public static void setFileMainDir(String dir) {
    }

    public static DanaleCloudModule getInstance() {
        return INSTANCE;
    }
}
