/*
 * Saves snapshots and video recordings from a DanalePlayer into the folder given by
 * LogFileWriter.getPicPath and asks the media scanner to index them. Every method except
 * getScreenshotPath does nothing without a player. When SDCardUtil reports the card unusable,
 * captureScreenshot and toggleRecording show a toast and saveScreenshot returns silently. A
 * recording spans two toggleRecording calls that share the static recordingPath: the start call
 * stores the file path, and the stop call scans and clears it.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.danale.video.sdk.player.DanalePlayer;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.log.LogFileWriter;
import com.zenlavex.homemate.util.ToastUtil;
import com.videogo.util.SDCardUtil;
import com.videogo.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

/***
 * 管理大拿player的拍照和录像
 * ***/
public class DanalePlayerCapture {

    // 当前录像文件路径，停止录像后用于扫描
    private static String recordingPath;

    /***
     * 截图并保存，保存成功后通知系统扫描该图片
     * ***/
    public static void captureScreenshot(final Context context, final String imageName, DanalePlayer videoPlayer) {
        if (videoPlayer != null) {
            if (!SDCardUtil.isSDCardUseable()) {
                Utils.showToast(context, R.string.remoteplayback_SDCard_disable_use);
            } else {
                String directoryPath = LogFileWriter.getInstance(context).getPicPath(context);
                final String finalPlayUrl = directoryPath + File.separator + imageName + ".png";
                File file = new File(finalPlayUrl);
                // An existing file with the same name is left alone, and no screenshot, toast or
                // scan happens.
                if (!file.exists()) {
                    try {
                        // The empty file is created first, so a failure to create it lands in the
                        // catch before screenShot is tried.
                        file.createNewFile();
                        videoPlayer.screenShot(finalPlayUrl, false,false);
                        ToastUtil.showToastResId(R.string.save_success);
                        scanMediaFile(context,finalPlayUrl);
                    } catch (IOException e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                    }
                }
            }
        }
    }

    /***
     * 扫描多媒体文件
     * @param context 上下文环境
     * @param path 多媒体路径
     */
    private static void scanMediaFile(Context context, String path) {
        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI makes the new file visible
        // to gallery apps without a full rescan.
        Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        mediaIntent.setData(uri);
        context.sendBroadcast(mediaIntent);
    }

    /***
     * 改变录像的状态
     *
     * @param recordingOpen true:开启录像 false:关闭录像
     * **/
    public static void toggleRecording(final Context context,boolean recordingOpen,DanalePlayer videoPlayer) {
        if (videoPlayer != null) {
            if (!SDCardUtil.isSDCardUseable()) {
                Utils.showToast(context, R.string.remoteplayback_SDCard_disable_use);
            } else{
                if(recordingOpen){
                    String fileName = "HomeMate_";

                    // The name is HomeMate_ plus a 14-digit local timestamp and .mp4, so two
                    // starts within the same second get the same path.
                    SimpleDateFormat mTime=new SimpleDateFormat("yyyyMMddHHmmss");
                    fileName += mTime.format(System.currentTimeMillis())+".mp4";

                    String directoryPath = LogFileWriter.getInstance(context).getPicPath(context);
                    final String finalPlayUrl = directoryPath + File.separator + fileName ;
                    videoPlayer.startRecord(finalPlayUrl);
                    // The path just passed to startRecord is kept so the file is scanned once
                    // recording stops.
                    recordingPath = finalPlayUrl;
                }else{
                    // The stop branch reports success before stopRecord runs. It scans only when
                    // an earlier start left a path, and clearing the path keeps a second stop from
                    // scanning again.
                    DebugLog.getCommAlt().info("保存录像成功");
                    ToastUtil.showToastResId(R.string.save_success);
                    videoPlayer.stopRecord();
                    if (recordingPath != null) {
                        scanMediaFile(context, recordingPath);
                        recordingPath = null;
                    }
                }

            }

        }
    }

    /**
     * 截图后保存图片到本地
     *
     * @param screenShotPath 截图文件名
     */
    public static void saveScreenshot(Context context, String screenShotPath,DanalePlayer videoPlayer) {
        // Unlike captureScreenshot, there is no existence check, toast or media scan here, so any
        // feedback is left to the caller.
        if (videoPlayer != null ) {
            if (SDCardUtil.isSDCardUseable()) {
                String dir = LogFileWriter.getInstance(context).getPicPath(context);
                String playUrl = dir + File.separator + screenShotPath + ".png";
                File file = new File(playUrl);

                try {
                    file.createNewFile();
                    videoPlayer.screenShot(playUrl, false,false);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }
        }
    }

    /**
     * Builds the same path that saveScreenshot writes for the same name, without touching the
     * disk, so callers can find the image.
     */
    public static String getScreenshotPath(Context context, String screenShotPath){
        String dir = LogFileWriter.getInstance(context).getPicPath(context);
        return dir + File.separator + screenShotPath + ".png";
    }


}
