// Stand-in for the option picker's OptionSelectListener (com.picker.view.listener), which no Maven
// registry serves.
package com.picker.view.listener;

import android.view.View;

public interface OptionSelectListener {
    /** The selected position in each column (0 for a column that is not shown) and the confirm view. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
