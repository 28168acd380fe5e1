// Stand-in for the image picker library's UilImgLoader (com.pizidea.imagepicker), which no Maven
// registry serves. It shows images through Universal Image Loader, which the application must have
// initialised (ImageLoader.getInstance().init(...)).
package com.pizidea.imagepicker;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class UilImgLoader implements ImgLoader {

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    @Override
    public void onPresentImage(ImageView imageView, String path, int size) {
        // Local paths become file:// URIs; URLs and other URIs are passed on as they are.
        String uri = path != null && path.startsWith("/") ? "file://" + path : path;
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), options,
                new ImageSize(size, size), null, null);
    }
}
