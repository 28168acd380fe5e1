// Stand-in for Android-PickerView's OptionsPickerBuilder, under the obfuscated name the app imports
// (com.a.a.b.a_2); no Maven registry serves the library.
package com.a.a.b;

import android.content.Context;

import com.a.a.d.d;
import com.a.a.f.b_2;

public class a_2 {
    private final Context context;
    private final d listener;
    private String titleText = "";
    private int dividerColor = 0xFFD5D5D5;
    private int textColorCenter = 0xFF2A2A2A;
    private int contentTextSize = 18;

    public a_2(Context context, d listener) {
        this.context = context;
        this.listener = listener;
    }

    public a_2 setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public a_2 setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public a_2 setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        return this;
    }

    /** In sp. */
    public a_2 setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    public b_2 build() {
        return new b_2(context, listener, titleText, dividerColor, textColorCenter, contentTextSize);
    }
}
