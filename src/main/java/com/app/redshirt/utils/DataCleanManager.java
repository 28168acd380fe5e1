/*
 * Empties the app's cache directories by walking each tree depth first, keeping the two root
 * directories themselves.
 */
package com.app.redshirt.utils;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

    /**
     * Deletes everything in the app's internal and external cache directories.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            // Children go first because File.delete cannot remove a directory that still holds
            // entries; for a plain file this call returns at once.
            deleteContents(file);
            file.delete();
        }
    }
}
