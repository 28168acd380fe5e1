/*
 * Starts either the camera or the gallery picker with startActivityForResult, so the result
 * arrives in the activity's onActivityResult under the given request code. For the camera, it
 * first creates an empty file in the app's external pictures directory, gives the camera a
 * FileProvider Uri for that file and keeps its path, which the caller reads once the result comes
 * back. The gallery result comes back as the returned Intent's data. Any other mode starts
 * nothing.
 */
package com.app.redshirt.views.uploadImg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * 拍照或从相册选一张图片，结果回到 activity 的 onActivityResult
 */
public class CapturePhoto {

    private final Activity activity;
    // 最近一次拍照保存的文件路径
    private String mCurrentPhotoPath;

    public CapturePhoto(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param mode        1 拍照，照片存入新文件（路径见 getmCurrentPhotoPath）；2 从相册选择，结果为 data.getData()
     * @param requestCode 返回 onActivityResult 时的请求码
     */
    public void dispatchTakePictureIntent(int mode, int requestCode) {
        if (mode == 1) {
            File photoFile;
            try {
                // createTempFile puts a unique part between the prefix and suffix, so shots never
                // overwrite each other.
                photoFile = File.createTempFile("IMG_", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            } catch (IOException e) {
                Toast.makeText(activity, "无法创建照片文件", Toast.LENGTH_SHORT).show();
                return;
            }
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            // The authority has to match the FileProvider declared for the app for getUriForFile
            // to map the file.
            Uri photoUri = FileProvider.getUriForFile(activity, "com.app.redshirt.provider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Lets the camera app read and write the file behind the Uri it was given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } else if (mode == 2) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Holds the path of the last camera request only, and is null before any camera request.
     */
    public String getmCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }
}
