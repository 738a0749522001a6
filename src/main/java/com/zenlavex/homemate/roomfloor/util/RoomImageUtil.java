/*
 * Manages room background pictures. Bundled drawables named bg_room_1 to bg_room_12 are scaled
 * into three variants (background, thumbnail and switch item) and written as WEBP files under the
 * app's files directory. initDefaultImages and compressAndSaveImage both feed saveScaledImages,
 * which crops each variant and passes it to saveBitmap. Lookups turn a room's image name, or its
 * room type via two paired integer resource arrays, into either a saved file path or a bitmap
 * decoded straight from the drawable. Index 6 is the fallback whenever a name can't be parsed or a
 * room type isn't found.
 */
package com.zenlavex.homemate.roomfloor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.BitmapUtils;
import com.zenlavex.homemate.util.DensityUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description : 房间、楼层图片的相关操作
 */

public class RoomImageUtil {

    private static String APP_DIR_NAME = "HomeMate";

    /* 图片种类 */
    public enum ImageType {
        /* 房间背景图 */
        ROOM_BG,
        /* 房间缩略图 */
        ROOM_THUMB,
        //房间切换图
        ROOM_SWITCH,
    }


    /**
     * initDefaultImages loops to a literal 12 while hasAllDefaultImages uses this count, so the
     * two must stay equal.
     */
    public static int getDefaultImageCount() {
        // 默认图片从1到12
        return 12;
    }

