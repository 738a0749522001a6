/*
 * Runs on the IntentService worker thread for each start intent. It builds the default room
 * background images only when RoomImageUtil reports that some are missing, so repeat starts do no
 * work.
 */
package com.zenlavex.homemate.device.home;

import android.app.IntentService;
import android.content.Intent;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.roomfloor.util.RoomImageUtil;

/**
 * 启动时在后台准备默认房间背景图片（缺少时从资源压缩生成）
 */
public class InitBgIntentService extends IntentService {

    public InitBgIntentService() {
        super("InitBgIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!RoomImageUtil.hasAllDefaultImages()) {
            DebugLog.getComm().info("init default room images");
            RoomImageUtil.initDefaultImages();
        }
    }
}
