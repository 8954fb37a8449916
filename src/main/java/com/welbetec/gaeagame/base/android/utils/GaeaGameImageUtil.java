/*
 * Loads images by URL through three stages: the in-memory LRU cache, then the local file cache,
 * whose hits are copied into memory, and finally a network download. getInstance lazily creates
 * the single instance, which owns the LRU cache and hands it to the network helper so downloads
 * land in the same cache. onDestroy clears that cache and drops the instance, so the next
 * getInstance builds fresh caches.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

public class GaeaGameImageUtil {

    private static final String TAG = "GaeaGameImageUtil";

    /**
     * Evaluated when the class loads, so GaeaConfig must already hold a context with an external
     * cache dir.
     */
    public static final String IMAGE_CACHE_DIR = GaeaConfig.getContext().getExternalCacheDir().getAbsolutePath();

    private static GaeaGameImageUtil instance = null;

    private GaeaGameImageLruCacheUtils lruCacheUtils;
    private GaeaGameImageNetCacheUtil imageNetCacheUtil;

    private GaeaGameImageUtil() {
        lruCacheUtils = new GaeaGameImageLruCacheUtils();

        imageNetCacheUtil = new GaeaGameImageNetCacheUtil(lruCacheUtils);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static GaeaGameImageUtil getInstance() {
        if (instance == null) {
            instance = new GaeaGameImageUtil();
        }
        return instance;
    }

    /**
     * 获取网络图片
     */
    private void getNetImage(String urlString) {
        imageNetCacheUtil.getBitmapFromNet(urlString);
    }

    private void getNetImage(String urlString, InterfaceBitmap interfacebitmap) {
        imageNetCacheUtil.getBitmapFromNet(urlString, interfacebitmap);
    }

    public String getImageName(String imageUrl) {

        String bitName = null;
        if (!GaeaGameStringUtil.isEmpty(imageUrl)) {
            int dot = imageUrl.lastIndexOf(".");
            // Only a dot in the last path segment starts a file type.
            String fileType = dot > imageUrl.lastIndexOf("/") ? imageUrl.substring(dot,
                    imageUrl.length()) : "";
            GaeaLog.i(TAG, "fileType====" + fileType);
            bitName = GaeaGameUtil.md5(imageUrl) + fileType;
        }

        return bitName;

    }

    /**
     * 获取本地图片
     */
    public Bitmap getLocalImage(String imageUrl) {

        Bitmap bitmap = null;
        // A null or empty URL returns null without touching either cache.
        if (imageUrl != null && !imageUrl.isEmpty()) {

            String bitName = getImageName(imageUrl);
            GaeaLog.i(TAG, "imageUrl1====" + imageUrl);
            GaeaLog.i(TAG, "bitName1====" + bitName);
            GaeaLog.i(TAG, "imagePath1====" + GaeaGameImageUtil.IMAGE_CACHE_DIR);
            // 首先从内存缓存中获取

            bitmap = lruCacheUtils.getBitmapFromMemCache(bitName);

            if (bitmap != null) {
                GaeaLog.i(TAG, "从内存获取的图片1");
            } else {
                // 从本地缓存中获取

                bitmap = GaeaGameImageLocalCacheUtil.getBitmapFromLocal(bitName);

                if (bitmap != null) {
                    GaeaLog.i(TAG, "从本地获取的图片1");
                    // 添加到内存
                    lruCacheUtils.addBitmapToMemoryCache(bitName, bitmap);
                }

            }
        }

        return bitmap;
    }

    public void getLocalImage(String imageUrl, final InterfaceBitmap interfacebitmap) {

        if (imageUrl == null || imageUrl.isEmpty())
            return;
        // A cache hit calls back immediately on this thread; a miss calls back later from the
        // download, possibly with null.
        Bitmap bitmap = getLocalImage(imageUrl);
        if (bitmap != null) {
            interfacebitmap.getDataOfBitmap(imageUrl, bitmap);
        } else {
            // 最后从网络获取

            GaeaLog.i(TAG, "从网络获取的图片2");
            getNetImage(imageUrl, interfacebitmap);
        }
    }

    /**
     * Prefetch with no callback: a miss starts a download that only fills the caches.
     */
    public void initImageCache(String imageUrl) {
        if (null == getLocalImage(imageUrl)) {
            getNetImage(imageUrl);
        }
    }

    /**
     * Afterwards callers must fetch a new instance through getInstance, since this one no longer
     * holds its caches.
     */
    public void onDestroy() {
        if(lruCacheUtils != null){
            lruCacheUtils.clearCache();
            lruCacheUtils = null;
        }
        imageNetCacheUtil = null;
        instance = null;
    }

}
