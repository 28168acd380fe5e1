/*
 * A vertical layout whose last child is the scrolling content, the child before it is a nav bar,
 * and the rest are headers. The content is measured to fill the height left below the nav bar, so
 * the total height is more than the layout's own, and the layout scrolls itself by up to the
 * header height. As a nested scroll parent it takes upward drags first until the headers are
 * hidden, and takes the downward drags the content could not use, so the nav bar stays at the top.
 */
package com.app.redshirt.views.nestedscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 吸顶布局（纵向）：最后一个子View是可滚动的内容，倒数第二个是导航栏，其余是头部。
 * 内容向上滚动时先把头部滚出屏幕、导航栏停在顶部；内容回到顶部后继续下拉时头部再滚回来。
 * 内容的高度为本布局高度减去导航栏高度。
 */
public class StickyNavLayout extends LinearLayout {

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count < 2) {
            return;
        }
        // With fewer than two children there is no nav and content pair, so the default
        // measurement stands.
        View nav = getChildAt(count - 2);
        View content = getChildAt(count - 1);
        // For a layout 1000px tall with a 100px nav bar, the content is measured at exactly 900px.
        content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - nav.getMeasuredHeight(), MeasureSpec.EXACTLY));
        // The total adds every child with its margins so the layout can scroll past the headers. A
        // 300px header, 100px nav and 900px content give 1300 plus padding.
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            height += child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * 头部的高度，也就是最多能滚动的距离
     */
    private int getTopHeight() {
        int count = getChildCount();
        // The nav bar's top minus the top padding equals the headers' height including their
        // margins, which is the scroll limit. It is 0 until layout has run.
        return count < 2 ? 0 : getChildAt(count - 2).getTop() - getPaddingTop();
    }

    @Override
    public void scrollTo(int x, int y) {
        // View.scrollBy goes through scrollTo, so this clamp also holds for the nested scroll
        // calls and keeps scrollY within 0 to the header height.
        super.scrollTo(x, Math.max(0, Math.min(y, getTopHeight())));
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // 上滑时头部还没完全隐藏，先滚动本布局
        if (dy > 0 && getScrollY() < getTopHeight()) {
            int before = getScrollY();
            scrollBy(0, dy);
            // Only the distance actually scrolled is reported. A dy of 50 with 20 left to hide
            // consumes 20 and leaves 30 for the content.
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // 内容已到顶仍在下拉，把头部滚回来
        if (dyUnconsumed < 0) {
            // A negative amount scrolls back toward 0, and the clamp in scrollTo stops it there.
            scrollBy(0, dyUnconsumed);
        }
    }
}
