/*
 * Static helpers that crop, resize, save, blur, decode, measure and recycle Android bitmaps. The
 * methods share no state and can be called in any order. Most failures are logged through DebugLog
 * rather than thrown; the exception is loadSampledBitmap, which passes a missing file on to its
 * caller.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zenlavex.homemate.common.log.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * Crops a square whose side is the shorter edge and masks it to a circle. A tall image keeps
	 * its top square, and a wide one keeps its horizontally centred square. Example: 200x100 gives
	 * dr 50, a source rect spanning 50..150 by 0..100, and a 100x100 output.
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		final float dr;
		// 小的一边为直径
		if (w <= h) {
			// Integer division happens before the float store, so an odd side of 101 gives a
			// radius of 50.0, not 50.5.
			dr = w / 2;
		} else {
			dr = h / 2;
		}

		float left, top, right, bottom;

		if (w <= h) {
			left = 0;
			top = 0;
			right = w;
			bottom = w;
		} else {
			left = (w - h) / 2;
			top = 0;
			right = w - left;
			bottom = h;
		}

		int width = (int) (right - left);
		int height = (int) (bottom - top);

		final int squareBitmapWidth = width < height ? width : height;
		final int squareBitmapHeight = squareBitmapWidth;

		// 正方形图片
		final Bitmap output = Bitmap.createBitmap(squareBitmapWidth,
				squareBitmapHeight, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect(0, 0, squareBitmapWidth, squareBitmapHeight);

		paint.setAntiAlias(true);

		canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

		paint.setColor(0xff424242);
		canvas.drawCircle(dr, dr, dr, paint);

		// SRC_IN keeps the source bitmap's pixels only where the circle already drew. The colour
		// 0xff424242 therefore never shows; only the area it covers matters.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}

	/**
	 * Stretches to exactly newWidth x newHeight without keeping the aspect ratio. For example,
	 * 400x200 to 200x200 scales x by 0.5 and y by 1.0. A null input returns null.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap newBitmap = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			matrix.postScale(scaleWidth, scaleHeight);
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return newBitmap;
	}

	/**
	 * PNG is lossless, so the quality 100 has no effect on the output. If the file can't be
	 * opened, the error is logged and nothing is written.
	 */
	public static void saveBitmapAsPng(Bitmap bitmap, File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
			return;
		}

		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

		// Flush and close sit in separate try blocks, so a failed flush still lets the stream be
		// closed.
		try {
			if (fos != null) {
				fos.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}

		try {
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}
	}

	/**
	 * 模糊View的背景
	 *
	 */
	public static void blurViewBackground(Context context, Bitmap fullBitmap, View view) {
		// Draws the part of fullBitmap behind the view at one eighth size, blurs it and sets it as
		// the view's background. The view must already be measured and laid out. Any exception is
		// only logged, such as a view under 8 pixels wide producing a zero-size bitmap.
		try {
			Bitmap bitmap = Bitmap.createBitmap((int) (view.getMeasuredWidth() / 8f),
					(int) (view.getMeasuredHeight() / 8f), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Translating and then scaling maps a fullBitmap point (x, y) to ((x - left) / 8, (y -
			// top) / 8). For a view at left 80, full-bitmap column 80 lands at column 0.
			canvas.translate(-view.getLeft() / 8f, -view.getTop() / 8f);
			canvas.scale(1 / 8f, 1 / 8f);
			Paint paint = new Paint();
			// Filtering smooths the 8x downscale instead of picking single pixels.
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(fullBitmap, 0, 0, paint);

			bitmap = ImageUtils.blur(bitmap, 10, true);

			BitmapDrawable bbd = new BitmapDrawable(context.getResources(), bitmap);
			view.setBackgroundDrawable(bbd);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}
	}


	/**
	 * 从路径中加载图片
	 * @throws FileNotFoundException
	 */
	public static Bitmap loadSampledBitmap(String path) throws FileNotFoundException {
		// Opens the file twice. The first pass reads only the bounds, and the second decodes
		// pixels as RGB_565 (no alpha) with a fixed inSampleSize of 3, not one derived from those
		// bounds. A missing file throws FileNotFoundException to the caller.
		FileInputStream fis = new FileInputStream(path);
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mOptions.inJustDecodeBounds = true;
		mOptions.inInputShareable = true;
		mOptions.inPurgeable = true;

		//先计算图片的宽高, 不分配内存
		Bitmap bmpFactory = BitmapFactory.decodeStream(fis, null, mOptions);
		// The first decode consumed the stream, so it is closed here and the file is reopened for
		// the real decode.
		closeStream(fis);
		mOptions.inSampleSize = 3;
		mOptions.inJustDecodeBounds = false;//真正分配内存

		fis = new FileInputStream(path);
		bmpFactory = BitmapFactory.decodeStream(fis, null, mOptions);
		closeStream(fis);
		return bmpFactory;
	}

	/**
	 * fis must be non-null; close failures are logged, not thrown.
	 */
	private static void closeStream(FileInputStream fis) {
		try {
			fis.close();
		} catch (IOException e) {
			DebugLog.getComm().errorTrace(e);
		}
	}

	/**
	 * 回收多个bitmap
	 */
	public static void recycleBitmaps(Bitmap... bitmaps) {
		// Null entries and already recycled bitmaps are skipped, so passing the same bitmap twice
		// recycles it once. Any exception is logged through getCommAlt.
		try {
			if (bitmaps != null && bitmaps.length > 0) {
				for (Bitmap bitmap : bitmaps) {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		} catch (Exception e) {
			DebugLog.getCommAlt().errorTrace(e);
		}
	}

	/**
	 * 获取资源图片的尺寸
	 * @return int数组，第一个元素为宽（width），第二个元素为高（height）
	 */
	public static int[] getResourceDimensions(Context context, int resId){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, so no pixel memory is allocated for the image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		int[] size = {options.outWidth, options.outHeight};
		return size;
	}
}
