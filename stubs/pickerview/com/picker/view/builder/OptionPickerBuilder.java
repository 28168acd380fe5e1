// Stand-in for the option picker's OptionPickerBuilder (com.picker.view.builder), which no Maven
// registry serves.
package com.picker.view.builder;

import android.content.Context;

import com.picker.view.listener.OptionSelectListener;
import com.picker.view.widget.OptionPicker;

public class OptionPickerBuilder {
    private final Context context;
    private final OptionSelectListener listener;
    private int dividerColor = 0xFFD5D5D5;
    private int textColorCenter = 0xFF2A2A2A;
    private int contentTextSize = 18;
    private boolean outSideCancelable = true;
    private String cancelText = "取消";
    private String submitText = "确定";

    public OptionPickerBuilder(Context context, OptionSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionPickerBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public OptionPickerBuilder setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        return this;
    }

    /** In sp. */
    public OptionPickerBuilder setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    /** Whether a touch outside the picker closes it. */
    public OptionPickerBuilder setOutSideCancelable(boolean outSideCancelable) {
        this.outSideCancelable = outSideCancelable;
        return this;
    }

    public OptionPickerBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public OptionPickerBuilder setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public OptionPicker build() {
        return new OptionPicker(context, listener, dividerColor, textColorCenter, contentTextSize,
                outSideCancelable, cancelText, submitText);
    }
}
