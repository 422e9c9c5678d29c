package com.cyratia.app.carwash.full_image_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image off the main thread. On success the bitmap is put in the cache under its URL
 * (when there is a cache). The listener gets onSuccess either way; after a failed download there is
 * no bitmap and nothing in the cache, so the page stops its spinner.
 */
public class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {

    public static final String TAG = "ImageDownloader";

    private static final int TIMEOUT = 30000;

    Context context;
    String url;
    LruBitmapCache cache;
    ImageLoaderInterface listener;

    public ImageDownloader(Context context, String url, LruBitmapCache cache, ImageLoaderInterface listener) {
        this.context = context;
        this.url = url;
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            // An error answer (4xx, 5xx) throws here and counts as a failed download.
            InputStream inputStream = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "Download failed : " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && cache != null) {
            cache.putBitmap(url, bitmap);
        }
        listener.onSuccess(cache, url, bitmap);
    }
}
