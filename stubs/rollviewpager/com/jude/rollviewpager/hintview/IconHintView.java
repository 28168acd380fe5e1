// Stand-in for RollViewPager's IconHintView (com.jude.rollviewpager.hintview), which no Maven
// registry serves: a row of dots, one per page, the current one drawn with the focus drawable.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconHintView extends LinearLayout {
    private final int focusResId;
    private final int normalResId;
    private int current = -1;

    public IconHintView(Context context, int focusResId, int normalResId) {
        super(context);
        this.focusResId = focusResId;
        this.normalResId = normalResId;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows count dots. */
    public void initView(int count) {
        removeAllViews();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(normalResId);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = margin;
            addView(dot, lp);
        }
        current = -1;
    }

    /** Marks the dot of page position. */
    public void setCurrent(int position) {
        if (current >= 0 && current < getChildCount()) {
            ((ImageView) getChildAt(current)).setImageResource(normalResId);
        }
        if (position >= 0 && position < getChildCount()) {
            ((ImageView) getChildAt(position)).setImageResource(focusResId);
        }
        current = position;
    }
}
