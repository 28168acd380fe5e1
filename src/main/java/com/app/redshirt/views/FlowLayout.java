/*
 * Lays children out left to right and wraps to a new row when the next child, including its
 * margins, would exceed the width given by the parent. onMeasure groups the children into rows and
 * records each row's height in mAllViews and mLineHeight. onLayout then reads those lists to place
 * the children, so it depends on onMeasure having run with the same children. Children must carry
 * MarginLayoutParams, which generateLayoutParams supplies for children declared in XML.
 */
package com.app.redshirt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    //保存每一行的所有View
    private List<List<View>> mAllViews = new ArrayList<List<View>>();
    //保存每一行行高
    private List<Integer> mLineHeight = new ArrayList<Integer>();

    public FlowLayout(Context context) {
        super(context);
    }

    //控件对应的 属性，
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 样式文件
    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //当父View 布置多次的时候，我们要清空一下
        mAllViews.clear();
        mLineHeight.clear();
        //获取父View的测量规则
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        //获取父View给的宽度和高度
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        //获取子View的总数量
        int count = getChildCount();
        //记录行宽
        int lineWidth = 0;
        //记录行高（取当前行最高子View的高度）
        int lineHeight = 0;
        //如果wrap_content 记录当前控件的宽高
        int width = 0;
        int height = 0;
        //保存每一行的所有的view
        List<View> lineView = new ArrayList<View>();
        //遍历所有子View
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            //为子View 丈量
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //获取child 对应的Lp
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            //控件实际宽高
            int cWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int cHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            //如果需要换行
            if (lineWidth + cWidth > sizeWidth) {
                //对比得到最大的宽度
                width = Math.max(width, lineWidth);
                //换行的时候，需要高度进行累加
                height += lineHeight;
                // The overflowing child opens the new row, so its own width and height seed
                // lineWidth and lineHeight. Example: with width 300, children of 120 and 150 fill
                // a row at 270; a third child of 100 would reach 370 > 300, so row one is stored
                // and the 100-wide child starts row two. If the first child alone is wider than
                // sizeWidth, an empty row of height 0 is stored first.
                lineWidth = cWidth; // 重新开启新的行，开始记录
                //将之前行的储存
                mAllViews.add(lineView);
                //记录行的高度
                mLineHeight.add(lineHeight);
                lineHeight = cHeight;
                //记录新的一行
                lineView = new ArrayList<View>();
            } else {
                lineWidth += cWidth;//叠加行宽
                lineHeight = Math.max(lineHeight, cHeight);
            }
            //记录每个View
            lineView.add(child);
            // The last row is never closed by the wrap branch, so its width and height are added
            // to the totals here.
            if (i == count - 1) {
                //最后一个
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        // Stores the final open row; with no children this adds one empty row of height 0, and the
        // measured width and height stay 0. The measured size uses the parent's size under
        // EXACTLY, and otherwise the widest row and the sum of the row heights.
        mLineHeight.add(lineHeight);
        mAllViews.add(lineView);

        //设置自己的宽高
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth :
                        width
                , (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height
        );


    }

    /**
     * Places the stored rows top to bottom from (0,0) of this view. Each row advances curTop by
     * its recorded height, which already includes the children's vertical margins.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //布置每个子空间  按照 每个子View 应该在哪里显示
        //当前行的所有View
        List<View> lineViews = new ArrayList<View>();
        int lineHeight;
        //当前ViewTop的坐标
        int curTop = 0;
        //获取行数
        int maxLine = mAllViews.size();

        //遍历每一行的View
        for (int i = 0; i < maxLine; i++) {
            //获取每一行的View
            lineViews = mAllViews.get(i);
            //获取当前行的高度
            lineHeight = mLineHeight.get(i);
            //当前ViewLeft的坐标
            int cuLeft = 0;
            //遍历当前行的View
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children are skipped and take no horizontal space in the row.
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = cuLeft + lp.leftMargin;
                int top = curTop + lp.topMargin;
                int right = left + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();
                // Example: a child with leftMargin 8, topMargin 4 and size 100×100 at the start of
                // a row with curTop 0 is placed at (8,4,108,104). The next child starts at cuLeft
                // = 100 + 8 + rightMargin.
                child.layout(left, top, right, bottom);
                //之前那个Left加上去
                cuLeft += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
            //换行处理完成，加上高度
            curTop += lineHeight;
        }
    }

    /**
     * Without this override, XML children would get plain LayoutParams, and the MarginLayoutParams
     * casts in onMeasure and onLayout would throw ClassCastException.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        //返回当前View 的  MarginLayoutParams 用于给对应的child 存储layoutParams
        return new MarginLayoutParams(getContext(), attrs);
    }
}
