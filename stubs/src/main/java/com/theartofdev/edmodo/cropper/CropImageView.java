/*
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper.CropImageView),
 * which is not served here: only the crop shape that CropImage's builder takes.
 */
package com.theartofdev.edmodo.cropper;

/**
 * - Holds the crop shapes. The stand-in crops rectangles only.
 */
public class CropImageView {

    public enum CropShape {
        RECTANGLE
    }
}
