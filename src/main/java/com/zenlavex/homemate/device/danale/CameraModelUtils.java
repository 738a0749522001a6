/*
 * Static checks on camera device types and model strings, plus the display name for a model.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;

/***
 * 摄像机的型号判断
 */

public class CameraModelUtils {


    /**
     * True only for device types 3, 4 and 5; every other value returns false.
     */
    public static boolean isDanaleCameraType(int deviceType){
        if(3 == deviceType ||
                4 == deviceType ||
                5 == deviceType){
            return true;
        }

        return false;
    }

    /****
     * 是否是小瓯摄像机
     * true是小瓯摄像机
     * @param ModelUrl 型号Url
     * ***/
    public static boolean isXiaoOuModel(String ModelUrl){
        if("camera/xiaoou".equals(ModelUrl)||
                "camera/yuntai".equals(ModelUrl)||
                "camera/sc30pt".equals(ModelUrl)){
            return true;
        }else{
            return false;
        }

    }

    /***
     * 返回摄像机的名字
     * **/
    public static String getCameraName(Context context,String ModelUrl){
        // Only the yuntai and sc30pt models get their own names; any other string, including null,
        // falls back to the default camera name.
        if("camera/yuntai".equals(ModelUrl)){
            return context.getString(R.string.cradle_xiao_ou_camera);
        }else if("camera/sc30pt".equals(ModelUrl)){
            return context.getString(R.string.cradle_sc30_camera);
        }
        return context.getString(R.string.xiao_ou_camera);
    }
}
