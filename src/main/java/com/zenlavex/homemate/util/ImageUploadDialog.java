/*
 * Shows a bottom sheet for choosing an image source, reports the choice as code 0, 1 or 2 through
 * ImageSourceListener, and launches the camera, the gallery picker or the system crop screen. The
 * launchers only start activities. Results return to the activity's onActivityResult under request
 * codes 17 (camera), 18 (gallery) and 19 (crop). Camera and gallery write to temp_cropped.jpg in
 * photoDir, and crop writes temp_cropped2.jpg there, so a shot or picked image can then be passed
 * to cropImage.
 */
package com.zenlavex.homemate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.roomfloor.widget.dialog.ActionBottomDialog;
import com.zenlavex.homemate.roomfloor.widget.dialog.ItemClickListener;

import java.io.File;

public class ImageUploadDialog {

    /**
     * All three launchers share this directory. The file names inside it are fixed, so each new
     * capture or crop overwrites the previous file.
     */
    public static final String photoDir= FileUriUtil.getRootPath()+"HomeMate"; // 地址
    /**
     * Both show methods use this one field, so while either dialog is showing, a call to either
     * method returns without building a second dialog.
     */
    private ActionBottomDialog actionDialog;
    private Activity activity;


    public ImageUploadDialog(Activity activity) {
        this.activity=activity;
    }

    public void showUploadDialogTwoOptions(final ImageSourceListener listener){
        if (actionDialog!=null) {
            if (actionDialog.isShowing()) {
                DebugLog.getMainLog().debug("ActionBottomDialog is showing,just return");
                return ;
            }
        }
        // The two-option variant leaves out the first source string. It reports its positions 0
        // and 1 as codes 1 and 2, so a listener gets the same code for the same source in both
        // variants.
        actionDialog = new ActionBottomDialog(activity, new String[]{ResourceHelper
                .getString(R.string.floor_upload_image_from_2),ResourceHelper
                .getString(R.string.floor_upload_image_from_3)}, null);
        actionDialog.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        listener.onSourceSelected(1);
                        break;
                    case 1:
                        listener.onSourceSelected(2);
                        break;
                }
                actionDialog.dismiss();
            }
        });
        actionDialog.setTitleVisible(false).setLayoutAnimation((LayoutAnimationController) null)
                .show();

    }

    public void showUploadDialogThreeOptions(final ImageSourceListener listener){
        if (actionDialog!=null) {
            if (actionDialog.isShowing()) {
                DebugLog.getMainLog().debug("ActionBottomDialog is showing,just return");
                return ;
            }
        }
        actionDialog = new ActionBottomDialog(activity, new String[]{ResourceHelper
                .getString(R.string.floor_upload_image_from_1),ResourceHelper
                .getString(R.string.floor_upload_image_from_2),ResourceHelper
                .getString(R.string.floor_upload_image_from_3)}, null);

        actionDialog.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionDialog.dismiss();
                switch (position) {
                    case 0:
                        listener.onSourceSelected(0);
                        break;
                    case 1:
                        listener.onSourceSelected(1);
                        break;
                    case 2:
                        listener.onSourceSelected(2);
                        break;
                }
            }
        });
        actionDialog.setTitleVisible(false).setLayoutAnimation((LayoutAnimationController) null)
                .show();

    }

    /**
     * Needs mounted external storage, or it shows a toast instead. If the device reports no camera
     * feature, it returns without doing anything. The context is used only to build the output
     * Uri; the activity receives the result.
     */
    public void openCamera(Context context) {
        //是否支持相机
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            if(activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
                try{
                    // 启动手机相机
                    Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    // EXTRA_OUTPUT tells the camera app to write the full-size photo to this file,
                    // and the grant flags let that app read and write through the Uri.
                    Uri uri= FileUriUtil.getFileUri(context,new File(photoDir,"temp_cropped.jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(intent,17);
                }catch(Exception ex){
                    ex.printStackTrace();
                    DebugLog.getComm().errorTrace(ex);
                }

            }
        }else{
            ToastUtil.showToastResId(R.string.remoteplayback_SDCard_disable_use);
        }
    }

    /**
     * Opens any openable image through ACTION_GET_CONTENT, and the picked Uri arrives in the
     * result data under request code 18.
     */
    public void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // From Android N on, the intent also carries the shared output Uri with read and write
            // grants. Both branches use the same request code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri= FileUriUtil.getFileUri(activity,new File(photoDir,"temp_cropped.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(intent, 18);
            }else {
                activity.startActivityForResult(intent, 18);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * expectedWidth and expectedHigh set the crop aspect ratio, not the pixel size: 16 and 9 lock
     * the frame to 16:9. A null uri is logged and nothing starts.
     */
    public void cropImage(Uri uri, int expectedWidth, int expectedHigh) {
        if (uri == null) {
            DebugLog.getMediaLog().error("The uri is not exist.");
            return;
        }
        try {
            Uri cropUri= Uri.fromFile(new File(photoDir,"temp_cropped2.jpg"));
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", expectedWidth);
            intent.putExtra("aspectY", expectedHigh);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            // With return-data false, the crop app is asked to write the JPEG to cropUri instead
            // of returning it in the result intent, so after code 19 the image is in
            // temp_cropped2.jpg.
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); //no face detection
            activity.startActivityForResult(intent, 19);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    public interface ImageSourceListener{
        void onSourceSelected(int position);
    }
}
