/*
 * Shows the image file named by the "path" extra in a crop view and returns the saved path of the
 * cropped result to the caller. loadImage measures the screen, decodes the file scaled down to
 * about screen size and rotated by its recorded angle, then hands the bitmap to a CropImage tied
 * to the view. The handler given to CropImage drives a centred spinner: message 2000 shows it and
 * 2001 hides it. Saving goes through CropImage, and the path it returns is sent back in the
 * RESULT_OK data.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.views.photo.CropImage;
import com.app.redshirt.views.photo.CropImageView;
import com.app.redshirt.views.photo.PictureAngleUtil;
import com.app.redshirt.views.photo.PictureRotateUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.photo_handle)
public class CropImageActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView titleView;
	@ViewInject(R.id.right_btn)
	private TextView rightButton;
	@ViewInject(R.id.gl_modify_avatar_image)
	private CropImageView cropView;
	private CropImage cropper;
	private ProgressBar progressBar;
	private Bitmap bitmap;
	/**
	 * Replaced by the "path" extra in loadImage before any read.
	 */
	private String imagePath = "CropImageActivity";
	public int screenWidth = 0;
	public int screenHeight = 0;
	private String savedPath;
	/**
	 * Filled from Build.MODEL; createBitmap compares it with one model name to choose a default
	 * rotation.
	 */
	private String deviceModel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadImage();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (this.bitmap != null) {
			this.bitmap = null;
		}
	}

	private void loadImage() {
		new Build();
		deviceModel = Build.MODEL;
		// Must run before createBitmap, because the screen size is the target size for decoding.
		readScreenSize();
		imagePath = getIntent().getStringExtra("path");
		titleView.setText("图片处理");
		rightButton.setText("保存");
		try {
			bitmap = createBitmap(imagePath, 
					screenWidth, screenHeight);
			// A null bitmap and a thrown exception both end the screen with the same toast.
			if (bitmap == null) {
				Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				showBitmap(bitmap);
			}
		} catch (Exception e) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
			finish();
		}
		addProgressBar();
	}

	private void readScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private void showBitmap(Bitmap bitmap) {
		// The view is cleared and reset to the new bitmap before a fresh CropImage is built on it,
		// so each call replaces any earlier cropper.
		cropView.clear();
		cropView.setImageBitmap(bitmap);
		cropView.setImageBitmapResetBase(bitmap, true);
		cropper = new CropImage(this, cropView, handler);
		cropper.crop(bitmap);
	}
	@Event({
			R.id.right_btn,
			R.id.back_left
	})
	private void getEvent(View view) {
		switch (view.getId()) {
			case R.id.right_btn : {
				intent = new Intent();
				// cropper is only set in showBitmap, so saving depends on an image having loaded.
				// The result goes in the inherited intent field under "path".
				savedPath = cropper.saveToLocal(cropper.cropBitmap());
				intent.putExtra("path", savedPath);
				CropImageActivity.this.setResult(RESULT_OK,intent);
				finish();
			} break;
			case R.id.back_left:{
				finish();
			}break;
		}
	}
	protected void addProgressBar() {
		progressBar = new ProgressBar(this);
		FrameLayout.LayoutParams paramLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		paramLayout.gravity = Gravity.CENTER;
		// Laid over the inflated layout and kept hidden until a 2000 message arrives.
		addContentView(progressBar, paramLayout);
		progressBar.setVisibility(View.INVISIBLE);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2000:
				progressBar.setVisibility(View.VISIBLE);
				break;

			case 2001:
				// Removing a 2000 message that is still queued stops a delayed show from bringing
				// the spinner back after this hide.
				handler.removeMessages(2000);
				progressBar.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 从磁盘读取图片，按给定尺寸缩放并按拍摄角度旋转，生成BITMAP，失败时返回null
	 */
	public Bitmap createBitmap(String fPath, int w, int h) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fPath, opts);
			int srcWidth = opts.outWidth;
			int srcHeight = opts.outHeight;
			int destWidth = 0;
			int destHeight = 0;
			// 缩放的比例
			double ratio = 0.0;
			// Scaling applies only when the source is at least as large as the screen on both
			// sides; otherwise ratio stays 0, inSampleSize becomes 1 and the file decodes at full
			// size.
			if (srcWidth < w || srcHeight < h) {
				ratio = 0.0;
				destWidth = srcWidth;
				destHeight = srcHeight;
			} else if (srcWidth > srcHeight) {// 按比例计算缩放后的图片大小
				// Example: a 4000x3000 photo on a 1080x1920 screen gives ratio 4000/1080 ≈ 3.70
				// and a target of 1080x810. inSampleSize becomes 4, so the file decodes at about
				// 1000x750.
				ratio = (double) srcWidth / w;
				destWidth = w;
				destHeight = (int) (srcHeight / ratio);
			} else {
				ratio = (double) srcHeight / h;
				destHeight = h;
				destWidth = (int) (srcWidth / ratio);
			}
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// inSampleSize的值表明缩放的倍数
			newOpts.inSampleSize = (int) ratio + 1;
			// inJustDecodeBounds设为false表示把图片读进内存中
			newOpts.inJustDecodeBounds = false;
			// 设置大小，实际以inSampleSize为准
			newOpts.outHeight = destHeight;
			newOpts.outWidth = destWidth;

			// 获取缩放后图片
			Bitmap bitmap = BitmapFactory.decodeFile(fPath, newOpts);
			// 获取旋转角度
			int angle = PictureAngleUtil.readPictureAngle(fPath);
			// HS-E820机型角度为0时按90度处理
			if (angle == 0) {
				if ("HS-E820".equalsIgnoreCase(deviceModel)) {
					angle = 90;
				}
			}
			// Rotation applies only for a nonzero angle, so an image with no recorded angle is
			// kept as decoded, except on the model named above.
			if (angle != 0) {
				// 旋转图片
				bitmap = PictureRotateUtil.pictureRotate(angle, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			// Any failure, such as a missing file or an error while rotating, returns null so that
			// loadImage shows its not-found toast.
			return null;
		}
	}
}
