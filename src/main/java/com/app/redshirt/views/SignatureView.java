/*
 * A drawing surface for signatures that keeps finished strokes in an off-screen bitmap and the
 * stroke in progress in a Path. Touch events extend the path, and lifting the finger paints it
 * into the bitmap; onDraw shows both. save writes the bitmap out, optionally cropped to the ink.
 * The bitmap exists only after the first layout, so clear and save need the view to have been
 * sized.
 */
package com.app.redshirt.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板：手指在白底上画黑色笔迹，可清空，可把签名保存为PNG文件
 */
public class SignatureView extends View {

    private static final int BACKGROUND = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Holds the committed strokes on white; it is replaced on every size change, which erases the
     * signature.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private float lastX;
    private float lastY;
    // 是否已经签过名
    private boolean touched = false;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // A 6 dp stroke, e.g. 18 px at density 3.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.drawColor(BACKGROUND);
        // A new bitmap starts blank, so the signed flag is reset with it.
        touched = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Using the previous point as control and the midpoint as end smooths the line
                // between touch samples.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                // Only movement marks the view as signed, so a single tap does not count.
                touched = true;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // The stroke is painted into the bitmap before the path is reset; otherwise it
                // would vanish from the view.
                cacheCanvas.drawPath(path, paint);
                path.reset();
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true claims the gesture, so MOVE and UP events keep arriving.
        return true;
    }

    /**
     * 清空签名
     */
    public void clear() {
        cacheCanvas.drawColor(BACKGROUND);
        path.reset();
        touched = false;
        invalidate();
    }

    public boolean getTouched() {
        return touched;
    }

    /**
     * 把签名保存为PNG
     *
     * @param path       文件路径
     * @param clearBlank 是否裁掉笔迹四周的空白
     * @param blank      裁剪时笔迹四周保留的边距(px)
     */
    public void save(String path, boolean clearBlank, int blank) throws IOException {
        Bitmap bitmap = clearBlank ? clearBlank(cacheBitmap, blank) : cacheBitmap;
        FileOutputStream out = new FileOutputStream(path);
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("签名图片写入失败");
            }
        } finally {
            out.close();
        }
    }

    /**
     * 裁出包含全部笔迹的最小区域，四周留 blank 的边距；没有笔迹时返回原图
     */
    private Bitmap clearBlank(Bitmap bitmap, int blank) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Any pixel that is not exactly opaque white counts as ink, including antialiased
                // edge pixels.
                if (pixels[y * width + x] != BACKGROUND) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        left = Math.max(0, left - blank);
        top = Math.max(0, top - blank);
        right = Math.min(width - 1, right + blank);
        bottom = Math.min(height - 1, bottom + blank);
        // Example: ink in columns 50 to 150 with blank 10 in a 400-wide bitmap gives left 40,
        // right 160 and a width of 160 - 40 + 1 = 121.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
