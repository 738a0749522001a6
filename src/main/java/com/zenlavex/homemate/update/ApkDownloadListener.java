/*
 * Listener for downloading the app install package: NoHttp's download callbacks plus onPrepare.
 */
package com.zenlavex.homemate.update;

import com.yanzhenjie.nohttp.download.DownloadListener;

/**
 * 安装包下载回调：NoHttp 的下载回调，另加已在下载时的 onPrepare
 */
public interface ApkDownloadListener extends DownloadListener {
    void onPrepare();
}
