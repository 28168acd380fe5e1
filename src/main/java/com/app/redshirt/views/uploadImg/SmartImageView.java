/*
 * An ImageView with only the two standard constructors, so it behaves like ImageView and can be
 * declared in layout XML.
 */
package com.app.redshirt.views.uploadImg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 上传图片的按钮/缩略图
 */
public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
