/*
 * Keeps the crop frame in image pixel coordinates and converts it both ways through the image
 * matrix plus padding. The forward direction draws the darkened surround and the white border. The
 * inverse maps every touch into image pixels. ACTION_DOWN picks a drag mode from where the finger
 * lands, ACTION_MOVE moves or resizes the frame within the drawable's intrinsic size, and any
 * other action ends the drag. The frame object is shared with CropImage through the package
 * methods, and CropImage reads it when cutting.
 */
package com.app.redshirt.views.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 裁剪用的图片View：图片居中完整显示，其上有一个正方形裁剪框（位置按图片像素记），
 * 框外变暗；拖动框内移动裁剪框，拖动框的一角以对角为支点缩放，框不会超出图片
 */
public class CropImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix inverse = new Matrix();
    /**
     * Null means there is no frame: nothing is drawn over the image and touches are not handled.
     */
    private RectF cropRect;
    // 拖动方式：0 无，1 移动，2 缩放
    private int mode;
    /**
     * The corner opposite the one grabbed, which stays fixed while the frame is resized.
     */
    private float anchorX;
    private float anchorY;
    /**
     * The last touch in image pixels, updated after every event, so a move applies only the change
     * since the previous event.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * 去掉图片和裁剪框
     */
    public void clear() {
        cropRect = null;
        setImageBitmap(null);
    }

    /**
     * 显示新图片；resetSupp 为 true 时同时去掉原来的裁剪框
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageBitmap(bitmap);
        if (resetSupp) {
            cropRect = null;
        }
        invalidate();
    }

    void setCropRect(RectF rect) {
        cropRect = rect;
        invalidate();
    }

    RectF getCropRect() {
        return cropRect;
    }

    /**
     * 图片坐标到View坐标的变换
     */
    private Matrix toView() {
        Matrix matrix = new Matrix(getImageMatrix());
        // The image matrix works in content coordinates, so the padding is added to reach view
        // coordinates.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect == null) {
            return;
        }
        RectF r = new RectF();
        toView().mapRect(r, cropRect);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four bands surround the frame. Above and below span the full width, and left and right
        // span only between top and bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, getWidth(), r.top, paint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropRect == null || getDrawable() == null) {
            return false;
        }
        Matrix matrix = toView();
        // Touches arrive in view coordinates, and the inverse brings them into the image-pixel
        // space of the frame.
        matrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        float x = p[0];
        float y = p[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指离某个角不到24dp时缩放，否则在框内时移动
                float slop = inverse.mapRadius(24 * getResources().getDisplayMetrics().density);
                boolean nearLeft = Math.abs(x - cropRect.left) < slop;
                boolean nearRight = Math.abs(x - cropRect.right) < slop;
                boolean nearTop = Math.abs(y - cropRect.top) < slop;
                boolean nearBottom = Math.abs(y - cropRect.bottom) < slop;
                // A corner needs both a near vertical edge and a near horizontal edge. Being near
                // only one edge falls through to move or to no drag.
                if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
                    mode = 2;
                    // Grabbing near the left edge anchors the right edge, and grabbing near the
                    // top anchors the bottom.
                    anchorX = nearLeft ? cropRect.right : cropRect.left;
                    anchorY = nearTop ? cropRect.bottom : cropRect.top;
                } else {
                    mode = cropRect.contains(x, y) ? 1 : 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int width = getDrawable().getIntrinsicWidth();
                int height = getDrawable().getIntrinsicHeight();
                if (mode == 1) {
                    // Each step is clamped so the frame stays inside the image. With left at 10, a
                    // step of -30 moves only -10.
                    float dx = Math.max(-cropRect.left, Math.min(x - lastX, width - cropRect.right));
                    float dy = Math.max(-cropRect.top, Math.min(y - lastY, height - cropRect.bottom));
                    cropRect.offset(dx, dy);
                } else if (mode == 2) {
                    // The direction is the finger's side of the anchor, so the frame can flip
                    // across the anchor while resizing.
                    float dirX = x < anchorX ? -1 : 1;
                    float dirY = y < anchorY ? -1 : 1;
                    // The room is the distance from the anchor to the image edges on the chosen
                    // sides, which is the largest square that fits.
                    float room = Math.min(dirX < 0 ? anchorX : width - anchorX, dirY < 0 ? anchorY : height - anchorY);
                    float side = Math.min(room, Math.max(inverse.mapRadius(48 * getResources().getDisplayMetrics().density),
                            Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY))));
                    // min and max order the edges so that left is below right and top is below
                    // bottom in either direction.
                    cropRect.set(Math.min(anchorX, anchorX + dirX * side), Math.min(anchorY, anchorY + dirY * side),
                            Math.max(anchorX, anchorX + dirX * side), Math.max(anchorY, anchorY + dirY * side));
                }
                invalidate();
                break;
            default:
                // UP, CANCEL and any other action end the drag, so later moves change nothing
                // until the next DOWN.
                mode = 0;
                break;
        }
        lastX = x;
        lastY = y;
        // Returning true, including for DOWN, keeps the following MOVE events coming to this view.
        return true;
    }
}
