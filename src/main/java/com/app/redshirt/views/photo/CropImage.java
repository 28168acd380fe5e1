/*
 * Places a square crop frame on a CropImageView for a bitmap, cuts the bitmap to that frame and
 * writes the result as a JPEG in the cache directory. crop must be called first because it stores
 * the bitmap that cropBitmap reads. The frame itself lives in the view and changes as the user
 * drags it.
 */
package com.app.redshirt.views.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：在 CropImageView 上放一个正方形裁剪框，按框裁出图片并保存到本地。
 * 保存时向 handler 发送 2000（开始，显示进度）和 2001（结束，隐藏进度）
 */
public class CropImage {

    private final Activity activity;
    private final CropImageView cropView;
    private final Handler handler;
    private Bitmap bitmap;

    public CropImage(Activity activity, CropImageView cropView, Handler handler) {
        this.activity = activity;
        this.cropView = cropView;
        this.handler = handler;
    }

    /**
     * 开始裁剪：裁剪框为居中的正方形，边长为图片短边的4/5
     */
    public void crop(Bitmap bitmap) {
        this.bitmap = bitmap;
        // For a 1000x800 image, the side is 640, left is 180 and top is 80.
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 4 / 5f;
        float left = (bitmap.getWidth() - side) / 2;
        float top = (bitmap.getHeight() - side) / 2;
        cropView.setCropRect(new RectF(left, top, left + side, top + side));
    }

    /**
     * 按当前裁剪框裁出的图片
     */
    public Bitmap cropBitmap() {
        Rect r = new Rect();
        // The frame is kept in image pixels as floats. Rounding it and then intersecting with the
        // bitmap keeps createBitmap's rectangle inside the image.
        cropView.getCropRect().round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /**
     * 把图片存为JPEG文件，返回文件路径；保存失败时返回null
     */
    public String saveToLocal(Bitmap cropped) {
        // Message 2000 goes out before any work, and the finally block always sends 2001, whether
        // the save succeeds or fails.
        handler.sendEmptyMessage(2000);
        // The timestamp gives each save its own file name in the cache directory.
        File file = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            handler.sendEmptyMessage(2001);
        }
    }
}
