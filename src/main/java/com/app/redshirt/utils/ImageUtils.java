/*
 * Static entry points that bind a URL to an ImageView; each returns at once and the image library
 * fills the view later.
 */
package com.app.redshirt.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.xutils.x;

/**
 * Loads network images into ImageViews. xUtils loads them through its http client, so the
 * cookies of the API calls go along (the captcha image at data/verify needs the session).
 */
public class ImageUtils {

    public static void withUrlInfoImage(Context context, String url, ImageView imageView) {
        x.image().bind(imageView, url);
    }

    /**
     * Same as withUrlInfoImage, loaded through Glide.
     */
    public static void withUrlInfoImageGlide(Context context, String url, ImageView imageView) {
        // Glide ties the request to the context's lifecycle, so it is cancelled when that activity
        // or fragment is destroyed.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Header, info and first-goods images go through the same xUtils binding as withUrlInfoImage,
     * so they share its loader and cache.
     */
    public static void withHeaderImage(Context context, String url, ImageView imageView) {
        x.image().bind(imageView, url);
    }

    public static void withInfoImage(Context context, String url, ImageView imageView) {
        x.image().bind(imageView, url);
    }

    public static void withFirstGoodsImage(Context context, String url, ImageView imageView) {
        x.image().bind(imageView, url);
    }
}
