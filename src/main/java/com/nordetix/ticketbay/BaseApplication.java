/*
 * Holds app-wide state and configures image loading once at process start. onCreate stores the
 * singleton and restores the saved user and region through SharedUtils. It then initialises the
 * global ImageLoader before building the shared DisplayImageOptions that screens pass to
 * displayImage. cartCount, mUser and mRegion are public mutable fields that other code reaches
 * through getApp().
 */
package com.nordetix.ticketbay;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nordetix.ticketbay.bean.RegionBean;
import com.nordetix.ticketbay.bean.UserBean;
import com.nordetix.utils.MyTools;
import com.nordetix.utils.SharedUtils;

public class BaseApplication extends Application {
	private static BaseApplication instance;
	public static final boolean DEBUG = false;
	public int cartCount;
	public RegionBean mRegion;
	public UserBean mUser;
	public DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mUser = SharedUtils.getUser(this);
		mRegion = SharedUtils.getRegion(this);
		initImageLoader(this);
		setImageOptions();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static BaseApplication getApp() {
		return instance;
	}

	private void initImageLoader(Context context) {
		// 100 * 1024 * 1024 = 104,857,600 bytes, a 100 MB disk cache limit.
		final int DISKCACHEMAXSIZE = 100 * 1024 * 1024;
		// Five loader threads are used. LIFO order fetches the most recently requested image
		// first. Disk files are named by the MD5 of the image URI, and only one decoded size per
		// image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(5).threadPriority(3)
				.diskCache(new UnlimitedDiscCache(MyTools.getCache()))
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(DISKCACHEMAXSIZE)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * One placeholder drawable covers loading, an empty URI and failure. EXIF parameters are
	 * honoured so rotated photos display upright.
	 */
	private void setImageOptions() {
		// ImageLoader的图片显示设置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_image_bg)
				.showImageForEmptyUri(R.drawable.common_image_bg)
				.showImageOnFail(R.drawable.common_image_bg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

}
