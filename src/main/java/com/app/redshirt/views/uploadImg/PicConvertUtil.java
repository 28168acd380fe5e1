/*
 * Prepares picked or captured pictures for upload. getPath turns a Uri into a readable file path,
 * copying the content into the cache when needed. Scal shrinks files larger than MAX_SIZE by
 * decoding at a lower sample size and encoding again as JPEG. When they fail to decode, read or
 * write, Scal falls back to the original file and getPath to null.
 */
package com.app.redshirt.views.uploadImg;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传前的图片处理
 */
public class PicConvertUtil {

    /**
     * 不超过这个大小的图片原样上传
     */
    public static final long MAX_SIZE = 200 * 1024;

    /**
     * 压缩图片：不超过 MAX_SIZE 的文件原样返回；更大的按文件大小与 MAX_SIZE 之比的平方根缩小边长，
     * 以JPEG(质量80)写入缓存目录的新文件并返回。读不出图片时返回原文件。
     */
    public static File Scal(String path, Context context) {
        File file = new File(path);
        long size = file.length();
        if (size <= MAX_SIZE) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 1,000,000 bytes over 204,800 is about 4.88, whose square root is 2.21, rounded up to 3.
        // The decoder uses the nearest lower power of two, so this decodes at half size on each
        // side.
        options.inSampleSize = (int) Math.ceil(Math.sqrt((double) size / MAX_SIZE));
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // decodeFile gives null when the file is not an image it can decode, and the original then
        // goes up unchanged.
        if (bitmap == null) {
            return file;
        }
        try {
            File scaled = File.createTempFile("scal_", ".jpg", context.getCacheDir());
            OutputStream out = new FileOutputStream(scaled);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return scaled;
        } catch (IOException e) {
            return file;
        } finally {
            // The finally block recycles the decoded bitmap on every path, after it has been
            // written or the write has failed.
            bitmap.recycle();
        }
    }

    /**
     * 图片Uri对应的文件路径：file Uri 直接取路径；content Uri 先查媒体库的文件路径，
     * 查不到时把内容复制到缓存目录的文件并返回其路径；都不行时返回null
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // The media store path is used only if the column exists, holds a value and the file there
        // can be read.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null
                        && new File(cursor.getString(column)).canRead()) {
                    return cursor.getString(column);
                }
            } finally {
                cursor.close();
            }
        }
        // Otherwise the content is copied, so callers always get a plain file path. The copy is
        // named .jpg whatever its type.
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            File copy = File.createTempFile("pick_", ".jpg", context.getCacheDir());
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
