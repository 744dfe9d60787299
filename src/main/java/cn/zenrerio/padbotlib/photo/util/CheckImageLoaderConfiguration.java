/*
 * Initialises the shared Universal Image Loader instance, with an MD5-named disk cache whose files
 * expire after fifteen days.
 */
package cn.zenrerio.padbotlib.photo.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {

	/**
	 * The age limit is in seconds, as LimitedAgeDiscCache expects: 15*24*60*60 = 1,296,000.
	 */
	private static final long discCacheLimitTime = 15 * 24 * 60 * 60 ;//设置缓存文件有效期为15天
	
	/**
	 * 检查图片加载器配置。
	 * @param context
	 */
	public static void checkImageLoaderConfiguration(Context context)
	{
		boolean isExistImageLoader =  UniversalImageLoadTool.checkImageLoader();
		// A configuration is built only when the check reports no existing loader.
		if(!isExistImageLoader)
		{
			// Tasks run last-in first-out, so the most recently requested image loads first, and
			// memory keeps one size per image.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator()).discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context),new Md5FileNameGenerator(),discCacheLimitTime))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(config);
		}
	}
}
