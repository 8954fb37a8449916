/*
 * Downloads images over HTTP on an AsyncTask and, back on the main thread, passes each result to
 * an optional callback. Each non-null bitmap is then stored in the memory cache and the local file
 * cache under the name GaeaGameImageUtil.getImageName gives its URL. The memory cache comes from
 * the constructor, so downloads fill the same cache the owner reads from.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GaeaGameImageNetCacheUtil {
    private static final String TAG = "GaeaGameImageNetCacheUtil";

    /**
     * Shared with the owner; this class only adds to it.
     */
    private GaeaGameImageLruCacheUtils mMemoryCacheUtils;

    public GaeaGameImageNetCacheUtil(GaeaGameImageLruCacheUtils lruCacheUtils) {
        mMemoryCacheUtils = lruCacheUtils;
    }

    /**
     * 下载图片
     *
     * @param stringUrl
     * 图片地址
     * @return bitmap
     */
    private Bitmap downLoadBitmap(String stringUrl) {
        HttpURLConnection conn = null;
        Bitmap bitmap;
        try {
            URL url = new URL(stringUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 50 seconds.
            conn.setConnectTimeout(50 * 1000);
            conn.setReadTimeout(50 * 1000);
            conn.setRequestMethod("GET");

            // Any status other than 200 yields null, as does an IOException; the finally block
            // disconnects on every path, after the stream has been decoded.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 缩放加载图片
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 2 halves each side, so an 800 x 600 image decodes to 400 x 300,
                // a quarter of the pixels; ARGB_4444 uses 2 bytes per pixel.
                opts.inSampleSize = 2;
                opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                bitmap = BitmapFactory.decodeStream(conn.getInputStream(), null,
                        opts);
                return bitmap;
            } else {
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

        }

    }

    /**
     * 实现多线程
     *
     * @param url
     */
    public void getBitmapFromNet(String url) {
        // 网络请求放在异步任务中执行

        GaeaLog.i(TAG, "getBitmapFromNet url====" + url);
        BitmapTask task = new BitmapTask();
        task.execute(url);
    }

    public void getBitmapFromNet(String url, InterfaceBitmap interfacebitmap) {
        // 网络请求放在异步任务中执行
        BitmapTask task = new BitmapTask();
        task.interfaceBitmap = interfacebitmap;
        task.execute(url);
    }

    /**
     * params[0] must be the image URL as a String.
     */
    class BitmapTask extends AsyncTask<Object, Void, Bitmap> {
        private String url;
        /** The callback of the request that made this task; none for a prefetch. */
        private InterfaceBitmap interfaceBitmap;

        @Override
        protected Bitmap doInBackground(Object... params) {
            url = (String) params[0];
            GaeaLog.i(TAG, "GaeaGameImageNetCacheUtil url====" + url);
            return downLoadBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            try {
                // The callback runs before caching and also gets a null bitmap when the download
                // failed, so callers must handle null.
                if (interfaceBitmap != null) {
                    interfaceBitmap.getDataOfBitmap(url, result);
                }
                if (result != null) {
                    System.out.println("从网络缓存图片啦.....");
                    String bitName = GaeaGameImageUtil.getInstance().getImageName(url);

                    // Exceptions thrown by the callback or the cache writes are caught below and
                    // only printed.
                    if (bitName != null) {
                        mMemoryCacheUtils.addBitmapToMemoryCache(bitName,
                                result);
                        GaeaGameImageLocalCacheUtil.setBitmapToLocal(bitName,
                                result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

}
