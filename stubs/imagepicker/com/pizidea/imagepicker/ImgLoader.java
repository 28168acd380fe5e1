// Stand-in for the image picker library's ImgLoader (com.pizidea.imagepicker), which no Maven
// registry serves.
package com.pizidea.imagepicker;

import android.widget.ImageView;

public interface ImgLoader {

    /** Shows the image at path (a local file path or a URL) in imageView, decoded for size px. */
    void onPresentImage(ImageView imageView, String path, int size);
}
