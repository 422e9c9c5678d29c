/*
 * Callbacks reporting a loaded bitmap with its cache and URL, or failure.
 */
package com.cyratia.app.carwash.full_image_view;

import android.graphics.Bitmap;

public interface ImageLoaderInterface {
    void onSuccess(LruBitmapCache cache, String url, Bitmap bitmap);
    void onError();
}