    //获取物理路径
    public static String getImagePath(String name, ImageType type) {
        String dirPath = null;
        String fileName = null;
        // If anything here throws, dirPath stays null and the concatenation below yields a path
        // beginning with the text null instead of throwing.
        try {
            fileName = name + getImageSuffix(type);
            dirPath = ViHomeProApp.getGlobalContext().getFilesDir().getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dirPath + fileName;
    }

    /**
     * 默认图片路径,默认以第6张图片做初始值
     *
     * @return
     */
    //获取默认图片地址
    public static String getDefaultImagePath(ImageType type) {
        // The default image is the one saved under the name 6.
        return getImagePath(String.valueOf(6), type);
    }


    public static String getImageSuffix(ImageType type) {
        String ext = "";
        switch (type) {
            case ROOM_BG:
                ext = "";
                break;
            case ROOM_THUMB:
                ext = "";
                break;
            case ROOM_SWITCH:
                ext = "";
                break;
        }
        return ext;
    }

    /**
     * 初始化图片
     */
    public static synchronized void initDefaultImages() {
        // Synchronized so that two callers can't write the same default files at the same time.
        Context context = ViHomeProApp.getGlobalContext();
        long startTime = System.currentTimeMillis();
        int resId;
        String packageName = context.getPackageName();
        for (int i = 1; i <= 12; i++) {
            // getIdentifier returns 0 when no drawable with that name exists.
            resId = context.getResources().getIdentifier("bg_room_" + i, "drawable", packageName);
            saveResourceImage(context, resId, String.valueOf(i));
        }
        // 删除以前的默认房间背景
        deleteLegacyImages();
        DebugLog.getPerf().info("default gallery init compress time:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * 删除以前的默认房间背景。
     */
    private static void deleteLegacyImages() {
        // The name 0 lies outside the current 1 to 12 range, so only files from that old name are
        // removed, for each of the three types.
        String imageName = String.valueOf(0);
        File file = null;
        if (imageExists(imageName, ImageType.ROOM_BG)) {
            file = new File(getImagePath(imageName, ImageType.ROOM_BG));
            if (file.exists()) {
                file.delete();
            }
        }

        if (imageExists(imageName, ImageType.ROOM_THUMB)) {
            file = new File(getImagePath(imageName, ImageType.ROOM_THUMB));
            if (file.exists()) {
                file.delete();
            }
        }

        if (imageExists(imageName, ImageType.ROOM_SWITCH)) {
            file = new File(getImagePath(imageName, ImageType.ROOM_SWITCH));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 是否拥有默认的所有图片。
     *
     * @return true表示拥有不同分辨率大小的所有图片。
     */
    public static boolean hasAllDefaultImages() {
        // Starts false, so the result is true only once every index from 1 to the count has all
        // three variants; the loop stops at the first index missing any of them.
        boolean defaultImage = false;

        String defaultImageName = null;
        for (int i = 1; i <= getDefaultImageCount(); i++) {
            defaultImageName = String.valueOf(i);
            if (!(imageExists(defaultImageName, ImageType.ROOM_BG) && imageExists(defaultImageName, ImageType.ROOM_THUMB) && imageExists(defaultImageName, ImageType.ROOM_SWITCH))) {
                defaultImage = false;
                break;
            } else {
                defaultImage = true;
            }
        }
        return defaultImage;
    }

    /**
     * 图片是否存在。
     *
     * @param imageName 图片名称。
     * @param imageType 图片种类。
     * @return true表示存在
     */
    public static boolean imageExists(String imageName, ImageType imageType) {
        String filePath = getImagePath(imageName, imageType);
        File file = new File(filePath);
        return file.exists();
    }

    public static String getRoomImagePath(Context context, int roomType, String imageName, ImageType type) {
        boolean useDefault = TextUtils.isEmpty(imageName);
        String finalName = imageName;
        // Precomputed default path, returned when an empty name can't be matched to a room type.
        String path = getDefaultImagePath(type);
        if (useDefault) {
            /**************************************区分房间获取图片功能******************************************************/
            if (context != null) {
                int[] roomTypeArray = context.getResources().getIntArray(R.array.room_type_array);
                int[] roomImgIndexArray = context.getResources().getIntArray(R.array.room_img_index_array);
                // 空字符串当成默认的处理
                DebugLog.getCommAlt().debug("RoomImageUtil: getRoomImagePathByName(imageName is empty !)");
                // The two arrays are read as pairs by position; if their lengths differ, no
                // matching is tried and the default path is returned.
                if (roomTypeArray != null && roomImgIndexArray != null && roomTypeArray.length == roomImgIndexArray.length) {
                    int len = roomTypeArray.length;
                    int entryRoomType = 0;
                    for (int i = 0; i < len; i++) {
                        entryRoomType = roomTypeArray[i];
                        if (entryRoomType == roomType) {
                            DebugLog.getDev().info("使用roomType匹配图片" + "roomType=" + roomType);
                            // The matched image index becomes the file name; for example, if the
                            // room type sits at position 2 and room_img_index_array[2] is 3, the
                            // name becomes 3.
                            finalName = roomImgIndexArray[i] + "";
                            useDefault = false;
                            break;
                        }
                    }
                }
            } else {
                DebugLog.getDev().info("context is null ");
            }
            /******************************************************************************************************/
            // 没有匹配到房间类型，返回默认背景
            if (useDefault) {
                return path;
            }
        }
        path = getExternalImagePath(finalName, type);

        File file = new File(path);
        // A name with no saved file also falls back to the default path, so the caller always gets
        // either a real file or the default path.
        if (!file.exists()) {
            DebugLog.getCommAlt().debug("RoomImageUtil: getRoomImagePathByName(file.exists == false !)");
            path = getDefaultImagePath(type);
        }
        return path;
    }


    /**
     * 压缩图片并保存
     *
     * @param openPath 本地路径
     * @param filename 保存名称
     */
    public static void compressAndSaveImage(String openPath, String filename) {
        // The EXIF rotation is read from the original file before decoding, because decoding drops
        // that metadata.
        int degree = getRotationDegree(openPath);
        DebugLog.getCommAlt().debug("RoomImageUtil: degree:" + degree);

        double imageSize = FileSizeUtil.getFileSizeMb(openPath);

        DebugLog.getCommAlt().debug("compressSaveCustomBitmap: imageSize == " + imageSize + "");

        BitmapFactory.Options options = new BitmapFactory.Options();
        //如果大于8MB 用压缩2倍
        if (imageSize > 8) {
            // MB
            options.inSampleSize = 2;
        } else {
            options.inSampleSize = 1;
        }


        Bitmap bitmap = BitmapFactory.decodeFile(openPath, options);
        if (bitmap == null) {
            DebugLog.getCommAlt().debug("RoomImageUtil: decodeFile bitmap == null");
        } else {
            if (degree > 0) {
                // The rotated copy replaces the decoded bitmap, so the variants are saved upright.
                bitmap = rotateBitmap(degree, bitmap);
            }
            if (bitmap == null) {
                DebugLog.getCommAlt().debug("RoomImageUtil: rotaingImageView bitmap == null");
            } else {
                saveScaledImages(bitmap, filename);
            }
        }

        if (bitmap != null) {
            // saveScaledImages already recycles the bitmap it receives, so this check stops a
            // second recycle.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();  // 回收图片所占的内存,避免OOM
            }
        }
    }

    /**
     * 保存资源图片(目录:默认)
     *
     * @param context
     * @param resId    资源id
     * @param filename 保存名称
     */
    public static void saveResourceImage(Context context, Integer resId, String filename) {
        // Decodes the drawable at full resource size and skips saving when decoding yields null,
        // for example when resId is 0.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            saveScaledImages(bitmap, filename);
        }
    }


    /**
     * 保存缩放图片
     *
     * @param mBitmap  bitmap 缓存
     * @param filename 小图文件名
     */
    private static void saveScaledImages(Bitmap mBitmap, String filename) {
        int bmpSmallWidth, bmpSmallHeight, bmpBigWidth, bmpBigHeight;
        int bmpSelectWidth, bmpSelectHeight;
        int maxBmpBigHeight = 1280;
        int maxLittleHeight = 208;
        int maxLittleWidth = 352;

        Context context = ViHomeProApp.getGlobalContext();

        if (mBitmap != null) {
            int screenWidth = DensityUtil.getScreenWidth(context);
            int screenHeight = DensityUtil.getScreenHeight(context);
            // A picture shorter than the screen gets a background height capped at its own height
            // and at 1280, with the width following the screen's aspect; on a 1080x1920 screen a
            // 1000 px tall bitmap gives 562x1000.
            if (mBitmap.getHeight() < screenHeight) {
                maxBmpBigHeight = mBitmap.getHeight() <= maxBmpBigHeight ? mBitmap.getHeight() : maxBmpBigHeight;
                bmpBigWidth = (screenWidth * maxBmpBigHeight) / screenHeight;
                bmpBigHeight = maxBmpBigHeight;
            } else {
                bmpBigWidth = screenWidth;
                bmpBigHeight = screenHeight;
            }


            // The switch variant is the picture's own size, limited to 352 wide and 208 tall.
            bmpSelectWidth = mBitmap.getWidth() <= maxLittleWidth ? mBitmap.getWidth() : maxLittleWidth;
            bmpSelectHeight = mBitmap.getHeight() < maxLittleHeight ? mBitmap.getHeight() : maxLittleHeight;

            int selectItemSpace = DensityUtil.dpToPx(context, 52);
            // Thumbnail width is a third of the screen width minus 52 dp of spacing, and its
            // height keeps the screen aspect; at 1080x1920 with 3 px per dp this is (1080 - 156) /
            // 3 = 308 wide and 1920 * 308 / 1080 = 547 tall.
            bmpSmallWidth = (screenWidth - selectItemSpace) / 3;

            bmpSmallHeight = (screenHeight * bmpSmallWidth) / screenWidth;

            DebugLog.getComm().info("FileName=" + filename);
            DebugLog.getComm().info("bmpBigWidth=" + bmpBigWidth + ";bmpBigHeight=" + bmpBigHeight);
            DebugLog.getComm().info("bmpSelectWidth=" + bmpSelectWidth + ";bmpSelectHeight=" + bmpSelectHeight);

            DebugLog.getCommAlt().debug("bmpBigWidth:" + bmpBigWidth + ",bmpBigHeight:" + bmpBigHeight + ",bmpSmallWidth:" + bmpSmallWidth + ",bmpSmallHeight:" + bmpSmallHeight + ",bmpSelectWidth:" + bmpSelectWidth + ",bmpSelectHeight:" + bmpSelectHeight);

            // extractThumbnail scales and centre-crops to exactly the requested size, so each
            // variant fills its target without distortion.
            Bitmap bmpBig = ThumbnailUtils.extractThumbnail(mBitmap, bmpBigWidth, bmpBigHeight);
            if (bmpBig != null) {
                saveBitmap(bmpBig, filename, ImageType.ROOM_BG);
            }

            Bitmap bmpSmall = ThumbnailUtils.extractThumbnail(mBitmap, bmpSmallWidth, bmpSmallHeight);
            if (bmpSmall != null) {
                saveBitmap(bmpSmall, filename, ImageType.ROOM_THUMB);
            }

            Bitmap bmpSelect = ThumbnailUtils.extractThumbnail(mBitmap, bmpSelectWidth, bmpSelectHeight);
            if (bmpSelect != null) {
                saveBitmap(bmpSelect, filename, ImageType.ROOM_SWITCH);
            }

            // This also recycles the input bitmap, so callers must not use it after this method
            // returns.
            BitmapUtils.recycleBitmaps(bmpBig, bmpSmall, bmpSelect, mBitmap);
        }


    }


    /**
     * 异步加载房间图片(选择房间背景界面使用)
     *
     * @param imageView 要加载图片的ImageView
     * @param type      加载图片的大小类型
     * @param name      图片的名字
     */
    public static void loadRoomImage(final ImageView imageView, final ImageType type, final String name) {
        // post defers the decode until the view's message queue runs it on the main thread, so the
        // decode still happens on the UI thread.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = createThumbnail(type, name);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }


    /**
     * 解码房间背景图(最大720x480)
     *
     * @param roomType  房间类别id
     * @param imageName 图片名,为空时根据房间类型匹配图片,无法解析时以第6张图片作为默认图片
     * @return bitmap
     */
    public static Bitmap decodeRoomBackground(int roomType, String imageName) {
        Context context = ViHomeProApp.getGlobalContext();
        int imgIndex;
        int defaultIndex = 6;
        // A numeric name selects the drawable directly, a non-numeric one falls back to 6, and an
        // empty name is matched by room type.
        if (!StringUtil.isEmpty(imageName)) {
            try {
                imgIndex = Integer.parseInt(imageName);
            } catch (NumberFormatException e) {
                imgIndex = defaultIndex;
            }
        } else {  // 根据房间类型来切换不同图片
            imgIndex = getImageIndexByRoomType(context, roomType);
        }

        String packageName = context.getPackageName();
        // An index with no bg_room drawable gives resId 0, and openRawResource then throws
        // Resources.NotFoundException.
        int resId = context.getResources().getIdentifier("bg_room_" + imgIndex, "drawable", packageName);

        BitmapFactory.Options option = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha channel.
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inPurgeable = true;
        option.inInputShareable = true;
        option.inSampleSize = calculateInSampleSize(option, 720, 480);

        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, option);
    }

    /**
     * 解码房间背景大图(最大720x1280)
     *
     * @param roomType  房间类别id
     * @param imageName 图片名,为空时根据房间类型匹配图片,无法解析时以第6张图片作为默认图片
     * @return bitmap
     */
    public static Bitmap decodeRoomBackgroundLarge(int roomType, String imageName) {
        Context context = ViHomeProApp.getGlobalContext();

        int imgIndex;
        int defaultIndex = 6;
        if (!StringUtil.isEmpty(imageName)) {
            try {
                imgIndex = Integer.parseInt(imageName);
            } catch (NumberFormatException e) {
                imgIndex = defaultIndex;
            }
        } else {
            // An empty name is resolved through the room-type arrays; the rest of this method is
            // the same as decodeRoomBackground except for the 720x1280 target.
            imgIndex = getImageIndexByRoomType(context, roomType);
        }

        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier("bg_room_" + imgIndex, "drawable", packageName);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inPurgeable = true;
        option.inInputShareable = true;
        option.inSampleSize = calculateInSampleSize(option, 720, 1280);

        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, option);
    }

    public static int getImageIndexByRoomType(Context context, int roomType) {
        // Returns the paired index for a matching room type; a missing context, unequal array
        // lengths or an unmatched type all give 6.
        int imgIndex = 6;
        int defaultIndex = 6;
        /**************************************区分房间获取图片功能******************************************************/
        if (context != null) {
            int[] roomTypeArray = context.getResources().getIntArray(R.array.room_type_array);
            int[] roomImgIndexArray = context.getResources().getIntArray(R.array.room_img_index_array);
            DebugLog.getCommAlt().debug("RoomImageUtil: getRoomImagePathByName(imageName is empty !)");
            if (roomTypeArray != null && roomImgIndexArray != null && roomTypeArray.length == roomImgIndexArray.length) {
                int len = roomTypeArray.length;
                boolean found = false;
                for (int i = 0; i < len; i++) {
                    int entryRoomType = roomTypeArray[i];
                    if (entryRoomType == roomType) {
                        DebugLog.getDev().info("使用roomType匹配图片" + "roomType=" + roomType);
                        imgIndex = roomImgIndexArray[i];
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    imgIndex = defaultIndex;
                } else {
                    return imgIndex;
                }
            } else {
                imgIndex = defaultIndex;
            }
        } else {
            DebugLog.getDev().info("context is null ");
            imgIndex = defaultIndex;
        }
        /******************************************************************************************************/
        return imgIndex;
    }

    /**
     * 解码默认房间图片
     *
     * @return
     */
    public static Bitmap getDefaultRoomBitmap() {
        // Decodes bundled image 5 at half width and height.
        return decodeRoomImageSampled(5);
    }

    public static Bitmap decodeRoomImage(String imageName) {
        int imgIndex;
        int defaultIndex = 6;
        try {
            // Integer.parseInt throws NumberFormatException for null and for non-numeric text
            // alike, so both give index 6.
            imgIndex = Integer.parseInt(imageName);
        } catch (NumberFormatException e) {
            imgIndex = defaultIndex;
        }

        return decodeRoomImageSampled(imgIndex);
    }

    /**
     * 根据图片序号获取本地图片，并根据一定规则做压缩。
     *
     * @param index 图片序号。
     * @return 图片Bitmap。
     */
    public static Bitmap decodeRoomImageSampled(int index) {
        Context context = ViHomeProApp.getGlobalContext();
        String packageName = context.getPackageName();

        int resId = context.getResources().getIdentifier("bg_room_" + index, "drawable", packageName);

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inPurgeable = true;
        option.inJustDecodeBounds = true;  // 只读取图片的宽和高
        option.inInputShareable = true;     //inInputShareable是针对inPurgeable属性，来指定Bitmap是否共享，如果inPurgeable为false,inInputShareable就没有意义。
        option.inSampleSize = 2;    // inSampleSize是压缩比例，设置为2就代表变长变宽都为原来的1/2,比如160*160就变成80*80
        option.inJustDecodeBounds = false; // 设置为false,则代表真正解析图片返回bitmap
        // The only decode runs with inJustDecodeBounds already false, so it returns pixels at half
        // width and height; for example 1440x2560 becomes 720x1280.
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, option);
    }

    /**
     * 计算图片合适的缩放比列，防止OOM
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        //获得原图片的宽和高
        final int height = options.outHeight;
        // Needs outWidth and outHeight from an earlier bounds-only decode; when both are 0 the
        // size test fails and the result is 1.
        final int width = options.outWidth;
        int inSampleSize = 1;

        //判断图片宽高是否大于目标图片宽高，如果小于则不压缩
        if (height > reqHeight || width > reqWidth) {
            //获取到图片宽和高的一半
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;
            //设置缩放，找到一个缩放大小，是图片的宽高都大于目标的尺寸
            while ((halfWidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqHeight) {
                //inSampleSize是整数，一般使用2的幂次，代表每个维度的缩放比率
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Bitmap createThumbnail(ImageType type, String name) {
        int imgIndex = 6;
        try {
            // A name that can't be parsed keeps index 6 without logging.
            imgIndex = Integer.parseInt(name);
        } catch (NumberFormatException e) {
        }

        Bitmap bitmap = null;
        Context context = ViHomeProApp.getGlobalContext();
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier("bg_room_" + imgIndex, "drawable", packageName);
        bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            int bmpSmallWidth, bmpSmallHeight, bmpBigWidth, bmpBigHeight;
            int bmpSelectWidth, bmpSelectHeight;
            int screenWidth = DensityUtil.getScreenWidth(context);
            int screenHeight = DensityUtil.getScreenHeight(context);
            if (bitmap.getHeight() < screenHeight) {
                // Unlike saveScaledImages, the background height here is not capped at 1280.
                bmpBigWidth = (screenWidth * bitmap.getHeight()) / screenHeight;
                bmpBigHeight = bitmap.getHeight();
            } else {
                bmpBigWidth = screenWidth;
                bmpBigHeight = screenHeight;
            }
            // The switch variant is at most the screen width minus 10 dp, with a 35:16 aspect; for
            // example a width of 1050 gives a height of 1050 * 16 / 35 = 480.
            bmpSelectWidth = Math.min(bitmap.getWidth(), screenWidth - DensityUtil.dpToPx(context, 10));
            bmpSelectHeight = bmpSelectWidth * 16 / 35;
            int selectItemSpace = DensityUtil.dpToPx(context, 52);
            bmpSmallWidth = (screenWidth - selectItemSpace) / 3;
            bmpSmallHeight = (screenHeight * bmpSmallWidth) / screenWidth;
            DebugLog.getComm().info("bmpBigWidth=" + bmpBigWidth + ";bmpBigHeight=" + bmpBigHeight);
            DebugLog.getComm().info("bmpSelectWidth=" + bmpSelectWidth + ";bmpSelectHeight=" + bmpSelectHeight);

            DebugLog.getCommAlt().debug("bmpBigWidth:" + bmpBigWidth + ",bmpBigHeight:" + bmpBigHeight + ",bmpSmallWidth:" + bmpSmallWidth + ",bmpSmallHeight:" + bmpSmallHeight + ",bmpSelectWidth:" + bmpSelectWidth + ",bmpSelectHeight:" + bmpSelectHeight);
            switch (type) {
                case ROOM_BG:
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, bmpBigWidth, bmpBigHeight);
                    break;
                case ROOM_THUMB:
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, bmpSmallWidth, bmpSmallHeight);
                    break;
                case ROOM_SWITCH:
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, bmpSelectWidth, bmpSelectHeight);
                    break;
                default:
                    bitmap = null;
                    break;
            }

        }
        return bitmap;
    }

    private static void saveBitmap(Bitmap bitmap, String filename, ImageType ext) {
        File file;
        file = new File(getImagePath(filename, ext));
        // Writes only when there is no old file or the old file was deleted; if deletion fails,
        // nothing is written and the old image stays.
        if (!file.exists() || file.delete()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }

            try {
                DebugLog.getPerf().info("saveBitmap file:" + file);
                FileOutputStream fos = new FileOutputStream(file);
                // WEBP at quality 80; the stream is flushed and closed only when no exception
                // occurs first.
                bitmap.compress(Bitmap.CompressFormat.WEBP, 80, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
    }

    /**
     * 图片名称对应的保存路径,名称为空时返回默认图片路径
     *
     * @param name
     * @param type
     * @return 路径
     */
    public static String getExternalImagePath(String name, ImageType type) {
        String path;
        // A null or empty name maps to the default image path for the type.
        if (TextUtils.isEmpty(name)) {
            DebugLog.getCommAlt().debug("RoomImageUtil: getExternalFileImagePath(image name is null !)");
            path = getDefaultImagePath(type);
        } else {
            path = getImagePath(name, type);
        }
        return path;
    }

    /**
     * 本地路径获得旋转角度
     *
     * @param path 本地路径
     * @return 角度
     */
    public static int getRotationDegree(String path) {
        int degree = 0;
        // 根据图片exif中的方向属性得到旋转角度，保存前按这个角度旋转好图片。
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure-rotation orientations give a degree; normal, flipped and unknown
            // values give 0, as does any IOException while reading the EXIF data.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }


        return degree;
    }

    /**
     * 角度旋转
     *
     * @param degree 角度
     * @param bitmap 原图
     * @return 旋转之后的图片
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {

        // The rotated bitmap swaps width and height for 90 and 270 degrees, so 4000x3000 becomes
        // 3000x4000; filtering smooths the resampled pixels.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

}
