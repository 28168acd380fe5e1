/*
 * Thin Dialog subclass whose only addition is requiring a theme resource at construction.
 */
package com.app.redshirt.views;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用指定主题的对话框，内容由调用方设置
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
