package com.app.redshirt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.List;

/**
 * 垂直滚动的公告：一次显示一行，每3秒由下向上换到下一行，循环播放
 */
public class VerticalScrollTextView extends TextView {

    private static final long INTERVAL = 3000;

    private List<String> list;
    private int index;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps after the last line, so a list of size 3 shows 0, 1, 2, 0 and so
            // on.
            index = (index + 1) % list.size();
            setText(list.get(index));
            // The animation starts one view height below its place and moves to 0, so the new line
            // enters from the bottom.
            TranslateAnimation animation = new TranslateAnimation(0, 0, getHeight(), 0);
            animation.setDuration(500);
            startAnimation(animation);
            postDelayed(this, INTERVAL);
        }
    };

    public VerticalScrollTextView(Context context) {
        super(context);
    }

    public VerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * 从第一行重新开始显示；多于一行时开始滚动
     */
    public void updateUI() {
        // Removing the task first keeps repeated calls from stacking several loops that would each
        // advance the index.
        removeCallbacks(scrollTask);
        index = 0;
        if (list == null || list.isEmpty()) {
            setText("");
            return;
        }
        setText(list.get(0));
        if (list.size() > 1) {
            postDelayed(scrollTask, INTERVAL);
        }
    }
}
