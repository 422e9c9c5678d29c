/*
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper.CropImageActivity),
 * which is not served here: picks an image with the system picker, crops its centre to the asked
 * aspect ratio and hands it back as a JPEG file in the app's cache.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * - Opens the system image picker (ACTION_GET_CONTENT, image/*). A picked image is decoded, cut to
 * the largest centred rectangle of the aspect ratio from CropImage's builder, written as
 * cropped_&lt;time&gt;.jpg into getCacheDir(), and the activity finishes with RESULT_OK and the file
 * Uri (CropImage.getActivityResult(data).getUri()). A cancelled pick, or an image that cannot be
 * read or written, finishes with RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    public static final String TAG = "CropImageActivity";

    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker is already open.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        Uri cropped = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            cropped = crop(data.getData());
        }
        if (cropped != null) {
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_URI, cropped);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Decodes the picked image, crops its centre and writes it to the cache. Returns the file Uri,
     * or null when the image cannot be read or written.
     */
    private Uri crop(Uri picked) {
        Bitmap bitmap;
        try {
            InputStream in = getContentResolver().openInputStream(picked);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            Log.d(TAG, "Cannot read " + picked + ": " + e);
            return null;
        }
        if (bitmap == null) {
            Log.d(TAG, "Not an image: " + picked);
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int aspectRatioX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 0);
        int aspectRatioY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 0);
        int cropWidth = width;
        int cropHeight = height;
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            // Full width if the image is tall enough for it, otherwise full height.
            cropHeight = (int) ((long) width * aspectRatioY / aspectRatioX);
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = (int) ((long) height * aspectRatioX / aspectRatioY);
            }
            cropWidth = Math.max(1, cropWidth);
            cropHeight = Math.max(1, cropHeight);
        }
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "Cannot write " + file + ": " + e);
            return null;
        }
        return Uri.fromFile(file);
    }
}
