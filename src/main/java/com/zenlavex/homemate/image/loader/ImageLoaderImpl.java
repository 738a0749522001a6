/*
 * Wraps the Universal Image Loader singleton behind the app's ImageLoaderEngine interface. Each
 * display call picks a preset from the nested options factory and goes through
 * displayImageInternal, which does nothing but log while the library is uninitialised. Library
 * callbacks reach the app listener through ImageLoadingListenerAdapter. init must run before any
 * load: it builds the library configuration once, with a size-bounded disk cache in the app's
 * files directory. Cache removal is allowed only when the loader is initialised and
 * WRITE_EXTERNAL_STORAGE is granted.
 */
package com.zenlavex.homemate.image.loader;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.image.ImageLoadListener;
import com.zenlavex.homemate.image.ImageLoaderEngine;
import com.zenlavex.homemate.util.PermissionUtil;

import java.io.File;
import java.io.IOException;

public class ImageLoaderImpl implements ImageLoaderEngine {
	/**
	 * Also the lock object in init; being static final, it is the same object for every instance,
	 * so concurrent init calls are serialised.
	 */
	private static final String TAG = ImageLoaderImpl.class.getSimpleName();

	@Override
	public void displayImage(String url, ImageView imageView){
		// Default preset: memory and disk cache, EXIF orientation applied, library default bitmap
		// config.
		displayImageInternal(url,imageView, ImageOptionsFactory.buildDefaultOptions(),null);
	}

	@Override
	public void displayImageCompact(String url, ImageView imageView) {
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, roughly halving memory;
		// both caches stay on.
		displayImageInternal(url,imageView,ImageOptionsFactory.buildRgb565Options(),null);
	}

	@Override
	public void displayImageRgb565(String url, ImageView imageView){
		// Same RGB_565 decoding, but the result is kept only in the memory cache and is never
		// written to the disk cache.
		displayImageInternal(url,imageView,ImageOptionsFactory.buildRgb565NoCacheOptions(),null);
	}

	@Override
	public void displayImageWithListener(String url, ImageView imageView, ImageLoadListener listener){
		displayImageInternal(url,imageView,ImageOptionsFactory.buildDefaultOptions(),listener);
	}

	@Override
	public void displayImageWithOptions(String url, ImageView imageView, com.zenlavex.homemate.image.DisplayImageOptions options, ImageLoadListener listener) {
		// The app-level options object is translated field by field into the library's options
		// before loading.
		displayImageInternal(url,imageView, ImageOptionsFactory.buildOptionsFromConfig(options),listener);
	}

	@Override
	public void displayRoundedImage(String url, ImageView imageView, int radus) {
		// The radius is passed straight to RoundedBitmapDisplayer and the image is scaled EXACTLY
		// to the view size.
		displayImageInternal(url,imageView,ImageOptionsFactory.buildRoundedOptions(radus), null);
	}

