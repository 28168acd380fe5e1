/*
 * Static helpers for toasts, debug logging, storage, device maker and app version. The toast
 * overloads funnel into the three-argument form, which posts to the main looper so background
 * threads can call it. showShortToast instead runs immediately and belongs on the main thread.
 */
package com.app.redshirt.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.app.redshirt.ApiUrls;

import java.io.File;

public class OtherUtils {

    /**
     * Shows a short toast from any thread; the toast itself is posted to the main thread.
     */
    public static void showShortToastInAnyThread(Context context, String msg) {
        showShortToastInAnyThread(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToastInAnyThread(Context context, int resId) {
        // The string resource is resolved on the calling thread, before the post.
        showShortToastInAnyThread(context, context.getString(resId));
    }

    public static void showShortToastInAnyThread(final Context context, final String msg, final int duration) {
        // A new Handler on the main looper posts the work, so even a caller already on the main
        // thread sees the toast only after its current task returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }

    /**
     * Shows a short toast at once; only for the main thread.
     */
    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs only while ApiUrls.debugLogEnabled is on.
     */
    public static void logTestInfo(String tag, String msg) {
        if (ApiUrls.debugLogEnabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * The external storage root where photos are written, or null when no storage is mounted.
     */
    public static File getImageFileLocation() {
        // Any state other than mounted, including mounted read-only, yields null, so callers must
        // check before building a file path.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * True on vivo and OPPO phones, where images are picked one at a time through the system
     * gallery instead of the multi-select picker.
     */
    public static boolean getVivoAndOppo() {
        // equalsIgnoreCase lets "OPPO" and "oppo" both match.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is checked, so it has to be caught here; callers get an empty
            // string rather than an exception.
            return "";
        }
    }
}
