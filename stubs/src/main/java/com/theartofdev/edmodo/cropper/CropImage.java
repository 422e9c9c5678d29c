/*
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper.CropImage), which
 * is not served here: starts CropImageActivity (system image picker, centre crop to the aspect
 * ratio, JPEG in the app's cache) and reads its result.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * - CropImage.activity() gives a builder; start(activity) opens CropImageActivity for request code
 * 203. On RESULT_OK, getActivityResult(data).getUri() is the file Uri of the cropped JPEG.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_ASPECT_RATIO_X = "CROP_IMAGE_EXTRA_ASPECT_RATIO_X";
    static final String EXTRA_ASPECT_RATIO_Y = "CROP_IMAGE_EXTRA_ASPECT_RATIO_Y";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";

    private CropImage() {
    }

    /**
     * A builder for picking and cropping an image.
     */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * The result that CropImageActivity put in data, or null without data.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI));
    }

    /**
     * - Options for CropImageActivity. Without an aspect ratio the whole image is kept.
     */
    public static final class ActivityBuilder {

        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private int aspectRatioX = 0;
        private int aspectRatioY = 0;

        ActivityBuilder() {
        }

        /**
         * Only RECTANGLE exists, so the crop is always a rectangle.
         */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        /**
         * The width to height ratio of the crop, e.g. (2, 2) for a square.
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            return this;
        }

        /**
         * Opens CropImageActivity from the activity, which gets the answer in onActivityResult
         * with request code 203.
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX);
            intent.putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * - The answer of CropImageActivity: the Uri of the cropped image file.
     */
    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /**
         * The file Uri of the cropped JPEG in the app's cache.
         */
        public Uri getUri() {
            return uri;
        }

        /**
         * Always null: the crop is handed over as a file only.
         */
        public Bitmap getBitmap() {
            return null;
        }
    }
}
