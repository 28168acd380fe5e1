/*
 * Draws a round checkbox whose look depends on a single progress value from 0 to 1. Every state
 * change starts a 200 ms ValueAnimator, and each frame stores the animated value and invalidates,
 * so onDraw redraws from it. A click calls toggle, which goes through setChecked, so clicks and
 * calls from code animate the same way. The size defaults to 20dp unless the parent's measure spec
 * forces another size.
 */
package com.app.redshirt.views.checkbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * 圆形复选框：点击切换选中状态，选中时红色圆底上以动画画出白色对勾，未选中时为灰色圆圈
 */
public class SmoothCheckBox extends View implements Checkable {

    /**
     * One paint is shared by every shape in onDraw, so its style and color are set again before
     * each shape because they carry over.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    // 对勾画出的比例 0..1
    private float progress;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 20dp in pixels, which is 60px at density 3. resolveSize keeps this value unless an
        // EXACTLY spec, or an AT_MOST spec that is smaller, says otherwise.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning on an unchanged state keeps the animation from restarting at its start value.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // Unchecking runs from 1 to 0, so the fill and the tick shrink back the same way they
        // grew.
        ValueAnimator animator = ValueAnimator.ofFloat(checked ? 0f : 1f, checked ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the side, for example 6px in a 60px view. The ring's radius
        // subtracts half the stroke so that the stroke stays inside the bounds.
        float stroke = size / 10;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#CCCCCC"));
        canvas.drawCircle(cx, cy, size / 2 - stroke / 2, paint);
        if (progress > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#F83737"));
            // The fill grows from the center and reaches the full radius at progress 1, covering
            // the ring.
            canvas.drawCircle(cx, cy, (size / 2) * progress, paint);
            // 对勾分两段：前一半进度画短边，后一半画长边
            float first = Math.min(1f, progress * 2);
            // At progress 0.25, first is 0.5 and second is 0. At 0.75, first is 1 and second is
            // 0.5, so the long stroke is half drawn.
            float second = Math.max(0f, progress * 2 - 1);
            tick.reset();
            tick.moveTo(cx - size * 0.25f, cy);
            tick.lineTo(cx - size * 0.25f + size * 0.17f * first, cy + size * 0.17f * first);
            if (second > 0) {
                // The long stroke starts where the full short stroke ends, 0.17 of the size to the
                // right of and below the start at cx - 0.25 size. From there it rises 0.34 of the
                // size up and to the right.
                tick.lineTo(cx - size * 0.08f + size * 0.34f * second, cy + size * 0.17f - size * 0.34f * second);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        }
    }
}
