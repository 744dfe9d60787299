/*
 * Reports whether the shared Universal Image Loader instance has been configured yet.
 */
package cn.zenrerio.padbotlib.photo.util;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载器的工具类
 */
public class UniversalImageLoadTool {

    /**
     * 图片加载器是否已经初始化
     */
    public static boolean checkImageLoader() {
        return ImageLoader.getInstance().isInited();
    }
}
