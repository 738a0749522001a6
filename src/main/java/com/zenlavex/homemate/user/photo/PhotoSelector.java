/*
 * Lets the user pick a picture by camera or gallery, crops it and delivers the result. init must
 * run first: it stores the activity and listeners and creates the ImageUploadDialog, which shows
 * the source choice, opens the camera or gallery and starts cropping. openGallery shows that
 * choice and onSourceSelected responds to it; the camera only opens after Dexter reports the
 * CAMERA permission granted. The host activity must pass its results to onActivityResult, which
 * sends picked or captured images to cropping and, once cropping returns, decodes, scales,
 * optionally rounds and saves the image before calling the crop listener.
 */
package com.zenlavex.homemate.user.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.permission.LocationPermissionListener;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.util.BitmapUtils;
import com.zenlavex.homemate.util.ContentPathUtil;
import com.zenlavex.homemate.util.FileUriUtil;
import com.zenlavex.homemate.util.ImageUploadDialog;
import com.zenlavex.homemate.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 选择图片:拍摄/相册
 */
public class PhotoSelector implements PermissionListener, ImageUploadDialog.ImageSourceListener {
    private BaseActivity activity;

    private LocationPermissionListener progressDialog;

    /**
     * Created only when null, so later init calls keep the dialog bound to the first activity
     * passed in.
     */
    private ImageUploadDialog permissionHelper;

    private PhotoCallback.CropListener cropListener;

    private PhotoCallback.CancelListener cancelListener;

    /**
     * outputWidth and outputHeight are always passed to cropImage, but they only set the final
     * scaled size when fixedSize is true.
     */
    private int outputWidth = 1;

    private int outputHeight = 1;

    // 输出的size，true：缩放为outputWidth*outputHeight；false：缩放为256*256
    private boolean fixedSize = false;

    /**
     * Starts as true, so results are circular unless setCircleCrop(false) is called.
     */
    private boolean circleCrop = true;

    /**
     * This must be called before openGallery, because permissionHelper is only created here and
     * openGallery uses it directly.
     */
    public void init(BaseActivity activity,
                     PhotoCallback.CropListener cropListener,
                     PhotoCallback.CancelListener cancelListener) {
        this.activity = activity;
        this.cropListener = cropListener;
        this.cancelListener = cancelListener;
        if (permissionHelper == null) {
            permissionHelper = new ImageUploadDialog(activity);
        }
    }

    public void setOutputSize(int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    public void setCircleCrop(boolean circle) {
        this.circleCrop = circle;
    }

    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    public void openGallery() {
        permissionHelper.showUploadDialogTwoOptions(this);
    }

    /**
     * Only the listeners are cleared, so results that arrive later are still processed but no
     * callback is made.
     */
    public void release(){
        cropListener = null;
        cancelListener = null;
    }
    @Override
    public void onSourceSelected(int mode) {
        // Modes 0, 1 and 2 are cancel, camera and gallery, as labelled below; any other value does
        // nothing.
        switch (mode) {
            case 0:// 取消
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                break;
            case 1:// 拍照
                DebugLog.getCommAlt().debug("选择拍照");
                if (progressDialog == null) {
                    progressDialog = new LocationPermissionListener(activity, "", "");
                }
                // The camera is not opened here; Dexter checks CAMERA and then calls
                // onPermissionGranted or onPermissionDenied on this object.
                Dexter.withActivity(activity)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(this)
                        .withErrorListener(new PermissionErrorListener())
                        .check();
                break;
            case 2:// 相册
                DebugLog.getCommAlt().debug("选择相册");
                permissionHelper.openGallery();
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled camera, gallery or crop screen ends
        // silently without calling the cancel listener.
        if (resultCode == Activity.RESULT_OK) {
            // The returned content Uri is turned into a file path and wrapped again with
            // FileUriUtil before cropping; any exception here is only printed, so neither listener
            // is called.
            if (requestCode == 18) {
                DebugLog.getCommAlt().debug("选择相册图片，准备裁剪图片");
                if (data != null) {
                    String videoUrl = ContentPathUtil.getPath(activity, data.getData());
                    if (videoUrl != null) {
                        try {
                            File file = new File(videoUrl);
                            Uri contentUri = FileUriUtil.getFileUri(activity.getApplicationContext(), file);
                            permissionHelper.cropImage(contentUri, outputWidth, outputHeight);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DebugLog.getCommAlt().error("imagePath is null.");
                    }
                } else {
                    DebugLog.getCommAlt().error("data is null.");
                }
            } else if (requestCode == 17) {
                DebugLog.getCommAlt().debug("拍照图片，准备裁剪图片");
                // The intent is ignored here; the camera image is expected in the fixed file
                // temp_cropped.jpg under ImageUploadDialog.photoDir.
                Uri uri = FileUriUtil.getFileUri(activity, new File(ImageUploadDialog.photoDir, "temp_cropped.jpg"));
                permissionHelper.cropImage(uri, outputWidth, outputHeight);
            } else if (requestCode == 19) {
                DebugLog.getCommAlt().debug("裁剪完成");
                Bitmap picBitmap = null;
                File picFile = null;
                // The crop output is read from the fixed file temp_cropped2.jpg in the same
                // directory.
                File croppedImageFile = new File(ImageUploadDialog.photoDir, "temp_cropped2.jpg");
                Uri fileUri = FileUriUtil.getFileUri(activity, croppedImageFile);
                Bitmap bitmap = null;
                try {
                    InputStream inputStream = activity.getContentResolver().openInputStream(fileUri);
                    try {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }

                    //1、将图片缩放成outputWidth * outputHeight的大小
                    if (fixedSize){
                        picBitmap = BitmapUtils.scaleBitmap(bitmap, outputWidth, outputHeight);
                    }else {//2、将图片缩放成256 * 256的大小
                        picBitmap = BitmapUtils.scaleBitmap(bitmap, 256, 256);
                    }
                    //3、将图片是否圆形
                    if (circleCrop) {
                        picBitmap = BitmapUtils.toCircleBitmap(picBitmap);
                    }
                    //4、保存该图片
                    picFile = new File(ImageUploadDialog.photoDir, "picTemp.png");
                    BitmapUtils.saveBitmapAsPng(picBitmap, picFile);

                    if (cropListener != null){
                        cropListener.onCropped(picBitmap,picFile);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                    if (cropListener != null) {
                        cropListener.onCropFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                    if (cropListener != null) {
                        cropListener.onCropFailed();
                    }
                }
            }
        }
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        // A null response is logged and ignored, so the camera does not open.
        if (permissionGrantedResponse == null) {
            DebugLog.getCommAlt().error("permissionGrantedResponse is null");
            return;
        }
        String permissionName = permissionGrantedResponse.getPermissionName();
        DebugLog.getCommAlt().debug("Allowed permission." + permissionName);
        // Only a CAMERA grant opens the camera, and it uses the application context rather than
        // the activity.
        if (Manifest.permission.CAMERA.equals(permissionName)) {
            permissionHelper.openCamera(activity.getApplicationContext());
        }
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
        // Any denial shows the request_camera_failed toast and does not call the cancel listener.
        ToastUtil.showToast(activity.getResources().getString(R.string.request_camera_failed));
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
        // The request goes on straight away without showing an explanation, so the system
        // permission prompt appears again.
        permissionToken.continuePermissionRequest();
    }
}
