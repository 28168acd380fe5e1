/*
 * Glide transformation that clips an image to a rounded rectangle. It draws an antialiased rounded
 * rect onto a new transparent ARGB bitmap of the requested output size, then draws the source
 * scaled into that rect with SRC_ATOP, so source pixels land only where the shape is already
 * drawn.
 */
package com.app.redshirt.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class GlideTransfrom implements Transformation {

    /**
     * 在空画布上绘制圆角矩形，叠加传入的图片并返回新的资源
     *
     * @param resource
     * @param outWidth
     * @param outHeight
     * @return
     */
    @Override
    public Resource transform(Resource resource, int outWidth, int outHeight) {
        Bitmap source = (Bitmap) resource.get();
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // mPaint draws the mask shape; the corner radii are a ninth of each side by integer
        // division, so a 270×180 output gives radii of 30 and 20.
        Paint mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // 输出区域
        RectF rectF = new RectF(new Rect(0, 0, outWidth, outHeight));

        // 绘制圆角矩形
        canvas.drawRoundRect(rectF, outWidth / 9, outHeight / 9, mPaint);

        Paint p = new Paint();
        // 设置两张图片相交时的模式
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // A null source rect takes the whole source bitmap and stretches it to rectF, so the
        // aspect ratio is not preserved.
        canvas.drawBitmap(source, null, rectF, p);
        // The new bitmap is wrapped with a BitmapPoolAdapter rather than Glide's shared bitmap
        // pool.
        return BitmapResource.obtain(result, new BitmapPoolAdapter());
    }

    @Override
    public String getId() {
        return null;
    }
}
