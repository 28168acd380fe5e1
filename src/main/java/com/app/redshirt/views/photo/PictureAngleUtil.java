/*
 * Maps a file's EXIF orientation tag to a clockwise angle for rotating the image. Mirrored
 * orientations, a missing tag and an unreadable file all give 0.
 */
package com.app.redshirt.views.photo;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * 读取照片拍摄时的旋转角度
 */
public class PictureAngleUtil {

    /**
     * 照片EXIF中记录的旋转角度：0、90、180或270；读不到时为0
     */
    public static int readPictureAngle(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Reached by ORIENTATION_NORMAL, the undefined value and the flip and
                    // transpose values.
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
