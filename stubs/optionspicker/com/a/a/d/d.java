// Stand-in for Android-PickerView's OnOptionsSelectListener, under the obfuscated name the app
// imports (com.a.a.d.d); no Maven registry serves the library.
package com.a.a.d;

import android.view.View;

public interface d {
    /** The selected position in each column (0 for a column that is not shown) and the confirm view. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
