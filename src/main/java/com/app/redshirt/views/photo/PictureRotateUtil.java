/*
 * Returns a rotated copy made through a Matrix. At 90 or 270 degrees the width and height swap,
 * and filtering smooths the resampled pixels.
 */
package com.app.redshirt.views.photo;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 旋转图片
 */
public class PictureRotateUtil {

    /**
     * 把图片顺时针旋转 angle 度，返回新图片
     */
    public static Bitmap pictureRotate(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
