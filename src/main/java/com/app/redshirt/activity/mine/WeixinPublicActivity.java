/*
 * Shows a fixed image and saves the bundled asset wx_public.png into the device gallery. The
 * layout and views are declared with xUtils @ContentView and @ViewInject annotations instead of
 * setContentView and findViewById. onCreate sizes the image to a 736 by 1008 ratio at full screen
 * width and wires both the save button and a long press to saveImg. saveImg loads the asset
 * through loadAssetBitmap. On Android 10 and later it inserts the image through MediaStore in
 * saveSignImage; on older releases it writes a JPEG file under DCIM and then registers it with the
 * media library.
 */
package com.app.redshirt.activity.mine;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity2;
import com.app.redshirt.utils.DateUtils;
import com.app.redshirt.utils.OtherUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.weixin_public_layout)
public class WeixinPublicActivity extends BaseActivity2 {
    @ViewInject(R.id.public_img)
    ImageView publicImage;
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.back_left)
    ImageView backButton;
    @ViewInject(R.id.right_btn)
    TextView saveButton;

    /**
     * Width and height of the image's design, in pixels; only their ratio is used.
     */
    int designWidth = 736, designHeight = 1008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int screewWidth = getWindowManager().getDefaultDisplay().getWidth();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // For example, 1008 / 736 is 1.3695…, which is formatted as "1.37" and parsed back to
        // 1.37. On a screen 1080 pixels wide, realHeight is 1479.6, and the floor below makes it
        // 1479.
        Float scale = Float.parseFloat(decimalFormat.format(designHeight / (float) designWidth));

        float realHeight = scale * screewWidth;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) publicImage.getLayoutParams();
        lp.weight = -1;
        lp.height = (int) Math.floor(realHeight);

        publicImage.setLayoutParams(lp);

        titleView.setText("关注微信公众号");
        saveButton.setText("保存图片");

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast appears only when saveImg returns true; on failure nothing is shown
                // and the exception is just printed.
                if (saveImg())
                    OtherUtils.showShortToastInAnyThread(mContext, "保存成功");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        publicImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (saveImg())
                    OtherUtils.showShortToastInAnyThread(mContext, "保存成功");
                // Returning false leaves the long press unconsumed, so the view may still handle
                // it as an ordinary click.
                return false;
            }
        });

    }

    public boolean saveImg() {
        try {
            Bitmap bitmap = loadAssetBitmap("wx_public.png");

            // The timestamp string is used unchanged as the file name and as the MediaStore
            // display name.
            String fileName = DateUtils.getTimestamp();

            // 指定文件存储位置（相册）
            String fullPath = "";
            String brand = android.os.Build.BRAND;//手机品牌
            // The brand picks the folder: "xiaomi" (exact lowercase match) or Huawei (any case)
            // use DCIM/Camera, and every other brand uses DCIM. fullPath is used only in the
            // pre-Android-10 branch.
            if (brand.equals("xiaomi")) { // 小米手机
                fullPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
            } else if (brand.equalsIgnoreCase("Huawei")) { //华为手机
                fullPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
            } else { // 其他手机
                fullPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + fileName;
            }


            // 适配Android10
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveSignImage(fileName, bitmap);//保存图片
            } else {
                File file = new File(fullPath);
                // A file that already has the same name is deleted, so the new image replaces it.
                if (file.exists()) {
                    file.delete();
                }

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // Encodes as JPEG at quality 90. The file is flushed, closed and registered
                    // only when compression reports success.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        out.flush();
                        out.close();

                        // 保存图片后写入媒体库
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        } else {
                            // Adds the written file to the media library under the title fileName
                            // so that gallery apps list it.
                            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        return true;

    }

    /**
     * Creates a MediaStore image row with the display name, the DCIM/ relative path on Android 10
     * and later, and a JPEG MIME type. It then writes the bitmap as quality-90 JPEG to the
     * returned Uri. Any exception is caught and dropped here, so it never reaches saveImg's
     * handlers.
     */
    public void saveSignImage(String fileName, Bitmap bitmap) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
            } else {
                values.put(MediaStore.MediaColumns.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
            }
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null Uri means the row was not created, and nothing is written.
            if (uri != null) {
                OutputStream out = getContentResolver().openOutputStream(uri);
                if (out != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the asset cannot be opened or read (the IOException is printed) or when
     * decodeStream cannot decode it.
     */
    private Bitmap loadAssetBitmap(String bitmapName) {
        Bitmap bitmap = null;
        AssetManager assetMgr = this.getResources().getAssets();
        InputStream is;
        try {
            is = assetMgr.open(bitmapName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
