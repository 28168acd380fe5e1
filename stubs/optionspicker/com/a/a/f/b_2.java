// Stand-in for Android-PickerView's OptionsPickerView, under the obfuscated name the app imports
// (com.a.a.f.b_2); no Maven registry serves the library. show() opens a bottom dialog with one
// NumberPicker column per level (items shown by toString()); each column lists the children of the
// item selected on its left, and the confirm button reports the selected positions.
package com.a.a.f;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.a.a.d.d;

import java.util.List;

public class b_2 {
    private final Context context;
    private final d listener;
    private final String titleText;
    private final int dividerColor;
    private final int textColorCenter;
    private final int contentTextSize;
    private List options1Items;
    private List options2Items;
    private List options3Items;

    public b_2(Context context, d listener, String titleText, int dividerColor, int textColorCenter, int contentTextSize) {
        this.context = context;
        this.listener = listener;
        this.titleText = titleText;
        this.dividerColor = dividerColor;
        this.textColorCenter = textColorCenter;
        this.contentTextSize = contentTextSize;
    }

    /** options2Items.get(i) lists the children of options1Items.get(i). */
    public void setPicker(List options1Items, List options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    /** options3Items.get(i).get(j) lists the children of options2Items.get(i).get(j). */
    public void setPicker(List options1Items, List options2Items, List options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text("取消");
        TextView title = text(titleText);
        title.setGravity(Gravity.CENTER);
        TextView submit = text("确定");
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        final Paint paint = new Paint();
        paint.setColor(dividerColor);
        LinearLayout wheels = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // The middle one of the three rows a NumberPicker shows is the selected one.
                canvas.drawLine(0, getHeight() / 3f, getWidth(), getHeight() / 3f, paint);
                canvas.drawLine(0, getHeight() * 2 / 3f, getWidth(), getHeight() * 2 / 3f, paint);
            }
        };
        final NumberPicker wheel1 = wheel(wheels);
        final NumberPicker wheel2 = options2Items == null ? null : wheel(wheels);
        final NumberPicker wheel3 = options3Items == null ? null : wheel(wheels);
        root.addView(wheels);

        fill(wheel1, options1Items);
        if (wheel2 != null) {
            fill(wheel2, child(options2Items, 0));
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(wheel2, child(options2Items, newVal));
                    if (wheel3 != null) {
                        fill(wheel3, child(child(options3Items, newVal), 0));
                    }
                }
            });
        }
        if (wheel3 != null) {
            fill(wheel3, child(child(options3Items, 0), 0));
            wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(wheel3, child(child(options3Items, wheel1.getValue()), newVal));
                }
            });
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionsSelect(wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(),
                        wheel3 == null ? 0 : wheel3.getValue(), v);
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView text(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private NumberPicker wheel(LinearLayout wheels) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker's text color, text size and divider height setters exist only from API 29.
        // On older devices this stub ignores textColorCenter and contentTextSize and shows the
        // platform's own picker style, unlike the library's wheels, which draw their text in these
        // colors and sizes on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentTextSize,
                    context.getResources().getDisplayMetrics()));
            wheel.setSelectionDividerHeight(0);
        }
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** The list at index i of lists, or null when lists has no such entry. */
    private static List child(List lists, int i) {
        return lists != null && i < lists.size() ? (List) lists.get(i) : null;
    }

    /** Shows items (one blank row when there are none) and selects the first. */
    private static void fill(NumberPicker wheel, List items) {
        int size = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(1, size)];
        labels[0] = "";
        for (int i = 0; i < size; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(0);
    }
}
