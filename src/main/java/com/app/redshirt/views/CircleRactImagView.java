/*
 * Clips an ImageView's drawing to a rectangle the size of the view with rounded corners.
 */
package com.app.redshirt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角矩形图片（轮播图）：四角按8dp的半径裁成圆角
 */
public class CircleRactImagView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public CircleRactImagView(Context context) {
        super(context);
    }

    public CircleRactImagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 8 dp in pixels, for example 24 at density 3, and is recomputed on each
        // draw.
        float radius = 8 * getResources().getDisplayMetrics().density;
        // The bounds cover the whole view, padding included, so the corners are cut at the view's
        // edges.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
