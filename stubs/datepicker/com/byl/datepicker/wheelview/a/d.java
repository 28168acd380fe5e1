// Stand-in for the date picker wheel's NumericWheelAdapter, under the obfuscated name the app uses
// (com.byl.datepicker.wheelview.a.d); no Maven registry serves the library. Items are the numbers
// minValue..maxValue, each formatted and followed by the label.
package com.byl.datepicker.wheelview.a;

import android.content.Context;

public class d {
    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label = "";

    public d(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public d(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    public String getItemText(int index) {
        int value = minValue + index;
        return (format == null ? Integer.toString(value) : String.format(format, value)) + label;
    }
}