	/**
	 * 同步加载图片
	 */
	@Override
	public Bitmap loadBitmap(String url) {
		// Stays null when the url is empty or the loader is not initialised, so callers must
		// handle a null result.
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url)) {
			DebugLog.getMain().error("url must not be null");
		} else {
			if (isInited()) {
				// Blocks the calling thread until the image is downloaded or read from cache and
				// then decoded.
				bitmap = ImageLoader.getInstance().loadImageSync(url,ImageOptionsFactory.buildDefaultOptions());
			} else {
				DebugLog.getMain().error("the imageloader is not inited");
			}
		}
		return bitmap;
	}

	/**
	 * 只加载图片，不显示到控件中。通过listener的回调获取bitmap
	 */
	@Override
	public void loadImage(String url, ImageLoadListener listener) {
		if (isInited()) {
			// Asynchronous; the bitmap arrives only through the listener, which may be null
			// because the adapter checks it.
			ImageLoader.getInstance().loadImage(url,ImageOptionsFactory.buildDefaultOptions(),new ImageLoadingListenerAdapter(listener));
		} else {
			DebugLog.getMain().error("the imageloader is not inited");
		}
	}

	/**
	 * Bridges library callbacks to the app listener; every callback is dropped when that listener
	 * is null.
	 */
	private static class ImageLoadingListenerAdapter implements ImageLoadingListener {
		private ImageLoadListener listener;

		public ImageLoadingListenerAdapter(ImageLoadListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			if (listener != null) {
				listener.onLoadingStarted(imageUri, view);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (listener != null) {
				// Only the Throwable cause reaches the app listener; the library's failure type is
				// not passed on.
				listener.onLoadingFailed(imageUri, view, failReason.getCause());
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (listener != null) {
				listener.onLoadingComplete(imageUri, view, loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			if (listener != null) {
				listener.onLoadingCancelled(imageUri, view);
			}
		}
	}

	private static final class ImageOptionsFactory {
		/**
		 * Each call builds a new immutable options object; none are cached between calls.
		 */
		private static DisplayImageOptions buildRgb565NoCacheOptions() {
			return new DisplayImageOptions.Builder().
					cacheInMemory(true).
					cacheOnDisk(false).
					bitmapConfig(Bitmap.Config.RGB_565).
					considerExifParams(true).
					build();
		}

		private static DisplayImageOptions buildRgb565Options() {
			return new DisplayImageOptions.Builder().
					cacheInMemory(true).
					cacheOnDisk(true).
					bitmapConfig(Bitmap.Config.RGB_565).
					considerExifParams(true).
					build();
		}

		private static DisplayImageOptions buildDefaultOptions() {
			return new DisplayImageOptions.Builder().
					cacheInMemory(true).
					cacheOnDisk(true).
					considerExifParams(true).
					build();
		}

		/**
		 * Corners rounded by radus pixels.
		 */
		private static DisplayImageOptions buildRoundedOptions(int radus) {
			return new DisplayImageOptions.Builder().
					cacheInMemory(true).
					cacheOnDisk(true).
					displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(radus)).
					imageScaleType(ImageScaleType.EXACTLY).
					considerExifParams(true).
					build();
		}

		private static DisplayImageOptions buildOptionsFromConfig(com.zenlavex.homemate.image.DisplayImageOptions options) {
			Resources resources = ViHomeApplication.getContext()
					.getResources();
			// Placeholder drawables are resolved with the application context's resources, so no
			// Activity is needed here.
			return new DisplayImageOptions.Builder()
					.showImageOnLoading(options.getImageOnLoading(resources))
					.showImageOnFail(options.getImageOnFail(resources))
					.showImageForEmptyUri(options.getImageForEmptyUri(resources))
					.cacheInMemory(options.isCacheInMemory())
					.delayBeforeLoading(options.getDelayBeforeLoading())
					.cacheOnDisk(options.isCacheOnDisk())
					.considerExifParams(options.isConsiderExifParams())
					.imageScaleType(toScaleType(options))
					.decodingOptions(options.getDecodingOptions())
					.handler(options.getHandler())
					.build();
		}

		private static ImageScaleType toScaleType(com.zenlavex.homemate.image.DisplayImageOptions options) {
			// Starts at NONE, so any app scale type without a case below falls back to no scaling.
			ImageScaleType scaleType = ImageScaleType.NONE;
			switch (options.getImageScaleType()) {
				case NONE:
					scaleType = ImageScaleType.NONE;
					break;
				case NONE_SAFE:
					scaleType = ImageScaleType.NONE_SAFE;
					break;
				case IN_SAMPLE_POWER_OF_2:
					scaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
					break;
				case IN_SAMPLE_INT:
					scaleType = ImageScaleType.IN_SAMPLE_INT;
					break;
				case EXACTLY:
					scaleType = ImageScaleType.EXACTLY;
					break;
				case EXACTLY_STRETCHED:
					scaleType = ImageScaleType.EXACTLY_STRETCHED;
					break;
			}
			return scaleType;
		}
	}

	/**
	 * 清除缓存
	 * @param imageUri
	 */
	@Override
	public void removeMemoryCache(String imageUri) {
		// Requires a non-empty uri, the storage permission and an initialised loader; if any is
		// missing, only a warning is logged.
		if (!TextUtils.isEmpty(imageUri)
				&& hasStoragePermission()
				&& isInited()) {
			try {
				DebugLog.getCommAlt().debug("Remove memory cache " + imageUri);
				// Memory cache keys carry a size suffix, so this helper removes every cached size
				// of the uri, not a single entry.
				MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.getComm().errorTrace(e);
			}
		} else {
			DebugLog.getCommAlt().warn("Fail to remove memory cache " + imageUri);
		}
	}

	/**
	 * 清除缓存
	 * @param imageUri
	 */
	@Override
	public void removeDiskCache(String imageUri) {
		if (!TextUtils.isEmpty(imageUri)
				&& hasStoragePermission()
				&& isInited()) {
			try {
				DebugLog.getCommAlt().debug("Remove disk cache " + imageUri);
				// Deletes only the disk file for this uri; a copy in the memory cache stays until
				// removeMemoryCache is called.
				ImageLoader.getInstance().getDiskCache().remove(imageUri);
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.getComm().errorTrace(e);
			}
		} else {
			DebugLog.getCommAlt().warn("Fail to remove disk cache " + imageUri);
		}
	}

	@Override
	public void clearMemoryCache() {
		// Does nothing, not even a log entry, when the permission is missing or the loader is not
		// initialised.
		if (hasStoragePermission()
				&& isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	/**
	 * The listener is always wrapped, even when null, so the library never receives a null
	 * listener from this class.
	 */
	private void displayImageInternal(String pic_url, ImageView view, DisplayImageOptions options, ImageLoadListener listener) {
		ImageLoader instance = null;
		if (isInited()) {
			instance = ImageLoader.getInstance();
			instance.displayImage(pic_url, view, options, new ImageLoadingListenerAdapter(listener));
		} else {
			DebugLog.getMain().error("the imageloader is not inited");
		}
	}

	private boolean isInited() {
		return ImageLoader.getInstance().isInited();
	}

	private boolean hasStoragePermission() {
		return PermissionUtil.hasAppPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * 初始化图片加载器
	 */
	@Override
	public void init(Context context) {
		synchronized (TAG) {
			if (!isInited()) {
				DebugLog.getCommAlt().warn("ImageLoader还没有初始化，开始初始化");
				try {
					// Exceptions are caught, so a failed init leaves the loader uninitialised;
					// later calls then only log "not inited".
					initImageLoader(context);
				} catch (Exception e) {
					e.printStackTrace();
					DebugLog.getComm().errorTrace(e);
				}
			} else {
				DebugLog.getCommAlt().info("ImageLoader is inited.");
			}
		}
	}

	private void initImageLoader(Context context) {
		try {
			context.getFilesDir();
			DebugLog.getCommAlt().warn("有存储权限，ImageLoader初始化");
			// Internal files directory, so the disk cache needs no external storage.
			final File cacheDir = context.getFilesDir();

			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.cacheOnDisk(true)
					.build();

			// Memory cache stores images no larger than 720x1280; 5 loader threads; memory cache
			// gets 13 percent of available app memory; LIFO serves the newest request first. The
			// disk cache has no reserve directory, MD5 file names, and a limit of 50*1024*1024 =
			// 52,428,800 bytes or 100 files. The downloader uses a 3000 ms connect timeout and a
			// 5000 ms read timeout. Default options are set twice; the later call with
			// defaultOptions is the one kept.
			final ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
					.memoryCacheExtraOptions(720, 1280)
					.threadPoolSize(5)
					.threadPriority(3)
					.memoryCacheSizePercentage(13)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, null, new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 50 * 1024 * 1024, 100))
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context, 3000, 5000))

					.defaultDisplayImageOptions(defaultOptions)
					.build();
			ImageLoader.getInstance().init(imageLoaderConfig);
		} catch (IOException e) {
			// Reached when the LruDiskCache constructor fails to open the cache directory.
			DebugLog.getCommAlt().error("ImageLoader初始化失败");
			DebugLog.getCommAlt().errorTrace(e);
		}
	}
}
