/*
 * Lets the user replace their avatar from the camera or the gallery. The upload tap checks camera
 * permission and shows an UploadImagePOP whose buttons open the camera or the gallery. Both
 * sources pass an image path to CropImageActivity, and that activity's result is forwarded
 * unchanged to this screen's caller. Request codes link the steps: 5 for gallery, 6 for camera, 7
 * for crop and 95 for the permission prompt. The popup and the camera file name are static, so
 * they outlive a recreated activity, and the file name is also kept in the saved state.
 */
package com.app.redshirt.activity.user;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.permission.PermissionUtil;
import com.app.redshirt.views.UploadImagePOP;

import java.io.File;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.head_photo_layout)
public class HeadPhotoActivity extends BaseActivity {
    @ViewInject(R.id.photo)
    private ImageView photoView;
    private View rootView;
    @ViewInject(R.id.title)
    private TextView titleView;
    /**
     * Static so that getUimp can return it; openCamera and openGallery dismiss it after they
     * launch their intent.
     */
    private static UploadImagePOP popup;
    /**
     * Set by openCamera and read when the camera result with request 6 arrives, which may happen
     * after this activity has been recreated.
     */
    private static String photoFileName;
    /**
     * Camera photos are written to shiance/images/screenshots under the external storage root;
     * openCamera creates the directory when it is missing.
     */
    public static final File screenshotDir = new File(
            Environment.getExternalStorageDirectory() +
                    File.separator + "shiance" + File.separator,
            "images/screenshots");
    String headUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headUrl = getIntent().getStringExtra("head");
        // Restores the name only when the static copy is gone, as after a process restart; a
        // static value that survived takes precedence.
        if (savedInstanceState != null && photoFileName == null) {
            photoFileName = savedInstanceState.getString("photoFileName");
        }
        rootView = getWindow().getDecorView();
        titleView.setText("上传头像");
        if (StringUtils.isNotEmpty(headUrl)) {
            // Loads the current avatar into the photo view when the caller passed one in "head".
            ImageUtils.withHeaderImage(context, headUrl, photoView);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }
    @Event({R.id.tv_uploading,R.id.back_left})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_uploading:
                // The popup appears only while camera permission is held; otherwise the permission
                // prompt is shown, and after a grant the user must tap again.
                if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                    popup = new UploadImagePOP(activity, new PhotoSourceClickListener(R.id.photo));
                    popup.showAtLocation(rootView.findViewById(R.id.head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA}, 95);
                }
                break;
            case R.id.back_left:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 95:
                // A denial, or an empty result from a cancelled prompt, only shows a toast; a
                // grant launches nothing.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    public static UploadImagePOP getUimp() {
        return popup;
    }
    private void openCamera() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                // A millisecond timestamp gives each capture a new file name.
                photoFileName = new Date().getTime() + ".png";
                if (!screenshotDir.exists()) {
                    screenshotDir.mkdirs();
                }
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(screenshotDir, photoFileName);
                Uri imageUri = null;
                // The camera app receives a content URI under this package's ".provider" authority
                // instead of a file path, so that provider has to be declared with that authority
                // and must cover screenshotDir.
                imageUri = FileProvider.getUriForFile(activity,
                        activity.getApplicationContext().getPackageName() + ".provider", file);
                intentFromCapture.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // The popup is dismissed only after the launch succeeds; when no camera app
                // exists, the exception is logged and the popup stays open.
                startActivityForResult(intentFromCapture, 6);
                popup.dismiss();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void openGallery() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, 5);
        popup.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5 && resultCode == RESULT_OK) {

            if (data != null) {
                Uri selectedImage = data.getData();
                // URIs that have an authority are resolved to a file path through the DATA column;
                // URIs without one are used as a direct path.
                if (!TextUtils.isEmpty(selectedImage.getAuthority())) {
                    Cursor cursor = activity.getContentResolver().query(
                            selectedImage, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    if (null == cursor) {
                        return;
                    } else {
                        // Reads only the first row, and the cursor is closed before the crop
                        // screen starts.
                        cursor.moveToFirst();
                        String imagePath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        cursor.close();
                        Intent cropIntent = new Intent(activity, CropImageActivity.class);
                        cropIntent.putExtra("path", imagePath);
                        startActivityForResult(cropIntent, 7);
                    }
                } else {
                    Intent cropIntent = new Intent(activity, CropImageActivity.class);
                    cropIntent.putExtra("path", selectedImage.getPath());
                    startActivityForResult(cropIntent, 7);
                }
            }
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            //相机拍照结果
            File temp = new File(screenshotDir, photoFileName);
            // The camera wrote its image to photoFileName in screenshotDir, so that path goes to
            // the crop screen; data is not read here.
            Intent cropIntent = new Intent(activity, CropImageActivity.class);
            cropIntent.putExtra("path", temp.getAbsolutePath());
            startActivityForResult(cropIntent, 7);
        } else if (requestCode == 7) {
            // Crop result: on success, the data carrying the saved "path" becomes this screen's
            // result. The screen closes whether or not cropping succeeded.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }
    /**
     * Routes taps from the popup's camera and photo buttons to openCamera or openGallery; any
     * other id is ignored.
     */
    class PhotoSourceClickListener implements View.OnClickListener {
        private int viewId;
        PhotoSourceClickListener(int viewId) {
            this.viewId = viewId;
        }
        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id) {
                case R.id.tv_camera:
                    openCamera();
                    break;
                case R.id.tv_photo:
                    openGallery();
                    break;
                default:
                    break;
            }

        }
    }
}
