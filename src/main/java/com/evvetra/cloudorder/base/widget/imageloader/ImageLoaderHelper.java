/*
 * Wraps the Universal Image Loader singleton to show images in ImageViews, builds preset
 * DisplayImageOptions, and manages a flat file cache under cloudorder/cache on external storage.
 * The displayImage overloads turn backslashes in the address into slashes before loading, and two
 * of them show a given drawable when loading fails. checkImgExist and getImgpath resolve a name
 * inside the cache directory and create the directory if it is missing. clearImageloaderCache
 * empties that directory on a background task. These three cache-file methods act only when
 * external storage is mounted.
 */
package com.evvetra.cloudorder.base.widget.imageloader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 图片加载工具类
 * 
 */
@SuppressWarnings("deprecation")
public class ImageLoaderHelper {
	/**
	 * 图片默认加载显示
	 * 
	 * @param uri
	 *            图片地址
	 * @param imageAware
	 *            接收回调对象
	 */
	public static void displayImage(String uri, ImageView imageAware) {
		// Uses the rounded preset with a corner radius of 0.
		displayImage(uri, imageAware, getRoundedImageOptions(0));
	}

	/**
	 * @param uri
	 *            图片地址
	 * @param imageAware
	 *            接收回调对象
	 * @param options
	 *            图片显示属性
	 * @param drawableId
	 *            资源id
	 */
	public static void displayImage(final String uri, final ImageView imageAware, final DisplayImageOptions options,
	                                final int drawableId) {
		// replaceAll reads the first argument as a regex matching one backslash and writes a
		// literal slash, so img\a.png becomes img/a.png. uri must be non-null, or this throws
		// before loading starts.
		String formattedUri = uri.replaceAll("\\\\", "\\/");
		ImageLoader.getInstance().displayImage(formattedUri, imageAware, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// The fallback call passes no listener, so a failing fallback does not enter
					// this callback again.
					ImageLoader.getInstance().displayImage("drawable://" + drawableId, imageAware,
							options);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * @param uri
	 *            图片地址
	 * @param imageAware
	 *            接收回调对象
	 * @param options
	 *            图片显示属性
	 */
	public static void displayImage(String uri, ImageView imageAware, DisplayImageOptions options) {
		// Same address rewrite as above, but on failure only what options configure is shown.
		String formattedUri = uri.replaceAll("\\\\", "\\/");
		ImageLoader.getInstance().displayImage(formattedUri, imageAware, options);
	}

	/**
	 * 显示属性
	 * @param imageScaleType 加载控件显示图片样式
	 */
	public static DisplayImageOptions getImageScaleTypeImageOptions(ImageScaleType imageScaleType) {
		// Leaves the displayer at the library default; RGB_565 stores 2 bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head_small_default) // uri为空的时候显示
				.showImageOnFail(R.drawable.head_small_default) // 加载失败或异常的时候显示
				.cacheInMemory(true) // 存入缓存
				.cacheOnDisc(true) // 进行磁盘缓存
				.bitmapConfig(Bitmap.Config.RGB_565) // 图片的配置
				.imageScaleType(imageScaleType).build();
		return options;
	}

	public static DisplayImageOptions getRoundedImageOptions(int rounded) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head_small_default) // uri为空的时候显示
				.showImageOnFail(R.drawable.head_small_default) // 加载失败或异常的时候显示
				.cacheInMemory(true) // 存入缓存
				.cacheOnDisc(true) // 进行磁盘缓存
				.bitmapConfig(Bitmap.Config.RGB_565) // 图片的配置
				.displayer(new RoundedBitmapDisplayer(rounded)).build();// 显示方式
		return options;
	}
	/**
	 * Same as the rounded preset above, but the caller chooses the drawable shown for an empty or
	 * failed load.
	 */
	public static DisplayImageOptions getRoundedImageOptions(int rounded,int defaultDrawable) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultDrawable) // uri为空的时候显示
				.showImageOnFail(defaultDrawable) // 加载失败或异常的时候显示
				.cacheInMemory(true) // 存入缓存
				.cacheOnDisc(true) // 进行磁盘缓存
				.bitmapConfig(Bitmap.Config.RGB_565) // 图片的配置
				.displayer(new RoundedBitmapDisplayer(rounded)).build();// 显示方式
		return options;
	}

	public static DisplayImageOptions getCircleImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head_small_default) // uri为空的时候显示
				.showImageOnFail(R.drawable.head_small_default) // 加载失败或异常的时候显示
				.cacheInMemory(true) // 存入缓存
				.cacheOnDisc(true) // 进行磁盘缓存
				.bitmapConfig(Bitmap.Config.RGB_565) // 图片的配置
				.displayer(new CircleBitmapDisplayer()).build();// 显示方式
		return options;
	}

	/**
	 * Relative to the external storage root: hash abc resolves to <external
	 * root>/cloudorder/cache/abc. The field is public and not final, and each cache-file method
	 * reads it at call time, so changing it moves where later checks, paths and clears look.
	 */
	public static String cacheDir = "cloudorder" + File.separator + "cache";

	/**
	 * 获取图片缓存的目录
	 */
	public static File getImageloaderCacheDir() {
		// Passes the same relative name to StorageUtils instead of building the external-storage
		// path the other cache methods use.
		return StorageUtils.getOwnCacheDirectory(BaseApplication.getApplication(), cacheDir);
	}

	/**
	 * 清除ImageLoader图片缓存
	 */
	public static void clearImageloaderCache(final ImageloaderClearListener listener) {
		
		
		
		 // Deletes files off the UI thread. The listener is called on the UI thread from
		 // onPostExecute and must be non-null.
		 new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				
				
				Boolean b = false;
				// Reports false only when storage is not mounted; a missing directory or failed
				// deletes still report true.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			         String cacheDir = Environment.getExternalStorageDirectory()+File.separator+ImageLoaderHelper.cacheDir;
			         File dir = new File(cacheDir);
			         if (dir.exists()) {
						if (dir.isDirectory()) {
							String[] templist = dir.list();
							// list() returns null on an I/O error, and that case is reported as
							// success.
							if (templist == null)
							{
								return true;
							}
							for (int i = 0; i < templist.length; i++) {
								File temp = new File(cacheDir+File.separator + templist[i]);
								
								// Only plain files at the top level are deleted; subdirectories
								// and their contents stay.
								if (temp.isFile()) {
	
									temp.delete();
									
								}

							}
						}
					}
					b = true;
				}
				
				
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				listener.onClearComplete(result);
			}			
		}.execute();

	}

	/**
	 * Callback for clearImageloaderCache; success is false only when storage was not mounted.
	 */
	public interface ImageloaderClearListener {

		public void onClearComplete(boolean success);
	}

	/**
	 * hash names a file directly inside the cache directory, and the directory is created as a
	 * side effect of the check.
	 */
	public static boolean checkImgExist(String hash) {

		boolean b = false;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 

			String cacheDir = Environment.getExternalStorageDirectory() + File.separator + ImageLoaderHelper.cacheDir;

			File fileDir = new File(cacheDir);
			if (fileDir.exists() == false) {
				fileDir.mkdirs();
			}

			File imgFile = new File(cacheDir, hash);

			// An existing but empty file counts as absent, so a zero-length leftover is treated as
			// not cached.
			if (imgFile.exists() && imgFile.length() > 0) { 
				b = true;

			}
		}
		return b;
	}

	public static String getImgpath(String hash) {

		// Stays empty when storage is not mounted. Otherwise the method returns the path whether
		// or not the file exists.
		String b = "";

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			String cacheDir = Environment.getExternalStorageDirectory() + File.separator + ImageLoaderHelper.cacheDir;
			File fileDir = new File(cacheDir);
			if (fileDir.exists() == false) {

				fileDir.mkdirs();
			}

			File imgFile = new File(cacheDir, hash);
			b = imgFile.getPath();

		}

		return b;
	}

	/**
	 * Like the four-argument overload, but also hands the loaded bitmap to imageLoaderInterface on
	 * success. That callback is not called when the fallback drawable is shown.
	 */
	public static void displayImage(final String uri, final ImageView imageAware, final DisplayImageOptions options,
			final int drawableId,final ImageLoaderInterface imageLoaderInterface) {
		String formattedUri = uri.replaceAll("\\\\", "\\/");
		ImageLoader.getInstance().displayImage(formattedUri, imageAware, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ImageLoader.getInstance().displayImage("drawable://" + drawableId, imageAware,
							options);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imageLoaderInterface.getBitMap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Receives the bitmap from the five-argument displayImage once loading completes.
	 */
	public interface ImageLoaderInterface{
		public void getBitMap(Bitmap bitmap);
	}
	/**
	 * Waits for the load on the calling thread, so it should run off the UI thread. Unlike
	 * displayImage, it does not rewrite backslashes in the address.
	 */
	public static Bitmap getBitmap(String imageUrl){
		DisplayImageOptions options=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		Bitmap loadImageSync = ImageLoader.getInstance().loadImageSync(imageUrl, options);
		return loadImageSync;
	}


}
