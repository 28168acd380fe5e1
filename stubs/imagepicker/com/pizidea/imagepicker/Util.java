// Stand-in for the image picker library's Util (com.pizidea.imagepicker), which no Maven registry
// serves.
package com.pizidea.imagepicker;

import android.content.Context;

public class Util {

    /** Converts density-independent pixels to pixels, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
