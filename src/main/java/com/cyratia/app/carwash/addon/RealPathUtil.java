package com.cyratia.app.carwash.addon;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Finds the file path of a picked image. A file uri gives its own path; a content uri is looked
 * up in the media store (DATA column). Each method returns null when no path is found.
 */
public class RealPathUtil {

    public static final String TAG = "RealPathUtil";

    /**
     * For API 19 and later: a document uri of the media provider ("image:42") is looked up by its
     * id among the images; any other content uri is looked up directly.
     */
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String id = documentId.contains(":") ? documentId.split(":")[1] : documentId;
            return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        return getRealPathFromURI_API11to18(context, uri);
    }

    /**
     * For API 11 to 18.
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryData(context, uri, null, null);
    }

    /**
     * For API levels below 11: the same lookup as for 11 to 18.
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri uri) {
        return getRealPathFromURI_API11to18(context, uri);
    }

    /**
     * The DATA column of the first row the query finds, or null.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            Log.d(TAG, "queryData : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
