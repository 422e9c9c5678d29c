/*
 * An LRU bitmap cache keyed by URL and measured in kilobytes, usable as Volley's ImageCache and
 * Serializable so it can go into fragment arguments.
 */
package com.cyratia.app.carwash.full_image_view;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.Serializable;

public class LruBitmapCache extends LruCache<String, Bitmap>
        implements ImageLoader.ImageCache,Serializable {

    public static int getDefaultLruCacheSize() {

        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // A quarter of the heap limit in KB: a 256 MB limit gives 262144 KB, so the cache holds
        // 65536 KB.
        final int cacheSize = maxMemory / 4;

        return cacheSize;
    }

    //default CONSTRUCTOR--------------------------
    public LruBitmapCache() {
        this(getDefaultLruCacheSize());
    }

    public LruBitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Cost in KB to match the KB capacity: a 1000×1000 ARGB_8888 bitmap has 4000-byte rows,
        // 4000×1000/1024 = 3906.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
