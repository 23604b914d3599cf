/*
 * Provides one process-wide Volley ImageLoader backed by CacheEngine. The engine pairs a memory
 * cache given a maximum size of 5 * 1024 * 1024 = 5,242,880 with a disk cache in the app's
 * external cache directory. getInstance() builds it lazily on the first call from SdkContext's
 * context, so that context must be available by then. prefetch warms the cache without a view, and
 * load renders into an ImageView. Both ask for the same 750 by 400 bounds, so an image fetched by
 * one can be served from cache to the other.
 */
package com.daldetec.module.imagecache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.daldetec.loan.SdkContext;

import java.util.List;

public class ImageLoaderHelper {

    public static ImageLoaderHelper instance;
    private ImageLoader imageLoader;
    /**
     * One listener is shared by every prefetch and only logs, so prefetch results matter only for
     * filling the caches.
     */
    private SimpleImageListener defaultListener = new SimpleImageListener();

    public static ImageLoaderHelper getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderHelper.class) {
                if (instance == null) {
                    instance = new ImageLoaderHelper();
                }
            }
        }
        return instance;
    }

    private ImageLoaderHelper() {
        // Built once; every load and prefetch reuses this queue and this cache.
        this.imageLoader = new ImageLoader(createRequestQueue(), createImageCache());
    }

    //region create
    private RequestQueue createRequestQueue() {
        return Volley.newRequestQueue(SdkContext.getContext());
    }

    private ImageCache createImageCache() {
        return new CacheEngine(new DefaultKeyGenerator(), createMemoryCache(), createDiskCache());
    }

    private MemoryCache createMemoryCache() {
        int cap = 1024 * 1024 * 5;
        return new MemoryCache(cap);
    }

    private DiskCache createDiskCache() {
        return new DiskCache(SdkContext.getContext().getExternalCacheDir());
    }
    //endregion

    public void prefetch(List<String> urls) {
        // A null list is ignored and null or empty entries are skipped, so a list with some bad
        // entries still prefetches the valid URLs.
        if (urls == null) return;
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) continue;
            // Volley scales the decoded image to fit within 750 wide and 400 high.
            imageLoader.get(url, defaultListener, 750, 400);
        }
    }

    public void load(final ImageView imageView, String url) {
        imageLoader.get(url, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // When the image is not cached yet, Volley first calls back immediately with a
                // null bitmap, so that call is skipped and the later call with the downloaded
                // bitmap sets the view.
                if (bitmap == null) return;
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ImageLoaderHelper", "render fail.", error);
            }
        }, 750, 400);
    }

    private static class SimpleImageListener implements ImageListener {

        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
            String content = String.format("SimpleImageListener URL => [%s], isImmediate => [%s]", response.getRequestUrl(), isImmediate);
            Log.d("ImageLoaderHelper", content);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("ImageLoaderHelper", "SimpleImageListener fail.", error);
        }

    }

}
