// Stand-in for the image picker library's ImagePickerView (com.pizidea.imagepicker.views), which no
// Maven registry serves. A grid of image cells that is as tall as all its rows, so it can sit in a
// scrolling form.
package com.pizidea.imagepicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ImagePickerView extends GridView {

    public ImagePickerView(Context context) {
        super(context);
    }

    public ImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColumnNumber(int columns) {
        setNumColumns(columns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
